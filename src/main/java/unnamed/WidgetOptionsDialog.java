/*
 * Dialog fragment for editing one home widget's options: its row count, chosen from a spinner of 1
 * to 14, and whether it is always collapsed. newInstance packs the item index and starting values
 * into arguments, and onCreate reads them back. onCreateView wires up the checkbox, the spinner
 * and the OK button. Spinner selections update rowCount and the adapter's summary. OK passes the
 * index, row count and checkbox state to the hosting HomeEditorActivity and dismisses the dialog.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.valvoria.appsi.HomeEditorActivity;
import com.valvoria.appsi.R;

public class WidgetOptionsDialog extends DialogFragment implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    Spinner rowSpinner;
    Button okButton;
    CheckBox alwaysCollapsedCheckBox;
    RowCountAdapter rowCountAdapter;
    /**
     * The current choice, counted from 1; spinner position p means p + 1 rows.
     */
    int rowCount;

    private int itemIndex;
    private boolean alwaysCollapsed;
    private int initialRowCount;

    public static WidgetOptionsDialog newInstance(int index, boolean alwaysCollapsed, int rowCount) {
        WidgetOptionsDialog dlg = new WidgetOptionsDialog();

        Bundle bundle = new Bundle();
        bundle.putInt("id", index);
        bundle.putBoolean("always_collapsed", alwaysCollapsed);
        bundle.putInt("row_count", rowCount);
        dlg.setArguments(bundle);

        return dlg;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // -1 when no index was given.
        itemIndex = args.getInt("id", -1);
        alwaysCollapsed = args.getBoolean("always_collapsed");
        initialRowCount = args.getInt("row_count");
        rowCount = initialRowCount;
    }

    /**
     * The spinner position is one less than the count; for example, 3 rows selects position 2.
     */
    int getSelectionIndex() {
        return initialRowCount - 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.widget_options_fragment, container);

        rowSpinner = (Spinner) view.findViewById(R.id.spinner);

        okButton = (Button) view.findViewById(R.id.ok_button);
        okButton.setOnClickListener(this);

        alwaysCollapsedCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
        alwaysCollapsedCheckBox.setChecked(alwaysCollapsed);
        alwaysCollapsedCheckBox.setOnCheckedChangeListener(new AlwaysCollapsedListener(this));

        rowSpinner = (Spinner) view.findViewById(R.id.spinner);
        rowCountAdapter = new RowCountAdapter();
        rowCountAdapter.rowCount = rowCount;
        rowSpinner.setAdapter(rowCountAdapter);
        rowSpinner.setSelection(getSelectionIndex());
        rowSpinner.setOnItemSelectedListener(this);
        // Starts disabled when the item is already always collapsed, the same state the checkbox
        // listener sets later.
        rowSpinner.setEnabled(!alwaysCollapsed);

        getDialog().setTitle(R.string.home_add_plugin);

        getDialog().setTitle(R.string.widget_options);
        // Touches outside the dialog do not dismiss it, so a stray tap does not lose the edits.
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    private void applySettings() {
        // The hosting activity must be a HomeEditorActivity.
        HomeEditorActivity editor = (HomeEditorActivity) getActivity();
        boolean alwaysCollapsedFlag = alwaysCollapsedCheckBox.isChecked();
        editor.updateItem(itemIndex, rowCount, alwaysCollapsedFlag);

        // update the current adapter
        rowCountAdapter.rowCount = rowCount;
        rowCountAdapter.notifyDataSetChanged();
        dismiss();
    }

    @Override
    public void onClick(View v) {
        applySettings();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 maps to 1 row and position 13 to 14 rows.
        this.rowCount = position + 1;

        // update the current adapter
        rowCountAdapter.rowCount = rowCount;
        rowCountAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

        // Falls back to one row when the spinner reports no selection.
        rowCount = 1;
    }
}
