/*
 * Extends a PadGroup with a list of Pad items, copying the group's values through the PadGroup
 * constructor.
 */
package com.my.target.publisher.model.stats;

import java.util.List;

public final class StatsWithItems extends PadGroup {

    public StatsWithItems(PadGroup group, List<Pad> items) {
        super(group.id, group.updatedAt, group.updatedAt, group.bannerId, group.status, group.title);

        this.items = items;
    }

    public final List<Pad> items;
}
