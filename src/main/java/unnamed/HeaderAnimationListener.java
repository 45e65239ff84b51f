package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.valvoria.appsi.Sidebar;

/**
 * Shared by both view animations and tells them apart by identity. The header becomes visible when
 * showing starts and invisible when hiding ends.
 */
class HeaderAnimationListener extends AnimationListenerAdapter {

    final SidebarHeaderAnimator animator;

    final Sidebar sidebar;

    HeaderAnimationListener(SidebarHeaderAnimator animator, Sidebar sidebar) {
        this.animator = animator;
        this.sidebar = sidebar;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == animator.hideAnimation) {
            animator.sidebar.header.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (animation == animator.showAnimation) {
            animator.sidebar.header.setVisibility(View.VISIBLE);
        }
    }
}
