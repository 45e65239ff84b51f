/*
 * Alias for the platform remote-control display interface, adding no members.
 */
package unnamed;

import android.media.IRemoteControlDisplay;

public interface RemoteDisplay extends IRemoteControlDisplay{
}
