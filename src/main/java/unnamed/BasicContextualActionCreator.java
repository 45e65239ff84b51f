/*
 * Parcelable.Creator for BasicContextualAction: createFromParcel hands the parcel to the action's
 * Parcel constructor, which reads the fields in its own order. newArray allocates an all-null
 * typed array of the given size. Both work through public helper methods.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvoria.appsi.plugins.PluginScanner.BasicContextualAction;

public final class BasicContextualActionCreator implements Parcelable.Creator<BasicContextualAction> {

    public BasicContextualAction createBasicContextualAction(Parcel source) {
        return new BasicContextualAction(source);
    }

    public BasicContextualAction[] newBasicContextualActionArray(int size) {
        return new BasicContextualAction[size];
    }

    @Override
    public BasicContextualAction createFromParcel(Parcel parcel) {
        return createBasicContextualAction(parcel);
    }

    @Override
    public BasicContextualAction[] newArray(int size) {
        return newBasicContextualActionArray(size);
    }
}
