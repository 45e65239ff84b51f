/*
 * Parcelable.Creator for SectionV1: createFromParcel uses the section's Parcel constructor, and
 * newArray allocates an all-null typed array. Both delegate to public helpers.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvoria.appsi.plugins.AppsiV1Parser.SectionV1;

public final class SectionV1Creator implements Parcelable.Creator<SectionV1> {
    public SectionV1 createSection(Parcel source) {
        return new SectionV1(source);
    }

    public SectionV1[] newSectionArray(int size) {
        return new SectionV1[size];
    }

    @Override
    public SectionV1 createFromParcel(Parcel parcel) {
        return createSection(parcel);
    }

    @Override
    public SectionV1[] newArray(int size) {
        return newSectionArray(size);
    }
}
