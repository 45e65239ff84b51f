/*
 * Hides the soft keyboard for the owning dialog's name field; NameEditorDialog posts it 200 ms
 * after the dataset spinner is touched.
 */
package unnamed;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.inputmethod.InputMethodManager;

class HideKeyboardRunnable implements Runnable {
  final NameEditorDialog owner;

  HideKeyboardRunnable(NameEditorDialog owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    FragmentActivity activity = owner.getActivity();
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(owner.nameEdit.getWindowToken(), 0);
  }
}
