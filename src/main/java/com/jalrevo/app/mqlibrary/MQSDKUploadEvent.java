/*
 * Uploads one event to a server as a form-encoded POST and maps the outcome to an integer code.
 * ToUpLoad passes this object, its six arguments and two fixed numbers to Utils.rL and returns the
 * result as an int. MyCallable holds one event's values and performs the request in call(). call()
 * reads the outer object's context_get, database and Upload_event_url, so those must be set before
 * it runs. Codes: 200 success, 500 server code not 200, 501 HTTP status not 200, 502 read timeout,
 * 503 the starting value kept after other I/O errors, 504 any other exception.
 */
package com.jalrevo.app.mqlibrary;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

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
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class MQSDKUploadEvent
{
    private int Verification = 0 ;
    private int Wear = 0 ;
    private File database;//缓存
    private File myfile;
    private Context context_get;
    private String snapshotId_get;
    private int Edition = 0 ;//版本号
    private String Upload_event_url; //上传事件URL地址



    /**
     * A null return from Utils.rL throws NullPointerException when unboxed to int, and a
     * non-Integer return throws ClassCastException at the cast.
     */
    public int ToUpLoad(String bagIndex, String eventType, String eventName , String eventAmount , String eventTimeStamp, Context context)
    {
        return (Integer) Utils.rL(new Object[]{this, bagIndex, eventType, eventName, eventAmount, eventTimeStamp, context, 98, 1630282799500L});
    }


    /**
     * The raw Callable makes call() return Object, so callers cast the status code back to
     * Integer.
     */
    class MyCallable implements Callable {
        private String bagIndex_get;
        private String eventType_get;
        private String eventName_get;
        private String eventAmout_get;
        private String eventTimeStamp_get;
        /**
         * Shadows the outer snapshotId_get, so the request sends the value given to the
         * constructor, not the outer field.
         */
        private String snapshotId_get;

        MyCallable(String BagIndex, String EventType, String EventName, String Amount , String EventTimeStamp ,String SnapshotId)
        {
            this.bagIndex_get = BagIndex;
            this.eventType_get = EventType;
            this.eventName_get = EventName;
            this.eventAmout_get = Amount;
            this.eventTimeStamp_get = EventTimeStamp;
            this.snapshotId_get = SnapshotId;
        }

        @Override
        public Object call() throws Exception
        {
            int result = 503;  //错误码  503->上传事件失败3
            String serverCode = null;   //状态码
            // 1- 获取数据库
            SQLiteOpenHelper helper_getEvent = new DatabaseSqliteHelper(context_get, database ,null,1);
            // Held open for the whole upload and closed just before call returns, whatever code
            // results.
            SQLiteDatabase db_getEvent=helper_getEvent.getWritableDatabase();
            // 2- 进行事件上传
            try
            {
                /******接口地址******/
                URL url=new URL(Upload_event_url);
                // Reached only once Upload_event_url has parsed; a null or malformed value has
                // already thrown and ends in 504.
                HttpURLConnection http=(HttpURLConnection) url.openConnection();
                http.setRequestMethod("POST"); //设置URL请求方式
                // Both timeouts are 3000 ms; only a timeout inside the inner try below becomes
                // 502.
                http.setReadTimeout(3000);  //设置超时间
                http.setConnectTimeout(3000);
                /****设置请求参数****/
                String data = "bagIndex=" + URLEncoder.encode(bagIndex_get,"utf-8")
                        + "&bagTime=" + URLEncoder.encode(eventTimeStamp_get,"utf-8")
                        + "&eventType="+ URLEncoder.encode(eventType_get,"utf-8")
                        + "&snapshotId=" +URLEncoder.encode(snapshotId_get,"utf-8")
                        + "&amount=" +URLEncoder.encode(eventAmout_get,"utf-8")
                        + "&name=" +URLEncoder.encode(eventName_get,"utf-8");

                // A null event field makes URLEncoder.encode above throw, which the outer catch
                // turns into 504.
                http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // URL-encoded text is pure ASCII, so data.length() equals the byte count written
                // below; e.g. a two-character Chinese name is 6 UTF-8 bytes and becomes 18
                // characters of %XX escapes.
                http.setRequestProperty("Content-Length", data.length() + "");
                http.setDoInput(true);
                http.setDoOutput(true);
                // connect() sits outside the inner try, so a timeout while connecting reaches the
                // outer catch and yields 504, not 502.
                http.connect();
                /****请求业务返回****/
                try
                {
                    // In this block a SocketTimeoutException gives 502 and any other IOException
                    // keeps 503; all other exceptions fall through to the outer catch and give
                    // 504.
                    OutputStream os=http.getOutputStream();
                    os.write(data.getBytes());//把数据写入http传输
                    // 获取http返回
                    int code=http.getResponseCode();
                    // 对返回进行处理
                    if (code==HttpURLConnection.HTTP_OK)
                    {
                        //连接成功
                        InputStream is= http.getInputStream();
                        BufferedReader br=new BufferedReader(new InputStreamReader(is));
                        String line;//从网络流读入到内存

                        // Each response line is parsed as its own JSON object. serverCode keeps the
                        // code from the last line.
                        while( (line = br.readLine()) != null ) {
                            // A line that is not a JSON object, or has no code key, throws
                            // JSONException and ends in 504.
                            JSONObject jsonobject = new JSONObject(line);
                            serverCode = jsonobject.get("code").toString();
                            // message 与 result 字段缺失时抛出异常
                            jsonobject.get("message").toString();
                            jsonobject.get("result").toString();
                        }
                        // If the body was empty, serverCode stays null. Integer.parseInt then
                        // throws NumberFormatException, which ends in 504.
                        br.close();
                        is.close();
                        //断开连接
                        if(Integer.parseInt(serverCode) == 200)
                        {
                            // Only a last response line whose code parses to 200 counts as
                            // success.
                            http.disconnect();
                            result = 200; //正确-> 事件上传成功
                        }
                        else
                        {
                            http.disconnect();
                            result = 500; //错误码 服务器异常
                        }
                    }
                    else
                    {
                        //主动断开连接
                        http.disconnect();
                        // Any HTTP status other than 200, including other 2xx codes, lands here.
                        result = 501; //错误码 https连接失败
                    }
                }
                catch (SocketTimeoutException e)
                {
                    //连接数超
                    result = 502;   //未获取到返回内容

                }
                catch (IOException e)
                {
                    //未获取到返回内容
                }
            }
            catch (Exception e)
            {
                // Covers bad URLs, connect failures, null fields, malformed JSON and missing or
                // non-numeric codes.
                e.printStackTrace();
                result = 504; //连接失败 URL有误，或者网络不在线

            }

            // 4- 返回检验
            db_getEvent.close();
            return ( result );
        }
    }
}
