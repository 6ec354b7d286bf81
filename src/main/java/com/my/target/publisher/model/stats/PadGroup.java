/*
 * Read-only value for one pad group row, mapping the stored column names onto the shared field
 * names id, updatedAt, bannerId, status and title.
 */
package com.my.target.publisher.model.stats;

/**
 * One pad group (ad placement) as stored in padGroups. title is the group's description and
 * bannerId its platform id, whose name is looked up in the platforms table.
 */
public class PadGroup {
    /**
     * updatedAt carries padsUpdatedAt, the stamp of the group's last pads load: the row's own
     * stamp is refreshed by every group-list sync, so it would never let the pads go stale.
     */
    public PadGroup(long id, long updatedAt, long padsUpdatedAt, long platformId, int statusId, String description) {
        this.id = id;
        this.updatedAt = padsUpdatedAt;
        this.bannerId = platformId;
        this.status = statusId;
        this.title = description;
    }

    public final long id;
    public final long updatedAt;
    public final long bannerId;
    /**
     * An int here, while Pad.status is a long; the constructor takes statusId as an int.
     */
    public final int status;
    public final String title;
}
