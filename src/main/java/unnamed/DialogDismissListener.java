package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Dialog button handler that finishes the activity showing the dialog.
 */
public class DialogDismissListener implements DialogInterface.OnClickListener {
    final Activity activity;

    public DialogDismissListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
