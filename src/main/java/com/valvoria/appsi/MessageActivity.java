/*
 * Shows a non-cancelable dialog whose text is a string resource id, passed in the intent that
 * createIntent builds along with a package name and an optional log. When a log is present, the
 * dialog adds a contact-support button. The static sendLogEmail is the outside entry to
 * composeLogEmail, which opens a mail app with the log as the body or, if none can be started,
 * copies the log to the clipboard.
 */
package com.valvoria.appsi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.widget.Toast;

import unnamed.DialogDismissListener;
import unnamed.SendLogClickListener;

public class MessageActivity extends Activity {

    /**
     * Optional; when null, the support button is hidden and the mail body is left out.
     */
    String log;

    /**
     * String resource id for the dialog text; 0 means none and ends the activity.
     */
    int messageId;

    public String packageName;

    /**
     * Kept so onPause can dismiss it.
     */
    private AlertDialog shownDialog;

    public static void sendLogEmail(MessageActivity activity) {
        activity.composeLogEmail();
    }

    /**
     * The NEW_TASK flag lets callers start this from a context that is not an activity.
     */
    public static Intent createIntent(Context context, String packageName,
                                      int messageId, String log) {
        Intent intent = new Intent(context, MessageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.valvoria.appsi.MessageActivity.EXTRA_MESSAGEID", messageId);
        intent.putExtra("com.valvoria.appsi.MessageActivity.EXTRA_PACKAGENAME", packageName);
        intent.putExtra("com.valvoria.appsi.MessageActivity.EXTRA_LOG", log);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        this.packageName = intent.getStringExtra("com.valvoria.appsi.MessageActivity.EXTRA_PACKAGENAME");
        this.log = intent.getStringExtra("com.valvoria.appsi.MessageActivity.EXTRA_LOG");
        this.messageId = intent.getIntExtra("com.valvoria.appsi.MessageActivity.EXTRA_MESSAGEID", 0);
        // Calling finish() in onCreate skips onResume, so no dialog is built for a missing id.
        if (this.messageId == 0) {
            finish();
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The Holo dark dialog theme exists from Honeycomb on; older versions use the default
        // builder.
        boolean canUseDialogTheme = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        AlertDialog.Builder builder;
        if (canUseDialogTheme) {
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setMessage(this.messageId);
        // Not cancelable, so the back key cannot close it; only the buttons or onPause do.
        builder.setCancelable(false);

        if (this.log != null) {
            builder.setNeutralButton(R.string.licensing_error_contact_support, new SendLogClickListener(this));
        }

        builder.setPositiveButton(android.R.string.ok, new DialogDismissListener(this));
        shownDialog = builder.show();
    }

    /**
     * The dialog goes with the pause; onResume shows it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        shownDialog.dismiss();
    }

    /**
     * Builds the mailto URI by hand, with the subject and body passed through Uri.encode so
     * spaces, newlines and the log text survive as query values.
     */
    private void composeLogEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/html");

        StringBuffer buffer = new StringBuffer();
        buffer.append("mailto:support@helpdesk.example?");

        buffer.append("subject=");
        String subject = Uri.encode("Appsi licensing error");
        buffer.append(subject).append("&");

        if (this.log != null) {
            buffer.append("body=");

            String body = Uri.encode("Help! I get a license validation error.\n\n\n" +
                "This is the communication log with the validation service:\n" + this.log);
            buffer.append(body);
        }
        intent.setData(Uri.parse(buffer.toString()));
        // Starting fails when no app handles the intent; the log then goes to the clipboard and a
        // toast says so.
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this,
                "Error opening mail program, please contact support. The log has " +
                "been copied to the clipboard. Please send this to support@helpdesk.example",
                Toast.LENGTH_LONG).show();
            ClipboardManager clipMan = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipMan.setText(this.log);
        }
    }
}
