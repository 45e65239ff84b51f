package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.valvoria.appsi.plugins.PluginScanner;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the errors met while loading plugins (called from background threads, so it only logs and
 * records them) and builds the error report e-mail: the recorded errors, the plugin dump and the
 * enabled datasets.
 */
public class ErrorReporter {

    private static final int MAX_ERRORS = 20;

    private static final List<String> errors = new ArrayList<String>();

    public static void report(Context context, Throwable error) {
        Log.w("ErrorReporter", "plugin error", error);
        StringWriter writer = new StringWriter();
        error.printStackTrace(new PrintWriter(writer));
        record(writer.toString());
    }

    public static void reportError(Context context, Exception error) {
        report(context, error);
    }

    public static void reportMissingConfiguration(Context context, ComponentName componentName) {
        Log.w("ErrorReporter", "no appsi_configuration in " + componentName);
        record("missing configuration: " + componentName.flattenToShortString());
    }

    private static void record(String text) {
        synchronized (errors) {
            if (errors.size() == MAX_ERRORS) {
                errors.remove(0);
            }
            errors.add(text);
        }
    }

    /**
     * Appends the report to sb and returns the e-mail intent that carries it.
     */
    public static Intent createReportIntent(Context context, StringBuffer sb) {
        sb.append("Plugins:\n");
        PluginScanner.getInstance().dump(context, sb);
        sb.append("\nDatasets:\n");
        AppsiDatabase.getInstance().dumpDatasets(context, sb);
        sb.append("\nErrors:\n");
        synchronized (errors) {
            for (String error : errors) {
                sb.append(error).append("\n");
            }
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:support@helpdesk.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Appsi error report");
        intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        return intent;
    }

    /**
     * Starts the report e-mail, with the error and message first when given. Throws
     * ActivityNotFoundException when no mail app is installed.
     */
    public static void sendReport(Context context, Throwable error, String message) {
        StringBuffer sb = new StringBuffer();
        if (message != null) {
            sb.append(message).append("\n");
        }
        if (error != null) {
            report(context, error);
        }
        Intent intent = createReportIntent(context, sb);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
