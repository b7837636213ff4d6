/*
 * Checks a scanned QR code with a server and records the outcome in a local SQLite table.
 * CheckQrCode upper-cases the code, opens and closes the database helper, then runs MyCallable on
 * a new thread pool and blocks until it finishes. MyCallable posts the code as form data, parses
 * the JSON reply and updates row ID 1 of table HyTAXzXnvbRrjTQA. CheckQrCode returns MyCallable's
 * code (200 or 500..504), 0 when the wait is interrupted or the task throws, and 3 on other
 * failures.
 */
package com.jalrevo.app.mqlibrary;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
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
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONObject;

//设备可用类
public class MQSDKDeviceAvailable {

    //传感器可用类，传感器扫码是否可用
    private String checkQrCode_url = new Url().GetUrl(5);
    private int Verification = 0, Edition = 0, Wear = 0;
    private File database, myfile;
    private Context context_get;
    private String qrCode_get;

    /**
     * The code is upper-cased before it is stored, so the value sent to the server and written to
     * OmashYsrxI is the upper-case form.
     */
    public int CheckQrCode(String getqrCode, Context context) {
        qrCode_get = getqrCode.toUpperCase();
        context_get = context;
        DatabaseSqliteHelper databaseSqliteHelper_check = new DatabaseSqliteHelper(context, database, null, 1);
        databaseSqliteHelper_check.getWritableDatabase();
        databaseSqliteHelper_check.close();
        //允许在当前线程访问网络
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        try {
            // The blocking get returns on success, interrupt or ExecutionException. Only
            // exceptions outside those, such as one thrown by submit or a cancellation, reach the
            // outer catch and the return of 3.
            Future<Integer> future = Executors.newCachedThreadPool().submit(new MyCallable(qrCode_get));
            try {
                return future.get();
            } catch (InterruptedException e) {
                return 0;
            } catch (ExecutionException e) {
                return 0;
            }
        } catch (Exception e) {
        }

        return 3;
    }

    class MyCallable implements Callable {
        private String qrCode;

        MyCallable(String getqrCode) {
            qrCode = getqrCode;
        }

        /**
         * The codes match MyCallable in MQSDKConnectState: 501 is an HTTP status other than 200,
         * 502 a socket timeout, 503 another I/O error and 504 any other exception, including a
         * missing JSON key or an empty body.
         */
        public Object call() throws Exception {
            DatabaseSqliteHelper databaseSqliteHelper_check = new DatabaseSqliteHelper(context_get, database, null, 1);
            databaseSqliteHelper_check.getWritableDatabase();
            try {
                URL url_check = new URL(checkQrCode_url);//创建网址对象
                HttpURLConnection connection_check = (HttpURLConnection) url_check.openConnection();//打开网址
                connection_check.setRequestMethod("POST");//设置发送方式，必须大写
                connection_check.setReadTimeout(3 * 1000);//设置读取超时时间
                connection_check.setConnectTimeout(3 * 1000);//设置连接超时时间
                String data = "qrCode=" + URLEncoder.encode(qrCode, "utf-8");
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
                        while ((line_check = bufferedReader_check.readLine()) != null) { //循环遍历一行一行读取数据
                            JSONObject jsonObject_check = new JSONObject(line_check);//将字符串转换为json对象
                            status_check = jsonObject_check.get("code").toString();//获取json键值
                            jsonObject_check.get("message").toString();
                            result_check = jsonObject_check.get("result").toString();
                        }
                        bufferedReader_check.close();
                        inputStream_check.close();
                        int status_check_int = Integer.parseInt(status_check);
                        // "day" is read before "use" is tested, so a reply without "day" gives 504
                        // even when use is not "true".
                        if (status_check_int == 200) {
                            JSONObject jsonObject_check = new JSONObject(result_check);
                            String msg = jsonObject_check.get("use").toString();
                            String DDay = jsonObject_check.get("day").toString();
                            // use "true" stores day, qrCode and "1" in VwxfzVMwlE, OmashYsrxI and
                            // JugQamDLPU and returns 200; any other value stores the same with "0"
                            // and returns 500.
                            if (msg.equals("true")) {
                                SQLiteDatabase db6 = databaseSqliteHelper_check.getWritableDatabase();
                                String sql = "update HyTAXzXnvbRrjTQA set VwxfzVMwlE=?,OmashYsrxI=?,JugQamDLPU=? where ID=?";
                                db6.execSQL(sql, new String[]{DDay, qrCode, "1", "1"});
                                db6.close();
                                connection_check.disconnect();
                                return 200;
                            } else {
                                SQLiteDatabase db6 = databaseSqliteHelper_check.getWritableDatabase();
                                String sql = "update HyTAXzXnvbRrjTQA set VwxfzVMwlE=?,OmashYsrxI=?,JugQamDLPU=? where ID=?";
                                db6.execSQL(sql, new String[]{DDay, qrCode, "0", "1"});
                                db6.close();
                                connection_check.disconnect();
                                return 500;
                            }
                        } else {
                            SQLiteDatabase db6 = databaseSqliteHelper_check.getWritableDatabase();
                            // For a server code other than 200, only the code and the "0" flag are
                            // written; VwxfzVMwlE keeps its previous value.
                            String sql = "update HyTAXzXnvbRrjTQA set OmashYsrxI=?,JugQamDLPU=? where ID=?";
                            db6.execSQL(sql, new String[]{qrCode, "0", "1"});
                            db6.close();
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
