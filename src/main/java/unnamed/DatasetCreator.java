/*
 * Lets Android's Parcelable mechanism rebuild AppsiV1Parser.DatasetV1 values: createFromParcel
 * forwards to readDataset, which calls the Parcel constructor, and newArray forwards to
 * newDatasetArray, which allocates an array of nulls.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvoria.appsi.plugins.AppsiV1Parser;

public final class DatasetCreator implements Parcelable.Creator<AppsiV1Parser.DatasetV1> {
    @Override
    public AppsiV1Parser.DatasetV1 createFromParcel(Parcel source) {
        return readDataset(source);
    }

    public AppsiV1Parser.DatasetV1 readDataset(Parcel source) {
        return new AppsiV1Parser.DatasetV1(source);
    }

    @Override
    public AppsiV1Parser.DatasetV1[] newArray(int size) {
        return newDatasetArray(size);
    }

    public AppsiV1Parser.DatasetV1[] newDatasetArray(int size) {
        return new AppsiV1Parser.DatasetV1[size];
    }
}
