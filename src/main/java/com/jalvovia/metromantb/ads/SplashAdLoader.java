/*
 * Starts one splash ad request for SplashActivity and resets the click flag for it.
 */
package com.jalvovia.metromantb.ads;

import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvovia.metromantb.SplashActivity;
import com.qq.e.ads.splash.SplashAD;

/** Asks the splash ad SDK for an ad shown in the container, with its skip view. */
public class SplashAdLoader {
    // Set when the user taps the ad.
    public static boolean adClicked;

    /** The ad request; its answer comes to the activity's SplashADListener methods. */
    public static SplashAD load(SplashActivity activity, ViewGroup container, TextView skipView) {
        // Reset per request, so a click on an earlier ad does not carry over to this one.
        adClicked = false;
        // The activity is passed twice, as the host and as the listener that receives the answer.
        SplashAD splashAD = new SplashAD(activity, skipView, activity);
        // Fetching and showing happen in one call; the returned object lets the caller keep hold
        // of the request.
        splashAD.fetchAndShowIn(container);
        return splashAD;
    }
}
