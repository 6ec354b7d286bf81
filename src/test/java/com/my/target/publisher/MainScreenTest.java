/*
 * Signs in against the local server and checks the main screen: the balance, the three groups with
 * platform names and week-to-date figures, the status tabs and their tracked events, the empty
 * state, and the error toast once the server is stopped. The static helpers read rows through the
 * list's view tree and recompute expected figures straight from the server's data file. A test
 * that edits that file therefore changes what is expected too, and the other screen tests call
 * these helpers as well.
 */
package com.my.target.publisher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.target.publisher.server.ApiServer;
import com.my.tracker.MyTracker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/** The main screen; its static helpers serve the other screen tests too. */
@RunWith(RobolectricTestRunner.class)
public final class MainScreenTest {

    /**
     * Group titles in list order; index i belongs to group id 501 + i in the data file.
     */
    static final String[] TITLES = {"News reader (Android)", "Weather (iOS)", "Travel blog"};

    @Test
    public void showsBalanceGroupsWithFiguresFiltersEmptyStateAndTheErrorToast() throws Exception {
        ApiServer server = Host.server();
        View screen = Host.signIn().findViewById(R.id.fragment_container);

        // The balance arrives from the network, so its text is polled rather than read once.
        awaitText("balance", () -> text(screen, R.id.textView_balanceValue), "15 230.75 \u20BD");
        Host.waitFor("three rows", () -> rows(screen).getChildCount() == 3);
        String[] platforms = {"Android application", "iOS application", "Website (paused)"};
        for (int i = 0; i < 3; i++) {
            View row = rows(screen).getChildAt(i);
            assertEquals(TITLES[i], cell(row, 1).getText().toString());
            awaitText("platform of " + TITLES[i], () -> cell(row, 2).getText(), platforms[i]);
            // Group ids run 501, 502 and 503 in row order. The range from weekDays() days ago to
            // today covers the current week: on a Wednesday that is days 2 down to 0.
            awaitFigures(TITLES[i], () -> figures(row), sum(data(), 501 + i, weekDays(), 0));
        }

        ViewGroup tabs = screen.findViewById(R.id.tabLayout_tabs);
        assertEquals("All Active Paused", cell(tabs, 0).getText() + " " + cell(tabs, 1).getText() + " "
                + cell(tabs, 2).getText());
        // Tab 1 keeps the first two groups and tab 2 the third; the assertions right after each
        // click show that filtering needs no waiting.
        tabs.getChildAt(1).performClick();
        assertEquals(Arrays.asList(TITLES[0], TITLES[1]), titles(screen));
        tabs.getChildAt(2).performClick();
        assertEquals(Arrays.asList(TITLES[2]), titles(screen));
        tabs.getChildAt(0).performClick();
        assertEquals(Arrays.asList(TITLES), titles(screen));
        // Each click records one status_filter_changed event; in click order their status_type
        // values map the second tab to active, the third to deleted and the first to all.
        assertEquals(Arrays.asList("active", "deleted", "all"), tracked("status_filter_changed", "status_type"));

        // An account without groups shows the empty state; then the groups come back.
        byte[] full = Files.readAllBytes(Host.data());
        JSONObject none = data();
        none.getJSONArray("accounts").getJSONObject(0).put("groups", new JSONArray());
        // The server reads the file on every request, so the next update already sees no groups.
        Files.write(Host.data(), none.toString().getBytes("UTF-8"));
        screen.findViewById(R.id.imageButton_update).performClick();
        Host.waitFor("the empty state", () -> screen.findViewById(R.id.elementEmpty_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.recyclerView_dataList).getVisibility());
        Files.write(Host.data(), full);
        screen.findViewById(R.id.imageButton_update).performClick();
        Host.waitFor("the groups again", () -> titles(screen).size() == 3);
        // Update does nothing while a load is under way; the button shows again when none is.
        Host.waitFor("the loads to end", () -> screen.findViewById(R.id.imageButton_update).getAlpha() == 1f);

        // With the server stopped the update request fails; the toast must appear and the rows
        // already loaded must stay on screen.
        server.stop();
        screen.findViewById(R.id.imageButton_update).performClick();
        awaitText("error toast", ShadowToast::getTextOfLatestToast, App.instance.getString(R.string.error_loading));
        assertEquals("stored rows kept", Arrays.asList(TITLES), titles(screen));
    }

    // ---- helpers shared by the screen tests ----

    /** The rows of a screen's list: the stand-in RecyclerView holds them in its child 0. */
    static ViewGroup rows(View screen) {
        return (ViewGroup) ((ViewGroup) screen.findViewById(R.id.recyclerView_dataList)).getChildAt(0);
    }

    /** Child i of a row: 1 title, 2 subtitle, 3 to 10 the eight figures. */
    static TextView cell(View row, int i) {
        return (TextView) ((ViewGroup) row).getChildAt(i);
    }

    static TextView[] figures(View row) {
        // Cells 3 to 10: the eight figures, in the order awaitFigures compares them.
        return IntStream.range(3, 11).mapToObj(i -> cell(row, i)).toArray(TextView[]::new);
    }

    static List<String> titles(View screen) {
        // Titles of the rows currently laid out, in display order.
        return IntStream.range(0, rows(screen).getChildCount())
                .mapToObj(i -> cell(rows(screen).getChildAt(i), 1).getText().toString()).collect(Collectors.toList());
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void awaitText(String what, Supplier<CharSequence> shown, String expected) throws Exception {
        try {
            // String.valueOf turns a null text into the string null, so a missing text keeps the
            // wait going instead of throwing.
            Host.waitFor(what, () -> expected.equals(String.valueOf(shown.get())));
        } catch (AssertionError timedOut) {
            // On timeout the assertion is repeated, so the failure message shows the expected and
            // last shown text instead of only the timeout.
            assertEquals(what, expected, String.valueOf(shown.get()));
        }
    }

    /** Values of the key of the tracked events with the name, oldest first. */
    static List<String> tracked(String name, String key) {
        // Keeps the tracker's recording order and filters by event name only.
        return MyTracker.getTrackedEvents().stream().filter(event -> event.name.equals(name))
                .map(event -> event.params.get(key)).collect(Collectors.toList());
    }

    public static JSONObject data() throws Exception {
        // Parsed fresh on each call, so edits to the file show up in later sums.
        return new JSONObject(new String(Files.readAllBytes(Host.data()), "UTF-8"));
    }

    /** Days since this week's Monday, the current week's first day. */
    static int weekDays() {
        // getValue is 1 for Monday through 7 for Sunday, so Monday gives 0 and Sunday 6.
        return LocalDate.now().getDayOfWeek().getValue() - 1;
    }

    /**
     * The first account's requests, responses, shows, clicks and amount of a group's pads (or of
     * one pad) over the days from fromAgo to toAgo days before today.
     */
    public static double[] sum(JSONObject data, long id, int fromAgo, int toAgo) throws Exception {
        String[] keys = {"requests", "responses", "shows", "clicks", "amount"};
        double[] sum = new double[5];
        JSONArray groups = data.getJSONArray("accounts").getJSONObject(0).getJSONArray("groups");
        for (int g = 0; g < groups.length(); g++) {
            JSONArray pads = groups.getJSONObject(g).getJSONArray("pads");
            for (int p = 0; p < pads.length(); p++) {
                // A pad counts if either its group or the pad itself has the id, so one call sums
                // a whole group or a single pad.
                if (groups.getJSONObject(g).getLong("id") != id && pads.getJSONObject(p).getLong("id") != id) {
                    continue;
                }
                JSONArray days = pads.getJSONObject(p).getJSONArray("days");
                for (int d = 0; d < days.length(); d++) {
                    int ago = days.getJSONObject(d).getInt("days_ago");
                    // The range check sits in the loop condition, so a day outside toAgo to
                    // fromAgo runs no iterations; with fromAgo 2 and toAgo 0, days_ago 0, 1 and 2
                    // count and 3 does not.
                    for (int k = 0; ago >= toAgo && ago <= fromAgo && k < 5; k++) {
                        sum[k] += days.getJSONObject(d).getDouble(keys[k]);
                    }
                }
            }
        }
        return sum;
    }

    /** Waits until the views show the sums, then CTR, eCPM and fill rate, to two decimals. */
    static void awaitFigures(String what, Supplier<TextView[]> views, double[] s) throws Exception {
        // The derived figures are CTR = clicks * 100 / shows, eCPM = amount * 1000 / shows and
        // fill rate = responses * 100 / requests, each 0 when its divisor is 0. For example, 2000
        // shows, 30 clicks and an amount of 50 give a CTR of 1.5 and an eCPM of 25.
        double[] want = {s[0], s[1], s[2], s[3], s[4], s[2] == 0 ? 0 : s[3] * 100 / s[2],
                s[2] == 0 ? 0 : s[4] * 1000 / s[2], s[0] == 0 ? 0 : s[1] * 100 / s[0]};
        try {
            Host.waitFor(what, () -> {
                for (int i = 0; i < 8; i++) {
                    // Spaces are removed before parsing, so a grouped number shown as 15 230.75
                    // parses as 15230.75.
                    String shown = views.get()[i].getText().toString().replace(" ", "");
                    // A tolerance just above 0.005 accepts any value correctly rounded to two
                    // decimals, and the negated comparison also rejects NaN.
                    if (shown.isEmpty() || !(Math.abs(Double.parseDouble(shown) - want[i]) < 0.0051)) {
                        return false;
                    }
                }
                return true;
            });
        } catch (AssertionError timedOut) {
            // Replaces the timeout with a message listing the wanted numbers and the texts last
            // shown.
            fail(what + ": expected " + Arrays.toString(want) + " but saw "
                    + Arrays.stream(views.get()).map(TextView::getText).collect(Collectors.toList()));
        }
    }
}
