/*
 * Exercises the WebView wrapper inside the launched activity. Setup takes the manager's shared
 * instance and re-initialises it. It then opens a 300x400 view at (10, 20) with movie embedding
 * and chatbot links off. The tests drive it through its public methods and through the
 * WebViewClient, WebChromeClient, touch listener and JS interface it installs on the view. Results
 * are read from Robolectric shadows of the view and activity, and from NativeSide.calls, which
 * records what reaches the native side. Each test ends with removeWebView, which detaches the
 * view.
 */
package com.zensavio.gpublib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nativeside.NativeSide;

import org.cocos2dx.cpp.LaunchedApp;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

public class WebViewManagerTest extends LaunchedApp {
    /**
     * The instance returned by getJavaActivity, cast to WebViewManager; it is the same object in
     * every test.
     */
    private WebViewManager manager;
    /**
     * The view the manager built, read from its private m_webView field so assertions can use its
     * shadow.
     */
    private WebView webView;

    @Before
    public void display() {
        manager = (WebViewManager) WebViewManager.getJavaActivity();
        // WebViewManager joins the running activity when first used; each test starts a new one.
        ReflectionHelpers.callInstanceMethod(manager, "init");
        manager.setEnableEmbedMovie(false);
        manager.setOpenLinkInChatbot(false);
        manager.displayWebView(10, 20, 300, 400, 1);
        idle();
        webView = ReflectionHelpers.getField(manager, "m_webView");
        NativeSide.calls.clear();
    }

    /**
     * The margins carry the x and y given to displayWebView or moveWindow, and width and height
     * carry the size.
     */
    private LinearLayout.LayoutParams layout() {
        return (LinearLayout.LayoutParams) webView.getLayoutParams();
    }

    private String opened(boolean overridden, String url) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertEquals(url, overridden, client.shouldOverrideUrlLoading(webView, url));
        Intent started = shadowOf(activity).getNextStartedActivity();
        return started == null ? null : started.getAction() + " " + started.getDataString();
    }

    @Test
    public void webViewShowsPagesAndReportsTheirEvents() {
        // The setup values 10, 20, 300, 400 come back as left margin, top margin, width and
        // height, and the settings show JavaScript and zoom on with caching off.
        assertEquals(Arrays.asList(10, 20, 300, 400), Arrays.asList(layout().leftMargin, layout().topMargin, layout().width, layout().height));
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getBuiltInZoomControls());
        assertEquals(WebSettings.LOAD_NO_CACHE, settings.getCacheMode());

        // moveWindow takes x, y, width and height in the same order as displayWebView.
        manager.moveWindow(0, 5, 200, 100);
        manager.setScrollEnabled(false);
        manager.setScrollBounceEnabled(false);
        manager.setBackgroundColor(1f, 0f, 0f, 1f);
        manager.loadHTMLString("<p>hi</p>", "https://game.example/");
        assertEquals(Arrays.asList(0, 5, 200, 100), Arrays.asList(layout().leftMargin, layout().topMargin, layout().width, layout().height));
        assertFalse(webView.isScrollbarFadingEnabled());
        // While scrolling is disabled the touch listener returns true for a move event and
        // swallows the drag. Once scrolling is enabled again it returns false, letting the view
        // handle the event.
        MotionEvent drag = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5, 5, 0);
        assertTrue(shadowOf(webView).getOnTouchListener().onTouch(webView, drag));
        manager.setScrollEnabled(true);
        assertFalse(shadowOf(webView).getOnTouchListener().onTouch(webView, drag));
        assertEquals("<p>hi</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);

        // updateURL loads the address directly. onPageFinished then records it as the current url
        // and loads a javascript: call to window.JSI.webViewDidFinishLoad, which is how the page's
        // HTML comes back to Java.
        manager.updateURL("https://game.example/news");
        assertEquals("https://game.example/news", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://game.example/news");
        assertEquals("https://game.example/news", manager.getUrl());
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:window.JSI.webViewDidFinishLoad("));

        // The page's script answers through the JS interface.
        WebViewManager.JavaScriptInterface jsi = (WebViewManager.JavaScriptInterface) shadowOf(webView).getJavascriptInterface("JSI");
        jsi.webViewDidFinishLoad("<head><title>News</title></head>");
        jsi.event("closeNews");
        // A load error and an expired certificate each become a native event. The SslErrorHandler
        // is built reflectively to have one to pass.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", "https://game.example/x");
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView,
                ReflectionHelpers.callConstructor(SslErrorHandler.class), new SslError(SslError.SSL_EXPIRED, (SslCertificate) null, "https://game.example/"));
        // The assertions follow idle() so that dispatches queued on the main looper are counted.
        // The recorded order matches the order the callbacks were raised.
        idle();
        assertEquals("<head><title>News</title></head>", manager.getHtml());
        assertEquals(Arrays.asList("nativeDispatchEvent(webViewDidFinishLoad)", "nativeDispatchEvent(closeNews)",
                "nativeDispatchEvent(webViewReceivedError)", "nativeDispatchEvent(webViewReceivedSslError)"), NativeSide.calls);

        // Pause and resume only need to run without throwing; removeWebView must leave the view
        // with no parent.
        manager.pauseWebView();
        manager.resumeWebView();
        manager.removeWebView();
        assertNull(webView.getParent());
    }

    @Test
    public void linksFollowTheOpenPolicy() {
        // With both link flags off, a foreign http link is overridden and opened by an outside
        // VIEW activity. A link carrying _native=true stays in the view. A mailto link goes out as
        // SENDTO.
        assertEquals("android.intent.action.VIEW https://other.example/", opened(true, "https://other.example/"));
        assertNull(opened(false, "https://game.example/page?_native=true"));
        assertEquals("android.intent.action.SENDTO mailto:help@game.example", opened(true, "mailto:help@game.example"));

        // setOpenLinkInWebView(true) keeps foreign links in the view.
        manager.setOpenLinkInWebView(true);
        assertNull(opened(false, "https://other.example/"));

        manager.setOpenLinkInChatbot(true);
        // Even with open-in-webview and chatbot links both on, this host is overridden and opened
        // outside.
        assertEquals("android.intent.action.VIEW https://preview.app-host.example/faq", opened(true, "https://preview.app-host.example/faq"));

        manager.setEnableEmbedMovie(true);
        // With movie embedding on, embed urls load in place while watch urls open outside, and the
        // view is switched to a hardware layer.
        assertNull(opened(false, "https://www.youtube.com/embed/abc"));
        assertEquals("android.intent.action.VIEW https://www.youtube.com/watch?v=abc", opened(true, "https://www.youtube.com/watch?v=abc"));
        assertEquals(View.LAYER_TYPE_HARDWARE, webView.getLayerType());
        manager.removeWebView();
    }

    @Test
    public void keyboardShrinksTheWebViewAndItsGoingRestoresIt() {
        // Once registered, the manager reacts to global layouts of the root view. Shrinking the
        // display by 300 cuts the view's height so it ends 300 above the root's bottom: root
        // height minus the view's y minus 300. For example, an 800-high root and y of 20 give 480.
        manager.registerForKeyboardNotifications();
        View root = activity.getWindow().getDecorView().getRootView();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        int height = root.getHeight();
        display.setHeight(height - 300);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(height - (int) webView.getY() - 300, layout().height);

        // Putting the display height back and laying out again restores the 400 height from setup.
        display.setHeight(height);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(400, layout().height);
        manager.removeWebView();
    }

    @Test
    public void cookiesAreSetAndRemoved() {
        CookieManager cookies = CookieManager.getInstance();
        // Two cookies for one url accumulate as "sid=1; lang=ja". After removeCookie the url still
        // yields a cookie string, but it no longer holds sid=1.
        manager.setCookie("https://game.example/", "sid=1");
        manager.setCookie("https://game.example/", "lang=ja");
        assertEquals("sid=1; lang=ja", cookies.getCookie("https://game.example/"));
        manager.removeCookie("https://game.example/");
        assertFalse(cookies.getCookie("https://game.example/").contains("sid=1"));

        manager.setCookie("https://game.example/", "sid=2");
        manager.removeSessionCookie();
        manager.setCookie("https://other.example/", "k=v; Max-Age=600");
        // removeAllCookie clears even a cookie given a 600-second Max-Age, so getCookie returns
        // null for that url.
        manager.removeAllCookie();
        assertNull(cookies.getCookie("https://other.example/"));
        manager.removeWebView();
    }

    @Test
    public void urlsOpenOutside() {
        // launchUrl starts a VIEW activity for the url on its own. opened() with an in-view link
        // then returns exactly that intent, showing the link itself started nothing.
        WebViewManager.launchUrl("https://game.example/terms");
        assertEquals("android.intent.action.VIEW https://game.example/terms", opened(false, "https://game.example/x?_native=true"));
        assertTrue(WebViewManager.urlScheme("line://", "msg/text/hi"));
        assertEquals("line://msg/text/hi", shadowOf(activity).getNextStartedActivity().getDataString());

        // With no app to take them, a link and a mail link are dropped instead of crashing the game.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With activity checking on, launchUrl must return without throwing, and the mailto link
        // is still reported overridden although no activity is recorded.
        WebViewManager.launchUrl("https://game.example/terms");
        assertNull(opened(true, "mailto:help@game.example"));
        manager.removeWebView();
    }

    @Test
    public void locationGoesOnlyToPagesTheUserAllows() {
        List<Boolean> answers = new ArrayList<>();
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(allow);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // The prompt gives no answer while its dialog is open. The negative button answers false
        // and the positive answers true, recorded in click order.
        chrome.onGeolocationPermissionsShowPrompt("https://game.example/", callback);
        assertTrue(answers.isEmpty());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        chrome.onGeolocationPermissionsShowPrompt("https://game.example/", callback);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList(false, true), answers);
        manager.removeWebView();
    }
}
