/*
 * Defines a Binder interface that sets and reads an integer status for an integer target across
 * processes. A service subclasses Stub and implements setStatus and getStatus, and clients call
 * asInterface on the IBinder they receive. Proxy writes the interface token and int arguments into
 * a Parcel and calls transact. Stub.onTransact checks the token, reads the ints back in the same
 * order and calls the implementation. Both sides must agree on argument order and on the two
 * transaction codes.
 */
package com.lanretix.extcontroldevice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IExtControlDevice extends IInterface {

	void setStatus(int i, int j) throws RemoteException;

	int getStatus(int i) throws RemoteException;

	public abstract static class Stub extends Binder implements com.lanretix.extcontroldevice.IExtControlDevice {

		private static final String DESCRIPTOR = "com.lanretix.extcontroldevice.IExtControlDevice";

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION, and Proxy and onTransact must use the
		 * same number for each method, so renumbering them breaks callers built against the old
		 * numbers.
		 */
		static final int TRANSACTION_setStatus = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getStatus = IBinder.FIRST_CALL_TRANSACTION + 1;

		/**
		 * Construct the stub at attach it to the interface.
		 */
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an com.lanretix.extcontroldevice.IExtControlDevice
		 * interface, generating a proxy if needed.
		 */
		public static com.lanretix.extcontroldevice.IExtControlDevice asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			android.os.IInterface iin = (android.os.IInterface) obj.queryLocalInterface(DESCRIPTOR);
			// A non-null local interface means the binder lives in this process, so calls go
			// straight to the object without marshalling through a Proxy.
			if (((iin != null) && (iin instanceof com.lanretix.extcontroldevice.IExtControlDevice))) {
				return ((com.lanretix.extcontroldevice.IExtControlDevice) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_setStatus: {
					// Throws instead of reading arguments when the Parcel's leading token is not
					// DESCRIPTOR, so a Parcel meant for another interface is never decoded as this
					// one.
					data.enforceInterface(DESCRIPTOR);
					int in_target = data.readInt();
					int in_cmd = data.readInt();
					this.setStatus(in_target, in_cmd);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_getStatus: {
					data.enforceInterface(DESCRIPTOR);
					int in_target = data.readInt();
					int result = this.getStatus(in_target);
					// The no-exception marker must come before the result, because Proxy calls
					// readException before readInt.
					reply.writeNoException();
					reply.writeInt(result);
					return true;
				}
			}
			// Any code other than these three goes to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements com.lanretix.extcontroldevice.IExtControlDevice {

			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void setStatus(int in_target, int in_cmd) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(in_target);
					_data.writeInt(in_cmd);
					mRemote.transact(Stub.TRANSACTION_setStatus, _data, _reply, 0);
					// Rethrows an exception that the remote side wrote into the reply, so a
					// failure inside the service surfaces in the caller.
					_reply.readException();
				} finally {
					// Parcels come from a shared pool and are recycled in finally, so they go back
					// even when transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getStatus(int in_target) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				int _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(in_target);
					mRemote.transact(Stub.TRANSACTION_getStatus, _data, _reply, 0);
					_reply.readException();
					_result = _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}

}
