/*
 * Resets handReplays to 0 and restarts handAnimation on each click, so ClingAnimationListener's
 * one-replay count starts over.
 */
package unnamed;

import android.view.View;

import com.valvoria.appsi.ClingPreferences;

public class ClingClickListener implements View.OnClickListener {

	final ClingPreferences preferences;

	public ClingClickListener(ClingPreferences preferences) {
		this.preferences = preferences;
	}

	@Override
	public void onClick(View v) {
		preferences.handReplays = 0;
		preferences.hand.startAnimation(preferences.handAnimation);
	}
}
