package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base class for a proxy to a remote AIDL interface. Subclasses implement the interface methods
 * on top of the request and transaction helpers below.
 */
public class BaseServiceProxy implements IInterface {

  /**
   * A binder used for the remote service.
   */
  private final IBinder binder;

  /**
   * The descriptor of the remote interface, written into every request parcel.
   */
  private final String descriptor;

  protected BaseServiceProxy(IBinder binder, String descriptor) {
    this.binder = binder;
    // The descriptor is always the advertising ID service's.
    this.descriptor = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
  }

  @Override
  public final IBinder asBinder() {
    return this.binder;
  }

  /**
   * Gets a Parcel for communicating with the service. The interface descriptor will be set as part
   * of the construction of the Parcel.
   */
  protected final Parcel obtainRequestParcel() {
    Parcel obtain = Parcel.obtain();
    // The remote side checks this token before reading arguments, so it must precede anything else
    // written to the parcel.
    obtain.writeInterfaceToken(descriptor);
    return obtain;
  }

  /**
   * Transacts the request parcel to the binder with the given id and returns the reply parcel.
   *
   * The request parcel is always recycled; the caller has to recycle the reply.
   *
   * @param requestParcel the parcel to send to the remote service
   * @return the reply parcel
   * @throws RemoteException if there is a problem communicating with the remote service
   */
  protected final Parcel transactAndRead(int requestId, Parcel requestParcel)
      throws RemoteException {
    Parcel reply = Parcel.obtain();
    try {
      // Flags 0 makes a two-way call that blocks until the reply is filled.
      this.binder.transact(requestId, requestParcel, reply, 0);
      // Rethrows an exception the service wrote into the reply, so callers read results only after
      // a successful call.
      reply.readException();
      return reply;
    } catch (RuntimeException re) {
      // On a runtime failure the caller never gets the reply, so it is recycled here. On success,
      // ownership passes to the caller.
      reply.recycle();
      throw re;
    } finally {
      requestParcel.recycle();
    }
  }
}
