/*
 * Declares a remote interface of nineteen card-reading and transaction-flow methods, plus the
 * Binder plumbing that carries them between processes. A client turns a service IBinder into an
 * IPBOC with Stub.asInterface; across processes that gives a Proxy, which writes the interface
 * token and the arguments into a Parcel, sends it under a transaction code, then reads back an
 * exception marker and any result. On the service side a Stub subclass gets the Parcel in
 * onTransact, checks the token, reads the arguments in the same order, calls its own method and
 * writes the reply. Listener and handler objects travel as binders so the service can call back
 * into the client's process. A process-wide default implementation, set once through
 * setDefaultImpl, takes over any call whose transaction the remote side reports as not handled;
 * Default does nothing for every method.
 */
package com.icbc.smartpos.deviceservice.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import java.util.List;

/**
 * Every method declares RemoteException because a Proxy call crosses a process boundary; a caller
 * in the service's own process calls the implementation directly, with no parceling.
 */
public interface IPBOC
  extends IInterface
{
  public abstract void abortPBOC()
    throws RemoteException;
  
  /**
   * cardOption may be null; it is then sent as a 0 flag with no Bundle after it, and the service
   * receives null. The listener goes over as a binder so the service can call back into the
   * caller's process.
   */
  public abstract void checkCard(Bundle cardOption, int timeout, CheckCardListener listener)
    throws RemoteException;
  
  /**
   * A null tag array is written as length -1 and arrives at the service as null, not as an empty
   * array.
   */
  public abstract String getAidParams(String[] taglist)
    throws RemoteException;
  
  public abstract String getAppTLVList(String[] taglist)
    throws RemoteException;
  
  public abstract CandidateAppInfo getCandidateAppInfo()
    throws RemoteException;
  
  /**
   * Unlike getPBOCData, the value comes back as raw bytes; a null array written by the service
   * reaches the caller as null.
   */
  public abstract byte[] getCardData(String tagName)
    throws RemoteException;
  
  public abstract String getPBOCData(String tagName)
    throws RemoteException;
  
  /**
   * The amount is sent as a full 8-byte long and is not range-checked here, so zero and negative
   * values reach the service unchanged.
   */
  public abstract void importAmount(long amount)
    throws RemoteException;
  
  public abstract void importAppSelect(int index)
    throws RemoteException;
  
  /**
   * The boolean crosses the wire as an int, 1 for true and 0 for false.
   */
  public abstract void importCardConfirmResult(boolean pass)
    throws RemoteException;
  
  public abstract void importCertConfirmResult(int option)
    throws RemoteException;
  
  public abstract void importPin(int option, byte[] pin)
    throws RemoteException;
  
  public abstract void inputOnlineResult(Bundle onlineResult, OnlineResultHandler handler)
    throws RemoteException;
  
  public abstract void readUPCard(UPCardListener listener)
    throws RemoteException;
  
  /**
   * Across processes the service receives a new ArrayList built from the parcel, so its changes
   * never reach the caller's list; a same-process caller skips the parcel and hands over its own
   * list object.
   */
  public abstract void setEMVData(List<String> tlvList)
    throws RemoteException;
  
  public abstract void startPBOC(int transType, Bundle intent, PBOCHandler handler)
    throws RemoteException;
  
  public abstract void stopCheckCard()
    throws RemoteException;
  
  /**
   * Nothing in this interface limits the operation and aidType ints; they pass through unchanged,
   * and the boolean result crosses the wire as 1 or 0.
   */
  public abstract boolean updateAID(int operation, int aidType, String aid)
    throws RemoteException;
  
  public abstract boolean updateRID(int operation, String rid)
    throws RemoteException;
  
  /**
   * Service implementations extend Stub and supply the IPBOC methods; Stub is the Binder object
   * that receives calls and dispatches them by transaction code.
   */
  public static abstract class Stub
    extends Binder
    implements IPBOC
  {
    /**
     * Used three ways: as the key for attachInterface and queryLocalInterface, as the token each
     * Proxy request begins with and enforceInterface checks, and as the reply to
     * INTERFACE_TRANSACTION.
     */
    private static final String DESCRIPTOR = "com.icbc.smartpos.deviceservice.aidl.IPBOC";
    /**
     * Transaction codes are the wire contract and are not in declaration order. onTransact and the
     * proxy both use these names, so a change here must also be made in every client built against
     * this interface.
     */
    static final int TRANSACTION_abortPBOC = 5;
    /**
     * The codes cover 1 to 19 with no gaps or repeats, so the lowest equals
     * IBinder.FIRST_CALL_TRANSACTION and all lie below the system codes that the default branch of
     * onTransact passes to Binder.
     */
    static final int TRANSACTION_checkCard = 1;
    static final int TRANSACTION_getAidParams = 7;
    static final int TRANSACTION_getAppTLVList = 16;
    static final int TRANSACTION_getCandidateAppInfo = 19;
    static final int TRANSACTION_getCardData = 17;
    static final int TRANSACTION_getPBOCData = 18;
    static final int TRANSACTION_importAmount = 9;
    static final int TRANSACTION_importAppSelect = 10;
    static final int TRANSACTION_importCardConfirmResult = 13;
    static final int TRANSACTION_importCertConfirmResult = 12;
    static final int TRANSACTION_importPin = 11;
    static final int TRANSACTION_inputOnlineResult = 14;
    static final int TRANSACTION_readUPCard = 3;
    static final int TRANSACTION_setEMVData = 15;
    static final int TRANSACTION_startPBOC = 4;
    static final int TRANSACTION_stopCheckCard = 2;
    static final int TRANSACTION_updateAID = 6;
    static final int TRANSACTION_updateRID = 8;
    
    public Stub()
    {
      // Registering this object under DESCRIPTOR is what lets asInterface, given this same binder
      // inside the service's process, return the object itself instead of wrapping it in a Proxy.
      attachInterface(this, DESCRIPTOR);
    }
    
    /**
     * Gives null for null input, the local object when one is registered under DESCRIPTOR, and
     * otherwise a new Proxy; each call for a remote binder wraps a fresh Proxy, and none is
     * cached.
     */
    public static IPBOC asInterface(IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // The instanceof check keeps a local interface registered under the same descriptor but of
      // another type from being cast; such a binder is wrapped in a Proxy instead.
      if ((iin != null) && ((iin instanceof IPBOC))) {
        return (IPBOC)iin;
      }
      return new Proxy(obj);
    }
    
    public static IPBOC getDefaultImpl()
    {
      // Returns null until setDefaultImpl has succeeded once.
      return Proxy.sDefaultImpl;
    }
    
    /**
     * Only the first non-null implementation is kept: a later call, or any call with null, returns
     * false and leaves the current default, and nothing here clears it. The default is shared by
     * every Proxy in the process, not held per binder.
     */
    public static boolean setDefaultImpl(IPBOC impl)
    {
      if ((Proxy.sDefaultImpl == null) && (impl != null))
      {
        Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Each case reads its arguments in exactly the order the matching Proxy method wrote them,
     * then writes the no-exception marker ahead of any result; reading in a different order would
     * misread the parcel instead of failing with a clear error.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // The interface transaction: reply with the descriptor
      if (code != INTERFACE_TRANSACTION) {
        switch (code)
        {
        default: 
          // Unlisted codes, system ones included, go to Binder, which returns false for a code it
          // does not know; the caller's transact then reports that false status.
          return super.onTransact(code, data, reply, flags);
        case TRANSACTION_getCandidateAppInfo: 
          // enforceInterface reads the token the Proxy wrote first and throws SecurityException if
          // it is not DESCRIPTOR, so it has to be the first read in every case.
          data.enforceInterface(DESCRIPTOR);
          CandidateAppInfo candidateAppInfo = getCandidateAppInfo();
          // The marker must come before the result, because the Proxy calls readException before
          // it reads any returned value.
          reply.writeNoException();
          // Null is sent as a single 0 int with no object after it; the Proxy reads this int first
          // to decide whether to call CREATOR.
          if (candidateAppInfo != null)
          {
            reply.writeInt(1);
            // The flag marks the object as a return value rather than an argument.
            candidateAppInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else
          {
            reply.writeInt(0);
          }
          return true;
        case TRANSACTION_getPBOCData: 
          data.enforceInterface(DESCRIPTOR);
          String pbocData = getPBOCData(data.readString());
          reply.writeNoException();
          reply.writeString(pbocData);
          return true;
        case TRANSACTION_getCardData: 
          data.enforceInterface(DESCRIPTOR);
          byte[] cardData = getCardData(data.readString());
          reply.writeNoException();
          reply.writeByteArray(cardData);
          return true;
        case TRANSACTION_getAppTLVList: 
          data.enforceInterface(DESCRIPTOR);
          // createStringArray returns null when the Proxy wrote a null array, so the
          // implementation has to accept a null tag list.
          String appTlvList = getAppTLVList(data.createStringArray());
          reply.writeNoException();
          reply.writeString(appTlvList);
          return true;
        case TRANSACTION_setEMVData: 
          data.enforceInterface(DESCRIPTOR);
          // A new ArrayList is built here from the parcel, or null if the caller sent a null list.
          setEMVData(data.createStringArrayList());
          reply.writeNoException();
          return true;
        case TRANSACTION_inputOnlineResult: 
          data.enforceInterface(DESCRIPTOR);
          Bundle onlineResult;
          // Flag 1 means a Bundle follows in the parcel; flag 0 means none was written and nothing
          // more is read for it.
          if (data.readInt() != 0) {
            onlineResult = Bundle.CREATOR.createFromParcel(data);
          } else {
            onlineResult = null;
          }
          // The handler binder comes after the Bundle, the same order Proxy.inputOnlineResult
          // writes them.
          inputOnlineResult(onlineResult, OnlineResultHandler.Stub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          return true;
        case TRANSACTION_importCardConfirmResult: 
          data.enforceInterface(DESCRIPTOR);
          // Any non-zero int counts as true, though the Proxy only ever writes 1 or 0.
          importCardConfirmResult(data.readInt() != 0);
          reply.writeNoException();
          return true;
        case TRANSACTION_importCertConfirmResult: 
          data.enforceInterface(DESCRIPTOR);
          importCertConfirmResult(data.readInt());
          reply.writeNoException();
          return true;
        case TRANSACTION_importPin: 
          data.enforceInterface(DESCRIPTOR);
          // Java evaluates arguments left to right, so the option int is read before the byte
          // array, in the order the Proxy wrote them.
          importPin(data.readInt(), data.createByteArray());
          reply.writeNoException();
          return true;
        case TRANSACTION_importAppSelect: 
          data.enforceInterface(DESCRIPTOR);
          importAppSelect(data.readInt());
          reply.writeNoException();
          return true;
        case TRANSACTION_importAmount: 
          data.enforceInterface(DESCRIPTOR);
          // readLong takes the full 8 bytes that Proxy.importAmount wrote with writeLong.
          importAmount(data.readLong());
          reply.writeNoException();
          return true;
        case TRANSACTION_updateRID: 
          data.enforceInterface(DESCRIPTOR);
          // The operation is taken from the parcel before the string, in the order the Proxy
          // wrote them.
          boolean ridUpdated = updateRID(data.readInt(), data.readString());
          reply.writeNoException();
          // The boolean result goes back as 1 or 0; the Proxy treats any non-zero int as true.
          reply.writeInt(ridUpdated ? 1 : 0);
          return true;
        case TRANSACTION_getAidParams: 
          data.enforceInterface(DESCRIPTOR);
          String aidParams = getAidParams(data.createStringArray());
          reply.writeNoException();
          reply.writeString(aidParams);
          return true;
        case TRANSACTION_updateAID: 
          data.enforceInterface(DESCRIPTOR);
          // Arguments are evaluated left to right, so the first readInt yields operation and the
          // second aidType. Example: updateAID(1, 2, s) writes 1, 2, s and is read back as
          // operation 1, aidType 2, aid s.
          boolean aidUpdated = updateAID(data.readInt(), data.readInt(), data.readString());
          reply.writeNoException();
          reply.writeInt(aidUpdated ? 1 : 0);
          return true;
        case TRANSACTION_abortPBOC: 
          data.enforceInterface(DESCRIPTOR);
          abortPBOC();
          reply.writeNoException();
          return true;
        case TRANSACTION_startPBOC: 
          data.enforceInterface(DESCRIPTOR);
          // transType is read into a local first because it comes before the Bundle flag in the
          // parcel.
          int transType = data.readInt();
          Bundle intent;
          if (data.readInt() != 0) {
            intent = Bundle.CREATOR.createFromParcel(data);
          } else {
            intent = null;
          }
          startPBOC(transType, intent, PBOCHandler.Stub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          return true;
        case TRANSACTION_readUPCard: 
          data.enforceInterface(DESCRIPTOR);
          // The listener binder is the only argument after the token.
          readUPCard(UPCardListener.Stub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          return true;
        case TRANSACTION_stopCheckCard: 
          data.enforceInterface(DESCRIPTOR);
          stopCheckCard();
          reply.writeNoException();
          return true;
        case TRANSACTION_checkCard: 
          data.enforceInterface(DESCRIPTOR);
          Bundle cardOption;
          if (data.readInt() != 0) {
            cardOption = Bundle.CREATOR.createFromParcel(data);
          } else {
            cardOption = null;
          }
          // Example: a null cardOption with timeout 30 puts token, 0, 30 and the binder in the
          // parcel; flag 0 skips the Bundle read, so the next readInt yields 30.
          checkCard(cardOption, data.readInt(), CheckCardListener.Stub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          return true;
        }
      }
      // Reached only for INTERFACE_TRANSACTION; the reply holds the descriptor alone, with no
      // no-exception marker in front of it.
      reply.writeString(DESCRIPTOR);
      return true;
    }
    
    private static class Proxy
      implements IPBOC
    {
      /**
       * Static, so one default is shared by every Proxy instance; it is assigned only through
       * Stub.setDefaultImpl.
       */
      public static IPBOC sDefaultImpl;
      /**
       * The remote binder every call is sent to; asBinder returns it, so passing this Proxy into
       * another binder call sends the original binder and not a new one.
       */
      private IBinder mRemote;
      
      Proxy(IBinder remote) {
        mRemote = remote;
      }
      
      public IBinder asBinder() {
        return mRemote;
      }
      
      public void abortPBOC() throws RemoteException {
        // Parcel.obtain takes parcels from a shared pool; the finally block hands them back
        // however the method exits, including when transact or readException throws.
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Flags 0 make a two-way call: this thread waits until the service's onTransact returns
          // and the reply parcel is filled.
          boolean _status = mRemote.transact(Stub.TRANSACTION_abortPBOC, _data, _reply, 0);
          // The fallback runs only when transact returns false and a default is set; the default
          // gets the original arguments, not the parcel. Without a default the method goes on to
          // readException.
          if (!_status && IPBOC.Stub.getDefaultImpl() != null) {
            IPBOC.Stub.getDefaultImpl().abortPBOC();
            return;
          }
          // readException rethrows an exception the service side wrote into the reply in place of
          // the no-exception marker.
          _reply.readException();
          return;
        }
        finally {
          // After recycling, neither parcel may be touched, because the pool can hand it to
          // another caller.
          _reply.recycle();
          _data.recycle();
        }
      }
      
      public void checkCard(Bundle cardOption, int timeout, CheckCardListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          if (cardOption != null) {
            _data.writeInt(1);
            cardOption.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          _data.writeInt(timeout);
          // A null listener is sent as a null binder rather than being left out, so the parcel
          // layout stays the same.
          IBinder _aidl_stub = null;
          if (listener != null) {
            _aidl_stub = listener.asBinder();
          }
          _data.writeStrongBinder(_aidl_stub);
          // Write order above is flag, Bundle, timeout, listener binder. It must stay in step with
          // its case in onTransact.
          boolean _status = mRemote.transact(Stub.TRANSACTION_checkCard, _data, _reply, 0);
          if (!_status && IPBOC.Stub.getDefaultImpl() != null) {
            IPBOC.Stub.getDefaultImpl().checkCard(cardOption, timeout, listener);
            return;
          }
          _reply.readException();
          return;
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      
      public String getAidParams(String[] taglist) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // writeStringArray writes the length and then each string; a null array is written as
          // length -1 and read back as null.
          _data.writeStringArray(taglist);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getAidParams, _data, _reply, 0);
          if (!_status && IPBOC.Stub.getDefaultImpl() != null) {
            // The default's own result is returned; nothing is read from the reply in this case.
            return IPBOC.Stub.getDefaultImpl().getAidParams(taglist);
          } 
          _reply.readException();
          // The string is read only after readException, since the service wrote it after the
          // marker.
          String _result = _reply.readString();
          return _result;
        }
        finally {
          _reply.recycle();
          _data.recycle();
        } 
      }
      
      public String getAppTLVList(String[] taglist) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStringArray(taglist);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getAppTLVList, _data, _reply, 0);
          if (!_status && IPBOC.Stub.getDefaultImpl() != null) {
            return IPBOC.Stub.getDefaultImpl().getAppTLVList(taglist);
          } 
          _reply.readException();
          String _result = _reply.readString();
          return _result;
        }
        finally {
          _reply.recycle();
          _data.recycle();
        } 
      }
      
      public CandidateAppInfo getCandidateAppInfo() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getCandidateAppInfo, _data, _reply, 0);
          if (!_status && IPBOC.Stub.getDefaultImpl() != null) {
            return IPBOC.Stub.getDefaultImpl().getCandidateAppInfo();
          } 
          _reply.readException();
          // Flag 0 gives null without calling CREATOR; any other value means a CandidateAppInfo
          // follows and is built from the reply.
          CandidateAppInfo candidateAppInfo = 0 != _reply.readInt() ? CandidateAppInfo.CREATOR.createFromParcel(_reply) : null;
          return candidateAppInfo;
        }
        finally {
          _reply.recycle();
          _data.recycle();
        } 
      }
      
      public byte[] getCardData(String tagName) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(tagName);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getCardData, _data, _reply, 0);
          if (!_status && IPBOC.Stub.getDefaultImpl() != null) {
            return IPBOC.Stub.getDefaultImpl().getCardData(tagName);
          } 
          _reply.readException();
          // createByteArray returns null if the service returned a null array.
          byte[] _result = _reply.createByteArray();
          return _result;
        }
        finally {
          _reply.recycle();
          _data.recycle();
        } 
      }
      
      /**
       * Not part of IPBOC; it exists only on Proxy and returns the same DESCRIPTOR the Stub
       * checks.
       */
      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }
      
      public String getPBOCData(String tagName) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(tagName);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getPBOCData, _data, _reply, 0);
          if (!_status && IPBOC.Stub.getDefaultImpl() != null) {
            return IPBOC.Stub.getDefaultImpl().getPBOCData(tagName);
          } 
          _reply.readException();
          String _result = _reply.readString();
          return _result;
        }
        finally {
          _reply.recycle();
          _data.recycle();
        } 
      }
      
      public void importAmount(long amount) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeLong(amount);
          boolean _status = mRemote.transact(Stub.TRANSACTION_importAmount, _data, _reply, 0);
          if (!_status && IPBOC.Stub.getDefaultImpl() != null) {
            IPBOC.Stub.getDefaultImpl().importAmount(amount);
            return;
          }
          _reply.readException();
          return;
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      
      public void importAppSelect(int index) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(index);
          boolean _status = mRemote.transact(Stub.TRANSACTION_importAppSelect, _data, _reply, 0);
          if (!_status && IPBOC.Stub.getDefaultImpl() != null) {
            IPBOC.Stub.getDefaultImpl().importAppSelect(index);
            return;
          }
          _reply.readException();
          return;
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      
      public void importCardConfirmResult(boolean pass) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          // The boolean is turned into an int because that is how it is written to the parcel.
          // Example: pass true is written as 1, and onTransact reads 1 != 0 as true.
          int _arg0;
          _data.writeInterfaceToken(DESCRIPTOR);
          if (pass) {
            _arg0 = 1;
          } else {
            _arg0 = 0;
          } 
          _data.writeInt(_arg0);
          boolean _status = mRemote.transact(Stub.TRANSACTION_importCardConfirmResult, _data, _reply, 0);
          if (!_status && IPBOC.Stub.getDefaultImpl() != null) {
            IPBOC.Stub.getDefaultImpl().importCardConfirmResult(pass);
            return;
          } 
          _reply.readException();
          return;
        }
        finally {
          _reply.recycle();
          _data.recycle();
        } 
      }
      
      public void importCertConfirmResult(int option) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The option int is passed through unchanged; any value is accepted here.
          _data.writeInt(option);
          boolean _status = mRemote.transact(Stub.TRANSACTION_importCertConfirmResult, _data, _reply, 0);
          if (!_status && IPBOC.Stub.getDefaultImpl() != null) {
            IPBOC.Stub.getDefaultImpl().importCertConfirmResult(option);
            return;
          }
          _reply.readException();
          return;
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      
      public void importPin(int option, byte[] pin) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(option);
          // Written after the option int, matching the read order in its case of onTransact. A null
          // PIN is sent as length -1.
          _data.writeByteArray(pin);
          boolean _status = mRemote.transact(Stub.TRANSACTION_importPin, _data, _reply, 0);
          if (!_status && IPBOC.Stub.getDefaultImpl() != null) {
            IPBOC.Stub.getDefaultImpl().importPin(option, pin);
            return;
          }
          _reply.readException();
          return;
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      
      public void inputOnlineResult(Bundle onlineResult, OnlineResultHandler handler) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Flag and then Bundle, the layout onTransact expects for inputOnlineResult.
          if (onlineResult != null) {
            _data.writeInt(1);
            onlineResult.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          IBinder _aidl_stub = null;
          if (handler != null) {
            _aidl_stub = handler.asBinder();
          }
          // The handler binder is written last, after the Bundle or its 0 flag.
          _data.writeStrongBinder(_aidl_stub);
          boolean _status = mRemote.transact(Stub.TRANSACTION_inputOnlineResult, _data, _reply, 0);
          if (!_status && IPBOC.Stub.getDefaultImpl() != null) {
            IPBOC.Stub.getDefaultImpl().inputOnlineResult(onlineResult, handler);
            return;
          }
          _reply.readException();
          return;
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      
      public void readUPCard(UPCardListener listener) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          IBinder _aidl_stub = null;
          if (listener != null) {
            _aidl_stub = listener.asBinder();
          }
          // A null listener becomes a null binder.
          _data.writeStrongBinder(_aidl_stub);
          boolean _status = mRemote.transact(Stub.TRANSACTION_readUPCard, _data, _reply, 0);
          if (!_status && IPBOC.Stub.getDefaultImpl() != null) {
            IPBOC.Stub.getDefaultImpl().readUPCard(listener);
            return;
          }
          _reply.readException();
          return;
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      
      public void setEMVData(List<String> tlvList) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // writeStringList writes the size and then each string; a null list is written as -1 and
          // comes back as null from createStringArrayList.
          _data.writeStringList(tlvList);
          boolean _status = mRemote.transact(Stub.TRANSACTION_setEMVData, _data, _reply, 0);
          if (!_status && IPBOC.Stub.getDefaultImpl() != null) {
            IPBOC.Stub.getDefaultImpl().setEMVData(tlvList);
            return;
          }
          _reply.readException();
          return;
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      
      public void startPBOC(int transType, Bundle intent, PBOCHandler handler) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // transType goes first, ahead of the Bundle presence flag, matching its case in
          // onTransact.
          _data.writeInt(transType);
          // The Bundle flag comes after transType, unlike checkCard, where the flag comes first.
          if (intent != null) {
            _data.writeInt(1);
            intent.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          IBinder _aidl_stub = null;
          if (handler != null) {
            _aidl_stub = handler.asBinder();
          }
          // The handler binder is the last item in the parcel.
          _data.writeStrongBinder(_aidl_stub);
          boolean _status = mRemote.transact(Stub.TRANSACTION_startPBOC, _data, _reply, 0);
          if (!_status && IPBOC.Stub.getDefaultImpl() != null) {
            IPBOC.Stub.getDefaultImpl().startPBOC(transType, intent, handler);
            return;
          }
          _reply.readException();
          return;
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      
      public void stopCheckCard() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          boolean _status = mRemote.transact(Stub.TRANSACTION_stopCheckCard, _data, _reply, 0);
          if (!_status && IPBOC.Stub.getDefaultImpl() != null) {
            IPBOC.Stub.getDefaultImpl().stopCheckCard();
            return;
          }
          _reply.readException();
          return;
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      
      public boolean updateAID(int operation, int aidType, String aid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Write order is operation, aid type, then AID, which must match the reads in its case.
          _data.writeInt(operation);
          _data.writeInt(aidType);
          _data.writeString(aid);
          boolean _status = mRemote.transact(Stub.TRANSACTION_updateAID, _data, _reply, 0);
          if (!_status && IPBOC.Stub.getDefaultImpl() != null) {
            return IPBOC.Stub.getDefaultImpl().updateAID(operation, aidType, aid);
          } 
          _reply.readException();
          // A reply int of 0 gives false; any other value gives true.
          boolean _result = 0 != _reply.readInt();
          return _result;
        }
        finally {
          _reply.recycle();
          _data.recycle();
        } 
      }
      
      public boolean updateRID(int operation, String rid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Operation is written before the RID string, matching its case.
          _data.writeInt(operation);
          _data.writeString(rid);
          boolean _status = mRemote.transact(Stub.TRANSACTION_updateRID, _data, _reply, 0);
          if (!_status && IPBOC.Stub.getDefaultImpl() != null) {
            return IPBOC.Stub.getDefaultImpl().updateRID(operation, rid);
          } 
          _reply.readException();
          // Same decoding as updateAID: 0 is false and any other value is true.
          boolean _result = 0 != _reply.readInt();
          return _result;
        }
        finally {
          _reply.recycle();
          _data.recycle();
        } 
      }
    }
  }
  
  /**
   * Does nothing in each void method and returns false or null from the others; asBinder returns
   * null, so it has no binder of its own. An instance can be passed to Stub.setDefaultImpl to
   * serve as the fallback for calls the remote side does not handle.
   */
  public static class Default
    implements IPBOC
  {
    public void checkCard(Bundle cardOption, int timeout, CheckCardListener listener) throws RemoteException {}
    
    public void stopCheckCard() throws RemoteException {}
    
    public void readUPCard(UPCardListener listener) throws RemoteException {}
    
    public void startPBOC(int transType, Bundle intent, PBOCHandler handler) throws RemoteException {}
    
    public void abortPBOC() throws RemoteException {}
    
    public boolean updateAID(int operation, int aidType, String aid) throws RemoteException {
      // false here matches a remote updateAID whose reply int is 0.
      return false;
    }
    
    public String getAidParams(String[] taglist) throws RemoteException {
      return null;
    }
    
    public boolean updateRID(int operation, String rid) throws RemoteException {
      return false;
    }
    
    public void importAmount(long amount) throws RemoteException {}
    
    public void importAppSelect(int index) throws RemoteException {}
    
    public void importPin(int option, byte[] pin) throws RemoteException {}
    
    public void importCertConfirmResult(int option) throws RemoteException {}
    
    public void importCardConfirmResult(boolean pass) throws RemoteException {}
    
    public void inputOnlineResult(Bundle onlineResult, OnlineResultHandler handler) throws RemoteException {}
    
    public void setEMVData(List<String> tlvList) throws RemoteException {}
    
    public String getAppTLVList(String[] taglist) throws RemoteException {
      return null;
    }
    
    public byte[] getCardData(String tagName) throws RemoteException {
      return null;
    }
    
    public String getPBOCData(String tagName) throws RemoteException {
      return null;
    }
    
    public CandidateAppInfo getCandidateAppInfo() throws RemoteException {
      // null here matches the 0 flag that a remote Proxy turns into null.
      return null;
    }
    
    public IBinder asBinder() {
      return null;
    }
  }
}
