/*
 * Asks the user to confirm deleting one quick item. onCreate reads the item id and target from the
 * launching intent. onClick deletes through Appsi.deleteFromProvider only when the delete button
 * is pressed, and closes the activity for either button.
 */
package com.valvoria.appsi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * An activity that will ask to confirm the operation
 */
public class DeleteQuickItemConfirmActivity extends Activity implements View.OnClickListener {

    private long itemId;
    private String target;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        setContentView(R.layout.delete_quick_item_confirm_activity);
        Button cancel = (Button) findViewById(R.id.cancel_button);
        Button ok = (Button) findViewById(R.id.delete_button);
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);

        // -1 marks a missing id extra, so the activity closes before any button can act on it.
        itemId = intent.getLongExtra("id", -1);

        if (itemId == -1) {
            finish();
        } else {
            target = intent.getStringExtra("target");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.delete_button) {
            Appsi.deleteFromProvider(this, itemId, target);
        }
        finish();
    }
}
