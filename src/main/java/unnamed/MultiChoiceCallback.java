/*
 * Action mode callback that is also told whenever a row's checked state changes.
 */
package unnamed;

import com.actionbarsherlock.view.ActionMode;

public interface MultiChoiceCallback extends ActionMode.Callback {

    void onItemChecked(ActionMode mode, int position, long id, boolean isChecked);
}
