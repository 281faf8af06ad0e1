/*
 * Backs the message ListView and shows the newest message first: display position 0 maps to the
 * last list element, and the last position maps to the first. For each row, the message's JSON
 * detail content is parsed into a QuestionMsgItem, and its avatar, title and content are shown
 * together with the receive time. The list is stored by reference, not copied, so changes its
 * owner makes appear after notifyDataSetChanged.
 */
package com.alibaba.mobileim.questions.questionMsg;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.fundamental.widget.WxRoundedNetworkImageView;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.IPluginNotifyMessage;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class QuestionMsgAdapter extends BaseAdapter {

    private Context mContext;
    private List<IMessage> mList;
    private LayoutInflater mInflater;
/**
 * Formats receive times to the minute in the device's default time zone.
 */
private SimpleDateFormat mSimpleDateFormat;

    private CustomImageLoader mImageLoader;



    /**
     * Each adapter builds its own Volley queue and image loader over the shared on-disk image
     * cache.
     */
    public QuestionMsgAdapter(Context mContext, List list) {
        super();
        this.mContext = mContext;
        this.mList = list;
        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RequestQueue queue = Volley.newRequestQueue(IMChannel.getApplication());
        IMImageCache imageCache = IMImageCache.findOrCreateCache(IMChannel.getApplication(),
                Constants.imageRootPath);
        mImageLoader = new CustomImageLoader(queue, imageCache);
        mImageLoader.setBatchedResponseDelay(0);//立即加载本地缓存数据
        mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of failing.
        return this.mList != null ? this.mList.size() : 0;
    }

    @Override
    public Object getItem(final int i) {
        // Returns the element with the same reversal that getView applies.
        return this.mList.get(this.mList.size() - 1 - i);
    }

    @Override
    public long getItemId( final int i) {
        // The id is the raw display position, not the index of the reversed element.
        return i;
    }

    @Override
    public View getView( final int pos,  View convertView, final ViewGroup viewGroup) {
        ViewHolder holder = null;
        // Views are inflated and looked up only when no recycled row is offered; recycled rows
        // reuse the holder stored in their tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = this.mInflater.inflate(R.layout.question_msg_item_layout,viewGroup,false);
            holder.msgAvatarIv = (WxRoundedNetworkImageView) convertView.findViewById(R.id.msg_avatar_iv);
            holder.msgNameTv = (TextView) convertView.findViewById(R.id.msg_name_tv);
            holder.msgActionTv = (TextView) convertView.findViewById(R.id.msg_action_tv);
            holder.msgContentTv = (TextView) convertView.findViewById(R.id.msg_content_tv);
            holder.msgTimeTv = (TextView) convertView.findViewById(R.id.msg_time_tv);

            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();
        //pos reverse
        int aimPosition = mList.size()-1-pos;
        // Every element is cast to a plugin notify message, so the list must hold only that kind.
        IPluginNotifyMessage message = (IPluginNotifyMessage) mList.get(aimPosition);
        if(message != null){
            String detailContent = message.getDetailContent(); //json String
            QuestionMsgItem item = new QuestionMsgItem();
            item.unpack(detailContent);
            String avatar = item.avatar;
            if(!TextUtils.isEmpty(avatar)){
                if(!avatar.startsWith("http")){
                    avatar = "http:" + avatar;
                }
            }
            // The same loading drawable serves as both the placeholder and the error image.
            holder.msgAvatarIv.setDefaultImageResId(R.drawable.pic_loading);
            holder.msgAvatarIv.setErrorImageResId(R.drawable.pic_loading);
            holder.msgAvatarIv.setImageUrlEnabled(avatar,mImageLoader);

            holder.msgContentTv.setText(item.content);

            holder.msgActionTv.setText(item.title);


            long receiveTime = message.getReceiveTime();
            // The receive time is treated as seconds and scaled to the milliseconds Date expects,
            // for example 1500 becomes 1500000.
            receiveTime = receiveTime * 1000;
            String s = mSimpleDateFormat.format(new Date(receiveTime));
            holder.msgTimeTv.setText(s);
        }

        return convertView;
    }

    private class ViewHolder {
        WxRoundedNetworkImageView msgAvatarIv;
        TextView msgNameTv;
        TextView msgActionTv;
        TextView msgContentTv;
        TextView msgTimeTv;
    }
}
