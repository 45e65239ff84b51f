/*
 * Timer task that HomePluginConnection.publishData posts and cancels. It calls sendUpdate
 * directly, which binds the service first if it is not connected.
 */
package unnamed;

import com.google.android.apps.dashclock.api.DashClockExtension;

class PeriodicUpdateRunnable implements Runnable {

    final HomePluginConnection owner;

    PeriodicUpdateRunnable(HomePluginConnection owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Sent after five minutes without published data.
        owner.sendUpdate(DashClockExtension.UPDATE_REASON_PERIODIC);
    }
}
