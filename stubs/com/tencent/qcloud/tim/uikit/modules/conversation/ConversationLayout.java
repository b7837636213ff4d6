// Plain stand-in for Tencent's UI kit com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout:
// the UI kit is not served. Built in code.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.veltefen.bighealthjava.R;

/**
 * The conversation screen: a title bar (id conversation_title) above the conversation list.
 */
public class ConversationLayout extends LinearLayout {
    private TitleBarLayout titleBar;
    private ConversationListLayout conversationList;

    public ConversationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Builds the views on the first call and loads the logged-in user's conversations. */
    public void initDefault() {
        if (titleBar == null) {
            titleBar = new TitleBarLayout(getContext());
            titleBar.setId(R.id.conversation_title);
            addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            conversationList = new ConversationListLayout(getContext());
            addView(conversationList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
        conversationList.loadConversations();
    }

    public ConversationListLayout getConversationList() {
        return conversationList;
    }

    /**
     * Deletes the conversation from the store and takes the row shown at index (its list position
     * less the header) off the list.
     */
    public void deleteConversation(int index, ConversationInfo conversation) {
        ConversationManagerKit.getInstance().deleteConversation(conversation);
        conversationList.removeRow(index);
    }
}
