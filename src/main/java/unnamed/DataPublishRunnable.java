/*
 * Carries one ExtensionData to the connection's EditorItem; HomePluginConnection.publishData posts
 * it on its handler, so publishing runs on that handler's thread.
 */
package unnamed;

import com.google.android.apps.dashclock.api.ExtensionData;

class DataPublishRunnable implements Runnable {
    final HomePluginConnection owner;
    final ExtensionData data;

    DataPublishRunnable(HomePluginConnection owner, ExtensionData data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        owner.plugin.publishData(owner.context, data);
    }
}
