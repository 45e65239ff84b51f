/*
 * Preference screen loaded from appsi_prefs2. Changing or clicking the demo_videos toggle opens
 * DemoPreferenceActivity, and the send-report preference sends an error report. If no activity can
 * handle the report, a toast appears instead.
 */
package com.valvoria.appsi;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.valvoria.appsi.preference.TogglePreference;

import unnamed.ErrorReporter;
import unnamed.TogglePreferenceChangeHandler;

public class AppsiPreferencesActivity extends SherlockPreferenceActivity implements Preference.OnPreferenceClickListener, TogglePreferenceChangeHandler {

    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sidebar_preferences);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        addPreferencesFromResource(R.xml.appsi_prefs2);
        ((TogglePreference) findPreference("demo_videos")).setChangeHandler(this);
        findPreference("pref_send_report").setOnPreferenceClickListener(this);
    }

    @Override
    public void onToggleChanged(TogglePreference togglePreference, String key) {
        // The match uses the toggle's own key; the key argument is not consulted.
        if ("demo_videos".equals(togglePreference.getKey())) {
            startActivity(new Intent(this, DemoPreferenceActivity.class));
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        if ("demo_videos".equals(preference.getKey())) {
            startActivity(new Intent(this, DemoPreferenceActivity.class));
        } else {
            try {
                ErrorReporter.sendReport(this, null, null);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, getString(R.string.no_email_client), Toast.LENGTH_SHORT).show();
            }
        }
        // Returning true marks the click as handled for every key.
        return true;
    }
}
