/*
 * Immutable per-day summary for a group's statistics. date and the updatedAt bounds are kept as
 * given, with no check that minUpdatedAt is not above maxUpdatedAt.
 */
package com.my.target.publisher.model.stats;

/**
 * One day of a group's statistics: how many pads have a row that day, and the oldest and newest
 * updatedAt among those rows.
 */
public final class PadListItem {
    public PadListItem(long date, long count, long minUpdatedAt, long maxUpdatedAt) {
        this.date = date;
        this.count = count;
        this.minUpdatedAt = minUpdatedAt;
        this.maxUpdatedAt = maxUpdatedAt;
    }

    public final long date;
    public final long count;
    public final long minUpdatedAt;
    public final long maxUpdatedAt;
}
