/*
 * Read-only value for one pad row: status takes statusId and title takes the description, and
 * updatedAt is not kept.
 */
package com.my.target.publisher.model.stats;

/**
 * One pad of a group. bannerId is its format id; formats are the platforms' children and are
 * stored in the same table.
 */
public final class Pad {
    public Pad(long id, long updatedAt, long statusId, long formatId, String description) {
        this.id = id;
        this.status = statusId;
        this.bannerId = formatId;
        this.title = description;
    }

    public final long id;
    public final long status;
    public final long bannerId;
    public final String title;
}
