/*
 * Binder interface of a home plugin service, used by the host to hand over its callback and to ask
 * for tiles and their values. In the plugin process the subclass receives the calls through
 * onTransact. In the host, asInterface wraps a remote binder in the nested Proxy, which writes
 * each call into a parcel. HomePluginAdapter calls initialize before any other request, passing
 * the callback that receives the answers.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder of a home plugin service. In the plugin's process the calls arrive at the
 * subclass; in the host's, asInterface gives a proxy that sends them over the binder.
 */
public abstract class HomeServiceStub extends Binder implements IInterface {

    static final String DESCRIPTOR = "com.valvoria.appsi.IHomeService";
    /**
     * Transaction numbers shared by Proxy and onTransact; changing one side alone breaks the other
     * process.
     */
    static final int CODE_INITIALIZE = FIRST_CALL_TRANSACTION;
    static final int CODE_GET_HOME_PLUGINS = FIRST_CALL_TRANSACTION + 1;
    static final int CODE_GET_FIELD_VALUES = FIRST_CALL_TRANSACTION + 2;

    public HomeServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public abstract void initialize(HomeServiceCallback callback) throws RemoteException;

    public abstract void getHomePlugins() throws RemoteException;

    public abstract void getFieldValues(int fieldId, int instanceId) throws RemoteException;

    public static HomeServiceStub asInterface(IBinder binder) {
        if (binder == null) return null;
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        if (local instanceof HomeServiceStub) {
            // Callers in the same process get the service object directly.
            return (HomeServiceStub) local;
        }
        return new Proxy(binder);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        switch (code) {
            case CODE_INITIALIZE:
                data.enforceInterface(DESCRIPTOR);
                // The callback arrives as a binder and is wrapped by
                // HomeServiceCallback.asInterface, which gives a proxy when the host lives in
                // another process.
                initialize(HomeServiceCallback.asInterface(data.readStrongBinder()));
                return true;
            case CODE_GET_HOME_PLUGINS:
                data.enforceInterface(DESCRIPTOR);
                getHomePlugins();
                return true;
            case CODE_GET_FIELD_VALUES:
                data.enforceInterface(DESCRIPTOR);
                // Java evaluates arguments left to right, so the first int read is the field id
                // and the second the instance id, the order in which Proxy writes them.
                getFieldValues(data.readInt(), data.readInt());
                return true;
        }
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * Sends the calls to a service in another process (one way).
     */
    private static class Proxy extends HomeServiceStub {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void initialize(HomeServiceCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                // For a local callback, asBinder returns the callback itself, so the service
                // process receives a binder it can call back through.
                data.writeStrongBinder(callback.asBinder());
                // One-way: the host does not wait for the service, and the reply parcel is null.
                remote.transact(CODE_INITIALIZE, data, null, FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        }

        @Override
        public void getHomePlugins() throws RemoteException {
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                remote.transact(CODE_GET_HOME_PLUGINS, data, null, FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        }

        @Override
        public void getFieldValues(int fieldId, int instanceId) throws RemoteException {
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(fieldId);
                data.writeInt(instanceId);
                remote.transact(CODE_GET_FIELD_VALUES, data, null, FLAG_ONEWAY);
            } finally {
                // Parcels come from a pool, so each one is recycled in finally, even when transact
                // throws.
                data.recycle();
            }
        }
    }
}
