/*
 * Injection factory that assembles a ConsentSdk from eight providers. Each get() resolves its
 * providers, takes the main-thread Handler and background Executor from Threads after passing them
 * through Checks.notNull, and constructs a new ConsentSdk from them.
 */
package app.consent;

import android.app.Application;
import android.os.Handler;

import java.util.concurrent.Executor;

public final class ConsentSdkFactory implements InstanceFactory {
   private final InstanceProvider storageProvider;
   private final InstanceProvider requestProvider;
   private final InstanceProvider cacheProvider;
   private final InstanceProvider listenerProvider;
   private final InstanceProvider eventProvider;
   private final InstanceProvider cacheSupplier;
   private final InstanceProvider applicationProvider;
   private final InstanceProvider clockProvider;

   /**
    * Arguments arrive in a different order from the field declarations. All share the
    * InstanceProvider type, so callers must wire them by this parameter order; a swap would show
    * up only as a ClassCastException in get().
    */
   public  ConsentSdkFactory(
      InstanceProvider applicationProvider,
      InstanceProvider storageProvider,
      InstanceProvider cacheProvider,
      InstanceProvider clockProvider,
      InstanceProvider requestProvider,
      InstanceProvider eventProvider,
      InstanceProvider listenerProvider,
      InstanceProvider cacheSupplier
   ) {
      this.applicationProvider = applicationProvider;
      this.storageProvider = storageProvider;
      this.cacheProvider = cacheProvider;
      this.clockProvider = clockProvider;
      this.requestProvider = requestProvider;
      this.eventProvider = eventProvider;
      this.listenerProvider = listenerProvider;
      this.cacheSupplier = cacheSupplier;
   }

   @Override
   public final ConsentSdk get() {
      Application application = (Application)this.applicationProvider.get();
      ConsentEnvironment environment = (ConsentEnvironment)this.storageProvider.get();
      Handler handler = Threads.mainHandler;
      Checks.notNull(handler);
      Executor executor = Threads.backgroundExecutor;
      Checks.notNull(executor);
      CacheConfigProvider cacheConfigProvider = (CacheConfigProvider)this.requestProvider.get();
      // Unlike the others, this provider is itself cast to FormSourceProvider and its typed get()
      // is called, so it must be that concrete class.
      FormSource formSource = ((FormSourceProvider)this.eventProvider).get();
      ConsentFormLoader listener = (ConsentFormLoader)this.listenerProvider.get();
      ComponentFactory factory = (ComponentFactory)this.cacheSupplier.get();
      return new ConsentSdk(application, environment, handler, executor, cacheConfigProvider, formSource, listener, factory);
   }
}
