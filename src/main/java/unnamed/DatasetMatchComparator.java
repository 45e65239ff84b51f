/*
 * Orders dataset records so that those whose uri equals the id of the currently set dataset sort
 * first. SidebarFilter assigns the dataset field before each sort, and while it is null no record
 * matches.
 */
package unnamed;

import android.net.Uri;

import com.valvoria.appsi.plugins.PluginScanner;

import java.util.Comparator;

class DatasetMatchComparator implements Comparator<DatasetRecord> {
    PluginScanner.Dataset dataset;
    final SidebarFilter filter;

    DatasetMatchComparator(SidebarFilter filter) {
        this.filter = filter;
    }


    @Override
    public int compare(DatasetRecord lhs, DatasetRecord rhs) {
        return compareItems(lhs, rhs);
    }


    public int compareItems(DatasetRecord lhs, DatasetRecord rhs) {
        boolean lhsMatch = matchesDataset(lhs, dataset);
        boolean rhsMatch = matchesDataset(rhs, dataset);
        boolean bothMatch = lhsMatch && rhsMatch;

        // Two matching records compare equal, and only when neither matches does Uri string order
        // decide. With dataset id X, X against Y gives -1, and Y against Z gives Y.compareTo(Z).
        return bothMatch ? 0 : lhsMatch ? -1 : rhsMatch ? 1 : lhs.uri.compareTo(rhs.uri);
    }

    boolean matchesDataset(DatasetRecord record, PluginScanner.Dataset dataset) {
        if (this.dataset == null)
            return false;

        Uri datasetId = this.dataset.getId();
        return datasetId.equals(record.uri);
    }
}
