/*
 * Starts handAnimation on the hand view each time it runs, the same call ClingClickListener makes
 * on a click.
 */
package unnamed;

import com.valvoria.appsi.ClingPreferences;

public class ClingStartAnimationRunnable implements Runnable {

	final ClingPreferences preferences;

	public ClingStartAnimationRunnable(ClingPreferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public void run() {
		preferences.hand.startAnimation(preferences.handAnimation);
	}
}
