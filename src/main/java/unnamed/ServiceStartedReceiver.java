package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valvoria.appsi.AppsiServiceStatusView;

/**
 * On the ACTION_STARTED broadcast, tells the status view that the service is running and marks it
 * alive, which makes ServiceResultReceiver ignore later result codes.
 */
public class ServiceStartedReceiver extends BroadcastReceiver {

	final AppsiServiceStatusView statusView;

	public ServiceStartedReceiver(AppsiServiceStatusView statusView) {
		this.statusView = statusView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.valvoria.appsi.ACTION_STARTED".equals(action)) {
			statusView.onServiceRunning();
			statusView.alive = true;
		}
	}
}
