/*
 * Keeps a list preference's summary in step with a newly chosen entry. Closing the dialog
 * registers the preference for shared-preference changes. The first change to its own key
 * unregisters it and writes the current summary straight into the summary view captured during
 * binding, formatting it by hand when LauncherApplication.HAS_SDK_14 is false.
 */
package com.valvoria.appsi.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.valvoria.appsi.LauncherApplication;

public class AppsiListPreference extends ListPreference implements SharedPreferences.OnSharedPreferenceChangeListener {

    TextView summaryView;

    public AppsiListPreference(Context context) {
        super(context);
    }

    public AppsiListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Registered before super stores the choice, so the write made there is seen; the listener
        // then stays only until its key next changes.
        getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        super.onDialogClosed(positiveResult);
    }

    @Override
    protected void onBindView(View view) {
        summaryView = (TextView) view.findViewById(android.R.id.summary);
        super.onBindView(view);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
        if (key.equals(getKey())) {
            getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
            CharSequence currentSummary = getSummary();
            if (summaryView != null) {
                if (LauncherApplication.HAS_SDK_14) {
                    summaryView.setText(currentSummary);
                } else {
                    // The summary serves as a format string with the entry as its argument:
                    // summary "Mode: %s" with entry "Dark" gives "Mode: Dark".
                    String text = String.format(String.valueOf(currentSummary), getEntry());
                    summaryView.setText(text);
                }
            }
        }
    }
}
