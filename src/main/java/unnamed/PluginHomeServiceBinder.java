/*
 * Binder side of PluginHomeService: each request builds a fresh collector or builder, lets the
 * service fill it, and pushes the result to the callback stored by initialize.
 */
package unnamed;

import android.os.RemoteException;
import android.util.Log;

class PluginHomeServiceBinder extends HomeServiceStub {

    final PluginHomeService service;
    private HomeServiceCallback callback;

    PluginHomeServiceBinder(PluginHomeService service) {
        this.service = service;
    }

    @Override
    public void initialize(HomeServiceCallback callback) {
        Log.d("AppsiHomeServiceProvider", "initialize");
        // initialize must run before the other calls; until then callback is null, and
        // getHomePlugins or getFieldValues throws NullPointerException after populating.
        this.callback = callback;
    }

    @Override
    public void getHomePlugins() throws RemoteException {
        Log.d("AppsiHomeServiceProvider", "getHomePlugins");
        final HomePluginCollector collector;
        if (service.getPackageName().equals("com.valvoria.appsi")) {
            collector = new HomePluginCollector(service);
        } else {
            collector = new HomePluginCollector(service);
        }

        service.populatePlugins(collector);
        // The collector's own list is passed, not a copy.
        callback.setHomePlugins(collector.getPlugins());
    }

    @Override
    public void getFieldValues(int fieldId, int instanceId) throws RemoteException {
        Log.d("AppsiHomeServiceProvider", "getFieldValues: " + fieldId);
        // A fresh FieldValuesBuilder is made per call, so values from earlier requests do not carry
        // over.
        FieldValuesBuilder fieldValues = new FieldValuesBuilder(service.getResources());
        service.populateFieldValues(fieldValues, fieldId, instanceId);
        callback.setFieldValues(fieldId, fieldValues.getFieldValues());
    }
}
