/*
 * Fills the fragment's whole view with a ChatLayout for the chat passed in its arguments.
 */
package com.veltefen.bighealthjava.pages.im;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

/**
 * Shows the chat named by the "chatInfo" argument that IMChatActivity passes on.
 */
public class IMChatFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ChatLayout chatLayout = new ChatLayout(getContext());
        // The arguments must carry a ChatInfo under "chatInfo" before the view is created; a
        // fragment added without arguments gets null from getArguments() and throws here.
        chatLayout.setChatInfo((ChatInfo) getArguments().getSerializable("chatInfo"));
        return chatLayout;
    }
}
