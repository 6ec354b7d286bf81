/*
 * Runs AppDatabase through three transactions and reads the data back after each. Repeated upserts
 * must replace titles, banners, statuses and figures while keeping a group's updatedAt and a pad's
 * group. Deletes by stamp must remove a group together with its pads and figures.
 */
package com.my.target.publisher.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.my.target.publisher.model.stats.Pad;
import com.my.target.publisher.model.stats.PadGroup;
import com.my.target.publisher.model.stats.PadListItem;
import com.my.target.publisher.model.stats.RawStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public final class AppDatabaseTest {

    @Test
    public void upsertsKeepStampsAndOwnersDeletesGoByAgeAndCascade() {
        AppDatabase db = new AppDatabase("daos");
        db.beginTransaction();
        db.upsertPadGroup(1, 100, 11, 1, "first");
        // Sets updatedAt to 150; the upsert after it leaves that value as it is.
        db.updatePadGroup(1, 100, 150, 11, 1, "first");
        db.upsertPadGroup(1, 200, 12, 0, "renamed");
        db.upsertPadGroup(2, 100, 11, 1, "other");
        db.upsertPad(10, 100, 1, 1, 101, "pad");
        // Passes group 2, yet pad 10 stays in group 1's detail.
        db.upsertPad(10, 200, 2, 0, 102, "pad renamed");
        db.upsertPad(11, 99, 1, 1, 101, "old pad");
        db.upsertSchedule(10, 1000, 100, 1, 5, 4, 3, 2, 1.5);
        db.upsertSchedule(10, 1000, 300, 2, 50, 40, 30, 20, 15);
        db.upsertSchedule(10, 2000, 299, 1, 1, 1, 1, 1, 1);
        db.commitTransaction();

        PadGroup group = db.getPadGroup(1);
        assertEquals(150, group.updatedAt);
        assertEquals("renamed 12 0", group.title + " " + group.bannerId + " " + group.status);
        List<Pad> pads = db.getPadGroupDetail(1).items;
        assertEquals(2, pads.size());
        assertEquals("10 pad renamed 102 0", pads.get(0).id + " " + pads.get(0).title + " " + pads.get(0).bannerId + " " + pads.get(0).status);
        RawStats day = db.getPadSummaries(1, 1000, 1000).get(0);
        assertEquals("50 40 30 20 15.0", day.requests + " " + day.responses + " " + day.shows + " " + day.clicks + " " + day.spent);

        db.beginTransaction();
        // Removes pad 11 (stamp 99). Pad 10 is older than 300 but survives the next call, because
        // its group is 1, not 2.
        db.deletePadsOlderThan(100, 1);
        db.deletePadsOlderThan(300, 2);
        // Removes the date-2000 row, stamped 299; date 1000, stamped 300, stays.
        db.deleteSchedules(300);
        // Removes group 2 (stamp 100); group 1 (stamp 200) stays.
        db.deletePadGroupsOlderThan(200);
        db.commitTransaction();
        assertEquals(Arrays.asList(10L), db.getPadIds(1));
        List<PadListItem> days = db.getPadItems(1, 0, 3000);
        assertEquals(1, days.size());
        assertEquals("1000 300", days.get(0).date + " " + days.get(0).maxUpdatedAt);
        assertEquals(1, db.getAllPadGroups().size());

        db.beginTransaction();
        // Group 1 goes, and pad 10 and its figures go with it.
        db.deletePadGroupsOlderThan(201);
        db.commitTransaction();
        assertNull(db.getPadGroup(1));
        assertTrue(db.getPadIds(1).isEmpty());
        assertTrue(db.getPadSummaries(1, 0, 3000).isEmpty());
    }
}
