/*
 * Orders dataset records by the natural ordering of their uris. setData sorts with it, so sections
 * follow uri order. compare reads only the two records.
 */
package unnamed;

import java.util.Comparator;

class UriComparator
        implements Comparator {


    UriComparator(SectionDragView dragView) {
        this.dragView = dragView;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByUri((DatasetRecord) lhs, (DatasetRecord) rhs);
    }

    public int compareByUri(DatasetRecord item1, DatasetRecord item2) {
        return item1.uri.compareTo(item2.uri);
    }

    final SectionDragView dragView;
}
