/*
 * Starts the listener's own animation on the hand; ClingAnimationListener posts it 1400 ms after
 * later ends.
 */
package unnamed;

class ClingRestartRunnable implements Runnable {

	final ClingAnimationListener animationListener;

	ClingRestartRunnable(ClingAnimationListener animationListener) {
		this.animationListener = animationListener;

	}

	@Override
	public void run() {
		animationListener.preferences.hand.startAnimation(animationListener.animation);
	}
}
