/*
 * Thin final subclass that hands the activity to BaseInterstitialActivity.
 */
package ads.interstitial;

import android.app.Activity;

public final class InterstitialActivity extends BaseInterstitialActivity {

  public InterstitialActivity(Activity activity) {
    super(activity);
  }

}
