/*
 * Defines the one-way Binder callback through which the service pushes a received message, as a
 * type string and a messages string, to a client. The proxy sends both strings without waiting for
 * a reply, and the stub's onTransact reads them in the same order and calls onMessageReceived on
 * its subclass.
 */
package com.skplanet.ec2sdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SocketServiceCallback extends IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class SocketServiceCallbackStub extends Binder implements SocketServiceCallback
	{
		/**
		 * Must match on both sides; the proxy writes it as the token and the stub checks it with
		 * enforceInterface.
		 */
		private static final String DESCRIPTOR = "com.skplanet.ec2sdk.service.ISocketServiceCallback";

		/** Construct the stub and attach it to the interface. */
		public SocketServiceCallbackStub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into a SocketServiceCallback interface,
		 * generating a proxy if needed.
		 */
		public static SocketServiceCallback asInterface(IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof SocketServiceCallback)))
			{
				return ((SocketServiceCallback)iin);
			}
			return new SocketServiceCallbackStub.SocketServiceCallbackProxy(obj);
		}

		@Override public IBinder asBinder()
		{
			return this;
		}

		public static SocketServiceCallback getDefaultImpl() {
			return SocketServiceCallbackProxy.defaultImpl;
		}

		/** {@inheritDoc} */
		@Override public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			switch (code)
			{
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onMessageReceived:
			{
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				_arg0 = data.readString();
				String _arg1;
				_arg1 = data.readString();
				this.onMessageReceived(_arg0, _arg1);
				// No reply is written, because the proxy sends this code one-way and passes no
				// reply Parcel.
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class SocketServiceCallbackProxy implements SocketServiceCallback
		{
			private IBinder remote;

			SocketServiceCallbackProxy(IBinder remote)
			{
				this.remote = remote;
			}

			@Override public IBinder asBinder()
			{
				return remote;
			}

			@Override public void onMessageReceived(String type, String messages) throws RemoteException
			{
				// Only a request Parcel is obtained, since a one-way transaction has no reply to
				// read.
				Parcel _data = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(type);
					_data.writeString(messages);
					// FLAG_ONEWAY makes transact return without waiting for the stub to run, so
					// exceptions thrown by the receiver do not reach this caller.
					boolean _status = remote.transact(SocketServiceCallbackStub.TRANSACTION_onMessageReceived, _data, null, IBinder.FLAG_ONEWAY);
					if (!_status && SocketServiceCallbackStub.getDefaultImpl() != null) {
						SocketServiceCallbackStub.getDefaultImpl().onMessageReceived(type, messages);
						return;
					}
				}
				finally
				{
					_data.recycle();
				}
			}

			public static SocketServiceCallback defaultImpl;
		}
		static final int TRANSACTION_onMessageReceived = (IBinder.FIRST_CALL_TRANSACTION + 0);
	}

	public void onMessageReceived(String type, String messages) throws RemoteException;
}
