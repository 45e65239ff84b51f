package unnamed;

import java.util.Comparator;

/**
 * Orders hotspots by yPosition, smallest first. Height is not compared, and equal positions give
 * 0.
 */
public final class HotspotHeightComparator implements Comparator<Hotspot> {

    @Override
    public int compare(Hotspot lhs, Hotspot rhs) {
        return compareHeights(lhs, rhs);
    }

    public int compareHeights(Hotspot left, Hotspot right) {
        float lh = left.yPosition;
        float rh = right.yPosition;
        return lh < rh ? -1 : (lh > rh) ? 1 : 0;
    }
}
