// Plain stand-in for Tencent's UI kit com.tencent.qcloud.tim.uikit.TUIKit: the UI kit is not
// served and the IM SDK under it holds Android-only native code. Logs in through the in-memory
// V2TIMManager stand-in.
package com.tencent.qcloud.tim.uikit;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.call.CallListener;
import com.tencent.qcloud.tim.uikit.config.TUIKitConfigs;
import com.veltefen.bighealthjava.pages.im.helper.TUIKitLiveListenerManager;

/**
 * Entry of the UI kit: init (which registers the call plug-in's listener), login and unInit.
 */
public class TUIKit {
    private static TUIKitConfigs configs;

    public static void init(Context context, int sdkAppID, TUIKitConfigs configs) {
        TUIKit.configs = configs;
        TUIKitLiveListenerManager.getInstance().registerCallListener(new CallListener());
    }

    /** Releases the kit; the in-memory stand-in holds nothing to release. */
    public static void unInit() {
    }

    public static TUIKitConfigs getConfigs() {
        if (configs == null) {
            configs = new TUIKitConfigs();
        }
        return configs;
    }

    public static void login(String userid, String usersig, IUIKitCallBack callback) {
        V2TIMManager.getInstance().login(userid, usersig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                callback.onSuccess(null);
            }

            @Override
            public void onError(int code, String desc) {
                callback.onError("TUIKit", code, desc);
            }
        });
    }
}
