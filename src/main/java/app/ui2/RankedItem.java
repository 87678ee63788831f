/*
 * A tree node with a rank, an index, a kind, flags and a timestamp. An optional partner receives
 * each accepted rank, and the kind defaults to KIND_FIRST unless given.
 */
package app.ui2;

import app.ui.TreeNode;

class RankedItem extends TreeNode {
    int rank;
    RankedItem partner;
    int index;
    int kind;
    long timestamp;
    int flags;

    // Try to update the rank
    boolean update(int i, long l) {
        // Accepts equal or newer timestamps, so with timestamp 10, update(5, 9) returns false and
        // leaves the rank alone. The partner gets the rank but not the timestamp.
        if (l >= timestamp) {
            rank = i;
            timestamp = l;
            if (partner != null)
                partner.rank = i;
            return true;
        } else
            return false;
    }

    public RankedItem(String str, boolean flag, int i, int j, int k) {
        this(str, flag, i);
        index = j;
        flags = k;
    }

    public RankedItem(String str, boolean flag, int i) {
        super(str, flag);
        rank = 0;
        partner = null;
        flags = 0;
        timestamp = 0L;
        kind = 1;
        kind = i;
    }

    static final int KIND_FIRST = 1;
    static final int KIND_NONE = 0;
    static final int KIND_SECOND = 2;
}
