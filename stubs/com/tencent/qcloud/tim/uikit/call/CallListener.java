// Plain stand-in for the UI kit's audio/video call plug-in listener: the call plug-in is an outside
// part of the UI kit that is not served, and no call is placed. It reports each incoming call.
package com.tencent.qcloud.tim.uikit.call;

import android.util.Log;

import com.tencent.qcloud.tim.uikit.modules.chat.base.OfflineMessageBean;
import com.veltefen.bighealthjava.pages.im.helper.IBaseLiveListener;

/**
 * Logs an incoming call handed over from an offline push and keeps the last one.
 */
public class CallListener implements IBaseLiveListener {
    private static final String TAG = "CallListener";

    private OfflineMessageBean lastCall;

    @Override
    public void handleOfflinePushCall(OfflineMessageBean bean) {
        lastCall = bean;
        Log.i(TAG, "incoming call from " + bean.sender + " (" + bean.nickname + ")");
    }

    /** The last incoming call, or null. */
    public OfflineMessageBean getLastCall() {
        return lastCall;
    }
}
