/*
 * At process start, turns on Umeng logging and pre-initializes Umeng with a fixed key and channel.
 * It then starts push through PushHelper, on a new thread in the main process and directly in any
 * other process.
 */
package com.veltefen.bighealthjava;

import android.app.Application;

import com.veltefen.bighealthjava.umpush.PushHelper;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        initUmengSDK();
    }

    private void initUmengSDK() {
        UMConfigure.setLogEnabled(true);
        // Runs in every process, before the main-process check below.
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", "veltefen");

        if (UMUtils.isMainProgress(this)) {
            //建议在子线程中调用
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PushHelper.getInstance().init(getApplicationContext());
                }
            }).start();
        } else {
            //若为en 进程(运行在后台的推送进程)，也进行U-Push的初始化
            PushHelper.getInstance().init(getApplicationContext());
        }
    }
}
