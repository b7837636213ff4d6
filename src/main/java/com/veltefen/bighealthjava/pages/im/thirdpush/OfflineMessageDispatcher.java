package com.veltefen.bighealthjava.pages.im.thirdpush;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.qcloud.tim.uikit.modules.chat.base.OfflineMessageBean;

/**
 * Reads the IM payload of an offline push from the intent that opens the chat screen.
 */
public class OfflineMessageDispatcher {
    /** The intent extra holding the payload as JSON (action, chatType, sender, nickname). */
    private static final String EXTRA_EXT = "ext";

    /**
     * The payload of a push intent, or null when the intent carries none.
     */
    public static OfflineMessageBean parseOfflineMessage(Intent intent) {
        String ext = intent.getStringExtra(EXTRA_EXT);
        if (TextUtils.isEmpty(ext)) {
            return null;
        }
        return new Gson().fromJson(ext, OfflineMessageBean.class);
    }
}
