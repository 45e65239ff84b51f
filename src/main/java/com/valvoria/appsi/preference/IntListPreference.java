package com.valvoria.appsi.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A list preference whose values are numbers, stored as ints for the keys that are read with
 * getInt.
 */
public class IntListPreference extends AppsiListPreference {

    public IntListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean persistString(String value) {
        return persistInt(Integer.parseInt(value));
    }

    /**
     * Only asked for when a value is stored, so the int default is never used.
     */
    @Override
    protected String getPersistedString(String defaultReturnValue) {
        return String.valueOf(getPersistedInt(0));
    }
}
