/*
 * Keeps statistics for each pad and day in the SQLite table dayStats, keyed by pad and date. Over
 * one pad group and an inclusive date range, it answers two queries: totals per pad, and per-day
 * row counts with their oldest and newest update times. Writes use insert-then-update, so saving a
 * day again replaces its figures. updatedAt is the freshness mark: the reset methods set it to 0,
 * and deleteOlderThan drops rows by it. Statements are compiled once and reused, so their bindings
 * are shared state, and calls that bind them must not run at the same time on one instance.
 */
package com.my.target.publisher.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.my.target.publisher.model.stats.PadListItem;
import com.my.target.publisher.model.stats.RawStats;

import java.util.ArrayList;
import java.util.List;

final class DayStatsDao
{
    private final SQLiteDatabase database;

    private final SQLiteStatement resetStatement;
    private final SQLiteStatement insertStatement;
    private final SQLiteStatement updateStatement;

    private final SQLiteStatement deleteStatement;
    private final SQLiteStatement resetByGroupStatement;

    DayStatsDao(SQLiteDatabase database)
    {
        this.database = database;

        // The primary key (padId, date) is what lets the INSERT OR IGNORE in saveDayStats detect
        // an existing row. ON DELETE CASCADE removes a pad's or group's day rows with it only when
        // foreign keys are enabled on the connection.
        database.execSQL("CREATE TABLE IF NOT EXISTS dayStats(padId INTEGER NOT NULL REFERENCES pads(id) ON DELETE CASCADE, date INTEGER NOT NULL, updatedAt INTEGER NOT NULL, padGroupId INTEGER NOT NULL REFERENCES padGroups(id) ON DELETE CASCADE, requests INTEGER, responses INTEGER, shows INTEGER, clicks INTEGER, amount REAL, PRIMARY KEY (padId, date))");
        database.execSQL("CREATE INDEX IF NOT EXISTS dayStats_date_index ON dayStats(date)");
        database.execSQL("CREATE INDEX IF NOT EXISTS dayStats_padId_index ON dayStats(padId)");

        resetStatement = database.compileStatement("UPDATE dayStats SET updatedAt=0");
        insertStatement = database.compileStatement("INSERT OR IGNORE INTO dayStats(padId, date, updatedAt, padGroupId, requests, responses, shows, clicks, amount) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
        updateStatement = database.compileStatement("UPDATE dayStats SET updatedAt=?, requests=?, responses=?, shows=?, clicks=?, amount=? WHERE padId=? AND date=?");

        // Rows reset to updatedAt 0 fall under any positive cutoff, so a reset followed by
        // deleteOlderThan removes them.
        deleteStatement = database.compileStatement("DELETE FROM dayStats WHERE updatedAt<?");
        // Selects rows through the pads table's padGroupId rather than the row's own padGroupId
        // column.
        resetByGroupStatement = database.compileStatement("UPDATE dayStats SET updatedAt=0 WHERE padId IN(SELECT id FROM pads WHERE padGroupId=?)");
    }

    /**
     * Sums each pad's figures over dates from through to, both inclusive; a pad with no rows in
     * the range does not appear in the list.
     */
    List<RawStats> getStatsByPad(long groupId, long from, long to)
    {
        final List<RawStats> results = new ArrayList<>();
        final String[] args = new String[] { String.valueOf(groupId), String.valueOf(from), String.valueOf(to) };
        try (Cursor cursor = database.rawQuery("SELECT padId, SUM(requests), SUM(responses), SUM(shows), SUM(clicks), SUM(amount) FROM dayStats WHERE padGroupId=? AND date>=? AND date<=? GROUP BY padId", args))
        {
            while (cursor.moveToNext())
            {
                final long padId = cursor.getLong(0);
                final long requests = cursor.getLong(1);
                final long responses = cursor.getLong(2);
                final long shows = cursor.getLong(3);
                final long clicks = cursor.getLong(4);
                final double spent = cursor.getDouble(5);

                results.add(new RawStats(padId, requests, responses, shows, clicks, spent));
            }
        }

        return results;
    }

    void resetAll()
    {
        resetStatement.execute();
    }

    void deleteOlderThan(long overdueTime)
    {
        deleteStatement.bindLong(1, overdueTime);
        deleteStatement.execute();
    }

    /**
     * Example: the first save for pad 7 on day D inserts a row. A second save for the same pair is
     * ignored by the insert, which then gives no positive row id, so it falls through to the
     * update, which replaces the figures and updatedAt. padGroupId is written only on insert.
     */
    void saveDayStats(long padId, long date, long time, long padGroupId, long requests, long responses, long shows, long clicks, double amount)
    {
        insertStatement.bindLong(1, padId);
        insertStatement.bindLong(2, date);
        insertStatement.bindLong(3, time);

        insertStatement.bindLong(4, padGroupId);

        insertStatement.bindLong(5, requests);
        insertStatement.bindLong(6, responses);
        insertStatement.bindLong(7, shows);
        insertStatement.bindLong(8, clicks);
        insertStatement.bindDouble(9, amount);

        if (insertStatement.executeInsert() > 0)
        {
            return;
        }

        updateStatement.bindLong(1, time);

        updateStatement.bindLong(2, requests);
        updateStatement.bindLong(3, responses);
        updateStatement.bindLong(4, shows);
        updateStatement.bindLong(5, clicks);
        updateStatement.bindDouble(6, amount);

        updateStatement.bindLong(7, padId);
        updateStatement.bindLong(8, date);

        updateStatement.execute();
    }

    /**
     * One entry per date that has at least one row; dates without rows are absent, not reported
     * with a count of 0.
     */
    List<PadListItem> getDailyCounts(long groupId, long from, long to)
    {
        final List<PadListItem> results = new ArrayList<>();
        final String[] args = new String[] { String.valueOf(groupId), String.valueOf(from), String.valueOf(to) };
        try (Cursor cursor = database.rawQuery("SELECT date, COUNT(padId), MIN(updatedAt), MAX(updatedAt) FROM dayStats WHERE padGroupId=? AND date>=? AND date<=? GROUP BY date", args))
        {
            while (cursor.moveToNext())
            {
                final long date = cursor.getLong(0);
                final long count = cursor.getLong(1);
                final long minTime = cursor.getLong(2);
                final long maxTime = cursor.getLong(3);

                results.add(new PadListItem(date, count, minTime, maxTime));
            }
        }

        return results;
    }

    void resetByGroup(long groupId)
    {
        resetByGroupStatement.bindLong(1, groupId);
        resetByGroupStatement.execute();
    }
}
