/*
 * Factory that builds a new ConsentHost on every get(), from the Application and ComponentFactory
 * its two providers return; the casts require exactly those types.
 */
package app.consent;

import android.app.Application;

public final class ContextProviderFactory implements InstanceFactory {
   private final InstanceProvider applicationProvider;
   private final InstanceProvider requestProvider;

   public  ContextProviderFactory(InstanceProvider applicationProvider, InstanceProvider requestProvider) {
      this.applicationProvider = applicationProvider;
      this.requestProvider = requestProvider;
   }

   @Override
   public final ConsentHost get() {
      Application application = (Application)this.applicationProvider.get();
      ComponentFactory factory = (ComponentFactory)this.requestProvider.get();
      return new ConsentHost(application, factory);
   }
}
