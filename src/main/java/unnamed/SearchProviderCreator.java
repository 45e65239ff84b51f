/*
 * Rebuilds AppsiV1Parser.SearchProviderV1 values for Android's Parcelable mechanism:
 * createFromParcel goes through readSearchProvider to the Parcel constructor, and newArray goes
 * through newSearchProviderArray.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvoria.appsi.plugins.AppsiV1Parser;

public final class SearchProviderCreator implements Parcelable.Creator<AppsiV1Parser.SearchProviderV1> {
    @Override
    public AppsiV1Parser.SearchProviderV1 createFromParcel(Parcel source) {
        return readSearchProvider(source);
    }

    public AppsiV1Parser.SearchProviderV1 readSearchProvider(Parcel source) {
        return new AppsiV1Parser.SearchProviderV1(source);
    }

    @Override
    public AppsiV1Parser.SearchProviderV1[] newArray(int size) {
        return newSearchProviderArray(size);
    }

    /**
     * The array's slots start out null.
     */
    public AppsiV1Parser.SearchProviderV1[] newSearchProviderArray(int size) {
        return new AppsiV1Parser.SearchProviderV1[size];
    }
}
