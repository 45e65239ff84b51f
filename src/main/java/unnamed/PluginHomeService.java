/*
 * Base Service for home plugins: the constructor builds one PluginHomeServiceBinder, the final
 * onBind returns it for every bind, and that binder calls the two abstract populate methods a
 * subclass supplies.
 */
package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class PluginHomeService extends Service {
    private final HomeServiceStub provider;

    public PluginHomeService() {
        provider = new PluginHomeServiceBinder(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return provider;
    }

    protected abstract void populatePlugins(HomePluginCollector collector);

    protected abstract void populateFieldValues(FieldValuesBuilder fieldValues, int fieldId, int instanceId);
}
