/*
 * Answers plugin messages for the AppsiBinder through the request and notification hooks of
 * ServiceBinderHelper. A request gets a reply with what 102, carrying a status bundle built from
 * Appsi.running and Appsi.suspended. A notification that carries a dataset uri registers that
 * dataset. On first registration it shows a toast, broadcasts the install and replies with what
 * 103.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.valvoria.appsi.Appsi;
import com.valvoria.appsi.AppsiBinder;
import com.valvoria.appsi.R;

/**
 * Handle incoming messages from Plugins
 *
 */
public class PluginMessageHandler extends ServiceBinderHelper {

	final AppsiBinder binder;

	public PluginMessageHandler(AppsiBinder binder) {
		this.binder = binder;
	}

	@Override
	protected void handleRequest(Message msg) {
		// 0 = running, 1 = suspended, 2 = not running
		int statusCode;
		// Suspended wins over not running: suspended gives 1 whether or not the service is
		// running, stopped but not suspended gives 2, and running and not suspended gives 0.
		if (!Appsi.running || Appsi.suspended) {
			if (Appsi.suspended) {
				statusCode = 1;
			} else {
				statusCode = 2;
			}
		} else {
			statusCode = 0;
		}
		Bundle data = buildStatusBundle(binder, msg, statusCode);
		Message message = Message.obtain();
		message.what = 102;
		message.setData(data);

		try {
			// A RemoteException from a dead client is logged and dropped; the reply is not
			// retried.
			msg.replyTo.send(message);
		} catch (RemoteException e) {
			Log.w("Appsi", "Error replying to client", e);
		}
	}

	@Override
	protected void handleNotification(Message msg) {
		Bundle data = msg.getData();
		Uri datasetUri = data.getParcelable("com.valvoria.appsi.EXTRA_PLUGIN_ACTIVATION_DATASET_URI");

		// Only when the plugin's dataset gets registered, make a toast that
		// the plugin is enabled
		if (datasetUri != null) {
			// When insertDatasetIfAbsent returns false, the toast, the broadcast and the reply are
			// all skipped.
			if (AppsiDatabase.insertDatasetIfAbsent(binder, datasetUri)) {
				Toast.makeText(binder, R.string.plugin_enabled, Toast.LENGTH_SHORT).show();

				// notify listeners that the plugin has been installed
				Intent intent = new Intent("com.valvoria.appsi.BROADCAST_PLUGIN_INSTALLED");
				intent.putExtra("com.valvoria.appsi.EXTRA_PLUGIN_ACTIVATION_DATASET_URI", datasetUri);
				binder.sendBroadcast(intent);

				Message reply = Message.obtain();
				Bundle replyData = new Bundle();
				reply.what = 103;
				replyData.putParcelable("com.valvoria.appsi.EXTRA_PLUGIN_ACTIVATION_DATASET_URI", datasetUri);
				reply.setData(replyData);
				try {
					if (msg.replyTo != null) {
						msg.replyTo.send(reply);
					} else {
						Log.w("Appsi", "Plugin message has no communication channel uri: " + datasetUri);
					}
				} catch (RemoteException e) {
					Log.w("Appsi", "error replying to plugin. Probably crashed?", e);
				}

			}
		}
	}
}
