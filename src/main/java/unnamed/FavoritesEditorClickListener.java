/*
 * Calls the editor's saveFavorites with true whenever the view it is attached to is clicked.
 */
package unnamed;

import android.view.View;

import com.valvoria.appsi.FavoritesEditorActivity;

public class FavoritesEditorClickListener implements View.OnClickListener {
    final FavoritesEditorActivity activity;

    public FavoritesEditorClickListener(FavoritesEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.saveFavorites(true);
    }
}
