/*
 * Edits a hotspot's name, dataset and always-open-last flag, for a new hotspot or an existing one.
 * The factory methods pack the values into arguments that onCreate unpacks. onCreateView builds
 * the views with this class as their listener. The OK button or the keyboard's done action calls
 * submit, which hands the values to the activity's create or update method and dismisses the
 * dialog.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.valvoria.appsi.HotspotsManagerActivity;
import com.valvoria.appsi.R;

public class NameEditorDialog extends DialogFragment
    implements View.OnClickListener, View.OnTouchListener, AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener {

  private long hotspotId;

  private String name;

  private Uri selectedUri;

  boolean alwaysOpenLast;

  boolean isAdd;

  ListItem selectedItem;

  EditText nameEdit;

  Button okButton;

  CheckBox checkBox;

  Spinner datasetSpinner;

  ItemListAdapter adapter;

  /**
   * Starts at the base URI with always-open-last on; no id is stored, so onCreate reads -1.
   */
  public static NameEditorDialog newAddInstance(String name) {

    Uri selected = DependencyMonitor.BASE_URI;
    Bundle args = new Bundle();
    args.putString("name", name);
    args.putBoolean("always_open_last", true);
    args.putBoolean("is_add", true);
    args.putParcelable("selected", selected);

    NameEditorDialog fragment = new NameEditorDialog();
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * No is_add flag is stored, so onCreate treats this as an edit.
   */
  public static NameEditorDialog newEditInstance(long hotspotId, String name, boolean alwaysOpenLast, Uri uri) {

    Bundle args = new Bundle();
    args.putString("name", name);
    args.putLong("id", hotspotId);
    args.putBoolean("always_open_last", alwaysOpenLast);
    args.putParcelable("selected", uri);

    NameEditorDialog fragment = new NameEditorDialog();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    hotspotId = args.getLong("id", -1);
    name = args.getString("name");
    selectedUri = args.getParcelable("selected");
    alwaysOpenLast = args.getBoolean("always_open_last");
    isAdd = args.getBoolean("is_add", false);

    // The host must be a HotspotsManagerActivity, or the cast throws; the spinner shares that
    // activity's adapter.
    HotspotsManagerActivity activity = (HotspotsManagerActivity) getActivity();
    adapter = activity.entriesAdapter;
  }

  /**
   * Returns the position of the first item whose URI equals selectedUri, skipping items without a
   * URI, or -1; for items with URIs null, A, B and selected B it returns 2.
   */
  int findSelectedIndex() {
    if (selectedUri != null) {
      int count = adapter.getCount();
      for (int j = 0; j < count; j++) {
        ListItem listItem = adapter.getItemAt(j);
        if (listItem.uri == null) continue;
        if (listItem.uri.equals(selectedUri)) {
          return j;
        }
      }
    }
    return -1;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Window features have to be requested before the dialog's content view is set, which happens
    // after this method returns.
    getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    View v = inflater.inflate(R.layout.name_editor_fragment, container);

    nameEdit = (EditText) v.findViewById(R.id.editText);
    nameEdit.setText(name);
    nameEdit.setSingleLine();
    okButton = (Button) v.findViewById(R.id.ok_button);
    okButton.setOnClickListener(this);
    checkBox = (CheckBox) v.findViewById(R.id.checkbox);
    checkBox.setChecked(alwaysOpenLast);
    checkBox.setOnCheckedChangeListener(new AlwaysOpenLastListener(this));
    datasetSpinner = (Spinner) v.findViewById(R.id.spinner);
    datasetSpinner.setAdapter(adapter);
    // Only edits preselect a position; in both cases selectedItem is set solely through
    // onItemSelected.
    if (!isAdd) {
      datasetSpinner.setSelection(findSelectedIndex());
    }
    datasetSpinner.setOnItemSelectedListener(this);
    datasetSpinner.setOnTouchListener(this);
    // Starts in the state AlwaysOpenLastListener keeps on later toggles: disabled while
    // always-open-last is on.
    datasetSpinner.setEnabled(!alwaysOpenLast);
    nameEdit.setOnEditorActionListener(this);

    if (isAdd) {
      getDialog().setTitle(R.string.menu_add_hotspot);
    } else {
      getDialog().setTitle(R.string.edit_hotspot);
    }

    // Neither back nor an outside tap closes the dialog, so submit is the only exit.
    getDialog().setCanceledOnTouchOutside(false);
    getDialog().setCancelable(false);
    return v;
  }


  @Override
  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Only the done action submits; other actions return false so the editor handles them itself.
    if (EditorInfo.IME_ACTION_DONE == actionId) {
      submit();
      return true;
    }

    return false;
  }


  private void submit() {
    HotspotsManagerActivity activity = (HotspotsManagerActivity) getActivity();
    if (activity == null) {
      dismiss();
      return;
    }

    if (activity != null) {
      // Reads the checkbox now rather than the field, which still holds the initial argument.
      boolean alwaysOpenLast = checkBox.isChecked();
      if (isAdd) {
        activity.createHotspot(nameEdit.getText().toString(), selectedItem.uri, alwaysOpenLast);
      } else {
        activity.updateHotspot(hotspotId, nameEdit.getText().toString(), selectedItem.uri, alwaysOpenLast);
      }
      dismiss();
    }
  }

  @Override
  public void onClick(View v) {
    submit();
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // hide the keyboard shortly after the spinner is touched
    v.postDelayed(new HideKeyboardRunnable(this), 200);
    // Returning false leaves the touch to the spinner, so it still opens.
    return false;
  }

  @Override
  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    selectedItem = adapter.getItemAt(position);
  }

  @Override
  public void onNothingSelected(AdapterView<?> parent) {
    selectedItem = null;
  }
}
