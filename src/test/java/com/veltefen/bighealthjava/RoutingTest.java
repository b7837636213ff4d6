/*
 * Checks where MainActivity sends a user on app start, and how the count_down_channel handler it
 * registers on the shared Flutter engine opens native screens. Each test logs a phone in at the
 * test backend with logIn, which stores the token the way the login step does; start then builds
 * MainActivity and returns the Intent it launched. The phone numbers pick backend users whose
 * records lead to each route. playCountDownChannel is static and takes the activity whose started
 * intents it reads.
 */
package com.veltefen.bighealthjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;


import com.veltefen.bighealthjava.common.Const;
import com.veltefen.bighealthjava.common.PreferenceHelper;
import com.veltefen.bighealthjava.flutterpage.FlutterStartActivity;
import com.veltefen.bighealthjava.flutterpage.FlutterTools;
import com.veltefen.bighealthjava.network.Request;
import com.veltefen.bighealthjava.network.RetrofitManager;
import com.veltefen.bighealthjava.pages.IndexActivity;
import com.veltefen.bighealthjava.pages.JalreVoXueTangYiActivity;
import com.veltefen.bighealthjava.pages.LoginActivity;
import com.veltefen.bighealthjava.pages.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import standin.BackendServer;

/** App start routing and count_down_channel as MainActivity registers it. */
@RunWith(RobolectricTestRunner.class)
public class RoutingTest {
    /**
     * Web routes are checked as HOST plus a page path.
     */
    static final String HOST = Const.HOST;

    @Before
    public void setUp() {
        TestSupport.startServers();
        PreferenceHelper.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void appStartWithTokenOpensHomeAndKeepsUserDietitianAndMeterCodes() {
        // Start with this user's token goes home and copies the user, dietitian and meter codes
        // from the backend into preferences.
        logIn("13800000007");
        assertEquals(IndexActivity.class.getName(), start().getComponent().getClassName());
        assertEquals("android", PreferenceHelper.getString(Const.BH_OS_TYPE));
        assertEquals("1.0.4", PreferenceHelper.getString(Const.BH_APP_VER));
        assertEquals("2", PreferenceHelper.getString(Const.BH_USER_TYPE));
        assertEquals("1007", PreferenceHelper.getString(Const.BH_USER_ID));
        assertEquals("9001", PreferenceHelper.getString(Const.BH_DIETITIAN_ID));
        assertEquals("QR-7001", PreferenceHelper.getString(Const.BH_CGM_ONLY_CODE));
        assertEquals("O7001", PreferenceHelper.getString(Const.BH_CGM_SEND_CODE));
        assertEquals("true", PreferenceHelper.getString(Const.BH_XUETANGYI_CONNECT_STATE));
        assertEquals("true", PreferenceHelper.getString(Const.BH_CGM_MONITOR));
        // the same meter codes on the next start leave the monitor flag off
        start();
        assertEquals("false", PreferenceHelper.getString(Const.BH_CGM_MONITOR));
    }

    @Test
    public void eachUserKindGetsItsOwnRoute() {
        // Each pair is a phone, then its expected Flutter route; the route extra is that route, a
        // |, and the token.
        String[][] flutterRoutes = {
                {"13900000101", "/index_prepare_zero"}, // registered, no detail
                {"13800000001", "/index_prepare_zero"}, // no check-code type
                {"13800000009", "/index_prepare_zero"}, // type 3
                {"13800000004", "/index_prepare_two"},
                {"13800000005", "/index_prepare"},
                {"13800000008", "/startCountDownPage"}, // begin day ahead
                {"13800000010", "/startCountDownPage"}, // meter not bound
                {"13800000011", "/startCountDownPage"}, // device list fails
        };
        for (String[] kind : flutterRoutes) {
            String token = logIn(kind[0]);
            Intent next = start();
            // The phone is the assertion message, so a failure names the user kind.
            assertEquals(kind[0], FlutterStartActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(kind[0], kind[1] + "|" + token, next.getStringExtra("extra_route"));
        }
        logIn("13800000002");
        // These two users get a URL extra for a questionnaire page instead of a Flutter route.
        assertEquals(HOST + "page/questionnaire-cover", start().getStringExtra("URL"));
        logIn("13800000003");
        assertEquals(HOST + "page/questionnaire-cgm", start().getStringExtra("URL"));

        // A dietitian id left from before is replaced on start by this user's, which is empty.
        PreferenceHelper.putString(Const.BH_DIETITIAN_ID, "9001");
        logIn("13800000006");
        assertEquals(IndexActivity.class.getName(), start().getComponent().getClassName());
        assertEquals("1006", PreferenceHelper.getString(Const.BH_USER_ID));
        assertEquals("", PreferenceHelper.getString(Const.BH_DIETITIAN_ID));
    }

    @Test
    public void rejectedTokenIsDroppedAndLoginShown() {
        // A token the backend rejects.
        PreferenceHelper.putString(Const.BH_TOKEN, "expired");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The rejected token is cleared to the empty string.
        assertEquals("", PreferenceHelper.getString(Const.BH_TOKEN));
        assertEquals("登录已失效，请重新登录", TestSupport.toastText());
    }

    @Test
    public void countDownChannelOfTheAppStartOpensWhatDartAsks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Consumes the login screen MainActivity opens, so the next started activity read is one
        // the channel started.
        TestSupport.nextStarted(main); // no token: the login screen
        playCountDownChannel(main);
    }

    /**
     * Plays the Dart side of count_down_channel against the handler registered last; host is the
     * activity that records what the handler starts.
     */
    static void playCountDownChannel(Activity host) {
        MethodChannel.MethodCallHandler channel = handler("com.veltefen/count_down_channel");
        // The messages login and index open those screens directly.
        assertEquals(LoginActivity.class.getName(), jump(channel, host, args("message", "login")).getComponent().getClassName());
        assertEquals(IndexActivity.class.getName(), jump(channel, host, args("message", "index")).getComponent().getClassName());

        // The user id is cleared first, so the check below shows that the webview message writes
        // it from the userid argument.
        PreferenceHelper.putString(Const.BH_USER_ID, "");
        // A webview message has three ·-separated parts: the word webview, the URL for
        // WebViewActivity, and the user type stored in preferences, here 2.
        Intent web = jump(channel, host, args("message", "webview·" + HOST + "page/wear·2", "userid", "1007"));
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(HOST + "page/wear", web.getStringExtra("URL"));
        assertEquals("2", PreferenceHelper.getString(Const.BH_USER_TYPE));
        assertEquals("1007", PreferenceHelper.getString(Const.BH_USER_ID));

        // The meter message passes code on as the code extra and url as helpurl.
        Intent meter = jump(channel, host, args("message", "JalreVoActivity", "code", "QR-7001", "url", HOST + "page/wear"));
        assertEquals(JalreVoXueTangYiActivity.class.getName(), meter.getComponent().getClassName());
        assertEquals("QR-7001", meter.getStringExtra("code"));
        assertEquals(HOST + "page/wear", meter.getStringExtra("helpurl"));

        // A route message reaches Flutter as extra_route, and the whole argument map, day
        // included, is later sent on an event channel named after the route.
        Map<String, Object> route = args("message", "/registerBloodSugarPage", "day", "3");
        assertEquals("/registerBloodSugarPage", jump(channel, host, route).getStringExtra("extra_route"));
        // Listening on that event channel hands the stored map to the sink.
        Object[] sent = new Object[1];
        ((EventChannel.StreamHandler) FlutterTools.sFlutterEngine.getDartExecutor().getMessageHandler("/registerBloodSugarPage"))
                .onListen(null, event -> sent[0] = event);
        assertEquals(route, sent[0]);

        // An empty message starts nothing.
        assertNull(jump(channel, host, args("message", "")));
        boolean[] notImplemented = {false};
        // Any method other than jumpToNative is answered with notImplemented.
        channel.onMethodCall(new MethodCall("other", null), () -> notImplemented[0] = true);
        assertTrue(notImplemented[0]);
    }

    static MethodChannel.MethodCallHandler handler(String channel) {
        // Looks up the handler the shared engine's executor holds under that channel name.
        return (MethodChannel.MethodCallHandler) FlutterTools.sFlutterEngine.getDartExecutor().getMessageHandler(channel);
    }

    static Map<String, Object> args(String... keysAndValues) {
        // Arguments come as key, value pairs: args("message", "login") gives {message=login}; a
        // repeated key keeps its last value, and an odd count throws on the missing value.
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The text of the app's custom toast shown last, or null. */
    private static Intent jump(MethodChannel.MethodCallHandler channel, Activity host, Map<String, Object> args) {
        // Always calls jumpToNative with an empty result; the answer is read from the host's next
        // started activity, null when the call started none.
        channel.onMethodCall(new MethodCall("jumpToNative", args), () -> {
        });
        return shadowOf(host).getNextStartedActivity();
    }

    /** Logs the phone in at the backend stand-in and stores the token, as the login step does. */
    private static String logIn(String phone) {
        // Requests a message code, reads it from BackendServer.lastCode and logs in with type
        // code, blocking on each call.
        Request api = RetrofitManager.getRetrofitManager().getApiService();
        api.getMsgCode(json("{\"phone\":\"" + phone + "\"}")).blockingFirst();
        String token = api.Login(json("{\"phone\":\"" + phone + "\",\"code\":\"" + BackendServer.lastCode(phone)
                + "\",\"type\":\"code\"}")).blockingFirst().getObj().getAccessToken();
        PreferenceHelper.putString(Const.BH_TOKEN, token);
        return token;
    }

    private static RequestBody json(String text) {
        // JSON bodies carry a UTF-8 charset.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), text);
    }

    private static Intent start() {
        // setup runs MainActivity through create, start and resume, where it picks and launches
        // the next screen.
        return TestSupport.nextStarted(Robolectric.buildActivity(MainActivity.class).setup().get());
    }
}
