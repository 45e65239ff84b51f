/*
 * Base for listeners that reload the EditorItem list whenever a home-updated broadcast arrives
 * through BroadcastHub. register loads the current items once and passes them to onPluginsUpdated
 * if they are non-null, then subscribes. ReceiverProxy forwards each broadcast to dispatchIntent,
 * which reloads the items and calls onPluginsUpdated again.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;

public abstract class HomeUpdateListener {

    private BroadcastReceiver receiver = new ReceiverProxy(this);
    private Context context;

    public HomeUpdateListener(Context context) {
        this.context = context;
    }

    protected void register(Context context) {

        // load the plugins we have so far
        List<EditorItem> plugins = EditorItemFilter.loadItems(context);
        if (plugins != null) {
            onPluginsUpdated( plugins );
        }

        BroadcastHub hub = BroadcastHub.getInstance( context );
        IntentFilter f = new IntentFilter( "com.valvoria.appsi.home.ACTION_HOME_UPDATED" );
        hub.register( receiver, f );

    }

    /**
     * Stops listening; the owner calls it when it is discarded.
     */
    public void unregister() {
        BroadcastHub.getInstance(context).unregisterReceiver(receiver);
    }

    protected final void dispatchIntent(Context context, Intent intent) {
        if ("com.valvoria.appsi.home.ACTION_HOME_UPDATED".equals( intent.getAction() )) {
            // Unlike register, this passes the loaded list on without a null check, so
            // onPluginsUpdated can receive null from here.
            List<EditorItem> items = EditorItemFilter.loadItems( context );
            onPluginsUpdated( items );
        }
    }

    protected abstract void onPluginsUpdated(List<EditorItem> plugins);
}
