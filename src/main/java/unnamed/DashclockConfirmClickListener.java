package unnamed;

import android.content.DialogInterface;

import com.valvoria.appsi.HomeEditorActivity;

import java.util.List;

public class DashclockConfirmClickListener implements DialogInterface.OnClickListener {
    final HomeEditorActivity editor;
    final List items;

    public DashclockConfirmClickListener(HomeEditorActivity editor, List items) {
        this.editor = editor;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button pressed is ignored; any click opens the dashclock chooser with the list given
        // at construction.
        editor.showDashclockChooser(items);
    }
}
