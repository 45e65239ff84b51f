package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvoria.appsi.AppsiServiceStatusView;

/**
 * Passes the broadcast's result code to the status view's updateState, but only while
 * statusView.alive is false; ServiceStartedReceiver sets alive to true, and from then on result
 * codes are ignored.
 */
public class ServiceResultReceiver extends BroadcastReceiver {

	final AppsiServiceStatusView statusView;

	public ServiceResultReceiver(AppsiServiceStatusView statusView) {
		this.statusView = statusView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!statusView.alive) {
			int resultCode = getResultCode();
			statusView.updateState(resultCode);
		}
	}

}
