/*
 * Shows a toast-like overlay when Appsi is suspended, and clears the suspension on request. A
 * suspend broadcast adds a bottom-anchored overlay with a message and an action, schedules
 * ToastFadeRunnable to fade it after two seconds, and marks Appsi suspended. Tapping the action
 * unsuspends Appsi and starts the fade at once. The end of the fade comes back to onAnimationEnd,
 * which removes the overlay from the window manager.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.TextView;

import com.valvoria.appsi.Appsi;
import com.valvoria.appsi.R;

public class SuspendToastReceiver extends BroadcastReceiver
        implements View.OnClickListener, Animation.AnimationListener {
    /**
     * This runnable fades the toast and reports back to onAnimationEnd here, which then removes
     * the view.
     */
    private final Runnable hideToastTask = new ToastFadeRunnable(this);
    final Appsi appsi;
    /**
     * Inflated once and reused for every suspend. Its tag holds the message and action text views.
     */
    View toastView;

    public SuspendToastReceiver(Appsi appsi) {
        this.appsi = appsi;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.valvoria.appsi.SUSPEND_APPSI".equals(action)) {

            // the toast view is recycled between shows. Create it lazily
            if (toastView == null) {
                toastView = LayoutInflater.from(context).inflate(R.layout.revert_toast, null);
                TextView text = (TextView) toastView.findViewById(R.id.text);
                TextView actionText = (TextView) toastView.findViewById(R.id.action);

                // Storing the child views in the tag saves a findViewById lookup on later shows.
                toastView.setTag(new View[]{
                        text,
                        actionText
                });
            }

            View[] subViews = (View[]) toastView.getTag();

            TextView textView = (TextView) subViews[0];
            TextView actionView = (TextView) subViews[1];

            textView.setText(R.string.suspended_message);
            actionView.setOnClickListener(this);

            // The overlay is full width and content height, drawn as a system alert. Not touch
            // modal lets touches outside it reach the windows below.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                    PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.BOTTOM;

            try {
                // A failed add is only logged, and the fade is still scheduled and the suspension
                // still set.
                appsi.windowManager.addView(toastView, params);
            } catch (Exception e) {
                Log.d("Appsi", "Error adding view", e);
            }

            // The fade starts two seconds after the add and itself lasts half a second.
            appsi.handler.postDelayed(hideToastTask, 2000);

            appsi.setSuspended(true);
        } else if ("com.valvoria.appsi.UNSUSPEND_APPSI".equals(action)) {
            appsi.setSuspended(false);
        }
    }

    @Override
    public void onClick(View v) {
        appsi.setSuspended(false);
        // cancel the delayed hide and start hiding right away
        appsi.handler.removeCallbacks(hideToastTask);
        // Runs on the click's thread, so the fade starts immediately instead of waiting out the
        // delay.
        hideToastTask.run();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Runs when the fade ends. The view object is kept for reuse on the next suspend.
        appsi.windowManager.removeView(toastView);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
