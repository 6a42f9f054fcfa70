/*
 * Checks the sliding menus and configuration changes. A leftward swipe opens the right menu, and
 * choosing an option toasts its position and closes the menu. The home button toggles the left
 * menu. After a rotation, also one that follows a recreate, the cells, the menu width and both
 * menus still fit and work.
 */
package com.talsavex.ximage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 2 (home button), 7 and 8: the menus and rotation.
 */
public class MenuTest extends AppTestBase {

    @Test
    public void rightMenuOptionToastsItsIdAndShowsTheContent() throws Exception {
        ImageGridActivity activity = launch().get();
        View menu = activity.findViewById(R.id.menu_frame_two);
        // A swipe of 250 px to the left from x 300 opens the right-hand menu.
        drag(activity.getSlidingMenu(), 300, 200, -250, 0);
        assertEquals(View.VISIBLE, menu.getVisibility());

        ListView list = menuList(activity, R.id.menu_frame_two);
        list.performItemClick(list.getChildAt(1), 1, 1);
        settle();
        // The toast carries the clicked position, and the menu closes to show the content.
        assertEquals("Select option id->1", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, menu.getVisibility());
    }

    @Test
    public void homeButtonTogglesTheLeftMenu() throws Exception {
        ImageGridActivity activity = launch().get();
        View menu = activity.findViewById(R.id.menu_frame);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle();
        assertEquals(View.VISIBLE, menu.getVisibility());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle();
        assertEquals(View.INVISIBLE, menu.getVisibility());
    }

    @Test
    public void rotationResizesTheCellsAndTheMenus() throws Exception {
        ActivityController<ImageGridActivity> controller = launch();
        // +land adds the landscape qualifier to the current ones before the change is delivered.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        settle();
        ImageGridActivity activity = controller.get();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(470, width);
        // Cells are square: a third of the width less the spacing, e.g. 470 / 3 = 156 before the
        // spacing is taken off.
        assertEquals(width / 3 - activity.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_spacing),
                grid(activity).getChildAt(0).getHeight());
        assertEquals((int) activity.getResources().getDimension(R.dimen.slidingmenu_offset),
                activity.findViewById(R.id.menu_frame).getWidth());
    }

    @Test
    public void recreatedActivityRotatesAndItsMenusStillWork() throws Exception {
        ActivityController<ImageGridActivity> controller = launch();
        // Recreating first makes the rotation hit a second activity instance with restored
        // fragments and menus.
        controller.recreate();
        settle();
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        settle();
        ImageGridActivity activity = controller.get();
        // Pull down still reloads the random list to 21 cells after both changes.
        drag(pullView(activity), 100, 50, 0, 400);
        assertEquals(21, grid(activity).getCount());

        ListView list = menuList(activity, R.id.menu_frame);
        list.performItemClick(list.getChildAt(2), 2, 2);
        settle();
        assertEquals("Sea", activity.getTitle().toString());
        list = menuList(activity, R.id.menu_frame_two);
        // No settle: the toast is expected on the click itself.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("Select option id->0", ShadowToast.getTextOfLatestToast());
    }
}
