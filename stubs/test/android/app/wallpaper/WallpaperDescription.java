/*
 * A gap of the host, not of the app: Robolectric 4.18.1's WallpaperManager shadow names this
 * SDK 36 type, which android-all 15 lacks, so an empty class of that name lets it load.
 */
package android.app.wallpaper;

public class WallpaperDescription {
}
