/*
 * Replaces the home icon and title of an ActionBarSherlock action bar with a custom layout that
 * holds a done button, or a done button and a cancel button, each wired to the caller's click
 * listener. The three setupDoneButton overloads only take the support action bar from each
 * Sherlock activity type and then share inflateDoneButton, while setupDoneCancel takes the bar
 * directly. Each path inflates the layout with the bar's themed context, switches the display
 * options, installs the view and plays one shared scale-in animation.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.valvoria.appsi.R;

public class ActionBarHelper {
    /**
     * One animation instance is shared by every view this class inflates. It grows the view
     * vertically from zero to full height about its centre and keeps its width unchanged.
     */
    private static final ScaleAnimation DONE_ANIMATION = new ScaleAnimation(1f, 1f, 0f, 1f,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

    static {
        // The animation lasts 150 ms and decelerates, so it slows as it reaches full height.
        DONE_ANIMATION.setDuration(150);
        DONE_ANIMATION.setInterpolator(new DecelerateInterpolator());
    }

    public static void setupDoneButton(SherlockFragmentActivity activity, View.OnClickListener listener) {
        inflateDoneButton(activity.getSupportActionBar(), listener);
    }

    public static void setupDoneButton(SherlockActivity activity, View.OnClickListener listener) {
        inflateDoneButton(activity.getSupportActionBar(), listener);
    }

    public static void setupDoneButton(SherlockPreferenceActivity activity, View.OnClickListener listener) {
        inflateDoneButton(activity.getSupportActionBar(), listener);
    }

    private static void inflateDoneButton(ActionBar actionBar, View.OnClickListener listener) {
        // Inflating through the action bar's themed context makes the custom view pick up the
        // action bar's theme.
        LayoutInflater inflater = (LayoutInflater) actionBar.getThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.actionbar_custom_view_done, null);
        v.findViewById(R.id.actionbar_done).setOnClickListener(listener);
        // The mask covers home, title and custom, but the value holds only custom. So home and
        // title are turned off, the custom view is turned on, and display flags outside the mask
        // keep their current values.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(v);
        v.startAnimation(DONE_ANIMATION);
    }

    public static void setupDoneCancel(ActionBar actionBar, View.OnClickListener listener) {
        LayoutInflater inflater = (LayoutInflater) actionBar.getThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.actionbar_custom_view_done_cancel, null);
        v.findViewById(R.id.actionbar_done).setOnClickListener(listener);
        // Done and cancel share one listener, so the listener has to tell them apart, for example
        // by the clicked view's id.
        v.findViewById(R.id.actionbar_cancel).setOnClickListener(listener);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(v, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        actionBar.setCustomView(v);
        v.startAnimation(DONE_ANIMATION);
    }
}
