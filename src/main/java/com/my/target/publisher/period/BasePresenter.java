/*
 * Base for presenters that outlive their views. Instances are cached by UUID in a process-wide LRU
 * cache so that a recreated screen gets the same presenter back, and each one holds its view only
 * weakly. Subclasses release work in onDetach and call evict when they end.
 */
package com.my.target.publisher.period;

import android.util.LruCache;

import com.my.target.publisher.contract.Presenter;

import java.lang.ref.WeakReference;
import java.util.UUID;

public abstract class BasePresenter<TView> implements Presenter<TView> {

    /**
     * Holds at most 16 presenters. Past that, LruCache drops the least recently used one, and
     * getOrCreate for its id builds a new one.
     */
    private static final LruCache<UUID, BasePresenter> cache = new LruCache<UUID, BasePresenter>(16);

    private UUID id;
    private WeakReference<TView> viewRef = new WeakReference<TView>(null);

    BasePresenter() {
    }

    static BasePresenter getOrCreate(final UUID id, final Factory<?> factory) {
        BasePresenter result = cache.get(id);
        if (result == null) {
            result = factory.execute();
            result.id = id;
            cache.put(id, result);
        }
        return result;
    }

    public static void clearAll() {
        // Iterates a snapshot because evict removes entries from the cache during the loop.
        for (BasePresenter presenter : cache.snapshot().values()) {
            presenter.evict();
            presenter.onDetach();
        }
        cache.evictAll();
    }

    @Override
    public final TView getView() {
        return viewRef != null ? viewRef.get() : null;
    }

    @Override
    public void setView(final TView view) {
        viewRef = view != null ? new WeakReference<TView>(view) : null;
    }

    void onDetach() {
    }

    final void evict() {
        // Clearing id makes repeated calls harmless; the presenter keeps its view reference.
        if (id != null) {
            cache.remove(id);
            id = null;
        }
    }

    interface Factory<TPresenter extends BasePresenter> {
        TPresenter execute();
    }
}
