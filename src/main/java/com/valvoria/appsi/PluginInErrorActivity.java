/*
 * Shows an error screen for one plugin dataset, whose URI arrives as an intent extra, and offers
 * to delete that dataset.
 */
package com.valvoria.appsi;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import unnamed.AppsiDatabase;

public class PluginInErrorActivity extends Activity implements View.OnClickListener {

    /**
     * Dataset to delete when the positive button is pressed; it is set once in onCreate from the
     * launching intent.
     */
    Uri datasetUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        datasetUri = intent.getParcelableExtra("com.valvoria.appsi.EXTRA_PLUGIN_ACTIVATION_DATASET_URI");

        setContentView(R.layout.plugin_error_activity);
        Button positiveButton = findViewById(R.id.positive_button);
        Button negativeButton = findViewById(R.id.negative_button);
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the positive button deletes the dataset; either button closes the screen.
        if (v.getId() == R.id.positive_button) {
            AppsiDatabase.getInstance().deleteDataset(this, datasetUri);
        }
        finish();
    }

}
