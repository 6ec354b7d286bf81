/*
 * Pairs a numeric id with a name.
 */
package com.my.target.publisher.model.stats;

public final class StatsEntry {
    public StatsEntry(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public final long id;
    public final String name;
}
