/*
 * Key-value store of text settings in one table, read by key and written with insert-or-update.
 */
package com.my.target.publisher.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

final class SettingsDao
{
	private final SQLiteDatabase database;
	private final SQLiteStatement insertStatement;
	private final SQLiteStatement updateStatement;

	/* package */ SettingsDao(SQLiteDatabase database)
	{
		this.database = database;

		// The table allows a NULL value, but setValue binds with bindString, which rejects null,
		// so values written here are non-null.
		database.execSQL("CREATE TABLE IF NOT EXISTS settings(id TEXT PRIMARY KEY, value TEXT)");

		insertStatement = database.compileStatement("INSERT OR IGNORE INTO settings(id, value) VALUES (?, ?)");
		updateStatement = database.compileStatement("UPDATE settings SET value=? WHERE id=?");
	}

	/* package */ String getValue(String name)
	{
		String[] args = new String[]
				{
						name
				};

		try(Cursor cursor = database.rawQuery("SELECT value FROM settings WHERE id=? LIMIT 1", args))
		{
			if(cursor.moveToNext())
			{
				return cursor.getString(0);
			}

			// A missing key returns null, and so would a stored NULL.
			return null;
		}
	}

	/* package */ void setValue(String name, String value)
	{
		insertStatement.bindString(1, name);
		insertStatement.bindString(2, value);

		// executeInsert gives the new row id, or -1 when the key already existed and the value is
		// updated below.
		if(insertStatement.executeInsert() > 0)
		{
			return;
		}

		updateStatement.bindString(1, value);
		updateStatement.bindString(2, name);

		updateStatement.execute();
	}
}
