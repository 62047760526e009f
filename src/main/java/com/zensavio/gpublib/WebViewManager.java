/*
 * Hosts an embedded WebView over a Cocos2d-x game activity and exposes it to the game through one
 * shared instance that is built when the class loads. Every public call posts its work to the UI
 * thread, so calls run in the order they are made. displayWebView must run before the sizing,
 * loading and styling calls, which use the view without a null check. MyWebViewClient decides for
 * each URL whether the WebView, the external browser or a mail app handles it. After each page
 * loads, injected script sends the page markup back through the JSI bridge, which stores it for
 * getHtml and raises an event on the GL thread. Errors and page events reach the game as named
 * events on the GL thread, and the cookie helpers edit the shared CookieManager and then sync.
 */
package com.zensavio.gpublib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.net.URL;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class WebViewManager {
    /**
     * Activity shared by every method. It is set once in init and used to post UI work, start
     * intents and build dialogs.
     */
    private static Activity act;
    /**
     * Created eagerly. The static block below finishes setup the first time the class is loaded.
     */
    private static WebViewManager instance = new WebViewManager();
    /**
     * Two full-screen containers are added to the activity: this one holds the WebView placed by
     * margins, and m_webFullScreenLayout holds full-screen video views from MyWebChromeClient.
     */
    private LinearLayout m_webLayout;
    private WebView m_webView;
    private boolean m_enableSubmit     = true;
    private boolean m_enableEmbedMovie = false;
    private boolean m_openLinkInChatbot = false;
    /**
     * Starts false, and each displayWebView call sets it back to false.
     */
    private boolean m_openLinkInWebView;
    private KeyboardStateObserver m_keyboardStateObserver;
    final  static  String TAG = "WebViewUtil";
    private FrameLayout m_webFullScreenLayout;
    private View m_customView;
    private WebChromeClient.CustomViewCallback m_customViewCallback;
    private boolean m_chatbotMode  = false;
    /**
     * Selects which of the two host prefixes shouldOverrideUrlLoading compares in chatbot-link
     * mode.
     */
    private boolean m_setUpForPrdEnviroment = false;
    /**
     * Both are empty strings until the first page finishes loading.
     */
    private String m_htmlSource = "";
    private String m_Url        = "";
    /**
     * Height from displayWebView, restored when the keyboard hides with a second argument of 0.
     */
    private int m_webView_org_height = 0;

    static {
        // Runs init at class load, so AppActivity.getActivity() must already return the running
        // activity the first time this class is used.
        instance.init();
    }

    // ======================================================= 初期化
    private void init() {
        try {
            // If this or any later step throws, the error is logged and the containers or cookie
            // sync manager may be left unset.
            act = (Activity)AppActivity.getActivity();
            m_webLayout   = new LinearLayout(act);
            m_webFullScreenLayout = new FrameLayout(act);
            // The views are attached later on the UI thread, but the containers are created here
            // so tasks posted afterwards can already reference them.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    act.addContentView(m_webLayout,     new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    // Added second, so the full-screen video container sits above the WebView
                    // container.
                    act.addContentView(m_webFullScreenLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            });

            // Must exist before the cookie methods call CookieSyncManager.getInstance().
            CookieSyncManager.createInstance(act);
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return;
        }
    }

    // URLを外部のブラウザで起動する
    public static void launchUrl(String url) {
        // Opens the URL with whatever app handles ACTION_VIEW. If no app can handle it, the
        // failure is only logged.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            act.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Joins scheme and url into one URI string, so "abc:" and "xyz" give "abc:xyz". Returns false
     * if starting the activity throws anything, and true otherwise.
     */
    public static boolean urlScheme(String scheme,String url) {
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(Uri.parse(scheme + url));
        try {
            Log.e("", "LINE");
            act.startActivity(i);
        } catch (Exception e) {
            Log.e("", "ERROR");
            return false;
        }
        return true;
    }


    // インスタンス取得
    public static Object getJavaActivity() { return instance; }

    // WebView作成
    public void displayWebView(final int x, final int y, final int w, final int h, final int isZoom) {
        // Builds a new WebView on every call and makes it the view that every other method acts
        // on.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_webView = new WebView(act);
                m_webLayout.addView(m_webView);
                // Starts with software rendering; the embed-movie branch below switches it to
                // hardware.
                m_webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

                // サイズ
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) m_webView.getLayoutParams();
                // The cast holds because adding the view to the LinearLayout gave it LinearLayout
                // params. The margins place the view at (x, y) inside the full-screen container.
                lp.leftMargin = x;
                lp.topMargin  = y;
                lp.width      = w;
                lp.height     = h;
                m_webView.setLayoutParams(lp);

                m_webView.setFocusable(true);
                m_webView.setFocusableInTouchMode(true);
                WebSettings s = m_webView.getSettings();
                s.setCacheMode(WebSettings.LOAD_NO_CACHE);
                s.setLoadWithOverviewMode(true);
                s.setPluginState(WebSettings.PluginState.ON);
                s.setDefaultTextEncodingName("UTF-8");
                s.setTextSize(WebSettings.TextSize.SMALLEST);

                //  JavaScriptを許可
                s.setJavaScriptEnabled(true);
                // Page script reaches JavaScriptInterface as window.JSI, and the script injected
                // in onPageFinished depends on this name.
                m_webView.addJavascriptInterface(new JavaScriptInterface(), "JSI");

                //　背景色の初期値
                m_webView.setBackgroundColor(0xffff);

                //　ズーム
                s.setBuiltInZoomControls((isZoom == 1) ? true : false);
                // Only isZoom == 1 enables zoom; 0 or any other value disables it.
                s.setSupportZoom((isZoom == 1) ? true : false);
                s.setDisplayZoomControls(false);

                // データベースは使わない
                s.setDatabaseEnabled(false);

                // ジオローケーション
                s.setGeolocationEnabled(true);
                s.setGeolocationDatabasePath("/data/data//" + act.getPackageName() + "//databases/");

                // localstorageの許可
                s.setDomStorageEnabled(true);

                // webViewーで直接リンクを開くかどうか
                m_openLinkInWebView = false;

                // Reads the flag at the moment this task runs, so setEnableEmbedMovie(true) called
                // earlier takes effect here. If it is called later, the setter applies the change
                // itself.
                if ( m_enableEmbedMovie ) {
                    m_webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    s.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }

                // Wevvew上のキーボードフック
                m_webView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {

                        // Every key down and key up is passed to the game surface view, and its
                        // result tells the WebView whether the event was consumed. Other actions
                        // fall through to false.
                        switch (event.getAction()) {

                            case KeyEvent.ACTION_DOWN:
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    return Cocos2dxGLSurfaceView.getInstance().onKeyDown(keyCode, event);
                                } else {
                                    return Cocos2dxGLSurfaceView.getInstance().onKeyDown(keyCode, event);
                                }

                            case KeyEvent.ACTION_UP:
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    return Cocos2dxGLSurfaceView.getInstance().onKeyUp(keyCode, event);
                                } else {
                                    return Cocos2dxGLSurfaceView.getInstance().onKeyUp(keyCode, event);
                                }
                        }
                        return false;
                    }
                });

                // In actvity で表示する
                m_webView.setWebViewClient(new MyWebViewClient() );
                m_webView.setWebChromeClient(new MyWebChromeClient());
                // Saved so the keyboard-hidden handler can restore this height.
                m_webView_org_height = h;
            }
        });
    }

    // WEB　ビューサイズ移動
    public void moveWindow(final int x, final int y, final int w, final int h) {
        // Uses the same margin scheme as displayWebView, so x and y are offsets inside the
        // container. A WebView must already exist.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) m_webView.getLayoutParams();
                lp.leftMargin = x;
                lp.topMargin  = y;
                lp.width      = w;
                lp.height     = h;
                m_webView.setLayoutParams(lp);
            }
        });
    }

    // 背景色を設定する
    public void setBackgroundColor (final float r, final float g, final float b, final float a)  {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Components are expected in the range 0..1 and are scaled by 255 with truncation.
                // For example, r=1, g=0.5, b=0, a=1 gives argb(255, 255, 127, 0).
                int color = Color.argb((int) (a * 255.0f), (int) (r * 255.0f), (int) (g * 255.0f), (int) (b * 255.0f));
                m_webView.setBackgroundColor(color);
            }
        });
    }

    // URL読み込み
    public void updateURL(final String strUrl) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_webView.loadUrl(strUrl);
            }
        });
    }

    // HTML読み込み
    public void loadHTMLString(final String strHtml, final String strBaseUrl) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // strBaseUrl resolves relative links in strHtml, and the null history URL is
                // passed as the last argument.
                m_webView.loadDataWithBaseURL(strBaseUrl,strHtml, "text/html","UTF-8",null);
            }
        });
    }

    //webViewのスクロール有効or無効
    public void setScrollEnabled(final boolean value) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_webView.setScrollContainer(value);
                m_webView.setScrollbarFadingEnabled(value);
                // 無効のときは指でのスクロール（ACTION_MOVE）を受け取って捨てる
                m_webView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returns true only when scrolling is disabled and the event is a move, so
                        // drags are consumed while taps still reach the page. Each call replaces
                        // the previous listener.
                        return !value && event.getAction() == MotionEvent.ACTION_MOVE;
                    }
                });
            }
        });
    }

    //webViewのスクロールバウンスを無効にする（引数は使わない）
    public void setScrollBounceEnabled(final boolean value) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);
            }
        });
    }

    // WEB　ビュー後始末
    public void removeWebView() {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Tears down in a fixed order: the full-screen video view first, then the keyboard
                // observer, then the WebView, which is detached from the layout before it is
                // destroyed.
                m_webFullScreenLayout.removeView(m_customView);
                m_customView = null;

                if ( m_keyboardStateObserver != null ) {
                    m_keyboardStateObserver.removeKeyboardStateListener();
                    m_keyboardStateObserver = null;
                }

                m_webLayout.removeView(m_webView);
                m_webView.destroy();
            }
        });
    }

    //webviewポーズ
    public void pauseWebView() {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check makes pause and resume do nothing before displayWebView has run.
                if(m_webView != null) {
                    m_webView.onPause();
                    Log.d("GpubWebView", "onPause");
                }
            }
        });
    }

    //webviewリジューム
    public void resumeWebView() {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(m_webView != null) {
                    m_webView.onResume();
                    Log.d("GpubWebView", "onResume");
                }
            }
        });
    }

    // ブラウザ側で開くかどうかを設定
    public void setOpenLinkInWebView(final boolean value) { act.runOnUiThread(new Runnable() { @Override public void run() { m_openLinkInWebView = value; } }); }
    /**
     * Like the setter above, these post their write to the UI thread. So setOpenLinkInWebView
     * called after displayWebView is not undone by displayWebView resetting the flag to false.
     */
    public void setOpenLinkInChatbot(final boolean value) { act.runOnUiThread(new Runnable() { @Override public void run() { m_openLinkInChatbot = value;} }); }
    public void setEnableSubmit(final boolean value)      { act.runOnUiThread(new Runnable() { @Override public void run() { m_enableSubmit = value;      } }); }
    /**
     * Turning the flag on also upgrades an existing WebView at once. Turning it off only changes
     * later URL routing and later displayWebView calls.
     */
    public void setEnableEmbedMovie(final boolean value) { act.runOnUiThread(new Runnable() { @Override public void run() { m_enableEmbedMovie = value; if ( m_webView != null && value ) { m_webView.setLayerType(View.LAYER_TYPE_HARDWARE, null); m_webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK); }} }); }
    /**
     * Only true changes the current view, switching it to hardware rendering and normal text size;
     * false just stores the flag.
     */
    public void setChatbotMode(final boolean value)      { act.runOnUiThread(new Runnable() { @Override public void run() { m_chatbotMode = value;      if ( m_webView != null && value ) { m_webView.setLayerType(View.LAYER_TYPE_HARDWARE, null); m_webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);      }} }); }

    // HTMLストリング
    public String getHtml() { return m_htmlSource; }

    // 現在のURL
    public String getUrl() { return m_Url; }

    ///////////////////////////////////////////////////////////////////////////////////
    // 内部クラス
    private class MyWebViewClient extends  WebViewClient {
        /**
         * Rules are checked in order and the first match wins. Returning true stops the WebView
         * from loading the URL, while deferring to the base class lets it load. With the movie
         * flag on, a URL starting with the video prefix that contains "embed" after its start
         * stays in the WebView, and any other such URL goes to the external browser.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("GpubWebView", "OpenInWebView:" + m_openLinkInWebView + ":" + url);

            // すべてのYoutubeムービーは、このリンクで始まる
            if ( m_enableEmbedMovie &&  url.indexOf("https://www.youtube") == 0 ) {

                // 埋め込みURLはWebView内で開く
                if ( url.indexOf("embed") > 0 )  {
                    return false;
                }

                // 外部ブラウザを開く
                launchUrl(url);
                return true;
            }

            // The flag selects which of two host prefixes is compared, and a matching URL is
            // opened outside the WebView.
            if (m_openLinkInChatbot && url.indexOf(m_setUpForPrdEnviroment ? "https://www.app-host.example" : "https://preview.app-host.example") == 0) {
                launchUrl(url);
                return true;
            }
            
            if (url.startsWith("mailto:")) {

                // Stops the current load so the WebView does not try the mailto scheme itself,
                // then hands the address to a mail app through ACTION_SENDTO.
                view.stopLoading();
                Intent intent =new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                try {
                    act.startActivity(intent) ;
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "", e);
                }
                return true;

            }

            // URLs ending with this marker stay in the WebView even when m_openLinkInWebView is
            // false.
            if ( url.endsWith("_native=true") ) {
                return super.shouldOverrideUrlLoading(view,url);
            }

            // Every remaining link goes to the external browser unless this flag is set.
            if ( m_openLinkInWebView ) {
                return super.shouldOverrideUrlLoading(view,url);
            }

            // 外部ブラウザを開く
            launchUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Recorded before the markup request, so getUrl updates before getHtml does.
            m_Url = url;
            // HTMLStringを保持
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs script in the page that reads the html element's inner markup, wraps it
                    // in head tags and passes it to JSI.webViewDidFinishLoad.
                    m_webView.loadUrl("javascript:window.JSI.webViewDidFinishLoad('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                }
            });
        }

        // エラー発生時
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            ((Cocos2dxActivity)act).runOnGLThread(new Runnable() {
                @Override
                public void run() {EventDispatcherUtil.dispatchEvent("webViewReceivedError");
                }
            });
        }

        // エラー発生時
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The base class keeps the platform's default handling of the certificate error, and
            // the game only receives the event name.
            super.onReceivedSslError(view, handler, error);
            ((Cocos2dxActivity)act).runOnGLThread(new Runnable() {
                @Override
                public void run() {EventDispatcherUtil.dispatchEvent("webViewReceivedSslError"); }
            });
        }
    }

    /**
     * Swaps the WebView for full-screen video views and asks the user about location access. The
     * title and progress callbacks do nothing.
     */
    private class MyWebChromeClient extends WebChromeClient {

        private Bitmap mDefaultVideoPoster;
        private View mVideoProgressView;


        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

        @Override
        public void onShowCustomView(View view,CustomViewCallback callback) {
            // make sure to hide the actual webview
            m_webView.setVisibility(View.GONE);

            // if a view already exists then immediately terminate the new one
            if (m_customView != null) {
                // A second custom view that arrives while one is showing is refused at once
                // through its own callback.
                callback.onCustomViewHidden();
                return;
            }

            m_customView         = view;
            // Saved so onHideCustomView can detach the view and tell the WebView it was hidden.
            m_customViewCallback = callback;
            m_webFullScreenLayout.setVisibility(View.VISIBLE);
            m_webFullScreenLayout.addView(view);
        }

        @Override
        public void onHideCustomView() {
            if (m_customView == null)
                return;

            m_customView.setVisibility(View.GONE);
            m_webFullScreenLayout.removeView(m_customView);
            m_customView = null;

            m_webFullScreenLayout.setVisibility(View.GONE);
            // The callback runs after the full-screen layout is hidden, and then the WebView is
            // shown again.
            m_customViewCallback.onCustomViewHidden();
            m_webView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // 位置情報はユーザーが許可したときだけ渡す（許可は記憶しない）
            DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
                }
            };
            // The dialog is not cancelable, so the callback is answered only through the OK or
            // Cancel button.
            new AlertDialog.Builder(act)
                    .setTitle(origin)
                    .setMessage("位置情報の利用を許可しますか？")
                    .setPositiveButton(android.R.string.ok, answer)
                    .setNegativeButton(android.R.string.cancel, answer)
                    .setCancelable(false)
                    .show();
        }
    }


    /**
     * ＪＳクラス.
     */
    class JavaScriptInterface
    {
        /**
         * HTMLの取得
         */
        @JavascriptInterface
        public void webViewDidFinishLoad(final String html) {
            // Stored before the event is dispatched, so a webViewDidFinishLoad handler that calls
            // getHtml sees this page's markup.
            m_htmlSource = html;
            ((Cocos2dxActivity)act).runOnGLThread(new Runnable() {
                @Override
                public void run() {EventDispatcherUtil.dispatchEvent("webViewDidFinishLoad"); }
            });
        }


        /**
         * webViewでイベント発生時
         */
        @JavascriptInterface
        public void event(final String action) {
            ((Cocos2dxActivity)act).runOnGLThread(new Runnable() {
                // The action string from the page is used unchanged as the event name.
                @Override
                public void run() { EventDispatcherUtil.dispatchEvent(action); }
            });
        }
    }

    // ///////////////////////////////////////////////////////////////////////// キーボード制御
    // キーボードの状態を監視できるように
    public void registerForKeyboardNotifications() {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing until displayWebView has run. Each call creates a new observer and
                // replaces the stored one.
                if ( m_webView == null ) {
                    return;
                }

                m_keyboardStateObserver = new KeyboardStateObserver(act);
                m_keyboardStateObserver.addKeyboardStateListener(new KeyboardStateObserver.KeyboardStateListener() {
                    @Override
                    public void onKeyboardShown(int w, int h) {
                        Log.d("Keyboard", "active");
                        // The new height is the first argument minus the view's top minus the
                        // second argument. For example, 1920 with top 100 and 800 gives 1020,
                        // while x, y and width stay the same.
                        moveWindow((int)m_webView.getX(), (int) m_webView.getY(), m_webView.getWidth(), w - (int)m_webView.getY() - h );
                    }

                    @Override
                    public void onKeyboardHidden(int w, int h) {
                        Log.d("Keyboard", "inactive");

                        // A second argument of 0 restores the height saved by displayWebView;
                        // otherwise the same formula as the shown case is used.
                        if ( h == 0  ) {
                            moveWindow((int)m_webView.getX(), (int) m_webView.getY(), m_webView.getWidth(), m_webView_org_height );
                        } else {
                            moveWindow((int)m_webView.getX(), (int)m_webView.getY(), m_webView.getWidth(), w - (int)m_webView.getY() - h);
                        }

                    }
                });
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////// クッキー制御
    public void setCookie(final String url, final String cookie) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CookieManager.getInstance().setCookie(url,cookie);
                // Synced right after each change so the cookie store is flushed.
                CookieSyncManager.getInstance().sync();
            }
        });
    }

    // セッション消す
    public void removeSessionCookie() {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CookieManager.getInstance().removeSessionCookie();
                CookieSyncManager.getInstance().sync();
            }
        });
    }

    // URL指定でクッキーをクリアする
    public void removeCookie(final String url) {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CookieManager cookieManager = CookieManager.getInstance();
                String cookieString = cookieManager.getCookie(url);
                try {
                    URL parsedUrl = new URL(url);
                    String host = parsedUrl.getHost();

                    // Expires each cookie by name on the URL's host, so "a=1; b=2" sets "a=;" and
                    // "b=;". A null cookie string changes nothing, and a URL that fails to parse
                    // skips the loop but still syncs.
                    if (cookieString != null) {
                        String[] cookiePairs = cookieString.split(";");
                        for (int i = 0; i < cookiePairs.length; i++) {
                            String[] nameAndValue = cookiePairs[i].split("=");
                            cookieManager.setCookie(host, nameAndValue[0].trim() + "=;");
                        }

                    }
                } catch (Exception ex) {
                }
                CookieSyncManager.getInstance().sync();
            }
        });


    }

    // すべてのもの消す
    public void removeAllCookie() {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CookieManager.getInstance().removeAllCookie();
                CookieSyncManager.getInstance().sync();
            }
        });
    }



}
