/*
 * Runnable that, when run, fails its ConsentFormLoader with a code-4 ConsentException reporting a
 * web-view timeout.
 */
package app.consent;

public final class TimeoutTask implements Runnable {
   public final ConsentFormLoader listener;

   public  TimeoutTask(ConsentFormLoader listener) {
      this.listener = listener;
   }

   @Override
   public final void run() {
      ConsentException error = new ConsentException(4, "Web view timed out.");
      this.listener.fail(error);
   }
}
