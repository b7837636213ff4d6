/*
 * Shows a web page in a WebView under a title bar, and links it to native screens and a shared
 * Flutter engine. init reads the URL, FROMPAGE and TITLE extras, sets up the WebView, loads the
 * URL and registers a method channel through which Flutter asks for native screens. The url field
 * follows the page currently shown, as the WebViewClient callbacks update it. JsInteration reads
 * url to choose where finishCGMPage goes and whether getToken answers. MyWebChromeClient swaps the
 * WebView for a custom view in landscape and back again, and onConfigurationChanged sets the
 * window's full-screen flags to match the orientation.
 */
package com.veltefen.bighealthjava.pages;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.veltefen.bighealthjava.R;
import com.veltefen.bighealthjava.base.BaseActivity;
import com.veltefen.bighealthjava.beans.BaseBean;
import com.veltefen.bighealthjava.beans.CancelHuaweiBean;
import com.veltefen.bighealthjava.common.Const;
import com.veltefen.bighealthjava.common.PreferenceHelper;
import com.veltefen.bighealthjava.flutterpage.FlutterStartActivity;
import com.veltefen.bighealthjava.flutterpage.FlutterTools;
import com.veltefen.bighealthjava.network.ObserverManager;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class WebViewActivity extends BaseActivity {
    LinearLayout rootLayout;
    RelativeLayout titleLayout;
    ImageView backImg;
    TextView title;
    TextView rightTxt;

    WebView webView;
    /**
     * Page currently shown. It starts as the URL extra and is overwritten on each navigation, so
     * JsInteration acts on the page the user is on, not the one first opened.
     */
    String url;

    /**
     * Name of the screen that opened this one, or empty when the FROMPAGE extra is absent.
     * finishCGMPage calls equals on it, so init replaces null with an empty string.
     */
    String fromPage = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        // Called before anything below uses FlutterTools.sFlutterEngine, which the method channel
        // at the end of init is registered on.
        FlutterTools.preWarmFlutterEngine(this);


        url = this.getIntent().getStringExtra("URL");
        fromPage = this.getIntent().getStringExtra("FROMPAGE");
        if (fromPage == null) {
            fromPage = "";
        }

        rootLayout = findViewById(R.id.root_layout);
        titleLayout = findViewById(R.id.title_layout);
        backImg = findViewById(R.id.back_img);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = findViewById(R.id.title);
        title.setText(this.getIntent().getStringExtra("TITLE"));
        rightTxt = findViewById(R.id.right_txt);

        webView = this.findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Pages loaded over HTTPS may not load resources over plain HTTP.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);

        // Together with the wide viewport, this zooms pages out to fit the screen width when they
        // first load.
        settings.setLoadWithOverviewMode(true);
        settings.setGeolocationEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollbarOverlay(false);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {

            //防止加载网页时调起系统浏览器
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("Webview中间页面url = " + url);
                // Records the target as the current page and loads it in this same WebView.
                // Returning true tells the WebView that the app has handled the navigation itself.
                WebViewActivity.this.url = url;
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Going back in history passes no shouldOverrideUrlLoading; this is the page shown.
                WebViewActivity.this.url = url;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

        });
        webView.setWebChromeClient(new MyWebChromeClient());

        // Exposes JsInteration's @JavascriptInterface methods to page script under the name
        // android, e.g. android.getToken().
        webView.addJavascriptInterface(new JsInteration(), "android");

        // Flutter跳转通道--倒计时
        new MethodChannel( FlutterTools.sFlutterEngine.getDartExecutor().getBinaryMessenger(), "com.veltefen/count_down_channel")
                .setMethodCallHandler( new MethodChannel.MethodCallHandler() {
                    @Override
                    public void onMethodCall( MethodCall call, MethodChannel.Result result) {
                        // Only jumpToNative is handled, and any other method gets notImplemented.
                        // The message argument picks the target: login and index open those
                        // screens, a message containing webview· opens another WebViewActivity,
                        // and one containing JalreVoActivity opens JalreVoXueTangYiActivity. Any
                        // other message is treated as a Flutter route. An empty or missing message
                        // does nothing.
                        switch (call.method) {
                            case "jumpToNative" :
                                if (!TextUtils.isEmpty(call.argument("message"))) {
                                    System.out.println("--->>> MainActivity message = " + call.argument("message"));
                                    if (call.argument("message").equals("login")) {
                                        Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
                                        startActivity(intent);
                                    } else if (call.argument("message").equals("index")) {
                                        Intent intent = new Intent(WebViewActivity.this, IndexActivity.class);
                                        startActivity(intent);
                                    } else if (call.argument("message").toString().contains("webview·")) {
                                        // Saves a non-empty userid argument under BH_USER_ID,
                                        // where finishCGMPage reads it back.
                                        String userId = call.argument("userid");
                                        if (userId != null && userId.isEmpty() == false) {
                                            PreferenceHelper.putString(Const.BH_USER_ID, userId);
                                        }

                                        String message = call.argument("message").toString();
                                        // The message is split on ·. Part 1 is the URL to open,
                                        // and part 2, when present, is saved as BH_USER_TYPE,
                                        // which pushPreparatoryWorkVC compares with "1". E.g.
                                        // webview·P·1 gives URL P and user type 1.
                                        String[] msgArr = message.split("·");
                                        if (msgArr.length > 2) {
                                            PreferenceHelper.putString(Const.BH_USER_TYPE, msgArr[2]);
                                        }

                                        Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
                                        intent.putExtra("URL", msgArr[1]);
                                        startActivity(intent);
                                    } else if (call.argument("message").toString().contains("JalreVoActivity")) {
                                        Intent intent = new Intent(WebViewActivity.this, JalreVoXueTangYiActivity.class);
                                        // Both the code and url arguments must be sent, because
                                        // toString is called on each; they are passed on as the
                                        // code and helpurl extras.
                                        intent.putExtra("code", call.argument("code").toString());
                                        intent.putExtra("helpurl", call.argument("url").toString());
                                        startActivity(intent);
                                    } else {
                                        // Opens the Flutter screen for the message, then registers
                                        // an event channel named after that same message. Whenever
                                        // Flutter listens on that channel, it gets the full
                                        // arguments of this call.
                                        FlutterStartActivity.open(WebViewActivity.this, call.argument("message"));
                                        // Flutter 传参数
                                        new EventChannel( FlutterTools.sFlutterEngine.getDartExecutor(), call.argument("message"))
                                                .setStreamHandler( new EventChannel.StreamHandler() {
                                                    @Override
                                                    public void onListen(Object arguments, EventChannel.EventSink events) {
                                                        events.success(call.arguments);
                                                    }

                                                    @Override
                                                    public void onCancel(Object arguments) {

                                                    }
                                                });
                                    }
                                }
                                break;
                            default:
                                result.notImplemented();
                        }
                    }
                });

    }

    /**
     * Shows a page's custom view in place of the WebView and the title bar inside rootLayout and
     * turns the screen to landscape; onHideCustomView undoes this. mCustomView also records
     * whether a custom view is showing.
     */
    class MyWebChromeClient extends WebChromeClient {

        private WebChromeClient.CustomViewCallback mCustomViewCallback;
        private View mCustomView;

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            super.onShowCustomView(view, callback);

            // A second request while a view is already shown is refused, and its caller is told at
            // once that its view is hidden.
            if (mCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            mCustomView = view;
            rootLayout.addView(mCustomView);
            mCustomViewCallback = callback;

            webView.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onHideCustomView() {
            // The WebView and the title bar come back even when no custom view is tracked.
            // Otherwise the view is removed, its callback is told, and the field is cleared so the
            // next onShowCustomView is accepted.
            webView.setVisibility(View.VISIBLE);
            titleLayout.setVisibility(View.VISIBLE);

            if (mCustomView == null) {
                return;
            }
            mCustomView.setVisibility(View.GONE);
            rootLayout.removeView(mCustomView);
            mCustomViewCallback.onCustomViewHidden();
            mCustomView = null;

            // Forces portrait, not whatever orientation was requested before the custom view.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            super.onHideCustomView();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape, as entered by onShowCustomView, puts the window in full screen, and portrait
        // takes it out. Each branch first clears the opposite flag, so the two are never both set.
        int orientation = newConfig.orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //横屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }

    /**
     * Methods that page script calls as android.*. The WebView runs them on its own thread, not
     * the UI thread, which is why setWebviewTitle posts to runOnUiThread.
     */
    public class JsInteration {
        @JavascriptInterface
        public void finishCGMPage() {
            /**
             * H5为闭环提供的 关闭页面并跳转的方法
             */
            System.out.println("---->>>> JS finishCGMPage " + url);
            System.out.println("---->>>> finishCGMPage " + fromPage);

            // Branches on the current page. The authorization page marks the wristband as bound
            // for the current user, the wear page opens the CGM preparation Flutter route, and any
            // other page just closes.
            if (url.contains("h5.jk.veltefen.com/cgm/#/authorization") == true) {
                String shouhuanBangdingRecord = PreferenceHelper.getString(Const.BH_SHOUHUAN_BANGDING_RECORD);
                String userId = PreferenceHelper.getString(Const.BH_USER_ID);
                // The binding record is one string of |<userId>true entries. An entry is appended
                // only if it is missing, so repeat calls add nothing. E.g. record |42true with
                // user 7 becomes |42true|7true.
                if (shouhuanBangdingRecord.contains("|" + userId + "true") == false) {
                    PreferenceHelper.putString(Const.BH_SHOUHUAN_BANGDING_RECORD, shouhuanBangdingRecord + "|" + userId + "true");
                }

                // 从我的页面进入时，上报手环设备后关闭页面
                if (fromPage.equals("TabMineFragment")) {
                    // Reports the wristband as a device of the user. The page closes only on
                    // success, and a failure leaves it open.
                    HashMap<String, Object> parms = new HashMap<String, Object>();
                    parms.put("deviceType", "wristband");
                    String json = new Gson().toJson(parms);
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
                    // The request runs on the IO scheduler, and its result comes back on the main
                    // thread, where finish is called.
                    httpRequest.setUserEquipments(requestBody)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new ObserverManager<BaseBean<CancelHuaweiBean>>() {
                                @Override
                                public void onSuccess(BaseBean<CancelHuaweiBean> bean) {
                                    finish();
                                }

                                @Override
                                public void onFail(Throwable throwable) {
                                }

                                @Override
                                public void onDisposable(Disposable disposable) {
                                }

                                @Override
                                public void onToast(String message) {
                                }

                                @Override
                                public void onFinish() {
                                }
                            });
                } else {
                    // Entry from any other screen goes on to the countdown Flutter route, passing
                    // the route, the token and the band type joined by |.
                    FlutterStartActivity.open(WebViewActivity.this, "/startCountDownPage|" + PreferenceHelper.getString(Const.BH_TOKEN) + "|band");
                }
            } else if (url.contains("h5.jk.veltefen.com/cgm/#/wear") == true) {
                System.out.println("---->>>> 引导结束");
                FlutterStartActivity.open(WebViewActivity.this, "/prepareCGM2Page|" + PreferenceHelper.getString(Const.BH_TOKEN));
            } else {
                finish();
            }
        }

        @JavascriptInterface
        public void pushPreparatoryWorkVC() {
            System.out.println("---->>>> JS pushPreparatoryWorkVC");
            String userType = PreferenceHelper.getString(Const.BH_USER_TYPE);
            // User type "1", as stored from a webview· message, picks the second preparation
            // route. Any other value, including an empty one, picks the first. The page closes in
            // both cases.
            if (userType.equals("1")) {
                FlutterStartActivity.open(WebViewActivity.this, "/index_prepare_two|" + PreferenceHelper.getString(Const.BH_TOKEN));
            } else {
                FlutterStartActivity.open(WebViewActivity.this, "/index_prepare|" + PreferenceHelper.getString(Const.BH_TOKEN));
            }

            finish();
        }

        @JavascriptInterface
        public String getToken() {
            // Only pages on the host this screen was opened with get the token.
            if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(getIntent().getStringExtra("URL")).getHost())) {
                // Compares the host of url, which follows navigation, with the host of the URL
                // extra, which never changes.
                return "";
            }
            return PreferenceHelper.getString(Const.BH_TOKEN);
        }

        @JavascriptInterface
        public void setWebviewTitle(String titleTxt) {
            runOnUiThread(new Runnable() {
                public void run() {
                    setTitle(titleTxt);
                    if (titleTxt.equals("完成佩戴")) {
                        // 目前只有完成佩戴页面隐藏右上角按钮
                        rightTxt.setText("");
                    }
                }
            });
        }
    }

    /**
     * This overload takes a String, so calls with a String come here and update the in-layout
     * title bar, not the Activity's own window title.
     */
    private void setTitle(String titleTxt) {
        title.setText(titleTxt);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passes the lifecycle on, so the page in the WebView pauses while this screen is not in
        // front and resumes with it.
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history, and closes the activity only from the
        // first page. onPageStarted keeps url correct across these back steps.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy and must not be used after this.
        webView.destroy();
        super.onDestroy();
    }
}
