/*
 * Fades the suspend toast's body from opaque to transparent over 500 ms, with the owning receiver
 * set as listener so it can remove the toast when the fade ends.
 */
package unnamed;

import android.view.animation.AlphaAnimation;

import com.valvoria.appsi.R;

class ToastFadeRunnable implements Runnable {
    final SuspendToastReceiver owner;
    AlphaAnimation fadeAnimation;

    ToastFadeRunnable(SuspendToastReceiver owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Does nothing until the receiver has inflated its toast view.
        if (owner.toastView != null) {
            AlphaAnimation animation = fadeAnimation;
            // create the animation lazily, and only once
            if (animation == null) {
                animation = new AlphaAnimation(1f, 0f);
                animation.setDuration(500);
                animation.setAnimationListener(owner);
                this.fadeAnimation = animation;
            }

            // Only the body is animated, and the same animation object is reused on every run.
            owner.toastView.findViewById(R.id.toast_body).startAnimation(animation);
        }
    }
}
