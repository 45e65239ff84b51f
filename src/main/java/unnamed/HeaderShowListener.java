package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.valvoria.appsi.Sidebar;

/**
 * Makes the footer visible as the show animator starts, so the slide is seen.
 */
class HeaderShowListener extends AnimatorListenerAdapter {

    final SidebarHeaderAnimator header;

    final Sidebar sidebar;

    HeaderShowListener(SidebarHeaderAnimator header, Sidebar sidebar) {
        this.header = header;
        this.sidebar = sidebar;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        header.sidebar.footerScroller.setVisibility(View.VISIBLE);
    }

}
