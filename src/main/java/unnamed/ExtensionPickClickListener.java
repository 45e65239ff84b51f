package unnamed;

import android.content.DialogInterface;

import com.valvoria.appsi.HomeEditorActivity;

public class ExtensionPickClickListener implements DialogInterface.OnClickListener {
    final HomeEditorActivity editor;
    final ExtensionListAdapter extensionAdapter;

    public ExtensionPickClickListener(HomeEditorActivity editor, ExtensionListAdapter extensionAdapter) {
        this.editor = editor;
        this.extensionAdapter = extensionAdapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every entry in this adapter is an ExtensionEntry, so the cast holds for any row.
        ExtensionEntry entry = (ExtensionEntry) extensionAdapter.getItem(which);
        // The dialog closes before the extension is added.
        dialog.dismiss();
        HomeEditorActivity.addDashclockExtension(editor, entry);
    }
}
