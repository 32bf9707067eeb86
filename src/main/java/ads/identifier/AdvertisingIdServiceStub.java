/*
 * Turns a binder into an AdvertisingIdService: a null binder yields null, a local object already
 * implementing the interface is returned as is, and any other binder is wrapped in an
 * AdvertisingIdServiceProxy.
 */
package ads.identifier;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Stub for {@link android.os.Binder} objects that are implementing the {@link
 * AdvertisingIdService} interface.
 *
 */
public abstract class AdvertisingIdServiceStub extends BinderStub implements AdvertisingIdService {

  public static AdvertisingIdService asInterface(IBinder binder) {
    if (binder == null) {
      return null;
    }
    IInterface service =
        binder.queryLocalInterface("com.google.android.gms.ads.identifier.internal.IAdvertisingIdService");
    if (service instanceof AdvertisingIdService) {
      return (AdvertisingIdService) service;
    } else {
      return new AdvertisingIdServiceProxy(binder);
    }
  }
}
