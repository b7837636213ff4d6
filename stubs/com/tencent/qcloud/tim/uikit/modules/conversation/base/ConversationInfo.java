// Plain stand-in for Tencent's UI kit com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo:
// the UI kit is not served.
package com.tencent.qcloud.tim.uikit.modules.conversation.base;

import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One conversation of the logged-in user and the messages sent in it, oldest first.
 */
public class ConversationInfo {
    private final String conversationId;
    private final String id;
    private final String title;
    private final boolean group;
    private final String groupType;
    private final DraftInfo draft;
    private final List<String> messages = new ArrayList<>();

    public ConversationInfo(ChatInfo chatInfo) {
        // Type 2 is a group chat, any other a one-to-one chat.
        group = chatInfo.getType() == 2;
        id = chatInfo.getId();
        conversationId = (group ? "group_" : "c2c_") + id;
        title = chatInfo.getChatName();
        groupType = chatInfo.getGroupType();
        draft = chatInfo.getDraft();
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public boolean isGroup() {
        return group;
    }

    public String getGroupType() {
        return groupType;
    }

    public DraftInfo getDraft() {
        return draft;
    }

    public List<String> getMessages() {
        return messages;
    }
}
