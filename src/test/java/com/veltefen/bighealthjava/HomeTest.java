/*
 * Drives the home screen, IndexActivity, under Robolectric after logging a user in against
 * BackendServer through the app's own Retrofit service, then checks its tabs, push alias, update
 * and task pop-ups, meter permission flow, back-key hint and the register tab's channel. Each test
 * calls logIn before building the activity, so the preferences it reads already hold a token, user
 * id and type. setUp must run first, because logIn makes blocking network calls and writes through
 * PreferenceHelper. Helpers find shown dialogs by class or message text, and fetch a channel's
 * handler from FlutterTools.sFlutterEngine's Dart executor so the tests can call it the way Dart
 * would.
 */
package com.veltefen.bighealthjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.veltefen.bighealthjava.common.Const;
import com.veltefen.bighealthjava.common.PreferenceHelper;
import com.veltefen.bighealthjava.flutterpage.FlutterTools;
import com.veltefen.bighealthjava.network.RetrofitManager;
import com.veltefen.bighealthjava.pages.IndexActivity;
import com.veltefen.bighealthjava.pages.MyServer2;
import com.veltefen.bighealthjava.pages.WebViewActivity;
import com.veltefen.bighealthjava.pages.commonview.ConfirmDialog;
import com.veltefen.bighealthjava.pages.commonview.UpdateDialog;
import com.umeng.message.PushAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import standin.BackendServer;

/** Home screen and its register tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The Robolectric application, used for PreferenceHelper, PushAgent and the shadows that
     * record started activities, services and permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Started before any logIn, since logIn's calls go out over the network and block on the
        // reply.
        TestSupport.startServers();
        PreferenceHelper.init(app);
    }

    /** Logs the phone in through the backend stand-in and stores what the app stores for it. */
    static void logIn(String phone, String userId, String type) {
        // Asking for a code first makes BackendServer hold one for this phone; lastCode reads it
        // back, so Login can succeed without the test knowing the code in advance.
        RetrofitManager.getRetrofitManager().getApiService().getMsgCode(json("phone", phone)).blockingFirst();
        // blockingFirst waits for each reply, so the token is stored before any activity is built;
        // the token is taken from the reply's getObj().
        String token = RetrofitManager.getRetrofitManager().getApiService()
                .Login(json("phone", phone, "code", BackendServer.lastCode(phone))).blockingFirst().getObj().getAccessToken();
        PreferenceHelper.putString(Const.BH_TOKEN, token);
        PreferenceHelper.putString(Const.BH_PHONE_NUM, phone);
        PreferenceHelper.putString(Const.BH_USER_ID, userId);
        PreferenceHelper.putString(Const.BH_USER_TYPE, type);
        // Both device flags start as "false"; the meter test overwrites the connect state with
        // "true" after logIn.
        PreferenceHelper.putString(Const.BH_XUETANGYI_CONNECT_STATE, "false");
        PreferenceHelper.putString(Const.BH_CGM_MONITOR, "false");
    }

    /**
     * Builds a flat JSON object from alternating keys and values, e.g. json("phone", "p", "code",
     * "c") gives {"phone":"p","code":"c"}, in HashMap order; a repeated key keeps its last value
     * and an odd count throws on the last key.
     */
    private static RequestBody json(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(m));
    }

    /**
     * Returns the resource id the shadowed drawable was created from, so tab icons can be compared
     * with R.mipmap ids instead of bitmaps.
     */
    static int resId(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /**
     * Polls until a showing dialog of the given class exists and returns it; the one-element array
     * carries the result out of the lambda. found[0] is never cleared, so once a dialog is seen it
     * is returned, and with several matches the last one in shown order wins.
     */
    static <T extends Dialog> T shown(Class<T> type) {
        Object[] found = new Object[1];
        TestSupport.waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (type.isInstance(d) && d.isShowing()) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /**
     * Looks up a showing AlertDialog by its exact message text without waiting, so the prompt must
     * already be up; otherwise the test fails naming the message.
     */
    private static AlertDialog prompt(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()
                    && message.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString())) {
                return (AlertDialog) d;
            }
        }
        throw new AssertionError("no prompt " + message);
    }

    private static Object dartSide(String channel) {
        return FlutterTools.sFlutterEngine.getDartExecutor().getMessageHandler(channel);
    }

    /**
     * Subscribes with null arguments and returns the event the handler emits during onListen
     * itself; anything emitted later is missed and the result is then null.
     */
    private static Object listen(String channel) {
        Object[] got = new Object[1];
        ((EventChannel.StreamHandler) dartSide(channel)).onListen(null, event -> got[0] = event);
        return got[0];
    }

    @Test
    public void homeShowsTabsSetsAliasAndOffersUpdateAndPopUp() {
        logIn("13800000007", "1007", "2");
        // setup() takes the activity through create, start and resume, which sets the push alias
        // and starts the requests behind the dialogs.
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        assertEquals("1007", PushAgent.getInstance(app).getAlias("userId"));
        // Swiping is off, so pages change only through the tabs.
        assertFalse(((ViewPager2) index.findViewById(R.id.view_page)).isUserInputEnabled());

        TabLayout tabs = index.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        // Idling the main looper after the click lets the tab selection restyle both tabs before
        // their icon, text colour and the pager position are read.
        tabs.getTabAt(2).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View mine = tabs.getTabAt(2).view;
        View register = tabs.getTabAt(0).view;
        assertEquals(R.mipmap.ic_mine_selected, resId(mine.findViewById(R.id.tab_img)));
        assertEquals("我的", ((TextView) mine.findViewById(R.id.tab_txt)).getText().toString());
        assertEquals(index.getColor(R.color.color_08c2a9), ((TextView) mine.findViewById(R.id.tab_txt)).getCurrentTextColor());
        assertEquals(R.mipmap.ic_register_unselected, resId(register.findViewById(R.id.tab_img)));
        assertEquals(index.getColor(R.color.color_999999), ((TextView) register.findViewById(R.id.tab_txt)).getCurrentTextColor());
        assertEquals(2, ((ViewPager2) index.findViewById(R.id.view_page)).getCurrentItem());

        // Both dialogs come after network replies, so shown() polls for them; by then
        // BH_UPDATE_URL holds the download link.
        UpdateDialog update = shown(UpdateDialog.class);
        assertEquals("发现新版本", ((TextView) update.findViewById(R.id.dialogTitle)).getText().toString());
        assertTrue(PreferenceHelper.getString(Const.BH_UPDATE_URL).endsWith("download/app.apk"));

        ConfirmDialog pop = shown(ConfirmDialog.class);
        assertEquals("今日任务", ((TextView) pop.findViewById(R.id.title)).getText().toString());
        // Confirming the task closes the pop-up and starts the Flutter page on its route; listen
        // then reads what was sent on the channel of that route: id "301" and today's day from
        // DateUtils.
        pop.findViewById(R.id.confirm).performClick();
        assertFalse(pop.isShowing());
        Intent flutter = shadowOf(index).getNextStartedActivity();
        assertEquals("/registerBloodSugarPage", flutter.getStringExtra("extra_route"));
        Map<?, ?> sent = (Map<?, ?>) listen("/registerBloodSugarPage");
        assertEquals("301", sent.get("id"));
        assertEquals(com.veltefen.bighealthjava.utils.DateUtils.getCurrentDay(), sent.get("day"));
    }

    @Test
    public void popUpsOtherThanTheBloodSugarTaskOnlyClose() {
        // For this user at least three dialogs come up; confirming each ConfirmDialog only
        // dismisses it, and no activity starts.
        logIn("13800000071", "1071", "1");
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // Counts every shown dialog of any type, so the loop runs only once the pop-ups have
        // arrived.
        TestSupport.waitUntil(() -> ShadowDialog.getShownDialogs().size() >= 3);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ConfirmDialog) {
                d.findViewById(R.id.confirm).performClick();
                assertFalse(d.isShowing());
            }
        }
        assertNull(shadowOf(index).getNextStartedActivity());
    }

    @Test
    public void meterUserIsAskedForBluetoothAndLocationThenTheMeterServiceStarts() {
        logIn("13800000007", "1007", "2");
        // Connect state "true", Bluetooth off and fine location denied make the activity prompt
        // for each in turn: Bluetooth first, then location.
        PreferenceHelper.putString(Const.BH_XUETANGYI_CONNECT_STATE, "true");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();

        AlertDialog bluetooth = prompt("为了获取血糖仪的数据，需打开蓝牙来连接设备");
        // The positive button turns the adapter on, as the shadow reports after the main looper is
        // idled.
        bluetooth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

        AlertDialog location = prompt("为了获取血糖仪的数据，需打开定位权限");
        location.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Location is asked for as the second permission of the request, and no service starts
        // while the result is pending.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(index).getLastRequestedPermission().requestedPermissions[1]);
        assertNull(shadowOf(app).getNextStartedService());

        String[] asked = shadowOf(index).getLastRequestedPermission().requestedPermissions;
        // The result is fed back by hand with request code 566 and the same permission array; one
        // denial shows the failure toast and starts nothing.
        index.onRequestPermissionsResult(566, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("权限申请失败", TestSupport.toastText());
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Once both are granted, and the shadow grants fine location too, MyServer2 starts with
        // the stored token as its "token" extra.
        index.onRequestPermissionsResult(566, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MyServer2.class.getName(), service.getComponent().getClassName());
        assertEquals(PreferenceHelper.getString(Const.BH_TOKEN), service.getStringExtra("token"));
    }

    @Test
    public void backShowsTheExitHintAndArmsExitForTwoSecondsOnly() {
        logIn("13800000007", "1007", "2");
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The first press shows the hint toast; the toast is reset so the second press must show
        // it anew.
        index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", TestSupport.toastText());
        ShadowToast.reset();
        // 2001 ms is one past the two-second window, so the second press lands after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
        // Disarmed after 2 s: the second press shows the hint again instead of exiting.
        index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", TestSupport.toastText());
        assertFalse(index.isFinishing());
    }

    @Test
    public void registerTabShowsItsRouteAndAnswersTheRegisterChannel() {
        logIn("13800000007", "1007", "2");
        // A device id is stored so the route can carry it.
        PreferenceHelper.putString(Const.BH_DEVICE_ID, "dev1");
        ActivityController<IndexActivity> home = Robolectric.buildActivity(IndexActivity.class).setup();
        IndexActivity index = home.get();
        ViewGroup container = index.findViewById(R.id.fragment_container);
        // After pause and resume the container holds one child, a TextView whose text is the
        // route: "/registerPage|", the token, "|dev1|", then more fields.
        home.pause().resume();
        assertEquals(1, container.getChildCount());
        String route = ((TextView) container.getChildAt(0)).getText().toString();
        assertTrue(route, route.startsWith("/registerPage|" + PreferenceHelper.getString(Const.BH_TOKEN) + "|dev1|"));

        // Calls the register channel's handler as Dart would; with message canbixuetang and a
        // value the toast must start with the failure prefix.
        MethodChannel.MethodCallHandler dart = (MethodChannel.MethodCallHandler) dartSide("com.example/regist_channel");
        Map<String, Object> args = new HashMap<>();
        args.put("message", "canbixuetang");
        args.put("value", "5.6");
        dart.onMethodCall(new MethodCall("jumpToNative", args), null);
        assertTrue(TestSupport.toastText(), TestSupport.toastText().startsWith("设置参比血糖失败："));

        // A message of "webview·" plus a URL opens WebViewActivity with the part after the
        // separator as its URL extra.
        args.put("message", "webview·http://127.0.0.1/page/wear");
        dart.onMethodCall(new MethodCall("jumpToNative", args), null);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/page/wear", web.getStringExtra("URL"));

        // Any other message is taken as a Flutter route: the page starts on it and the whole
        // argument map is sent on the channel named after the route.
        args.put("message", "/registerFoodPage");
        dart.onMethodCall(new MethodCall("jumpToNative", args), null);
        assertEquals("/registerFoodPage", shadowOf(app).getNextStartedActivity().getStringExtra("extra_route"));
        assertEquals(args, listen("/registerFoodPage"));

        // Clearing toasts first keeps an earlier toast from passing the check for the
        // null-argument toast.
        ShadowToast.reset();
        dart.onMethodCall(new MethodCall("jumpToNative", null), null);
        assertEquals("回调参数为空", TestSupport.toastText());
    }
}
