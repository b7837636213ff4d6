/*
 * Lets the user find a CGM transmitter over Bluetooth with the MQSDK classes, pick one, connect to
 * it, and then hand off to a Flutter countdown page. init reads the device code from the launching
 * intent, wires the views, and registers a receiver on "MqDataChannel_1". It then checks Bluetooth
 * and location, initialises the SDK, starts a search, and starts MyServer2. cgmSearch polls scan
 * results into jalrevoList, which the adapter shows; tapping a row records its code and MAC for
 * cgmConnect. The connect call only starts the connection: success arrives later as a broadcast
 * with dispatch order 2000. That broadcast opens the Flutter page and finishes this screen, and
 * onDestroy then disposes the poll, unregisters the receiver and stops the service.
 */
package com.veltefen.bighealthjava.pages;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jalrevo.app.mqlibrary.MQSDKConnectState;
import com.jalrevo.app.mqlibrary.MQSDKDeviceAvailable;
import com.jalrevo.app.mqlibrary.MQSDKInit;
import com.jalrevo.app.mqlibrary.MQSDKScanDevice;
import com.jalrevo.app.mqlibrary.MQSDKSyn;
import com.veltefen.bighealthjava.R;
import com.veltefen.bighealthjava.base.BaseActivity;
import com.veltefen.bighealthjava.beans.BloodSugarBean;
import com.veltefen.bighealthjava.common.Const;
import com.veltefen.bighealthjava.common.PreferenceHelper;
import com.veltefen.bighealthjava.db.AppDataBase;
import com.veltefen.bighealthjava.db.BloodSugarDao;
import com.veltefen.bighealthjava.flutterpage.FlutterStartActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class JalreVoXueTangYiActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The SDK id and key are passed to every ToInit call in cgmInit.
     */
    private final String JALREVO_SDK_ID = "YOUR_JALREVO_SDK_ID";
    private final String JALREVO_SDK_KEY = "YOUR_JALREVO_SDK_KEY";

    /**
     * Only TEST_MODEL is passed as the mode argument to ToInit in this class.
     */
    private final int TEST_MODEL = 0;
    private final int OFFICAL_MODEL = 1;
    private MQSDKInit mqsdkInit;
    private MQSDKScanDevice mqsdkScanDevice;
    private MQSDKSyn mqsys;

    private Button mConnectBtn;

    private Button reSearchBtn;
    /**
     * Starts true and becomes false only on the final poll tick. The re-search button is refused
     * while it is true.
     */
    boolean isSearching = true;
    /** The scan result poll, stopped when the screen goes. */
    private Disposable scanPoll;


    /**
     * The default is overwritten in init by the "code" intent extra. The value is then used by
     * CheckQrCode and inside the Flutter route string.
     */
    private String JALREVO_CODE = "2BBZ40";
    /**
     * Both the send code and the MAC stay empty until a list row is tapped, and cgmConnect refuses
     * to connect while either is empty.
     */
    private String JALREVO_SEND_CODE = "";
    private String JALREVO_SEND_MAC = "";

    private ImageView backImg;
    private TextView helpTxt;

    private ListView jalrevoListView;
    private TextView jalrevoHint;
    private String helpUrl = "";

    private List<BloodSugarBean> sugarList = new ArrayList<>();

    private JalreVoAdapter jalreVoAdapter;

    @Override
    protected void init(Bundle savedInstanceState) {

        // The code is also saved under BH_CGM_ONLY_CODE before any view work, so it is persisted
        // even if the later search rejects it.
        JALREVO_CODE = getIntent().getStringExtra("code");
        PreferenceHelper.putString(Const.BH_CGM_ONLY_CODE, JALREVO_CODE);
        helpUrl = getIntent().getStringExtra("helpurl");


        backImg = findViewById(R.id.back_img);
        backImg.setOnClickListener(this);

        jalrevoListView = findViewById(R.id.jalrevo_list);
        jalreVoAdapter = new JalreVoAdapter();
        jalrevoListView.setAdapter(jalreVoAdapter);

        jalrevoHint = findViewById(R.id.jalrevo_hint_txt);

        reSearchBtn = findViewById(R.id.research_btn);
        reSearchBtn.setOnClickListener(this);

        mConnectBtn = findViewById(R.id.connect_btn);
        mConnectBtn.setOnClickListener(this);

        // A tap selects exactly one row: the tapped index is marked selected and every other row
        // is cleared. The row's bleId and MAC are copied into the fields and into preferences, the
        // connect button is made clickable, and notifyDataSetChanged redraws the checkboxes.
        jalrevoListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                for (int j = 0; j < jalrevoList.size(); j++) {
                    if (i == j){
                        jalrevoList.get(j).selected = true;
                        JALREVO_SEND_CODE = jalrevoList.get(i).sendCode;
                        JALREVO_SEND_MAC = jalrevoList.get(i).sendMac;
                        PreferenceHelper.putString(Const.BH_CGM_SEND_CODE, JALREVO_SEND_CODE);
                        PreferenceHelper.putString(Const.BH_CGM_MAC, JALREVO_SEND_MAC);
                    } else {
                        jalrevoList.get(j).selected = false;
                    }
                }
                mConnectBtn.setClickable(true);
                jalreVoAdapter.notifyDataSetChanged();
            }
        });

        db = AppDataBase.getAppDatabase(getBaseContext());
        bloodSugarDao = db.getBloodSugarDao();

        // The receiver is registered as not exported, so only broadcasts from inside this app on
        // "MqDataChannel_1" reach it. It stays registered until onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MqDataChannel_1");
        broadcastReceiver = new UpdateUIBroadcastReceiver();
        ContextCompat.registerReceiver(this, broadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // These three calls run back to back. The SDK is initialised and the search started
        // without waiting for the Bluetooth or location dialogs, and onRequestPermissionsResult
        // runs cgmInit and cgmSearch again once location is granted.
        checkBluetoothPermission();
        cgmInit();
        cgmSearch();

        // The background service gets the saved token, and onDestroy stops it with a matching
        // intent.
        Intent intent = new Intent(getApplicationContext(), MyServer2.class);
        intent.putExtra("token", PreferenceHelper.getString(Const.BH_TOKEN));
        startService(intent);
        System.out.println("--->>> 开启后台服务");

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 566 is the request code used in checkLocationPermission
        if (requestCode == 566 && grantResults.length > 1) {
            // Index 1 is the ACCESS_FINE_LOCATION result; index 0 is BLUETOOTH.
            if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                cgmInit();
                cgmSearch();
            } else {
                showToast(this, "权限申请失败");
            }
        }
    }

    /**
     * A null default adapter means the device has no Bluetooth, and then nothing happens. If
     * Bluetooth is on, the location check runs at once. If it is off, a non-cancelable dialog asks
     * to turn it on; confirming calls turnOnBluetooth and continues to the location check only if
     * that returns true, and "cancel" just closes the dialog.
     */
    private void checkBluetoothPermission() {
        BluetoothAdapter mBluetoothAdapter;
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            if (mBluetoothAdapter.isEnabled()) {
                System.out.println("--->>>> 蓝牙已经打开");
                checkLocationPermission();
            } else {
                System.out.println("--->>>> 蓝牙已经关闭");
                new AlertDialog.Builder(JalreVoXueTangYiActivity.this)
                        .setMessage("为了获取血糖仪的数据，需打开蓝牙来连接设备")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                boolean result = turnOnBluetooth();
                                if (result) {
                                    System.out.println("--->>>> 打开蓝牙成功");
                                    checkLocationPermission();
                                } else {
                                    System.out.println("--->>>> 打开蓝牙失败");
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        }
    }

    /**
     * ToInit returns 200 on success, which shows a toast. Any other result triggers exactly one
     * more ToInit call with the same arguments, and that second result is only logged.
     */
    public void cgmInit(){
        mqsdkInit = new MQSDKInit();
        int initResult = mqsdkInit.ToInit(JALREVO_SDK_ID,JALREVO_SDK_KEY, TEST_MODEL, JalreVoXueTangYiActivity.this);
        if(initResult == 200){
            showToast(this, "初始化成功");
        }else{
            initResult = mqsdkInit.ToInit(JALREVO_SDK_ID,JALREVO_SDK_KEY, TEST_MODEL, JalreVoXueTangYiActivity.this);
            System.out.println("--->>>> initResult = " + initResult);
        }
    }

    /**
     * Shows the "searching" hint, then asks the SDK whether JALREVO_CODE is usable. Only a 200
     * answer starts the scan and the poll. Otherwise a toast is shown, no scan starts, and
     * isSearching keeps its current value.
     */
    private void cgmSearch(){
        jalrevoHint.setVisibility(View.VISIBLE);
        jalrevoHint.setText("搜索中");
        MQSDKDeviceAvailable mqsdkDeviceAvailable = new MQSDKDeviceAvailable();
        int availableCode = mqsdkDeviceAvailable.CheckQrCode(JALREVO_CODE, JalreVoXueTangYiActivity.this);
        if(availableCode == 200){
            System.out.println("---->>>> 唯一码 "+ JALREVO_CODE + " 可以使用");
            mqsdkScanDevice = new MQSDKScanDevice();
            // The scan is started once here, and its results are read afterwards through
            // GetScanResult in the poll below.
            mqsdkScanDevice.ToScan(10, JalreVoXueTangYiActivity.this);
            // Poll the scan results every 2 seconds; the last tick (value 10) ends the search
            scanPoll = Observable.intervalRange(3L, 8L, 2L, 2L, TimeUnit.SECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Exception {
                            // The flag is set true on each tick, so it only turns false on the
                            // last one.
                            isSearching = true;
                            String result =  mqsdkScanDevice.GetScanResult(JalreVoXueTangYiActivity.this);
                            System.out.println("----->>>> aLong = " + aLong + ";result = " + result);
                            // GetScanResult is expected to return JSON with an int "code" and,
                            // when code is 200, a "result" array of objects carrying "bleId" and
                            // "mac".
                            JSONObject jsonObject = new JSONObject(result);
                            int scanResultCode = jsonObject.getInt("code");
                            if (scanResultCode == 200){
                                JSONArray resultJSONArray = jsonObject.getJSONArray("result");
                                for (int i = 0; i < resultJSONArray.length(); i++) {
                                    JSONObject realResultObject = resultJSONArray.getJSONObject(i);
                                    JalreVoBean jalreVoBean = new JalreVoBean();
                                    jalreVoBean.selected = false;
                                    jalreVoBean.sendCode = realResultObject.getString("bleId");
                                    jalreVoBean.sendMac = realResultObject.getString("mac");
                                    boolean hasExist = false;
                                    // A MAC already in jalrevoList is skipped, so the list keeps one
                                    // entry per MAC across all ticks until re-search clears it.
                                    for (int j = 0; j < jalrevoList.size(); j++) {
                                        if (jalrevoList.get(j).sendMac.equals(realResultObject.getString("mac"))){
                                            hasExist = true;
                                        }
                                    }

                                    if (!hasExist) {
                                        jalrevoList.add(jalreVoBean);
                                        jalreVoAdapter.notifyDataSetChanged();
                                    }

                                    // The hint is hidden as soon as the first device is in the
                                    // list, without waiting for the poll to end.
                                    if (jalrevoList.size() > 0) {
                                        jalrevoHint.setVisibility(View.GONE);
                                    }
                                }
                            }

                            // Value 10 is the last emission of the range 3 to 10. Here the search
                            // ends: the hint hides if any device was found, or changes to a "no
                            // device found" message.
                            if (aLong == 10) {
                                isSearching = false;
                                if (jalrevoList.size() > 0) {
                                    jalrevoHint.setVisibility(View.GONE);
                                } else {
                                    jalrevoHint.setText("未搜索到设备～");
                                }
                            }

                        }
                    });


        }else{
            showToast(this, "唯一码 "+ JALREVO_CODE + " 不可用");
            System.out.println("---->>>> 唯一码 "+ JALREVO_CODE + " 不可用");
        }

    }

    /**
     * Returns false without calling the SDK when no row has been selected. Otherwise it starts a
     * connection with the chosen MAC and bleId.
     */
    private boolean cgmConnect(){

        if(JALREVO_SEND_CODE.isEmpty() || JALREVO_SEND_MAC.isEmpty()){
            showToast(this, "请选择搜到的CGM血糖仪");
            return false;
        }

        MQSDKConnectState mqsdkConnectState = new MQSDKConnectState();
        int connectResult = mqsdkConnectState.ToConnect(JALREVO_SEND_MAC, JALREVO_SEND_CODE, JalreVoXueTangYiActivity.this);
        System.out.println("--->>> connectResult = " + connectResult);
        // Any code other than -2000 (connection started) counts as failure. On -2000 nothing moves
        // on here; navigation happens only when the receiver gets dispatch order 2000.
        if(connectResult != -2000){
            showToast(this, "连接失败");
            return false;
        } else {
            return true;
        }

    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_mi_qi_xue_tang_yi;
    }


    /**
     * Each button is identified by comparing the view against the stored references.
     */
    @Override
    public void onClick(View view) {
        if (view == mConnectBtn) {
            cgmConnect();
        } else if (view == backImg) {
            finish();
        } else if (view == reSearchBtn) {
            // While a poll is still running, re-search only shows a "please wait" toast. Otherwise
            // the list is cleared and the search restarts. The previously chosen send code and MAC
            // stay in their fields and preferences, and the connect button's clickable state is
            // not reset.
            if (isSearching) {
                showToast(this, "正在搜索设备，请稍后");
                return;
            }
            jalrevoList.clear();
            isSearching = true;
            cgmSearch();

        }
    }

    /**
     * One scanned device: sendCode holds the scan's bleId and sendMac its MAC. selected drives the
     * row checkbox.
     */
    class JalreVoBean{
        String sendCode;
        String sendMac;
        boolean selected = false;
    }

    /**
     * Shared by the poll, the item click handler, the adapter and re-search, and all of them touch
     * it on the main thread. Its order is the order in which devices were first seen.
     */
    private List<JalreVoBean> jalrevoList = new ArrayList<>();

    /**
     * Row count and row content come straight from jalrevoList by position.
     */
    class JalreVoAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return jalrevoList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * A recycled row view is reused when one is given, and a new one is inflated only when the
         * view is null. The row shows the bleId, not the MAC, and the checkbox drawable follows
         * selected.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            JalreVoBean device = jalrevoList.get(i);
            if (view == null) {
                view = LayoutInflater.from(JalreVoXueTangYiActivity.this).inflate(R.layout.item_jalrevo_wear, viewGroup, false);
            }
            TextView macTxt = view.findViewById(R.id.mac_str);
            ImageView checkImg = view.findViewById(R.id.check);


            macTxt.setText(device.sendCode);

            if (device.selected) {
                checkImg.setBackground(getResources().getDrawable(R.mipmap.ic_checkbox_checked));
            } else {
                checkImg.setBackground(getResources().getDrawable(R.mipmap.ic_checkbox_uncheck));
            }

            return view;
        }
    }

    /**
     * Disposing the poll stops further ticks from touching views after the screen is gone. The
     * receiver reference is nulled after unregistering so a second destroy pass skips it. The
     * service started in init is stopped last.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("---->>> JalreVoXueTangYi onDestory");
        if (scanPoll != null) {
            scanPoll.dispose();
        }
        if (broadcastReceiver != null){
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        }
        System.gc();
        Intent intent = new Intent(getApplicationContext(), MyServer2.class);
        stopService(intent);
    }

    AppDataBase db;

    BloodSugarDao bloodSugarDao;



    /**
     * Every broadcast must carry extras with an int "dispatchorders"; requireNonNull throws if the
     * extras are missing. Codes 5001, 5004, 2001 and 2004 are only logged. Only 2000, a successful
     * transmitter connection, changes app state.
     */
    private class UpdateUIBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {

            int dispatchorders= Objects.requireNonNull(intent.getExtras()).getInt("dispatchorders");

            if(dispatchorders==5001){
                Log.e("Activity","收到广播代码5001，发射器连接失败");
            }

            if(dispatchorders==5004){
                Log.e("Activity","收到广播代码5004，收到04命令，发射器正在工作中不允许再次开启监测周期，需要重新扣合发射器！");
            }

            if(dispatchorders==2001){
                Log.e("Activity","收到广播代码2001，开启监测成功后断开连接");
            }


            if(dispatchorders==2000){
                Log.e("Activity","收到广播代码2000，连接发射器成功");

                // These six string extras are read and logged only; none of them is stored.
                String starttime=Objects.requireNonNull(intent.getExtras()).getString("starttime");
                String polartimeneed=Objects.requireNonNull(intent.getExtras()).getString("polartimeneed");
                String identnumber=Objects.requireNonNull(intent.getExtras()).getString("identnumber");
                String identmac=Objects.requireNonNull(intent.getExtras()).getString("identmac");
                String sensorbatchnumber=Objects.requireNonNull(intent.getExtras()).getString("sensorbatchnumber");
                String sensortime=Objects.requireNonNull(intent.getExtras()).getString("sensortime");

                Log.e("Activity","收到开始监测时间戳="+starttime);
                Log.e("Activity","收到初始化所需时间="+polartimeneed);
                Log.e("Activity","收到发射器识别号="+identnumber);
                Log.e("Activity","收到发射器MAC="+identmac);
                Log.e("Activity","收到传感器唯一码="+sensorbatchnumber);
                Log.e("Activity","收到传感器使用天数="+sensortime);


                // The connection state is stored as the string "true", not as a boolean.
                PreferenceHelper.putString(Const.BH_XUETANGYI_CONNECT_STATE, "true");

                showToast(JalreVoXueTangYiActivity.this, "连接成功");
                System.out.println("---->>>> 血糖仪连接成功");
                System.out.println("====>>>>> ABC b");

                // The route is one pipe-separated string: page path, saved token, the literal
                // "cgm", the device code, the chosen bleId, and "back". For example, code 2BBZ40
                // with bleId X gives "/startCountDownPage|<token>|cgm|2BBZ40|X|back".
                FlutterStartActivity.open(JalreVoXueTangYiActivity.this, "/startCountDownPage|" + PreferenceHelper.getString(Const.BH_TOKEN) + "|cgm|" + JALREVO_CODE + "|" + JALREVO_SEND_CODE + "|back");
                // Finishing leads to onDestroy, which disposes the poll, unregisters this receiver
                // and stops MyServer2.
                JalreVoXueTangYiActivity.this.finish();
            }

            if(dispatchorders==2004){

                String dispatchdata=Objects.requireNonNull(intent.getExtras()).getString("dispatchdata");

                Log.e("Activity","收到数据的JSON字符串="+dispatchdata);
            }
        }

    }
    public UpdateUIBroadcastReceiver broadcastReceiver;


    /**
     * Returns false when the Bluetooth manager has no adapter. Otherwise it returns the result of
     * BluetoothAdapter.enable(), which reports whether turning the adapter on has begun, not that
     * it is already on.
     */
    public boolean turnOnBluetooth() {
        BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        if (bluetoothAdapter != null) {
            return bluetoothAdapter.enable();
        }
        return false;
    }

    /**
     * Does nothing when fine location is already granted. Otherwise a non-cancelable dialog leads
     * to a request for BLUETOOTH and ACCESS_FINE_LOCATION with code 566. The order of that array
     * is what makes index 1 the location result in onRequestPermissionsResult.
     */
    private void checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            System.out.println("---->>>> 没有 位置权限");
            new AlertDialog.Builder(this)
                    .setMessage("为了获取血糖仪的数据，需打开定位权限")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(JalreVoXueTangYiActivity.this, new String[]{Manifest.permission.BLUETOOTH,Manifest.permission.ACCESS_FINE_LOCATION}, 566);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

}
