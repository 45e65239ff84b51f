/*
 * Troubleshooting settings screen with an Up button to the parent activity. Clicking the plugin
 * report preference asks ErrorReporter for a report intent and starts it. If no activity handles
 * the intent, a toast saying no email client is available is shown.
 */
package com.valvoria.appsi;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.app.NavUtils;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

import unnamed.ErrorReporter;

public class TroubleshootingPreferenceActivity extends SherlockPreferenceActivity
    implements Preference.OnPreferenceClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_view);
        addPreferencesFromResource(R.xml.troubleshooting_prefs);
        // The key must match the one in troubleshooting_prefs; only this preference has a click
        // listener.
        Preference pluginReport = findPreference("pref_plugin_report");
        pluginReport.setOnPreferenceClickListener(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        StringBuffer report = new StringBuffer();
        // The buffer starts empty; what it holds in the report is set by ErrorReporter.
        Intent reportIntent = ErrorReporter.createReportIntent(this, report);
        try {
            startActivity(reportIntent);
        } catch (Exception e) {
            Toast.makeText(this, R.string.no_email_client, Toast.LENGTH_SHORT).show();
        }
        return true;
    }
}
