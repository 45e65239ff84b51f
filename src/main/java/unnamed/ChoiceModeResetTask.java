/*
 * Sets the favorites editor list back to no-choice mode; it is posted from onDestroyActionMode, so
 * it runs on a later pass of the list's message queue after clearChoices.
 */
package unnamed;

import android.widget.AbsListView;

class ChoiceModeResetTask
        implements Runnable {
    final FavoritesEditorActionCallback owner;

    ChoiceModeResetTask(FavoritesEditorActionCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.favoritesList.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
    }
}
