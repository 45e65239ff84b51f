/*
 * Edits one hotspot. bind loads a Hotspot into the view, dragging the seek bar changes its height,
 * and the action button opens PluginGesturePreferencesActivity with the hotspot's settings as
 * extras. The edited settings come back as a broadcast that resultReceiver receives, and
 * applyPluginResult copies them into the same model when the id matches. An optional
 * PluginPopupListener can veto height changes and is told about accepted ones. Back closes the
 * sidebar through a broadcast.
 */
package com.valvoria.appsi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.valvoria.appsi.plugins.PluginScanner;

import unnamed.AppsiDatabase;
import unnamed.Hotspot;
import unnamed.PluginPopupListener;
import unnamed.PluginPopupReceiver;
import unnamed.SectionLookup;

/**
 * Popup for one hotspot, with a seek bar for its height and a button that opens the
 * gesture preferences. The preference result comes back by broadcast.
 */
public class PluginPopup extends RelativeLayout
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private PluginPopupListener listener;
    private SeekBar seekBar;
    private ImageView actionButton;
    private Hotspot model;
    private IntentFilter filter;

    /**
     * Lowest height, in percent. Both the seek bar range and the progress-to-height mapping are
     * offset by it.
     */
    int minProgress = 10;
    private BroadcastReceiver resultReceiver = new PluginPopupReceiver(this);

    /**
     * Gives other code access to the popup's private result receiver.
     */
    public static BroadcastReceiver getResultReceiver(PluginPopup popup) {
        return popup.resultReceiver;
    }

    public PluginPopup(Context context) {
        super(context);
    }

    public PluginPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PluginPopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        seekBar = (SeekBar) findViewById(R.id.height_bar);
        actionButton = (ImageView) findViewById(R.id.action);

        actionButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);

        // Progress 0..90 maps to heights 0.10..1.00, so a hotspot is never shorter than 10% of the
        // screen.
        seekBar.setMax(100 - minProgress);
        super.onFinishInflate();
    }

    @Override
    public void onClick(View v) {
        Context context = getContext();
        // The filter is built on the first click and reused. The receiver is registered before the
        // activity starts, so it is already listening when the preference screen sends its result.
        if (filter == null) {
            filter = new IntentFilter(
                    "com.valvoria.appsi.PluginGesturePreferenceActivity.RESULT");
        }
        context.registerReceiver(resultReceiver, filter);

        Intent intent = new Intent(context, PluginGesturePreferencesActivity.class);

        // applyPluginResult reads the up, down and center extras back with the same mapping, so
        // both places must change together.
        intent.putExtra("id", model.id);
        intent.putExtra("enable", model.enabled);
        intent.putExtra("up", AppsiDatabase.actionNameForCode(model.upAction));
        intent.putExtra("down", AppsiDatabase.actionNameForCode(model.downAction));
        intent.putExtra("center", AppsiDatabase.actionNameForCode(model.centerAction));

        // The dataset decides whether the preference screen offers recent and favorite entries.
        // Each flag is true when its section lookup returns non-null.
        PluginScanner.Dataset dataset = model.getDataset(context);
        boolean hasFavorites = SectionLookup.favoritesSection(dataset) != null;
        boolean hasRecent = SectionLookup.recentSection(dataset) != null;

        intent.putExtra("hasRecent", hasRecent);
        intent.putExtra("hasFavorite", hasFavorites);

        context.startActivity(intent);
    }

    public void bind(Hotspot hotspot) {
        // Focus in touch mode lets the popup receive key events such as back in onKeyUp.
        setFocusableInTouchMode(true);

        model = hotspot;
        // The cast truncates: height 0.357 gives 35, which is stored as progress 25.
        int progressIndex = (int) (hotspot.height * 100);
        seekBar.setProgress(progressIndex - minProgress);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags write back, so setProgress from bind never alters the model. When a
        // listener is set, the height is written only while the listener accepts the interaction.
        if (fromUser) {
            progress += minProgress;
            // Example: progress 40 becomes 50, giving height 0.5. The maximum progress, 90, gives
            // 1.0.
            float newHeight = progress / 100.0f;

            float oldHeight = model.height;
            if (listener != null) {
                if (listener.onPopupInteraction()) {
                    model.height = newHeight;
                    listener.onYPositionChanged(model, newHeight, oldHeight);
                }
            } else {
                model.height = newHeight;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void setPluginPopupListener(PluginPopupListener listener) {
        this.listener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // An exception while drawing children is logged and swallowed, so one failing draw does
        // not propagate; that frame may be left incomplete.
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            Log.e("Popup", "error dispatching draw", e);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Same guard for the view's own draw: errors are logged rather than thrown.
        try {
            super.draw(canvas);
        } catch (Exception e) {
            Log.e("Popup", "error in draw", e);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // back closes the sidebar
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent("appsi.action_close_sidebar");
            getContext().sendBroadcast(intent);
            // Returning true consumes the key, so the superclass never sees back.
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void applyPluginResult(Intent intent) {
        // A missing id reads as -2. A result for another hotspot leaves the model untouched, and a
        // missing enable extra reads as false.
        long id = intent.getLongExtra("id", -2);
        if (id == model.id) {
            model.enabled = intent.getBooleanExtra("enable", false);
            // Names are turned back into action codes with the inverse of the mapping used in
            // onClick.
            model.upAction = AppsiDatabase.actionCodeForName(intent.getStringExtra("up"));
            model.downAction = AppsiDatabase.actionCodeForName(intent.getStringExtra("down"));
            model.centerAction = AppsiDatabase.actionCodeForName(intent.getStringExtra("center"));
        }

    }
}
