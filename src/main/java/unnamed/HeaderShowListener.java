package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.valvoria.appsi.Sidebar;

/**
 * Makes the header visible as the show animator starts, so the slide is seen.
 */
class HeaderShowListener extends AnimatorListenerAdapter {

    final SidebarHeaderAnimator animator;

    final Sidebar sidebar;

    HeaderShowListener(SidebarHeaderAnimator animator, Sidebar sidebar) {
        this.animator = animator;
        this.sidebar = sidebar;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        animator.sidebar.header.setVisibility(View.VISIBLE);
    }

}
