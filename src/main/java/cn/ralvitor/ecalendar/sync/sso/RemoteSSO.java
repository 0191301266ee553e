/*
 * Defines a Binder interface through which another process returns a token and a user id. On the
 * serving side, a subclass of Stub implements getToken and getUserId, and onTransact maps each
 * incoming transaction code to one of them. A client calls asInterface on the binder it received:
 * in the same process it gets that object directly, otherwise a Proxy2 that writes each call into
 * a Parcel and sends it to the remote side. Both sides must agree on the descriptor string and on
 * the two transaction codes.
 */
package cn.ralvitor.ecalendar.sync.sso;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 在另一个客户端返回授权信息的远程服务。
 */
public interface RemoteSSO extends IInterface{

	public static abstract class Stub extends Binder implements RemoteSSO {
		/**
		 * Written as the interface token by the proxy and checked by enforceInterface on the stub,
		 * so both ends must use the same string.
		 */
		private static final String DESCRIPTOR = "com.sina.sso.RemoteSSO";
		/**
		 * The proxy and stub both rely on these two consecutive codes, so swapping or shifting
		 * them would call the wrong method.
		 */
		static final int TRANSACTION_getToken = IBinder.FIRST_CALL_TRANSACTION;
		static final int TRANSACTION_getUserId = IBinder.FIRST_CALL_TRANSACTION + 1;
		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}
		/**
		 * Returns null for a null binder, the local object when the binder lives in this process,
		 * and otherwise a new proxy around the binder.
		 */
		public static RemoteSSO asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof RemoteSSO))) {
				return ((RemoteSSO) iin);
			}
			return new Proxy2(obj);
		}
		@Override
		public IBinder asBinder() {
			return this;
		}
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the standard descriptor query with this interface's descriptor.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_getToken: {
				// Rejects the call if the caller's interface token does not match the descriptor.
				data.enforceInterface(DESCRIPTOR);
		        String _result = getToken();
		        // The status is written before the value because the proxy calls readException
		        // before readString.
		        reply.writeNoException();
		        reply.writeString(_result);
		        return true;
			}
			case TRANSACTION_getUserId:{
				data.enforceInterface(DESCRIPTOR);
				String _result = getUserId();
		        reply.writeNoException();
		        reply.writeString(_result);
		        return true;
			}
			}
			// Codes this interface does not know are passed to the default Binder handling.
			return super.onTransact(code, data, reply, flags);
		}
		private static class Proxy2 implements RemoteSSO {
			private IBinder remote;

			Proxy2(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public String getToken() throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				String _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					// Flags of 0 make a blocking call that returns only after the remote side has
					// filled the reply.
					remote.transact(TRANSACTION_getToken, data, reply, 0);
					reply.readException();
					_result = reply.readString();
				} 
				finally {
					// The parcels are recycled in finally so they go back to the pool even when
					// transact or readException throws.
					reply.recycle();
					data.recycle();
				}
				
				return _result;
			}
			@Override
			public String getUserId() throws RemoteException {
				// Follows the same steps as getToken but sends the user id transaction code.
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				String _result;
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(TRANSACTION_getUserId, data, reply, 0);
					reply.readException();
					_result = reply.readString();
				} 
				finally {
					reply.recycle();
					data.recycle();
				}
				
				return _result;
			}
			
			
		}
	}

	String getToken() throws RemoteException;
	String getUserId() throws RemoteException;
}
