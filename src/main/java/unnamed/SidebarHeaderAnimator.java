/*
 * Moves the sidebar header up by its own height to hide it and back to zero offset to show it,
 * over 100 ms. From API 12 it uses the view's property animator with HeaderShowListener and
 * HeaderHideListener; below that it uses two TranslateAnimations that share one
 * HeaderAnimationListener. In both paths the header becomes visible as showing begins and
 * invisible once hiding ends. hideHeader skips the animation and hides the header at once.
 */
package unnamed;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.valvoria.appsi.Sidebar;

/**
 * Slides the header above its own top and back. isShown holds the target state, so repeated
 * calls with the same value do nothing.
 */
public class SidebarHeaderAnimator {

    final Sidebar sidebar;

    /**
     * Fixed in the constructor; only the fields for the chosen path are built, and the others stay
     * null.
     */
    final boolean useAnimator;

    /**
     * Set before any animation starts, so it holds the requested state even while the header is
     * still moving.
     */
    public boolean isShown;

    TranslateAnimation showAnimation;

    TranslateAnimation hideAnimation;

    Animation.AnimationListener headerAnimationListener;

    Animator.AnimatorListener showAnimatorListener;

    Animator.AnimatorListener hideAnimatorListener;

    public SidebarHeaderAnimator(Sidebar sidebar) {
        this.sidebar = sidebar;
        isShown = false;

        // view.animate() with a listener needs API level 12
        useAnimator = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;

        if (!useAnimator) {
            // The Y offset goes from -1.0 to 0 of the header's own height, so the header slides
            // down from just above its place.
            showAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            // The reverse of showAnimation: the Y offset goes from 0 to -1.0 of the header's own
            // height.
            hideAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);

            // One listener serves both animations and tells them apart by identity, so these two
            // fields have to stay the instances it compares against.
            headerAnimationListener = new HeaderAnimationListener(this, sidebar);
            showAnimation.setAnimationListener(
                    headerAnimationListener
            );

            hideAnimation.setAnimationListener(
                    headerAnimationListener
            );
        } else {
            showAnimatorListener = new HeaderShowListener(this, sidebar);

            hideAnimatorListener = new HeaderHideListener(this, sidebar);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void hideWithAnimator() {
        // The height is read at call time; a 48-pixel header ends at -48, and a header that has
        // not been laid out (height 0) does not move.
        sidebar.header.animate().
                translationY(-sidebar.header.getHeight())
                .setDuration(100)
                .setListener(hideAnimatorListener);

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void showWithAnimator() {
        // Animates back to zero translation, which undoes any hide offset whatever the height was.
        sidebar.header.animate().
                translationY(0)
                .setDuration(100)
                .setListener(showAnimatorListener);
    }

    /**
     * Animates the header in or out if its shown state changes
     */
    public void setHeaderShown(boolean isShown) {
        if (!isShown) {
            if (this.isShown) {
                this.isShown = false;
                if (useAnimator) {
                    hideWithAnimator();
                } else {
                    // Clearing stops a running show animation so the hide animation starts from a
                    // single state.
                    sidebar.header.clearAnimation();
                    hideAnimation.setDuration(100);
                    sidebar.header.startAnimation(hideAnimation);
                }
            }
        } else {
            if (!this.isShown) {
                this.isShown = true;
                if (useAnimator) {
                    showWithAnimator();
                } else {
                    // Made visible before the animation starts, so the header is on screen from
                    // the first frame.
                    sidebar.header.setVisibility(View.VISIBLE);
                    sidebar.header.clearAnimation();
                    showAnimation.setDuration(100);
                    sidebar.header.startAnimation(showAnimation);
                }
            }
        }
    }

    /**
     * Hides the header without animation and without clearing a running animation or resetting its
     * translation.
     */
    public void hideHeader() {
        if (isShown) {
            isShown = false;
            sidebar.header.setVisibility(View.INVISIBLE);
        }
    }
}
