/*
 * Parcelable creator that rebuilds an ApplicationInfo by making an empty one and letting it read
 * its own fields from the parcel; it also makes typed arrays for Parcel array reads.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvoria.appsi.appsplugin.ApplicationInfo;

public final class ApplicationInfoCreator implements Parcelable.Creator {
    public Object createFromParcel(Parcel parcel) {
		return readInfo(parcel);
	}

	public Object[] newArray(int i) {
		return newInfoArray(i);
	}

	public ApplicationInfo readInfo(Parcel parcel) {
		ApplicationInfo info = new ApplicationInfo();
        info.readFromParcel(parcel);
        return info;
	}

	public ApplicationInfo[] newInfoArray(int i) {
		return new ApplicationInfo[i];
	}
}
