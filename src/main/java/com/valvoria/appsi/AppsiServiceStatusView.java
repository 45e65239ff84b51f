/*
 * Status panel that shows whether the service is running, suspended or stopped, with one button
 * that acts on the state currently shown. On inflation it sends an ordered broadcast asking
 * whether the service is running and registers for a started broadcast, passing this view to both
 * receivers. updateState and onServiceRunning change what is displayed. The state field remembers
 * the last state shown, and onClick picks a stop broadcast, an unsuspend broadcast or a service
 * start from it.
 */
package com.valvoria.appsi;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.ServiceResultReceiver;
import unnamed.ServiceStartedReceiver;

public class AppsiServiceStatusView extends LinearLayout implements View.OnClickListener {
    
    TextView statusView;
    ImageView actionButton;
    private BroadcastReceiver resultReceiver;
    private BroadcastReceiver startedReceiver;
    
    public boolean alive;

    /**
     * State codes: 4 running, 3 suspended, 5 stopped. The value stays 0 until a show method runs,
     * and onClick does nothing for 0.
     */
    int state;

    public AppsiServiceStatusView(Context context) {
        super(context);
    }

    public AppsiServiceStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AppsiServiceStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        resultReceiver = new ServiceResultReceiver(this);
        startedReceiver = new ServiceStartedReceiver(this);

        Intent runningQuery = new Intent("com.valvoria.appsi.ACTION_RUNNING");
        // Restricting the query to this package keeps it among the app's own receivers.
        runningQuery.setPackage(getContext().getPackageName());
        // resultReceiver is the final receiver of the ordered broadcast and the initial result
        // code is 5, the same code showStopped stores. Earlier receivers can change that code
        // before it arrives.
        getContext().sendOrderedBroadcast(runningQuery, null, resultReceiver, null, 5, null, null);
        IntentFilter filter = new IntentFilter("com.valvoria.appsi.ACTION_STARTED");
        getContext().registerReceiver(startedReceiver, filter);

        // The views are looked up after the broadcasts are set up, and they must exist before any
        // show method runs.
        statusView = (TextView) findViewById(R.id.status_view);
        actionButton = (ImageView) findViewById(R.id.action_button);
        actionButton.setOnClickListener(this);
    }

    public void onServiceRunning() {
        showRunning();
    }

    /**
     * Any code other than 4 or 3, such as 5, shows the stopped state.
     */
    public void updateState(int serviceState) {

        switch (serviceState) {
            case 4: {
                showRunning();
                break;
            }
            case 3: {
                showSuspended();
                break;
            }
            default: {
                showStopped();
            }
        }
    }

    private void showStopped() {
        statusView.setText(R.string.appsi_status_stopped);
        actionButton.setImageResource(R.drawable.ic_media_play);
        state = 5;
    }

    private void showSuspended() {
        statusView.setText(R.string.appsi_status_suspended);
        actionButton.setImageResource(R.drawable.ic_media_play);
        state = 3;
    }

    private void showRunning() {
        statusView.setText(R.string.appsi_status_running);
        actionButton.setImageResource(R.drawable.ic_media_stop);
        state = 4;
    }

    @Override
    public void onClick(View v) {
        switch (state) {
            case 4: {
                Intent stop = new Intent("com.valvoria.appsi.ACTION_STOP_APPSI");
                getContext().sendBroadcast(stop);
                // The display switches at once, without waiting for the service to confirm that it
                // stopped.
                showStopped();
                break;
            }
            case 3: {
                Intent unsuspend = new Intent("com.valvoria.appsi.UNSUSPEND_APPSI");
                getContext().sendBroadcast(unsuspend);
                showRunning();
                break;
            }
            case 5: {
                // The display is left unchanged here, so it stays stopped until updateState or
                // onServiceRunning is called.
                Intent start = new Intent(getContext(), Appsi.class);
                getContext().startService(start);
                break;
            }
        }
    }
}
