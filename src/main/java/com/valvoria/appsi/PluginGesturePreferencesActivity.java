/*
 * Lets the user choose which action each of three gestures (up, center, down) starts for one
 * hotspot, and whether those gestures are enabled, starting from values passed in the launching
 * intent. onCreate fills three list preferences from the same pair of string arrays, sets the
 * toggle and selections, and registers this activity to refresh each list's summary when it
 * changes. Pressing back calls saveGestures, which turns the chosen action names into codes,
 * writes them to the hotspot row, broadcasts the choices and closes the screen.
 */
package com.valvoria.appsi;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.valvoria.appsi.preference.TogglePreference;

import unnamed.ActionBarHelper;
import unnamed.AppsiDatabase;
import unnamed.GesturePreferencesClickListener;
import unnamed.HotspotsUris;

public class PluginGesturePreferencesActivity extends SherlockPreferenceActivity
                                    implements Preference.OnPreferenceChangeListener {

	public PluginGesturePreferencesActivity() {
	}

	private TogglePreference gesturesEnabled;
	private ListPreference upPreference;
    private ListPreference centerPreference;
	private ListPreference downPreference;

	/**
	 * Row id of the hotspot being edited; it is -1 when the intent carries no id, and it is the
	 * only selection argument used in saveGestures.
	 */
	private long itemId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getsuteres_preference_view);

		Intent intent = getIntent();

		String up = intent.getStringExtra("up");
        String down = intent.getStringExtra("down");
        String center = intent.getStringExtra("center");
		boolean enable = intent.getBooleanExtra("enable", false);
		// Values are the action keys that get stored and entries are the labels shown; a list
		// pairs them index by index, so both arrays must keep the same length and order.
		String[] gestureValues = getResources().getStringArray(R.array.action_keys);
		String[] gestureEntries = getResources().getStringArray(R.array.action_values);
		itemId = intent.getLongExtra("id", -1);

		addPreferencesFromResource(R.xml.plugin_gesture_prefs);

		gesturesEnabled = (TogglePreference) findPreference("pref_enable_gestures");
		upPreference = (ListPreference) findPreference("pref_up");
        centerPreference = (ListPreference) findPreference("pref_center");
		downPreference = (ListPreference) findPreference("pref_down");

		upPreference.setEntries(gestureEntries);
        centerPreference.setEntries(gestureEntries);
		downPreference.setEntries(gestureEntries);

		upPreference.setEntryValues(gestureValues);
        centerPreference.setEntryValues(gestureValues);
		downPreference.setEntryValues(gestureValues);


		gesturesEnabled.setChecked(enable);

		// A missing extra falls back to the sidebar action, so each list starts with a selected
		// value.
		upPreference.setValue(up == null ? "action_open_sidebar" : up);
		downPreference.setValue(down == null ? "action_open_sidebar" : down);
        centerPreference.setValue(center == null ? "action_open_sidebar" : center);

		// The keys are replaced because onPreferenceChange switches on exactly "up", "center" and
		// "down"; changing a key here without changing that switch makes the method return false,
		// which rejects the new value.
		upPreference.setKey("up");
		upPreference.setOnPreferenceChangeListener(this);

        centerPreference.setKey("center");
        centerPreference.setOnPreferenceChangeListener(this);

		downPreference.setKey("down");
		downPreference.setOnPreferenceChangeListener(this);

		ActionBarHelper.setupDoneButton(this, new GesturePreferencesClickListener(this));
	}

	public void saveGestures() {
		ContentValues contentValues = new ContentValues();
		String upValue = upPreference.getValue();
		String downValue = downPreference.getValue();
        String centerValue = centerPreference.getValue();

		int upAction = AppsiDatabase.actionCodeForName(upValue);
		int downAction = AppsiDatabase.actionCodeForName(downValue);
        int centerAction = AppsiDatabase.actionCodeForName(centerValue);

		boolean enableGestures = gesturesEnabled.isChecked();

		contentValues.put("upaction", upAction);
		contentValues.put("downaction", downAction);
        contentValues.put("centeraction", centerAction);
		contentValues.put("customactionsenabled", enableGestures ? 1 : 0);

		ContentResolver resolver = getContentResolver();
		// Only the row whose _id equals itemId is updated; the id goes in as a string bind
		// argument.
		resolver.update(HotspotsUris.HOTSPOTS_URI, contentValues, "_id=?", new String[] {"" + itemId});

		// The position popup that opened this screen waits for the result.
		Intent result = new Intent("com.valvoria.appsi.PluginGesturePreferenceActivity.RESULT");
		result.putExtra("id", itemId);
		result.putExtra("enable", enableGestures);
		result.putExtra("up", upValue);
		result.putExtra("down", downValue);
		result.putExtra("center", centerValue);
		sendBroadcast(result);

		finish();
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		int summaryRes;
		switch (preference.getKey()) {
			case "up" :
				summaryRes = R.string.pref_gestures_up_summary;
				break;
		    case "center" :
		         summaryRes = R.string.pref_gestures_center_summary;
		         break;
			case "down" :
				summaryRes = R.string.pref_gestures_down_summary;
				break;
			default: return false;
		}
		String newStringValue = (String) newValue;

		String desc;
		int actionId = -1;
		// The chosen key becomes an index, and the index becomes a display label; a key not listed
		// keeps actionId at -1, so desc stays null. For example, "action_open_search" gives 4,
		// then the label R.string.action_open_search.
		switch (newStringValue) {
			case "action_open_sidebar":
				actionId = 0;
				break;
			case "action_open_recents" :
				actionId = 1;
				break;
			case "action_open_favorites" :
				actionId = 2;
				break;
			case "action_open_swyper" :
				actionId = 3;
				break;
			case "action_open_search" :
				actionId = 4;
				break;
		}
		desc = null;
		switch (actionId) {
			case 0:
				desc = getString(R.string.action_open_sidebar);
				break;
			case 1:
				desc = getString(R.string.action_open_recents);
				break;
			case 2:
				desc = getString(R.string.action_open_favorites);
				break;
			case 3:
				desc = getString(R.string.action_open_swyper);
				break;
			case 4:
				desc = getString(R.string.action_open_search);
				break;
		}
		// The label fills the format argument of the gesture's own summary string; returning true
		// lets the preference store the new value.
		preference.setSummary(getString(summaryRes, desc));
		return true;
	}

	@Override
	public void onBackPressed() {
		saveGestures();
	}

}
