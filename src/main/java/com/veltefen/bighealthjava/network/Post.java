/*
 * Sends one JSON string by blocking POST to the CGM upload path, using HttpURLConnection directly
 * instead of the Retrofit client. The caller supplies the body and the token, and the other
 * headers are set here by hand. The response body is read and the connection closed, but nothing
 * comes back to the caller. Because it blocks, on Android it has to run off the main thread.
 */
package com.veltefen.bighealthjava.network;

import com.veltefen.bighealthjava.common.Const;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class Post {

    public static final String POST_URL = Const.HOST + "cgm/deviceUser/cgm";

    public static void httpURLConnectionPOST(String SendData, String BH_TOKEN){
        try	{
            // POST_URL is built from Const.HOST, so it points at the same server as the Retrofit
            // client.
            URL url = new URL(POST_URL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setInstanceFollowRedirects(true);
            conn.setRequestProperty("Content-Type","application/json");
            conn.setRequestProperty("osType", "android");
            conn.setRequestProperty("appCode", "16");
            // The token comes from the caller, not from PreferenceHelper, so an empty or stale
            // value is sent as it is.
            conn.setRequestProperty("Authorization", BH_TOKEN);
            conn.connect();


            // The body is encoded as UTF-8 to match the JSON content type.
            OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream(),"utf-8");
            PrintWriter writer = new PrintWriter(out);
            writer.print(SendData);
            writer.flush();
            // The writer must be closed before the response is read, because getResponseCode
            // finishes the request.
            writer.close();

            System.out.println("=====>>>>> post = " + conn.getResponseCode());
            // getResponseCode is called twice, and the second call returns the status already
            // received.
            int code = conn.getResponseCode();
            // getInputStream throws for 4xx and 5xx statuses, so those responses end up in the
            // catch block.
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));       //返回结果
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = br.readLine()) != null) {         //读取数据
                // Each line gets the platform line separator back, because readLine strips line
                // endings.
                sb.append(line).append(System.getProperty("line.separator"));
            }
            br.close();
            conn.disconnect();

        }catch (Exception e){
            // Every failure is only printed, so the caller cannot tell success from failure.
            e.printStackTrace();
        }
    }
}
