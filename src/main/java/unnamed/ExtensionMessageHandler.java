/*
 * Runs on the connection's callback handler and carries out the requests the extension makes
 * through HandlerPublisher, which encodes each request as a message code. Code 1 publishes data, 2
 * adds content observers, 3 sets the screen-on flag and 4 drops all observers. It changes the
 * connection's observer map and flag directly. Unknown codes are ignored.
 */
package unnamed;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.apps.dashclock.api.ExtensionData;

class ExtensionMessageHandler implements Handler.Callback {

    final HomePluginConnection connection;

    ExtensionMessageHandler(HomePluginConnection connection) {
        this.connection = connection;
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case 1: {
                // The extension has published an update.

                connection.publishData( (ExtensionData) message.obj );
                break;
            }
            case 2: {
                // The extension requested content URI observation changes.

                String[] urisRequested = (String[]) message.obj;
                // A null array adds nothing, and each entry is parsed on its own, so one bad URI
                // does not stop the rest.
                if (urisRequested != null) {
                    Uri contentUri;
                    for (String uriRequested : urisRequested) {
                        try {
                            contentUri = Uri.parse(uriRequested);
                        } catch (Exception e) {
                            // Skip URIs that cannot be parsed
                            Log.e("DashClockDataLoaderHelper", "error", e);
                            continue;
                        }

                        // The map is keyed by the raw URI string, so a URI requested twice gets
                        // one observer; observers also watch descendant URIs and report on the
                        // connection's handler.
                        if (uriRequested != null
                            && !connection.observers.containsKey( uriRequested )) {
                            ContentChangeObserver observer = new ContentChangeObserver( connection, connection.handler );
                            connection.context.getContentResolver().registerContentObserver(contentUri, true, observer );
                            connection.observers.put(uriRequested, observer );
                        }
                    }
                }
                break;
            }
            case 3: {
                // The extension has requested to trigger updates when the screen turns on.
                connection.updateWhenScreenOn = message.arg1 == 1;
                break;
            }
            case 4: {
                // The extension has requested to remove content observers.
                if (!connection.observers.isEmpty()) {
                    for (ContentObserver observer : connection.observers.values()) {
                        connection.context.getContentResolver().unregisterContentObserver( observer );
                    }
                    connection.observers.clear();
                }
                break;
            }
        }
        // Returning true tells Handler the message was consumed, unknown codes included.
        return true;
    }
}
