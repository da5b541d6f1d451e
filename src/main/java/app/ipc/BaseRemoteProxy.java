/*
 * Client-side helpers for a Binder interface: a subclass gets a request parcel stamped with the
 * descriptor from obtainRequest, fills it, then sends it through one of the three transact
 * methods. Every transact method recycles the request parcel, so callers must not touch it after
 * sending; only transactForResult hands a reply back, and the caller then owns it.
 */
package app.ipc;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BaseRemoteProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected BaseRemoteProxy(IBinder remoteObj, String desc) {
        this.remote = remoteObj;
        this.descriptor = desc;
    }

    /**
     * Sends with FLAG_ONEWAY and no reply parcel, so the call returns without waiting; a
     * RemoteException is rethrown unchecked, which lets this method omit a throws clause.
     */
    protected final void transactOneway(int code, Parcel request) {
        try {
            remote.transact(code, request, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            throw rethrowUnchecked(e);
        } finally {
            request.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    protected final Parcel obtainRequest() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(descriptor);
        return parcel;
    }

    /**
     * On success the caller gets the reply already past its exception header and must recycle it;
     * if readException rethrows a remote failure as a RuntimeException, the reply is recycled here
     * before the exception propagates.
     */
    protected final Parcel transactForResult(int code, Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, request, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            request.recycle();
        }
    }

    /**
     * Like transactForResult but discards the reply, recycling both parcels whatever the outcome;
     * readException still surfaces an exception the remote side wrote.
     */
    protected final void transactWithCode(int code, Parcel request) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, request, reply, 0);
            reply.readException();
        } finally {
            request.recycle();
            reply.recycle();
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original checked exception escapes unchanged; the
        // RuntimeException return type only lets callers write throw rethrowUnchecked(e).
        throw (T) thrown;
    }
}
