/*
 * Fades the configuration view's popup from opaque to transparent over 500 ms and removes it from
 * the view when the animation ends. popupPinned is set while the fade plays, and at the end
 * popupShown and popupPinned are both cleared.
 */
package unnamed;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.valvoria.appsi.PluginConfigurationView;

public class ViewFadeOutTask implements Animation.AnimationListener, Runnable {
    private Animation fadeAnimation;
    final PluginConfigurationView view;

    public ViewFadeOutTask(PluginConfigurationView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.popup != null) {
            // The animation and its listener are created on the first run and reused afterwards;
            // with no popup, a run does nothing.
            if (fadeAnimation == null) {
                fadeAnimation = new AlphaAnimation(1f, 0f);
                fadeAnimation.setDuration(500);
                fadeAnimation.setAnimationListener(this);
            }
            view.popup.startAnimation(fadeAnimation);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.popupPinned = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.removeView(view.popup);
        view.popupShown = false;
        view.popupPinned = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
