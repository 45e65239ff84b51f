package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.valvoria.appsi.ActionModeOverlay;

/**
 * Hides the action bar overlay once its fade-out animation has ended. It stays laid out, so that
 * its icons get its height.
 */
public class OverlayFadeOutListener extends AnimationListenerAdapter {

    final ActionModeOverlay overlay;

    public OverlayFadeOutListener(ActionModeOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        overlay.setVisibility(View.INVISIBLE);
    }
}
