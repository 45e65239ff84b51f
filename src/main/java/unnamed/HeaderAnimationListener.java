package unnamed;

import android.view.View;
import android.view.animation.Animation;

import com.valvoria.appsi.Sidebar;

/**
 * Shared by both view animations and tells them apart by identity. The footer becomes visible when
 * showing starts and invisible when hiding ends.
 */
class HeaderAnimationListener extends AnimationListenerAdapter {

    final SidebarHeaderAnimator header;

    final Sidebar sidebar;

    HeaderAnimationListener(SidebarHeaderAnimator header, Sidebar sidebar) {
        this.header = header;
        this.sidebar = sidebar;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == header.hideAnimation) {
            header.sidebar.footerScroller.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (animation == header.showAnimation) {
            header.sidebar.footerScroller.setVisibility(View.VISIBLE);
        }
    }
}
