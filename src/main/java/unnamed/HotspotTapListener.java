/*
 * Answers a completed double tap on a hotspot strip by broadcasting an intent with a fixed action
 * through the strip's context. The single-tap and double-tap-event callbacks do nothing and return
 * false.
 */
package unnamed;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;

class HotspotTapListener implements GestureDetector.OnDoubleTapListener {

    final HotspotStripView hotspot;

    HotspotTapListener(HotspotStripView strip) {
        hotspot = strip;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        Intent intent = new Intent("com.valvoria.appsi.SUSPEND_APPSI");
        hotspot.getContext().sendBroadcast(intent);
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }
}
