package unnamed;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.valvoria.appsi.ActionModeOverlay;
import com.valvoria.appsi.R;

import java.util.List;

/**
 * The overflow menu behind an overflow button: a click on the button shows the added items in an
 * anchored popup, and a click on a row hands its item to the SelectionListener. It also offers the
 * favorites editor of the page's favorites section, and shows and dismisses the contextual actions
 * in an action bar overlay.
 */
public class OverflowMenu implements View.OnClickListener, ResultCallback,
        AdapterView.OnItemClickListener {

    final ImageView anchor;

    final SelectionListener listener;

    final PopupMenuAdapter adapter;

    final ListView list;

    final AnchoredPopupMenu popup;

    public OverflowMenu(ImageView anchor, SelectionListener listener) {
        this.anchor = anchor;
        this.listener = listener;
        Context context = anchor.getContext();
        adapter = new PopupMenuAdapter(context, this);
        list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        popup = new AnchoredPopupMenu(context);
        popup.setMenuContentView(list);
        anchor.setOnClickListener(this);
    }

    public void setSelector(int selector) {
        list.setSelector(selector);
    }

    public void clear() {
        adapter.clear();
        adapter.notifyDataSetChanged();
    }

    public void addItem(String label, Object item) {
        adapter.addItem(label, null, item);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (adapter.getCount() > 0) {
            popup.show(anchor);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        adapter.onClick(view);
    }

    @Override
    public void onResult(Object result) {
        popup.dismiss();
        listener.onSelected(adapter.items.indexOf(result), result);
    }

    /**
     * The favorites section of the page has loaded; its uri is offered for the favorites editor.
     */
    public void onSectionLoaded(String key, Uri sectionUri) {
        adapter.addItemIfAbsent(anchor.getContext().getString(R.string.sidebar_add_favorite), null,
                sectionUri);
        adapter.notifyDataSetChanged();
    }

    /**
     * The favorites section of the page is empty; its uri is offered for the favorites editor.
     */
    public void onSectionEmpty(Uri sectionUri) {
        onSectionLoaded(null, sectionUri);
    }

    public void showContextualActions(View actionBar, List<ContextualItem> items,
                                      ContextualActionListener listener) {
        ((ActionModeOverlay) actionBar).updateItems(items, listener);
    }

    public void dismiss(View actionBar) {
        ((ActionModeOverlay) actionBar).dismiss();
    }
}
