/*
 * Defines a Binder interface through which a client calls a socket service: register or unregister
 * a callback, send content to a destination, connect and disconnect. Each proxy method writes the
 * interface token and its arguments into a Parcel, makes a blocking transact call and rethrows any
 * exception the remote side recorded in the reply. On the receiving side, onTransact checks the
 * token, reads the arguments in the same order, calls the abstract method of the stub's subclass
 * and writes a no-exception reply. asInterface hands back the local object when caller and service
 * share a process, so calls skip parceling.
 */
package com.skplanet.ec2sdk.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SocketService2 extends IInterface
{
	/** Local-side IPC implementation stub class. */
	public static abstract class SocketServiceStub extends Binder implements SocketService2
	{
		/**
		 * Written as the interface token by every proxy call and checked by enforceInterface, so
		 * both sides must use the same string.
		 */
		private static final String DESCRIPTOR = "com.skplanet.ec2sdk.service.ISocketService";

		/** Construct the stub and attach it to the interface. */
		public SocketServiceStub()
		{
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into a SocketService2 interface,
		 * generating a proxy if needed.
		 */
		public static SocketService2 asInterface(IBinder obj)
		{
			if ((obj == null))
			{
				return null;
			}
			// Non-null only when obj is a Binder in this process attached under DESCRIPTOR, as the
			// stub constructor does.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin!=null)&&(iin instanceof SocketService2)))
			{
				return ((SocketService2)iin);
			}
			return new SocketServiceStub.SocketServiceProxy(obj);
		}

		@Override public IBinder asBinder()
		{
			return this;
		}

		public static SocketService2 getDefaultImpl() {
			// Null unless code assigns SocketServiceProxy.defaultImpl; the proxies consult it only
			// when a transaction returns false.
			return SocketServiceStub.SocketServiceProxy.defaultImpl;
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
			case TRANSACTION_registerCallback:
			{
				data.enforceInterface(DESCRIPTOR);
				SocketServiceCallback _arg0;
				// A null strong binder gives a null callback here, because asInterface returns
				// null for it.
				_arg0 = SocketServiceCallback.SocketServiceCallbackStub.asInterface(data.readStrongBinder());
				this.registerCallback(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterCallback:
			{
				data.enforceInterface(DESCRIPTOR);
				SocketServiceCallback _arg0;
				_arg0 = SocketServiceCallback.SocketServiceCallbackStub.asInterface(data.readStrongBinder());
				this.unregisterCallback(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_sendMessage:
			{
				data.enforceInterface(DESCRIPTOR);
				String _arg0;
				// Destination first, then content, matching the write order in the proxy's
				// sendMessage; swapping either side swaps the arguments.
				_arg0 = data.readString();
				String _arg1;
				_arg1 = data.readString();
				this.sendMessage(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_connect:
			{
				data.enforceInterface(DESCRIPTOR);
				this.connect();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_disconnect:
			{
				data.enforceInterface(DESCRIPTOR);
				this.disconnect();
				reply.writeNoException();
				return true;
			}
			}
			// Any other code is passed to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class SocketServiceProxy implements SocketService2
		{
			private IBinder remote;

			SocketServiceProxy(IBinder remote)
			{
				this.remote = remote;
			}

			@Override public IBinder asBinder()
			{
				return remote;
			}

			@Override public void registerCallback(SocketServiceCallback callback) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder rather than skipped, so the stub
					// still calls registerCallback with null.
					_data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
					// Flags 0 makes this a two-way call: the thread blocks until the stub has
					// written the reply.
					boolean _status = remote.transact(SocketServiceStub.TRANSACTION_registerCallback, _data, _reply, 0);
					// A false status means the remote side did not handle the code; if a default
					// implementation is set the call is repeated on it and the reply is not read.
					if (!_status && SocketServiceStub.getDefaultImpl() != null) {
						SocketServiceStub.getDefaultImpl().registerCallback(callback);
						return;
					}
					// Throws locally the exception the stub recorded in the reply; after
					// writeNoException it returns normally.
					_reply.readException();
				}
				finally
				{
					// In finally so both pooled Parcels are returned even when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			public static SocketService2 defaultImpl;

			@Override public void unregisterCallback(SocketServiceCallback callback) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((callback!=null))?(callback.asBinder()):(null)));
					boolean _status = remote.transact(SocketServiceStub.TRANSACTION_unregisterCallback, _data, _reply, 0);
					if (!_status && SocketServiceStub.getDefaultImpl() != null) {
						SocketServiceStub.getDefaultImpl().unregisterCallback(callback);
						return;
					}
					_reply.readException();
				}
				finally
				{

					_reply.recycle();
					_data.recycle();
				}
			}

			@Override public void sendMessage(String destination, String content) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(destination);
					_data.writeString(content);
					boolean _status = remote.transact(SocketServiceStub.TRANSACTION_sendMessage, _data, _reply, 0);
					if (!_status && SocketServiceStub.getDefaultImpl() != null) {
						SocketServiceStub.getDefaultImpl().sendMessage(destination, content);
						return;
					}
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override public void connect() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _status = remote.transact(SocketServiceStub.TRANSACTION_connect, _data, _reply, 0);
					if (!_status && SocketServiceStub.getDefaultImpl() != null) {
						SocketServiceStub.getDefaultImpl().connect();
						return;
					}
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override public void disconnect() throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _status = remote.transact(SocketServiceStub.TRANSACTION_disconnect, _data, _reply, 0);
					if (!_status && SocketServiceStub.getDefaultImpl() != null) {
						SocketServiceStub.getDefaultImpl().disconnect();
						return;
					}
					_reply.readException();
				}
				finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}
		}
		/**
		 * Both sides identify each method by its offset from FIRST_CALL_TRANSACTION, so changing
		 * an offset breaks calls between a proxy and a stub that disagree.
		 */
		static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_sendMessage = (IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_connect = (IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_disconnect = (IBinder.FIRST_CALL_TRANSACTION + 4);
	}

	public void registerCallback(SocketServiceCallback callback) throws RemoteException;

	public void unregisterCallback(SocketServiceCallback callback) throws RemoteException;

	public void sendMessage(String destination, String content) throws RemoteException;

	public void connect() throws RemoteException;

	public void disconnect() throws RemoteException;
}
