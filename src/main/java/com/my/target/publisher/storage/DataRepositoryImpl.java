/*
 * Answers each load from the local store first and syncs from the network only when the stored
 * data is older than a time limit set for its kind. A typical load reads storage on the task
 * runner and delivers what it has, with done set when that data is fresh. If the data is stale,
 * the load then queues a sync on the secondary executor. When the sync succeeds, the whole load
 * runs again on the task runner and delivers the reread data; when it fails, the older data is
 * delivered with the error and done set. pendingIds and refreshing allow one sync at a time for
 * each id, or for the platform list, and later callers re-queue behind it. Every delivery is
 * posted to the main executor and dropped there if the token has been cancelled by then.
 */
package com.my.target.publisher.storage;

import android.util.LongSparseArray;

import com.my.target.publisher.Logger;
import com.my.target.publisher.common.Result;
import com.my.target.publisher.common.ThreadPools;
import com.my.target.publisher.model.BaseError;
import com.my.target.publisher.model.CampaignStats;
import com.my.target.publisher.model.DateRange;
import com.my.target.publisher.model.Stats;
import com.my.target.publisher.model.stats.PadGroup;
import com.my.target.publisher.model.stats.PadListItem;
import com.my.target.publisher.model.stats.RawStats;
import com.my.target.publisher.model.stats.StatsEntry;
import com.my.target.publisher.model.stats.StatsWithItems;
import com.my.target.publisher.model.stats.Money;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

final class DataRepositoryImpl
{
    /**
     * Freshness limits in milliseconds: account 10 minutes, pad group list 6 hours, pads 24 hours,
     * platform list 30 days. Data younger than its limit is delivered with done set and no sync
     * follows.
     */
    private static final long accountTimeout = 10 * 60 * 1000L;
    private static final long padGroupsTimeout = 6 * 60 * 60 * 1000L;
    private static final long padsTimeout = 24 * 60 * 60 * 1000L;
    private static final long platformsTimeout = 30 * 24 * 60 * 60 * 1000L;

    /**
     * Shared error for a failed local reset, an unknown pad group, or a platform missing from
     * fresh data; sync failures deliver the storage's own error instead.
     */
    static final BaseError loadError = new BaseError("Error occurred while retrieving data", 5);

    final ThreadPools taskRunner;
    final PublisherSync storage;
    /**
     * Ids whose sync is queued or running; loadAds and loadModels both keep their ids in this one
     * set. Each contains-then-add runs inside synchronized(pendingIds), so two callers cannot both
     * claim the same id.
     */
    final Collection<Long> pendingIds = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /**
     * Set while a platform sync is queued or running; compareAndSet lets only one loadBanner
     * caller start it.
     */
    final AtomicBoolean refreshing = new AtomicBoolean();
    /**
     * Platforms by id, filled from storage on a miss and emptied by resetAll. Every access
     * synchronizes on the array itself because LongSparseArray has no locking of its own.
     */
    final LongSparseArray<StatsEntry> memoryCache = new LongSparseArray<>();

    /**
     * Creating the implementation also queues deletion of outdated stored data on the task runner.
     */
    DataRepositoryImpl(ThreadPools taskRunner, String cacheKey)
    {
        this.taskRunner = taskRunner;
        storage = new PublisherSync(cacheKey);
        this.taskRunner.execute(storage::deleteOutdatedData);
    }

    /**
     * The model type follows the callback type. A null value yields a null model with the error
     * and done flag carried over.
     */
    static void deliverList(DataRepository.ModelCallback callback, Result<List<RawStats>> result, CancellationToken token)
    {
        // The model is built on the calling thread, so the conversion from raw rows stays off the
        // main executor.
        final Stats model;
        if (result.value != null)
        {
            if (callback instanceof DataRepository.SlotModelCallback)
            {
                model = CampaignStats.fromEntries(result.value);
            }
            else
            {
                model = Stats.fromEntries(result.value);
            }
        }
        else
        {
            model = null;
        }

        // Error and done pass through unchanged, so a failed sync still ends the caller's load
        // with done set.
        final Result<Stats> deliver = new Result<>(model, result.error, result.done);
        ThreadPools.mainExecutor.execute(() ->
        {
            if (token.isCancelled())
            {
                return;
            }

            callback.deliver(deliver);
        });
    }

    /**
     * The token is checked twice: before posting, so a cancelled call posts nothing, and again on
     * the main executor, because cancel can happen while the task waits in the queue.
     */
    static void deliverAction(DataRepository.ActionCallback callback, Result<Void> result, CancellationToken token)
    {
        if (token.isCancelled())
        {
            return;
        }

        ThreadPools.mainExecutor.execute(() ->
        {
            if (token.isCancelled())
            {
                return;
            }

            callback.onReset(result);
        });
    }

    static void deliverModels(DataRepository.ModelsCallback callback, Result<List<PadGroup>> result, CancellationToken token)
    {
        if (token.isCancelled())
        {
            return;
        }

        ThreadPools.mainExecutor.execute(() ->
        {
            if (token.isCancelled())
            {
                return;
            }

            callback.fetchModels(result);
        });
    }

    static void deliverAds(DataRepository.AdsCallback callback, Result<StatsWithItems> result, CancellationToken token)
    {
        if (token.isCancelled())
        {
            return;
        }

        ThreadPools.mainExecutor.execute(() ->
        {
            if (token.isCancelled())
            {
                return;
            }

            callback.fetchAds(result);
        });
    }

    static void deliverBanner(DataRepository.BannerCallback callback, Result<StatsEntry> result, CancellationToken token)
    {
        if (token.isCancelled())
        {
            return;
        }

        ThreadPools.mainExecutor.execute(() ->
        {
            if (token.isCancelled())
            {
                return;
            }

            callback.fetch(result);
        });
    }

    /**
     * Unlike deliverAction, this checks the token only once, on the main executor.
     */
    static void deliverConfig(DataRepository.ConfigCallback callback, Result<Money> result, CancellationToken token)
    {
        ThreadPools.mainExecutor.execute(() ->
        {
            if (token.isCancelled())
            {
                return;
            }

            callback.fetchConfig(result);
        });
    }

    void clear()
    {
        storage.cleanUp();
    }

    /**
     * A cancelled call does nothing and delivers nothing. On success the in-memory platforms are
     * dropped as well, so the next loadBanner rereads them from storage.
     */
    void resetAll(DataRepository.ActionCallback callback, CancellationToken token)
    {
        if (token.isCancelled())
        {
            return;
        }

        final Result<Void> result;
        if (storage.clearAll())
        {
            result = Result.success(null, true);

            synchronized (memoryCache)
            {
                memoryCache.clear();
            }
        }
        else
        {
            result = Result.failure(loadError);
        }

        deliverAction(callback, result, token);
    }

    void resetPadGroup(long appId, DataRepository.ActionCallback callback, CancellationToken token)
    {
        if (token.isCancelled())
        {
            return;
        }

        final Result<Void> result;
        if (storage.resetPadGroup(appId))
        {
            result = Result.success(null, true);
        }
        else
        {
            result = Result.failure(loadError);
        }

        deliverAction(callback, result, token);
    }

    void loadAds(long appId, DataRepository.AdsCallback callback, CancellationToken token)
    {
        if (token.isCancelled())
        {
            return;
        }

        final StatsWithItems platform = storage.getPadListItem(appId);

        // No stored pads for this app: an empty result with done set is delivered, and no sync
        // starts.
        if (platform == null)
        {
            deliverAds(callback, Result.success(null, true), token);
            return;
        }

        // Example: pads updated 25 hours ago give since above padsTimeout (24 hours), so done is
        // false. The stale data is still delivered first, and a sync follows.
        long since = System.currentTimeMillis() - platform.updatedAt;
        boolean done = since <= padsTimeout;
        deliverAds(callback, Result.success(platform, done), token);

        if (done)
        {
            return;
        }

        synchronized (pendingIds)
        {
            // Another sync for this id is running. The call re-queues itself behind that sync on the
            // one-thread secondary executor, so it runs once the id is released and sees the
            // refreshed data.
            if (pendingIds.contains(appId))
            {
                taskRunner.executeSecondary(() -> loadAds(appId, callback, token));
                return;
            }

            pendingIds.add(appId);
        }

        // The sync waits 100 ms first. The token is checked before and after the pause, so a
        // cancel in that window skips the network call.
        taskRunner.executeSecondary(() ->
        {
            if (!token.isCancelled())
            {
                try
                {
                    Thread.sleep(100);
                }
                catch (Throwable t)
                {
                    Logger.error(t.toString());
                }

                if (!token.isCancelled())
                {
                    final BaseError syncError = storage.syncPads(appId);
                    if (syncError == null)
                    {
                        // On success the whole load reruns on the task runner, so the reread data
                        // goes through the same freshness check and delivery.
                        taskRunner.execute(() -> loadAds(appId, callback, token));
                    }
                    else
                    {
                        deliverAds(callback, new Result<>(platform, syncError, true), token);
                    }
                }
            }

            // Released whether the sync ran or was skipped by cancel, so calls re-queued behind it
            // can claim the id.
            synchronized (pendingIds)
            {
                pendingIds.remove(appId);
            }
        });
    }

    void loadBanner(long appId, DataRepository.BannerCallback callback, CancellationToken token)
    {
        if (token.isCancelled())
        {
            return;
        }

        // A platform sync is running. Re-queuing behind it on the secondary executor makes this
        // call read storage after the sync instead of the older data.
        if (refreshing.get())
        {
            taskRunner.executeSecondary(() -> loadBanner(appId, callback, token));
            return;
        }

        // Age of the whole stored platform list, not of the single platform.
        long since = System.currentTimeMillis() - storage.getPlatformsUpdatedAt();
        boolean done = since <= platformsTimeout;

        final StatsEntry platform;
        synchronized (memoryCache)
        {
            // On a miss, the entire stored platform list is copied into the cache, not just the
            // requested id, so later lookups for any stored platform are served from memory.
            if (memoryCache.indexOfKey(appId) < 0)
            {
                final List<StatsEntry> accounts = storage.getPlatforms();
                for (int i = 0; i < accounts.size(); i++)
                {
                    final StatsEntry account = accounts.get(i);

                    memoryCache.put(account.id, account);
                }
            }

            platform = memoryCache.get(appId);
            // A platform missing from fresh data is an error. If it is missing from stale data,
            // nothing is delivered yet and the sync below decides.
            if (platform == null)
            {
                if (done)
                {
                    deliverBanner(callback, Result.failure(loadError), token);
                    return;
                }
            }
            else
            {
                deliverBanner(callback, Result.success(platform, done), token);
            }
        }

        if (done)
        {
            return;
        }

        // If another caller has just started a sync, this call re-queues itself behind it.
        if (refreshing.compareAndSet(false, true))
        {
            taskRunner.executeSecondary(() ->
            {
                final BaseError syncError = storage.syncPlatforms();
                if (syncError == null)
                {
                    taskRunner.execute(() -> loadBanner(appId, callback, token));
                }
                else
                {
                    // platform is null here when the id was absent from stale data, so the error
                    // result carries no value.
                    deliverBanner(callback, new Result<>(platform, syncError, true), token);
                }

                // Cleared only after the follow-up is queued. Calls re-queued while the sync ran
                // see false when their turn comes and can read the synced data.
                refreshing.set(false);
            });
        }
        else
        {
            taskRunner.executeSecondary(() -> loadBanner(appId, callback, token));
        }
    }

    void loadModels(long padGroupId, DateRange dateRange, DataRepository.ModelCallback callback, CancellationToken token)
    {
        if (token.isCancelled())
        {
            return;
        }

        // An unknown pad group fails at once, with no sync attempted.
        final PadGroup padGroup = storage.getPadGroup(padGroupId);
        if (padGroup == null)
        {
            deliverList(callback, Result.failure(loadError), token);
            return;
        }

        // done here says only that the group's pad list is fresh; the stats for each day are
        // judged separately below.
        long since = System.currentTimeMillis() - padGroup.updatedAt;
        boolean done = since <= padsTimeout;

        List<Long> padIds = storage.getPadIds(padGroupId);
        int total = padIds.size();

        // A fresh group with no pads has nothing to show, so an empty, done list ends the load.
        if (done && total == 0)
        {
            deliverList(callback, Result.success(new ArrayList<>(), true), token);
            return;
        }

        if (token.isCancelled())
        {
            return;
        }

        // Current day's start, compared with row dates and update stamps in the day check below.
        final long today = DateRange.startOfDay();
        
        // Per-day summaries for the range: the date, how many pads have a row, and the oldest and
        // newest updatedAt among those rows.
        List<PadListItem> counts = storage.getStatsEntries(padGroupId, dateRange);
        // Starts as every day of the range. Days proven loaded are removed, and whatever remains
        // must be fetched.
        Collection<Long> missing = new HashSet<>();

        // Steps one calendar day from dateRange.from to dateRange.to inclusive, staying on the local
        // midnights the rows are stored under across a clock change. Example: from = to gives one day.
        Calendar day = Calendar.getInstance();
        for (day.setTimeInMillis(dateRange.from); day.getTimeInMillis() <= dateRange.to; day.add(Calendar.DAY_OF_MONTH, 1))
        {
            missing.add(day.getTimeInMillis());
        }

        // A day counts as loaded when every pad has a recent row for it and the row was refreshed after the day ended (or the day is today)
        for (int i = 0; i < counts.size(); i++)
        {
            // Example: with 3 pads, a day that has rows for only 2 stays missing. A past day whose
            // newest row is stamped with that same day's midnight also stays missing, since its
            // figures were loaded before the day ended.
            PadListItem item = counts.get(i);
            // Each row for the day must be newer than 7 days (7 × 24 h). Rows are stamped with the
            // local midnight of their load, so maxUpdatedAt past the day's start means a load after
            // the day ended, however long the day was. Rows reset to 0 fail the first test.
            if (item.count == total && today - item.minUpdatedAt < padsTimeout * 7 && (today == item.date || item.maxUpdatedAt > item.date))
            {
                missing.remove(item.date);
            }
        }

        // complete means every day of the range passed the check, leaving missing empty.
        boolean complete = missing.isEmpty();
        List<RawStats> results = storage.getRawStats(padGroupId, dateRange);
        // Stored figures are shown even when partial or stale, with done only when the pads and
        // every day are fresh. An empty result is not delivered here.
        if (!results.isEmpty())
        {
            deliverList(callback, Result.success(results, complete && done), token);
        }

        // Stale pad list: the pads are synced first, and the rerun then checks the days again
        // against the new list.
        if (!done)
        {
            synchronized (pendingIds)
            {
                if (pendingIds.contains(padGroupId))
                {
                    taskRunner.executeSecondary(() -> loadModels(padGroupId, dateRange, callback, token));
                    return;
                }

                pendingIds.add(padGroupId);
            }

            taskRunner.executeSecondary(() ->
            {
                if (!token.isCancelled())
                {
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch (Throwable t)
                    {
                        Logger.error(t.toString());
                    }

                    if (!token.isCancelled())
                    {
                        final BaseError syncError = storage.syncPads(padGroupId);
                        if (syncError == null)
                        {
                            taskRunner.execute(() -> loadModels(padGroupId, dateRange, callback, token));
                        }
                        else
                        {
                            // results is the list read before the sync, so the caller keeps the
                            // stored figures alongside the error.
                            deliverList(callback, new Result<>(results, syncError, true), token);
                        }
                    }
                }

                synchronized (pendingIds)
                {
                    pendingIds.remove(padGroupId);
                }
            });
        }
        else if (!complete)
        {
            // Fresh pads but some days missing: only statistics are synced, for the missing span.
            synchronized (pendingIds)
            {
                if (pendingIds.contains(padGroupId))
                {
                    taskRunner.executeSecondary(() -> loadModels(padGroupId, dateRange, callback, token));
                    return;
                }

                pendingIds.add(padGroupId);
            }

            // One request covers the earliest through the latest missing day, so loaded days in
            // between are fetched again. Example: missing days 1 and 4 give a range of days 1 to
            // 4. missing is non-empty here, so min and max cannot throw.
            final DateRange missingRange = new DateRange(Collections.min(missing), Collections.max(missing));
            taskRunner.executeSecondary(() ->
            {
                if (!token.isCancelled())
                {
                    try
                    {
                        Thread.sleep(100);
                    }
                    catch (Throwable t)
                    {
                        Logger.error(t.toString());
                    }

                    if (!token.isCancelled())
                    {
                        // padIds is the list read at the start of this call, captured by the
                        // lambda.
                        final BaseError syncError = storage.syncStatistics(padGroupId, padIds, missingRange);
                        if (syncError == null)
                        {
                            taskRunner.execute(() -> loadModels(padGroupId, dateRange, callback, token));
                        }
                        else
                        {
                            deliverList(callback, new Result<>(results, syncError, true), token);
                        }
                    }
                }

                synchronized (pendingIds)
                {
                    pendingIds.remove(padGroupId);
                }
            });
        }
    }

    void loadModelList(DataRepository.ModelsCallback callback, CancellationToken token)
    {
        if (token.isCancelled())
        {
            return;
        }

        // Read before the age check so a stale list can still be shown while the sync runs.
        final List<PadGroup> padGroups = storage.getPadGroups();

        long since = System.currentTimeMillis() - storage.getPadGroupsUpdatedAt();
        boolean done = since <= padGroupsTimeout;

        if (done)
        {
            deliverModels(callback, Result.success(padGroups, true), token);
            return;
        }

        // An empty stale list is not delivered; the caller hears nothing until the sync result
        // arrives.
        if (!padGroups.isEmpty())
        {
            deliverModels(callback, Result.success(padGroups, false), token);
        }

        // Unlike the other loads, no pause, token check or pendingIds claim precede this sync. A
        // cancelled caller still receives nothing, because the rerun and deliverModels both check
        // the token.
        taskRunner.executeSecondary(() ->
        {
            final BaseError syncError = storage.syncPadGroups();
            if (syncError == null)
            {
                taskRunner.execute(() -> loadModelList(callback, token));
            }
            else
            {
                deliverModels(callback, new Result<>(padGroups, syncError, true), token);
            }
        });
    }

    void loadConfig(DataRepository.ConfigCallback callback, CancellationToken token)
    {
        if (token.isCancelled())
        {
            return;
        }

        final Money account = storage.getAccount();
        if (account != null)
        {
            // Age is measured from account.updatedAt. When no account is stored, nothing is delivered
            // before the sync.
            long since = System.currentTimeMillis() - account.updatedAt;
            boolean done = since <= accountTimeout;

            deliverConfig(callback, Result.success(account, done), token);
            if (done)
            {
                return;
            }
        }

        // Reached with a stale account or with none stored.
        taskRunner.executeSecondary(() ->
        {
            if (token.isCancelled())
            {
                return;
            }

            final BaseError syncError = storage.syncAccount();
            if (syncError == null)
            {
                taskRunner.execute(() -> loadConfig(callback, token));
            }
            else
            {
                // account is null when none was stored, giving an error result without a value.
                deliverConfig(callback, new Result<>(account, syncError, true), token);
            }
        });
    }
}
