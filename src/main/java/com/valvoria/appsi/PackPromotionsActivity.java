/*
 * A preference screen built from the pack_promotions resource inside the shared preference_view
 * layout, with the action bar's home button enabled for Up.
 */
package com.valvoria.appsi;

import android.os.Bundle;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

public class PackPromotionsActivity extends SherlockPreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_view);
        addPreferencesFromResource(R.xml.pack_promotions);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Up goes to the parent activity declared for this screen; all other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
