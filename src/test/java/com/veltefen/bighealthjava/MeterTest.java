/*
 * Drives the meter pairing screen, the meter data service and the meter SDK helper under
 * Robolectric, after TestSupport.startServers has brought up the servers the app talks to. setUp
 * puts Rx computation timers on a TestScheduler and runs Rx io work in place, so polls and search
 * timers fire only when advance moves the clock, and each advance then drains the main looper.
 * Several tests write the SDK's SQLite state row directly through DatabaseSqliteHelper and read it
 * back with state, to put the SDK in a given state before a call. The service tests capture
 * System.out to count the lines the data service prints, and restore the console in finally.
 */
package com.veltefen.bighealthjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.RuntimeEnvironment;

import com.MQdatahelper.DatabaseSqliteHelper;
import com.jalrevo.app.mqlibrary.MQSDKConnectState;
import com.jalrevo.app.mqlibrary.MQSDKEndMonitor;
import com.jalrevo.app.mqlibrary.MQSDKScanDevice;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veltefen.bighealthjava.beans.BloodSugarBean;
import com.veltefen.bighealthjava.common.Const;
import com.veltefen.bighealthjava.common.PreferenceHelper;
import com.veltefen.bighealthjava.db.AppDataBase;
import com.veltefen.bighealthjava.flutterpage.FlutterStartActivity;
import com.veltefen.bighealthjava.network.RetrofitManager;
import com.veltefen.bighealthjava.pages.JalreVoClass;
import com.veltefen.bighealthjava.pages.JalreVoXueTangYiActivity;
import com.veltefen.bighealthjava.pages.MyServer2;
import com.veltefen.bighealthjava.utils.DateUtils;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;

/**
 * Meter pairing (JalreVoXueTangYiActivity), the meter data service (MyServer2) and the meter SDK
 * helper (JalreVoClass). The meter cloud refuses every SDK licence, so tests that need the SDK
 * initialised put its state row there themselves. Rx timers run on a test scheduler.
 */
@RunWith(RobolectricTestRunner.class)
public class MeterTest {
    /**
     * The Robolectric application that receives the broadcasts, service starts and permission
     * grants used below.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Installed as the computation scheduler in setUp; its time moves only when advance is called,
     * so a 180 s poll period passes at once and in a fixed order.
     */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() {
        // Runs before any request is made by the test or by the code under test.
        TestSupport.startServers();
        PreferenceHelper.init(app);
        // Every Rx timer on the computation scheduler, such as the data service poll and the
        // pairing search, now waits for clock to be advanced.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        // Work scheduled on the io scheduler runs on the calling thread instead of a pool.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // Bluetooth on, GPS on and the location and BLE permissions granted is the starting state;
        // the dialog test turns Bluetooth off and denies location again.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    @After
    public void tearDown() {
        // Puts the default schedulers back so the TestScheduler and trampoline handlers do not
        // reach the next test.
        RxJavaPlugins.reset();
    }

    @Test
    public void pairingListsEachTransmitterOnceConnectsAndOpensTheCountdown() {
        // The stored token comes back later as the service's token extra and as the second field
        // of the countdown route.
        PreferenceHelper.putString(Const.BH_TOKEN, "pairing-token");
        // setup runs create, start and resume, so the service start and the first search happen
        // inside this call.
        ActivityController<JalreVoXueTangYiActivity> screen = Robolectric.buildActivity(JalreVoXueTangYiActivity.class,
                new Intent(app, JalreVoXueTangYiActivity.class).putExtra("code", "2BBZ40").putExtra("helpurl", "")).setup();
        JalreVoXueTangYiActivity activity = screen.get();
        // The code extra is kept as the meter's only code; it reappears as the fourth field of the
        // countdown route.
        assertEquals("2BBZ40", PreferenceHelper.getString(Const.BH_CGM_ONLY_CODE));
        // Opening the screen starts MyServer2 with the stored token.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MyServer2.class.getName(), service.getComponent().getClassName());
        assertEquals("pairing-token", service.getStringExtra("token"));
        TextView hint = activity.findViewById(R.id.jalrevo_hint_txt);
        assertEquals("搜索中", hint.getText().toString());
        activity.findViewById(R.id.research_btn).performClick();
        assertEquals("正在搜索设备，请稍后", TestSupport.toastText());

        // The licence check refused the SDK, so the first search scans nothing.
        advance(16);
        // 16 s on the test clock lets the first search end with nothing found, which the hint then
        // reports.
        assertEquals("未搜索到设备～", hint.getText().toString());

        // With the SDK's state row now marked initialised, the second search registers a BLE scan
        // callback the test can feed.
        initialiseSdk();
        activity.findViewById(R.id.research_btn).performClick();
        BluetoothDevice transmitter = device("D8:EF:FA:C0:47:C8", "O2106001");
        BluetoothAdapter.LeScanCallback scan = shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback();
        // Two advertisements arrive, one from a device named Band and one from the transmitter.
        scan.onLeScan(device("AA:BB:CC:DD:EE:01", "Band"), -50, new byte[0]);
        scan.onLeScan(transmitter, -60, new byte[0]);
        advance(16);
        ListView list = activity.findViewById(R.id.jalrevo_list);
        // One row, not two: the device named Band is left out, and the transmitter's row shows its
        // device name.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("O2106001", ((TextView) row.findViewById(R.id.mac_str)).getText().toString());
        // Once a device is listed the searching hint is hidden.
        assertEquals(View.GONE, hint.getVisibility());

        // Choosing the row stores the transmitter's name as the send code and its MAC for the
        // connect step.
        list.performItemClick(row, 0, 0);
        assertEquals("O2106001", PreferenceHelper.getString(Const.BH_CGM_SEND_CODE));
        assertEquals("D8:EF:FA:C0:47:C8", PreferenceHelper.getString(Const.BH_CGM_MAC));
        activity.findViewById(R.id.connect_btn).performClick();
        // Connect opens exactly one GATT client on the stored MAC.
        assertEquals(1, shadowOf(transmitter).getBluetoothGatts().size());

        // Order 2000 on the meter channel makes the screen store the connect flag, open the
        // Flutter countdown page and finish.
        app.sendBroadcast(new Intent("MqDataChannel_1").setPackage(app.getPackageName()).putExtra("dispatchorders", 2000));
        idle();
        assertEquals("true", PreferenceHelper.getString(Const.BH_XUETANGYI_CONNECT_STATE));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlutterStartActivity.class.getName(), next.getComponent().getClassName());
        // Route fields split by |: page, token, device kind cgm, the only code from the intent,
        // the send code picked from the list, and back.
        assertEquals("/startCountDownPage|pairing-token|cgm|2BBZ40|O2106001|back", next.getStringExtra("extra_route"));
        assertTrue(activity.isFinishing());
        // Destroying the screen stops the data service it started.
        screen.pause().stop().destroy();
        assertEquals(MyServer2.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void sensorCodeCheckAcceptsOnlyAKnownSensorNotEnded() {
        // checkJalrevoCode answers 200 or 500; the lower-case form of a code is accepted, and an
        // ended code gets the same 500 as an unknown one.
        JalreVoClass meter = JalreVoClass.getInstance();
        assertEquals(200, meter.checkJalrevoCode(app, "7kqm25"));
        assertEquals(500, meter.checkJalrevoCode(app, "9ZZE01"));
        assertEquals(500, meter.checkJalrevoCode(app, "NOSUCH"));

        // With a refused code the screen shows a toast naming the code and registers no BLE scan.
        Robolectric.buildActivity(JalreVoXueTangYiActivity.class,
                new Intent(app, JalreVoXueTangYiActivity.class).putExtra("code", "9ZZE01").putExtra("helpurl", "")).setup();
        assertEquals("唯一码 9ZZE01 不可用", TestSupport.toastText());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void pairingAsksToTurnBluetoothOnThenForLocation() {
        // With Bluetooth off and location denied the screen asks one thing at a time, Bluetooth
        // first: only one dialog is shown.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        JalreVoXueTangYiActivity activity = Robolectric.buildActivity(JalreVoXueTangYiActivity.class,
                new Intent(app, JalreVoXueTangYiActivity.class).putExtra("code", "2BBZ40").putExtra("helpurl", "")).setup().get();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog bluetooth = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("为了获取血糖仪的数据，需打开蓝牙来连接设备", message(bluetooth));
        // The positive button turns the adapter on, and only after that does the location dialog
        // appear.
        bluetooth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        AlertDialog location = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("为了获取血糖仪的数据，需打开定位权限", message(location));
        location.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The location dialog's positive button requests permissions with request code 566.
        assertEquals(566, shadowOf(activity).getLastRequestedPermission().requestCode);
        // One denied entry for that code, here location, is enough to show the failure toast.
        activity.onRequestPermissionsResult(566, new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("权限申请失败", TestSupport.toastText());
    }

    @Test
    public void dataServiceStoresConfirmsAndUploadsReadingsAndReleasesAllOnStop() throws Exception {
        // Each service test logs in its own phone, so uploaded counts only that test's readings.
        String phone = "13800000601";
        String token = login(phone);
        initialiseSdk();
        // The service is observed through what it prints, so System.out goes to a UTF-8 buffer
        // until the finally block restores it.
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            // create plus startCommand(0, 1) runs onCreate and onStartCommand with the token
            // intent, which starts the poll.
            ServiceController<MyServer2> service = Robolectric.buildService(MyServer2.class,
                    new Intent(app, MyServer2.class).putExtra("token", token)).create().startCommand(0, 1);
            // The service runs in the foreground with notification id 1002 and holds a wake lock
            // until it is destroyed.
            assertEquals(1002, shadowOf(service.get()).getLastForegroundNotificationId());
            PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
            assertTrue(lock.isHeld());
            // 180 s gives two polls, one at start and one after the 180 s period, each printing
            // the SDK return line once.
            advance(180);
            assertEquals(2, count(log, "调用数据传输SDK返回的值是"));

            // The database may already hold readings from earlier tests, so the counts are taken
            // relative to before.
            int before = AppDataBase.getAppDatabase(app).getBloodSugarDao().getAll().size();
            // Order 2004 carries readings: package numbers 1 and 10 with raw values 65 and 72.
            broadcast(2004, "{\"code\":200,\"result\":[{\"PackageNumber\":\"1\",\"BloodBlucose\":\"65\"},"
                    + "{\"PackageNumber\":\"10\",\"BloodBlucose\":\"72\"}]}");
            // A package's time is cgmInitTime + cgmCountTime + number × 180000 ms, so package 1 is
            // at +3 min and package 10 at +30 min, formatted by DateUtils.stampToDate.
            String first = DateUtils.stampToDate(MyServer2.cgmInitTime + MyServer2.cgmCountTime + 180000L);
            String tenth = DateUtils.stampToDate(MyServer2.cgmInitTime + MyServer2.cgmCountTime + 1800000L);
            List<BloodSugarBean> stored = AppDataBase.getAppDatabase(app).getBloodSugarDao().getAll();
            assertEquals(before + 2, stored.size());
            // The stored packageNumber field holds that formatted time, not the raw number, and
            // the value stays the raw string.
            assertEquals(tenth, stored.get(before + 1).packageNumber);
            assertEquals("72", stored.get(before + 1).bloodBlucose);
            // The upload finishes off the test thread, so the test waits until both readings reach
            // this phone's record.
            TestSupport.waitUntil(() -> uploaded(phone).size() == 2);
            JsonObject reading = uploaded(phone).get(0).getAsJsonObject();
            // The uploaded value is the raw value divided by ten: 65 becomes 6.5.
            assertEquals(6.5, reading.get("value").getAsDouble(), 1e-6);
            assertEquals(first, reading.get("detectionTime").getAsString());

            // Order 5001, the broadcast a dropped link sends, makes the service print its
            // reconnect line once.
            broadcast(5001, null);
            assertEquals(1, count(log, "然后再次调用数据传输接口重新连接发射器蓝牙"));

            // Destroying the service releases the wake lock and unregisters its receiver for the
            // meter channel.
            service.destroy();
            assertFalse(lock.isHeld());
            assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                    .noneMatch(r -> r.intentFilter.hasAction("MqDataChannel_1")));
            // Two more poll periods pass, yet the count stays at 2, so destroying also stopped the
            // poll.
            advance(360);
            assertEquals(2, count(log, "调用数据传输SDK返回的值是"));
        } finally {
            System.setOut(console);
        }
    }

    @Test
    public void aSecondStartKeepsOnePollAndARestartWithoutIntentUploadsWithTheStoredToken() throws Exception {
        String phone = "13800000603";
        // No token extra in this test: a start with a null intent has to fall back to the token
        // stored here.
        PreferenceHelper.putString(Const.BH_TOKEN, login(phone));
        initialiseSdk();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream console = System.out;
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            // Only create here; the two starts below are made by hand with a null intent.
            ServiceController<MyServer2> service = Robolectric.buildService(MyServer2.class).create();
            service.get().onStartCommand(null, Service.START_FLAG_RETRY, 1);
            service.get().onStartCommand(null, Service.START_FLAG_RETRY, 2);
            // Only the second start's poll runs: at once and after 180 s.
            advance(180);
            assertEquals(2, count(log, "调用数据传输SDK返回的值是"));
            broadcast(2004, "{\"code\":200,\"result\":[{\"PackageNumber\":\"4\",\"BloodBlucose\":\"70\"}]}");
            // The reading reaching this phone's record shows that the stored token was used for
            // the upload.
            TestSupport.waitUntil(() -> uploaded(phone).size() == 1);
            service.destroy();
        } finally {
            System.setOut(console);
        }
    }

    @Test
    public void readingsStayOnThePhoneWhenTheSdkRefusesToConfirmThem() throws Exception {
        String phone = "13800000602";
        // The SDK state row is not marked initialised in this test, so the SDK refuses to confirm
        // the readings.
        String token = login(phone);
        Robolectric.buildService(MyServer2.class, new Intent(app, MyServer2.class).putExtra("token", token))
                .create().startCommand(0, 1);
        int before = AppDataBase.getAppDatabase(app).getBloodSugarDao().getAll().size();
        // The reading is still stored on the phone even though it is not confirmed.
        broadcast(2004, "{\"code\":200,\"result\":[{\"PackageNumber\":\"3\",\"BloodBlucose\":\"80\"}]}");
        assertEquals(before + 1, AppDataBase.getAppDatabase(app).getBloodSugarDao().getAll().size());
        // Half a second gives a stray upload time to arrive; none may.
        Thread.sleep(500);
        assertEquals(0, uploaded(phone).size());
    }

    @Test
    public void meterHelperReachesEachSdkCallAndTakesItsFailurePaths() {
        JalreVoClass meter = JalreVoClass.getInstance();
        // Without a licence cgmInit fails with 500 and leaves the init column at 0.
        assertEquals(500, meter.cgmInit(app));
        assertEquals("0", state("DbQEWBXSeO"));

        initialiseSdk();
        // Once the row is marked initialised, the restart query answers 0, and the data and
        // calibration calls answer 504 without showing a toast.
        assertEquals(0, meter.cgmGetRestart(app));
        assertEquals(504, meter.cgmGetData(app));
        assertNull(ShadowToast.getLatestToast());
        assertEquals(504, meter.setCanBiSugar(app, 6.5));
        // reConnectCGM returns nothing; the test only needs it to finish without throwing.
        meter.reConnectCGM(app, "1001", "3CCK71");

        // The code check stores the sensor code in the state row; the BLE id goes beside it as the SDK's sync stores it.
        assertEquals(200, meter.checkJalrevoCode(app, "3CCK71"));
        new DatabaseSqliteHelper(app, null, null, 1).getWritableDatabase()
                .execSQL("update HyTAXzXnvbRrjTQA set OIBzcWfJyU=? where ID=?", new String[]{"O2106002", "1"});
        // With a sensor code and a BLE id in the row, ending the period answers 200.
        assertEquals(200, meter.diconnectCGM(app));
        // The meter cloud ended the period of that sensor and transmitter, and its record came back into the row.
        assertEquals("1001|D8:EF:FA:C0:47:C9", state("bbOtMgBGwT||'|'||GLkgLCAXwY"));
        // After its period has ended, the same code is refused.
        assertEquals(500, meter.checkJalrevoCode(app, "3CCK71"));
    }

    @Test
    public void endingAPeriodOfAnUnverifiedTransmitterAnswers401() throws Exception {
        // The row is marked initialised first, then its verification column is changed, and the
        // call has to answer 401 within 10 s instead of hanging.
        initialiseSdk();
        unverify();
        assertEquals(401, (int) within(() -> JalreVoClass.getInstance().diconnectCGM(app)));
    }

    @Test
    public void continuingAPeriodOfAnUnverifiedTransmitterAnswers401() throws Exception {
        // ToContinue answers 401 here without the SDK being marked initialised.
        unverify();
        assertEquals(401, (int) within(() -> new MQSDKEndMonitor().ToContinue("1001", "3CCK71", app)));
    }

    @Test
    public void searchingWhileTheTransmitterIsUnverifiedAnswers401() throws Exception {
        initialiseSdk();
        unverify();
        // ToScan(10, app) answers 401 and registers no scan callback.
        assertEquals(401, (int) within(() -> new MQSDKScanDevice().ToScan(10, app)));
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void connectingWhileAnotherDeviceIsConnectedStartsTheConnection() {
        // A device named Band is already GATT-connected when the connect starts.
        shadowOf((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE))
                .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device("AA:BB:CC:DD:EE:01", "Band"));
        BluetoothDevice transmitter = device("D8:EF:FA:C0:47:C8", "O2106001");
        // The MAC and code are passed in lower case; ToConnect answers -2000 and a GATT client is
        // opened on the transmitter.
        assertEquals(-2000, new MQSDKConnectState().ToConnect("d8:ef:fa:c0:47:c8", "2bbz40", app));
        assertEquals(1, shadowOf(transmitter).getBluetoothGatts().size());
    }

    @Test
    public void connectingAgainAfterTheLinkDroppedOrACleanDisconnectOpensANewConnection() {
        BluetoothDevice transmitter = device("D8:EF:FA:C0:47:C8", "O2106001");
        MQSDKConnectState connection = new MQSDKConnectState();
        // After a disconnect with error status 133 or with GATT_SUCCESS, each ToConnect adds a new
        // GATT client instead of reusing the old one, so the count goes 1, 2, 3.
        assertEquals(-2000, connection.ToConnect("D8:EF:FA:C0:47:C8", "2BBZ40", app));
        shadowOf(transmitter).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals(-2000, connection.ToConnect("D8:EF:FA:C0:47:C8", "2BBZ40", app));
        assertEquals(2, shadowOf(transmitter).getBluetoothGatts().size());
        shadowOf(transmitter).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        assertEquals(-2000, connection.ToConnect("D8:EF:FA:C0:47:C8", "2BBZ40", app));
        assertEquals(3, shadowOf(transmitter).getBluetoothGatts().size());
        // A link that fails while it is up: the host answers the client's disconnect() at once.
        BluetoothGatt gatt = shadowOf(transmitter).getBluetoothGatts().get(2);
        // notifyConnection marks the third client connected, so the next state change is a drop
        // from a link that was up.
        shadowOf(gatt).notifyConnection("D8:EF:FA:C0:47:C8");
        // Broadcasts sent so far are cleared, so only those caused by the drop are counted.
        shadowOf(app).clearBroadcastIntents();
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The drop sends exactly one broadcast, order 5001, the order the data service answers
        // with its reconnect step.
        assertEquals(1, sent.size());
        assertEquals(5001, sent.get(0).getIntExtra("dispatchorders", 0));
        assertEquals(-2000, connection.ToConnect("D8:EF:FA:C0:47:C8", "2BBZ40", app));
        assertEquals(4, shadowOf(transmitter).getBluetoothGatts().size());
    }

    @Test
    public void connectionStateAsksTheMeterCloudAboutTheConnectedTransmitter() {
        BluetoothDevice transmitter = device("D8:EF:FA:C0:47:C8", "O2106001");
        MQSDKConnectState connection = new MQSDKConnectState();
        // The transmitter is then listed as connected under both the GATT and GATT server profiles
        // before the query.
        connection.ToConnect("D8:EF:FA:C0:47:C8", "2BBZ40", app);
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        shadowOf(manager).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, transmitter);
        shadowOf(manager).addDevice(BluetoothProfile.GATT_SERVER, BluetoothProfile.STATE_CONNECTED, transmitter);
        // The verification column is set to 0 first, so reading 1 afterwards shows that
        // GetConnection wrote it.
        new DatabaseSqliteHelper(app, null, null, 1).getWritableDatabase().execSQL("update HyTAXzXnvbRrjTQA set fwLAWmiPvJ='0' where ID=1");
        // GetConnection returns a String array whose first entry is 1000 in this case.
        assertEquals("1000", connection.GetConnection(app)[0]);
        assertEquals("1", state("fwLAWmiPvJ"));
    }

    /** Marks the transmitter in the SDK's state row as of another verification type than 1. */
    private void unverify() {
        new DatabaseSqliteHelper(app, null, null, 1).getWritableDatabase()
                .execSQL("update HyTAXzXnvbRrjTQA set fwLAWmiPvJ='2' where ID=1");
    }

    /** Runs an SDK call on a worker thread and fails when it has not answered within 10 s. */
    private static <T> T within(Callable<T> call) throws Exception {
        // A new single-thread executor for each call; get with a 10 s timeout throws
        // TimeoutException when the call hangs, failing the test instead of blocking it, and
        // shutdownNow interrupts the hung worker.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(call).get(10, TimeUnit.SECONDS);
        } finally {
            worker.shutdownNow();
        }
    }

    private void initialiseSdk() {
        // Sets to 1 the column that cgmInit leaves at 0 when the licence is refused, in row ID 1,
        // the row these helpers always use.
        new DatabaseSqliteHelper(app, null, null, 1).getWritableDatabase()
                .execSQL("update HyTAXzXnvbRrjTQA set DbQEWBXSeO='1' where ID=1");
    }

    /** The value of a column expression in the SDK's state row. */
    private String state(String columns) {
        // columns is pasted into the SQL, so callers may pass an expression such as a ||
        // concatenation; stringForQuery returns the first column of the first row.
        return android.database.DatabaseUtils.stringForQuery(new DatabaseSqliteHelper(app, null, null, 1).getReadableDatabase(),
                "select " + columns + " from HyTAXzXnvbRrjTQA where ID=1", null);
    }

    private BluetoothDevice device(String mac, String name) {
        // getRemoteDevice gives the adapter's device object for this MAC; its name is set on the
        // shadow so scans and the list see it.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        return device;
    }

    private void broadcast(int order, String data) {
        // setPackage makes the broadcast explicit to the app's package; data may be null, and idle
        // then runs the receiver on the main looper before the helper returns.
        app.sendBroadcast(new Intent("MqDataChannel_1").setPackage(app.getPackageName())
                .putExtra("dispatchorders", order).putExtra("dispatchdata", data));
        idle();
    }

    private void advance(int seconds) {
        // Moves only the computation-scheduler clock, then drains the main looper so that work the
        // timers post there also runs.
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        idle();
    }

    private static void idle() {
        // Runs every task queued on Robolectric's paused main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static int count(ByteArrayOutputStream log, String line) throws Exception {
        // split takes a regular expression and limit -1 keeps trailing empty pieces, so pieces
        // minus one is the count: a log holding the line twice splits into 3 pieces.
        return log.toString("UTF-8").split(line, -1).length - 1;
    }

    /** Logs a phone in through the backend stand-in and returns its token. */
    private static String login(String phone) {
        // First asks for a message code; BackendServer.lastCode reads the code back for the login
        // request.
        RequestBody code = RequestBody.create(MediaType.parse("application/json"), "{\"phone\":\"" + phone + "\"}");
        RetrofitManager.getRetrofitManager().getApiService().getMsgCode(code).blockingFirst();
        RequestBody login = RequestBody.create(MediaType.parse("application/json"), "{\"phone\":\"" + phone
                + "\",\"code\":\"" + BackendServer.lastCode(phone) + "\",\"type\":\"code\"}");
        // blockingFirst waits for the single response; the token is the access token inside obj.
        return RetrofitManager.getRetrofitManager().getApiService().Login(login).blockingFirst().getObj().getAccessToken();
    }

    /** The readings the backend stand-in holds for the user. */
    private static JsonArray uploaded(String phone) {
        try {
            // BackendServer keeps its state in a private static Gson object, read by reflection;
            // get(null) works because the field is static.
            Field data = BackendServer.class.getDeclaredField("data");
            data.setAccessible(true);
            for (JsonElement user : ((JsonObject) data.get(null)).getAsJsonArray("users")) {
                JsonObject u = user.getAsJsonObject();
                if (u.get("phone").getAsString().equals(phone)) {
                    // A user with no cgmData yet counts as zero uploads, as does a phone that is
                    // not found.
                    return u.has("cgmData") ? u.getAsJsonArray("cgmData") : new JsonArray();
                }
            }
            return new JsonArray();
        } catch (ReflectiveOperationException e) {
            // A reflection failure fails the test.
            throw new AssertionError(e);
        }
    }
}
