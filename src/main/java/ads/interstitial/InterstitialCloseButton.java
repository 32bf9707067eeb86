package ads.interstitial;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.google.android.gms.internal.ads.dk0;
import com.google.android.gms.internal.ads.lk0;
import com.google.android.gms.internal.ads.pw;

import client.Ads;
import client.Settings;
import platform.SdkVersion;
import resources.Icons;
import runtime.Runtime;

/**
 * A FrameLayout holding the close button that is shown atop an interstitial ad.
 */
public final class InterstitialCloseButton extends FrameLayout implements View.OnClickListener {

  /** The close button shown atop the ad. */
  private final ImageButton closeButton;

  /** Notified when the button or its frame is clicked; may be null. */
  private final InterstitialListener listener;

  /**
   * Padding and size come from the parameter, each value passed through dk0.z. The fade-in runs
   * only when the setting pw.c1 is positive.
   */
  public InterstitialCloseButton(Context context, InterstitialAdParameter interstitialAdParameter,
      @Nullable InterstitialListener listener) {
    super(context);
    this.listener = listener;
    // Listening on the frame as well as the button lets a tap anywhere in the frame reach onClick.
    this.setOnClickListener(this);
    this.closeButton = new ImageButton(context);
    applyButtonImage();
    // Color 0 is fully transparent, so only the image is drawn.
    this.closeButton.setBackgroundColor(0);
    this.closeButton.setOnClickListener(this);

    // Each dk0.z call is preceded by Ads.ensureInitialized(); keep that pairing when adding
    // values.
    Ads.ensureInitialized();
    int left = dk0.z(context, interstitialAdParameter.left);
    Ads.ensureInitialized();
    int top = dk0.z(context, 0);
    Ads.ensureInitialized();
    int right = dk0.z(context, interstitialAdParameter.right);
    Ads.ensureInitialized();
    int bottom = dk0.z(context, interstitialAdParameter.bottom);
    this.closeButton.setPadding(left, top, right, bottom);
    this.closeButton.setContentDescription("Interstitial close button");
    Ads.ensureInitialized();
    // The size is the icon plus its padding on each padded side, so the padded image fits exactly.
    // For example, size 32, left 6, right 6 and bottom 6 give 44 by 38 before dk0.z. Top padding
    // is 0, so height has no top term.
    int width = dk0.z(context,
        interstitialAdParameter.size + interstitialAdParameter.left + interstitialAdParameter.right);
    Ads.ensureInitialized();
    int height = dk0.z(context, interstitialAdParameter.size + interstitialAdParameter.bottom);
    this.addView(this.closeButton, new LayoutParams(width, height, Gravity.CENTER));
    // setButtonVisible reads this setting again to decide whether a fade must be cancelled.
    long longValue = ((Long) Settings.instance().get(pw.c1)).longValue();
    if (longValue <= 0) {
      return;
    }
    // The listener stays null unless pw.d1 is true; the animator accepts a null listener.
    AlphaAnimatorListener alphaAnimatorListener = null;
    if (((Boolean) Settings.instance().get(pw.d1)).booleanValue()) {
      alphaAnimatorListener = new AlphaAnimatorListener(this);
    }
    // Alpha starts at 0, so the button fades from invisible to opaque over longValue milliseconds.
    this.closeButton.setAlpha(0.0F);
    this.closeButton.animate()
        .alpha(1.0F)
        .setDuration(longValue)
        .setListener(alphaAnimatorListener);
  }

  /** Gives other classes of this package access to the close button. */
  static ImageButton getCloseButton(InterstitialCloseButton button) {
    return button.closeButton;
  }

  /**
   * Sets the button image according to the configured style ("white" or "black"), falling back
   * to the platform dialog button.
   */
  private final void applyButtonImage() {
    // Style strings other than "white" and "black" leave imageDrawable null and end on the default
    // image.
    String string = (String) Settings.instance().get(pw.b1);

    if (!SdkVersion.isSupported() || TextUtils.isEmpty(string) || "default".equals(string)) {
      this.closeButton.setImageResource(android.R.drawable.btn_dialog);
      return;
    }

    Drawable imageDrawable = null;

    Resources resources = Runtime.getContext().getResources();
    if (resources == null) {
      // Fall back to the default image.
      this.closeButton.setImageResource(android.R.drawable.btn_dialog);
      return;
    }

    // getDrawable throws Resources.NotFoundException for a missing id. It is caught so the button
    // still gets an image.
    try {
      if ("white".equals(string)) {
        imageDrawable = resources.getDrawable(Icons.white);
      } else if ("black".equals(string)) {
        imageDrawable = resources.getDrawable(Icons.black);
      }
    } catch (Resources.NotFoundException ignored) {
      // Fall back to the default button below.
      lk0.b("Close button resource not found, falling back to default.");
    }

    if (imageDrawable == null) {
      this.closeButton.setImageResource(android.R.drawable.btn_dialog);
      return;
    }

    this.closeButton.setImageDrawable(imageDrawable);
    // CENTER draws the image unscaled inside the padded area.
    this.closeButton.setScaleType(ImageView.ScaleType.CENTER);

  }

  /** Hides the close button when {@code visible} is true and shows it otherwise. */
  public final void setButtonVisible(boolean visible) {
    if (visible) {
      this.closeButton.setVisibility(View.GONE);
      // Only a positive value started a fade in the constructor. Cancelling keeps a running fade
      // from changing alpha on the hidden button.
      long closeButtonDelay = ((Long) Settings.instance().get(pw.c1)).longValue();
      if (closeButtonDelay > 0) {
        // close button uses fade in animation, we need to cancel the fade in.
        closeButton.animate().cancel();
        ImageButton button = closeButton;
        button.clearAnimation();
      }
    } else {
      this.closeButton.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Forwards clicks on the button or its frame to the listener.
   */
  @Override
  public final void onClick(View view) {
    // Notify any listeners of the click.
    if (this.listener != null) {
      this.listener.onCloseClicked();
    }
  }
}
