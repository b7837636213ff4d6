/*
 * Queries a remote service for a device's monitoring record and for a snapshot's calibration list,
 * and stores the device record in a local SQLite database. Two inner Callable classes hold the
 * network work and share the outer instance's state: the two endpoint URLs, `context_get` and the
 * `database` file, all of which must be set before `call()` runs. `MyCallable_Calibration` returns
 * a JSON string whose `code` is 200, 500 or 501–504. `MyCallable` returns an integer status and,
 * on every caught path, rewrites row ID 1 of `HyTAXzXnvbRrjTQA`; one success branch also inserts a
 * row into `ZjYCfFCmdKBCpBju`. The public methods hand their arguments to `Utils.rL` and cast what
 * it returns.
 */
package com.jalrevo.app.mqlibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.MQdatahelper.DatabaseSqliteHelper;
import com.netease.nis.sdkwrapper.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MQSDKSyn {

    /**
     * Used by `MyCallable` to build its `DatabaseSqliteHelper`, together with the `database` file
     * below.
     */
    private Context context_get;
    private File database;
    /**
     * `MyCallable_Calibration` declares its own `snapshotId` field that hides this one, so
     * `call()` there reads the value given to its constructor, not this field.
     */
    private String snapshotId;
    private File myfile;
    /**
     * If still null when `MyCallable.call()` runs, `new URL(null)` throws `MalformedURLException`,
     * so the call resets row 1 and returns 504.
     */
    private String agentSDK_queryByQrCodeAndBleId_url;
    /**
     * If null, the concatenation yields a URL beginning with the text "null", which is malformed,
     * so the calibration call returns code 504.
     */
    private String findAllSnapshotsCalibration_url;

    private String bleId_get;
    private String qrCode_get;
    private int Verification = 0;
    private int Edition = 0;

    // 方法体由 Utils.rL 在运行时分派执行
    public String FindAllSnapshotsCalibration(Context context) {
        // The cast fails with `ClassCastException` if the dispatcher returns something other than
        // a String.
        return (String) Utils.rL(new Object[]{this, context, 92, 1630282799494L});
    }

    // 方法体由 Utils.rL 在运行时分派执行
    public int GetMonitoringCycle(String BleId, String QrCode, Context context) {
        // The cast to `Integer` is auto-unboxed to `int`, so a null result would throw
        // `NullPointerException`.
        return (Integer) Utils.rL(new Object[]{this, BleId, QrCode, context, 93, 1630282799495L});
    }

    /**
     * Non-static inner class, so it needs an enclosing `MQSDKSyn` instance, whose
     * `findAllSnapshotsCalibration_url` it reads. Every outcome is reported through the returned
     * string, never through an exception.
     */
    class MyCallable_Calibration implements Callable {

        private String snapshotId;

        MyCallable_Calibration(String snapshotId) {
            this.snapshotId = snapshotId;
        }

        public Object call() throws Exception {
            try {
                // The id is URL-encoded as UTF-8. A null id makes `URLEncoder.encode` throw, which
                // the outer catch reports as code 504.
                URL url = new URL(findAllSnapshotsCalibration_url + "?snapshotId=" + URLEncoder.encode(this.snapshotId, "utf-8"));
                // No network traffic happens yet; `getResponseCode()` below is what connects and
                // sends the GET request.
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // 设置请求方式
                conn.setRequestMethod("GET");
                // 设置读取的超时时间
                conn.setReadTimeout(3000);
                // 设置连接网络的超时的时间
                conn.setConnectTimeout(3000);
                // This inner try maps network failures to 502 and 503. `SocketTimeoutException` is
                // a subclass of `IOException`, so its catch must come first, or the compiler
                // rejects the unreachable clause.
                try {
                    // 得到服务器的返回码
                    int responseCode = conn.getResponseCode();
                    // Any HTTP status other than 200 skips parsing and yields code 501.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // 获取返回的数据
                        InputStream is = conn.getInputStream();
                        BufferedReader br = new BufferedReader(new InputStreamReader(is));
                        String line;

                        String code_ = null;
                        String result__ = null;
                        // Each line is parsed as a complete JSON object, and only the last line's
                        // values survive. A body pretty-printed across lines fails to parse on its
                        // first line and ends in 504. An empty body leaves `code_` null, so
                        // `parseInt` throws and the result is also 504.
                        while ((line = br.readLine()) != null) {
                            JSONObject jsonObject = new JSONObject(line);
                            code_ = jsonObject.get("code").toString();
                            result__ = jsonObject.get("result").toString(); // 强制
                        }
                        br.close();
                        is.close();
                        // The server's own `code` field is checked separately from the HTTP
                        // status. Only 200 proceeds, and any other value gives code 500.
                        int code_int = Integer.parseInt(code_);
                        if (code_int == 200) {
                            JSONArray result_result = new JSONArray();
                            JSONObject result_write = new JSONObject();
                            assert (result__) != null;
                            // This is a plain text comparison. A body of exactly "[]" takes the
                            // else branch and returns "result":"null". A differently spaced empty
                            // array such as "[ ]" is parsed instead and returns an empty array.
                            if (!result__.equals("[]")) {
                                JSONArray result_arr = new JSONArray(result__);
                                for (int i = 0; i < result_arr.length(); i++) {
                                    JSONObject resultObject = result_arr.getJSONObject(i);
                                    // Both fields are converted to strings whatever their JSON
                                    // type, so a `bagIndex` of 12 is written back as "12".
                                    String BagIndex = String.valueOf(resultObject.get("bagIndex"));
                                    String CalibrationTime = String.valueOf(resultObject.get("calibrationTime"));
                                    JSONObject result_offset = new JSONObject();
                                    try {
                                        result_offset.put("bagIndex", BagIndex);
                                        result_offset.put("calibrationTime", CalibrationTime);
                                        result_result.put(result_offset);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                try {
                                    result_write.put("code", 200);
                                    result_write.put("result", result_result);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                //关闭conn
                                conn.disconnect();
                                // Returns text such as
                                // {"code":200,"result":[{"bagIndex":"12","calibrationTime":"…"}]}.
                                return result_write.toString();
                            } else {
                                try {
                                    result_write.put("code", 200);
                                    // The `result` here is the four-letter string "null", not JSON
                                    // null, so callers must compare text to detect "no
                                    // calibrations". The same holds for every error code below.
                                    result_write.put("result", "null");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                //关闭conn
                                conn.disconnect();
                                return result_write.toString();
                            }
                        } else {
                            // The server answered HTTP 200 but with a `code` other than 200.
                            JSONObject result_write = new JSONObject();
                            try {
                                result_write.put("code", 500);
                                result_write.put("result", "null");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            //关闭conn
                            conn.disconnect();
                            return result_write.toString();
                        }
                    } else {
                        // The HTTP status was not 200.
                        JSONObject result_write = new JSONObject();
                        try {
                            result_write.put("code", 501);
                            result_write.put("result", "null");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        //关闭conn
                        conn.disconnect();
                        return result_write.toString();
                    }
                } catch (SocketTimeoutException e) {
                    // The connect or read took longer than the 3000 ms limits set above.
                    // `disconnect()` is not called on this path or the next one.
                    JSONObject result_write = new JSONObject();
                    try {
                        result_write.put("code", 502);
                        result_write.put("result", "null");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    return result_write.toString();
                } catch (IOException e) {
                    // Any other I/O failure during the request or while reading the body.
                    JSONObject result_write = new JSONObject();
                    try {
                        result_write.put("code", 503);
                        result_write.put("result", "null");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    return result_write.toString();
                }
            } catch (Exception e) {
                // Catches everything the inner handlers don't, such as a malformed URL, a line
                // that isn't JSON, a missing `code` or `result` key, or a non-numeric code. It
                // also prints the stack trace.
                JSONObject result_write = new JSONObject();
                try {
                    result_write.put("code", 504);
                    result_write.put("result", "null");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
                return result_write.toString();
            }
        }
    }

    /**
     * Non-static inner class that reads the outer `context_get`, `database` and
     * `agentSDK_queryByQrCodeAndBleId_url` fields.
     */
    class MyCallable implements Callable {

        private String bleId;
        private String qrCode;

        /**
         * The parameter order is (qrCode, bleId), the reverse of `GetMonitoringCycle(BleId,
         * QrCode, …)`, so callers must swap them when constructing.
         */
        MyCallable(String qrCode, String bleId) {
            this.qrCode = qrCode;
            this.bleId = bleId;
        }

        /**
         * Returns a boxed Integer: 200, 300 or 301–303 on server success, 500 for another server
         * code, or 501–504 for HTTP, timeout, I/O and other failures. The database is opened
         * before the try, so a failure to open it propagates out of `call()` instead of producing
         * a status code.
         */
        public Object call() throws Exception {
            // Uses a null cursor factory and schema version 1 on the outer `database` file.
            DatabaseSqliteHelper dbHelper = new DatabaseSqliteHelper(context_get, database, null, 1);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                // 构造URL
                URL url = new URL(agentSDK_queryByQrCodeAndBleId_url);
                // 打开连接
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // 设置请求方式
                conn.setRequestMethod("POST");
                // 设置读取的超时时间
                conn.setReadTimeout(3000);
                // 设置连接网络的超时的时间
                conn.setConnectTimeout(3000);
                // post请求参数设置
                String param = "bleId=" + URLEncoder.encode(bleId, "utf-8") + "&qrCode=" + URLEncoder.encode(qrCode, "utf-8");

                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("Content-Length", "" + param.length());
                //输入
                conn.setDoInput(true);
                //输出
                conn.setDoOutput(true);
                //发送连接请求并建立连接
                conn.connect();
                try {
                    //发送请求参数
                    conn.getOutputStream().write(param.getBytes());
                    // 得到服务器的返回码
                    int responseCode = conn.getResponseCode();
                    // As with every failure branch here, a non-200 HTTP status writes the reset
                    // values ("1", "15", then zeros) into row ID 1 before returning. An UPDATE on
                    // a missing row 1 silently changes nothing.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        // 获取返回的数据
                        InputStream is = conn.getInputStream();
                        BufferedReader br = new BufferedReader(new InputStreamReader(is));
                        String line;

                        String code_ = null;
                        String result_ = null;
                        // Same last-line-wins parsing as the calibration call.
                        while ((line = br.readLine()) != null) {
                            JSONObject jsonObject = new JSONObject(line);
                            code_ = jsonObject.get("code").toString();
                            // The value is discarded, but `get` throws `JSONException` when the
                            // key is absent, so a response without `message` ends in the outer
                            // catch and returns 504.
                            jsonObject.get("message").toString();
                            result_ = jsonObject.get("result").toString(); // 强制
                        }
                        br.close();
                        is.close();
                        int code_int = Integer.parseInt(code_);
                        if (code_int == 200) {
                            // For server code 200, `result` must be a JSON object. Each `get`
                            // below throws if its key is missing, including `endDate`, whose value
                            // is otherwise unused.
                            JSONObject jsonObject = new JSONObject(result_);
                            String jsonId = jsonObject.get("id").toString();
                            String jsonStartDate = jsonObject.get("startDate").toString();
                            jsonObject.get("endDate").toString();
                            String jsonBleId = jsonObject.get("bleId").toString();
                            String jsonType = jsonObject.get("type").toString();
                            String jsonQrcode = jsonObject.get("qrCode").toString();
                            String jsonDeviceDay = jsonObject.get("deviceDay").toString();
                            String jsonMac = jsonObject.get("mac").toString();
                            String jsonLastDataBagTime = jsonObject.get("lastDataBagTime").toString();
                            String jsonMonitor = jsonObject.get("monitor").toString();
                            String jsonLastOriginI = jsonObject.get("lastOriginI").toString();
                            String jsonLastFixI = jsonObject.get("lastFixI").toString();
                            String jsonLastMachineBloodSugar = jsonObject.get("lastMachineBloodSugar").toString();
                            String jsonReferenceK = jsonObject.get("referenceK").toString();
                            String jsonReferenceB = jsonObject.get("referenceB").toString();
                            String jsonLastDataBag = jsonObject.get("lastDataBag").toString();
                            String jsonCalibrationTime = jsonObject.get("calibrationTime").toString();
                            // Any of these fields that isn't numeric throws
                            // `NumberFormatException`, which the outer catch turns into 504 after
                            // resetting row 1.
                            int lastOriginICache = Integer.parseInt(jsonLastOriginI);
                            int lastFixICache = Integer.parseInt(jsonLastFixI);
                            double referenceKCache = Double.parseDouble(jsonReferenceK);
                            double referenceBCache = Double.parseDouble(jsonReferenceB);
                            int lastDataBagCache = Integer.parseInt(jsonLastDataBag);
                            // Scaled by ten and truncated toward zero, so "6.5" becomes 65.
                            int lastMachineBloodSugarCache = (int) (Double.parseDouble(jsonLastMachineBloodSugar) * 10);
                            // Parsed in the device's default time zone. If the start date fails to
                            // parse, both times stay 0. If only the last-bag time fails, the start
                            // is kept and `lastDataBagTime` stays 0.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                            long lastStartDate = 0;
                            long lastDataBagTime = 0;
                            try {
                                lastStartDate = sdf.parse(jsonStartDate).getTime(); // String 转long
                                lastDataBagTime = sdf.parse(jsonLastDataBagTime).getTime(); // String 转long
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            String StartTime = Long.toString(lastStartDate);
                            String LastDataBagTime = Long.toString(lastDataBagTime);
                            // Chooses the branch: 0 returns 301, 2 returns 302, and 3 returns 303,
                            // all without inserting into `ZjYCfFCmdKBCpBju`. Any other value
                            // updates row 1, falls through to the insert, and returns 200.
                            int CacheMonitor = Integer.parseInt(jsonMonitor);
                            if (CacheMonitor == 0) {
                                // Writes the reset values into row 1 but keeps the server's
                                // calibration time in the twelfth column.
                                db.execSQL("update HyTAXzXnvbRrjTQA set fwLAWmiPvJ=?,VwxfzVMwlE=?,OIBzcWfJyU=?,GLkgLCAXwY=?,OmashYsrxI=?,JugQamDLPU=?," +
                                        "AZrWawGqgt=?,jVqSvVRZRc=?,yPggtRORuk=?,nKkPKiABJn=?,GwYJHodCAl=?,VJtSYhORKW=?,RejgRuRQjo=?,phwkLqpTll=?," +
                                        "bbOtMgBGwT=?,AjRSAYHNNp=?,WsRWeqgrJo=?,vXFotEmzqE=? where ID=?", new String[]{"1", "15", "0", "0", "0", "0",
                                        "0", "0", "0", "0", "0", jsonCalibrationTime, "0", "0", "0", "0", "0", "0", "1"});
                                db.close();
                                conn.disconnect();
                                return 301;
                            } else if (CacheMonitor == 2) {
                                // Stores the device fields in row 1, with `StartTime` in both
                                // `GwYJHodCAl` and `phwkLqpTll` and the record id in `bbOtMgBGwT`.
                                // It differs from the monitor-3 branch only in the tenth value,
                                // which is "0" here and "1" there.
                                db.execSQL("update HyTAXzXnvbRrjTQA set fwLAWmiPvJ=?,VwxfzVMwlE=?,OIBzcWfJyU=?,GLkgLCAXwY=?,OmashYsrxI=?,JugQamDLPU=?," +
                                        "AZrWawGqgt=?,jVqSvVRZRc=?,yPggtRORuk=?,nKkPKiABJn=?,GwYJHodCAl=?,VJtSYhORKW=?,RejgRuRQjo=?,phwkLqpTll=?," +
                                        "bbOtMgBGwT=?,AjRSAYHNNp=?,WsRWeqgrJo=?,vXFotEmzqE=? where ID=?", new String[]{jsonType, jsonDeviceDay, jsonBleId, jsonMac, jsonQrcode, "1", "100",
                                        "1", "1", "0", StartTime, jsonCalibrationTime, LastDataBagTime, StartTime, jsonId, "0", "0", "0", "1"});
                                db.close();
                                conn.disconnect();
                                return 302;
                            } else if (CacheMonitor == 3) {
                                db.execSQL("update HyTAXzXnvbRrjTQA set fwLAWmiPvJ=?,VwxfzVMwlE=?,OIBzcWfJyU=?,GLkgLCAXwY=?,OmashYsrxI=?,JugQamDLPU=?," +
                                        "AZrWawGqgt=?,jVqSvVRZRc=?,yPggtRORuk=?,nKkPKiABJn=?,GwYJHodCAl=?,VJtSYhORKW=?,RejgRuRQjo=?,phwkLqpTll=?," +
                                        "bbOtMgBGwT=?,AjRSAYHNNp=?,WsRWeqgrJo=?,vXFotEmzqE=? where ID=?", new String[]{jsonType, jsonDeviceDay, jsonBleId, jsonMac, jsonQrcode, "1", "100", "1", "1",
                                        "1", StartTime, jsonCalibrationTime, LastDataBagTime, StartTime, jsonId, "0", "0", "0", "1"});
                                db.close();
                                conn.disconnect();
                                return 303;
                            } else {
                                // Same as the monitor-3 update except that `WsRWeqgrJo` and
                                // `vXFotEmzqE` are set to "1". Execution then continues to the
                                // insert below.
                                db.execSQL("update HyTAXzXnvbRrjTQA set fwLAWmiPvJ=?,VwxfzVMwlE=?,OIBzcWfJyU=?,GLkgLCAXwY=?,OmashYsrxI=?,JugQamDLPU=?," +
                                        "AZrWawGqgt=?,jVqSvVRZRc=?,yPggtRORuk=?,nKkPKiABJn=?,GwYJHodCAl=?,VJtSYhORKW=?,RejgRuRQjo=?,phwkLqpTll=?," +
                                        "bbOtMgBGwT=?,AjRSAYHNNp=?,WsRWeqgrJo=?,vXFotEmzqE=? where ID=?", new String[]{jsonType, jsonDeviceDay, jsonBleId, jsonMac, jsonQrcode, "1", "100", "1", "1", "1",
                                        StartTime, jsonCalibrationTime, LastDataBagTime, StartTime, jsonId, "0", "1", "1", "1"});
                            }
                            // Builds one row from the parsed record, keeping the numeric fields as
                            // numbers rather than strings.
                            ContentValues values = new ContentValues();
                            values.put("KeZLlentykylyqiN", StartTime);
                            values.put("bYZAfIZxwmYDpaCh", jsonId);
                            values.put("YGztotOrLTLghlBW", jsonMac);
                            values.put("swNjqQHahcsQQWwo", lastDataBagCache);
                            values.put("vwtmkIELAnnDwNvl", lastOriginICache);
                            values.put("hvoQmPGvNqdqtnAt", 0);
                            values.put("QXeAiuZgbxqDVDpL", lastFixICache);
                            // Steps 180000 ms past the start time for each data bag. For example,
                            // with `lastDataBag` 20 it gives start + 3,600,000 ms.
                            values.put("JGmaBDTkJreBpuCz", lastStartDate + 180000 * lastDataBagCache);
                            values.put("pRURtmOWthtMLebz", 0);
                            values.put("SGIFXZqAXukBTXTJ", 0);
                            values.put("fDazHGDiVrmIsiBT", lastMachineBloodSugarCache);
                            values.put("FeDcFOiAuAlqMIPE", referenceKCache);
                            values.put("WJrGwtnijXjXbhxT", referenceBCache);
                            values.put("vXqQKtlfMgaTJdSl", LastDataBagTime);
                            values.put("xwJrOntuaKLOHmrW", 1);
                            values.put("TqNOYnDKPDULKHOD", 1);
                            values.put("bPqlgKbbSQFVsZzM", 0);
                            values.put("uzGPttZlvAsZsbBp", 0);
                            // `SQLiteDatabase.insert` reports failure by returning -1 rather than
                            // throwing, and the result isn't checked, so this path still returns
                            // 200.
                            db.insert("ZjYCfFCmdKBCpBju", null, values);
                            values.clear();
                            db.close();
                            //关闭conn
                            conn.disconnect();
                            return 200;
                        } else if (code_int == 300) {
                            db.execSQL("update HyTAXzXnvbRrjTQA set fwLAWmiPvJ=?,VwxfzVMwlE=?,OIBzcWfJyU=?,GLkgLCAXwY=?,OmashYsrxI=?,JugQamDLPU=?," +
                                    "AZrWawGqgt=?,jVqSvVRZRc=?,yPggtRORuk=?,nKkPKiABJn=?,GwYJHodCAl=?,VJtSYhORKW=?,RejgRuRQjo=?,phwkLqpTll=?," +
                                    "bbOtMgBGwT=?,AjRSAYHNNp=?,WsRWeqgrJo=?,vXFotEmzqE=? where ID=?", new String[]{"1", "15", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "1"});
                            db.close();
                            //关闭conn
                            conn.disconnect();
                            return 300;
                        } else {
                            db.execSQL("update HyTAXzXnvbRrjTQA set fwLAWmiPvJ=?,VwxfzVMwlE=?,OIBzcWfJyU=?,GLkgLCAXwY=?,OmashYsrxI=?,JugQamDLPU=?," +
                                    "AZrWawGqgt=?,jVqSvVRZRc=?,yPggtRORuk=?,nKkPKiABJn=?,GwYJHodCAl=?,VJtSYhORKW=?,RejgRuRQjo=?,phwkLqpTll=?," +
                                    "bbOtMgBGwT=?,AjRSAYHNNp=?,WsRWeqgrJo=?,vXFotEmzqE=? where ID=?", new String[]{"1", "15", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "1"});
                            db.close();
                            //关闭conn
                            conn.disconnect();
                            return 500;
                        }
                    } else {
                        // The HTTP status was not 200.
                        db.execSQL("update HyTAXzXnvbRrjTQA set fwLAWmiPvJ=?,VwxfzVMwlE=?,OIBzcWfJyU=?,GLkgLCAXwY=?,OmashYsrxI=?,JugQamDLPU=?," +
                                "AZrWawGqgt=?,jVqSvVRZRc=?,yPggtRORuk=?,nKkPKiABJn=?,GwYJHodCAl=?,VJtSYhORKW=?,RejgRuRQjo=?,phwkLqpTll=?," +
                                "bbOtMgBGwT=?,AjRSAYHNNp=?,WsRWeqgrJo=?,vXFotEmzqE=? where ID=?", new String[]{"1", "15", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "1"});
                        db.close();
                        //关闭conn
                        conn.disconnect();
                        return 501;
                    }
                } catch (SocketTimeoutException e) {
                    // A connect or read took longer than 3000 ms. Row 1 is reset and 502 is
                    // returned without calling `disconnect()`.
                    db.execSQL("update HyTAXzXnvbRrjTQA set fwLAWmiPvJ=?,VwxfzVMwlE=?,OIBzcWfJyU=?,GLkgLCAXwY=?,OmashYsrxI=?,JugQamDLPU=?," +
                            "AZrWawGqgt=?,jVqSvVRZRc=?,yPggtRORuk=?,nKkPKiABJn=?,GwYJHodCAl=?,VJtSYhORKW=?,RejgRuRQjo=?,phwkLqpTll=?," +
                            "bbOtMgBGwT=?,AjRSAYHNNp=?,WsRWeqgrJo=?,vXFotEmzqE=? where ID=?", new String[]{"1", "15", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "1"});
                    db.close();
                    return 502;
                } catch (IOException e) {
                    // Any other I/O failure resets row 1 and returns 503.
                    db.execSQL("update HyTAXzXnvbRrjTQA set fwLAWmiPvJ=?,VwxfzVMwlE=?,OIBzcWfJyU=?,GLkgLCAXwY=?,OmashYsrxI=?,JugQamDLPU=?," +
                            "AZrWawGqgt=?,jVqSvVRZRc=?,yPggtRORuk=?,nKkPKiABJn=?,GwYJHodCAl=?,VJtSYhORKW=?,RejgRuRQjo=?,phwkLqpTll=?," +
                            "bbOtMgBGwT=?,AjRSAYHNNp=?,WsRWeqgrJo=?,vXFotEmzqE=? where ID=?", new String[]{"1", "15", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "1"});
                    db.close();
                    return 503;
                }
            } catch (Exception e) {
                // Covers a malformed URL, an unparsable response, a missing key or a bad number.
                // Row 1 gets the same reset values, the trace is printed, and 504 is returned.
                db.execSQL("update HyTAXzXnvbRrjTQA set fwLAWmiPvJ=?,VwxfzVMwlE=?,OIBzcWfJyU=?,GLkgLCAXwY=?,OmashYsrxI=?,JugQamDLPU=?," +
                        "AZrWawGqgt=?,jVqSvVRZRc=?,yPggtRORuk=?,nKkPKiABJn=?,GwYJHodCAl=?,VJtSYhORKW=?,RejgRuRQjo=?,phwkLqpTll=?," +
                        "bbOtMgBGwT=?,AjRSAYHNNp=?,WsRWeqgrJo=?,vXFotEmzqE=? where ID=?", new String[]{"1", "15", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "0", "1"});
                db.close();
                e.printStackTrace();
                return 504;
            }
        }
    }
}
