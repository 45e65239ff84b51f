package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards ACTION_SIDEBAR_FLASH_HOTSPOTS broadcasts to SidebarController.flashHotspot with the
 * intent's hotspot id; any other action is ignored.
 */
class SidebarFlashReceiver extends BroadcastReceiver {
	final SidebarController sidebarController;

	SidebarFlashReceiver(SidebarController sidebarController) {
		this.sidebarController = sidebarController;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.valvoria.appsi.ACTION_SIDEBAR_FLASH_HOTSPOTS".equals(action)) {

			// A missing HOTSPOT_ID extra yields -1, which is passed on unchanged.
			long hotspotId = intent.getLongExtra("com.valvoria.appsi.HOTSPOT_ID", -1);

			sidebarController.flashHotspot(hotspotId);
		}
	}
}
