/*
 * Wraps one SQLite file per cookie and its table DAOs behind a read-write lock. Read methods take
 * the shared lock and log any failure. They return null or an empty list when the database is
 * closed or a query throws. clearAll, resetPadGroup and setSetting take the write lock themselves.
 * The upsert, delete and clear methods take no lock; they get the write lock only through
 * beginTransaction, which commitTransaction or rollbackTransaction releases. closeAndDelete marks
 * the instance closed, so later reads come back empty.
 */
package com.my.target.publisher.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.my.target.publisher.App;
import com.my.target.publisher.Logger;
import com.my.target.publisher.model.stats.Money;
import com.my.target.publisher.model.stats.Pad;
import com.my.target.publisher.model.stats.PadGroup;
import com.my.target.publisher.model.stats.PadListItem;
import com.my.target.publisher.model.stats.RawStats;
import com.my.target.publisher.model.stats.StatsEntry;
import com.my.target.publisher.model.stats.StatsWithItems;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

final class AppDatabase
{
	private final SQLiteDatabase database;

	private final PadGroupDao padGroupDao;
	private final PadDao padDao;
	private final DayStatsDao summaryDao;
	private final PlatformDao platformDao;
	private final UserInfoDao formatDao;
	private final SettingsDao settingsDao;

	private final String name;

	/**
	 * Many readers can query at once, but a writer shuts out every reader and every other writer,
	 * so closeAndDelete cannot close the database under a read in progress.
	 */
	private final ReadWriteLock lock = new ReentrantReadWriteLock();
	private final Lock readLock = lock.readLock();
	private final Lock writeLock = lock.writeLock();

	/**
	 * Set only by closeAndDelete; each read method checks it after locking, so none of them
	 * queries a closed SQLiteDatabase.
	 */
	private final AtomicBoolean closed = new AtomicBoolean(false);

	/* package */ AppDatabase(String cookie)
	{
		// A cookie of abc gives the file abc.db; the same name is used by closeAndDelete to delete
		// the file.
		name = cookie + ".db";

		database = App.instance.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
		// Foreign keys are off by default in SQLite; turning them on for this connection makes
		// deleting a pad group cascade to its pads.
		database.execSQL("PRAGMA foreign_keys = ON");

		padGroupDao = new PadGroupDao(database);
		padDao = new PadDao(database);
		summaryDao = new DayStatsDao(database);
		platformDao = new PlatformDao(database);
		formatDao = new UserInfoDao(database);
		settingsDao = new SettingsDao(database);
	}

	/* package */ Money getFormat()
	{
		try
		{
			readLock.lock();

			// A closed database yields null here, the same as the error path below.
			return closed.get() ? null : formatDao.getUserInfo();
		}
		catch(Throwable e)
		{
			Logger.error(e.toString());
		}
		finally
		{
			readLock.unlock();
		}

		return null;
	}

	/* package */ List<StatsEntry> getAllPlatforms()
	{
		try
		{
			readLock.lock();

			return closed.get() ? new ArrayList<StatsEntry>() : platformDao.getAll();
		}
		catch(Throwable e)
		{
			Logger.error(e.toString());
		}
		finally
		{
			readLock.unlock();
		}

		// Reached only after an exception was logged, so callers get an empty list instead of an
		// error.
		return new ArrayList<>();
	}

	/* package */ List<PadGroup> getAllPadGroups()
	{
		try
		{
			readLock.lock();

			return closed.get() ? new ArrayList<PadGroup>() : padGroupDao.getAll();
		}
		catch(Throwable e)
		{
			Logger.error(e.toString());
		}
		finally
		{
			readLock.unlock();
		}

		return new ArrayList<>();
	}

	/* package */ List<Long> getPadIds(long id)
	{
		try
		{
			readLock.lock();

			return closed.get() ? new ArrayList<Long>() : padDao.getPadIds(id);
		}
		catch(Throwable e)
		{
			Logger.error(e.toString());
		}
		finally
		{
			readLock.unlock();
		}

		return new ArrayList<>();
	}

	/* package */ PadGroup getPadGroup(long id)
	{
		try
		{
			readLock.lock();

			return closed.get() ? null : padGroupDao.getById(id);
		}
		catch(Throwable e)
		{
			Logger.error(e.toString());
		}
		finally
		{
			readLock.unlock();
		}

		return null;
	}

	/* package */ void rollbackTransaction()
	{
		// Ending without setTransactionSuccessful discards every change since beginTransaction;
		// the write lock taken there is released only after the transaction has ended.
		database.endTransaction();
		writeLock.unlock();
	}

	/* package */ StatsWithItems getPadGroupDetail(long id)
	{
		try
		{
			readLock.lock();

			if(closed.get())
			{
				return null;
			}

			PadGroup padGroup = padGroupDao.getById(id);

			// Pads are read only when the group exists; an unknown id yields null rather than an
			// empty detail.
			if(padGroup == null)
			{
				return null;
			}

			// Both queries run under the same read lock, so nothing that takes the write lock can
			// change the group between them.
			List<Pad> pads = padDao.getPads(id);
			return new StatsWithItems(padGroup, pads);
		}
		catch(Throwable e)
		{
			Logger.error(e.toString());
		}
		finally
		{
			readLock.unlock();
		}

		return null;
	}

	/* package */ void clearAll()
	{
		try
		{
			// Failures are not caught here; they reach the caller after the finally block ends the
			// transaction, which rolls it back because it was never marked successful.
			writeLock.lock();


			database.beginTransaction();
			// Both timestamps on every group drop to zero instead of the rows being deleted, so a
			// later deletePadGroupsOlderThan with any positive cutoff removes each group not
			// upserted again.
			padGroupDao.resetTimestamps();
			summaryDao.resetAll();
			formatDao.resetAll();
			database.setTransactionSuccessful();
		}
		finally
		{
			database.endTransaction();
			writeLock.unlock();
		}
	}

	/* package */ void resetPadGroup(long id)
	{
		try
		{
			writeLock.lock();

			database.beginTransaction();
			// Only this group's timestamps go to zero and only its day stats are reset, in one
			// transaction so both happen or neither does.
			padGroupDao.invalidate(id);
			summaryDao.resetByGroup(id);
			database.setTransactionSuccessful();
		}
		finally
		{
			database.endTransaction();
			writeLock.unlock();
		}
	}

	/* package */ void closeAndDelete()
	{
		try
		{
			writeLock.lock();

			// compareAndSet lets only the first call close and delete; a repeated call finds the
			// flag set and does nothing.
			if(closed.compareAndSet(false, true))
			{
				database.close();
				App.instance.deleteDatabase(name);
			}
		}
		catch(Throwable e)
		{
			Logger.error(e.toString());
		}
		finally
		{
			writeLock.unlock();
		}
	}

	/* package */ void upsertFormat(long id, long updatedAt, String userName, String currency,
	                                double balance)
	{
		// Like the other upsert, delete and clear methods, this takes no lock and skips the closed
		// check; the write lock is held only if beginTransaction ran first.
		formatDao.saveUserInfo(id, updatedAt, userName, currency, balance);
	}

	/* package */ void upsertPadGroup(long id, long updatedAt,
	                                  long platformId, long statusId,
	                                  String description)
	{
		// Inserts with padsUpdatedAt left at its default, or updates without touching it;
		// updatePadGroup writes padsUpdatedAt as well.
		padGroupDao.upsertPadGroup(id, updatedAt, platformId, statusId, description);
	}

	/* package */ void updatePadGroup(long id, long updatedAt, long padsUpdatedAt, long platformId, long statusId, String description)
	{
		padGroupDao.updatePadGroup(id, updatedAt, padsUpdatedAt, platformId, statusId, description);
	}

	/* package */ void upsertPlatform(long id, String description)
	{
		platformDao.upsertPlatform(id, description);
	}

	/* package */ void upsertPad(long id, long updatedAt, long padGroupId,
	                             long statusId, long formatId, String description)
	{
		padDao.upsertPad(id, updatedAt, padGroupId, statusId, formatId, description);
	}

	/* package */ void upsertSchedule(long padId, long date,
	                                  long updatedAt, long padGroupId,
	                                  long requests, long responses, long shows, long clicks, double amount)
	{
		summaryDao.saveDayStats(padId, date, updatedAt, padGroupId, requests, responses, shows, clicks, amount);
	}

	/* package */ void deletePadGroupsOlderThan(long padsUpdatedAt)
	{
		// Compares the cutoff with each group's updatedAt column; with foreign keys on, the pads
		// of deleted groups go too.
		padGroupDao.deletePadGroupsOlderThan(padsUpdatedAt);
	}

	/* package */ void deletePadsOlderThan(long timestamp, long padGroupId)
	{
		padDao.deletePadsOlderThan(timestamp, padGroupId);
	}

	/* package */ void deleteSchedules(long timestamp)
	{
		summaryDao.deleteOlderThan(timestamp);
	}

	/* package */ String getSetting(String id)
	{
		try
		{
			readLock.lock();

			// A missing key, a closed database and a failed query all return null.
			return closed.get() ? null : settingsDao.getValue(id);
		}
		catch(Throwable e)
		{
			Logger.error(e.toString());
		}
		finally
		{
			readLock.unlock();
		}

		return null;
	}

	/* package */ void setSetting(String name, String value)
	{
		try
		{
			// The write lock is reentrant, so this also works on a thread already inside
			// beginTransaction; exceptions pass through to the caller.
			writeLock.lock();

			if(closed.get())
			{
				return;
			}

			settingsDao.setValue(name, value);
		}
		finally
		{
			writeLock.unlock();
		}
	}

	/* package */ void beginTransaction()
	{
		// The lock is taken before the transaction starts and released only after it ends, so each
		// call must be paired with exactly one commitTransaction or rollbackTransaction.
		writeLock.lock();
		database.beginTransaction();
	}

	/* package */ void commitTransaction()
	{
		// Marking success before endTransaction is what makes SQLite keep the changes.
		database.setTransactionSuccessful();
		database.endTransaction();
		writeLock.unlock();
	}

	/* package */ void clearPlatforms()
	{
		platformDao.clear();
	}

	/* package */ List<RawStats> getPadSummaries(long padGroupId, long from, long to)
	{
		try
		{
			readLock.lock();

			return closed.get() ? new ArrayList<RawStats>() : summaryDao.getStatsByPad(padGroupId, from, to);
		}
		catch(Throwable e)
		{
			Logger.error(e.toString());
		}
		finally
		{
			readLock.unlock();
		}

		return new ArrayList<>();
	}

	/* package */ List<PadListItem> getPadItems(long padGroupId, long from, long to)
	{
		try
		{
			readLock.lock();

			return closed.get() ? new ArrayList<PadListItem>() : summaryDao.getDailyCounts(padGroupId, from, to);
		}
		catch(Throwable e)
		{
			Logger.error(e.toString());
		}
		finally
		{
			readLock.unlock();
		}

		return new ArrayList<>();
	}
}
