package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.valvoria.appsi.Sidebar;

/**
 * Makes the footer invisible once the hide animator ends, after it has slid out.
 */
class HeaderHideListener extends AnimatorListenerAdapter {

    final SidebarHeaderAnimator header;

    final Sidebar sidebar;

    HeaderHideListener(SidebarHeaderAnimator header, Sidebar sidebar) {
        this.header = header;
        this.sidebar = sidebar;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        header.sidebar.footerScroller.setVisibility(View.INVISIBLE);
    }

}
