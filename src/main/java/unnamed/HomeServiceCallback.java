/*
 * Binder interface through which a home plugin service sends tiles and field values back to the
 * host. A local subclass receives transactions in onTransact and unpacks them into setHomePlugins
 * and setFieldValues. The nested Proxy packs the same calls into parcels for a binder in another
 * process. Both sides must agree on DESCRIPTOR, the two transaction codes and the parcel layout.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.valvoria.appsisupport.internal.FieldValues;
import com.valvoria.appsisupport.internal.HomePlugin;

import java.util.List;

/**
 * The host's callback given to a home plugin service: it receives the plugin's tiles and their
 * values. asInterface gives a proxy when the host is in another process.
 */
public abstract class HomeServiceCallback extends Binder implements IInterface {

    static final String DESCRIPTOR = "com.valvoria.appsi.IHomeServiceCallback";
    /**
     * Codes start at Binder.FIRST_CALL_TRANSACTION; the proxy and onTransact must use the same
     * number for each call.
     */
    static final int CODE_SET_HOME_PLUGINS = FIRST_CALL_TRANSACTION;
    static final int CODE_SET_FIELD_VALUES = FIRST_CALL_TRANSACTION + 1;

    public HomeServiceCallback() {
        // Attaching the interface lets queryLocalInterface find this object when caller and callee
        // share a process.
        attachInterface(this, DESCRIPTOR);
    }

    public abstract void setHomePlugins(List<HomePlugin> plugins) throws RemoteException;

    public abstract void setFieldValues(int fieldId, FieldValues values) throws RemoteException;

    public static HomeServiceCallback asInterface(IBinder binder) {
        if (binder == null) return null;
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        // In the same process the object itself is returned, so calls are plain method calls with
        // no parceling.
        if (local instanceof HomeServiceCallback) {
            return (HomeServiceCallback) local;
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
            case CODE_SET_HOME_PLUGINS:
                data.enforceInterface(DESCRIPTOR);
                setHomePlugins(data.createTypedArrayList(HomePlugin.CREATOR));
                return true;
            case CODE_SET_FIELD_VALUES:
                data.enforceInterface(DESCRIPTOR);
                int fieldId = data.readInt();
                // A leading int marks whether FieldValues follows: 0 gives null, and any other
                // value reads the values. This mirrors the proxy's writes.
                setFieldValues(fieldId, data.readInt() != 0
                        ? FieldValues.CREATOR.createFromParcel(data) : null);
                return true;
        }
        // Unknown codes go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * Sends the calls to a host in another process (one way).
     */
    private static class Proxy extends HomeServiceCallback {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public IBinder asBinder() {
            return remote;
        }

        @Override
        public void setHomePlugins(List<HomePlugin> plugins) throws RemoteException {
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeTypedList(plugins);
                // With FLAG_ONEWAY and no reply parcel, the call returns without waiting for the
                // host, and errors thrown by the host do not come back.
                remote.transact(CODE_SET_HOME_PLUGINS, data, null, FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        }

        @Override
        public void setFieldValues(int fieldId, FieldValues values) throws RemoteException {
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeInt(fieldId);
                if (values != null) {
                    data.writeInt(1);
                    values.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
                remote.transact(CODE_SET_FIELD_VALUES, data, null, FLAG_ONEWAY);
            } finally {
                data.recycle();
            }
        }
    }
}
