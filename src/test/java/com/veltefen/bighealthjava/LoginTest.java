/*
 * Walks LoginActivity's three navigation steps under Robolectric: consent with its agreement
 * links, phone entry with a code request, then code entry with countdown, resend and login against
 * BackendServer. setUp swaps Rx's computation scheduler for a TestScheduler, so tick() moves the
 * countdowns by hand; some tests also swap the io scheduler to hold the privacy policy request
 * until triggerActions. Views are looked up in whichever fragment the NavHostFragment shows, and
 * waitFor polls until the wanted step is on screen. toStep2 and toStep3 replay the earlier steps,
 * and tearDown resets every Rx hook so swaps and error handlers set by one test do not carry into
 * the next.
 */
package com.veltefen.bighealthjava;

import static com.veltefen.bighealthjava.RoutingTest.HOST;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.veltefen.bighealthjava.common.Const;
import com.veltefen.bighealthjava.common.PreferenceHelper;
import com.veltefen.bighealthjava.pages.IndexActivity;
import com.veltefen.bighealthjava.pages.LoginActivity;
import com.veltefen.bighealthjava.pages.LoginFirstFragment;
import com.veltefen.bighealthjava.pages.LoginSecondFragment;
import com.veltefen.bighealthjava.pages.LoginThirdFragment;
import com.veltefen.bighealthjava.pages.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import standin.BackendServer;

/** The three login steps and the channels the code step registers. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /** The countdowns tick on Rx's computation scheduler; the tests move this clock instead. */
    private final TestScheduler clock = new TestScheduler();
    /**
     * Set by a test or lazily by toStep2; find(), shown() and waitFor read fragments from it, so
     * it must be set before they are called.
     */
    private LoginActivity login;

    @Before
    public void setUp() {
        TestSupport.startServers();
        PreferenceHelper.init(RuntimeEnvironment.getApplication());
        // Installed before any activity is built so every countdown interval is scheduled on the
        // test clock.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
    }

    @After
    public void tearDown() {
        // Clears the computation, io and error handler hooks set in setUp and in tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void firstStepAsksConsentOffersTheLinksAndLeadsOn() {
        TestScheduler io = new TestScheduler();
        // Holding io keeps the policy request pending, so the agreement link has no address yet
        // and shows the empty-address toast.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView agreeText = find(R.id.agree_text);
        tapLink(agreeText, "用户协议");
        assertEquals("用户协议地址为空", TestSupport.toastText());

        ImageView image = find(R.id.image);
        Drawable before = image.getDrawable();
        io.triggerActions(); // the privacy policy request
        // Waits for both the consent dialog and a new bitmap in the image, since both follow the
        // released request.
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && image.getDrawable() instanceof BitmapDrawable && image.getDrawable() != before);
        View consent = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tapLink(consent.findViewById(R.id.content), "《隐私政策》");
        assertEquals(HOST + "page/privacy", shadowOf(login).getNextStartedActivity().getStringExtra("URL"));
        consent.findViewById(R.id.confirm).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Confirming stores the consent flag; after that the same agreement link opens
        // WebViewActivity with the agreement URL.
        assertTrue(PreferenceHelper.getBoolean(Const.BH_PRIVACY_POLICY_AGREE, false));

        tapLink(agreeText, "用户协议");
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(HOST + "page/agreement", page.getStringExtra("URL"));

        View next = find(R.id.next);
        // Next stays disabled until the check box is ticked.
        assertFalse(next.isEnabled());
        find(R.id.check).performClick();
        assertTrue(next.isEnabled());
        next.performClick();
        waitFor(LoginSecondFragment.class);
    }

    @Test
    public void decliningConsentTwiceClosesTheApp() {
        // No io hook here, so the request runs and the consent dialog appears; cancelling it
        // brings up a second dialog whose cancel button finishes the activity without storing
        // consent.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        View second = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("不同意并退出", ((TextView) second.findViewById(R.id.cancel)).getText().toString());
        tapLink(second.findViewById(R.id.content), "《用户协议》");
        assertEquals(HOST + "page/agreement", shadowOf(login).getNextStartedActivity().getStringExtra("URL"));
        second.findViewById(R.id.cancel).performClick();
        assertTrue(login.isFinishing());
        assertFalse(PreferenceHelper.getBoolean(Const.BH_PRIVACY_POLICY_AGREE, false));
    }

    @Test
    public void secondStepFormatsThePhoneAndRequestsACode() {
        // The second toStep2 reuses the activity already in login, so going back and forward again
        // happens in one activity.
        toStep2();
        find(R.id.back_img).performClick();
        waitFor(LoginFirstFragment.class);
        toStep2();
        EditText phone = find(R.id.phone_edit);
        View codeButton = find(R.id.identify_code_btn);
        // Ten digits are shown in 3-4-3 groups and leave the code button disabled; eleven, e.g.
        // 13900000201, show as "139 0000 0201" and enable it.
        type(phone, "1380000000");
        assertEquals("138 0000 000", phone.getText().toString());
        assertFalse(codeButton.isEnabled());
        find(R.id.delete_img).performClick();
        assertEquals("", phone.getText().toString());
        type(phone, "13900000201");
        assertEquals("139 0000 0201", phone.getText().toString());
        assertTrue(codeButton.isEnabled());
        codeButton.performClick();
        waitFor(LoginThirdFragment.class);
        assertEquals("验证码已发送至 13900000201", ((TextView) find(R.id.phone_txt)).getText().toString());
        // BackendServer holds the code under the number without spaces.
        assertTrue(BackendServer.lastCode("13900000201") != null);
    }

    @Test
    public void thirdStepCountsDownResendsAndLogsIn() {
        toStep3("13800000007");
        TextView countDown = find(R.id.count_down_txt);
        // The first tick shows 60s; tick(60) then runs the countdown out, leaving the plain label.
        firstTick(countDown, "重新获取验证码(60s)");
        tick(60);
        assertEquals("重新获取验证码", countDown.getText().toString());
        String sent = BackendServer.lastCode("13800000007");
        // Tapping the finished label resends; waitUntil polls for the toast because the reply is
        // asynchronous, and the countdown restarts at 60s.
        countDown.performClick();
        TestSupport.waitUntil(() -> "验证码重发成功".equals(TestSupport.toastText()));
        firstTick(countDown, "重新获取验证码(60s)");

        String code = BackendServer.lastCode("13800000007");
        // A wrong code of the same width: one added modulo 10000 and zero-padded to four digits,
        // e.g. 9999 gives "0000", so it always differs from the real one.
        String wrong = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
        EditText digits = (EditText) ((ViewGroup) find(R.id.icv)).getChildAt(0);
        View loginButton = find(R.id.login_btn);
        // Three digits keep login disabled; the fourth enables it.
        digits.setText(wrong.substring(0, 3));
        assertFalse(loginButton.isEnabled());
        digits.append(wrong.substring(3));
        assertTrue(loginButton.isEnabled());
        loginButton.performClick();
        TestSupport.waitUntil(() -> "验证码错误".equals(TestSupport.toastText()));

        // Clearing the digits disables login again; the right code then logs in, stores the token,
        // user id "1007" and dietitian "9001", and starts IndexActivity.
        digits.setText("");
        assertFalse(loginButton.isEnabled());
        digits.setText(code);
        loginButton.performClick();
        assertEquals(IndexActivity.class.getName(), TestSupport.nextStarted(login).getComponent().getClassName());
        assertNotEquals("", PreferenceHelper.getString(Const.BH_TOKEN));
        assertEquals("1007", PreferenceHelper.getString(Const.BH_USER_ID));
        assertEquals("9001", PreferenceHelper.getString(Const.BH_DIETITIAN_ID));
        assertTrue(sent != null);
    }

    @Test
    public void leavingBeforeThePolicyArrivesShowsNothingAndThrowsNothing() {
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        // The activity is destroyed while the policy request is still held; releasing io
        // afterwards must reach no Rx error handler and show no dialog.
        Robolectric.buildActivity(LoginActivity.class).setup().pause().stop().destroy();
        io.triggerActions();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ArrayList<Throwable>(), errors);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void loginOfAUserWithoutADietitianClearsTheStoredOne() {
        // A stored dietitian id is replaced by "" when the user who logs in has none.
        PreferenceHelper.putString(Const.BH_DIETITIAN_ID, "9001");
        toStep3("13800000006");
        ((EditText) ((ViewGroup) find(R.id.icv)).getChildAt(0)).setText(BackendServer.lastCode("13800000006"));
        find(R.id.login_btn).performClick();
        assertEquals(IndexActivity.class.getName(), TestSupport.nextStarted(login).getComponent().getClassName());
        assertEquals("", PreferenceHelper.getString(Const.BH_DIETITIAN_ID));
    }

    @Test
    public void backKeepsTheSecondsLeftAndTheSamePhoneReusesThem() {
        toStep3("13900000202");
        String code = BackendServer.lastCode("13900000202");
        // Five seconds pass before going back; the phone field keeps the number, and asking again
        // for the same number resumes at 54s with the same code in BackendServer, so no new code
        // is sent.
        tick(5);
        find(R.id.back_img).performClick();
        waitFor(LoginSecondFragment.class);
        assertEquals("139 0000 0202", ((TextView) find(R.id.phone_edit)).getText().toString());
        find(R.id.identify_code_btn).performClick();
        waitFor(LoginThirdFragment.class);
        firstTick(find(R.id.count_down_txt), "重新获取验证码(54s)");
        assertEquals(code, BackendServer.lastCode("13900000202"));
    }

    @Test
    public void channelsOfTheCodeStepOpenWhatDartAsks() {
        toStep3("13900000203");
        // RoutingTest.playCountDownChannel runs its checks on the countdown channel first.
        RoutingTest.playCountDownChannel(login);

        MethodChannel.MethodCallHandler agreement = RoutingTest.handler("com.example/login_channel");
        // The login channel opens a URL message in WebViewActivity and answers an empty message
        // with the empty-callback toast.
        agreement.onMethodCall(new MethodCall("jumpToNative", RoutingTest.args("message", HOST + "page/agreement")), () -> {
        });
        Intent page = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(HOST + "page/agreement", page.getStringExtra("URL"));
        agreement.onMethodCall(new MethodCall("jumpToNative", RoutingTest.args("message", "")), () -> {
        });
        assertEquals("回调参数为空", TestSupport.toastText());
    }

    private void toStep2() {
        // Storing consent beforehand keeps the consent dialog from blocking the first step; the
        // activity is built only when login is still null.
        PreferenceHelper.putBoolean(Const.BH_PRIVACY_POLICY_AGREE, true);
        if (login == null) {
            login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        }
        find(R.id.check).performClick();
        find(R.id.next).performClick();
        waitFor(LoginSecondFragment.class);
    }

    private void toStep3(String phone) {
        toStep2();
        type(find(R.id.phone_edit), phone);
        find(R.id.identify_code_btn).performClick();
        waitFor(LoginThirdFragment.class);
    }

    /** Types digit by digit, as the keyboard does. */
    private static void type(EditText edit, String digits) {
        // Appending one character at a time lets the phone formatter see each length in turn, as
        // keyboard input would.
        for (char c : digits.toCharArray()) {
            edit.getText().append(c);
        }
    }

    /** Moves the countdown clock on by seconds and delivers the ticks. */
    private void tick(long seconds) {
        // advanceTimeBy runs the interval actions that fall due on the test clock; idling the main
        // looper then runs the view updates they posted.
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Delivers a countdown's first tick once its subscription, made on an io thread, is in. */
    private void firstTick(TextView text, String expected) {
        TestSupport.waitUntil(() -> {
            // tick(0) runs only actions already due, so the clock stays put while polling until
            // the subscription exists and the expected text shows.
            tick(0);
            return expected.equals(text.getText().toString());
        });
    }

    private static void tapLink(TextView text, String label) {
        // Takes the span one character inside the label, so a span that starts exactly at the
        // label is hit; a missing label gives -1 + 1 = 0, which taps a span at the very start or
        // throws if there is none.
        int at = text.getText().toString().indexOf(label) + 1;
        ((Spanned) text.getText()).getSpans(at, at, ClickableSpan.class)[0].onClick(text);
    }

    private Fragment shown() {
        NavHostFragment host = (NavHostFragment) login.getSupportFragmentManager().findFragmentById(R.id.login_nav_host_fragment);
        // The step on screen is the nav host's primary navigation fragment.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private void waitFor(Class<? extends Fragment> step) {
        // Waits until the shown fragment is the wanted step and its view exists and is visible,
        // since navigation completes after the click returns.
        TestSupport.waitUntil(() -> step.isInstance(shown()) && shown().getView() != null && shown().getView().isShown());
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T find(int id) {
        // Unchecked cast to whatever type the caller assigns to; requireView throws if the current
        // step has no view yet.
        return (T) shown().requireView().findViewById(id);
    }
}
