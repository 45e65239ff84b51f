package unnamed;

import java.util.Comparator;

/**
 * Orders records by uri. A record with a null uri in the first argument throws
 * NullPointerException.
 */
class UriComparator
        implements Comparator {


    UriComparator(SectionDragView sectiondragview) {
        dragView = sectiondragview;
    }

    @Override
    public int compare(Object obj, Object obj1) {
        return compareByUri((DatasetRecord) obj, (DatasetRecord) obj1);
    }

    public int compareByUri(DatasetRecord item1, DatasetRecord item2) {
        return item1.uri.compareTo(item2.uri);
    }

    final SectionDragView dragView;
}
