package com.veltefen.bighealthjava.umpush;

import android.content.Context;

import com.umeng.message.PushAgent;
import com.umeng.message.api.UPushRegisterCallback;

/**
 * Registers the device for push messages. MyApplication and MainActivity call init after the
 * Umeng pre-init.
 */
public class PushHelper {
    private static final PushHelper INSTANCE = new PushHelper();

    public static PushHelper getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        PushAgent.getInstance(context).register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                System.out.println("UMeng register deviceToken：" + deviceToken);
            }
        });
    }
}
