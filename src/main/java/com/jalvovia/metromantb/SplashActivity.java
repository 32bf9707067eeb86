/*
 * Shows a splash ad at launch, then opens the main activity and finishes itself. The canJump flag
 * ties the lifecycle callbacks to the ad callbacks: onPause clears it and onResume sets it. An ad
 * dismissed while the activity is paused therefore only sets the flag, and the next onResume makes
 * the jump.
 */
package com.jalvovia.metromantb;

import app.util.Logger;
import app.util.StringUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.jalvovia.metromantb.ads.SplashAdLoader;

public class SplashActivity extends Activity implements SplashADListener {

    private ViewGroup adContainer;
    private SplashAD splashAd;
    private boolean canJump;
    private TextView skipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);
        adContainer = findViewById(R.id.splash_ad);
        skipView = findViewById(R.id.splash_skip);

        try {
            splashAd = SplashAdLoader.load(this, adContainer, skipView);
            // With no ad to show, canJump starts true so the first onResume goes straight to the
            // main screen; an exception from the loader is handled the same way.
            canJump = splashAd == null;
        } catch (Exception ex) {
            canJump = true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Returning true swallows these keys where they are delivered, so they cannot close the
        // splash screen early.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode ==
                KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        canJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.canJump) {
            tryEnterMain();
        }
        // This is set after the check, so a loaded ad does not jump on its first resume. A
        // dismissal that arrives later in the foreground then finds canJump true.
        canJump = true;
    }

    // Only leave the splash screen while the activity is in the foreground;
    // otherwise defer until the next onResume.
    private void tryEnterMain() {
        if (canJump) {
            enterMain();
        } else {
            canJump = true;
        }
    }

    private void enterMain() {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public void onADDismissed() {
        Logger.log("onADDismissed");
        tryEnterMain();
    }

    @Override
    public void onNoAD(AdError error) {
        Logger.log("onNoAD");
        // Unlike a dismissal, a failed or missing ad jumps at once without consulting canJump.
        enterMain();
    }

    @Override
    public void onADPresent() {
        Logger.log("onADPresent");
    }

    @Override
    public void onADClicked() {
        SplashAdLoader.adClicked = true;
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        // Rounds the remaining time to whole seconds for the skip label; for example, 2400 ms
        // becomes 2.4, which rounds to 2.
        skipView.setText(StringUtil.format("跳过 %d", Math.round(millisUntilFinished / 1000f)));
    }

    @Override
    public void onADExposure() {
        Logger.log("onADExposure");
    }
}
