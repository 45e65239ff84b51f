/*
 * Touch interceptor for the popup. A touch outside it dismisses the popup through the helper.
 * Returning false leaves every event to normal handling.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

class PopupTouchListener implements View.OnTouchListener {
    final PopupHelper helper;

    PopupTouchListener(PopupHelper helper) {
        this.helper = helper;
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
            helper.dismiss();
        }
        return false;
    }
}
