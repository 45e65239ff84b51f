/*
 * Binds lazily to one package's home plugin service and forwards scan and field value requests to
 * it, queuing them while no binder is held. scanPlugins and requestFieldValues record what is
 * wanted and call bind. onServiceConnected hands the callback to the service with initialize, then
 * replays the queued scan and field ids. Answers come back through the inner Callback, which posts
 * them to the main thread and on to AdapterRegistry.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.valvoria.appsisupport.internal.FieldValues;
import com.valvoria.appsisupport.internal.HomePlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * The connection to one package's home plugin service (action
 * com.valvoria.appsi.APPSI_HOME_PLUGIN). Requests made before the service is bound wait for it.
 */
public class HomePluginAdapter implements ServiceConnection {

    /**
     * The application context is kept, so the binding does not hold on to the calling activity.
     */
    private final Context context;
    private final String packageName;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HomeServiceCallback callback = new Callback();
    /**
     * Null until onServiceConnected and again after a disconnect; while it is null, requests are
     * queued instead of sent.
     */
    private HomeServiceStub service;
    /**
     * Set once a bindService call has returned true and cleared on disconnect; bind returns early
     * while it is set, so repeated requests do not bind twice.
     */
    private boolean binding;
    private boolean scanPending;
    /**
     * Distinct field ids waiting for a connection; requesting the same id twice before binding
     * queues it once.
     */
    private final List<Integer> pendingFieldIds = new ArrayList<Integer>();

    HomePluginAdapter(Context context, String packageName) {
        this.context = context.getApplicationContext();
        this.packageName = packageName;
    }

    /**
     * Asks the plugin for its home plugins; listeners get them in onHomePluginsLoaded.
     */
    public void scanPlugins() {
        if (service == null) {
            scanPending = true;
            bind();
            return;
        }
        try {
            service.getHomePlugins();
        } catch (RemoteException e) {
            Log.w("HomePluginAdapter", "error scanning " + packageName, e);
        }
    }

    /**
     * Asks the plugin for a tile's values; listeners get them in onFieldValuesChanged.
     */
    public void requestFieldValues(int fieldId) {
        if (service == null) {
            if (!pendingFieldIds.contains(fieldId)) {
                pendingFieldIds.add(fieldId);
            }
            bind();
            return;
        }
        try {
            // The instance id sent from here is always 0.
            service.getFieldValues(fieldId, 0);
        } catch (RemoteException e) {
            Log.w("HomePluginAdapter", "error loading values of " + packageName, e);
        }
    }

    private void bind() {
        if (binding) return;
        Intent intent = new Intent("com.valvoria.appsi.APPSI_HOME_PLUGIN");
        intent.setPackage(packageName);
        try {
            // bindService returns false when nothing in the package answers the action; binding
            // then stays false, so the next request tries again.
            binding = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.w("HomePluginAdapter", "can't bind " + packageName, e);
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = HomeServiceStub.asInterface(binder);
        try {
            service.initialize(callback);
        } catch (RemoteException e) {
            Log.w("HomePluginAdapter", "error initializing " + packageName, e);
            // When initialize fails, the queued scan flag and field ids are left in place.
            return;
        }
        if (scanPending) {
            scanPending = false;
            scanPlugins();
        }
        // A snapshot is taken and the queue cleared before replaying; with service now set, each
        // replayed request is sent directly instead of being queued again.
        List<Integer> fieldIds = new ArrayList<Integer>(pendingFieldIds);
        pendingFieldIds.clear();
        for (int fieldId : fieldIds) {
            requestFieldValues(fieldId);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service = null;
        binding = false;
    }

    /**
     * Receives the plugin's answers, possibly on a binder thread, and hands them to the
     * listeners on the main thread.
     */
    private class Callback extends HomeServiceCallback {
        @Override
        public void setHomePlugins(final List<HomePlugin> plugins) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AdapterRegistry.dispatchPlugins(packageName, plugins);
                }
            });
        }

        @Override
        public void setFieldValues(final int fieldId, final FieldValues values) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AdapterRegistry.dispatchFieldValues(packageName, fieldId, values);
                }
            });
        }
    }
}
