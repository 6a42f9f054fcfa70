/*
 * Exercises the detail screen end to end. openFirst picks a category from the left menu, taps the
 * first grid cell, checks the intent that was started and builds ImageDetailActivity from it. The
 * tests then check the pager's page count and action bar toggling. They also cover setting the
 * wallpaper with its toast, home intent and saved copy, the failure for a missing image, and
 * ImageFetcher's memory hit, pause and exit handling.
 */
package com.talsavex.ximage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.talsavex.ximage.cache.ImageFetcher;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 5, 6 and 10: the detail pager, set wallpaper and the image cache.
 */
public class DetailTest extends AppTestBase {

    /**
     * Chooses the category at that position of the left menu, taps the first cell of the grid and
     * starts the activity that the tap asks for.
     */
    private static ImageDetailActivity openFirst(int category) throws Exception {
        ImageGridActivity activity = launch().get();
        ListView list = menuList(activity, R.id.menu_frame);
        // Menu positions 2 and 3 are the two category rows, after the spacer header and the dice
        // entry.
        list.performItemClick(list.getChildAt(category), category, category);
        settle();
        GridView grid = grid(activity);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Robolectric records the intent rather than starting it, so the detail activity is built
        // from it by hand.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), intent.getComponent().getClassName());
        ImageDetailActivity detail = Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
        settle();
        return detail;
    }

    /** The first page's image; support-v4 wraps each page's view in a frame. */
    private static ImageView firstImage(ImageDetailActivity detail) {
        ViewGroup page = (ViewGroup) ((ViewGroup) detail.findViewById(R.id.pager)).getChildAt(0);
        return (ImageView) page.getChildAt(0);
    }

    @Test
    public void tapOpensThePagerAndTapOnImageTogglesTheActionBar() throws Exception {
        ImageDetailActivity detail = openFirst(2);
        // One page per image of the category's first page of 21.
        assertEquals(21, ((ViewPager) detail.findViewById(R.id.pager)).getAdapter().getCount());
        ImageView image = firstImage(detail);
        assertNotNull(image.getDrawable());
        // The action bar starts hidden; each tap on the image goes to the activity's click
        // listener, which flips it.
        assertFalse(detail.getActionBar().isShowing());
        image.performClick();
        settle();
        assertTrue(detail.getActionBar().isShowing());
        image.performClick();
        settle();
        assertFalse(detail.getActionBar().isShowing());
    }

    @Test
    public void setWallpaperSetsSavesAndGoesHome() throws Exception {
        ImageDetailActivity detail = openFirst(2);
        shadowOf(detail).clickMenuItem(R.id.menu_set_wallpaper);
        settle();
        WallpaperManager manager = WallpaperManager.getInstance(detail);
        // The shadow WallpaperManager keeps the bitmap it was given, so a non-null bitmap shows
        // the wallpaper was set.
        assertNotNull(shadowOf(manager).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(detail.getString(R.string.wallpaper_set_succeed), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(detail).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/XIMAGE");
        // The saved copy may appear after settle returns, so the test polls up to 100 times at 20
        // ms before expecting exactly one file.
        for (int i = 0; i < 100 && (dir.list() == null || dir.list().length == 0); i++) {
            Thread.sleep(20);
        }
        assertEquals(1, dir.list().length);
    }

    @Test
    public void setWallpaperFailsWhenTheImageIsMissing() throws Exception {
        // Position 3 opens the second category, whose first image the test expects to be missing.
        ImageDetailActivity detail = openFirst(3);
        shadowOf(detail).clickMenuItem(R.id.menu_set_wallpaper);
        settle();
        assertEquals(detail.getString(R.string.wallpaper_set_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cachedThumbnailNeedsNoRequestPausedWorkWaitsAndExitedWorkStops() throws Exception {
        ActivityController<ImageGridActivity> controller = launch();
        ImageFetcher fetcher = ((MyApplication) RuntimeEnvironment.getApplication()).getThumbnailImageFetcher();
        // With the server unreachable, a drawable can only come from the memory cache, filled when
        // launch loaded t.jpg for the grid; loadImage sets it on the spot.
        serverDown();
        ImageView cached = new ImageView(controller.get());
        fetcher.loadImage("http://images.example/data/t.jpg", cached);
        assertNotNull(cached.getDrawable());

        // Restores the proxy; pointProxyAtServer reuses the running server.
        pointProxyAtServer();
        fetcher.setPauseWork(true);
        ImageView paused = new ImageView(controller.get());
        fetcher.loadImage("http://images.example/data/f.jpg", paused);
        // The real sleep lets the worker reach its wait, and idling the looper would deliver a
        // result if one existed.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(paused.getDrawable());
        fetcher.setPauseWork(false);
        settle();
        assertNotNull(paused.getDrawable());

        controller.pause();
        ImageView exited = new ImageView(controller.get());
        // The ?new suffix gives a url that is not in memory, so only a task could set a drawable
        // here.
        fetcher.loadImage("http://images.example/data/t.jpg?new", exited);
        settle();
        assertNull(exited.getDrawable());
    }
}
