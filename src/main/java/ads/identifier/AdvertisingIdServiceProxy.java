package ads.identifier;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Represents a proxy to the Advertising ID service and allows access to the limit ad tracking
 * information and the Advertising ID.
 *
 */
public final class AdvertisingIdServiceProxy extends BaseServiceProxy implements
    AdvertisingIdService {

  /**
   * Constant descriptor to identify the Advertising ID service binder interface.
   */
  private static final String DESCRIPTOR =
      "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

  /**
   * Transaction codes here are 1 for the ID, 2 for the boolean call and 6 for the tracking flag.
   * They must match the service's numbering.
   */
  AdvertisingIdServiceProxy(IBinder binder) {
    super(binder, DESCRIPTOR);
  }

  @Override
  /**
   * Sends transaction 2 with a boolean argument and returns the boolean reply.
   */
  public final boolean setLimitAdTrackingEnabled(boolean enable) throws RemoteException {
    Parcel parcel = this.obtainRequestParcel();
    ParcelUtils.writeBoolean(parcel, enable);
    // transactAndRead already recycled the request. This method owns the reply and recycles it
    // after reading.
    Parcel reply = this.transactAndRead(2, parcel);
    boolean value = ParcelUtils.readBoolean(reply);
    reply.recycle();
    return value;
  }

  @Override
  /**
   * Returns the Limit Ad Tracking setting for the service.
   *
   * @return The service's Limit Ad Tracking setting.
   */
  public final boolean isLimitAdTrackingEnabled() throws RemoteException {
    Parcel parcel = this.obtainRequestParcel();
    Parcel reply = this.transactAndRead(6, parcel);
    boolean value = ParcelUtils.readBoolean(reply);
    reply.recycle();
    return value;
  }

  @Override
  /**
   * Returns the Advertising ID for the service.
   *
   * @return The service's Advertising ID.
   */
  public final String getAdvertisingId() throws RemoteException {
    Parcel parcel = this.obtainRequestParcel();
    Parcel reply = this.transactAndRead(1, parcel);
    // readString returns null if the service wrote a null string.
    String advertisingId = reply.readString();
    reply.recycle();
    return advertisingId;
  }
}
