/*
 * Opens a chat screen, either from a normal launch or from an offline push notification. Push data
 * is parsed from the launch intent. When it is present, all notifications are cleared; a call push
 * goes to the registered call listener and the activity closes, while a chat push becomes a
 * ChatInfo. The ChatInfo reaches IMChatFragment through the extras bundle, and if there is none
 * the activity finishes.
 */
package com.veltefen.bighealthjava.pages.im;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.veltefen.bighealthjava.R;
import com.veltefen.bighealthjava.base.BaseActivity;
import com.veltefen.bighealthjava.pages.im.helper.IBaseLiveListener;
import com.veltefen.bighealthjava.pages.im.helper.TUIKitLiveListenerManager;
import com.veltefen.bighealthjava.pages.im.thirdpush.OfflineMessageDispatcher;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.base.OfflineMessageBean;

public class IMChatActivity extends BaseActivity {
    private IMChatFragment mChatFragment;
    private ChatInfo mChatInfo;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_im_chat;
    }

    @Override
    protected void init(Bundle extras) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor only takes effect while this flag is set; both exist from Lollipop
            // on.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.color_ffffff));
        }
        Intent intent = getIntent();
        // The extras argument is replaced by the launch intent's extras, which later become the
        // fragment's arguments.
        extras = intent.getExtras();
        OfflineMessageBean entity = OfflineMessageDispatcher.parseOfflineMessage(intent);
        if (entity != null) {
            NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nm != null) {
                nm.cancelAll();
            }
        }
        if (entity != null) {
            // action 2: incoming call, action 1: open chat
            if (entity.action == 2) {
                startAVCall(entity);
                finish();
                return;
            } else if(entity.action == 1){
                mChatInfo = new ChatInfo();
                mChatInfo.setType(entity.chatType);
                mChatInfo.setId(entity.sender);
                mChatInfo.setChatName(entity.nickname);
                // Stored under the same key a normal launch uses, so the fragment reads both cases
                // the same way.
                extras.putSerializable("chatInfo", mChatInfo);
            }
        } else {
            mChatInfo = (ChatInfo) extras.getSerializable("chatInfo");
        }

        if (mChatInfo != null) {
            mChatFragment = new IMChatFragment();
            mChatFragment.setArguments(extras);
            // commitAllowingStateLoss lets the fragment be added even if the activity's state has
            // already been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.empty_view, mChatFragment).commitAllowingStateLoss();
            // The fragment receives the chat through its arguments bundle, so the field is no
            // longer needed here.
            mChatInfo = null;
        } else {
            finish();
        }
    }

    private void startAVCall(OfflineMessageBean entity) {
        // With no registered listener the call push is dropped, and the activity still finishes.
        IBaseLiveListener baseCallListener = TUIKitLiveListenerManager.getInstance().getBaseCallListener();
        if (baseCallListener != null) {
            baseCallListener.handleOfflinePushCall(entity);
        }
    }

}
