package com.my.target.publisher.model.stats;

import java.util.List;

public final class StatsWithItems extends PadGroup {

    /**
     * Copies the group's fields, and items keeps the caller's list reference.
     */
    public StatsWithItems(PadGroup group, List<Pad> items) {
        super(group.id, group.status, group.platformId, group.description, group.platformName, group.platformUrl);

        this.items = items;
    }

    public final List<Pad> items;
}
