/*
 * Dialog button handler that asks the home editor to show its extension chooser, using the
 * extension list captured when the dialog was built.
 */
package unnamed;

import android.content.DialogInterface;

import com.valvoria.appsi.HomeEditorActivity;

import java.util.List;

public class DashclockConfirmClickListener implements DialogInterface.OnClickListener {
    final HomeEditorActivity editor;
    final List extensions;

    public DashclockConfirmClickListener(HomeEditorActivity editor, List extensions) {
        this.editor = editor;
        this.extensions = extensions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        editor.showDashclockChooser(extensions);
    }
}
