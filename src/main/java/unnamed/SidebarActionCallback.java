/*
 * Lets the click handler start a component with an intent, or finish an action.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;

public interface SidebarActionCallback {

    void startComponentAction(ComponentName componentName, Intent intent);

    void finishAction();
}
