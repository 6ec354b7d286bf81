package com.google.firebase.events;

import java.util.concurrent.Executor;

/** Stand-in for the analytics SDK's event Subscriber: subscribe(type, executor, handler). */
public interface Subscriber {
    void subscribe(Class<?> type, Executor executor, EventHandler handler);
}
