/*
 * Opens a URL in a Custom Tab using the browser package picked by CustomTabsHelper. When no
 * package is usable, it dispatches "NOTFOUND_WEBVIEW_MODULE" and opens nothing.
 */
package com.zensavio.gpublib;

import android.net.Uri;

import androidx.browser.customtabs.CustomTabsIntent;

import org.chromium.customtabsclient.shared.CustomTabsHelper;
import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;

public class OAuthWebview {
    public static void openWebview(String url) {
        Cocos2dxActivity activity = (Cocos2dxActivity) AppActivity.getActivity();
        String packageName = CustomTabsHelper.getPackageNameToUse(activity);
        if (packageName == null) {
            EventDispatcherUtil.dispatchEvent("NOTFOUND_WEBVIEW_MODULE");
            return;
        }
        CustomTabsIntent intent = new CustomTabsIntent.Builder().build();
        // Setting the package sends the intent to the browser that was checked above.
        intent.intent.setPackage(packageName);
        intent.launchUrl(activity, Uri.parse(url));
    }
}
