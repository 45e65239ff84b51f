package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * A Service connection that will unbind itself from the context as soon as it is connected.
 */
public class SelfUnbindConnection implements ServiceConnection {
    Context context;

    /**
     * The context must be the same one bindService was called on, or unbindService throws.
     */
    public SelfUnbindConnection(Context context) {
        this.context = context;
    }

    /**
     * The binding lasts only until it connects. No disconnect callback needs handling after the
     * unbind.
     */
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // unbind myself, so I can be gone and not taking resources anymore.
        context.unbindService(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {

    }
}
