/*
 * Checks the grid screen against the stub server. The first launch fills 21 cells from the random
 * list, and the left menu shows cached categories named in the device language, still there when
 * the server is down. A category loads more by pulling up and reloads by pulling down, and the
 * dice entry returns to the random list. A failed request toasts and stops the refresh indicator.
 */
package com.talsavex.ximage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talsavex.ximage.model.Category;
import com.talsavex.ximage.provider.fragment.MainFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 1 to 4 and 9: the random grid, the left menu, categories with paging, and errors.
 */
public class GridTest extends AppTestBase {

    @Test
    public void startShowsRandomWallpapers() throws Exception {
        ImageGridActivity activity = launch().get();
        assertEquals(21, grid(activity).getCount());
        // The parsed list is read straight from MainFragment's static field.
        assertEquals("http://images.example/data/t.jpg", MainFragment.imageList.get(0).getThumbURL());
        assertNotNull(((ImageView) grid(activity).getChildAt(0)).getDrawable());
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void leftMenuShowsCachedCategoriesInTheLanguage() throws Exception {
        ImageGridActivity activity = launch().get();
        ListView list = menuList(activity, R.id.menu_frame);
        // The spacer header, the dice entry and the two categories.
        assertEquals(4, list.getCount());
        assertEquals("海", ((Category) list.getItemAtPosition(2)).getName());
        assertEquals(activity.getString(R.string.dice), ((TextView) list.getChildAt(1).findViewById(R.id.row_title)).getText().toString());
        assertNotNull(((ImageView) list.getChildAt(2).findViewById(R.id.row_icon)).getDrawable());
        // The categories reply is saved in cachePref, which the second launch below falls back on.
        assertTrue(MyApplication.cachePref.getString("categories", "").contains("\"id\":2"));

        serverDown();
        // The second launch has no server, yet both categories are still listed, so they come from
        // the saved copy.
        list = menuList(launch().get(), R.id.menu_frame);
        assertEquals(4, list.getCount());
        assertEquals("空", ((Category) list.getItemAtPosition(3)).getName());
    }

    @Test
    public void categoryPagesAndDiceGoesBackToRandom() throws Exception {
        ImageGridActivity activity = launch().get();
        ListView list = menuList(activity, R.id.menu_frame);
        // Position 2 is the first category, Sea.
        list.performItemClick(list.getChildAt(2), 2, 2);
        settle();
        assertEquals("Sea", activity.getTitle().toString());
        assertEquals(21, MainFragment.imageList.size());

        // Pull up at the end of the grid: the next page from start 21 is appended.
        grid(activity).setSelection(20);
        settle();
        // A drag of 400 px upward from y 400; a count of 23 means the next page added 2 images.
        drag(pullView(activity), 100, 400, 0, -400);
        assertEquals(23, MainFragment.imageList.size());
        assertFalse(pullView(activity).isRefreshing());

        // Pull down at the top reloads the first page.
        grid(activity).setSelection(0);
        settle();
        // A drag of 400 px downward from y 50; the reload replaces the list rather than appending,
        // so the count is back to 21.
        drag(pullView(activity), 100, 50, 0, 400);
        assertEquals(21, MainFragment.imageList.size());

        // Position 1 is the dice entry, which restores the app title and the random grid.
        list.performItemClick(list.getChildAt(1), 1, 1);
        settle();
        assertEquals("XImage", activity.getTitle().toString());
        assertEquals(21, grid(activity).getCount());
    }

    @Test
    public void failedRequestToastsAndClosesTheIndicator() throws Exception {
        ImageGridActivity activity = launch().get();
        serverDown();
        // A pull with no server: the error path must still end the refresh.
        drag(pullView(activity), 100, 50, 0, 400);
        assertEquals(activity.getString(R.string.no_network_connection_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(pullView(activity).isRefreshing());
    }
}
