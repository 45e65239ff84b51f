package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;

import java.util.HashMap;
import java.util.Map;

/**
 * A class to manage the connection of a background plugin.
 *
 */
public class HomePluginConnection implements ServiceConnection {

    /**
     * Keeps the application context, not the caller's. Both handlers use the constructing thread's
     * looper, so callbacks and published data are handled there.
     */
    public HomePluginConnection(Context context, EditorItem plugin) {
        this.plugin = plugin;
        this.context = context.getApplicationContext();
        this.callbackHandler = new Handler(new ExtensionMessageHandler(this));
        this.callback = new HandlerPublisher( callbackHandler );
        this.observers = new HashMap<String, ContentObserver>();
        this.handler = new Handler();
    }

    /**
     * The context object
     */
    Context context;

    /**
     * The ContentObservers watching
     */
    Map<String, ContentObserver> observers;

    /**
     * The callback for the service.
     */
    private IExtensionHost callback;

    /**
     * The handler to handle callbacks from the service
     */
    private final Handler callbackHandler;

    /**
     * The service (or null if there is no service connection)
     */
    private IExtension service;

    /**
     * The plugin description
     */
    EditorItem plugin;

    /**
     * Whether the extension wants updates when the screen turns on.
     *
     */
    boolean updateWhenScreenOn;


    // requests a new update when no data was published for five minutes
    private Runnable periodicUpdate = new PeriodicUpdateRunnable( this );

    Handler handler;
    public boolean hasUpdated;
    // whether a binding is held, connected or not; release gives it up
    private boolean bound;

    /**
     * Binds only when no service is connected; reason is not used. A SecurityException is passed
     * to the plugin's failure handling and not thrown.
     */
    private void bindService(int reason) {
        if (service == null) {
            Intent serviceBindIntent = new Intent("com.google.android.apps.dashclock.Extension");
            serviceBindIntent.setClassName(plugin.packageName, plugin.className);
            try {
                bound = context.bindService(serviceBindIntent, this, Context.BIND_AUTO_CREATE);
            } catch (SecurityException se) {
                plugin.handleBindFailure( context );
            }
        }
    }

    /**
     * Screen-on updates (reason 5) are sent only if the plugin asked for them. Every other reason
     * is always sent.
     */
    public void requestUpdate(int reason) {
        boolean sendTrigger = true;
        // reason 5 is the screen turning on
        if (reason == DashClockExtension.UPDATE_REASON_SCREEN_ON) {
            sendTrigger = updateWhenScreenOn;
        }

        if (sendTrigger) {
            sendUpdate( reason );
        }
    }

    /**
     * With no service this only starts binding. The update is not queued; onServiceConnected sends
     * reason 1 once bound.
     */
    void sendUpdate(int reason) {

        if (service == null) {
            bindService(reason);

        } else {
            try {
                // Set before the remote call, so it stays true even if onUpdate throws.
                // onInitialize receives it on the next connection.
                hasUpdated = true;
                service.onUpdate(reason);
            } catch (RemoteException e) {
                Log.e("HomePluginServiceConnectionHelper",
                        "error loading data from package: " + plugin.packageName, e);
            }
        }
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        service = IExtension.Stub.asInterface(iBinder);
        try {
            // The plugin gets its callback before the first update. A RemoteException here also
            // skips that update.
            service.onInitialize( callback, hasUpdated );
            sendUpdate( DashClockExtension.UPDATE_REASON_INITIAL );
        } catch (RemoteException e) {
            Log.e("HomePluginServiceConnectionHelper",
                                "error loading data from package: " + plugin.packageName, e);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        service = null;
    }

    /**
     * Each publish restarts the 300000 ms (five minute) timer, so the periodic update runs only
     * after five minutes with no new data. A publish after release starts no timer.
     */
    void publishData(final ExtensionData data) {

        handler.post(new DataPublishRunnable(this, data));

        handler.removeCallbacks( periodicUpdate );
        if (bound) {
            handler.postDelayed(periodicUpdate, 300000L );
        }

    }

    public void onPluginChanged() {
    }

    /**
     * Unbinds the extension and stops the periodic update and the content observers.
     */
    void release() {
        handler.removeCallbacks(periodicUpdate);
        for (ContentObserver observer : observers.values()) {
            context.getContentResolver().unregisterContentObserver(observer);
        }
        observers.clear();
        service = null;
        if (bound) {
            bound = false;
            context.unbindService(this);
        }
    }
}
