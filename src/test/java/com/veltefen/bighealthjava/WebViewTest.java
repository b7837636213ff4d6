/*
 * Tests WebViewActivity under Robolectric by driving it as its pages would. open() builds the
 * activity from URL and FROMPAGE extras. Small helpers then fetch the activity's WebView, the
 * object registered on it as the "android" JavaScript interface, and its WebViewClient, all
 * through the ShadowWebView. Each test calls bridge methods directly or hands URLs to the client.
 * It then checks the shadow's last loaded URL and history, the next started activity, stored
 * preferences and isFinishing. PreferenceHelper values put after open() are the ones the bridge
 * methods see when they are called.
 */
package com.veltefen.bighealthjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.veltefen.bighealthjava.common.Const;
import com.veltefen.bighealthjava.common.PreferenceHelper;
import com.veltefen.bighealthjava.flutterpage.FlutterStartActivity;
import com.veltefen.bighealthjava.pages.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** WebViewActivity's page handling and the "android" JS bridge the pages call. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
    /**
     * The authorization page of the CGM web app: finishCgmPage both follows it from another page
     * and opens it directly.
     */
    private static final String AUTHORIZATION = "https://h5.jk.veltefen.com/cgm/#/authorization?code=1";

    private static WebViewActivity open(String url, String fromPage) {
        // Runs on every open(), so a test that opens several activities keeps one preference store
        // whose values carry over between them.
        PreferenceHelper.init(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("URL", url).putExtra("FROMPAGE", fromPage);
        // setup() takes the activity through create, start and resume, so the URL is loaded and
        // the client and JS interface exist before the helpers read them.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static WebView webView(WebViewActivity activity) {
        return activity.findViewById(R.id.webview);
    }

    private static WebViewActivity.JsInteration bridge(WebViewActivity activity) {
        // The cast fails the test if the object registered as "android" is not a JsInteration.
        return (WebViewActivity.JsInteration) shadowOf(webView(activity)).getJavascriptInterface("android");
    }

    /** The page's link: the activity's own WebViewClient decides where it goes. */
    private static void follow(WebViewActivity activity, String url) {
        WebView view = webView(activity);
        // The client must claim every URL a test follows; each caller then checks whether the URL
        // loaded in place or started another screen.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
    }

    private static String route(WebViewActivity activity) {
        // This takes the intent off the shadow's queue, so each route() call uses up one start;
        // with no start it is null and the next line fails the test.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlutterStartActivity.class.getName(), next.getComponent().getClassName());
        // The route joins its parts with "|", for example "/index_prepare|token-15".
        return next.getStringExtra("extra_route");
    }

    @Test
    public void loadsTheUrlKeepsLinksInsideAndGoesBackInHistory() {
        // Both pages lie under Const.HOST, so following one loads it in the same WebView and
        // starts no activity.
        String privacy = Const.HOST + "page/privacy";
        String agreement = Const.HOST + "page/agreement";
        WebViewActivity web = open(privacy, null);
        ShadowWebView shadow = shadowOf(webView(web));
        assertEquals(privacy, shadow.getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView(web).getSettings().getMixedContentMode());

        follow(web, agreement);
        assertEquals(agreement, shadow.getLastLoadedUrl());
        assertNull(shadowOf(web).getNextStartedActivity());

        // The shadow's canGoBack needs at least two entries. With two pushed, the first back press
        // goes back in history and the second, with one entry left, finishes the activity.
        shadow.pushEntryToHistory(privacy);
        shadow.pushEntryToHistory(agreement);
        web.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void bridgeGivesTheTokenAndSetsTheTitle() {
        WebViewActivity web = open(Const.HOST + "page/wear", null);
        // The token is stored after open(), and getToken still returns it, so the bridge reads the
        // preference on each call.
        PreferenceHelper.putString(Const.BH_TOKEN, "token-15");
        assertEquals("token-15", bridge(web).getToken());
        // Off Const.HOST, getToken returns "". It returns the token again once onPageStarted
        // reports a HOST page, so the activity tracks the current page through its client.
        follow(web, "https://elsewhere.example/page");
        assertEquals("", bridge(web).getToken());
        shadowOf(webView(web)).getWebViewClient().onPageStarted(webView(web), Const.HOST + "page/wear", null);
        assertEquals("token-15", bridge(web).getToken());

        TextView title = web.findViewById(R.id.title);
        TextView right = web.findViewById(R.id.right_txt);
        // "跳过" is set in advance so the test can show that one title leaves the right text alone
        // and the other clears it.
        right.setText("跳过");
        bridge(web).setWebviewTitle("佩戴指引");
        assertEquals("佩戴指引", title.getText().toString());
        assertEquals("跳过", right.getText().toString());
        bridge(web).setWebviewTitle("完成佩戴");
        assertEquals("完成佩戴", title.getText().toString());
        assertEquals("", right.getText().toString());
    }

    @Test
    public void preparatoryWorkOpensThePrepareRouteOfTheUserType() {
        WebViewActivity web = open(Const.HOST + "page/questionnaire-cover", null);
        PreferenceHelper.putString(Const.BH_TOKEN, "token-15");
        // User type "1" leads to "/index_prepare_two" and "2" leads to "/index_prepare", each
        // followed by the stored token. The first activity also finishes.
        PreferenceHelper.putString(Const.BH_USER_TYPE, "1");
        bridge(web).pushPreparatoryWorkVC();
        assertEquals("/index_prepare_two|token-15", route(web));
        assertTrue(web.isFinishing());

        WebViewActivity cgm = open(Const.HOST + "page/questionnaire-cgm", null);
        PreferenceHelper.putString(Const.BH_USER_TYPE, "2");
        bridge(cgm).pushPreparatoryWorkVC();
        assertEquals("/index_prepare|token-15", route(cgm));
    }

    @Test
    public void finishCgmPageActsByThePageAndWhereItWasOpenedFrom() {
        ScreensTest.loginAs("13900000015", "3015");
        String token = PreferenceHelper.getString(Const.BH_TOKEN);
        // The record starts with another user's entry. Authorization appends "|3015true" for the
        // logged-in user, and the second authorization does not add it again.
        PreferenceHelper.putString(Const.BH_SHOUHUAN_BANGDING_RECORD, "|2001true");

        // Authorization from the Mine tab: recorded, band bound on the server, page closed.
        WebViewActivity mine = open("https://oauth.example/authorize", "TabMineFragment");
        follow(mine, AUTHORIZATION);
        bridge(mine).finishCGMPage();
        assertEquals("|2001true|3015true", PreferenceHelper.getString(Const.BH_SHOUHUAN_BANGDING_RECORD));
        // isFinishing becomes true only some time after finishCGMPage returns, so the test polls
        // instead of asserting at once.
        TestSupport.waitUntil(mine::isFinishing);
        assertTrue(ScreensTest.bandBound());

        // Authorization during preparation: the countdown route for the band, record kept once.
        WebViewActivity prepare = open(AUTHORIZATION, null);
        bridge(prepare).finishCGMPage();
        assertEquals("/startCountDownPage|" + token + "|band", route(prepare));
        assertEquals("|2001true|3015true", PreferenceHelper.getString(Const.BH_SHOUHUAN_BANGDING_RECORD));

        // The wear page starts "/prepareCGM2Page" with no band part and stays open.
        WebViewActivity wear = open("https://h5.jk.veltefen.com/cgm/#/wear", null);
        bridge(wear).finishCGMPage();
        assertEquals("/prepareCGM2Page|" + token, route(wear));
        assertFalse(wear.isFinishing());

        // A page that is neither authorization nor wear is closed.
        WebViewActivity other = open(Const.HOST + "page/report", null);
        bridge(other).finishCGMPage();
        assertTrue(other.isFinishing());
    }
}
