/*
 * Small replacement for the Custom Tabs sample's helper (org.chromium.customtabsclient.shared),
 * which no registry serves. getPackageNameToUse finds the browsers that handle http VIEW intents
 * and also offer the Custom Tabs service, and picks the default browser first.
 */
package org.chromium.customtabsclient.shared;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsService;

import java.util.ArrayList;
import java.util.List;

public class CustomTabsHelper {
    /**
     * Returns the package to open Custom Tabs with, or null when no browser supports them.
     */
    public static String getPackageNameToUse(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        ResolveInfo defaultInfo = pm.resolveActivity(viewIntent, 0);
        String defaultPackage = defaultInfo == null ? null : defaultInfo.activityInfo.packageName;

        List<String> supporting = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(viewIntent, 0)) {
            Intent serviceIntent = new Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION);
            serviceIntent.setPackage(info.activityInfo.packageName);
            if (pm.resolveService(serviceIntent, 0) != null) {
                supporting.add(info.activityInfo.packageName);
            }
        }
        if (supporting.contains(defaultPackage)) {
            return defaultPackage;
        }
        return supporting.isEmpty() ? null : supporting.get(0);
    }
}
