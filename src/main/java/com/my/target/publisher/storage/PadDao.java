/*
 * Stores pads in a table linked to padGroups, with an insert-or-update, deletion of a group's pads
 * older than a timestamp, and reads by group. Statements are compiled once in the constructor and
 * rebound on each call, so calls on one instance must not interleave across threads.
 */
package com.my.target.publisher.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.my.target.publisher.model.stats.Pad;

import java.util.ArrayList;
import java.util.List;

final class PadDao
{
	private final SQLiteDatabase database;
	private final SQLiteStatement insertStatement;
	private final SQLiteStatement updateStatement;
	private final SQLiteStatement deleteStatement;

	/* package */ PadDao(SQLiteDatabase database)
	{
		this.database = database;

		// ON DELETE CASCADE removes a group's pads when the group row is deleted, but only on
		// connections with foreign keys enabled.
		this.database.execSQL(
				"CREATE TABLE IF NOT EXISTS pads(id INTEGER PRIMARY KEY, updatedAt INTEGER NOT NULL, padGroupId INTEGER NOT NULL REFERENCES padGroups(id) ON DELETE CASCADE, statusId INTEGER NOT NULL, formatId INTEGER NOT NULL, description TEXT NOT NULL)");
		// Indexes padGroupId, the column that both reads and the delete filter on.
		this.database.execSQL(
				"CREATE INDEX IF NOT EXISTS pads_padGroupId_index ON pads(padGroupId)");
		insertStatement = this.database
				.compileStatement("INSERT OR IGNORE INTO pads(id, updatedAt, padGroupId, statusId, formatId, description) VALUES (?, ?, ?, ?, ?, ?)");
		updateStatement = this.database
				.compileStatement("UPDATE pads SET updatedAt=?, statusId=?, formatId=?, description=? WHERE id=?");
		deleteStatement = this.database
				.compileStatement("DELETE FROM pads WHERE updatedAt<? AND padGroupId=?");
	}

	/* package */ void deletePadsOlderThan(long timestamp, long padGroupId)
	{
		// With timestamp 100 and group 5, group 5's pads with updatedAt 99 or less are removed; a
		// pad at exactly 100 stays.
		deleteStatement.bindLong(1, timestamp);
		deleteStatement.bindLong(2, padGroupId);

		deleteStatement.execute();
	}

	/* package */ void upsertPad(long id, long updatedAt, long padGroupId, long statusId, long formatId, String description)
	{
		insertStatement.bindLong(1, id);
		insertStatement.bindLong(2, updatedAt);
		insertStatement.bindLong(3, padGroupId);
		insertStatement.bindLong(4, statusId);
		insertStatement.bindLong(5, formatId);
		insertStatement.bindString(6, description);

		// executeInsert returns the new row id, or -1 when OR IGNORE skipped an existing id; for
		// an id of zero or below the insert still happens, then the update rewrites the same
		// values.
		if(insertStatement.executeInsert() > 0)
		{
			return;
		}

		// The update leaves the stored padGroupId as it is, so an existing pad keeps its group
		// even if a different padGroupId was passed.
		updateStatement.bindLong(1, updatedAt);
		updateStatement.bindLong(2, statusId);
		updateStatement.bindLong(3, formatId);
		updateStatement.bindString(4, description);
		updateStatement.bindLong(5, id);

		updateStatement.execute();
	}

	/* package */ List<Long> getPadIds(long id)
	{
		List<Long> result = new ArrayList<>();

		String[] args = new String[]
		{
				String.valueOf(id)
		};

		// Ids come back in ascending order; an unknown group gives an empty list.
		try(Cursor cursor = database.rawQuery("SELECT id FROM pads WHERE padGroupId=? ORDER BY id", args))
		{
			while(cursor.moveToNext())
			{
				result.add(cursor.getLong(0));
			}
		}

		return result;
	}

	/* package */ List<Pad> getPads(long id)
	{
		String[] args = new String[]
		{
				String.valueOf(id)
		};

		List<Pad> list = new ArrayList<>();
		try(Cursor cursor = database.rawQuery("SELECT id, updatedAt, statusId, formatId, description FROM pads WHERE padGroupId=? ORDER BY id", args))
		{
			while(cursor.moveToNext())
			{
				long padId = cursor.getLong(0);
				long updatedAt = cursor.getLong(1);
				long statusId = cursor.getLong(2);
				long formatId = cursor.getLong(3);
				String description = cursor.getString(4);

				list.add(new Pad(padId, updatedAt, statusId, formatId, description));
			}
		}
		return list;
	}

}
