/*
 * Rebuilds AppsiV1Parser.AppsiConfigurationV1 objects from a Parcel for Android's Parcelable
 * mechanism. Both interface methods only forward to the public helpers, which call the type's
 * Parcel constructor or allocate a typed array.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvoria.appsi.plugins.AppsiV1Parser;

public final class AppsiConfigurationCreator implements Parcelable.Creator<AppsiV1Parser.AppsiConfigurationV1> {
    @Override
    public AppsiV1Parser.AppsiConfigurationV1 createFromParcel(Parcel source) {
        return readConfiguration(source);
    }

    public AppsiV1Parser.AppsiConfigurationV1 readConfiguration(Parcel source) {
        return new AppsiV1Parser.AppsiConfigurationV1(source);
    }

    @Override
    public AppsiV1Parser.AppsiConfigurationV1[] newArray(int size) {
        return newConfigurationArray(size);
    }

    /**
     * Every slot of the returned array starts out null.
     */
    public AppsiV1Parser.AppsiConfigurationV1[] newConfigurationArray(int size) {
        return new AppsiV1Parser.AppsiConfigurationV1[size];
    }
}
