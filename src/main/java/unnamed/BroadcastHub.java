/*
 * In-process broadcasting keeps two indexes in step: each receiver maps to the filters it
 * registered, and each action maps to the records, a filter with its receiver, that listen for it.
 * All three collections are guarded by the receivers map's monitor. An intent is looked up by its
 * action first, then checked against each filter with IntentFilter.match. Queued intents wait in
 * pending until flush copies and clears them under the lock, then delivers them outside it, so a
 * receiver may register, unregister or send again from onReceive.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * In-process broadcasts: receivers registered here get the intents sent here, on the main
 * thread. sendBroadcast queues the intent and delivers it from the main looper (message 1 of
 * {@link MessageHandler}); dispatch delivers at once.
 */
public class BroadcastHub {

    private static final Object lock = new Object();

    /**
     * Built once from the application context, so the hub does not hold on to whatever context is
     * passed to getInstance.
     */
    private static BroadcastHub instance;

    private final Context appContext;

    /**
     * Besides mapping each receiver to its filters, this map is the lock for itself, actions and
     * pending.
     */
    private final HashMap<BroadcastReceiver, ArrayList<IntentFilter>> receivers =
            new HashMap<BroadcastReceiver, ArrayList<IntentFilter>>();

    /**
     * A filter with N actions puts its one record under N keys here.
     */
    private final HashMap<String, ArrayList<ReceiverRecord>> actions =
            new HashMap<String, ArrayList<ReceiverRecord>>();

    private final ArrayList<Intent> pending = new ArrayList<Intent>();

    private final Handler handler;

    public static BroadcastHub getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new BroadcastHub(context.getApplicationContext());
            }
            return instance;
        }
    }

    private BroadcastHub(Context context) {
        appContext = context;
        handler = new MessageHandler(this, context.getMainLooper());
    }

    public void register(BroadcastReceiver receiver, IntentFilter filter) {
        registerReceiver(receiver, filter);
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (receivers) {
            ReceiverRecord record = new ReceiverRecord(filter, receiver);
            ArrayList<IntentFilter> filters = receivers.get(receiver);
            if (filters == null) {
                filters = new ArrayList<IntentFilter>(1);
                receivers.put(receiver, filters);
            }
            filters.add(filter);
            // A filter with no actions is kept in receivers but is never listed under any action,
            // so it never matches.
            for (int i = 0; i < filter.countActions(); i++) {
                String action = filter.getAction(i);
                ArrayList<ReceiverRecord> entries = actions.get(action);
                if (entries == null) {
                    entries = new ArrayList<ReceiverRecord>(1);
                    actions.put(action, entries);
                }
                entries.add(record);
            }
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (receivers) {
            // Removing the receiver first makes an unknown or already removed receiver return
            // without touching actions.
            ArrayList<IntentFilter> filters = receivers.remove(receiver);
            if (filters == null) {
                return;
            }
            for (IntentFilter filter : filters) {
                for (int i = 0; i < filter.countActions(); i++) {
                    ArrayList<ReceiverRecord> entries = actions.get(filter.getAction(i));
                    if (entries == null) {
                        continue;
                    }
                    // Walks backwards so remove(k) does not shift records not yet visited; the
                    // identity test drops every record of this receiver under the action, not just
                    // this filter's.
                    for (int k = entries.size() - 1; k >= 0; k--) {
                        if (entries.get(k).receiver == receiver) {
                            entries.remove(k);
                        }
                    }
                    // Empty lists are dropped so matching finds null and returns early.
                    if (entries.isEmpty()) {
                        actions.remove(filter.getAction(i));
                    }
                }
            }
        }
    }

    /**
     * Queues the intent for delivery on the main thread. Returns whether any receiver matched.
     */
    public boolean sendBroadcast(Intent intent) {
        synchronized (receivers) {
            if (matching(intent).isEmpty()) {
                return false;
            }
            pending.add(intent);
            // Only one message 1 is kept in the queue; later sends just add to pending, and a
            // single flush delivers them all.
            if (!handler.hasMessages(1)) {
                handler.sendEmptyMessage(1);
            }
            return true;
        }
    }

    /**
     * Delivers the intent now, on the calling thread.
     */
    public void dispatch(Intent intent) {
        ArrayList<ReceiverRecord> targets;
        // Targets are copied under the lock and called outside it, so onReceive can change
        // registrations without deadlock.
        synchronized (receivers) {
            targets = matching(intent);
        }
        for (ReceiverRecord record : targets) {
            record.receiver.onReceive(appContext, intent);
        }
    }

    /**
     * Delivers the queued intents.
     */
    void flush() {
        // Repeats because receivers may send while being called; those intents land in pending and
        // the next pass delivers them.
        while (true) {
            Intent[] intents;
            synchronized (receivers) {
                if (pending.isEmpty()) {
                    return;
                }
                intents = pending.toArray(new Intent[pending.size()]);
                pending.clear();
            }
            for (Intent intent : intents) {
                dispatch(intent);
            }
        }
    }

    private ArrayList<ReceiverRecord> matching(Intent intent) {
        ArrayList<ReceiverRecord> result = new ArrayList<ReceiverRecord>();
        ArrayList<ReceiverRecord> entries = actions.get(intent.getAction());
        if (entries == null) {
            return result;
        }
        for (ReceiverRecord record : entries) {
            // The flag marks a record already taken in this pass, so a record listed twice under
            // one action, from a filter naming it twice, is delivered once; the flags are cleared
            // below.
            if (record.registered) {
                continue;
            }
            int match = record.filter.match(intent.getAction(), intent.resolveTypeIfNeeded(
                    appContext.getContentResolver()), intent.getScheme(), intent.getData(),
                    intent.getCategories(), "BroadcastHub");
            // IntentFilter.match gives a negative code when nothing matches.
            if (match >= 0) {
                result.add(record);
                record.registered = true;
            }
        }
        for (ReceiverRecord record : result) {
            record.registered = false;
        }
        return result;
    }
}
