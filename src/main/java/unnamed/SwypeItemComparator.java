/*
 * Sorts records by the natural order of their uri field. The raw Comparator casts both arguments
 * to DatasetRecord, so any other type throws ClassCastException.
 */
package unnamed;

import com.valvoria.appsi.swyper.SwypeLayout;

import java.util.Comparator;

/**
 * Orders DatasetRecords by their uri.
 */
public class SwypeItemComparator implements Comparator {
	final SwypeLayout swypeLayout;

	public SwypeItemComparator(SwypeLayout layout) {
		this.swypeLayout = layout;
	}

	@Override
	public int compare(Object a, Object b) {
		DatasetRecord item1 = (DatasetRecord) a;
		DatasetRecord item2 = (DatasetRecord) b;

		return compareItems(item1, item2);
	}

	public int compareItems(DatasetRecord item1, DatasetRecord item2) {
		return item1.uri.compareTo(item2.uri);
	}
}
