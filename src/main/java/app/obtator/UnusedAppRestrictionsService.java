/*
 * Defines a Binder interface with one call, registerCallback, and an abstract stub that receives
 * transactions and dispatches them to that call; subclasses supply registerCallback.
 */
package app.obtator;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UnusedAppRestrictionsService extends IInterface {
    void registerCallback(UnusedAppRestrictionsCallback callback);

    public static abstract class UnusedAppRestrictionsStub extends Binder implements UnusedAppRestrictionsService {
        public UnusedAppRestrictionsStub() {
            attachInterface(this, "androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes 1 through 16777215 must carry the descriptor as their interface token;
            // enforceInterface throws a SecurityException if it differs.
            if (code >= 1 && code <= 16777215) {
                data.enforceInterface("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
            }
            // Code 1 reads the caller's binder, wraps it as a callback and registers it. Code
            // 1598968902 answers with the descriptor string, and any other code goes to Binder's
            // default handling.
            if (code != 1598968902) {
                if (code != 1) {
                    return super.onTransact(code, data, reply, flags);
                }
                registerCallback(UnusedAppRestrictionsCallback.Proxy.asInterface(data.readStrongBinder()));
                return true;
            }
            reply.writeString("androidx.core.app.unusedapprestrictions.IUnusedAppRestrictionsBackportService");
            return true;
        }
    }
}
