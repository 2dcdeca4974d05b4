/*
 * Declares a remote pinpad service interface and the Binder plumbing that carries its calls
 * between processes. A caller turns an IBinder into an IPinpad with Stub.asInterface. In the same
 * process this returns the service object itself; otherwise it returns a Proxy that packs each
 * argument into a Parcel and sends it with a transaction code. On the service side,
 * Stub.onTransact reads the arguments back in the same order, calls the concrete implementation
 * and writes the result into the reply. When a transaction is not handled, each Proxy method can
 * hand the call to one process-wide fallback registered with setDefaultImpl; Default is a
 * do-nothing implementation of every method.
 */
package com.icbc.smartpos.deviceservice.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Key loading, MAC and track encryption, PIN entry control and error lookup. Each method can throw
 * RemoteException because a Proxy may carry the call to another process.
 */
public interface IPinpad extends IInterface {
    byte[] calcMAC(int keyId, byte[] data) throws RemoteException;

    byte[] encryptTrackData(int mode, int keyId, byte[] trackData) throws RemoteException;

    String getLastError() throws RemoteException;

    boolean isKeyExist(int keyType, int keyId) throws RemoteException;

    boolean loadEncryptMainKey(int keyId, byte[] encryptKey, byte[] checkValue) throws RemoteException;

    boolean loadMainKey(int keyId, byte[] data, byte[] checkValue) throws RemoteException;

    boolean loadTEK(int keyId, byte[] data, byte[] checkValue) throws RemoteException;

    boolean loadWorkKey(int keyType, int mkId, int workKeyId, byte[] workKey, byte[] checkValue) throws RemoteException;

    /**
     * The Bundle may be null; the Proxy sends a presence flag for it. The listener crosses the
     * process boundary as a binder, so the service can call back into the caller's process.
     */
    void startPinInput(int keyId, Bundle bundle, PinInputListener pinInputListener) throws RemoteException;

    void stopPinInput() throws RemoteException;

    void submitPinInput() throws RemoteException;

    /**
     * Base class for the service side. A concrete service extends Stub and implements the IPinpad
     * methods, and Binder routes incoming transactions to onTransact, which unpacks them and calls
     * those methods.
     */
    abstract class Stub extends Binder implements IPinpad {
        /**
         * Written as the interface token by every Proxy call and checked by every onTransact case,
         * so both ends must use the same string or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.icbc.smartpos.deviceservice.aidl.IPinpad";
        /**
         * Transaction codes shared by Proxy and onTransact; they do not follow the order of the
         * interface methods. Changing one value breaks calls between processes built with
         * different values.
         */
        static final int TRANSACTION_calcMAC = 6;
        static final int TRANSACTION_encryptTrackData = 7;
        static final int TRANSACTION_getLastError = 11;
        static final int TRANSACTION_isKeyExist = 1;
        static final int TRANSACTION_loadEncryptMainKey = 3;
        static final int TRANSACTION_loadMainKey = 4;
        static final int TRANSACTION_loadTEK = 2;
        static final int TRANSACTION_loadWorkKey = 5;
        static final int TRANSACTION_startPinInput = 8;
        static final int TRANSACTION_stopPinInput = 10;
        static final int TRANSACTION_submitPinInput = 9;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface find it, which is how
         * asInterface skips the Proxy for callers in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. A binder whose local interface is an IPinpad is returned
         * directly, so its calls become plain method calls. Any other binder, typically one from
         * another process, is wrapped in a new Proxy.
         */
        public static IPinpad asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IPinpad)) {
                return new Proxy(iBinder);
            }
            return (IPinpad) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Unpacks one incoming call. Each case checks the interface token, reads the arguments in
         * the order the Proxy wrote them, calls the implementation, writes the no-exception marker
         * and then the result, and returns true to mark the code as handled.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the Binder query for the interface name. It is answered by
            // writing only the descriptor, without an exception header, and must be checked before
            // the switch.
            if (code != INTERFACE_TRANSACTION) {
                switch (code) {
                    case TRANSACTION_isKeyExist:
                        // Throws if the caller's token is not DESCRIPTOR, so a parcel meant for
                        // another interface is never read as pinpad arguments.
                        data.enforceInterface(DESCRIPTOR);
                        // Java evaluates arguments left to right, so the first readInt is keyType
                        // and the second keyId, matching the Proxy's write order.
                        boolean isKeyExist = isKeyExist(data.readInt(), data.readInt());
                        reply.writeNoException();
                        // A boolean travels as an int, 1 for true. The proxy treats any nonzero
                        // value as true.
                        reply.writeInt(isKeyExist ? 1 : 0);
                        return true;
                    case TRANSACTION_loadTEK:
                        data.enforceInterface(DESCRIPTOR);
                        // createByteArray returns null when the sender wrote a null array, so the
                        // implementation must accept null key data and check values.
                        boolean loadTEK = loadTEK(data.readInt(), data.createByteArray(), data.createByteArray());
                        reply.writeNoException();
                        reply.writeInt(loadTEK ? 1 : 0);
                        return true;
                    case TRANSACTION_loadEncryptMainKey:
                        data.enforceInterface(DESCRIPTOR);
                        boolean loadEncryptMainKey = loadEncryptMainKey(data.readInt(), data.createByteArray(), data.createByteArray());
                        reply.writeNoException();
                        reply.writeInt(loadEncryptMainKey ? 1 : 0);
                        return true;
                    case TRANSACTION_loadMainKey:
                        data.enforceInterface(DESCRIPTOR);
                        boolean loadMainKey = loadMainKey(data.readInt(), data.createByteArray(), data.createByteArray());
                        reply.writeNoException();
                        reply.writeInt(loadMainKey ? 1 : 0);
                        return true;
                    case TRANSACTION_loadWorkKey:
                        data.enforceInterface(DESCRIPTOR);
                        // Five values are read in the exact order the Proxy wrote them: keyType,
                        // mkId, workKeyId, workKey, checkValue. Reordering either side shifts
                        // every later field.
                        boolean loadWorkKey = loadWorkKey(data.readInt(), data.readInt(), data.readInt(), data.createByteArray(), data.createByteArray());
                        reply.writeNoException();
                        reply.writeInt(loadWorkKey ? 1 : 0);
                        return true;
                    case TRANSACTION_calcMAC:
                        data.enforceInterface(DESCRIPTOR);
                        byte[] calcMAC = calcMAC(data.readInt(), data.createByteArray());
                        reply.writeNoException();
                        // A null MAC result is written as a null array and comes back as null from
                        // createByteArray on the Proxy side.
                        reply.writeByteArray(calcMAC);
                        return true;
                    case TRANSACTION_encryptTrackData:
                        data.enforceInterface(DESCRIPTOR);
                        byte[] encryptTrackData = encryptTrackData(data.readInt(), data.readInt(), data.createByteArray());
                        reply.writeNoException();
                        reply.writeByteArray(encryptTrackData);
                        return true;
                    case TRANSACTION_startPinInput:
                        data.enforceInterface(DESCRIPTOR);
                        int keyId = data.readInt();
                        Bundle bundle = null;
                        // A nonzero flag means a Bundle follows. With a zero flag no Bundle bytes
                        // were written, so none are read and the next value is the listener
                        // binder.
                        if (data.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(data);
                        }
                        // The binder is converted back into a listener, so the implementation
                        // receives a callable listener rather than a raw IBinder.
                        startPinInput(keyId, bundle, PinInputListener.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_submitPinInput:
                        data.enforceInterface(DESCRIPTOR);
                        // Takes no arguments and returns nothing, so the reply carries only the
                        // no-exception marker.
                        submitPinInput();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_stopPinInput:
                        data.enforceInterface(DESCRIPTOR);
                        stopPinInput();
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getLastError:
                        data.enforceInterface(DESCRIPTOR);
                        String lastError = getLastError();
                        reply.writeNoException();
                        // writeString accepts null, so a null error text reaches the caller as
                        // null.
                        reply.writeString(lastError);
                        return true;
                    default:
                        // Unknown codes go to Binder's default handling, which returns false for
                        // codes it does not know. A Proxy sees that false from transact and then
                        // tries the default implementation.
                        return super.onTransact(code, data, reply, flags);
                }
            }
            // Only INTERFACE_TRANSACTION reaches here, because the switch returns in every other
            // case.
            reply.writeString(DESCRIPTOR);
            return true;
        }

        /**
         * Only the first non-null implementation is accepted. Later calls and null arguments
         * return false and leave the current fallback in place, so it cannot be replaced once set.
         */
        public static boolean setDefaultImpl(IPinpad iPinpad) {
            if (Proxy.sDefaultImpl != null || iPinpad == null) {
                return false;
            }
            Proxy.sDefaultImpl = iPinpad;
            return true;
        }

        public static IPinpad getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Client-side implementation that turns each IPinpad call into one synchronous transaction
         * on mRemote. It always obtains two Parcels and recycles both in finally, even when
         * transact or readException throws.
         */
        private static class Proxy implements IPinpad {
            /**
             * Shared by every Proxy in the process and set through Stub.setDefaultImpl. It is used
             * only when transact returns false.
             */
            public static IPinpad sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            /**
             * Returns the remote binder, so passing this Proxy to asInterface again yields another
             * Proxy over the same binder.
             */
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public boolean isKeyExist(int keyType, int keyId) throws RemoteException {
                // Starts as true and is cleared only when the reply int is 0, so any nonzero
                // reply, such as 1, reads as true.
                boolean result = true;
                Parcel request = Parcel.obtain();
                Parcel response = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeInt(keyType);
                    request.writeInt(keyId);
                    // Flags 0 make the call synchronous, so it blocks until the reply is filled. A
                    // false return with a registered fallback sends the call to that fallback with
                    // the original arguments. A false return without a fallback falls through and
                    // reads the reply parcel anyway.
                    if (!this.mRemote.transact(Stub.TRANSACTION_isKeyExist, request, response, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isKeyExist(keyType, keyId);
                    }
                    // Throws the exception recorded in the reply when the remote side wrote one in
                    // place of the no-exception marker; the result int is read only after that
                    // check passes.
                    response.readException();
                    if (response.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    response.recycle();
                    request.recycle();
                }
            }

            @Override
            public boolean loadTEK(int index, byte[] encryptKeyValue, byte[] checkValue) throws RemoteException {
                boolean result = true;
                Parcel request = Parcel.obtain();
                Parcel response = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeInt(index);
                    // writeByteArray also accepts null, which the stub reads back as a null array.
                    request.writeByteArray(encryptKeyValue);
                    request.writeByteArray(checkValue);
                    if (!this.mRemote.transact(Stub.TRANSACTION_loadTEK, request, response, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().loadTEK(index, encryptKeyValue, checkValue);
                    }
                    response.readException();
                    if (response.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    response.recycle();
                    request.recycle();
                }
            }

            @Override
            public boolean loadEncryptMainKey(int index, byte[] encryptKeyValue, byte[] checkValue) throws RemoteException {
                boolean result = true;
                Parcel request = Parcel.obtain();
                Parcel response = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeInt(index);
                    request.writeByteArray(encryptKeyValue);
                    request.writeByteArray(checkValue);
                    // The main-key load uses the same pattern as loadTEK and differs only in its
                    // transaction code, so the stub dispatches both through separate cases.
                    if (!this.mRemote.transact(Stub.TRANSACTION_loadEncryptMainKey, request, response, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().loadEncryptMainKey(index, encryptKeyValue, checkValue);
                    }
                    response.readException();
                    if (response.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    response.recycle();
                    request.recycle();
                }
            }

            @Override
            public boolean loadMainKey(int index, byte[] keyValue, byte[] checkValue) throws RemoteException {
                boolean result = true;
                Parcel request = Parcel.obtain();
                Parcel response = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeInt(index);
                    request.writeByteArray(keyValue);
                    request.writeByteArray(checkValue);
                    if (!this.mRemote.transact(Stub.TRANSACTION_loadMainKey, request, response, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().loadMainKey(index, keyValue, checkValue);
                    }
                    response.readException();
                    if (response.readInt() == 0) {
                        result = false;
                    }
                    return result;
                } finally {
                    response.recycle();
                    request.recycle();
                }
            }

            @Override
            public boolean loadWorkKey(int keyType, int mkId, int workKeyId, byte[] workKey, byte[] checkValue) throws RemoteException {
                boolean result = true;
                Parcel request = Parcel.obtain();
                Parcel response = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeInt(keyType);
                    request.writeInt(mkId);
                    request.writeInt(workKeyId);
                    request.writeByteArray(workKey);
                    request.writeByteArray(checkValue);
                    // The fallback receives the same five arguments in the same order as the
                    // parcel.
                    if (!this.mRemote.transact(Stub.TRANSACTION_loadWorkKey, request, response, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().loadWorkKey(keyType, mkId, workKeyId, workKey, checkValue);
                    }
                    response.readException();
                    if(response.readInt() == 0) {
                    	result = false;
                    }
                    return result;
                } finally {
                    response.recycle();
                    request.recycle();
                }
            }

            @Override
            public byte[] calcMAC(int keyIndex, byte[] data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel response = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeInt(keyIndex);
                    request.writeByteArray(data);
                    if (!this.mRemote.transact(Stub.TRANSACTION_calcMAC, request, response, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().calcMAC(keyIndex, data);
                    }
                    response.readException();
                    // createByteArray returns a new array, so the result stays valid after the
                    // reply parcel is recycled in finally.
                    return response.createByteArray();
                } finally {
                    response.recycle();
                    request.recycle();
                }
            }

            @Override
            public byte[] encryptTrackData(int type, int keyIndex, byte[] data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel response = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeInt(type);
                    request.writeInt(keyIndex);
                    request.writeByteArray(data);
                    // A false transact with no fallback continues to readException and
                    // createByteArray on the reply parcel.
                    if (!this.mRemote.transact(Stub.TRANSACTION_encryptTrackData, request, response, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().encryptTrackData(type, keyIndex, data);
                    }
                    response.readException();
                    return response.createByteArray();
                } finally {
                    response.recycle();
                    request.recycle();
                }
            }

            @Override
            public void startPinInput(int index, Bundle data, PinInputListener listener) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel response = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    request.writeInt(index);
                    // Writes the presence flag the stub reads before the Bundle. This is 1 for a
                    // Bundle and 0 for null, so a null Bundle costs one int on the wire.
                    if (data != null) {
                        request.writeInt(1);
                        data.writeToParcel(request, 0);
                    } else {
                        request.writeInt(0);
                    }
                    // A null listener is sent as a null binder. The stub then passes a null binder
                    // to PinInputListener.Stub.asInterface.
                    request.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // The condition is the reverse of the returning methods: readException runs
                    // when the call was handled or no fallback exists, and the fallback runs only
                    // when transact returned false and one is registered.
                    if (this.mRemote.transact(Stub.TRANSACTION_startPinInput, request, response, 0) || Stub.getDefaultImpl() == null) {
                        response.readException();
                    } else {
                        Stub.getDefaultImpl().startPinInput(index, data, listener);
                    }
                } finally {
                    response.recycle();
                    request.recycle();
                }
            }

            @Override
            public void submitPinInput() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel response = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The call has no arguments, so the request carries only the interface token.
                    if (this.mRemote.transact(Stub.TRANSACTION_submitPinInput, request, response, 0) || Stub.getDefaultImpl() == null) {
                        response.readException();
                    } else {
                        Stub.getDefaultImpl().submitPinInput();
                    }
                } finally {
                    response.recycle();
                    request.recycle();
                }
            }

            @Override
            public void stopPinInput() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel response = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Uses the same branching as submitPinInput; the result is an exception or
                    // nothing.
                    if (this.mRemote.transact(Stub.TRANSACTION_stopPinInput, request, response, 0) || Stub.getDefaultImpl() == null) {
                        response.readException();
                    } else {
                        Stub.getDefaultImpl().stopPinInput();
                    }
                } finally {
                    response.recycle();
                    request.recycle();
                }
            }

            @Override
            public String getLastError() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel response = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    String lastError;
                    // The string is read only after readException succeeds. When the fallback is
                    // used, the reply parcel is left unread.
                    if (this.mRemote.transact(Stub.TRANSACTION_getLastError, request, response, 0) || Stub.getDefaultImpl() == null) {
                        response.readException();
                        lastError = response.readString();
                    } else {
                        lastError = Stub.getDefaultImpl().getLastError();
                    }
                    return lastError;
                } finally {
                    response.recycle();
                    request.recycle();
                }
            }
        }
    }

    /**
     * Every query returns false or null and every void call does nothing. It is one possible
     * argument for Stub.setDefaultImpl, giving failed transactions a harmless answer in place of
     * reading an empty reply.
     */
    class Default implements IPinpad {
        @Override
        public boolean isKeyExist(int keyType, int keyId) throws RemoteException {
            // Reports every key as absent, whatever type or id is given.
            return false;
        }

        @Override
        public boolean loadTEK(int keyId, byte[] data, byte[] checkValue) throws RemoteException {
            return false;
        }

        @Override
        public boolean loadEncryptMainKey(int keyId, byte[] encryptKey, byte[] checkValue) throws RemoteException {
            return false;
        }

        @Override
        public boolean loadMainKey(int keyId, byte[] data, byte[] checkValue) throws RemoteException {
            return false;
        }

        @Override
        public boolean loadWorkKey(int keyType, int mkId, int workKeyId, byte[] workKey, byte[] checkValue) throws RemoteException {
            return false;
        }

        @Override
        public byte[] calcMAC(int keyId, byte[] data) throws RemoteException {
            // Callers of the fallback get null, not an empty array, and must check for it.
            return null;
        }

        @Override
        public byte[] encryptTrackData(int mode, int keyId, byte[] trackData) throws RemoteException {
            return null;
        }

        /**
         * Does nothing, so no listener callback is made through this implementation.
         */
        @Override
        public void startPinInput(int keyId, Bundle bundle, PinInputListener pinInputListener) throws RemoteException {
        }

        @Override
        public void submitPinInput() throws RemoteException {
        }

        @Override
        public void stopPinInput() throws RemoteException {
        }

        @Override
        public String getLastError() throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            // Has no binder, so this object cannot be sent to another process or wrapped by
            // asInterface.
            return null;
        }
    }
}
