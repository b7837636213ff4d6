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
        return find(userConversations(), chatInfo);
    }

    /**
     * Keeps the message in the chat's conversation, and for a one-to-one chat also in the peer's
     * conversation with the sender. Returns false when nobody is logged in.
     */
    public synchronized boolean sendMessage(ChatInfo chatInfo, String text) {
        String user = V2TIMManager.getInstance().getLoginUser();
        if (user == null) {
            return false;
        }
        keep(conversationsOf(user), chatInfo, text);
        if (chatInfo.getType() == 1) {
            ChatInfo sender = new ChatInfo();
            sender.setType(1);
            sender.setId(user);
            sender.setChatName(user);
            keep(conversationsOf(chatInfo.getId()), sender, text);
        }
        return true;
    }

    /** Adds the message to the chat's conversation, opening it when new, and moves it to the top. */
    private static void keep(List<ConversationInfo> conversations, ChatInfo chatInfo, String text) {
        ConversationInfo info = find(conversations, chatInfo);
        if (info == null) {
            info = new ConversationInfo(chatInfo);
        } else {
            conversations.remove(info);
        }
        info.getMessages().add(text);
        conversations.add(0, info);
    }

    private static ConversationInfo find(List<ConversationInfo> conversations, ChatInfo chatInfo) {
        String conversationId = new ConversationInfo(chatInfo).getConversationId();
        for (ConversationInfo info : conversations) {
            if (info.getConversationId().equals(conversationId)) {
                return info;
            }
        }
        return null;
    }

    public synchronized void deleteConversation(ConversationInfo conversation) {
        userConversations().remove(conversation);
    }

    private List<ConversationInfo> userConversations() {
        String user = V2TIMManager.getInstance().getLoginUser();
        return user == null ? new ArrayList<>() : conversationsOf(user);
    }

    private List<ConversationInfo> conversationsOf(String user) {
        List<ConversationInfo> conversations = conversationsByUser.get(user);
        if (conversations == null) {
            conversations = new ArrayList<>();
            conversationsByUser.put(user, conversations);
        }
        return conversations;
    }
}
