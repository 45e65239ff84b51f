package unnamed;

import android.view.animation.Animation;

import com.valvoria.appsi.Appsi;

/**
 * Listener that detaches the sidebar from the popup layer when the animation has ended.
 */
public class SidebarAnimationListener extends AnimationListenerAdapter {
    final Appsi appsi;

    public SidebarAnimationListener(Appsi appsi) {
        this.appsi = appsi;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Detaching comes first, so showSidebar runs after the sidebar has left the popup layer.
        appsi.popupLayer.hideView(appsi.sidebar);
        appsi.showSidebar();
    }
}
