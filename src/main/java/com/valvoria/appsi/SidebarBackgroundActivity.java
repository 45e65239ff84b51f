/*
 * Preference screen for choosing the sidebar background image. The image comes from two routes: an
 * ACTION_ATTACH_DATA intent at launch, or a gallery pick started by clicking the preference. Both
 * routes end in applyImageUri, which stores the URI string on the ImagePreference. Request code 1
 * ties pickImage to the matching branch in onActivityResult.
 */
package com.valvoria.appsi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.valvoria.appsi.preference.ImagePreference;

import unnamed.ImagePickListener;

public class SidebarBackgroundActivity extends SherlockPreferenceActivity
        implements Preference.OnPreferenceClickListener, ImagePickListener {

    ImagePreference imagePreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_view);
        addPreferencesFromResource(R.xml.sidebar_background_prefs);
        // The key must match the one in sidebar_background_prefs; the cast assumes that preference
        // is declared as an ImagePreference.
        imagePreference = (ImagePreference) findPreference("pref_sidebar_background_image");
        // Registered both as pick listener and as click listener, so the preference can start a
        // pick either way.
        imagePreference.setListener(this);
        imagePreference.setOnPreferenceClickListener(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent i = getIntent();
        // Another app sharing an image through "use as" lands here, and the image is applied at
        // once.
        if (Intent.ACTION_ATTACH_DATA.equals(i.getAction())) {
            Uri data = i.getData();
            applyImageUri(data);
        }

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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns without changing the current image.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // Code 1 is the one pickImage uses, so only gallery picks reach this branch.
            case 1: {
                Uri image = data.getData();
                if (image != null) {
                    applyImageUri(image);
                }
                break;
            }
        }
    }

    private void applyImageUri(Uri image) {
        // The content URI is stored as a string, not a file path; reading it back is left to
        // ImagePreference.
        String path = image.toString();
        setImagePath(path);
    }

    private void setImagePath(String path) {
        if (path != null) {
            imagePreference.setImagePath(path);
        }
    }

    @Override
    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 1);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        pickImage();
        return true;
    }
}
