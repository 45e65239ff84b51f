/*
 * Adapts the home editor's item list for drag-and-drop reordering and removal. Each row's drag
 * handle reports presses here, and a press starts a drag through the injected DragController
 * unless the editor is in action mode. The controller then reports start, move and drop positions,
 * and the adapter moves the dragged item within its plugins list as the pointer passes rows,
 * refreshing the list after each move.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.valvoria.appsi.HomeEditorActivity;

public class DragSortPluginAdapter extends HomeItemAdapter implements
        DragListCallbacks, DragHandlePressListener, RemoveListener {
    final HomeEditorActivity editor;
    DragController dragController;
    /**
     * Index in plugins of the item being dragged; a drop that moves the item sets it to -1, and
     * onDragMove ignores moves until the next drag start.
     */
    int dragPosition;

    public DragSortPluginAdapter(HomeEditorActivity editor, Context context, int resource) {
        super(context, resource, true);
        this.editor = editor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View v = super.getView(position, convertView, parent);

        // Every row view must be a DragHandleHost, since this cast is unconditional; the
        // light-theme setting applies only to rows that are also ListItemCallback.
        DragHandleHost handleView = (DragHandleHost) v;
        handleView.setOnDragHandlePressListener(this);

        if (v instanceof ListItemCallback) {
            ListItemCallback callback = (ListItemCallback) v;
            callback.setAlwaysRenderWithLightTheme(true);
        }
        return v;
    }

    @Override
    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    @Override
    public void onDragStart(int position) {
        if (position == -1)
            throw new IllegalArgumentException("position can't be -1");
        dragPosition = position;
    }

    @Override
    public void onDragMove(int position) {
        if (dragPosition == -1) return;

        // Positions past the end clamp to the last row; for example, position 9 in a 5-item list
        // becomes 4, which keeps the index valid for add().
        int list_pos = Math.min(position, plugins.size()-1);

        if (list_pos != dragPosition) {
            // Remove-then-insert shifts the rows in between by one; dragPosition follows the item
            // so the next move starts from where it now sits.
            EditorItem item = plugins.remove(dragPosition);
            plugins.add(list_pos, item);
            dragPosition = list_pos;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onDrop(int position) {
        int list_pos = Math.min(position, plugins.size()-1);
        if (list_pos != dragPosition) {
            EditorItem item = plugins.remove(dragPosition);
            plugins.add(list_pos, item);
            dragPosition = -1;
            notifyDataSetChanged();
        }
        // The editor is marked changed on every drop, even when nothing moved.
        editor.changed = true;
    }

    @Override
    public void onRemove(int position) {
        super.onRemove(position);
        // a row flung away is a change too
        editor.changed = true;
    }

    @Override
    public void onDragHandlePress(Object item, View v) {
        boolean actionMode = HomeEditorActivity.getActionMode(editor) != null;
        if (actionMode) return;
        if (dragController != null) {
            int position = plugins.indexOf(item);
            dragController.beginDrag(position, v);
        }
    }
}
