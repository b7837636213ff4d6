// Plain stand-in for Tencent's UI kit com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo: the
// UI kit is not served.
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import com.tencent.qcloud.tim.uikit.modules.conversation.base.DraftInfo;

import java.io.Serializable;

/**
 * The chat to open: type (1 one-to-one, 2 group), group type, peer or group id, name and draft.
 */
public class ChatInfo implements Serializable {
    private int type;
    private String groupType;
    private String id;
    private String chatName;
    private DraftInfo draft;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public DraftInfo getDraft() {
        return draft;
    }

    public void setDraft(DraftInfo draft) {
        this.draft = draft;
    }
}
