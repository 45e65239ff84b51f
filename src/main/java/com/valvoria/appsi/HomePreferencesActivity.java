/*
 * Shows the home preference screen, loaded from an XML resource into the shared preference layout,
 * and turns the action bar's Up button into navigation to the parent activity.
 */
package com.valvoria.appsi;

import android.os.Bundle;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

public class HomePreferencesActivity extends SherlockPreferenceActivity {
    @Override
    protected void onCreate(final Bundle icicle) {
        super.onCreate( icicle);
        setContentView(R.layout.preference_view);
        addPreferencesFromResource(R.xml.home_prefs);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                break;
            default:
                // Only items this screen does not handle fall through, so the returned flag is
                // then the superclass's answer.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }
}
