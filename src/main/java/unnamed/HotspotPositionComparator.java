/*
 * Orders hotspots by yPosition, smaller values first; compare passes both hotspots to
 * comparePositions, which does the work.
 */
package unnamed;

import java.util.Comparator;

public final class HotspotPositionComparator implements Comparator<Hotspot> {

    @Override
    public int compare(Hotspot lhs, Hotspot rhs) {
        return comparePositions(lhs, rhs);
    }

    public int comparePositions(Hotspot left, Hotspot right) {
        float leftY = left.yPosition;
        float rightY = right.yPosition;
        // Explicit comparisons give -1, 1 or 0; a NaN position is neither less nor greater, so it
        // compares equal.
        return leftY < rightY ? -1 : (leftY > rightY) ? 1 : 0;
    }
}
