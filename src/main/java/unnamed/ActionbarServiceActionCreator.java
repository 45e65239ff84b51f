/*
 * Parcelable.Creator for ActionbarServiceAction: createFromParcel rebuilds the action through its
 * Parcel constructor, and newArray returns a typed array of the requested size with every slot
 * null. Both overrides delegate to public helpers.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvoria.appsi.plugins.PluginScanner.ActionbarServiceAction;

public final class ActionbarServiceActionCreator implements Parcelable.Creator<ActionbarServiceAction> {

    public ActionbarServiceAction createAction(Parcel source) {
        return new ActionbarServiceAction(source);
    }

    public ActionbarServiceAction[] newActionArray(int size) {
        return new ActionbarServiceAction[size];
    }

    @Override
    public ActionbarServiceAction createFromParcel(Parcel parcel) {
        return createAction(parcel);
    }

    @Override
    public ActionbarServiceAction[] newArray(int size) {
        return newActionArray(size);
    }
}
