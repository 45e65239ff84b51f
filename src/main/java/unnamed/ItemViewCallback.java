package unnamed;

import android.view.View;

public interface ItemViewCallback {

    /**
     * Receives a list position and the view shown for it.
     */
    void onViewAt(int position, View view);

}
