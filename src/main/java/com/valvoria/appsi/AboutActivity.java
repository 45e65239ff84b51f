/*
 * Shows a preference-based about screen whose version entry displays the installed package's
 * version name, and wires the action bar's Up button to go back to the parent activity.
 */
package com.valvoria.appsi;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.app.NavUtils;
import android.util.Log;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

public class AboutActivity extends SherlockPreferenceActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_view);
        addPreferencesFromResource(R.xml.about_prefs);
        // The key must match an entry in about_prefs; findPreference returns null when no
        // preference has that key.
        Preference version = findPreference("pref_appsi_version");
        try {
            // Flags 0 asks only for basic package info, which includes versionName; on failure the
            // summary is left unchanged and the screen still opens.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version.setSummary(packageInfo.versionName);

        } catch (PackageManager.NameNotFoundException e) {
            Log.w("AboutActivity", "error getting version from the AndroidManifest", e);
        }
        final ActionBar actionBar = getSupportActionBar();

        // Show the Up button in the action bar.
        actionBar.setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // Returning true marks the Up press as handled; every other item falls through to the
            // superclass.
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
