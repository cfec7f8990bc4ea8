/*
 * Defines a binder interface with one call, setPushMsg, that passes a single string across
 * processes. Stub is the receiving side: it registers itself under DESCRIPTOR, and onTransact
 * unpacks incoming calls and forwards them to the subclass's setPushMsg. asInterface hands callers
 * the local Stub when the binder lives in the same process. Otherwise it wraps the remote binder
 * in Proxy, which packs the string into a Parcel and sends it with the same transaction code.
 */
package com.obnenia.app.UI;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 文件描述：消息推送服务接口
 * 
 * 
 */
public interface IObneniaService extends IInterface 
{


	void setPushMsg(String strMsg) throws RemoteException;

	public abstract static class Stub extends Binder implements IObneniaService 
	{
        private static final String DESCRIPTOR = "com.obnenia.app.UI.IObneniaService";

        /**
         * Sender and receiver must agree on this code: Proxy sends it and onTransact matches it.
         */
        static final int TRANSACTION_setPushMsg				= (IBinder.FIRST_CALL_TRANSACTION + 0);
        
        public Stub() 
        {
               this.attachInterface(this, DESCRIPTOR);
        }

        public static IObneniaService asInterface(IBinder obj) 
        {
        	if ( (obj == null ) )
               return null;
            // queryLocalInterface finds the object only within the same process, where calls skip
            // marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ( (iin != null) && (iin instanceof IObneniaService) )
                return ((IObneniaService) iin);
            return new IObneniaService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() 
        {
               return this;
        }
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException 
        {
             switch (code) 
             {
                   case INTERFACE_TRANSACTION: 
                   {
                          reply.writeString(DESCRIPTOR);
                          return true;
                   }  
                
                  
                   case TRANSACTION_setPushMsg:
                   {
                        // Rejects parcels not written with this descriptor token; the reads must
                        // follow the order Proxy writes, the token first and then the string.
                        data.enforceInterface(DESCRIPTOR);
                        String strMsg =  data.readString();
                        this.setPushMsg(strMsg);
                        reply.writeNoException();

                        return true;
                   }

     	      }
             return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IObneniaService 
        {
        	private IBinder mRemote;

        	Proxy(IBinder remote) 
        	{
        		mRemote = remote;
        	}

        	@Override
        	public IBinder asBinder() 
        	{
        		return mRemote;
        	}

        	public java.lang.String getInterfaceDescriptor() 
        	{
        		return DESCRIPTOR;
        	}
        	
        	@Override
        	public void setPushMsg(String strMsg) throws RemoteException 
        	{
        		Parcel _data = Parcel.obtain();
        		Parcel _reply = Parcel.obtain();
        		try 
        		{
        			_data.writeInterfaceToken(DESCRIPTOR);
        			_data.writeString(strMsg);
        			mRemote.transact(Stub.TRANSACTION_setPushMsg, _data, _reply, 0);
        			// Rethrows on this side any exception the remote reported; the finally block
        			// returns both parcels to the pool even when transact throws.
        			_reply.readException();
        		} 
        		finally 
        		{
        			_reply.recycle();
        			_data.recycle();
        		}
        	}
        }
	}
}
