package ads.identifier;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Implemented to access the Advertising ID service on a device. This service provides the Limit Ad
 * Tracking setting and an Advertising ID.
 *
 */
public interface AdvertisingIdService extends IInterface {

  /**
   * Sends a boolean to the service and returns its boolean reply.
   */
  boolean setLimitAdTrackingEnabled(boolean limitAdTracked) throws RemoteException;

  /**
   * Returns the Limit Ad Tracking setting for the service.
   *
   * @return the service's Limit Ad Tracking setting.
   */
  boolean isLimitAdTrackingEnabled() throws RemoteException;

  /**
   * Returns the Advertising ID for the service.
   *
   * @return the service's Advertising ID.
   */
  String getAdvertisingId() throws RemoteException;
}
