package com.valvoria.appsi.plugins;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.ref.WeakReference;

import unnamed.BasicContextualActionCreator;

/**
 * Contextual action from a plugin package. Its icon is loaded from that package's resources on
 * first request.
 */
public class PluginScanner$BasicContextualAction implements PluginScanner$ContextualAction {

    public static final Parcelable.Creator<PluginScanner$BasicContextualAction> CREATOR = new BasicContextualActionCreator();

    private final int actionId;
    private final String label;
    private final int iconResId;
    private final String packageName;
    private final boolean enabled;

    /**
     * Weak, so the drawable can be collected. It is not parceled, so unparceled copies load it
     * again.
     */
    private WeakReference<Drawable> cachedIcon;

    public PluginScanner$BasicContextualAction(String packageName,
                                     String label,
                                     int actionId,
                                     int iconResId,
                                     boolean enabled) {
        this.label = label;
        this.actionId = actionId;
        this.iconResId = iconResId;
        this.enabled = enabled;
        this.packageName = packageName;
    }

    @Override
    public int getActionId() {
        return actionId;
    }

    /**
     * Returns null when iconResId is 0 or the package is missing. A failed load is not cached, so
     * the next call tries again.
     */
    @Override
    public Drawable loadIcon(Context context) {
        Drawable result = null;
        if (iconResId != 0) {
            if (cachedIcon != null) {
                result = cachedIcon.get();
            }
            if (result == null) {
                result = PluginScanner.loadDrawable(context, packageName, iconResId);
                if (result != null) {
                    cachedIcon = new WeakReference<Drawable>(result);
                }
            }
        }
        return result;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order is actionId, label, iconResId, packageName, then enabled as 1 or 0. The Parcel
     * constructor reads the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(actionId);
        dest.writeString(label);
        dest.writeInt(iconResId);
        dest.writeString(packageName);
        dest.writeInt(enabled ? 1 : 0);
    }

    public PluginScanner$BasicContextualAction(Parcel source) {
        this.actionId = source.readInt();
        this.label = source.readString();
        this.iconResId = source.readInt();
        this.packageName = source.readString();
        this.enabled = source.readInt() == 1;
    }
}
