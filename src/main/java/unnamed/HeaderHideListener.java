package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.valvoria.appsi.Sidebar;

/**
 * Makes the header invisible once the hide animator ends, after it has slid out.
 */
class HeaderHideListener extends AnimatorListenerAdapter {

    final SidebarHeaderAnimator animator;

    final Sidebar sidebar;

    HeaderHideListener(SidebarHeaderAnimator animator, Sidebar sidebar) {
        this.animator = animator;
        this.sidebar = sidebar;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        animator.sidebar.header.setVisibility(View.INVISIBLE);
    }

}
