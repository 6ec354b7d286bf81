package com.google.firebase.events;

/** Stand-in for the analytics SDK's EventHandler: handle(event). */
public interface EventHandler {
    void handle(Event event);
}
