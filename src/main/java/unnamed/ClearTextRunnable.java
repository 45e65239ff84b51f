package unnamed;

import com.valvoria.appsi.ClearableEditText;

/**
 * Helper class that clears the text in the {@link ClearableEditText}.
 *
 */
public class ClearTextRunnable implements Runnable {

	final ClearableEditText editText;

	public ClearTextRunnable(ClearableEditText editText) {
		this.editText = editText;
	}

	@Override
	public void run() {
		// Replaces whatever text is present with an empty string.
		editText.setText("");
	}
}
