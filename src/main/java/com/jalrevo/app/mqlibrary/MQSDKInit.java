/*
 * Sends an SDK id and key to a server and records the outcome in row ID 1 of table
 * HyTAXzXnvbRrjTQA. ToInit keeps its arguments in fields, gets the endpoint through reflection on
 * Url's GetUrl with 4, then runs MyCallable on a single-thread executor and waits up to 5000 ms.
 * It returns 200 on success, 500 for another server code, 501 for a non-200 HTTP status, 502 on a
 * socket timeout, 503 on another I/O error, 504 on any other exception and 507 when waiting fails.
 * On server code 200 the callable writes "1", the edition and six fields of the response. Failure
 * paths inside its try write "0" and the edition instead, and MQSDKScanDevice.ToScan checks that
 * first column.
 */
package com.jalrevo.app.mqlibrary;

import android.content.Context;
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

public class MQSDKInit {
	private String agentSDK_check_url;
	private String sdkId_get, sdkKey_get;
	private int edition_get;
	private File database, myfile;
	private Context context_get;
	/**
	 * The edition as decimal text; for example 3 becomes "3". Every update below binds it into
	 * CQRgUqrWLE.
	 */
	private String edition_str;
	
	//向服务器发送sdk初始化信息（int ed）
	//存入本地数据库，标记相关信息（初始化，版本等）

    public int ToInit(String sdkId, String sdkKey, int edition, Context context) {

        //H5获得的数据
        sdkId_get = sdkId;
        sdkKey_get = sdkKey;
        edition_get = edition;
        context_get = context;
        edition_str = edition_get + "";

        //通过反射获取要访问的url
        Url SercetUrl = new Url();

        Class myclass = SercetUrl.getClass();

        Method mymethod = null;

        try {
            mymethod = myclass.getDeclaredMethod("GetUrl", int.class);
            mymethod.setAccessible(true);
            // Argument 4 selects the check endpoint. A failed lookup is only logged, and the
            // request then runs with the earlier URL.
            agentSDK_check_url = (String) mymethod.invoke(SercetUrl, 4);
        } catch (Exception e) {
            e.printStackTrace();
        }

        int result = 507;
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // The callable reads agentSDK_check_url, context_get and edition_str from fields, so all
        // three are assigned above before the submit.
        Future<Integer> future = executorService.submit(new MyCallable(sdkId_get, sdkKey_get));

        try {
            //限时获取结果，超过5秒为超时
            result = future.get(5000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // shutdown does not stop a running request. After a timeout it can still finish and
            // write row ID 1, even though 507 was returned.
            executorService.shutdown();
        }

        return result;

    }


    //内部类实现Callable
    class MyCallable implements Callable {
        private String sdkId;
        private String sdkKey;

        MyCallable(String sdkId, String sdkKey) {
            this.sdkId = sdkId;
            this.sdkKey = sdkKey;

        }

        @Override
        public Object call() throws Exception {
            String code = null;
            int result = 507;
            int code_int = 0;

            DatabaseSqliteHelper dsh = new DatabaseSqliteHelper(context_get, database, null, 1);
            // Opened before the try, so a failure here writes nothing and ToInit reports 507.
            SQLiteDatabase sdb = dsh.getWritableDatabase();


            try {
                //设置访问路径
                URL url = new URL(agentSDK_check_url);
                HttpURLConnection huc = (HttpURLConnection) url.openConnection();
                //设置请求格式
                huc.setRequestMethod("POST");
                //设置连接超时时间
                huc.setReadTimeout(3000);
                huc.setConnectTimeout(3000);

                // Both values are URL-encoded ASCII, so the character count matches the bytes
                // sent. A null id or key makes encode throw, which gives 504.
                String data = "sdkId=" + URLEncoder.encode(sdkId, "utf-8") + "&sdkKey=" + URLEncoder.encode(sdkKey, "utf-8");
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


                    if (huc.getResponseCode() == 200) {
                        InputStream inputstream = huc.getInputStream();
                        BufferedReader bfr = new BufferedReader(new InputStreamReader(inputstream));
                        String line = null;
                        String message1 = null;
                        String result1 = null;
                        JSONObject jsonObject = null;
                        // Every line has to carry code, message and result, because get throws on
                        // a missing key. The last line's values win.
                        while ((line = bfr.readLine()) != null) {
                            jsonObject = new JSONObject(line);
                            code = jsonObject.get("code").toString();
                            message1 = jsonObject.get("message").toString();
                            result1 = jsonObject.get("result").toString();
                        }
                        bfr.close();
                        inputstream.close();
                        code_int = Integer.parseInt(code);

                        //解析
                        if (code_int == 200) {
                            // All ten keys have to be present in result. A missing one throws, and
                            // the outer catch marks the row "0".
                            jsonObject = new JSONObject(result1);
                            String agentAlias = jsonObject.get("agentAlias").toString();
                            String ifCalibration = jsonObject.get("ifCalibration").toString();
                            String startTime = jsonObject.get("startTime").toString();
                            String endTime = jsonObject.get("endTime").toString();
                            String fluctuate = jsonObject.get("fluctuate").toString();
                            String initTime = jsonObject.get("initTime").toString();
                            String modifyNum = jsonObject.get("modifyNum").toString();
                            String modifyRat = jsonObject.get("modifyRat").toString();
                            String fix = jsonObject.get("fix").toString();
                            String fixType = jsonObject.get("fixType").toString();
                            //对数据库的更新
                            sdb.execSQL("update HyTAXzXnvbRrjTQA set DbQEWBXSeO=?,CQRgUqrWLE=?,QoOAkFKzFw=?,EZekDupmqr=?,qisWkPJpkw=?,sYYVXbciDG=?,hTVrmSOyCJ=?,zntFLfSxFw=? where ID=?", new String[]{"1", edition_str, agentAlias, ifCalibration, startTime, endTime, fluctuate, initTime, "1"});
                            sdb.close();

                            huc.disconnect();
                            result = 200;
                            return result;

                        } else {
                            // A server code other than 200 marks the row uninitialised but still
                            // records the requested edition.
                            sdb.execSQL("update HyTAXzXnvbRrjTQA set DbQEWBXSeO=?,CQRgUqrWLE=? where ID=?", new String[]{"0", edition_str, "1"});
                            sdb.close();
                            result = 500;
                            huc.disconnect();
                            return result;
                        }
                    } else {
                        sdb.execSQL("update HyTAXzXnvbRrjTQA set DbQEWBXSeO=?,CQRgUqrWLE=? where ID=?", new String[]{"0", edition_str, "1"});
                        sdb.close();
                        result = 501;
                        huc.disconnect();
                        return result;
                    }
                } catch (SocketTimeoutException e) {
                    // Caught before IOException since it is a subclass. Both branches reset the
                    // flag to "0" before returning.
                    sdb.execSQL("update HyTAXzXnvbRrjTQA set DbQEWBXSeO=?,CQRgUqrWLE=? where ID=?", new String[]{"0", edition_str, "1"});
                    sdb.close();
                    result = 502;
                    return result;
                } catch (IOException e) {
                    sdb.execSQL("update HyTAXzXnvbRrjTQA set DbQEWBXSeO=?,CQRgUqrWLE=? where ID=?", new String[]{"0", edition_str, "1"});
                    sdb.close();
                    result = 503;
                    return result;
                }


            } catch (Exception e) {
                // Handles failures outside the inner try, such as a bad URL or a failed connect(),
                // and JSON or number errors from inside it. The row is reset to "0" and control
                // falls through to 504.
                sdb.execSQL("update HyTAXzXnvbRrjTQA set DbQEWBXSeO=?,CQRgUqrWLE=? where ID=?", new String[]{"0", edition_str, "1"});
                sdb.close();
                e.printStackTrace();
            }
            result = 504;
            return result;

        }
    }
}
