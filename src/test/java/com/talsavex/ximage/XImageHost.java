/*
 * Drives one full launch of the app and asserts nothing: every request is routed to a local
 * server, the activity runs its lifecycle, pending work is settled, and then the grid,
 * MainFragment's static imageList and the left menu are printed.
 */
package com.talsavex.ximage;

import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.talsavex.ximage.model.Category;
import com.talsavex.ximage.model.Image;
import com.talsavex.ximage.provider.fragment.MainFragment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.WallpaperServer;

/**
 * The app's host here: starts the stub wallpaper server on the sample data (or the folder of
 * -Dximage.data), points the proxy setting at it, launches ImageGridActivity as Android would and
 * prints what the screen shows. README's start command runs it; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class XImageHost {

    @Test
    public void start() throws Exception {
        // An unset ximage.data makes getProperty return null, and new File(null) throws; port 0
        // takes any free port, read back by getPort.
        WallpaperServer server = new WallpaperServer(new File(System.getProperty("ximage.data")), 0);
        // Set before the activity is built, so connections opened during setup() already reach the
        // local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        ImageGridActivity activity = Robolectric.buildActivity(ImageGridActivity.class).setup().get();
        AppTestBase.settle();
        System.out.println("Title: " + activity.getTitle());
        GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
        // getCount reports the adapter's items, while the thumbnails below come from
        // MainFragment's static imageList.
        System.out.println("Wallpapers in the grid: " + grid.getCount());
        for (Image image : MainFragment.imageList) {
            System.out.println("  " + image.getThumbURL());
        }
        ListView menu = (ListView) activity.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
        System.out.println("Left menu:");
        // Starts past the header views, whose items are not Category objects and would fail the
        // cast.
        for (int i = menu.getHeaderViewsCount(); i < menu.getCount(); i++) {
            Category category = (Category) menu.getItemAtPosition(i);
            // Id -1 marks the dice entry, printed from the dice string resource instead of its
            // name.
            System.out.println("  " + (category.getId() == -1 ? activity.getString(R.string.dice) : category.getName()));
        }
        server.stop();
    }
}
