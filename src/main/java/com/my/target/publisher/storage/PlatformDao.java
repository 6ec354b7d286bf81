/*
 * Keeps platform ids and descriptions in one table, with an insert-or-update, a full clear and a
 * read of all rows.
 */
package com.my.target.publisher.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.my.target.publisher.model.stats.StatsEntry;

import java.util.ArrayList;
import java.util.List;

final class PlatformDao
{
	private final SQLiteDatabase database;
	private final SQLiteStatement insertStatement;
	private final SQLiteStatement updateStatement;

	/* package */ PlatformDao(SQLiteDatabase database)
	{
		this.database = database;

		// id is an INTEGER PRIMARY KEY, so it is the row id and the value that executeInsert
		// reports.
		database.execSQL("CREATE TABLE IF NOT EXISTS platforms(id INTEGER PRIMARY KEY, description TEXT NOT NULL)");

		insertStatement = database.compileStatement("INSERT OR IGNORE INTO platforms(id, description) VALUES (?, ?)");
		updateStatement = database.compileStatement("UPDATE platforms SET description=? WHERE id=?");
	}

	/* package */ void clear()
	{
		database.execSQL("DELETE FROM platforms");
	}

	/* package */ void upsertPlatform(long id, String description)
	{
		insertStatement.bindLong(1, id);
		insertStatement.bindString(2, description);

		// A result above zero means the row was inserted; -1 means the id existed, so only its
		// description is updated.
		if(insertStatement.executeInsert() > 0)
		{
			return;
		}

		updateStatement.bindString(1, description);
		updateStatement.bindLong(2, id);

		updateStatement.execute();
	}

	/* package */ List<StatsEntry> getAll()
	{
		List<StatsEntry> platforms = new ArrayList<>();

		// The query has no ORDER BY, so the list order is whatever SQLite yields and is not
		// guaranteed to follow id.
		try(Cursor cursor = database.rawQuery("SELECT id, description FROM platforms", null))
		{
			while(cursor.moveToNext())
			{
				long id = cursor.getLong(0);
				String name = cursor.getString(1);

				StatsEntry item = new StatsEntry(id, name);
				platforms.add(item);
			}
		}

		return platforms;
	}
}
