package unnamed;

import android.content.Context;
import android.content.res.Resources;

/**
 * What the picker needs from its screen: context, resources, unsaved state, saving and finishing.
 */
public interface ShortcutHost {
    void saveChanges(boolean finish);

    boolean hasUnsavedChanges();

    Context getContext();

    void finish();

    Resources getResources();
}
