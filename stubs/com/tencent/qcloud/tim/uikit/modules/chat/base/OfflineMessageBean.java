// Plain stand-in for Tencent's UI kit com.tencent.qcloud.tim.uikit.modules.chat.base.OfflineMessageBean:
// the UI kit is not served.
package com.tencent.qcloud.tim.uikit.modules.chat.base;

/**
 * The payload of an offline push: action (1 open chat, 2 incoming call), chat type (1 one-to-one,
 * 2 group), sender id and nickname. A push intent carries it as JSON in the "ext" extra.
 */
public class OfflineMessageBean {
    public int action;
    public int chatType;
    public String sender;
    public String nickname;
}
