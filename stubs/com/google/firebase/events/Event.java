package com.google.firebase.events;

/** Stand-in for the analytics SDK's published Event: getPayload. */
public class Event {
    private final Object payload;

    /**
     * This Event is untyped, while the SDK's Event is generic and also carries its type.
     */
    public Event(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }
}
