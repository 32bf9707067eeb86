/*
 * Groups stateless helpers that the screens call directly. They build styled text in a
 * SpannableStringBuilder, decode drawables and read the display size. They also hand links, text
 * messages and mail to other apps through implicit intents, and map the device locale to the app's
 * language codes.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Size;

import java.util.Locale;

/** App-wide helpers: styled text, bitmaps, screen size, outside apps, locale. */
public class AppConfig {
    /** Appends text at the size (sp) and, when not null, in the colour (an ARGB value). */
    public static void appendSpan(SpannableStringBuilder builder, String text, int sizeSp, Integer color) {
        // The span covers only the newly appended text, from the old length to the new one;
        // EXCLUSIVE_EXCLUSIVE keeps text later inserted at either edge unstyled. Example: builder
        // "ab" plus "cd" styles 2 to 4.
        int start = builder.length();
        builder.append(text);
        builder.setSpan(new AbsoluteSizeSpan(sizeSp, true), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (color != null) {
            builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    public static Bitmap loadBitmap(Resources resources, int drawableId) {
        return BitmapFactory.decodeResource(resources, drawableId);
    }

    public static Size getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Sizes are in pixels, taken from the display metrics.
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }

    public static void openLink(Activity activity, String url) {
        // startActivity throws ActivityNotFoundException when no app handles the intent; the same
        // holds for the two methods below.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void sendMessage(Activity activity, String body) {
        // smsto: without a number leaves the recipient to the user, and the body goes in the
        // sms_body extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", body);
        activity.startActivity(intent);
    }

    public static void sendMail(Activity activity, String to, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + to));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        activity.startActivity(intent);
    }

    /** The device language as the language tables' codes: cn (zh-CN), tw (other zh), else en. */
    public static String getSystemLocale() {
        Locale locale = Locale.getDefault();
        if (locale.getLanguage().equals("zh")) {
            // Examples: zh-CN gives "cn", zh-TW or zh-HK gives "tw", and any non-Chinese locale
            // gives "en".
            return locale.getCountry().equals("CN") ? "cn" : "tw";
        }
        return "en";
    }

    /** The update server's config file (JSON). */
    public static String getConfigFileName() {
        return "config.json";
    }
}
