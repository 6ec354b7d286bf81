/*
 * Stores pad groups with two timestamps, updatedAt and padsUpdatedAt, and offers insert-or-update,
 * a full update, resets of both timestamps to zero for one group or all groups, deletion by an
 * updatedAt cutoff, and reads. A reset followed by deletePadGroupsOlderThan removes every group
 * not written again in between, since a zeroed updatedAt is below any positive cutoff. Statements
 * are compiled once and rebound on each call, so calls on one instance must not interleave across
 * threads.
 */
package com.my.target.publisher.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.my.target.publisher.model.stats.PadGroup;

import java.util.ArrayList;
import java.util.List;

final class PadGroupDao
{
	private final SQLiteDatabase database;
	private final SQLiteStatement resetStatement;
	private final SQLiteStatement insertStatement;
	private final SQLiteStatement updateStatement;
	private final SQLiteStatement fullUpdateStatement;
	private final SQLiteStatement deleteStatement;
	private final SQLiteStatement invalidateStatement;

	/* package */ PadGroupDao(SQLiteDatabase database)
	{
		this.database = database;

		database.execSQL(
				"CREATE TABLE IF NOT EXISTS padGroups(id INTEGER PRIMARY KEY, updatedAt INTEGER NOT NULL, padsUpdatedAt INTEGER NOT NULL DEFAULT 0, platformId INTEGER NOT NULL, statusId INTEGER NOT NULL, description TEXT NOT NULL)");
		resetStatement = database.compileStatement("UPDATE padGroups SET updatedAt=0, padsUpdatedAt=0");
		insertStatement = database
				.compileStatement(
						"INSERT OR IGNORE INTO padGroups(id, updatedAt, platformId, statusId, description) VALUES (?, ?, ?, ?, ?)");
		updateStatement = database
				.compileStatement("UPDATE padGroups SET updatedAt=?, platformId=?, statusId=?, description=? WHERE id=?");
		fullUpdateStatement = database
				.compileStatement("UPDATE padGroups SET updatedAt=?, padsUpdatedAt=?, platformId=?, statusId=?, description=? WHERE id=?");
		deleteStatement = database
				.compileStatement("DELETE FROM padGroups WHERE updatedAt <?");
		invalidateStatement = database.compileStatement("UPDATE padGroups SET updatedAt=0, padsUpdatedAt=0 WHERE id=?");
	}

	/* package */ void resetTimestamps()
	{
		resetStatement.execute();
	}

	/* package */ void deletePadGroupsOlderThan(long timestamp)
	{
		deleteStatement.bindLong(1, timestamp);

		deleteStatement.execute();
	}

	/* package */ void updatePadGroup(long id, long updatedAt, long padsUpdatedAt, long platformId, long statusId, String description)
	{
		fullUpdateStatement.bindLong(1, updatedAt);
		fullUpdateStatement.bindLong(2, padsUpdatedAt);
		fullUpdateStatement.bindLong(3, platformId);
		fullUpdateStatement.bindLong(4, statusId);
		fullUpdateStatement.bindString(5, description);
		fullUpdateStatement.bindLong(6, id);

		// Changes no row if the id is absent; unlike upsertPadGroup, it never inserts.
		fullUpdateStatement.execute();
	}

	/* package */ void upsertPadGroup(long id, long updatedAt, long platformId, long statusId, String description)
	{
		insertStatement.bindLong(1, id);
		insertStatement.bindLong(2, updatedAt);
		insertStatement.bindLong(3, platformId);
		insertStatement.bindLong(4, statusId);
		insertStatement.bindString(5, description);

		// A row id above zero means a fresh insert; -1 means the id already existed, so the update
		// below runs instead.
		if(insertStatement.executeInsert() > 0)
		{
			return;
		}

		// This path keeps the stored padsUpdatedAt; only updatePadGroup and the resets change it.
		updateStatement.bindLong(1, updatedAt);
		updateStatement.bindLong(2, platformId);
		updateStatement.bindLong(3, statusId);
		updateStatement.bindString(4, description);
		updateStatement.bindLong(5, id);

		updateStatement.execute();
	}

	/* package */ List<PadGroup> getAll()
	{
		List<PadGroup> padGroups = new ArrayList<>();
		// Groups come back ordered by id, and an empty table gives an empty list.
		try(Cursor cursor = database.rawQuery("SELECT id, updatedAt, padsUpdatedAt, platformId, statusId, description FROM padGroups ORDER BY id", null))
		{
			while(cursor.moveToNext())
			{
				long id = cursor.getLong(0);
				long updatedAt = cursor.getLong(1);
				long padsUpdatedAt = cursor.getLong(2);
				long platformId = cursor.getLong(3);
				int statusId = cursor.getInt(4);
				String description = cursor.getString(5);

				PadGroup padGroup = new PadGroup(id, updatedAt, padsUpdatedAt, platformId, statusId, description);
				padGroups.add(padGroup);
			}
		}

		return padGroups;
	}

	/* package */ void invalidate(long id) {
		invalidateStatement.bindLong(1, id);
		invalidateStatement.execute();
	}

	/* package */ PadGroup getById(long padGroupId)
	{
		String[] args = new String[]
		{
				String.valueOf(padGroupId)
		};

		// An unknown id returns null; the passed id goes into the result because the query does
		// not select it.
		try(Cursor cursor = database.rawQuery("SELECT updatedAt, padsUpdatedAt, platformId, statusId, description FROM padGroups WHERE id=? LIMIT 1", args))
		{
			if(cursor.moveToNext())
			{
				long updatedAt = cursor.getLong(0);
				long padsUpdatedAt = cursor.getLong(1);
				long platformId = cursor.getLong(2);
				int statusId = cursor.getInt(3);
				String description = cursor.getString(4);

				PadGroup padGroup = new PadGroup(padGroupId, updatedAt, padsUpdatedAt, platformId, statusId, description);

				return padGroup;
			}
		}

		return null;
	}
}
