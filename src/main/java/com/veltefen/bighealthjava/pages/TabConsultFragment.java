/*
 * Shows the instant-messaging conversation list and a button that opens a chat with the user's
 * assigned dietitian. On view creation it sets up the ConversationLayout and logs the stored user
 * id into TUIKit. On each resume it reinitializes the list, restyles and hides its title bar, sets
 * click and long-click listeners again and loads the dietitian avatar. The button and the list
 * rows both build a ChatInfo and pass it to IMChatActivity under the same "chatInfo" extra key.
 */
package com.veltefen.bighealthjava.pages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.veltefen.bighealthjava.R;
import com.veltefen.bighealthjava.base.BaseFragment;
import com.veltefen.bighealthjava.common.Const;
import com.veltefen.bighealthjava.common.GenerateTestUserSig;
import com.veltefen.bighealthjava.common.PreferenceHelper;
import com.veltefen.bighealthjava.pages.im.IMChatActivity;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout;
import com.tencent.qcloud.tim.uikit.base.IUIKitCallBack;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.base.DraftInfo;

public class TabConsultFragment extends BaseFragment {
    private ConversationLayout conversationLayout;
    private TitleBarLayout titleBarLayout;
    private ImageView dietitianAvator;
    private TextView contactDietitian;
    /**
     * One builder serves every delete dialog: each long press sets its items again, replacing the
     * previous item listener, and calls create() to get a new dialog from it.
     */
    private AlertDialog.Builder alertDialog;
    @Override
    protected void init(Bundle savedInstanceState) {
        alertDialog =new AlertDialog.Builder(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        conversationLayout = view.findViewById(R.id.conversation_layout);
        // initDefault must run before conversation_title can be looked up inside the layout;
        // onResume runs it again on every return to the tab.
        conversationLayout.initDefault();
        titleBarLayout = conversationLayout.findViewById(R.id.conversation_title);
        // The stored user id is both the login identity and the input to the signature generator;
        // a failed login is only printed to standard output, and a successful one triggers nothing
        // more here.
        String userId = PreferenceHelper.getString(Const.BH_USER_ID);
        TUIKit.login(userId, GenerateTestUserSig.genTestUserSig(userId), new IUIKitCallBack() {
            @Override
            public void onError(String module, int code, String desc) {
                System.out.println("login error errcode = " + code + "; errmessage = " + desc);
            }

            @Override
            public void onSuccess(Object data) {

            }
        });

        dietitianAvator = view.findViewById(R.id.avatar_img);
        contactDietitian = view.findViewById(R.id.contact_dietitian_txt);
        contactDietitian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chat opens only when a dietitian id has been stored; an empty stored id
                // shows a toast instead.
                if (PreferenceHelper.getString(Const.BH_DIETITIAN_ID).length() > 0) {
                    // The chat target comes entirely from preferences: a one-to-one type, an empty
                    // group type, the stored dietitian id and name, and a new empty draft.
                    ChatInfo chatInfo = new ChatInfo();
                    // 1 = one-to-one chat
                    chatInfo.setType(1);
                    chatInfo.setGroupType("");
                    chatInfo.setId(PreferenceHelper.getString(Const.BH_DIETITIAN_ID));
                    chatInfo.setChatName(PreferenceHelper.getString(Const.BH_DIETITIAN_NAME));
                    DraftInfo draftInfo = new DraftInfo();
                    chatInfo.setDraft(draftInfo);

                    Intent intent = new Intent(getContext(), IMChatActivity.class);
                    intent.putExtra("chatInfo", chatInfo);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else {
                    showToast(getContext(), "暂无营养师");
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_consult;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title bar is hidden and has its title, left group and right icon cleared on each
        // resume, after initDefault has reset the layout.
        conversationLayout.initDefault();
        titleBarLayout.setVisibility(View.GONE);
        titleBarLayout.setMinimumHeight(80);
        titleBarLayout.setTitle("", ITitleBarLayout.POSITION.MIDDLE);
        titleBarLayout.getLeftGroup().setVisibility(View.GONE);
        titleBarLayout.setBackgroundColor(Color.parseColor("#08c2a9"));
        titleBarLayout.getRightIcon().setVisibility(View.GONE);


        // Position 0 opens nothing. Any other row opens a group chat (type 2, with the row's group
        // type) or a one-to-one chat (type 1, with an empty group type), carrying the row's id,
        // title and draft.
        conversationLayout.getConversationList().setOnItemClickListener(new ConversationListLayout.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, ConversationInfo messageInfo) {
                System.out.println("---->>>> position = " + position);
                if (position != 0) {
                    ChatInfo chatInfo = new ChatInfo();
                    // 2 = group chat, 1 = one-to-one chat
                    chatInfo.setType(messageInfo.isGroup() ? 2 : 1);
                    chatInfo.setGroupType(messageInfo.isGroup() ? messageInfo.getGroupType() : "");

                    chatInfo.setId(messageInfo.getId());
                    chatInfo.setChatName(messageInfo.getTitle());
                    chatInfo.setDraft(messageInfo.getDraft());

                    Intent intent = new Intent(getContext(), IMChatActivity.class);
                    intent.putExtra("chatInfo", chatInfo);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });

        conversationLayout.getConversationList().setOnItemLongClickListener(new ConversationListLayout.OnItemLongClickListener() {
            @Override
            public void OnItemLongClick(View view, int position, ConversationInfo messageInfo) {
                System.out.println("---->>>>> LongClick position = " + position+messageInfo.getConversationId());
                alertDialog.setItems(new String[]{"删除"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.out.println("---->>>>> which = " + which);
                        if (which == 0) {
                            // The delete call gets one less than the reported position: a long
                            // press on position 3 deletes at index 2 together with that row's
                            // ConversationInfo.
                            conversationLayout.deleteConversation(position - 1, messageInfo);
                        }
                    }
                }).create().show();
            }
        });
        // The avatar loads only when a URL is stored, centre-cropped with a 120 px corner radius;
        // otherwise the ImageView keeps what the layout gave it.
        if (!TextUtils.isEmpty(PreferenceHelper.getString(Const.BH_DIETITIAN_AVATAR))) {
            Glide.with(getActivity()).load(PreferenceHelper.getString(Const.BH_DIETITIAN_AVATAR)).apply(new RequestOptions()
                    .transform(new CenterCrop(), new RoundedCorners(120))).into(dietitianAvator);
        }

    }

}
