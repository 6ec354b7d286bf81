/*
 * Gives callers a non-blocking front to the stored publisher stats. Every public load or reset
 * only queues a task on this instance's ThreadPools, and that task runs on a DataRepositoryImpl
 * created on first use with the cache key given here. Results come back through the nested
 * callback interfaces, one for each kind of data, each receiving a Result. A CancellationToken
 * goes with every call so the implementation can skip work and drop deliveries after cancel.
 * clear() shuts the runner down before the stored data is deleted.
 */
package com.my.target.publisher.storage;

import com.my.target.publisher.common.ThreadPools;
import com.my.target.publisher.common.Result;
import com.my.target.publisher.model.CampaignStats;
import com.my.target.publisher.model.DateRange;
import com.my.target.publisher.model.Stats;
import com.my.target.publisher.model.stats.Money;
import com.my.target.publisher.model.stats.PadGroup;
import com.my.target.publisher.model.stats.StatsEntry;
import com.my.target.publisher.model.stats.StatsWithItems;

import java.util.List;

public final class DataRepository
{
    /**
     * Shared with the implementation, which queues its own reruns and syncs on this same runner.
     */
    private final ThreadPools taskRunner = new ThreadPools();

    /**
     * volatile so the unlocked first check in getRepository never sees a partly built instance
     * published by another thread.
     */
    private volatile DataRepositoryImpl repository;
    private final String cacheKey;

    public DataRepository(String cacheKey)
    {
        this.cacheKey = cacheKey;
    }

    /**
     * Double-checked lazy creation: the lock is taken only while the field is null. The second
     * check stops two racing threads from each building an implementation, with its own storage
     * and its own queued cleanup.
     */
    private DataRepositoryImpl getRepository()
    {
        if (repository == null)
        {
            synchronized (this)
            {
                if (repository == null)
                {
                    repository = new DataRepositoryImpl(taskRunner, cacheKey);
                }
            }
        }

        return repository;
    }

    public void clear()
    {
        taskRunner.shutdown();
        // Runs on the network executor because taskRunner has just been shut down and would not
        // accept the task. A repository no load has created yet is created here to delete its file.
        ThreadPools.networkExecutor.execute(() -> getRepository().clear());
    }

    public void resetPadGroup(long appId, ActionCallback callback, CancellationToken token)
    {
        taskRunner.execute(() -> getRepository().resetPadGroup(appId, callback, token));
    }

    public void loadAds(long appId, AdsCallback callback, CancellationToken token)
    {
        taskRunner.execute(() -> getRepository().loadAds(appId, callback, token));
    }

    public void loadBanner(long id, BannerCallback callback, CancellationToken token)
    {
        taskRunner.execute(() -> getRepository().loadBanner(id, callback, token));
    }

    public void loadModels(long id, DateRange dateRange, SlotModelCallback callback, CancellationToken token)
    {
        taskRunner.execute(() -> getRepository().loadModels(id, dateRange, callback, token));
    }

    /**
     * Takes the same implementation path as loadModels; only the callback type differs, and
     * deliverList uses it to build a plain Stats instead of CampaignStats.
     */
    public void loadModelsRequest(long id, DateRange dateRange, RequestCallback callback, CancellationToken token)
    {
        taskRunner.execute(() -> getRepository().loadModels(id, dateRange, callback, token));
    }

    public void resetAll(ActionCallback callback, CancellationToken token)
    {
        taskRunner.execute(() -> getRepository().resetAll(callback, token));
    }

    public void loadModelList(ModelsCallback callback, CancellationToken token)
    {
        taskRunner.execute(() -> getRepository().loadModelList(callback, token));
    }

    public void loadConfig(ConfigCallback callback, CancellationToken token)
    {
        taskRunner.execute(() -> getRepository().loadConfig(callback, token));
    }

    /**
     * Common base of the two model callbacks; the implementation tests the concrete subtype to
     * pick the model it builds.
     */
    interface ModelCallback<TModel extends Stats>
    {
        void deliver(Result<TModel> result);
    }

    public interface ActionCallback
    {
        void onReset(Result<Void> result);
    }

    public interface SlotModelCallback extends ModelCallback<CampaignStats>
    {
    }

    public interface RequestCallback extends ModelCallback<Stats>
    {
    }

    public interface ModelsCallback
    {
        void fetchModels(Result<List<PadGroup>> result);
    }

    public interface BannerCallback
    {
        void fetch(Result<StatsEntry> result);
    }

    public interface AdsCallback
    {
        void fetchAds(Result<StatsWithItems> result);
    }

    public interface ConfigCallback
    {
        void fetchConfig(Result<Money> result);
    }
}
