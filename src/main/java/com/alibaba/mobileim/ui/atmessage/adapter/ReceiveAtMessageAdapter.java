package com.alibaba.mobileim.ui.atmessage.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.tribe.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The @ messages of a tribe: who wrote, what, when, and whether it is still unread. A click hands
 * the row, tagged with its message under the row's id, to the OnItemClickListener.
 */
public class ReceiveAtMessageAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(View v);
    }

    public interface UpdateUICallback {
        void updateUI();
    }

    private final Context mContext;
    private final YWConversation mConversation;
    private final String mUserId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private List<YWMessage> mMessageList;
    private OnItemClickListener mOnItemClickListener;
    private UpdateUICallback mUpdateUICallback;

    public ReceiveAtMessageAdapter(Context context, List<YWMessage> messageList, YWConversation conversation, String userId,
                                   UserContext userContext) {
        mContext = context;
        mMessageList = messageList == null ? new ArrayList<YWMessage>() : messageList;
        mConversation = conversation;
        mUserId = userId;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setUpdateUICallback(UpdateUICallback callback) {
        mUpdateUICallback = callback;
    }

    public List<YWMessage> getMessageList() {
        return mMessageList;
    }

    public void notifyDataSetChanged(List<YWMessage> messageList) {
        if (messageList != null) {
            mMessageList = messageList;
        }
        notifyDataSetChanged();
    }

    /**
     * Reads the @ messages of the conversation again off the main thread, then shows them and asks
     * the page to update.
     */
    public void notifyDataSetChangedWithAsyncLoad() {
        if (mConversation == null) {
            notifyDataSetChanged();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<YWMessage> list = mConversation.getAtMsgInConversation(mUserId, 1);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (list != null) {
                            mMessageList = list;
                        }
                        if (mUpdateUICallback != null) {
                            mUpdateUICallback.updateUI();
                        } else {
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        }, "ReceiveAtMessageLoad").start();
    }

    /**
     * Marks every message shown as read.
     */
    public void markAllRead() {
        for (YWMessage message : mMessageList) {
            if (message instanceof Message) {
                ((Message) message).setAtMsgHasRead(true);
            }
        }
    }

    @Override
    public int getCount() {
        return mMessageList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMessageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder(mContext);
            convertView = holder.root;
            convertView.setId(R.id.at_msg_item);
            convertView.setTag(holder);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(v);
                    }
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        YWMessage message = mMessageList.get(position);
        convertView.setTag(convertView.getId(), message);
        String name = message.getAuthorUserName();
        if (TextUtils.isEmpty(name)) {
            name = AccountUtils.getShortUserID(message.getAuthorId());
        }
        holder.name.setText(name);
        holder.time.setText(IMUtil.getFormatTimeNew(message.getTime(), 0));
        holder.content.setText(message.getContent());
        boolean read = message instanceof Message && ((Message) message).isAtMsgHasRead();
        holder.state.setText(read ? "已读" : "未读");
        holder.state.setTextColor(read ? 0xff999999 : 0xffff6600);
        return convertView;
    }

    private static class ViewHolder {
        final LinearLayout root;
        final TextView name;
        final TextView time;
        final TextView content;
        final TextView state;

        ViewHolder(Context context) {
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(padding, padding, padding, padding);
            LinearLayout top = new LinearLayout(context);
            name = new TextView(context);
            name.setTextColor(0xff333333);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            top.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            state = new TextView(context);
            state.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            state.setPadding(padding, 0, padding, 0);
            top.addView(state);
            time = new TextView(context);
            time.setTextColor(0xff999999);
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            top.addView(time);
            root.addView(top);
            content = new TextView(context);
            content.setTextColor(0xff666666);
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            content.setMaxLines(3);
            content.setEllipsize(TextUtils.TruncateAt.END);
            content.setPadding(0, padding / 2, 0, 0);
            root.addView(content);
        }
    }
}
