/*
 * Holds a session UUID that survives activity recreation: the constructor reuses the "uuid" string
 * that saveTo put in a Bundle, or generates a random one when none is present.
 */
package com.my.target.publisher;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.UUID;

public final class SessionId {

    public final UUID uuid;

    public SessionId(Bundle savedInstanceState) {
        String uuidString;
        UUID value = null;
        if (savedInstanceState != null && !TextUtils.isEmpty(uuidString = savedInstanceState.getString("uuid"))) {
            value = UUID.fromString(uuidString);
        }
        this.uuid = value == null ? UUID.randomUUID() : value;
    }

    public void saveTo(Bundle bundle) {
        bundle.putString("uuid", uuid.toString());
    }
}
