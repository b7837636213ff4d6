/*
 * Manages a Bluetooth LE GATT link to one sensor and reports its state as string or int codes and
 * as MqDataChannel_1 broadcasts. ToConnect stores the upper-cased MAC and batch number, checks
 * location, Bluetooth and whether a client already exists, then opens a GATT client. That client's
 * callback discovers services and enables notifications or indications on characteristic 6e400003
 * of service 6e400001; a lost link closes the client and broadcasts. GetConnection repeats the
 * device checks, reads the first row of a local SQLite table, then posts the stored bleId to a
 * server through MyCallable on a worker thread and turns the reply into result codes.
 * GetConnection returns 4004 while mBluetoothGatt is null, and only ToConnect sets it, so
 * ToConnect has to run first.
 */
package com.jalrevo.app.mqlibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;

import com.MQdatahelper.DatabaseSqliteHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

//设备连接状态类
public class MQSDKConnectState {

    //蓝牙状态定义
    private String Start_monitoring_url, checkPhoneAndBleId_url = new Url().GetUrl(6);
    /**
     * initServiceAndChara fills write_UUID_service, notify_UUID_chara and write_UUID_chara;
     * write_UUID_service is null when the connected device has no 6e400001 service.
     */
    private UUID notify_UUID_chara, notify_UUID_service, indicate_UUID_chara, indicate_UUID_service, read_UUID_chara, read_UUID_service, write_UUID_chara, write_UUID_service;
    /**
     * Set by ToConnect. The GATT callback uses it to send broadcasts and MyCallable uses it to
     * open the database, so both need a prior ToConnect call.
     */
    private Context context_get;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Non-null from ToConnect's connectGatt until onConnectionStateChange clears it. While it is
     * set, ToConnect returns -2000 and opens nothing; while it is null, GetConnection stops with
     * 4004.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Set by ToConnect from the MAC. GetConnection's first GATT state query uses this field, not
     * the device it looks up later.
     */
    private BluetoothDevice bluetoothDevice;
    private String agentAlias_str;
    /**
     * SensorBatchState picks the dispatchorders value broadcast on a lost link: 0 gives 5001, any
     * other value 2001. MyCallable overwrites Verification with the server's numeric "type".
     */
    private int Verification = 0, Wear = 0, SensorBatchState = 0, BluetoothProtocol = 1, Edition = 0;
    private File database, myfile;
    /**
     * bleId_get and mac_get both hold the upper-cased MAC passed to ToConnect; GetConnection sends
     * bleId_get to the server.
     */
    private String SensorBatchNumber_get, bleId_get, mac_get, SensorTime_get, PolarTimeNeed_get;
    private static final int MSG_RE_SCAN = 1;
    /**
     * Lookup for bytes2hex: index 0..15 gives the lowercase hex digit.
     */
    private static final String HEX = "0123456789abcdef";
    /**
     * Returns true when either the GPS or the network location provider is enabled. ToConnect and
     * GetConnection both refuse to go on when it returns false.
     */
    private static boolean isLocServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }

        return false;
    }

    /**
     * Produces two lowercase hex characters per byte in array order, e.g. {0x1F, (byte)0xA0} gives
     * "1fa0"; an empty array gives "". A null array throws on bytes.length.
     */
    private static String bytes2hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        //每个字节拆成高四位和低四位，各转换成一个十六进制字符
        for (byte b : bytes) {
            // The mask after the shift is needed because bytes are sign-extended: (byte)0xA0 >> 4
            // is -6, and -6 & 0x0f is 10, which gives 'a' instead of a negative index.
            sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
        }

        //把字节数组转换成字符串
        return sb.toString();
    }

    //重扫函数
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_RE_SCAN:
                    break;
                default:
                    break;
            }
        }
    };

    //发送重扫消息
    private void beginWork() {
        mHandler.sendEmptyMessage(MSG_RE_SCAN);
    }

    //初始化uuid
    private void initServiceAndChara() {
        // Reads from the mBluetoothGatt field rather than from the callback's gatt argument.
        // getService returns null when discovery did not find the service.
        BluetoothGattService gattservice = mBluetoothGatt.getService(UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"));
        write_UUID_service = (gattservice != null) ? gattservice.getUuid() : null;
        notify_UUID_chara = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
        write_UUID_chara = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    }

    /**
     * One callback instance is shared by every client ToConnect opens. Comparing against
     * mBluetoothGatt is how it tells the current client from ones already dropped.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        /**
         * 在服务中查找指定uuid的可通知特征，没有则查找可指示特征
         */
        private BluetoothGattCharacteristic findNotifyCharacteristic(BluetoothGattService service, UUID charaUuid) {
            // findNotifyCharacteristic makes two passes over the service's characteristics, so a
            // UUID match with PROPERTY_NOTIFY wins over one with only PROPERTY_INDICATE. It
            // returns null when no characteristic matches both the UUID and one of those
            // properties.
            BluetoothGattCharacteristic characteristic = null;

            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
            for (BluetoothGattCharacteristic item : characteristics) {
                if ((item.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0 && charaUuid.equals(item.getUuid())) {
                    characteristic = item;
                    break;
                }
            }

            // A characteristic that has both properties is returned here by the first pass.
            if (characteristic != null) return characteristic;

            // 如果没有PROPERTY_NOTIFY属性,则查找PROPERTY_INDICATE属性
            for (BluetoothGattCharacteristic item : characteristics) {
                if ((item.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0 && charaUuid.equals(item.getUuid())) {
                    characteristic = item;
                    break;
                }
            }

            return characteristic;
        }

        /**
         * 接收通知
         *
         */

        public boolean enableNotification(BluetoothGatt bluetoothGatt, UUID uuid, UUID charaUuid) {
            // enableNotification returns false when the service or characteristic is missing, or
            // when the local registration fails. Once past those checks it returns true, whatever
            // the descriptor writes later report.
            BluetoothGattService gattService = bluetoothGatt.getService(uuid);
            if (gattService == null) return false;
            BluetoothGattCharacteristic characteristic = findNotifyCharacteristic(gattService, charaUuid);

            if (characteristic == null) return false;

            // This local registration only lets Android deliver onCharacteristicChanged; the
            // device also needs the descriptor writes below before it sends anything.
            boolean result = bluetoothGatt.setCharacteristicNotification(characteristic, true);//设置本地通知

            if (!result) return false;

            List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();//远程通知
            for (BluetoothGattDescriptor descriptor : descriptors) {
                if (descriptor != null) {
                    // The value written follows the characteristic's own properties, and notify is
                    // preferred, matching the choice made in findNotifyCharacteristic.
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {

                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    }
                    // The write type is forced to WRITE_TYPE_DEFAULT around the descriptor write
                    // and then restored, so the characteristic keeps its previous write type for
                    // later writes.
                    int writeType = characteristic.getWriteType();
                    characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

                    bluetoothGatt.writeDescriptor(descriptor);
                    characteristic.setWriteType(writeType);
                }
            }
            // Read only after the descriptor writes: a read issued first is still pending when
            // they are sent, and the stack refuses them.
            bluetoothGatt.readCharacteristic(characteristic);//读取特征

            return result;
        }


        /**
         * 搜索到新服务后，进行回调
         *
         * @param gatt
         * @param status
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // Whatever the status, this sets the UUID fields and tries to enable notifications;
            // when the service is absent, enableNotification just returns false and nothing else
            // happens.
            super.onServicesDiscovered(gatt, status);
            initServiceAndChara();
            enableNotification(gatt, UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"), UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"));
        }

        /**
         * 特征写入回调
         *
         * @param gatt           GATT客户端
         * @param characteristic 特征
         * @param status         返回的状态
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            bytes2hex(characteristic.getValue());
        }

        /**
         * 特征接收回调，接收通知，接收指示
         *
         * @param gatt
         * @param characteristic
         */

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Each notify or indicate payload is turned into lowercase hex, e.g. bytes 0x01 0xFF
            // become "01ff", before it is handed on.
            final String msg = bytes2hex(characteristic.getValue());
            onCharacteristicChangedCallBack(msg);
        }

        /**
         * 连接状态回调
         *
         * @param gatt     GATT客户端
         * @param status   返回的状态
         * @param newState 新的状态
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            //当连接状态发生变化，即断开或连接时，该方法触发
            super.onConnectionStateChange(gatt, status, newState);
            //判断连接状态
            if (status == BluetoothGatt.GATT_SUCCESS && newState != BluetoothProfile.STATE_DISCONNECTED) {
                // Only a successful move to connected starts service discovery. A disconnect
                // reported with GATT_SUCCESS is handled as a lost link below.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt.discoverServices();
                }
            } else if (gatt == mBluetoothGatt) {
                // Any non-success status or a disconnect closes and drops the GATT client, so the
                // next ToConnect opens a new one, and reports through the MqDataChannel_1
                // broadcast, with dispatchorders 5001 when SensorBatchState is 0 and 2001
                // otherwise. The field is cleared first, so the answer to this disconnect() and
                // callbacks of a client already dropped are not handled as another lost link.
                mBluetoothGatt = null;
                gatt.disconnect();
                gatt.close();
                if (SensorBatchState == 0) {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("MqDataChannel_1");
                    intent.putExtra("dispatchorders", 5001);
                    context_get.sendBroadcast(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("MqDataChannel_1");
                    intent.putExtra("dispatchorders", 2001);
                    context_get.sendBroadcast(intent);
                }
            }
        }
    };

    //回调
    private void onCharacteristicChangedCallBack(String msg) {

    }

    /**
     * Returns five strings. result[0] is the status code, and [1]..[4] stay null unless a database
     * or network branch fills them. Device checks stop early with 4001 (location off), 4002 (API
     * below 18 or no BluetoothManager), 4003 (adapter missing or off), 4004 (no GATT client), 4007
     * (not connected or connecting) and 4008. After that, the network step sets the final code.
     */
    public String[] GetConnection(Context context) {
        String[] result = new String[5];
        if (!isLocServiceEnable(context)) {
            result[0] = "4001";
            return result;
        }
        //1.sdk版本判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //2.创建Bluetoothadapter以及判空操作
            if (mBluetoothManager == null) {
                mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            }
            if (mBluetoothManager == null) {
                result[0] = "4002";
                return result;
            }
        } else {
            // JELLY_BEAN_MR2 is API 18; below it the code gives up with the same 4002 as a missing
            // manager.
            result[0] = "4002";
            return result;//直接退出
        }
        //4.获取Bluetoothadapter适配器
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            result[0] = "4003";
            return result;
        }

        if (mBluetoothGatt == null) {
            result[0] = "4004";
            return result;
        }

        // 4005 (connected) and 4006 (connecting) both continue, so either code can still be
        // replaced by a later step.
        int mConnectionState = mBluetoothManager.getConnectionState(bluetoothDevice, BluetoothProfile.GATT);
        //判断类型
        if ((mConnectionState == BluetoothProfile.STATE_CONNECTED)) {
            result[0] = "4005";
        } else if (mConnectionState == BluetoothProfile.STATE_CONNECTING) {
            result[0] = "4006";
        } else {
            result[0] = "4007";
            return result;
        }
        // The local bluetoothDevice shadows the field and is looked up again from bleId_get. The
        // GATT_SERVER query below must report STATE_CONNECTED, or the method returns 4008.
        BluetoothDevice bluetoothDevice = mBluetoothManager.getAdapter().getRemoteDevice(bleId_get);//根据mac地址获取蓝牙设备
        int conStatus = mBluetoothManager.getConnectionState(bluetoothDevice, BluetoothProfile.GATT_SERVER);
        if (conStatus != BluetoothProfile.STATE_CONNECTED) {
            result[0] = "4008";
            return result;
        }
        String bleId = bleId_get;
        // Only the first row of table HyTAXzXnvbRrjTQA is read. On an empty table id_disconnect
        // and bbtDBoYSRf_disconnect stay null and result[0] keeps 4005 or 4006 until the network
        // step.
        DatabaseSqliteHelper databaseSqliteHelper_disconnect = new DatabaseSqliteHelper(context, myfile, null, 1);
        SQLiteDatabase db_disconnect = databaseSqliteHelper_disconnect.getWritableDatabase();
        Cursor cursor_disconnect = db_disconnect.query("HyTAXzXnvbRrjTQA", null, null, null, null, null, null);
        String id_disconnect = null;
        String bbtDBoYSRf_disconnect = null;

        if (cursor_disconnect.moveToFirst()) {
            int ID_disconnect = cursor_disconnect.getColumnIndex("ID");
            int BbtDBoYSRf = cursor_disconnect.getColumnIndex("BbtDBoYSRf");
            id_disconnect = cursor_disconnect.getString(ID_disconnect);
            bbtDBoYSRf_disconnect = cursor_disconnect.getString(BbtDBoYSRf);
            // A first row with ID "1" and a non-empty BbtDBoYSRf gives 1000 and broadcasts
            // dispatchorders 2000; an empty value gives 1003 and leaves ID, value and "1" in slots
            // 1..4.
            if (id_disconnect.equals("1")) {
                if (!bbtDBoYSRf_disconnect.equals("")) {

                    result[0] = "1000";
                    result[1] = id_disconnect;
                    result[2] = bbtDBoYSRf_disconnect;
                    result[3] = bbtDBoYSRf_disconnect;
                    result[4] = "1";
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction("MqDataChannel_1");
                    intent.putExtra("dispatchorders", 2000);
                    context.sendBroadcast(intent);
                } else {
                    result[0] = "1003";
                    result[1] = id_disconnect;
                    result[2] = bbtDBoYSRf_disconnect;
                    result[3] = bbtDBoYSRf_disconnect;
                    result[4] = "1";
                }
            } else {
                result[0] = "1003";
            }
        }
        cursor_disconnect.close();
        db_disconnect.close();
        //允许在当前线程访问网络
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        int status = 0;
        try {
            // A new cached thread pool runs MyCallable, and future.get blocks the caller until it
            // returns. An interrupt, an ExecutionException or any other exception leaves status at
            // 0.
            Future<Integer> future = Executors.newCachedThreadPool().submit(new MQSDKConnectState.MyCallable(bleId));
            try {
                status = future.get();
            } catch (InterruptedException e) {
                status = 0;
            } catch (ExecutionException e) {
                status = 0;
            }
        } catch (Exception e) {
        }
        // The server status replaces whatever the database step put in result[0]: 200 gives 1000
        // plus another dispatchorders 2000 broadcast, 502 (socket timeout) gives 1004, and
        // anything else gives 1003. For example, a reply with code 200 and use "true" yields
        // "1000" with the row's values in slots 1..3, which are null when the table was empty.
        if (status == 200) {

            result[0] = "1000";
            result[1] = id_disconnect;
            result[2] = bbtDBoYSRf_disconnect;
            result[3] = bbtDBoYSRf_disconnect;
            result[4] = "1";
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("MqDataChannel_1");
            intent.putExtra("dispatchorders", 2000);
            context.sendBroadcast(intent);
        } else if (status == 502) {

            result[0] = "1004";
            result[1] = id_disconnect;
            result[2] = bbtDBoYSRf_disconnect;
            result[3] = bbtDBoYSRf_disconnect;
            result[4] = "1";
        } else {
            result[0] = "1003";
        }
        return result;
    }

    /**
     * Returns -1000 for location or Bluetooth problems, -2000 when a client already exists or when
     * a new connection attempt has just started, and 0 when the system already reports the device
     * as connected, connecting or disconnecting. The four fields set first are overwritten even
     * when the call is refused. A null mac or SensorBatchNumber throws on toUpperCase.
     */
    public int ToConnect(String mac, String SensorBatchNumber, Context context) {
        context_get = context;
        // The MAC is upper-cased because BluetoothAdapter.getRemoteDevice rejects lowercase hex
        // digits with IllegalArgumentException.
        bleId_get = mac.toUpperCase();
        mac_get = mac.toUpperCase();
        SensorBatchNumber_get = SensorBatchNumber.toUpperCase();
        // The location check applies only from API 18; below that, the next branch returns -1000
        // anyway.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && !MQSDKConnectState.isLocServiceEnable(context)) {
            return -1000;
        }
        //1.sdk版本判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            //2.创建Bluetoothadapter以及判空操作
            if (mBluetoothManager == null) {
                mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            }
            if (mBluetoothManager == null) {
                return -1000;
            }
        } else {
            return -1000;
        }
        //4.获取Bluetoothadapter适配器
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
            return -1000;
        }

        if (mBluetoothGatt != null) {
            return -2000;
        }

        bluetoothDevice = mBluetoothManager.getAdapter().getRemoteDevice(mac_get);
        int mConnectionState = mBluetoothManager.getConnectionState(bluetoothDevice, BluetoothProfile.GATT);
        //判断类型
        if (!(mConnectionState == BluetoothProfile.STATE_DISCONNECTED)) {
            return 0;
        }
        // autoConnect false makes a direct connection attempt. The returned client is kept, so
        // later calls return -2000 instead of opening a second one until the link drops.
        mBluetoothGatt = bluetoothDevice.connectGatt(context, false, gattCallback);
        return -2000;
    }

    /**
     * Posts bleId as form data to checkPhoneAndBleId_url and returns an Integer code. 200 means
     * the server code is 200 and result.use is "true"; then result.type goes into Verification and
     * into column fwLAWmiPvJ of row ID 1. 500 means the server code is not 200 or use is not
     * "true". 501 is an HTTP status other than 200, 502 a socket timeout, 503 another I/O error
     * and 504 any other exception.
     */
    class MyCallable implements Callable {
        private String bleId;

        MyCallable(String bleId_get) {
            bleId = bleId_get;
        }

        public Object call() throws Exception {
            // The helper on the database file is opened before the network work and closed in the
            // finally block on every return path.
            DatabaseSqliteHelper databaseSqliteHelper_check = new DatabaseSqliteHelper(context_get, database, null, 1);
            databaseSqliteHelper_check.getWritableDatabase();
            try {
                URL url_check = new URL(checkPhoneAndBleId_url);//创建网址对象
                HttpURLConnection connection_check = (HttpURLConnection) url_check.openConnection();//打开网址
                connection_check.setRequestMethod("POST");//设置发送方式，必须大写
                connection_check.setReadTimeout(3 * 1000);//设置读取超时时间
                connection_check.setConnectTimeout(3 * 1000);//设置连接超时时间
                String data = "bleId=" + URLEncoder.encode(bleId, "utf-8");
                connection_check.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                connection_check.setRequestProperty("Content-Length", "" + data.length());
                connection_check.setDoInput(true); // 表示从服务器获取数据
                connection_check.setDoOutput(true);// 表示向服务器写数据
                connection_check.connect();
                try {
                    OutputStream outputStream = connection_check.getOutputStream();
                    outputStream.write(data.getBytes());
                    int response_check = connection_check.getResponseCode();//获取返回的状态码

                    if (response_check == 200) {
                        InputStream inputStream_check = connection_check.getInputStream();//服务器通过输入流返回数据
                        BufferedReader bufferedReader_check = new BufferedReader(new InputStreamReader(inputStream_check));//将通过输入流获取的数据转换成字符串形式
                        String line_check;
                        String status_check = null;
                        String result_check = null;
                        // Each line must be a JSON object with "code", "message" and "result"; a
                        // missing key throws JSONException, which the inner catches do not take,
                        // so call() returns 504. When there are several lines, the last one wins.
                        while ((line_check = bufferedReader_check.readLine()) != null) { //循环遍历一行一行读取数据
                            JSONObject jsonObject_check = new JSONObject(line_check);//将字符串转换为json对象
                            status_check = jsonObject_check.get("code").toString();//获取json键值
                            jsonObject_check.get("message").toString();
                            result_check = jsonObject_check.get("result").toString();
                        }
                        bufferedReader_check.close();
                        inputStream_check.close();
                        // An empty body leaves status_check null, so parseInt throws
                        // NumberFormatException and call() returns 504.
                        int status_check_int = Integer.parseInt(status_check);
                        if (status_check_int == 200) {
                            JSONObject jsonObject_check = new JSONObject(result_check);
                            String bbOtMgBGwT = jsonObject_check.get("type").toString();
                            String ise = jsonObject_check.get("use").toString();
                            if (ise.equals("true")) {
                                // A non-numeric "type" throws at this point, before the database
                                // update, and call() returns 504.
                                Verification = Integer.parseInt(bbOtMgBGwT);
                                SQLiteDatabase db6 = databaseSqliteHelper_check.getWritableDatabase();
                                String sql = "update HyTAXzXnvbRrjTQA set fwLAWmiPvJ=? where ID=?";
                                db6.execSQL(sql, new String[]{bbOtMgBGwT, "1"});
                                db6.close();
                                connection_check.disconnect();
                                return 200;
                            } else {
                                connection_check.disconnect();
                                return 500;
                            }
                        } else {
                            connection_check.disconnect();
                            return 500;
                        }
                    } else {
                        connection_check.disconnect();
                        return 501;
                    }
                } catch (SocketTimeoutException eee) {
                    return 502;
                } catch (IOException eee) {
                    return 503;
                }
            } catch (Exception eee) {
                eee.printStackTrace();
                return 504;
            } finally {
                databaseSqliteHelper_check.close();
            }
        }
    }

    /**
     * Posts agentAlias, bleId (IdentNumber), mac and qrCode to Start_monitoring_url. On server
     * code 200, row ID 1 gets "1" in yPggtRORuk and result.snapshotId in bbOtMgBGwT. The return
     * codes 200 and 500..504 mean the same as in MyCallable. call() uses the context, database
     * file and URL given to the constructor, kept in fields that shadow the outer class's.
     */
    class MyCallable_updata implements Callable {
        private String Start_monitoring_url, agentAlias, Mac, SensorBatchNumber, IdentNumber;
        private Context context_get;
        private File database;

        MyCallable_updata(Context context_get_updata, File database_updata, String agentAlias_get, String IdentNumber_get, String Mac_get, String SensorBatchNumber_get, String Start_monitoring_url_get) {
            context_get = context_get_updata;
            database = database_updata;
            agentAlias = agentAlias_get;
            IdentNumber = IdentNumber_get;
            Mac = Mac_get;
            SensorBatchNumber = SensorBatchNumber_get;
            Start_monitoring_url = Start_monitoring_url_get;
        }

        public Object call() throws Exception {
            DatabaseSqliteHelper databaseSqliteHelper_check = new DatabaseSqliteHelper(context_get, database, null, 1);
            databaseSqliteHelper_check.getWritableDatabase();
            try {
                URL url_check = new URL(Start_monitoring_url);//创建网址对象
                HttpURLConnection connection_check = (HttpURLConnection) url_check.openConnection();//打开网址
                connection_check.setRequestMethod("POST");//设置发送方式，必须大写
                connection_check.setReadTimeout(3 * 1000);//设置读取超时时间
                connection_check.setConnectTimeout(3 * 1000);//设置连接超时时间
                // URLEncoder.encode throws on a null value, and the outer catch turns that into
                // 504.
                String data = "agentAlias=" + URLEncoder.encode(agentAlias, "utf-8") + "&bleId=" + URLEncoder.encode(IdentNumber, "utf-8") + "&mac=" + URLEncoder.encode(Mac, "utf-8") + "&qrCode=" + URLEncoder.encode(SensorBatchNumber, "utf-8");
                connection_check.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded");
                connection_check.setRequestProperty("Content-Length", "" + data.length());
                connection_check.setDoInput(true); // 表示从服务器获取数据
                connection_check.setDoOutput(true);// 表示向服务器写数据
                connection_check.connect();
                try {
                    OutputStream outputStream = connection_check.getOutputStream();
                    outputStream.write(data.getBytes());
                    int response_check = connection_check.getResponseCode();//获取返回的状态码

                    if (response_check == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream_check = connection_check.getInputStream();//服务器通过输入流返回数据
                        BufferedReader bufferedReader_check = new BufferedReader(new InputStreamReader(inputStream_check));//将通过输入流获取的数据转换成字符串形式
                        String line_check;
                        String status_check = null;
                        String result_check = null;
                        while ((line_check = bufferedReader_check.readLine()) != null) { //循环遍历一行一行读取数据
                            JSONObject jsonObject_check = new JSONObject(line_check);//将字符串转换为json对象
                            status_check = jsonObject_check.get("code").toString();//获取json键值
                            jsonObject_check.get("message").toString();
                            result_check = jsonObject_check.get("result").toString();
                        }
                        bufferedReader_check.close();
                        inputStream_check.close();
                        int status_check_int = Integer.parseInt(status_check);
                        if (status_check_int == 200) {
                            JSONObject jsonObject_check = new JSONObject(result_check);
                            // A reply without snapshotId throws JSONException here, leaving the
                            // row unchanged, and call() returns 504.
                            String snapshotId = jsonObject_check.get("snapshotId").toString();
                            SQLiteDatabase db6 = databaseSqliteHelper_check.getWritableDatabase();
                            String sql = "update HyTAXzXnvbRrjTQA set yPggtRORuk=?,bbOtMgBGwT=? where ID=?";
                            db6.execSQL(sql, new String[]{"1", snapshotId, "1"});
                            db6.close();
                            connection_check.disconnect();
                            return 200;
                        } else {
                            connection_check.disconnect();
                            return 500;
                        }
                    } else {
                        connection_check.disconnect();
                        return 501;
                    }
                } catch (SocketTimeoutException eee) {
                    return 502;
                } catch (IOException eee) {
                    return 503;
                }
            } catch (Exception eee) {
                eee.printStackTrace();
                return 504;
            } finally {
                databaseSqliteHelper_check.close();
            }
        }
    }
}
