/*
 * Connects an Android app to a Bluetooth LE sensor and relays data between it, a local SQLite file
 * and HTTP endpoints. scanCallback matches the device by its advertised name, saves the device's
 * address in the database and opens a GATT connection. gattCallback then discovers services, turns
 * on notifications for one characteristic and passes each changed value through bytes2hex to
 * onCharacteristicChangedCallBack. Connection events go out as broadcasts with action
 * MqDataChannel_1, and MyTimerTask checks isconnect and Wear before doing further work. Each of
 * the six Callable classes sends one POST and maps the outcome to 200 or to 500 through 504; four
 * of them also update database rows on success. Every method declared directly in the class passes
 * its arguments to Utils.rL.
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
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.MQdatahelper.DatabaseSqliteHelper;
import com.netease.nis.sdkwrapper.Utils;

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
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.json.JSONObject;

/**
 * Silences deprecation warnings for calls such as stopLeScan, characteristic getValue, descriptor
 * setValue, writeDescriptor and the no-argument Handler constructor used below.
 */
@SuppressWarnings("deprecation")
public class MQSDKCollectionForward {

    private String RecordingTime;

    // Body runs in the native sdkwrapper, selected by method index
    public String GetBloodGlucoseData(Context context)
    {
        // The returned Object is cast to String, so a result of any other type throws
        // ClassCastException here rather than inside the call.
        return (String)Utils.rL(new Object[]{this, context, 39, 1630282799441L});
    }
    private int NowReference;
    private String ReforenceRecord_Reference_String;
    private String NowReference_String;
    private long PolarTime;
    private String PolarTime_String;
    private long CalibrationTime;
    private String CalibrationTime_String;

    /**
     * Endpoint strings read by the Callable classes when they build their URL; a null or malformed
     * value makes new URL throw MalformedURLException, which that call() turns into result 504.
     */
    private String Start_monitoring_url;
    private String End_monitoring_url;
    private String Upload_data_url;
    private String Upload_event_url;
    private String upcalibrationTime_url;
    private String upload06_url;

    private String agentAlias_str;
    /**
     * scanCallback compares this with the device name the device advertises, not with its hardware
     * address; a device that advertises no name never matches.
     */
    private String Mac_str = "D8:EF:FA:C0:47:C8";
    private String IdentNumber_str;
    private String SensorBatchNumber_str;
    private String BgPacketNum_String;
    private String NowWearSign;
    private String NowWearSign_report;
    private String snapshotId;
    private String snapshotId_report;

    private int Verification = 0;
    /**
     * MyTimerTask does work only when this is 1 and isconnect is also 1; any other value leaves
     * each timer tick idle.
     */
    private int Wear = 0;
    private int Edition = 0;
    private int BluetoothProtocol = 1;
    private int ServiceLife = 15;
    private int initTime = 59;

    /**
     * Used for every broadcast and for every DatabaseSqliteHelper built here, so it must be set
     * before a scan result, a GATT callback or any Callable runs, or those paths throw
     * NullPointerException.
     */
    private Context context_get;

    /**
     * Static, so one task is shared by every instance of this class rather than each instance
     * having its own.
     */
    private static TimerTask MQtimerTask;


    private int isgetstuck = 0;
    private int WearUpData;

    private String Mac;

    /**
     * The message code that mHandler's switch checks against msg.what.
     */
    private static final int MSG_RE_SCAN = 1;
    private static final String HEX = "0123456789abcdef";
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothDevice bluetoothDevice;
    /**
     * Assigned in scanCallback from connectGatt; each later match replaces the handle held here.
     */
    private BluetoothGatt mBluetoothGatt;
    private BluetoothManager mBluetoothManager;
    
    private PowerManager.WakeLock MQSDK_wakelock;

    /**
     * onServicesDiscovered calls enableNotification with literal UUIDs, not with these fields.
     */
    private UUID indicate_UUID_service;
    private UUID indicate_UUID_chara;
    private UUID write_UUID_service;
    private UUID write_UUID_chara;

    private UUID read_UUID_service;
    private UUID read_UUID_chara;
    private UUID notify_UUID_service;
    private UUID notify_UUID_chara;

    /**
     * Passed as the database argument to every DatabaseSqliteHelper this class creates, so all
     * reads and writes here go to the same file.
     */
    private File database;
    private File myfile;

    /**
     * Set to 1 only after a successful connect and to 0 when the link is lost. Written on the
     * Binder thread and read by MyTimerTask on the timer thread before doing any work.
     */
    private volatile int isconnect = 0;

    public int Datatransmitter(Context context)
    {
        // The result is cast to Integer and auto-unboxed to int, so a null return throws
        // NullPointerException.
        return (Integer)Utils.rL(new Object[]{this, context, 38, 1630282799440L});
    }


    public int TurnOffBluetoothConnection()
    {
        // Same unboxing as Datatransmitter: a null result throws NullPointerException instead of
        // returning a code.
        return (Integer)Utils.rL(new Object[]{this, 40, 1630282799442L});
    }
    
    
    private static String bytes2hex(byte[] dec)
    {
        return (String)Utils.rL(new Object[]{null, dec, 31, 1630282799433L});
    }

    /**
     * Package-private and static so that the numbered Runnable classes in this package can reach
     * the GATT handle; they call writeCharacteristic on whatever comes back.
     */
    static BluetoothGatt getBluetoothGatt(MQSDKCollectionForward forward)
    {
        return (BluetoothGatt)Utils.rL(new Object[]{null, forward, 25, 1630282799427L});
    }


    /**
     * Receives Android's GATT events in a fixed chain: a successful connect starts service
     * discovery, discovery completion enables notifications, and each notification then arrives
     * through onCharacteristicChanged.
     */
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback()
    {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            super.onConnectionStateChange(gatt, status, newState);

            // A disconnect counts as lost even when it is reported with a successful status.
            if (status == BluetoothGatt.GATT_SUCCESS && newState != BluetoothGatt.STATE_DISCONNECTED)
            {
                // A successful status with STATE_CONNECTING or STATE_DISCONNECTING falls through
                // this branch and does nothing.
                if (newState == BluetoothGatt.STATE_CONNECTED)
                {
                    isconnect = 1;
                    // Discovery must finish before gatt.getService can find anything, which is why
                    // notifications are set up in onServicesDiscovered rather than here.
                    gatt.discoverServices();

                    Intent Power_intent = new Intent();
                    Power_intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
                    Power_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Power_intent.setAction("MqDataChannel_1");
                    // Receivers of MqDataChannel_1 tell events apart only by this extra: 2000
                    // here, 5001 on loss and 2008 on a scan match.
                    Power_intent.putExtra("dispatchorders",2000);
                    context_get.sendBroadcast(Power_intent);
                }
            } else
            {
                // Any non-success status or a disconnected state counts as lost.
                isconnect = 0;

                Intent Power_intent = new Intent();
                Power_intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
                Power_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Power_intent.setAction("MqDataChannel_1");
                Power_intent.putExtra("dispatchorders",5001);
                context_get.sendBroadcast(Power_intent);
            }
        }

        // Returns the first characteristic in the service with the requested UUID that can notify,
        // or failing that the first one that can indicate, or null if neither exists. For example,
        // a characteristic that supports both is found in the first loop and is returned as
        // notify-capable.
        private BluetoothGattCharacteristic findNotifyCharacteristic(BluetoothGattService service, UUID characteristicUuid)
        {
            // Check for Notify first
            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
            BluetoothGattCharacteristic characteristic = null;
            for (BluetoothGattCharacteristic c : characteristics)
            {
                if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0 && characteristicUuid.equals(c.getUuid()))
                {
                    characteristic = c;
                    return characteristic;
                }
            }
            // If there wasn't Notify Characteristic, check for Indicate
            if (characteristic == null)
            {
                for (BluetoothGattCharacteristic c : characteristics) {
                    if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0 && characteristicUuid.equals(c.getUuid()))
                    {
                        characteristic = c;
                        return characteristic;
                    }
                }
            }
            return characteristic;
        }

        // Returns false when the service or a notify or indicate capable characteristic is
        // missing, or when the local enable fails; otherwise it writes the enable value to each
        // descriptor and reads the characteristic once.
        public boolean enableNotification(BluetoothGatt gatt, UUID serviceUuid, UUID characteristicUuid)
        {
            BluetoothGattService service = gatt.getService(serviceUuid);

            if (service == null) return false;

            BluetoothGattCharacteristic characteristic = findNotifyCharacteristic(service, characteristicUuid);

            if (characteristic == null) return false;

            // This only registers the app locally for callbacks; the peripheral starts sending
            // only after the descriptor write below reaches it.
            boolean success = gatt.setCharacteristicNotification(characteristic, true);
            if (!success)
            {
                return false;
            }

            // Prefer notify over indicate
            for (BluetoothGattDescriptor d : characteristic.getDescriptors()) {
                if (d == null) continue;

                if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                    d.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                }

                // The descriptor write goes out with WRITE_TYPE_DEFAULT, and the characteristic's
                // own write type is put back afterwards, so later writeCharacteristic calls keep
                // their type.
                int prevWriteType = characteristic.getWriteType();
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                gatt.writeDescriptor(d);
                characteristic.setWriteType(prevWriteType);
            }
            // Read only after the descriptor writes, which the stack refuses while a read is pending.
            gatt.readCharacteristic(characteristic);
            // At this point success is always true; the results of writeDescriptor and
            // readCharacteristic do not change what the caller receives.
            return success;
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Runs on the GATT callback thread for each notification or indication; the raw bytes
            // go through bytes2hex and that string is handed to onCharacteristicChangedCallBack.
            String recvStr = bytes2hex(characteristic.getValue());
            onCharacteristicChangedCallBack(recvStr);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
        {
            super.onCharacteristicWrite(gatt, characteristic, status);
            bytes2hex(characteristic.getValue());
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            super.onServicesDiscovered(gatt, status);
            // Runs whatever the discovery status is; initServiceAndChara is called first, then
            // notifications are enabled, and the boolean from enableNotification is not used.
            initServiceAndChara();

            enableNotification(gatt, UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"), UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"));
        }
    };

    /**
     * The no-argument constructor binds this Handler to the Looper of the thread that creates the
     * instance, so this object must be built on a thread that has one, such as the main thread.
     */
    private final Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case MSG_RE_SCAN:

                    break;

                default:
                    break;
            }
        }
    };

    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback()
    {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
        {
            // getName can return null for devices that advertise no name, hence the check before
            // equals.
            String BluetoothDeviceName = device.getName();
            if (BluetoothDeviceName != null)
            {
                if (BluetoothDeviceName.equals(Mac_str))
                {
                    Intent Power_intent = new Intent();
                    Power_intent.setFlags(Intent.FLAG_FROM_BACKGROUND);
                    Power_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Power_intent.setAction("MqDataChannel_1");
                    Power_intent.putExtra("dispatchorders",2008);
                    context_get.sendBroadcast(Power_intent);

                    // The scan is stopped before the database write and the connect; otherwise
                    // this callback keeps firing for later advertisements and each match would
                    // call connectGatt again.
                    mBluetoothAdapter.stopLeScan(scanCallback);

                    DatabaseSqliteHelper myhelper2 = new DatabaseSqliteHelper(context_get, database, null, 1);
                    myhelper2.getWritableDatabase();
                    SQLiteDatabase db2 = myhelper2.getWritableDatabase();

                    // Stores the matched device's address in column GLkgLCAXwY of row 1;
                    // MyCallable_end sets that same column back to 0.
                    db2.execSQL("update HyTAXzXnvbRrjTQA set GLkgLCAXwY=? where ID=1", new String[]{device.getAddress()});
                    db2.close();


                    bluetoothDevice = mBluetoothAdapter.getRemoteDevice(device.getAddress());
                    // autoConnect is false, so Android makes one direct connection attempt, and
                    // its outcome reaches gattCallback.onConnectionStateChange.
                    mBluetoothGatt = bluetoothDevice.connectGatt(context_get, false, gattCallback);
                }
            }
        }
    };

    private class MyTimerTask extends TimerTask
    {

        @Override
        public void run()
        {
            // isconnect is volatile, so this read sees the latest value written by the GATT
            // callback thread.
            if (isconnect == 1)
            {
                if (Wear == 1)
                {
                    jixugongzuo();
                }
            }
        }
    }

    private static boolean isLocServiceEnable(Context context)
    {
        return (Boolean)Utils.rL(new Object[]{null, context, 33, 1630282799435L});
    }

    private void initServiceAndChara()
    {
        Utils.rL(new Object[]{this, 32, 1630282799434L});
    }

    /**
     * Posts the agent alias, BLE id, address and QR code to Start_monitoring_url. On HTTP 200 with
     * code 200 it stores "1" and the returned snapshotId in row 1 and returns 200. Other outcomes
     * return 500 (server code not 200), 501 (HTTP status not 200), 502 (timeout while sending or
     * reading), 503 (other I/O error after connect) or 504 (anything else).
     */
    class MyCallable implements Callable
    {
        private String agentAlias;
        private String IdentNumber;
        private String Mac;
        private String SensorBatchNumber;

        MyCallable(String agentAlias, String IdentNumber, String Mac, String SensorBatchNumber) {
            this.agentAlias = agentAlias;
            this.IdentNumber = IdentNumber;
            this.Mac = Mac;
            this.SensorBatchNumber = SensorBatchNumber;
        }
        @Override
        public Object call() throws Exception
        {
            int resultCode;
            // The helper is opened before the request and closed in finally, so it is released on
            // every return path, including the early returns.
            DatabaseSqliteHelper myhelper2 = new DatabaseSqliteHelper(context_get, database, null, 1);
            myhelper2.getWritableDatabase();
            try
            {
                URL url = new URL(Start_monitoring_url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setReadTimeout(3000);
                connection.setConnectTimeout(3000);
                StringBuilder data = new StringBuilder();

                // URLEncoder.encode throws NullPointerException on a null argument, so any null
                // constructor argument ends the call with 504.
                data.append("agentAlias").append("=").append(URLEncoder.encode(agentAlias, "utf-8"));
                data.append("&").append("bleId").append("=").append(URLEncoder.encode(IdentNumber, "utf-8"));
                data.append("&").append("mac").append("=").append(URLEncoder.encode(Mac, "utf-8"));
                data.append("&").append("qrCode").append("=").append(URLEncoder.encode(SensorBatchNumber, "utf-8"));

                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");//设置请求头
                // URL-encoded text is all ASCII, so this character count equals the number of
                // bytes that getBytes writes below.
                connection.setRequestProperty("Content-Length", data.length() + "");
                connection.setDoInput(true);//将doInput设置为true，意味着你允许你的程序从连接中读取数据，即程序的输入。
                connection.setDoOutput(true);//将doOutput设置为true，意味着你允许你的程序向连接输出数据，即程序的输出。
                // connect sits outside the inner try, so a connect timeout or refused connection
                // ends with 504 instead of 502.
                connection.connect();

                resultCode = 503;
                try
                {
                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(data.toString().getBytes());

                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                    {
                        InputStream inputStream = connection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        String code = null;
                        String resultJson = null;
                        // Each line is parsed as a complete JSON object and later lines overwrite
                        // earlier ones, so only the last line counts. A line without code, message
                        // or result throws JSONException, which gives 504.
                        while ((line = reader.readLine()) != null)
                        {
                            JSONObject json = new JSONObject(line);
                            code = json.get("code").toString();
                            json.get("message").toString();
                            resultJson = json.get("result").toString();
                        }
                        reader.close();
                        inputStream.close();
                        // An empty body leaves code null, and parseInt(null) throws
                        // NumberFormatException; like a non-numeric code, this reaches the outer
                        // catch and yields 504.
                        if (Integer.parseInt(code) == 200)
                        {
                            // result may arrive as a nested object or as a JSON string; in both
                            // cases toString gives text that parses here, for example
                            // {"snapshotId":"abc"} gives snapshotId abc.
                            JSONObject json = new JSONObject(resultJson);
                            String snapshotId = json.get("snapshotId").toString();

                            SQLiteDatabase db2 = myhelper2.getWritableDatabase();
                            // These are the same row-1 columns that MyCallable_end resets to 0
                            // when monitoring ends.
                            db2.execSQL("update HyTAXzXnvbRrjTQA set yPggtRORuk=?,bbOtMgBGwT=? where ID=?", new String[]{"1", snapshotId, "1"});
                            db2.close();
                            connection.disconnect();
                            return 200;
                        }
                        connection.disconnect();
                        return 500;
                    }
                    connection.disconnect();
                    resultCode = 501;
                } catch (SocketTimeoutException e1) {
                    return 502;
                } catch (IOException e1) {
                    // request or response failed after connecting: stays 503
                }
            } catch (Exception r) {
                r.printStackTrace();
                resultCode = 504;
            } finally {
                myhelper2.close();
            }
            return resultCode;
        }
    }

    /**
     * Posts only the snapshotId to End_monitoring_url and uses the same 200 and 500 to 504 result
     * mapping as MyCallable; only the code field of the reply is read.
     */
    class MyCallable_end implements Callable<Object>
    {
        private String snapshotId;

        MyCallable_end(String snapshotId) {
            this.snapshotId = snapshotId;
        }
        @Override
        public Object call() throws Exception
        {
            int resultCode;
            DatabaseSqliteHelper myhelper2 = new DatabaseSqliteHelper(context_get, database, null, 1);
            myhelper2.getWritableDatabase();
            try
            {
                URL url = new URL(End_monitoring_url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setReadTimeout(3000);
                connection.setConnectTimeout(3000);
                StringBuilder data = new StringBuilder();

                data.append("snapshotId").append("=").append(URLEncoder.encode(snapshotId, "utf-8"));

                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");//设置请求头
                connection.setRequestProperty("Content-Length", data.length() + "");
                connection.setDoInput(true);//将doInput设置为true，意味着你允许你的程序从连接中读取数据，即程序的输入。
                connection.setDoOutput(true);//将doOutput设置为true，意味着你允许你的程序向连接输出数据，即程序的输出。
                connection.connect();

                resultCode = 503;
                try
                {
                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(data.toString().getBytes());

                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                    {
                        InputStream inputStream = connection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        String code = null;
                        while ((line = reader.readLine()) != null)
                        {
                            JSONObject json = new JSONObject(line);
                            code = json.get("code").toString();
                        }
                        reader.close();
                        inputStream.close();
                        if (Integer.parseInt(code) == 200)
                        {
                            SQLiteDatabase db2 = myhelper2.getWritableDatabase();
                            // On success it sets fifteen columns of row 1 to 0, among them the
                            // address written by scanCallback and the two columns MyCallable
                            // filled.
                            db2.execSQL("update HyTAXzXnvbRrjTQA set OIBzcWfJyU=0,GLkgLCAXwY=0,OmashYsrxI=0,JugQamDLPU=0,jVqSvVRZRc=0,yPggtRORuk=0,nKkPKiABJn=0,GwYJHodCAl=0,VJtSYhORKW=0,RejgRuRQjo=0,phwkLqpTll=0,bbOtMgBGwT=0,AjRSAYHNNp=0,WsRWeqgrJo=0,vXFotEmzqE=0 where ID=?", new String[]{"1"});
                            db2.close();
                            connection.disconnect();
                            return 200;
                        }
                        connection.disconnect();
                        return 500;
                    }
                    connection.disconnect();
                    resultCode = 501;
                } catch (SocketTimeoutException e1) {
                    return 502;
                } catch (IOException e1) {
                    // request or response failed after connecting: stays 503
                }
            } catch (Exception r) {
                r.printStackTrace();
                resultCode = 504;
            } finally {
                myhelper2.close();
            }
            return resultCode;
        }
    }

    /**
     * Posts a command together with a snapshotId to upload06_url and returns the same result codes
     * as the other Callables; it opens no database, so success changes nothing locally.
     */
    class MyCallable_up06 implements Callable<Object>
    {
        private String command;
        private String snapshotId;

        MyCallable_up06(String command, String snapshotId) {
            this.command = command;
            this.snapshotId = snapshotId;
        }
        @Override
        public Object call() throws Exception
        {
            int resultCode;
            try
            {
                URL url = new URL(upload06_url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setReadTimeout(3000);
                connection.setConnectTimeout(3000);
                StringBuilder data = new StringBuilder();

                data.append("command").append("=").append(URLEncoder.encode(command, "utf-8"));
                data.append("&").append("snapshotId").append("=").append(URLEncoder.encode(snapshotId, "utf-8"));

                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");//设置请求头
                connection.setRequestProperty("Content-Length", data.length() + "");
                connection.setDoInput(true);//将doInput设置为true，意味着你允许你的程序从连接中读取数据，即程序的输入。
                connection.setDoOutput(true);//将doOutput设置为true，意味着你允许你的程序向连接输出数据，即程序的输出。
                connection.connect();

                resultCode = 503;
                try
                {
                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(data.toString().getBytes());

                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                    {
                        InputStream inputStream = connection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        String code = null;
                        while ((line = reader.readLine()) != null)
                        {
                            JSONObject json = new JSONObject(line);
                            code = json.get("code").toString();
                        }
                        reader.close();
                        inputStream.close();
                        if (Integer.parseInt(code) == 200)
                        {
                            connection.disconnect();
                            return 200;
                        }
                        connection.disconnect();
                        return 500;
                    }
                    connection.disconnect();
                    resultCode = 501;
                } catch (SocketTimeoutException e1) {
                    return 502;
                } catch (IOException e1) {
                    // request or response failed after connecting: stays 503
                }
            } catch (Exception r) {
                r.printStackTrace();
                resultCode = 504;
            }
            return resultCode;
        }
    }

    /**
     * Posts a snapshotId, time and bagIndex to upcalibrationTime_url, with no local database work;
     * the result codes follow the shared scheme, 200 on a server code of 200 and 500 to 504
     * otherwise.
     */
    class MyCallable_upcalibrationTime implements Callable<Object>
    {
        private String snapshotId;
        private String time;
        private String bagIndex;

        MyCallable_upcalibrationTime(String snapshotId, String time,String bagIndex) {
            this.snapshotId = snapshotId;
            this.time = time;
            this.bagIndex = bagIndex;
        }
        @Override
        public Object call() throws Exception
        {
            int resultCode;
            try
            {
                URL url = new URL(upcalibrationTime_url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setReadTimeout(3000);
                connection.setConnectTimeout(3000);
                StringBuilder data = new StringBuilder();

                data.append("snapshotId").append("=").append(URLEncoder.encode(snapshotId, "utf-8"));
                data.append("&").append("time").append("=").append(URLEncoder.encode(time, "utf-8"));
                data.append("&").append("bagIndex").append("=").append(URLEncoder.encode(bagIndex, "utf-8"));

                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");//设置请求头
                connection.setRequestProperty("Content-Length", data.length() + "");
                connection.setDoInput(true);//将doInput设置为true，意味着你允许你的程序从连接中读取数据，即程序的输入。
                connection.setDoOutput(true);//将doOutput设置为true，意味着你允许你的程序向连接输出数据，即程序的输出。
                connection.connect();

                resultCode = 503;
                try
                {
                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(data.toString().getBytes());

                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                    {
                        InputStream inputStream = connection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        String code = null;
                        while ((line = reader.readLine()) != null)
                        {
                            JSONObject json = new JSONObject(line);
                            code = json.get("code").toString();
                        }
                        reader.close();
                        inputStream.close();
                        if (Integer.parseInt(code) == 200)
                        {
                            connection.disconnect();
                            return 200;
                        }
                        connection.disconnect();
                        return 500;
                    }
                    connection.disconnect();
                    resultCode = 501;
                } catch (SocketTimeoutException e1) {
                    return 502;
                } catch (IOException e1) {
                    // request or response failed after connecting: stays 503
                }
            } catch (Exception r) {
                r.printStackTrace();
                resultCode = 504;
            }
            return resultCode;
        }
    }

    class MyCallable_upRef implements Callable<Object>
    {
        private String bagIndex_get;
        private String referenceB_get;
        private String referenceK_get;
        private String eventTimeStamp_get;
        private String snapshotId_get;
        private String ReforenceRecordId_get;
        private String ReferenceBG;

        /**
         * The constructor divides bgValue_get by 10, for example "125" becomes "12.5"; a
         * non-numeric value throws NumberFormatException here, before call() runs.
         */
        MyCallable_upRef(String bagIndex_get, String bgValue_get, String referenceB_get, String referenceK_get, String eventTimeStamp_get, String snapshotId_get, String ReforenceRecordId_get) {
            this.bagIndex_get = bagIndex_get;
            this.referenceB_get = referenceB_get;
            this.referenceK_get = referenceK_get;
            this.eventTimeStamp_get = eventTimeStamp_get;
            this.snapshotId_get = snapshotId_get;
            this.ReforenceRecordId_get = ReforenceRecordId_get;

            float BGF = Float.parseFloat(bgValue_get) / 10.0F;
            ReferenceBG = Float.toString(BGF);
        }

        @Override
        public Object call() throws Exception
        {
            int resultCode;
            DatabaseSqliteHelper myhelper2 = new DatabaseSqliteHelper(context_get, database, null, 1);
            myhelper2.getWritableDatabase();
            try
            {
                URL url = new URL(Upload_event_url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setReadTimeout(3000);
                connection.setConnectTimeout(3000);
                StringBuilder data = new StringBuilder();

                data.append("bagIndex").append("=").append(URLEncoder.encode(bagIndex_get, "utf-8"));
                data.append("&").append("bagTime").append("=").append(URLEncoder.encode(eventTimeStamp_get, "utf-8"));
                // eventType is always sent as 1 for this upload.
                data.append("&").append("eventType").append("=").append(URLEncoder.encode("1", "utf-8"));
                data.append("&").append("snapshotId").append("=").append(URLEncoder.encode(snapshotId_get, "utf-8"));
                data.append("&").append("bgValue").append("=").append(URLEncoder.encode(ReferenceBG, "utf-8"));
                data.append("&").append("referenceB").append("=").append(URLEncoder.encode(referenceB_get, "utf-8"));
                data.append("&").append("referenceK").append("=").append(URLEncoder.encode(referenceK_get, "utf-8"));

                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");//设置请求头
                connection.setRequestProperty("Content-Length", data.length() + "");
                connection.setDoInput(true);//将doInput设置为true，意味着你允许你的程序从连接中读取数据，即程序的输入。
                connection.setDoOutput(true);//将doOutput设置为true，意味着你允许你的程序向连接输出数据，即程序的输出。
                connection.connect();

                resultCode = 503;
                try
                {
                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(data.toString().getBytes());

                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                    {
                        InputStream inputStream = connection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        String code = null;
                        while ((line = reader.readLine()) != null)
                        {
                            JSONObject json = new JSONObject(line);
                            code = json.get("code").toString();
                        }
                        reader.close();
                        inputStream.close();
                        if (Integer.parseInt(code) == 200)
                        {
                            SQLiteDatabase db2 = myhelper2.getWritableDatabase();
                            // On success it marks the reference record whose ID is
                            // ReforenceRecordId_get in its own table, separate from the row-1
                            // table used by the start and end calls.
                            db2.execSQL("update QNhLeNozZTPZwKLt set lIbVsqGEwgVP=1 where ID=?", new String[]{ReforenceRecordId_get});
                            db2.close();
                            connection.disconnect();
                            return 200;
                        }
                        connection.disconnect();
                        return 500;
                    }
                    connection.disconnect();
                    resultCode = 501;
                } catch (SocketTimeoutException e1) {
                    return 502;
                } catch (IOException e1) {
                    // request or response failed after connecting: stays 503
                }
            } catch (Exception r) {
                r.printStackTrace();
                resultCode = 504;
            } finally {
                myhelper2.close();
            }
            return resultCode;
        }
    }

    /**
     * Posts a prepared JSON string to Upload_data_url and, when the server code is 200, marks each
     * listed row ID in the data table; the result codes match the other Callables.
     */
    class MyCallable_updata implements Callable<Object>
    {
        private List<String> SendData_id;
        private String Json_send;

        MyCallable_updata(String Json_send,List<String> SendData_id) {
            this.Json_send = Json_send;
            this.SendData_id = SendData_id;
        }

        @Override
        public Object call() throws Exception
        {
            int resultCode;
            DatabaseSqliteHelper myhelper2 = new DatabaseSqliteHelper(context_get, database, null, 1);
            myhelper2.getWritableDatabase();
            try
            {
                URL url = new URL(Upload_data_url);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setReadTimeout(3000);
                connection.setConnectTimeout(3000);

                connection.setRequestProperty("Content-Type",
                        "application/json; charset=UTF-8");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);

                // When Json_send is null or empty, no body is written and the request goes out
                // with an empty POST body.
                if(Json_send != null&&!TextUtils.isEmpty(Json_send))
                {
                    // Content-Length is the byte count, not the character count, so non-ASCII JSON
                    // is measured correctly; Android's default charset for getBytes is UTF-8,
                    // matching the header.
                    connection.setRequestProperty("Content-Length", String.valueOf(Json_send.getBytes().length));
                    // getOutputStream sits outside the inner try, so a timeout or I/O error while
                    // opening or writing the body gives 504, not 502 or 503.
                    OutputStream outputStream = connection.getOutputStream();
                    outputStream.write(Json_send.getBytes());
                    outputStream.flush();
                    outputStream.close();
                }

                try
                {
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                    {
                        InputStream inputStream = connection.getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String line;
                        String code = null;
                        while ((line = reader.readLine()) != null)
                        {
                            JSONObject json = new JSONObject(line);
                            code = json.get("code").toString();
                            json.get("message").toString();
                        }
                        reader.close();
                        inputStream.close();
                        if (Integer.parseInt(code) == 200)
                        {
                            SQLiteDatabase db2 = myhelper2.getWritableDatabase();
                            // Runs one UPDATE per ID; an empty list still returns 200 with no rows
                            // changed.
                            for(int i=0;i<SendData_id.size();i++)
                            {
                                db2.execSQL("update ZjYCfFCmdKBCpBju set xwJrOntuaKLOHmrW=1 where ID=?", new String[]{SendData_id.get(i)});
                            }
                            db2.close();
                            connection.disconnect();
                            return 200;
                        }
                        connection.disconnect();
                        resultCode = 500;
                    } else {
                        connection.disconnect();
                        resultCode = 501;
                    }
                } catch (SocketTimeoutException e1) {
                    return 502;
                } catch (IOException e1) {
                    resultCode = 503;
                }
            } catch (Exception r) {
                r.printStackTrace();
                resultCode = 504;
            } finally {
                myhelper2.close();
            }
            return resultCode;
        }
    }

    private void scanDevice()
    {
        Utils.rL(new Object[]{this, 37, 1630282799439L});
    }


    /**
     * Called from onCharacteristicChanged on the GATT callback thread once for each notification,
     * with the string that bytes2hex produced.
     */
    private void onCharacteristicChangedCallBack(String recv)
    {
        Utils.rL(new Object[]{this, recv, 36, 1630282799438L});
    }

    private void jieshou()
    {
        Utils.rL(new Object[]{this, 34, 1630282799436L});
    }

    /**
     * Called only from MyTimerTask.run on the timer thread, and only while isconnect and Wear are
     * both 1.
     */
    private void jixugongzuo()
    {
        Utils.rL(new Object[]{this, 35, 1630282799437L});
    }

    private void UpDataToAgent()
    {
        Utils.rL(new Object[]{this, 6, 1630282799408L});
    }

    private void UpDataToServer()
    {
        Utils.rL(new Object[]{this, 7, 1630282799409L});
    }

}
