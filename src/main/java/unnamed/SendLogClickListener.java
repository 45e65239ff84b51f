/*
 * Dialog button handler that sends the log by email through the activity and then finishes it; the
 * which argument is ignored.
 */
package unnamed;

import android.content.DialogInterface;

import com.valvoria.appsi.MessageActivity;

public class SendLogClickListener implements DialogInterface.OnClickListener {
    final MessageActivity activity;

    public SendLogClickListener(MessageActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MessageActivity.sendLogEmail(activity);
        activity.finish();
    }
}
