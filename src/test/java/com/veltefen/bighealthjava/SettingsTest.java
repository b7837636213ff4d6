/*
 * Tests the mine tab of IndexActivity, SettingActivity, and the update, confirm and toast views
 * under Robolectric against the local servers. setUp starts the servers and initialises
 * PreferenceHelper before each test. Each test then logs a user in through HomeTest.logIn, builds
 * the screen and clicks views, waiting through TestSupport.waitUntil or nextStarted for replies
 * that arrive on other threads. mineTab selects the third tab and polls until a resumed
 * TabMineFragment exists. Tests that swap RxJava schedulers or error handlers restore the defaults
 * with RxJavaPlugins.reset in a finally block.
 */
package com.veltefen.bighealthjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.veltefen.bighealthjava.common.Const;
import com.veltefen.bighealthjava.common.PreferenceHelper;
import com.veltefen.bighealthjava.network.RetrofitManager;
import com.veltefen.bighealthjava.pages.IndexActivity;
import com.veltefen.bighealthjava.pages.LoginActivity;
import com.veltefen.bighealthjava.pages.MyFilesActivity;
import com.veltefen.bighealthjava.pages.MyHuaweiBandActivity;
import com.veltefen.bighealthjava.pages.MyReportsActivity;
import com.veltefen.bighealthjava.pages.SettingActivity;
import com.veltefen.bighealthjava.pages.TabMineFragment;
import com.veltefen.bighealthjava.pages.WebViewActivity;
import com.veltefen.bighealthjava.pages.commonview.ConfirmDialog;
import com.veltefen.bighealthjava.pages.commonview.UpdateDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** Mine tab, settings, update dialog and the shared toast and dialog. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Servers start before PreferenceHelper is initialised; both must be ready before any test
     * logs in.
     */
    @Before
    public void setUp() {
        TestSupport.startServers();
        PreferenceHelper.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Selects tab index 2, then polls the fragment manager. The one-element array lets the lambda
     * hand out the fragment it finds, and waitUntil fails after 10 s if no TabMineFragment
     * resumes.
     */
    private static View mineTab(IndexActivity index) {
        ((TabLayout) index.findViewById(R.id.tab_layout)).getTabAt(2).select();
        Fragment[] mine = new Fragment[1];
        TestSupport.waitUntil(() -> {
            for (Fragment f : index.getSupportFragmentManager().getFragments()) {
                if (f instanceof TabMineFragment && f.isResumed()) {
                    mine[0] = f;
                }
            }
            return mine[0] != null;
        });
        return mine[0].getView();
    }

    /**
     * Each call takes one intent off the queue, so successive calls pair with successive clicks.
     */
    private static String started(android.app.Activity from) {
        return TestSupport.nextStarted(from).getComponent().getClassName();
    }

    @Test
    public void mineTabShowsTheUserAndOpensItsPages() {
        HomeTest.logIn("13800000007", "1007", "2");
        // An empty avatar value must give the default ic_avator image, and a
        // BH_XUETANGYI_CONNECT_STATE of "true" the connected label with an empty connect text.
        PreferenceHelper.putString(Const.BH_USER_AVATAR, "");
        PreferenceHelper.putString(Const.BH_XUETANGYI_CONNECT_STATE, "true");
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        View mine = mineTab(index);
        assertEquals(R.mipmap.ic_avator, HomeTest.resId(mine.findViewById(R.id.avatar_img)));
        assertEquals("13800000007", ((TextView) mine.findViewById(R.id.name_txt)).getText().toString());
        assertEquals("健康号：1007", ((TextView) mine.findViewById(R.id.health_num_txt)).getText().toString());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.xuetangyi_layout).getVisibility());
        assertEquals("已连接", ((TextView) mine.findViewById(R.id.xuetangyi_state)).getText().toString());
        assertEquals("", ((TextView) mine.findViewById(R.id.xuetangyi_connect)).getText().toString());
        // Drops intents queued while the activity was set up, so started sees only the clicks
        // below.
        shadowOf(index).clearNextStartedActivities();
        mine.findViewById(R.id.mine_setting_img).performClick();
        assertEquals(SettingActivity.class.getName(), started(index));
        mine.findViewById(R.id.my_file_view).performClick();
        assertEquals(MyFilesActivity.class.getName(), started(index));
        mine.findViewById(R.id.my_report_view).performClick();
        assertEquals(MyReportsActivity.class.getName(), started(index));
    }

    @Test
    public void bandRowLooksBoundOnlyForUsersWhoseBandIsBound() {
        HomeTest.logIn("13800000071", "1071", "1");
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        View mine = mineTab(index);
        TextView band = mine.findViewById(R.id.shouhuan_state);
        // The band label fills in only after the device list arrives, so the test waits for it
        // before checking the colour and background.
        TestSupport.waitUntil(() -> "已绑定".equals(band.getText().toString()));
        assertEquals(index.getColor(R.color.color_08c2a9), band.getCurrentTextColor());
        assertEquals(R.drawable.shape_mine_bangding, shadowOf(band.getBackground()).getCreatedFromResId());
        assertEquals(View.GONE, mine.findViewById(R.id.xuetangyi_layout).getVisibility());
        // Checked with contains rather than equals, so entries for other user ids in the same
        // value make no difference.
        assertTrue(PreferenceHelper.getString(Const.BH_SHOUHUAN_BANGDING_RECORD).contains("|1071true"));
        shadowOf(index).clearNextStartedActivities();
        band.performClick();
        assertEquals(MyHuaweiBandActivity.class.getName(), started(index));

        // Another user on this device: the record kept for 1071 does not count for 1074.
        HomeTest.logIn("13712340003", "1074", "2");
        IndexActivity index2 = Robolectric.buildActivity(IndexActivity.class).setup().get();
        mineTab(index2).findViewById(R.id.shouhuan_state).performClick();
        Intent auth = TestSupport.nextStarted(index2);
        assertEquals(WebViewActivity.class.getName(), auth.getComponent().getClassName());
        assertTrue(auth.getStringExtra("URL").contains("userId=1074"));
        assertEquals("TabMineFragment", auth.getStringExtra("FROMPAGE"));
    }

    @Test
    public void leavingTheMineTabBeforeTheDevicesArriveThrowsNothing() {
        HomeTest.logIn("13800000071", "1071", "1");
        ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class).setup();
        // The TestScheduler holds io work until triggerActions, so the device reply is released
        // only after the activity has been destroyed.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        List<Throwable> errors = new ArrayList<>();
        // Collects errors RxJava would otherwise pass to the thread's handler; the list must stay
        // empty.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            mineTab(index.get());
            // Destroyed before the queued work runs, which recreates a reply arriving after the
            // user left the tab.
            index.pause().stop().destroy();
            io.triggerActions();
            shadowOf(Looper.getMainLooper()).idle();
            // Compared with an empty list rather than tested with isEmpty, so a failure prints the
            // collected errors.
            assertEquals(new ArrayList<Throwable>(), errors);
        } finally {
            RxJavaPlugins.reset();
        }
    }

    @Test
    public void settingsOpenUpdatePagesAndBack() {
        HomeTest.logIn("13800000007", "1007", "2");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.update_view).performClick();
        // The dialog text must contain the release notes sent by the server.
        UpdateDialog update = HomeTest.shown(UpdateDialog.class);
        assertTrue(((TextView) update.findViewById(R.id.dialogContent)).getText().toString().contains("优化血糖上传"));
        setting.findViewById(R.id.privace_view).performClick();
        Intent privacy = TestSupport.nextStarted(setting);
        assertEquals(WebViewActivity.class.getName(), privacy.getComponent().getClassName());
        // Launching the intent checks that WebViewActivity really shows the privacy title, not
        // just that the extra was sent.
        assertEquals("隐私政策", ((TextView) TestSupport.launch(privacy).findViewById(R.id.title)).getText().toString());
        setting.findViewById(R.id.shuoming_view).performClick();
        assertEquals("用户协议", TestSupport.nextStarted(setting).getStringExtra("TITLE"));
        setting.findViewById(R.id.back_img).performClick();
        assertTrue(setting.isFinishing());
    }

    @Test
    public void sameVersionCodeCountsAsUpToDate() {
        HomeTest.logIn("13800000007", "1007", "2");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The installed versionCode is set to 10005; the click must then give the centred
        // up-to-date toast and open no UpdateDialog.
        shadowOf(setting.getPackageManager()).getInternalMutablePackageInfo(setting.getPackageName()).versionCode = 10005;
        setting.findViewById(R.id.update_view).performClick();
        TestSupport.waitUntil(() -> "已是最新版本！".equals(TestSupport.toastText()));
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().getGravity());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof UpdateDialog);
        }
    }

    @Test
    public void logoutClearsTheUsersValuesAndShowsLogin() {
        HomeTest.logIn("13712340001", "1072", "2");
        // Fills three more user values so the loop below can show that logout clears them along
        // with the token.
        PreferenceHelper.putString(Const.BH_CGM_ONLY_CODE, "QR-1");
        PreferenceHelper.putString(Const.BH_DIETITIAN_ID, "9001");
        PreferenceHelper.putString(Const.BH_DIETITIAN_NAME, "王营养师");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.login_out_btn).performClick();
        ConfirmDialog confirm = HomeTest.shown(ConfirmDialog.class);
        // This confirm dialog hides its title; the loop passes each key as the failure message,
        // naming the value left behind.
        assertEquals(View.GONE, confirm.findViewById(R.id.title).getVisibility());
        assertEquals("确认", ((TextView) confirm.findViewById(R.id.confirm)).getText().toString());
        confirm.findViewById(R.id.confirm).performClick();
        assertEquals(LoginActivity.class.getName(), started(setting));
        assertTrue(setting.isFinishing());
        for (String key : new String[]{Const.BH_TOKEN, Const.BH_CGM_ONLY_CODE, Const.BH_DIETITIAN_ID, Const.BH_DIETITIAN_NAME}) {
            assertEquals(key, "", PreferenceHelper.getString(key));
        }
    }

    @Test
    public void writeOffRemovesTheAccountAndShowsLogin() {
        HomeTest.logIn("13712340002", "1073", "2");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.zhuxiao_view).performClick();
        ConfirmDialog confirm = HomeTest.shown(ConfirmDialog.class);
        assertEquals("注销", ((TextView) confirm.findViewById(R.id.confirm)).getText().toString());
        confirm.findViewById(R.id.confirm).performClick();
        assertEquals(LoginActivity.class.getName(), started(setting));
        assertEquals("", PreferenceHelper.getString(Const.BH_TOKEN));
        // The server rejects the removed account's request with code 401, which shows the account
        // is gone and not merely logged out locally.
        assertEquals(401, RetrofitManager.getRetrofitManager().getApiService().getUserInfo().blockingFirst().getCode());
    }

    @Test
    public void updateDownloadsChecksThePackageAndInstallsOrFallsBackToManualDownload() {
        HomeTest.logIn("13800000007", "1007", "2");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.update_view).performClick();
        UpdateDialog update = HomeTest.shown(UpdateDialog.class);
        // The stand-in's download/app.apk is not a package: the check refuses it twice.
        for (int i = 0; i < 2; i++) {
            update.findViewById(R.id.btnConfirm).performClick();
            if (i == 0) {
                TestSupport.waitUntil(() -> "安装包下载错误，请重试".equals(ShadowToast.getTextOfLatestToast()));
                assertEquals(100, ((ProgressBar) update.findViewById(R.id.progress)).getProgress());
                assertEquals(View.VISIBLE, update.findViewById(R.id.btnArea).getVisibility());
            }
        }
        ConfirmDialog manual = HomeTest.shown(ConfirmDialog.class);
        assertFalse(update.isShowing());
        assertEquals("自动更新失败，是否手动更新？", ((TextView) manual.findViewById(R.id.content)).getText().toString());
        manual.findViewById(R.id.confirm).performClick();
        // Choosing manual download starts an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, TestSupport.nextStarted(setting).getAction());

        // A dialog built by hand with a real package URL checks the success path: the install
        // intent carries the package-archive type, the app's provider authority and read
        // permission on the URI.
        UpdateDialog good = new UpdateDialog(setting);
        good.setDownUrl(Const.HOST + "download/app-1.0.5.apk");
        good.show();
        good.findViewById(R.id.btnConfirm).performClick();
        Intent install = TestSupport.nextStarted(setting);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.veltefen.bighealthjava.provider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
