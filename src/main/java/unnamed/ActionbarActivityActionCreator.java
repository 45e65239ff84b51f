/*
 * Parcelable.Creator for ActionbarActivityAction: createFromParcel passes the parcel to the
 * action's Parcel constructor, and newArray allocates a typed array whose slots all start as null.
 * Each override delegates to a public helper that does the work.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.valvoria.appsi.plugins.PluginScanner.ActionbarActivityAction;

public final class ActionbarActivityActionCreator implements Parcelable.Creator<ActionbarActivityAction> {

    public ActionbarActivityAction createAction(Parcel source) {
        return new ActionbarActivityAction(source);
    }

    public ActionbarActivityAction[] newActionArray(int size) {
        return new ActionbarActivityAction[size];
    }

    @Override
    public ActionbarActivityAction createFromParcel(Parcel parcel) {
        return createAction(parcel);
    }

    @Override
    public ActionbarActivityAction[] newArray(int size) {
        return newActionArray(size);
    }
}
