/*
 * Stand-in for the mobile ads SDK's interstitial (an ad service, not rebuilt here): it has no ad,
 * so nothing is shown.
 */
package ads.interstitial;

import android.app.Activity;

public class BaseInterstitialActivity {
    public BaseInterstitialActivity(Activity activity) {
    }
}
