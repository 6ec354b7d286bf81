/*
 * Keeps account details (name, currency, balance) in the SQLite table userInfo and reads them back
 * as a Money value. saveUserInfo inserts a row by id, or updates that row when the id already
 * exists. resetAll sets every updatedAt to 0, which makes the row look as old as possible to any
 * age check.
 */
package com.my.target.publisher.storage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.my.target.publisher.model.stats.Money;

final class UserInfoDao
{
    private final SQLiteDatabase database;

    private final SQLiteStatement insertStatement;
    private final SQLiteStatement updateStatement;
    private final SQLiteStatement resetStatement;

    UserInfoDao(SQLiteDatabase database)
    {
        this.database = database;

        database.execSQL("CREATE TABLE IF NOT EXISTS userInfo(id INTEGER PRIMARY KEY, updatedAt INTEGER NOT NULL, userName TEXT, currency TEXT,balance DOUBLE)");

        insertStatement = database.compileStatement("INSERT OR IGNORE INTO userInfo(id, updatedAt, userName, currency, balance) VALUES (?, ?, ?, ?, ?)");
        updateStatement = database.compileStatement("UPDATE userInfo SET updatedAt=?, userName=?, currency=?, balance=? WHERE id=?");

        resetStatement = database.compileStatement("UPDATE userInfo SET updatedAt=0");
    }

    void resetAll()
    {
        resetStatement.execute();
    }

    void saveUserInfo(long id, long time, String userName, String currencyCode, double balance)
    {
        insertStatement.bindLong(1, id);
        insertStatement.bindLong(2, time);

        // bindString rejects null, so userName and currencyCode must be non-null.
        insertStatement.bindString(3, userName);
        insertStatement.bindString(4, currencyCode);
        insertStatement.bindDouble(5, balance);

        // An existing id makes INSERT OR IGNORE insert nothing and give no positive row id, so
        // control falls through to the update of that row.
        if (insertStatement.executeInsert() > 0)
        {
            return;
        }

        updateStatement.bindLong(1, time);

        updateStatement.bindString(2, userName);
        updateStatement.bindString(3, currencyCode);
        updateStatement.bindDouble(4, balance);

        updateStatement.bindLong(5, id);
        updateStatement.execute();
    }

    Money getUserInfo()
    {
        // Returns the first row SQLite yields, or null when the table is empty.
        try (Cursor cursor = database.rawQuery("SELECT id, updatedAt, userName, currency, balance FROM userInfo LIMIT 1", null))
        {
            if (cursor.moveToNext())
            {
                final long id = cursor.getLong(0);
                final long updatedAt = cursor.getLong(1);
                final String userName = cursor.getString(2);
                final String currencyCode = cursor.getString(3);
                final double balance = cursor.getDouble(4);

                return new Money(id, updatedAt, userName, currencyCode, balance);
            }
        }

        return null;
    }
}
