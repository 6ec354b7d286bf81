/*
 * Edits the data the screens are loaded from, rewrites it and presses the update button on the
 * list and then on a group's screen. It then waits until the shown figures match sums over the
 * edited data. The static group and totals helpers are shared with the other screen tests. group
 * returns whatever fragment fills the main container. totals returns the eight total fields in a
 * fixed order for comparison with computed sums.
 */
package com.my.target.publisher;

import static com.my.target.publisher.MainScreenTest.*;

import android.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.my.target.publisher.activities.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.util.Arrays;

/** The update button refetches on the main screen and on a group's screen. */
@RunWith(RobolectricTestRunner.class)
public final class RefreshTest {

    @Test
    public void updateButtonsShowWhatTheServerServesNow() throws Exception {
        // The same JSONObject is edited and written back, so the expected sums always reflect what
        // was written.
        JSONObject data = data();
        JSONObject account = data.getJSONArray("accounts").getJSONObject(0);
        // The first day entry of the first pad of the first group; changes to it affect both the
        // pad row and the group's sum.
        JSONObject today = account.getJSONArray("groups").getJSONObject(0).getJSONArray("pads")
                .getJSONObject(0).getJSONArray("days").getJSONObject(0); // pad 7001 of group 501
        MainActivity main = Host.signIn();
        View list = main.findViewById(R.id.fragment_container);
        Host.waitFor("rows", () -> rows(list).getChildCount() == 3);
        View row = rows(list).getChildAt(0);
        awaitFigures("first figures", () -> figures(row), sum(data, 501, weekDays(), 0));
        // The first load is given time to finish, so the refresh that follows cannot be confused
        // with it.
        Host.settle(500);

        // New balance and day figures that the refresh must bring in.
        account.put("balance", "100.5");
        today.put("requests", 50000).put("clicks", 900);
        // The edited data is written to the file at Host.data() before the click, so the fetch the
        // click starts reads it.
        Files.write(Host.data(), data.toString().getBytes("UTF-8"));
        list.findViewById(R.id.imageButton_update).performClick();
        // The balance appears followed by its currency suffix.
        awaitText("balance", () -> text(list, R.id.textView_balanceValue), "100.5 \u20BD");
        awaitFigures("refreshed row", () -> figures(rows(list).getChildAt(0)), sum(data, 501, weekDays(), 0));

        // The group screen loads after the first edit, so its pad row already includes those
        // figures.
        rows(list).getChildAt(0).performClick();
        Host.waitFor("the group's screen", () -> group(main).getView() != null);
        View screen = group(main).getView();
        awaitFigures("pad", () -> figures(rows(screen).getChildAt(0)), sum(data, 7001, weekDays(), 0));
        // The group screen's first load must finish before the second edit.
        Host.settle(500);
        today.put("shows", 1).put("amount", "7.25");
        Files.write(Host.data(), data.toString().getBytes("UTF-8"));
        screen.findViewById(R.id.imageButton_update).performClick();
        awaitFigures("refreshed totals", () -> totals(screen), sum(data, 501, weekDays(), 0));
        awaitFigures("refreshed pad", () -> figures(rows(screen).getChildAt(0)), sum(data, 7001, weekDays(), 0));
    }

    /**
     * Returns the fragment filling the container: the list's MainFragment or a PadGroupFragment,
     * depending on which screen is shown.
     */
    static Fragment group(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Returns the group's eight total fields in the order the expected sums list their figures.
     */
    static TextView[] totals(View screen) {
        int[] ids = {R.id.textView_totalRequests, R.id.textView_totalResponses, R.id.textView_totalShows,
                R.id.textView_totalClicks, R.id.textView_totalIncome, R.id.textView_totalCtr,
                R.id.textView_totalEcpm, R.id.textView_totalFillRate};
        // Each id is looked up in the given screen's view, so the screen must be the group screen.
        return Arrays.stream(ids).mapToObj(id -> (TextView) screen.findViewById(id)).toArray(TextView[]::new);
    }
}
