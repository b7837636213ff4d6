/*
 * Builds one Retrofit instance for the server at Const.HOST and hands out Request proxies from it.
 * Its OkHttp client runs the header interceptor first and the logging interceptor second. The
 * logger therefore sees the added headers, skips the Authorization line, and URL-decodes
 * everything else. getRetrofitManager shares one instance, and every call on it reuses the same
 * client.
 */
package com.veltefen.bighealthjava.network;

import com.veltefen.bighealthjava.common.Const;
import com.veltefen.bighealthjava.common.PreferenceHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitManager {
    private Retrofit retrofit;
    /**
     * volatile makes the fully built instance visible to other threads for the double-checked lock
     * below.
     */
    private static volatile RetrofitManager retrofitManager;

    /**
     * The second null check inside the lock stops two threads that both saw null from building two
     * clients.
     */
    public static RetrofitManager getRetrofitManager() {
        if(retrofitManager == null){
            synchronized (RetrofitManager.class){
                if(retrofitManager == null){
                    retrofitManager = new RetrofitManager();
                }
            }
        }
        return retrofitManager;
    }

    /**
     * The constructor is public, so new RetrofitManager() builds a separate client and bypasses
     * the shared one.
     */
    public RetrofitManager(){
        initRetrofitManager();
    }

    private void initRetrofitManager(){
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Adds the common device and auth headers to every request
        Interceptor mTokenInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                okhttp3.Request originalRequest = chain.request();
                // header replaces any existing value, and the preferences are read on every
                // request. A token stored or cleared after startup therefore applies to the next
                // call without rebuilding the client.
                okhttp3.Request authorised = originalRequest.newBuilder()
                        .header("Content-Type","application/json")
                        .header("deviceId",PreferenceHelper.getString(Const.BH_DEVICE_ID))
                        .header("phoneType", PreferenceHelper.getString(Const.BH_MODEL))
                        .header("osType","android")
                        .header("osVer", PreferenceHelper.getString(Const.BH_OS_VER))
                        .header("appVer", PreferenceHelper.getString(Const.BH_APP_VER))
                        .header("appCode","16")
                        .header("Authorization",PreferenceHelper.getString(Const.BH_TOKEN))
                        .method(originalRequest.method(), originalRequest.body())
                        .build();
               return chain.proceed(authorised);
            }
        };
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                // Keep the auth token out of the log
                if (message.startsWith("Authorization")) {
                    return;
                }
                String s = null;
                try {
                    // Decoding turns form-encoded text such as "a%20b" into "a b". A stray "%"
                    // throws IllegalArgumentException, and the raw message is printed instead.
                    s = URLDecoder.decode(message,"utf-8");
                    System.out.println("OKHttp-----" + s);
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    e.printStackTrace();
                    System.out.println("OKHttp-----" + message);
                }
            }
        });
        // BODY level logs headers and full bodies of both requests and responses.
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Application interceptors run in the order they are added, which puts the header
        // interceptor ahead of logging.
        builder.addInterceptor(mTokenInterceptor);
        OkHttpClient client = builder
                .addInterceptor(logInterceptor)
                .build();

        System.out.println("Const.HOST = " + Const.HOST);

        //创建Retrofit
        retrofit = new Retrofit.Builder()
                .baseUrl(Const.HOST)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

    }

    public Request getApiService(){
        // Returns a new proxy on each call, and every proxy shares this instance's client and
        // converters.
        return retrofit.create(Request.class);
    }
}
