/*
 * Robolectric tests of the home screen's consult tab and the IM chat screen. openConsultTab stores
 * the user and dietitian preferences that the tab reads, builds IndexActivity, selects tab 1 and
 * waits for the tab's views. The other helpers find views by child position, so they break if
 * those layouts change order. The tests cover the IM login, the dietitian avatar and chat intent,
 * messages reaching the conversation list, long-press deletion, the toast shown when no dietitian
 * is set, and how IMChatActivity handles offline-push intents.
 */
package com.veltefen.bighealthjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.call.CallListener;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.conversation.ConversationManagerKit;
import com.veltefen.bighealthjava.common.Const;
import com.veltefen.bighealthjava.common.PreferenceHelper;
import com.veltefen.bighealthjava.pages.IndexActivity;
import com.veltefen.bighealthjava.pages.im.IMChatActivity;
import com.veltefen.bighealthjava.pages.im.helper.TUIKitLiveListenerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsultChatTest {

    /** Stores the user and dietitian as the login does, then opens the home screen's 咨询 tab. */
    private static ActivityController<IndexActivity> openConsultTab(String userId, String dietitianId,
            String dietitianName, String avatar) {
        TestSupport.startServers();
        // Must run before the puts below, because PreferenceHelper's static preferences stay null
        // until it is initialised.
        PreferenceHelper.init(RuntimeEnvironment.getApplication());
        PreferenceHelper.putString(Const.BH_USER_ID, userId);
        PreferenceHelper.putString(Const.BH_DIETITIAN_ID, dietitianId);
        PreferenceHelper.putString(Const.BH_DIETITIAN_NAME, dietitianName);
        PreferenceHelper.putString(Const.BH_DIETITIAN_AVATAR, avatar);
        // The preferences are written before the activity is built, so it finds them when it is
        // created.
        ActivityController<IndexActivity> index = Robolectric.buildActivity(IndexActivity.class).setup();
        TabLayout tabs = index.get().findViewById(R.id.tab_layout);
        tabs.getTabAt(1).select();
        // The tab fills in its views after it is selected, so the test waits rather than reading
        // them straight away.
        TestSupport.waitUntil(() -> index.get().findViewById(R.id.contact_dietitian_txt) != null);
        return index;
    }

    private static RecyclerView list(IndexActivity index) {
        // Expects the conversation list to be child 1 of conversation_layout.
        return (RecyclerView) ((ViewGroup) index.findViewById(R.id.conversation_layout)).getChildAt(1);
    }

    /** The row the list shows at position, after a layout pass. */
    private static View row(RecyclerView list, int position) {
        // Runs the posted main-thread work first, so adapter changes are applied before the layout
        // pass.
        shadowOf(Looper.getMainLooper()).idle();
        // RecyclerView creates rows only during layout, so a fixed 480 by 800 pass gives it room
        // to bind the first rows. A position that is absent or not laid out yields null, which the
        // deletion test relies on.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The chat screen's view: name, messages, then the input row. */
    private static ViewGroup chatView(IMChatActivity chat) {
        return (ViewGroup) ((ViewGroup) chat.findViewById(R.id.empty_view)).getChildAt(0);
    }

    private static IMChatActivity launchChat(Intent intent) {
        return Robolectric.buildActivity(IMChatActivity.class, intent).setup().get();
    }

    private static ChatInfo chat(String id, String name) {
        ChatInfo chatInfo = new ChatInfo();
        // Type 1 is the chat type that every dietitian-chat intent is checked for below.
        chatInfo.setType(1);
        chatInfo.setId(id);
        chatInfo.setChatName(name);
        return chatInfo;
    }

    @Test
    public void consultTabLogsInLoadsTheAvatarAndOpensTheDietitianChat() {
        ActivityController<IndexActivity> index = openConsultTab("1007", "9001", "王营养师",
                Const.HOST + "img/avatar.png?dietitian");
        // Opening the tab logs the stored user id into IM.
        assertEquals("1007", V2TIMManager.getInstance().getLoginUser());

        // The layout's default image gives way to the loaded one, which may already be in.
        ImageView avatar = index.get().findViewById(R.id.avatar_img);
        // Compares against the layout's default mipmap through HomeTest.resId, so the wait ends
        // only once a different drawable is set.
        TestSupport.waitUntil(() -> avatar.getDrawable() != null && HomeTest.resId(avatar) != R.mipmap.ic_avator);

        index.get().findViewById(R.id.contact_dietitian_txt).performClick();
        Intent next = TestSupport.nextStarted(index.get());
        assertEquals(IMChatActivity.class.getName(), next.getComponent().getClassName());
        ChatInfo chatInfo = (ChatInfo) next.getSerializableExtra("chatInfo");
        assertEquals("9001", chatInfo.getId());
        assertEquals("王营养师", chatInfo.getChatName());
        assertEquals(1, chatInfo.getType());
    }

    @Test
    public void aMessageSentInTheChatIsKeptAndItsConversationOpensFromTheList() {
        ActivityController<IndexActivity> index = openConsultTab("1101", "9101", "李营养师", "");
        index.get().findViewById(R.id.contact_dietitian_txt).performClick();
        Intent open = TestSupport.nextStarted(index.get());
        // Stops the home screen as the chat screen would; the later restart and resume make it
        // reload its list.
        index.pause().stop();

        IMChatActivity chat = launchChat(open);
        ViewGroup chatView = chatView(chat);
        assertEquals("李营养师", ((TextView) chatView.getChildAt(0)).getText().toString());
        ViewGroup inputRow = (ViewGroup) chatView.getChildAt(2);
        ((EditText) inputRow.getChildAt(0)).setText("血糖偏高怎么办");
        inputRow.getChildAt(1).performClick();
        // After sending, the message text appears in the chat view's child 1.
        assertEquals("血糖偏高怎么办", ((TextView) chatView.getChildAt(1)).getText().toString());
        chat.finish();

        index.restart().resume();
        RecyclerView list = list(index.get());
        // Row 0 is the list header, so the first conversation is at position 1.
        TextView item = (TextView) row(list, 1);
        assertTrue(item.getText().toString().contains("李营养师"));
        assertTrue(item.getText().toString().contains("血糖偏高怎么办"));

        item.performClick();
        ChatInfo reopened = (ChatInfo) TestSupport.nextStarted(index.get()).getSerializableExtra("chatInfo");
        assertEquals("9101", reopened.getId());
        assertEquals("李营养师", reopened.getChatName());
        assertEquals(1, reopened.getType());
    }

    /**
     * Login and logout results are not checked, so both callbacks do nothing.
     */
    private static final V2TIMCallback IGNORED = new V2TIMCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError(int code, String desc) {
        }
    };

    @Test
    public void aMessageTheDietitianSendsReachesTheUsersConsultList() {
        // Logs in as the dietitian and sends to user 1104, then logs out before openConsultTab
        // logs that user in, so the message is already stored when the list loads.
        V2TIMManager.getInstance().login("9301", "sig", IGNORED);
        ConversationManagerKit.getInstance().sendMessage(chat("1104", "用户"), "记得测血糖");
        V2TIMManager.getInstance().logout(IGNORED);
        ActivityController<IndexActivity> index = openConsultTab("1104", "9301", "孙营养师", "");
        String item = ((TextView) row(list(index.get()), 1)).getText().toString();
        // The row is expected to begin with the sender's id 9301 rather than the stored dietitian
        // name; the text goes into the failure message.
        assertTrue(item, item.startsWith("9301") && item.contains("记得测血糖"));
    }

    @Test
    public void longPressDeletesTheRowBelowTheHeaderAndNoDietitianToasts() {
        V2TIMManager.getInstance().login("1102", "sig", IGNORED);
        ConversationManagerKit.getInstance().sendMessage(chat("9201", "赵营养师"), "早上好");
        ConversationManagerKit.getInstance().sendMessage(chat("9202", "钱营养师"), "晚上好");
        // Empty dietitian values make the contact button show a toast instead of opening a chat.
        ActivityController<IndexActivity> index = openConsultTab("1102", "", "", "");
        RecyclerView list = list(index.get());
        assertTrue(((TextView) row(list, 2)).getText().toString().startsWith("赵营养师"));

        row(list, 2).performLongClick();
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("删除", menu.getItems()[0].toString());
        menu.clickOnItem(0);
        // The deleted row is gone at once, and the pause and resume show that it stays gone after
        // the list reloads.
        assertNull(row(list, 2));
        index.pause().resume();
        assertNull(row(list, 2));
        assertTrue(((TextView) row(list, 1)).getText().toString().startsWith("钱营养师"));

        index.get().findViewById(R.id.contact_dietitian_txt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No activity may be started; the toast text is the only result.
        assertNull(shadowOf(index.get()).getNextStartedActivity());
        assertEquals("暂无营养师", TestSupport.toastText());
    }

    @Test
    public void offlinePushOpensTheSendersChatHandsCallsOnAndFinishesWithoutAChat() {
        openConsultTab("1103", "", "", "");

        Intent message = new Intent(RuntimeEnvironment.getApplication(), IMChatActivity.class)
                .putExtra("ext", "{\"action\":1,\"chatType\":1,\"sender\":\"9103\",\"nickname\":\"周营养师\"}");
        // Action 1 is a message push: the chat opens for the sender, with the nickname as its
        // title, and stays open.
        IMChatActivity chat = launchChat(message);
        assertFalse(chat.isFinishing());
        assertEquals("周营养师", ((TextView) chatView(chat).getChildAt(0)).getText().toString());

        Intent call = new Intent(RuntimeEnvironment.getApplication(), IMChatActivity.class)
                .putExtra("ext", "{\"action\":2,\"chatType\":1,\"sender\":\"9104\",\"nickname\":\"吴营养师\"}");
        // Action 2 is a call: the screen passes the payload to the call listener registered with
        // TUIKitLiveListenerManager and finishes, and the listener records the call's sender.
        assertTrue(launchChat(call).isFinishing());
        CallListener listener = (CallListener) TUIKitLiveListenerManager.getInstance().getBaseCallListener();
        assertEquals("9104", listener.getLastCall().sender);

        Intent none = new Intent(RuntimeEnvironment.getApplication(), IMChatActivity.class)
                .putExtra("ext", "");
        // An empty "ext" makes parseOfflineMessage return null, so the screen finishes without
        // opening a chat.
        assertTrue(launchChat(none).isFinishing());
    }
}
