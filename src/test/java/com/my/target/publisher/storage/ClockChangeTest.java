/*
 * Makes the day before today 23 hours long in the default zone. It then checks that loading a
 * group's figures for that day and today sends one request for the days and never fetches them
 * again. The test signs in through PublisherSyncTest's recording proxy and waits for the group
 * list; only requests made after that are counted.
 */
package com.my.target.publisher.storage;

import static org.junit.Assert.assertEquals;

import com.my.target.publisher.Host;
import com.my.target.publisher.common.Result;
import com.my.target.publisher.common.ThreadPools;
import com.my.target.publisher.model.CampaignStats;
import com.my.target.publisher.model.DateRange;
import com.my.target.publisher.model.stats.PadGroup;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

/** Yesterday's clocks went forward, so it had 23 hours: its figures, once fetched, still count as loaded. */
@RunWith(RobolectricTestRunner.class)
public final class ClockChangeTest {

    @BeforeClass
    public static void clocksWentForwardYesterday() {
        // Yesterday as the new zone counts days: an hour ahead of GMT once its clocks went forward.
        LocalDate start = LocalDate.now(ZoneOffset.ofHours(1)).minusDays(1);
        LocalDate end = start.plusMonths(6);
        // SimpleTimeZone counts months from 0, hence the minus one. A day-of-week of 0 makes each
        // rule fall on that exact day of the month, at 01:00 wall time, with the default one-hour
        // saving. So the clocks jumped from 01:00 to 02:00 yesterday and go back six months on,
        // which keeps today in summer time.
        TimeZone.setDefault(new SimpleTimeZone(0, "GMT", start.getMonthValue() - 1, start.getDayOfMonth(), 0, 3600000,
                end.getMonthValue() - 1, end.getDayOfMonth(), 0, 3600000));
    }

    @Test
    public void shortDayIsFetchedOnce() throws Exception {
        List<String> requests = PublisherSyncTest.signIn(new HashMap<>());
        DataRepositoryImpl repository = new DataRepositoryImpl(new ThreadPools(), "clock");
        List<Result<List<PadGroup>>> lists = new CopyOnWriteArrayList<>();
        repository.loadModelList(lists::add, new CancellationToken());
        Host.waitFor("the groups", () -> !lists.isEmpty() && lists.get(lists.size() - 1).done);

        long today = DateRange.startOfDay();
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(today);
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        assertEquals(23 * 3600000L, today - yesterday.getTimeInMillis());

        requests.clear();
        List<Result<CampaignStats>> delivered = new CopyOnWriteArrayList<>();
        repository.loadModels(501, new DateRange(yesterday.getTimeInMillis(), today),
                (DataRepository.SlotModelCallback) delivered::add, new CancellationToken());
        Host.waitFor("a final delivery", () -> !delivered.isEmpty() && delivered.get(delivered.size() - 1).done);
        Host.settle(300);
        // Expected: the group's pads and one fetch of the days. Treating the short day as
        // incomplete would add a third request.
        assertEquals(2, requests.size());
    }
}
