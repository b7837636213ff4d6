/*
 * Reports monitoring changes to a server for the state row with ID 1 in table HyTAXzXnvbRrjTQA.
 * ToContinue and ToEnd each read that row first, get their endpoint by calling Url's GetUrl
 * through reflection (2 for continue, 1 for end), then run a single POST in an inner Callable on a
 * new single-thread executor. The callables read the endpoint, the Context and the database file
 * from instance fields, so the caller sets those fields before submitting. When the server code is
 * 200, MyCallable zeroes six columns of row ID 1. MyCallable2 instead stores the returned bleId,
 * mac, qrCode and id there and sets three flag columns to 1.
 */
package com.jalrevo.app.mqlibrary;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.MQdatahelper.DatabaseSqliteHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Each public call posts to a server on a worker thread, waits at most 5 s and returns a status
 * code: 200 success, 500 server code not 200, 501 HTTP status not 200, 502 socket timeout while
 * writing or reading, 503 other I/O error, 504 any other exception, 507 when waiting for the
 * result fails. Both return 401, before any request, when the state row's verification flag is
 * not 1; ToContinue also returns 402 when Edition is 0 and 400 when it is 1.
 */
public class MQSDKEndMonitor {

	/**
	 * Filled by reflection just before each request. If GetUrl fails, the field keeps its earlier
	 * value, or null on a first call, and the callable's new URL then throws, which ends in 504.
	 */
	private String Continue_monitoring_url, End_monitoring_url;
	private String snapshotId_get, qrCode_get, bleId_get;
	/**
	 * Copy of the flag in column fwLAWmiPvJ of row ID 1, read again at the start of every public
	 * call.
	 */
	private int Verification = 0;
	private int Wear = 0;
	private Context context_get;
	/**
	 * ToContinue compares this value: 0 gives 402, 1 gives 400, and only some other value lets the
	 * request go ahead.
	 */
	private int Edition = 0;
	private int WearUpData = 0;
	/**
	 * database is passed unchanged to every DatabaseSqliteHelper this class creates, on both the
	 * caller's thread and the worker thread.
	 */
	private File database, myfile;

	
	//断续监测
	
	public int ToContinue(String snapshotId, String qrCode, Context context) {
    //读取校验状态
    Verification = (int) DatabaseUtils.longForQuery(new DatabaseSqliteHelper(context, database, null, 1).getReadableDatabase(), "select fwLAWmiPvJ from HyTAXzXnvbRrjTQA where ID=?", new String[]{"1"});
    //未校验则不执行
    if (Verification != 1)
    return 401;
//H5获得的数据
    snapshotId_get = snapshotId;
    qrCode_get = qrCode;
    // MyCallable reads context_get from this field on its worker thread, so it has to be assigned
    // before the submit below.
    context_get = context;

    //校验是否初始化
    if(Edition == 0)
    return 402;
    else if(Edition == 1)
    return 400;

 
    //异步执行实现网络访问
    Url SercetUrl = new Url();

    Class myclass = SercetUrl.getClass();
    Method mymethod = null;

    try {
        // GetUrl is looked up among Url's declared methods and made accessible before it is
        // invoked. Argument 2 selects the continue endpoint.
        mymethod = myclass.getDeclaredMethod("GetUrl", int.class);
        mymethod.setAccessible(true);
        Continue_monitoring_url = (String) mymethod.invoke(SercetUrl, 2);
    } catch (Exception e) {
        // A failed lookup is only logged. The request still runs with whatever
        // Continue_monitoring_url held before.
        e.printStackTrace();
    }

    ExecutorService executorService = Executors.newSingleThreadExecutor();
    // A fresh executor on each call. MyCallable gets the snapshot id as an argument but reads the
    // URL and the context from fields.
    Future<Integer> future = executorService.submit(new MyCallable(snapshotId_get));
    // 507 stays the answer when get throws. That happens on a timeout after 5000 ms, on an
    // interrupt, or when an exception escapes call, such as one from opening the database.
    int result = 507;
    try {
        //限时获取结果，超过5秒为超时
        result = future.get(5000, TimeUnit.MILLISECONDS);
    } catch (Exception e) {
        e.printStackTrace();
    } finally {
        // shutdown does not interrupt the worker. After a timeout the request can still finish and
        // update the database, even though 507 was already returned.
        executorService.shutdown();
    }

    return result;
	}

	// 结束监测
	public int ToEnd(Context context){
		// One query reads the flag, the stored QR code and the BLE id. moveToFirst's result is not
		// checked, so row ID 1 has to exist, or the getters below throw.
		Cursor state = new DatabaseSqliteHelper(context, database, null, 1).getReadableDatabase().rawQuery("select fwLAWmiPvJ,OmashYsrxI,OIBzcWfJyU from HyTAXzXnvbRrjTQA where ID=?", new String[]{"1"});
		state.moveToFirst();
		Verification = state.getInt(0);
		qrCode_get = state.getString(1);
		bleId_get = state.getString(2);
		state.close();
		context_get = context;
		//未校验则不执行
		if(Verification != 1)
			return 401;
		
	    Url SercetUrl = new Url();
	    Class myclass = SercetUrl.getClass();	    	    	
	    Method mymethod = null;
	       	    	    	
	    try {
			mymethod = myclass.getDeclaredMethod("GetUrl", int.class);
		    mymethod.setAccessible(true);
		    // Argument 1 selects the end endpoint; on failure End_monitoring_url keeps its earlier
		    // value.
		    End_monitoring_url = (String) mymethod.invoke(SercetUrl, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
		// Same waiting rule as ToContinue: 507 unless the callable returns within 5000 ms.
		int result=507;
       
        //开启线程池
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // Sends the QR code and BLE id stored in row ID 1.
        Future<Integer> future = executorService.submit(new MyCallable2(qrCode_get, bleId_get));
        try {
            //限时获取结果，超过5秒为超时
            result = future.get(5000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            executorService.shutdown();
        }
		
		    
			return result;
	}
	
	//内部类实现Callable
    class MyCallable implements Callable {
        private String snapshotId;

        MyCallable(String snapshotId) {
            this.snapshotId = snapshotId;

        }

        @Override
        public Object call() throws Exception {
            String code = null;
            //对数据库操作
            DatabaseSqliteHelper dsh = new DatabaseSqliteHelper(context_get, database, null, 1);
            // The writable handle is opened before the try. A failure here leaves call through the
            // exception path, and the caller reports 507.
            SQLiteDatabase sdb = dsh.getWritableDatabase();

            int result = 507;
            try {
                //设置访问路径
                URL url = new URL(Continue_monitoring_url);
                HttpURLConnection huc = (HttpURLConnection) url.openConnection();
                //设置请求格式
                huc.setRequestMethod("POST");
                //设置连接超时时间
                huc.setReadTimeout(3000);
                // 3000 ms each for connect and read, so one slow phase still fits inside the
                // caller's 5000 ms wait.
                huc.setConnectTimeout(3000);

                // Only the value is URL-encoded. Encoded text is ASCII, so data.length() equals
                // the byte count sent as Content-Length.
                String data = "snapshotId=" + URLEncoder.encode(snapshotId, "utf-8");
                //设置HttpURLConnection的相关请求属性
                huc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                huc.setRequestProperty("Content-Length", "" + data.length());

                huc.setDoInput(true);
                // setDoOutput has to be true before getOutputStream, or writing the body fails.
                huc.setDoOutput(true);
                //设置连接
                huc.connect();


                try {
                    //向服务器写入数据
                    OutputStream os = huc.getOutputStream();
                    os.write(data.getBytes());


                    // Asking for the response code sends the body written above and reads the
                    // status line.
                    if (huc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputstream = huc.getInputStream();
                        BufferedReader bfr = new BufferedReader(new InputStreamReader(inputstream));
                        String line = null;
                        JSONObject jsonObject = null;
                        // Each line is parsed as JSON and overwrites code, so only the last line
                        // counts. An empty body leaves code null, parseInt then throws, and the
                        // outer catch turns that into 504.
                        while ((line = bfr.readLine()) != null) {
                            jsonObject = new JSONObject(line);
                            code = jsonObject.get("code").toString();
                        }
                        bfr.close();
                        inputstream.close();
                        int code_int = Integer.parseInt(code);

                        //解析成功时执行，操作数据库
                        if (code_int == 200) {
                            //对数据库的更新
                            sdb.execSQL("update HyTAXzXnvbRrjTQA set OIBzcWfJyU=0,GLkgLCAXwY=0,OmashYsrxI=0,JugQamDLPU=0,jVqSvVRZRc=0,yPggtRORuk=0 where ID=?", new String[]{"1"});
                            // Row ID 1 is changed only on server code 200. Codes 500 and 501 leave
                            // the database untouched.
                            sdb.close();

                            huc.disconnect();
                            result = 200;
                            return result;

                        } else {
                            result = 500;
                            huc.disconnect();
                            return result;
                        }
                    } else {
                        result = 501;
                        huc.disconnect();
                        return result;
                    }
                } catch (SocketTimeoutException e) {

                    // The SocketTimeoutException catch comes before IOException because it is a
                    // subclass. Neither branch disconnects, and the finally block still closes the
                    // helper.
                    result = 502;
                    return result;
                } catch (IOException e) {

                    result = 503;
                    return result;
                }


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // finally also runs after each return above, so the helper is closed on every path
                // that reaches the try.
                dsh.close();
            }
            // Reached only after the outer catch, for example from a malformed URL, a failed
            // connect() or an unparsable body. A connect failure therefore gives 504, not 503.
            result = 504;
            return result;

        }
    }


    //内部类实现Callable
    class MyCallable2 implements Callable {
        private String qrCode_send,bleId_send;

        MyCallable2(String qrCode_send,String bleId_send) {
            this.qrCode_send = qrCode_send;
            this.bleId_send = bleId_send;
        }

        @Override
        public Object call() throws Exception {
            String code = null;
            DatabaseSqliteHelper dsh = new DatabaseSqliteHelper(context_get, database, null, 1);
            // Opened before the try, as in MyCallable. A failure here makes ToEnd report 507.
            SQLiteDatabase sdb = dsh.getWritableDatabase();

            int result = 507;
            try {
                //设置访问路径
                URL url = new URL(End_monitoring_url);
                HttpURLConnection huc = (HttpURLConnection) url.openConnection();
                //设置请求格式
                huc.setRequestMethod("POST");
                //设置连接超时时间
                huc.setReadTimeout(3000);
                huc.setConnectTimeout(3000);

                // Both values come from row ID 1. A null there makes URLEncoder.encode throw, and
                // the call ends in 504.
                String data = "qrCode=" + URLEncoder.encode(qrCode_send, "utf-8") + "&bleId=" + URLEncoder.encode(bleId_send, "utf-8");
                //设置HttpURLConnection的相关请求属性
                huc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                huc.setRequestProperty("Content-Length", "" + data.length());

                huc.setDoInput(true);
                huc.setDoOutput(true);
                //设置连接
                huc.connect();


                try {
                    //向服务器写入数据
                    OutputStream os = huc.getOutputStream();
                    os.write(data.getBytes());


                    if (huc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputstream = huc.getInputStream();
                        BufferedReader bfr = new BufferedReader(new InputStreamReader(inputstream));
                        String line = null;

                        String result1 = null;
                        JSONObject jsonObject = null;
                        // result1 keeps the last line's result text. That text is parsed again as
                        // a JSON object when the code is 200.
                        while ((line = bfr.readLine()) != null) {
                            jsonObject = new JSONObject(line);
                            code = jsonObject.get("code").toString();
                            result1 = jsonObject.get("result").toString();
                        }
                        bfr.close();
                        inputstream.close();
                        int code_int = Integer.parseInt(code);

                        //解析
                        if (code_int == 200) {
                            jsonObject = new JSONObject(result1);
                            // All four keys have to be present in the result object. get throws on
                            // a missing key, which leads to 504 without an update.
                            String id = jsonObject.get("id").toString();
                            String bleId = jsonObject.get("bleId").toString();
                            String mac = jsonObject.get("mac").toString();
                            String qrCode = jsonObject.get("qrCode").toString();
                            //对数据库的更新
                            sdb.execSQL("update HyTAXzXnvbRrjTQA set OIBzcWfJyU=?,GLkgLCAXwY=?,OmashYsrxI=?,JugQamDLPU=1,jVqSvVRZRc=1,yPggtRORuk=1,bbOtMgBGwT=? where ID=?", new String[]{bleId,mac,qrCode,id,"1"});
                            sdb.close();

                            huc.disconnect();
                            result = 200;
                            return result;

                        }else if(code_int == 320){
                            // Server code 320 is passed to the caller as is, and the database is
                            // left unchanged.
                            huc.disconnect();
                            result = 320;
                            return result;
                        }else {
                            result = 500;
                            huc.disconnect();
                            return result;
                        }
                    } else {
                        result = 501;
                        huc.disconnect();
                        return result;
                    }
                } catch (SocketTimeoutException e) {

                    result = 502;
                    return result;
                } catch (IOException e) {

                    result = 503;
                    return result;
                }


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                dsh.close();
            }
            result = 504;
            return result;

        }
    }

}
