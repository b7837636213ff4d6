// Plain stand-in for Tencent's UI kit com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout: the UI
// kit is not served. Built in code; messages go to the in-memory conversation store.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

/**
 * One chat: its name, its messages one a line, and an input with a send button.
 */
public class ChatLayout extends LinearLayout {
    private final TextView titleView;
    private final TextView messagesView;
    private final EditText inputView;
    private ChatInfo chatInfo;

    public ChatLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        titleView = new TextView(context);
        messagesView = new TextView(context);
        inputView = new EditText(context);
        Button sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        LinearLayout inputRow = new LinearLayout(context);
        inputRow.addView(inputView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        inputRow.addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(messagesView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(inputRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
        titleView.setText(chatInfo.getChatName());
        showMessages();
    }

    private void send() {
        String text = inputView.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        if (ConversationManagerKit.getInstance().sendMessage(chatInfo, text)) {
            inputView.setText("");
            showMessages();
        } else {
            Toast.makeText(getContext(), "未登录，消息未发送", Toast.LENGTH_SHORT).show();
        }
    }

    private void showMessages() {
        ConversationInfo conversation = ConversationManagerKit.getInstance().getConversation(chatInfo);
        messagesView.setText(conversation == null ? "" : TextUtils.join("\n", conversation.getMessages()));
    }
}
