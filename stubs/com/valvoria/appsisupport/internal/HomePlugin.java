/*
 * Stand-in for the maker's support library (com.valvoria.appsisupport), which cannot be had.
 * Only the members the app calls, doing the real work.
 */
package com.valvoria.appsisupport.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Description of one home plugin tile offered by a plugin package.
 */
public class HomePlugin implements Parcelable {

    public String mPackageName;
    public int mFieldId;
    public int mIconResId;
    public int mDisplayType;
    public String mDisplayName;
    public ComponentName mSettingsComponentName;
    public String[] mUrisToWatch;

    public HomePlugin(String packageName, int fieldId, int iconResId, int displayType,
            String displayName, ComponentName settings, String[] urisToWatch) {
        mPackageName = packageName;
        mFieldId = fieldId;
        mIconResId = iconResId;
        mDisplayType = displayType;
        mDisplayName = displayName;
        mSettingsComponentName = settings;
        mUrisToWatch = urisToWatch;
    }

    HomePlugin(Parcel in) {
        mPackageName = in.readString();
        mFieldId = in.readInt();
        mIconResId = in.readInt();
        mDisplayType = in.readInt();
        mDisplayName = in.readString();
        mSettingsComponentName = ComponentName.readFromParcel(in);
        mUrisToWatch = in.createStringArray();
    }

    /**
     * The icon from the plugin package's resources; a transparent drawable when it can't be had.
     */
    public Drawable loadPreviewImage(Context context) {
        try {
            return context.getPackageManager().getResourcesForApplication(mPackageName)
                    .getDrawable(mIconResId);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return new ColorDrawable(0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPackageName);
        dest.writeInt(mFieldId);
        dest.writeInt(mIconResId);
        dest.writeInt(mDisplayType);
        dest.writeString(mDisplayName);
        ComponentName.writeToParcel(mSettingsComponentName, dest);
        dest.writeStringArray(mUrisToWatch);
    }

    public static final Creator<HomePlugin> CREATOR = new Creator<HomePlugin>() {
        @Override
        public HomePlugin createFromParcel(Parcel in) {
            return new HomePlugin(in);
        }

        @Override
        public HomePlugin[] newArray(int size) {
            return new HomePlugin[size];
        }
    };
}
