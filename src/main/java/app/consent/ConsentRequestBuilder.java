/*
 * Assembles a ConsentRequest from the host app, the device and the settings objects. buildRequest
 * takes the app ID from the request parameters, or from the manifest when those carry none. It
 * then fills debug parameters, stored values from the host's data source, age tag, locale, device,
 * screen size, density and window cutouts, package details and a fixed SDK version. The static
 * method reads only the builder's fields and ConsentHost accessors, so the instance just holds the
 * host, the activity and the two settings objects.
 */
package app.consent;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import consentapi.DebugSettings;
import consentapi.RequestParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

final class ConsentRequestBuilder {
   private final ConsentHost host;
   private final Activity activity;
   /**
    * Read only for the debug switch and the geography override.
    */
   private final DebugSettings settings;
   /**
    * Read only for the app ID, which takes precedence over the manifest, and for the user age tag.
    */
   private final RequestParameters debugSettings;

   ConsentRequestBuilder(ConsentHost host, Activity activity, DebugSettings settings, RequestParameters debugSettings, AccessMarker unused) {
      this.host = host;
      this.activity = activity;
      this.settings = settings;
      this.debugSettings = debugSettings;
   }

   // Collects app, device, screen and SDK details into a consent request.
   static ConsentRequest buildRequest(ConsentRequestBuilder builder) throws ConsentException {
      ConsentRequest request = new ConsentRequest();
      String appId = builder.debugSettings.getAppId();
      // A non-empty app ID from the parameters skips the package-manager lookup entirely.
      if (TextUtils.isEmpty(appId)) {
         ApplicationInfo applicationInfo = null;

         try {
            // Flag 128 is PackageManager.GET_META_DATA, without which metaData would be null; a
            // missing package leaves applicationInfo null and falls through to the error below.
            applicationInfo = ConsentHost.getApplication(builder.host).getPackageManager().getApplicationInfo(ConsentHost.getApplication(builder.host).getPackageName(), 128);
         } catch (PackageManager.NameNotFoundException ignored) {
         }

         Bundle bundle = null;
         if (applicationInfo != null) {
            bundle = applicationInfo.metaData;
         }

         if (bundle != null) {
            appId = bundle.getString("com.google.android.gms.ads.APPLICATION_ID");
         }

         // With neither source giving an ID, building stops with error code 3 before any other
         // field is filled.
         if (TextUtils.isEmpty(appId)) {
            throw new ConsentException(3, "The UMP SDK requires a valid application ID in your AndroidManifest.xml through a com.google.android.gms.ads.APPLICATION_ID meta-data tag.\nExample AndroidManifest:\n    <meta-data\n        android:name=\"com.google.android.gms.ads.APPLICATION_ID\"\n        android:value=\"ca-app-pub-0000000000000000~0000000000\">");
         }
      }

      request.appId = appId;
      List<DebugParam> testDeviceIds;
      // Debug off yields an empty list. Debug on: geography 1 adds the EEA override, 2 the non-EEA
      // one, any other value none, and the preview flag is always added, so the list holds one or
      // two entries.
      if (!builder.settings.isDebugEnabled()) {
         testDeviceIds = Collections.emptyList();
      } else {
         testDeviceIds = new ArrayList<>();
         switch (builder.settings.getGeography()) {
            case 1:
               testDeviceIds.add(DebugParam.GEO_OVERRIDE_EEA);
               break;
            case 2:
               testDeviceIds.add(DebugParam.GEO_OVERRIDE_NON_EEA);
         }

         testDeviceIds.add(DebugParam.PREVIEWING_DEBUG_MESSAGES);
      }

      request.debugParams = testDeviceIds;
      request.storedValues = ConsentHost.getDataSource(builder.host).getStoredValues();
      request.userAgeTag = builder.debugSettings.getUserAgeTag();
      int sdkInt = Build.VERSION.SDK_INT;
      request.languageTag = Locale.getDefault().toLanguageTag();
      DeviceInfo deviceInfo = new DeviceInfo();
      deviceInfo.sdkVersion = sdkInt;
      deviceInfo.model = Build.MODEL;
      deviceInfo.platform = 2;
      request.deviceInfo = deviceInfo;
      Configuration configuration = ConsentHost.getApplication(builder.host).getResources().getConfiguration();
      ConsentHost.getApplication(builder.host).getResources().getConfiguration();
      ScreenInfo screenInfo = new ScreenInfo();
      screenInfo.widthDp = configuration.screenWidthDp;
      screenInfo.heightDp = configuration.screenHeightDp;
      screenInfo.density = ConsentHost.getApplication(builder.host).getResources().getDisplayMetrics().density;
      Activity activity = builder.activity;
      // Every step tolerates null, so a missing activity or window, or a decor view with no root
      // insets, leaves the cutout list empty instead of failing.
      Window window = activity == null ? null : activity.getWindow();
      View decorView = window == null ? null : window.getDecorView();
      WindowInsets windowInsets = decorView == null ? null : decorView.getRootWindowInsets();
      DisplayCutout displayCutout = windowInsets == null ? null : windowInsets.getDisplayCutout();
      List<CutoutInfo> insets2 = Collections.emptyList();
      if (displayCutout != null) {
         displayCutout.getSafeInsetBottom();
         insets2 = new ArrayList<>();

         for (Rect rect : displayCutout.getBoundingRects()) {
            // Each non-null bounding rectangle becomes one CutoutInfo with its edges copied as
            // they are; Rect(0,0,120,80) gives left 0, top 0, right 120, bottom 80.
            if (rect != null) {
               CutoutInfo cutoutInfo = new CutoutInfo();
               cutoutInfo.left = rect.left;
               cutoutInfo.right = rect.right;
               cutoutInfo.top = rect.top;
               cutoutInfo.bottom = rect.bottom;
               insets2.add(cutoutInfo);
            }
         }
      }

      screenInfo.cutouts = insets2;
      request.screenInfo = screenInfo;
      ConsentHost host = builder.host;
      Context context = ConsentHost.getApplication(host);
      PackageInfo packageInfo = null;

      // A failed lookup is ignored; name and label are still filled and only versionCode stays
      // unset.
      try {
         packageInfo = ConsentHost.getApplication(host).getPackageManager().getPackageInfo(context.getPackageName(), 0);
      } catch (PackageManager.NameNotFoundException ignored) {
      }

      AppInfo appInfo = new AppInfo();
      appInfo.packageName = context.getPackageName();
      CharSequence label = ConsentHost.getApplication(builder.host).getPackageManager().getApplicationLabel(ConsentHost.getApplication(builder.host).getApplicationInfo());
      // A null label stays null rather than becoming a string.
      appInfo.label = label == null ? null : label.toString();
      if (packageInfo != null) {
         appInfo.versionCode = Long.toString(packageInfo.getLongVersionCode());
      }

      request.appInfo = appInfo;
      VersionInfo versionInfo = new VersionInfo();
      versionInfo.version = "2.2.0";
      request.versionInfo = versionInfo;
      return request;
   }
}
