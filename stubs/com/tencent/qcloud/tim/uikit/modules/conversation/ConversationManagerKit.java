// Plain stand-in for Tencent's UI kit conversation store: the UI kit is not served and the IM SDK
// under it holds Android-only native code. Conversations are kept in memory per logged-in user.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each user's conversations, the one with the newest message first. Sending needs a login.
 */
public class ConversationManagerKit {
    private static final ConversationManagerKit INSTANCE = new ConversationManagerKit();

    private final Map<String, List<ConversationInfo>> conversationsByUser = new HashMap<>();

    public static ConversationManagerKit getInstance() {
        return INSTANCE;
    }

    /** A copy of the logged-in user's conversations; empty when nobody is logged in. */
    public synchronized List<ConversationInfo> getConversations() {
        return new ArrayList<>(userConversations());
    }

    /** The logged-in user's conversation for the chat, or null. */
    public synchronized ConversationInfo getConversation(ChatInfo chatInfo) {
        String conversationId = new ConversationInfo(chatInfo).getConversationId();
        for (ConversationInfo info : userConversations()) {
            if (info.getConversationId().equals(conversationId)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Keeps the message in the chat's conversation, opening it when new, and moves that
     * conversation to the top. Returns false when nobody is logged in.
     */
    public synchronized boolean sendMessage(ChatInfo chatInfo, String text) {
        if (V2TIMManager.getInstance().getLoginUser() == null) {
            return false;
        }
        ConversationInfo info = getConversation(chatInfo);
        List<ConversationInfo> conversations = userConversations();
        if (info == null) {
            info = new ConversationInfo(chatInfo);
        } else {
            conversations.remove(info);
        }
        info.getMessages().add(text);
        conversations.add(0, info);
        return true;
    }

    public synchronized void deleteConversation(ConversationInfo conversation) {
        userConversations().remove(conversation);
    }

    private List<ConversationInfo> userConversations() {
        String user = V2TIMManager.getInstance().getLoginUser();
        if (user == null) {
            return new ArrayList<>();
        }
        List<ConversationInfo> conversations = conversationsByUser.get(user);
        if (conversations == null) {
            conversations = new ArrayList<>();
            conversationsByUser.put(user, conversations);
        }
        return conversations;
    }
}
