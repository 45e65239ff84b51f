package unnamed;

import android.content.DialogInterface;

import com.valvoria.appsi.HomeEditorActivity;

public class AppPickClickListener implements DialogInterface.OnClickListener {
    final HomeEditorActivity editor;
    final AppListAdapter appAdapter;

    public AppPickClickListener(HomeEditorActivity editor, AppListAdapter appAdapter) {
        this.editor = editor;
        this.appAdapter = appAdapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every entry in this adapter is an AppEntry, so the cast holds for any row.
        AppEntry appEntry = (AppEntry) appAdapter.getItem(which);
        // The dialog closes before the extension is added.
        dialog.dismiss();
        HomeEditorActivity.addDashclockExtension(editor, appEntry);
    }
}
