/*
 * Keeps a foreground service alive with a partial wake lock, asks the transmitter SDK for data on
 * a fixed 180-second poll, and handles the SDK's replies, which arrive as MqDataChannel_1
 * broadcasts. onCreate must run before any start command: it posts the notification, acquires the
 * wake lock, registers the receiver, loads the static init and count times, and opens the blood
 * sugar DAO. Each onStartCommand refreshes the token and replaces both the SDK instance and the
 * poll. For a 2004 broadcast, the receiver turns each packet into a timestamped reading and stores
 * it. It then confirms the batch's package numbers with the SDK and uploads the batch with the
 * token only when the confirmation returns 200. lastTime is shared between the two sides: the
 * receiver resets it on data, and the poll closes the Bluetooth link when it grows stale.
 */
package com.veltefen.bighealthjava.pages;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalrevo.app.mqlibrary.MQSDKCollectionForward;
import com.jalrevo.app.mqlibrary.MQSDKConfirm;
import com.veltefen.bighealthjava.R;
import com.veltefen.bighealthjava.beans.BloodSugarBean;
import com.veltefen.bighealthjava.common.Const;
import com.veltefen.bighealthjava.common.PreferenceHelper;
import com.veltefen.bighealthjava.db.AppDataBase;
import com.veltefen.bighealthjava.db.BloodSugarDao;
import com.veltefen.bighealthjava.network.Post;
import com.veltefen.bighealthjava.utils.DateUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：MyService2用于连接发射器并进行持续数据获取上传
 */
public class MyServer2 extends Service {

    /**
     * Used only as the Log.d tag; the other messages in this class go to System.out.
     */
    private static final String TAG = "MyService2";

    /**
     * Starts at construction time, so the first poll tick does not treat the link as stale. It is
     * reset on every 2004 broadcast and compared by the poll against 360000 ms.
     */
    private Long lastTime = System.currentTimeMillis();

    /**
     * Stays null until the first onStartCommand. onDestroy and the 5001 and 2004 receiver branches
     * call it without a null check, so they rely on a start command having run.
     */
    private MQSDKCollectionForward mqcoll;

    /** The poll of the last start command, disposed when the service stops. */
    private final CompositeDisposable polls = new CompositeDisposable();

    /**
     * Registered in onCreate; onDestroy unregisters it and sets it to null, so a second unregister
     * is skipped.
     */
    public UpdateUIBroadcastReceiver broadcastReceiver;


    //利用PowerManager.WakeLock设置CPU不休眠
    PowerManager.WakeLock m_wklk;


    /**
     * Holds the token for the current start command. The upload thread reads this field when it
     * runs, not when the batch is built.
     */
    String token;

    /**
     * Static, so the value is shared by every instance in the process. Each onCreate reloads it
     * from JalreVoClass.
     */
    public static Long cgmInitTime = 0L;  // 发射器开启时间

    //发射器当前计数
    public static Long cgmCountTime = 0L;

    /*** 本地数据 ***/
    AppDataBase db;

    /**
     * Inserts run on the main thread inside the receiver, one call per packet.
     */
    BloodSugarDao bloodSugarDao;

    /**
     * Filled with every stored row in onCreate and then grows by one entry for each reading the
     * receiver inserts, in the same order as the DAO inserts.
     */
    private List<BloodSugarBean> sugarList = new ArrayList<>();


    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //启动前台服务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Before API 26 the builder needs no channel. This branch also sets a large icon,
            // which the O+ branch does not.
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(R.mipmap.ic_launcher);//设置图标
            builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
            builder.setContentTitle("TLC干预"); //主标题
            builder.setContentText("持续接收血糖仪数据中..."); //内容
            // All three branches use the same notification id 1002, so whichever branch runs, the
            // service owns one foreground notification.
            startForeground(1002, builder.build());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel id is reused when the builder is created, so the notification is posted
            // on this channel.
            String CHANNEL_ONE_ID = "1002";
            String CHANNEL_ONE_NAME = "BloodGlucose ServiceFirst";
            // IMPORTANCE_MIN, together with vibration, sound and lights switched off just below,
            // keeps the ongoing notification quiet.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_MIN);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            notificationChannel.enableLights(false);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The channel must be created before a notification that names its id is posted on API
            // 26 and above.
            manager.createNotificationChannel(notificationChannel);
            Notification.Builder builder = new Notification.Builder(this, CHANNEL_ONE_ID);
            builder.setSmallIcon(R.mipmap.ic_launcher);

            builder.setContentTitle("TLC干预"); //主标题
            builder.setContentText("持续接收血糖仪数据中..."); //内容

            builder.setGroupSummary(false);
            builder.setGroup("MyService2_group");
            startForeground(1002, builder.build());
        } else {
            // Reached only below JELLY_BEAN_MR2, where an empty Notification is enough to start in
            // the foreground.
            startForeground(1002, new Notification());
        }

        PowerManager powerManager = (PowerManager) this.getSystemService(POWER_SERVICE);

        if (powerManager != null) {
            // PARTIAL_WAKE_LOCK keeps the CPU running while the screen is off. The lock is tagged
            // with the class's canonical name.
            m_wklk = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass().getCanonicalName());
        } else {
            Log.d(TAG, "无法获取屏幕锁管理器");
        }

        // Acquired with no timeout, so the lock is held until onDestroy releases it.
        m_wklk.acquire();

        IntentFilter localIntentFilter = new IntentFilter();
        // The filter has this single action, so the receiver gets only the SDK's channel
        // broadcasts.
        localIntentFilter.addAction("MqDataChannel_1");  // 广播的名称


        broadcastReceiver = new UpdateUIBroadcastReceiver();
        //注册广播（动态注册的广播只能接受程序运行期间的广播）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The receiver is registered as not exported (before API 33 through a permission only
            // this app holds), so other apps cannot send it MqDataChannel_1.
            registerReceiver(broadcastReceiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below API 33, ContextCompat applies the not-exported flag that the platform call
            // above takes directly.
            ContextCompat.registerReceiver(this, broadcastReceiver, localIntentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        Log.d(TAG, "MyService2---->onCreate，MyService2");

        // Reloaded on every onCreate because the field is static. The receiver reads it again
        // later if it is below its lower bound.
        cgmInitTime = JalreVoClass.getInstance().cgmGetInitTime(this);
        System.out.println("MyService2 ===>>> cgmInitTime = " + cgmInitTime);

        // The count time is added to every packet timestamp, so a change here shifts all later
        // readings.
        cgmCountTime = JalreVoClass.getInstance().cgmGetRestart(this);
        System.out.println("MyService2 ===>>> cgmCountTime = " + cgmCountTime);

        // Opened with the base context. getAll runs synchronously in onCreate.
        db = AppDataBase.getAppDatabase(getBaseContext());
        bloodSugarDao = db.getBloodSugarDao();
        sugarList = bloodSugarDao.getAll();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // 服务被系统重启时intent为null
        if (intent != null) {
            // Taken from the "token" extra; it is null if the starter did not put one.
            token = intent.getStringExtra("token");
        } else {
            // After a restart by the system the upload sends the stored token.
            PreferenceHelper.init(getApplicationContext());
            // PreferenceHelper is initialised before it is read because this path can run in a
            // fresh process.
            token = PreferenceHelper.getString(Const.BH_TOKEN);
        }

        // Replaced on every start command, after the previous instance's Bluetooth link is
        // closed. onDestroy and the receiver use whichever instance was created last.
        if (mqcoll != null) {
            mqcoll.TurnOffBluetoothConnection();
        }
        mqcoll = new MQSDKCollectionForward();

        // 定时发射数据
        // The previous start command's poll stops first.
        polls.clear();
        // interval(0, 180 s) fires one tick right away and then one every 3 minutes. Ticks are
        // observed on the main thread, so the SDK calls and the Toast run there.
        polls.add(Observable.interval(0L, 180L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // 超过6分钟未收到数据时先关闭蓝牙连接
                        if (System.currentTimeMillis() - lastTime > 120000 * 3) {
                            // The limit is 120000 × 3 = 360000 ms. For example, a tick 400000 ms
                            // after the last data closes the link, and the Datatransmitter call
                            // below reopens it.
                            mqcoll.TurnOffBluetoothConnection();//关闭蓝牙连接
                        }
                        // Called on every tick, whether or not the link was closed first.
                        int transmitResult = mqcoll.Datatransmitter(MyServer2.this);
                        System.out.println("MyService2 --- 调用数据传输SDK返回的值是=" + transmitResult);


                        // Only this return value triggers the Toast; other values are printed and
                        // ignored.
                        if (transmitResult == 521) {
                            Toast.makeText(getApplicationContext(), "手机定位未打开，请打开手机定位来获取血糖仪数据", Toast.LENGTH_LONG).show();
                        }
                    }
                }));
        // START_STICKY lets the system restart the service with a null intent, which the token
        // branch above handles.
        return Service.START_STICKY;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The poll is cleared before the Bluetooth link is closed, so no later tick calls the SDK
        // on a closed instance.
        polls.clear();
        // mqcoll is dereferenced without a null check, so this relies on onStartCommand having run
        // at least once.
        int closeResult = mqcoll.TurnOffBluetoothConnection();
        System.out.println("MyService2----调用关闭蓝牙连接实例SDK返回的值是=" + closeResult);
        if (m_wklk != null) {
            // Setting the field to null after release makes a repeated onDestroy skip the release.
            m_wklk.release();
            m_wklk = null;
        }

        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }

        System.out.println("MyService2----MyService2---->onDestroy，MyService2");
    }

    private class UpdateUIBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without extras throws here. A missing "dispatchorders" key gives 0,
            // which matches no branch, so the broadcast is ignored.
            int dispatchorders = Objects.requireNonNull(intent.getExtras()).getInt("dispatchorders");//发射器广播指令

            // 发射器连接成功
            if (dispatchorders == 2000) {
                System.out.println("MyService2----收到广播代码2000，发射器连接成功");
            }
            // 发射器重启
            else if (dispatchorders == 2003) {
                System.out.println("MyService2----收到广播代码2003，发射器重启");
            }
            // 发射器重启后校准值
            else if (dispatchorders == 2010) {
                // Only printed; the calibration value does not feed the timestamp calculation
                // below.
                String calibrationTime = Objects.requireNonNull(intent.getExtras()).getString("CalibrationTime");//发射器重启后数据包时间校准值
                System.out.println("MyService2----收到广播代码2010，发射器重启后数据包时间校准值（毫秒）=" + calibrationTime);
            }
            //发射器数据全部发送完毕
            else if (dispatchorders == 2005) {
                System.out.println("MyService2----收到广播代码2005，发射器数据全部发送完毕");
            }
            //搜索到要连接的探头
            else if (dispatchorders == 2008) {
                System.out.println("MyService2----收到广播代码2008，搜索到目标发射器蓝牙信号，准备开始连接");
            }
            //连接失败或蓝牙断开，重新连接
            else if (dispatchorders == 5001) {
                System.out.println("MyService2----收到广播代码5001，发射器连接失败或蓝牙断开！开始重新连接...");

                // Unlike the poll, this reconnects at once: the current instance is closed and
                // reopened without waiting for the next 180-second tick.
                int closeResult = mqcoll.TurnOffBluetoothConnection();
                System.out.println("MyService2----首先调用关闭蓝牙连接实例接口，返回值=" + closeResult);
                int result = mqcoll.Datatransmitter(MyServer2.this);
                System.out.println("MyService2----然后再次调用数据传输接口重新连接发射器蓝牙，返回值=" + result);
            }
            //返回探头的数据包
            else if (dispatchorders == 2004) {
                System.out.println("MyService2----收到SDK传输过来的数据");

                String dispatchdata = Objects.requireNonNull(intent.getExtras()).getString("dispatchdata");//返回探头数据的json字符串dispatchOrders= 2004

                System.out.println("MyService2----收到数据的JSON字符串=" + dispatchdata);

                // lastTime is reset before the payload is checked, so even a null or malformed
                // payload keeps the poll from closing the link.
                lastTime = System.currentTimeMillis();

                if (dispatchdata != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(dispatchdata);
                        // A missing "code" throws JSONException. The catch at the end drops the
                        // whole batch, and nothing is stored.
                        int code = jsonObject.getInt("code");
                        if (code == 200) {
                            Object result = jsonObject.get("result");
                            if (result == null) {
                                System.out.println("≈----无数据返回");
                            } else {
                                System.out.println("cgm => init time = " + cgmInitTime);
                                System.out.println("cgm => init time = " + cgmCountTime);

                                // An init time below this bound is read again from JalreVoClass
                                // before it is used in timestamps.
                                if (cgmInitTime < 1638288000000L) {
                                    // Read again right before use, so every packet in this batch
                                    // is stamped with the refreshed value.
                                    cgmInitTime = JalreVoClass.getInstance().cgmGetInitTime(getBaseContext());
                                }

                                // Throws JSONException if "result" is not an array; this happens
                                // before any packet is stored.
                                JSONArray arr = jsonObject.getJSONArray("result");
                                JsonObject reqObj = new JsonObject();
                                JsonArray reqArr = new JsonArray();
                                // One slot per packet, in array order, so ToConfirm receives the
                                // numbers in the order they arrived.
                                int[] packageNumbers = new int[arr.length()];
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject packet = arr.getJSONObject(i);
                                    // A non-numeric PackageNumber throws NumberFormatException,
                                    // which the JSONException catch below does not handle.
                                    packageNumbers[i] = Integer.valueOf(packet.getString("PackageNumber"));
                                    BloodSugarBean bloodSugarBean = new BloodSugarBean();
                                    System.out.println("--->>> cgmInitTime = " + cgmInitTime);
                                    System.out.println("--->>> cgmCountTime = " + cgmCountTime);
                                    System.out.println("--->>> PackageNumber = " + packet.getString("PackageNumber"));
                                    // Each package number adds 3 × 60 × 1000 = 180000 ms to the
                                    // init and count times. For example, PackageNumber 10 lands
                                    // 1800000 ms (30 minutes) after their sum.
                                    String stamp = DateUtils.stampToDate(cgmInitTime + cgmCountTime + (Integer.valueOf(packet.getString("PackageNumber")) * 3 * 60 * 1000));
                                    System.out.println("cgm => 节点时间 = " + stamp);
                                    // The packageNumber field stores the formatted timestamp, not
                                    // the raw package number.
                                    bloodSugarBean.packageNumber = stamp;

                                    bloodSugarBean.bloodBlucose = packet.getString("BloodBlucose");
                                    JsonObject uploadItem = new JsonObject();
                                    // The raw value is divided by 10 as a float, so "78" uploads
                                    // as 7.8. The local bean keeps the undivided string.
                                    uploadItem.addProperty("value", Float.valueOf(Float.valueOf(packet.getString("BloodBlucose")) / 10));
                                    uploadItem.addProperty("detectionTime", stamp);

                                    uploadItem.addProperty("initTime", cgmInitTime.toString());
                                    uploadItem.addProperty("countTime", cgmCountTime.toString());
                                    // Init time, count time and raw package number are sent as
                                    // strings, so the server receives the inputs of the timestamp
                                    // as well.
                                    uploadItem.addProperty("packageNum", packet.getString("PackageNumber"));

                                    reqArr.add(uploadItem);
                                    sugarList.add(bloodSugarBean);
                                    // Each reading is inserted before ToConfirm runs, so it stays
                                    // stored locally even when confirmation or upload fails.
                                    bloodSugarDao.insert(bloodSugarBean);
                                }
                                reqObj.add("cgmDataList", reqArr);
                                MQSDKConfirm confirm = new MQSDKConfirm();
                                int confirmResult = confirm.ToConfirm(packageNumbers, getBaseContext());
                                // Only 200 leads to an upload. With any other value the batch
                                // exists only in the local database.
                                if (confirmResult == 200) {
                                    // The JSON is serialised on the main thread, so the worker
                                    // thread gets a finished string.
                                    String requestJson = reqObj.toString();
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // A new thread is started for each confirmed batch,
                                            // and the POST result is not checked.
                                            Post.httpURLConnectionPOST(requestJson, token);

                                        }
                                    }).start();
                                }
                                System.out.println("MyService2----queRenResult = " + confirmResult);
                            }
                        }
                    } catch (JSONException e) {
                        // Parse errors are only printed. Readings inserted before the failing
                        // packet remain in the database.
                        e.printStackTrace();
                    }
                }
            }
            //传感器电流异常，电流=0
            else if (dispatchorders == 2011) {
                System.out.println("MyService2----收到广播代码2011，传感器电流异常，电流=0");
            }
            //传感器电流异常，电流过低
            else if (dispatchorders == 2012) {
                System.out.println("MyService2----收到广播代码2012，传感器电流异常，电流过低");
            }
            //传感器电流异常，电流过高
            else if (dispatchorders == 2013) {
                System.out.println("MyService2----收到广播代码2013，传感器电流异常，电流过高");
            }
            //发射器电量过低
            else if (dispatchorders == 2014) {
                System.out.println("MyService2----收到广播代码2014，发射器电量过低");
            }

        }


    }

}
