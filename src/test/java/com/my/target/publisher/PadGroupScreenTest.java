/*
 * Drives the pad group screen from the signed-in list and checks its figures, its pad rows and its
 * tab filters. It then leaves that screen three ways: the on-screen back button, the hardware back
 * key and the activity's back press. The private open and backAtTheList helpers bracket each
 * visit. open clicks a list row and waits until the container holds a PadGroupFragment with a
 * view. backAtTheList waits until the container holds the MainFragment again and checks that its
 * rows are unchanged.
 */
package com.my.target.publisher;

import static com.my.target.publisher.MainScreenTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.my.target.publisher.activities.MainActivity;
import com.my.target.publisher.ui.MainFragment;
import com.my.target.publisher.ui.PadGroupFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** A group's screen, and the three ways back to the list. */
@RunWith(RobolectricTestRunner.class)
public final class PadGroupScreenTest {

    @Test
    public void groupScreenShowsPadsAndEachBackReturnsToTheList() throws Exception {
        // The same parsed data feeds the expected sums, so each expected figure comes from the
        // data the screens load.
        JSONObject data = data();
        MainActivity main = Host.signIn();
        View list = main.findViewById(R.id.fragment_container);
        // The list needs all three group rows before a row index can be clicked.
        Host.waitFor("rows", () -> rows(list).getChildCount() == 3);

        // Row 0 is group 501, as the first tracked opening shows.
        View screen = open(main, 0);
        awaitText("title", () -> text(screen, R.id.textView_title), TITLES[0]);
        awaitText("platform", () -> text(screen, R.id.textView_platform), "Android application");
        // The group totals must equal the sum for group 501 over the current week.
        awaitFigures("totals", () -> RefreshTest.totals(screen), sum(data, 501, weekDays(), 0));
        String[] pads = {"Top banner", "Interstitial", "Old native block"};
        String[] formats = {"Banner 320x50", "Fullscreen", "Native (paused)"};
        Host.waitFor("pads", () -> rows(screen).getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            View row = rows(screen).getChildAt(i);
            assertEquals(pads[i], cell(row, 1).getText().toString());
            awaitText("format of " + pads[i], () -> cell(row, 2).getText(), formats[i]);
            // Pad ids run from 7001 in row order, so row i is pad 7001 + i.
            awaitFigures(pads[i], () -> figures(row), sum(data, 7001 + i, weekDays(), 0));
        }
        ViewGroup tabs = screen.findViewById(R.id.tabLayout_tabs);
        // Tab 1 keeps only the first two pads, so the third ("Native (paused)") is filtered out.
        tabs.getChildAt(1).performClick();
        assertEquals(Arrays.asList(pads[0], pads[1]), titles(screen));
        // Tab 2 keeps only the paused pad.
        tabs.getChildAt(2).performClick();
        assertEquals(Arrays.asList(pads[2]), titles(screen));
        // The paused pad now sits in row 0, so that row's view must show the new format and not
        // the one it held before the filter.
        assertEquals("a reused row", formats[2], cell(rows(screen).getChildAt(0), 2).getText().toString());
        // Tab 0 restores all three pads in their first order.
        tabs.getChildAt(0).performClick();
        assertEquals(Arrays.asList(pads), titles(screen));
        Host.settle(1000); // the enter transition ends; back is refused before
        screen.findViewById(R.id.imageButton_back).performClick();
        backAtTheList(main);

        // Row 2 has a single pad, which tab 1 filters out.
        View travel = open(main, 2);
        awaitText("title", () -> text(travel, R.id.textView_title), TITLES[2]);
        Host.waitFor("its pad", () -> rows(travel).getChildCount() == 1);
        ((ViewGroup) travel.findViewById(R.id.tabLayout_tabs)).getChildAt(1).performClick();
        // With nothing left, the empty layout replaces the list rather than showing an empty list.
        assertEquals("no active pad", View.VISIBLE, travel.findViewById(R.id.elementEmpty_layout).getVisibility());
        assertEquals(View.GONE, travel.findViewById(R.id.recyclerView_dataList).getVisibility());
        // The key event goes through the activity's dispatch, so the screen needs focus for its
        // key handling to see the back key.
        travel.requestFocus();
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        backAtTheList(main);

        // Row 1 is the third way out; it needs the same settle before back is accepted.
        open(main, 1);
        Host.settle(1000);
        main.onBackPressed();
        backAtTheList(main);
        // The rows were opened in the order 0, 2, 1, which gives the ids 501, 503, 502. Each visit
        // must log one opening and one closing, in that order.
        assertEquals(Arrays.asList("501", "503", "502"), tracked("padgroup_opened", "padgroup_id"));
        assertEquals(Arrays.asList("501", "503", "502"), tracked("padgroup_closed", "padgroup_id"));
    }

    /**
     * Clicks a list row and returns the view of the group screen that replaces it.
     */
    private static View open(MainActivity main, int row) throws Exception {
        rows(main.findViewById(R.id.fragment_container)).getChildAt(row).performClick();
        Host.waitFor("the group's screen", () -> RefreshTest.group(main) instanceof PadGroupFragment
                && RefreshTest.group(main).getView() != null);
        // The list fragment is hidden rather than removed, which lets backAtTheList find it again
        // under the same container.
        assertTrue("list hidden", main.getFragmentManager().findFragmentByTag("main_fragment_tag").isHidden());
        return RefreshTest.group(main).getView();
    }

    /**
     * Passes only once the container's fragment is the list again, visible and with every title in
     * its first order.
     */
    private static void backAtTheList(MainActivity main) throws Exception {
        Host.waitFor("the list", () -> RefreshTest.group(main) instanceof MainFragment);
        Fragment list = RefreshTest.group(main);
        assertFalse("list shown", list.isHidden());
        // The same titles show that the list was not rebuilt in a different order.
        assertEquals(Arrays.asList(TITLES), titles(list.getView()));
    }
}
