/*
 * Checks which requests DataRepositoryImpl sends through PublisherSyncTest's recording proxy, and
 * how many deliveries each load gets. Each test signs in and opens a repository on its own
 * database through listGroups. load fetches group 501's figures for a range and waits for a
 * delivery marked done. reset marks the group stale so the next load resyncs it.
 */
package com.my.target.publisher.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.my.target.publisher.Host;
import com.my.target.publisher.MainScreenTest;
import com.my.target.publisher.common.Result;
import com.my.target.publisher.common.ThreadPools;
import com.my.target.publisher.model.CampaignStats;
import com.my.target.publisher.model.DateRange;
import com.my.target.publisher.model.stats.PadGroup;
import com.my.target.publisher.model.stats.StatsEntry;
import com.my.target.publisher.model.stats.StatsWithItems;
import com.my.target.publisher.period.PeriodPresenter;
import com.my.target.publisher.util.CommonUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public final class DataRepositoryImplTest {

    private static final long DAY = 86400000L;

    /**
     * Cleared at the start of each load, so afterwards it holds only that load's deliveries.
     */
    private final List<Result<CampaignStats>> delivered = new CopyOnWriteArrayList<>();
    private DataRepositoryImpl repository;

    // Moscow's clocks went forward on 27 March 2011 (a 23-hour day) and have not changed since.
    @BeforeClass
    public static void zoneWithAPastClockChange() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Moscow"));
    }

    @Test
    public void loadsWhatIsStaleOrMissingAndNothingElse() throws Exception {
        List<String> requests = listGroups("freshness");

        // A group never opened: its pads, then the week's days, then one final delivery.
        DateRange week = PeriodPresenter.INSTANCE.getPeriod();
        requests.clear();
        load(week);
        assertEquals(Arrays.asList("/api/v2/group_pads/501.json", "day.json " + span(week)), paths(requests));
        assertEquals(1, delivered.size());
        CampaignStats stats = delivered.get(0).value;
        // The day count is the range's span in days, rounded by adding half a day before dividing,
        // so a span an hour short of six days still gives 6. The third sum is compared with pad
        // 7001's formatted shows.
        double[] pad = MainScreenTest.sum(MainScreenTest.data(), 7001, (int) ((week.to - week.from + DAY / 2) / DAY), 0);
        assertEquals(CommonUtils.numberFormat.format((long) pad[2]), stats.pads.get(7001L).shows);
        assertEquals(3, stats.pads.size());

        // Nothing stale: the cached figures, final, without a request.
        requests.clear();
        load(week);
        Host.settle(400);
        assertEquals(1, delivered.size());
        assertTrue(requests.isEmpty());

        // Refreshing the group resets its stamps: cached figures first, then pads and days again.
        reset(501);
        load(week);
        assertFalse(delivered.get(0).done);
        assertEquals(Arrays.asList("/api/v2/group_pads/501.json", "day.json " + span(week)), paths(requests));

        // Of days 9 to 4 ago, 8 to 6 and 4 stored: one request from the first to the last missing.
        long today = DateRange.startOfDay();
        load(new DateRange(today - 8 * DAY, today - 6 * DAY));
        load(new DateRange(today - 4 * DAY, today - 4 * DAY));
        requests.clear();
        load(new DateRange(today - 9 * DAY, today - 4 * DAY));
        // Days 9 and 5 are missing. A single request spans 9 to 5 and fetches the stored days 8 to
        // 6 again, rather than making two requests.
        assertEquals(Arrays.asList("day.json " + span(new DateRange(today - 9 * DAY, today - 5 * DAY))), paths(requests));

        // Days across a clock change: each fetched once, then final.
        requests.clear();
        // GregorianCalendar counts months from zero, so month 2 is the third month. The four days
        // include the 23-hour day named above, and one request covers them all.
        load(new DateRange(new GregorianCalendar(2011, 2, 26).getTimeInMillis(), new GregorianCalendar(2011, 2, 29).getTimeInMillis()));
        assertEquals(Arrays.asList("day.json date_from=26.03.2011&date_to=29.03.2011"), paths(requests));
    }

    @Test
    public void loadsThatMeetASyncInFlightEachGetTheirFinalResultOnce() throws Exception {
        listGroups("one-sync");
        DateRange week = PeriodPresenter.INSTANCE.getPeriod();
        load(week);

        // Two loads of a stale group: each gets the cached group, then the synced one.
        List<Result<StatsWithItems>> first = new CopyOnWriteArrayList<>();
        List<Result<StatsWithItems>> second = new CopyOnWriteArrayList<>();
        reset(501);
        repository.loadAds(501, first::add, new CancellationToken());
        repository.loadAds(501, second::add, new CancellationToken());
        // More than one delivery each: the cached group must arrive before the synced final one.
        Host.waitFor("both groups", () -> first.size() > 1 && first.get(first.size() - 1).done
                && second.size() > 1 && second.get(second.size() - 1).done);
        Host.settle(300);
        assertFewEndingFinal(first, second);

        // Two loads of its stale figures: the cached ones before the pads' sync and after it, then the final ones.
        List<Result<CampaignStats>> other = new CopyOnWriteArrayList<>();
        reset(501);
        // Not awaited: this load sets off the sync that the load on the next line meets.
        repository.loadModels(501, week, (DataRepository.SlotModelCallback) other::add, new CancellationToken());
        load(week);
        Host.waitFor("the other figures", () -> !other.isEmpty() && other.get(other.size() - 1).done);
        Host.settle(300);
        assertFewEndingFinal(delivered, other);

        // Two loads of a platform pass the sync check together: the one that starts no sync still gets it.
        List<Result<StatsEntry>> platforms = new CopyOnWriteArrayList<>();
        // Each caller is started while this thread holds memoryCache. The next one starts only
        // once the previous is BLOCKED waiting for a monitor, so both stall at the same point and
        // go on together when this block ends.
        synchronized (repository.memoryCache) {
            for (int i = 0; i < 2; i++) {
                Thread caller = new Thread(() -> repository.loadBanner(11, platforms::add, new CancellationToken()));
                caller.start();
                while (caller.getState() != Thread.State.BLOCKED) {
                    Thread.sleep(5);
                }
            }
        }
        Host.waitFor("both platforms", () -> platforms.size() == 2);
        // The later delivery carries the platform's name too, so the caller that started no sync
        // still received the synced entry.
        assertEquals("Android application", platforms.get(1).value.name);
    }

    /**
     * A load that meets a sync in flight waits for it: a few deliveries, not one per pass of a busy
     * loop. A pass that runs just before the sync it waits for was queued repeats the cached data.
     */
    @SafeVarargs
    private static void assertFewEndingFinal(List<? extends Result<?>>... loads) {
        for (List<? extends Result<?>> load : loads) {
            assertTrue(load.size() + " deliveries", load.size() <= 5 && load.get(load.size() - 1).done);
        }
    }

    /** Signs in, opens a repository on its own database and waits for its final group list. */
    private List<String> listGroups(String database) throws Exception {
        List<String> requests = PublisherSyncTest.signIn(new HashMap<>());
        repository = new DataRepositoryImpl(new ThreadPools(), database);
        List<Result<List<PadGroup>>> lists = new CopyOnWriteArrayList<>();
        repository.loadModelList(lists::add, new CancellationToken());
        Host.waitFor("the groups", () -> !lists.isEmpty() && lists.get(lists.size() - 1).done);
        return requests;
    }

    /**
     * Marks the group stale through resetPadGroup and waits only for its first callback, not for
     * one marked done.
     */
    private void reset(long group) throws Exception {
        List<Result<Void>> actions = new CopyOnWriteArrayList<>();
        repository.resetPadGroup(group, actions::add, new CancellationToken());
        Host.waitFor("the reset", () -> !actions.isEmpty());
    }

    /** Loads the group's figures for the range until a final delivery arrives. */
    private void load(DateRange range) throws Exception {
        delivered.clear();
        repository.loadModels(501, range, (DataRepository.SlotModelCallback) delivered::add, new CancellationToken());
        Host.waitFor("the figures", () -> !delivered.isEmpty() && delivered.get(delivered.size() - 1).done);
        // The final delivery must carry no error, so a load that ends by failing also fails the
        // test.
        assertEquals(null, delivered.get(delivered.size() - 1).error);
    }

    /**
     * Renders a range as the day.json query the repository sends, with both ends formatted by
     * CommonUtils.dateFormat.
     */
    private static String span(DateRange range) {
        return "date_from=" + CommonUtils.dateFormat.format(range.from) + "&date_to=" + CommonUtils.dateFormat.format(range.to);
    }

    /**
     * Reduces recorded URIs to what the tests compare: a day.json request keeps its query from
     * date_from on, and any other keeps only its path. Every URI must contain '?', and a day.json
     * one must contain date_from, or substring throws.
     */
    private static List<String> paths(List<String> requests) {
        List<String> paths = new ArrayList<>();
        for (String uri : requests) {
            String path = uri.substring(0, uri.indexOf('?'));
            paths.add(path.endsWith("day.json") ? "day.json " + uri.substring(uri.indexOf("date_from")) : path);
        }
        return paths;
    }
}
