/*
 * Drives the files, reports and band screens under Robolectric against the local BackendServer,
 * logging in a different phone per test so that user's server data decides what each screen shows.
 * loginAs must run before an activity is built: it asks for a message code, reads it back through
 * BackendServer.lastCode, logs in, and writes the token and user id into PreferenceHelper for the
 * screens to read. Replies arrive on RxJava io threads, so assertions wait through
 * TestSupport.waitUntil, which keeps idling the main looper. bandBound and latestToastText check
 * server state and the last toast directly.
 */
package com.veltefen.bighealthjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.veltefen.bighealthjava.beans.UserEquipmensBean;
import com.veltefen.bighealthjava.common.Const;
import com.veltefen.bighealthjava.common.PreferenceHelper;
import com.veltefen.bighealthjava.network.Request;
import com.veltefen.bighealthjava.network.RetrofitManager;
import com.veltefen.bighealthjava.pages.MyFilesActivity;
import com.veltefen.bighealthjava.pages.MyHuaweiBandActivity;
import com.veltefen.bighealthjava.pages.MyReportsActivity;
import com.veltefen.bighealthjava.pages.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import standin.BackendServer;

/** My files, my reports and the band screen, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Logs the phone in through the backend stand-in and stores the token as the app does. */
    static void loginAs(String phone, String userId) {
        // Initialised first because the putString calls at the end write through it.
        PreferenceHelper.init(RuntimeEnvironment.getApplication());
        // The API service below sends its requests to these servers, so they must be running
        // before the first call.
        TestSupport.startServers();
        Request api = RetrofitManager.getRetrofitManager().getApiService();
        // blockingFirst waits for the reply, so the server has issued the code before lastCode
        // reads it for the login body.
        api.getMsgCode(json("{\"phone\":\"" + phone + "\"}")).blockingFirst();
        // The login body pairs the same phone with the code just issued, and the access token
        // comes from the reply's obj.
        String token = api.Login(json("{\"phone\":\"" + phone + "\",\"code\":\""
                + BackendServer.lastCode(phone) + "\"}")).blockingFirst().getObj().getAccessToken();
        // A second loginAs overwrites both values, which is how one test switches to another user
        // before building the next screen.
        PreferenceHelper.putString(Const.BH_TOKEN, token);
        PreferenceHelper.putString(Const.BH_USER_ID, userId);
    }

    /**
     * Uses okhttp3's RequestBody.create(MediaType, String) argument order, tagging the text as
     * UTF-8 JSON.
     */
    static RequestBody json(String text) {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), text);
    }

    /**
     * Fetches the current user's equipment synchronously and decides on the first entry whose
     * device code is "2": bindStatus 1 gives true, anything else false. A list with no such entry
     * also gives false.
     */
    static boolean bandBound() {
        for (UserEquipmensBean d : RetrofitManager.getRetrofitManager().getApiService()
                .getUserEquipments().blockingFirst().getObj()) {
            if ("2".equals(d.getOtherInformation().getDeviceDetail().getDeviceCode())) {
                return d.getBindStatus() == 1;
            }
        }
        return false;
    }

    /**
     * Reads the app's custom toast layout through tvToast rather than the toast's own text;
     * returns null when no toast has been shown.
     */
    static String latestToastText() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.tvToast)).getText().toString();
    }

    /**
     * Fails with an exception if the id is missing from the activity or is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void myFilesShowsMeasurementsWithUnitsAndOpensAQuestionnaire() {
        loginAs("13800000007", "1007");
        MyFilesActivity files = Robolectric.buildActivity(MyFilesActivity.class).setup().get();
        ListView list = files.findViewById(R.id.listview);
        // Waits on both the height text and the list rows, so the assertions below never run
        // before either is filled.
        TestSupport.waitUntil(() -> "170CM".equals(text(files, R.id.tall_txt)) && list.getChildCount() > 0);
        assertEquals("1980-05-20", text(files, R.id.birthday_txt));
        assertEquals("65KG", text(files, R.id.weight_txt));
        assertEquals("80CM", text(files, R.id.waise_txt));
        assertEquals("95CM", text(files, R.id.piss_txt));
        assertEquals(View.GONE, files.findViewById(R.id.report_hint_txt).getVisibility());
        assertEquals(10, list.getAdapter().getCount());

        // The row at index 1 is questionnaire 2; its check button starts WebViewActivity with the
        // row name as TITLE and a URL ending in that questionnaire's id.
        View row = list.getChildAt(1);
        assertEquals("健康问卷 2", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("已完成 2024-01-03", ((TextView) row.findViewById(R.id.time)).getText().toString());
        row.findViewById(R.id.check).performClick();
        Intent web = shadowOf(files).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("健康问卷 2", web.getStringExtra("TITLE"));
        assertTrue(web.getStringExtra("URL").endsWith("page/questionnaire?id=2"));
    }

    @Test
    public void emptyMeasurementsShowDashesAndNoFileShowsTheHint() {
        loginAs("13800000008", "1008");
        MyFilesActivity files = Robolectric.buildActivity(MyFilesActivity.class).setup().get();
        // The birthday appearing shows that user 1008's reply is in; each of the four
        // measurements, being empty, then shows "--".
        TestSupport.waitUntil(() -> "1990-01-01".equals(text(files, R.id.birthday_txt)));
        for (int id : new int[] {R.id.tall_txt, R.id.weight_txt, R.id.waise_txt, R.id.piss_txt}) {
            assertEquals("--", text(files, id));
        }

        // Logging in again switches the stored token to user 1006, who has no file, so the hint
        // shows and the scroll view is hidden.
        loginAs("13800000006", "1006");
        MyFilesActivity none = Robolectric.buildActivity(MyFilesActivity.class).setup().get();
        TestSupport.waitUntil(() -> none.findViewById(R.id.report_hint_txt).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.scrollView).getVisibility());
    }

    @Test
    public void myReportsShowStatusColoursOpenTheFinishedOneAndToastTheOther() {
        loginAs("13800000007", "1007");
        MyReportsActivity reports = Robolectric.buildActivity(MyReportsActivity.class).setup().get();
        RecyclerView recycler = reports.findViewById(R.id.report_recycler);
        // Waits until both report rows are bound: the first is finished and green, the second
        // pending and red.
        TestSupport.waitUntil(() -> recycler.getChildCount() == 2);
        View done = recycler.getChildAt(0);
        View pending = recycler.getChildAt(1);
        assertEquals("第一阶段报告", ((TextView) done.findViewById(R.id.report_item_name)).getText().toString());
        assertEquals("2024-01-15 10:00", ((TextView) done.findViewById(R.id.report_item_time)).getText().toString());
        TextView doneState = done.findViewById(R.id.report_item_state);
        TextView pendingState = pending.findViewById(R.id.report_item_state);
        assertEquals("已完成", doneState.getText().toString());
        assertEquals(Color.parseColor("#08C2A9"), doneState.getCurrentTextColor());
        assertEquals("第二阶段报告（进度 50%）", ((TextView) pending.findViewById(R.id.report_item_name)).getText().toString());
        assertEquals("分析中", pendingState.getText().toString());
        assertEquals(Color.parseColor("#FA6450"), pendingState.getCurrentTextColor());

        done.performClick();
        Intent web = shadowOf(reports).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("URL").endsWith("page/report?id=501"));
        // The finished row's intent was already taken off the queue, so the null below means the
        // pending click only showed the toast and started nothing.
        pending.performClick();
        assertEquals("报告生成中", latestToastText());
        assertEquals(null, shadowOf(reports).getNextStartedActivity());
    }

    @Test
    public void noReportsShowTheHint() {
        loginAs("13800000006", "1006");
        MyReportsActivity reports = Robolectric.buildActivity(MyReportsActivity.class).setup().get();
        // User 1006 has no reports, so the hint shows in place of the list.
        TestSupport.waitUntil(() -> reports.findViewById(R.id.report_hint_txt).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, reports.findViewById(R.id.report_recycler).getVisibility());
    }

    @Test
    public void bandScreenAuthorizesWithTheUserIdAndCancelDropsTheUsersRecordEntries() {
        loginAs("13800000014", "1014");
        // Holds entries for three user ids; cancelling must drop only the one for 1014, turning
        // this value into "|2001true|2002true".
        PreferenceHelper.putString(Const.BH_SHOUHUAN_BANGDING_RECORD, "|2001true|1014true|2002true");
        MyHuaweiBandActivity band = Robolectric.buildActivity(MyHuaweiBandActivity.class).setup().get();

        band.findViewById(R.id.btn).performClick();
        Intent auth = shadowOf(band).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), auth.getComponent().getClassName());
        assertTrue(auth.getStringExtra("URL").contains("sntcallback?userId=1014&"));
        assertEquals("TabMineFragment", auth.getStringExtra("FROMPAGE"));

        // Checked before cancelling, so the false afterwards proves the confirmed cancel changed
        // the binding on the server.
        assertTrue(bandBound());
        band.findViewById(R.id.cancel_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定", ((TextView) confirm.findViewById(R.id.confirm)).getText().toString());
        // Confirming closes the dialog at once, while the request finishes on another thread, so
        // the test waits for the activity to finish.
        confirm.findViewById(R.id.confirm).performClick();
        assertFalse(confirm.isShowing());
        TestSupport.waitUntil(band::isFinishing);
        assertFalse(bandBound());
        assertEquals("|2001true|2002true", PreferenceHelper.getString(Const.BH_SHOUHUAN_BANGDING_RECORD));
    }

    @Test
    public void refusedCancelKeepsTheRecordAndTheScreenAndTheDialogCancelsNothing() {
        loginAs("13900000014", "3014");
        PreferenceHelper.putString(Const.BH_SHOUHUAN_BANGDING_RECORD, "|3014true");
        MyHuaweiBandActivity band = Robolectric.buildActivity(MyHuaweiBandActivity.class).setup().get();

        // The first round presses the dialog's cancel button: the dialog closes and no request is
        // sent.
        band.findViewById(R.id.cancel_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.cancel).performClick();
        assertFalse(confirm.isShowing());

        // The backend refuses (this new user has no band); the request runs here so its answer is in.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Reset sits in finally so the trampoline io scheduler cannot leak into later tests when a
        // click throws.
        try {
            band.findViewById(R.id.cancel_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        } finally {
            RxJavaPlugins.reset();
        }
        // Idling runs anything posted to the main thread before checking that the refusal leaves
        // the screen open and the record unchanged.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(band.isFinishing());
        assertEquals("|3014true", PreferenceHelper.getString(Const.BH_SHOUHUAN_BANGDING_RECORD));
    }
}
