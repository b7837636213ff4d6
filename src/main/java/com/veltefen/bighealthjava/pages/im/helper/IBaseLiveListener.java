package com.veltefen.bighealthjava.pages.im.helper;

import com.tencent.qcloud.tim.uikit.modules.chat.base.OfflineMessageBean;

/**
 * Listener of the audio/video call plug-in. IMChatActivity hands it a call that arrived as an
 * offline push.
 */
public interface IBaseLiveListener {
    void handleOfflinePushCall(OfflineMessageBean bean);
}
