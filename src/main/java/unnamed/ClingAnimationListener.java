package unnamed;

import android.view.animation.Animation;

import com.valvoria.appsi.ClingPreferences;

public class ClingAnimationListener extends AnimationListenerAdapter {

	final ClingPreferences preferences;
	final Animation animation;

	public ClingAnimationListener(ClingPreferences preferences, Animation animation) {
		this.preferences = preferences;
		this.animation = animation;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Marks the cling as seen on every animation start, not just the first.
		preferences.markSeen();
	}

	@Override
	public void onAnimationEnd(Animation animation) {

		// With handReplays at 0, the first end raises it to 1 and replays handAnimation after 1400
		// ms; every later end starts this listener's animation after 1400 ms.
		if (preferences.handReplays < 1) {
			preferences.handReplays++;
			preferences.handler.postDelayed(preferences.startAnimationRunnable, 1400);
		} else {
			preferences.handler.postDelayed(new ClingRestartRunnable(this), 1400);

		}
	}
}
