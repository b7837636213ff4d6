// Plain stand-in for Tencent's UI kit com.tencent.qcloud.tim.uikit.modules.conversation.ConversationListLayout:
// the UI kit is not served. Built in code.
package com.tencent.qcloud.tim.uikit.modules.conversation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tim.uikit.modules.conversation.base.ConversationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation list. Position 0 is a header row; conversation i sits at position i + 1 and
 * reports taps and long presses with that position.
 */
public class ConversationListLayout extends RecyclerView {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final ConversationAdapter adapter = new ConversationAdapter();
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public ConversationListLayout(Context context) {
        super(context);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
    }

    /** Shows the logged-in user's conversations. */
    void loadConversations() {
        // Takes a fresh copy from the in-memory store, so messages sent later appear only after
        // the next load; the UI kit fetches conversations from the IM server through a callback
        // instead.
        adapter.conversations = ConversationManagerKit.getInstance().getConversations();
        adapter.notifyDataSetChanged();
    }

    /** Takes the conversation shown at index off the list; the header stays. */
    void removeRow(int index) {
        adapter.conversations.remove(index);
        adapter.notifyItemRemoved(index + 1);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    /** Hears a tap on a conversation. */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, ConversationInfo messageInfo);
    }

    /** Hears a long press on a conversation. */
    public interface OnItemLongClickListener {
        void OnItemLongClick(View view, int position, ConversationInfo messageInfo);
    }

    private class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ConversationInfo> conversations = new ArrayList<>();

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_HEADER : TYPE_ITEM;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == TYPE_HEADER) {
                view = new View(parent.getContext());
                view.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
            } else {
                TextView item = new TextView(parent.getContext());
                item.setPadding(32, 24, 32, 24);
                item.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                view = item;
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (position == 0) {
                return;
            }
            ConversationInfo info = conversations.get(position - 1);
            List<String> messages = info.getMessages();
            ((TextView) holder.itemView).setText(info.getTitle() + "\n" + messages.get(messages.size() - 1));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, holder.getBindingAdapterPosition(), info);
                    }
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.OnItemLongClick(v, holder.getBindingAdapterPosition(), info);
                    }
                    return true;
                }
            });
        }

        @Override
        public int getItemCount() {
            return conversations.size() + 1;
        }
    }
}
