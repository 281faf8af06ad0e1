/*
 * Lists ShoppingTopic entries for selection, each row showing the topic picture, name and
 * participant count. Counts above 10000 are shortened to a figure in ten-thousands with a suffix.
 * The name colour depends on isAllow. Pictures load through a Volley ImageLoader that the
 * constructor builds over an IMImageCache.
 */
package com.alibaba.mobileim.ui.shoppingCircle.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.shoppingCircle.ShoppingTopic;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;

import java.util.List;

/**
 * @Description: 选择话题Adapter
 */
public class SelectShoppingTopicAdapter extends WwAsyncBaseAdapter {

    /**
     * Must be non-null; entries may be null, and such rows are then left unbound.
     */
    private List<ShoppingTopic> mList;
    private Context mContext;
    private ImageLoader mImageLoader;

    public SelectShoppingTopicAdapter(Context context, List<ShoppingTopic> mList) {
        this.mList = mList;
        this.mContext = context;
        RequestQueue mQueue = Volley.newRequestQueue(IMChannel.getApplication());
        IMImageCache imageCache = IMImageCache.findOrCreateCache(mContext, Constants.imageRootPath);
        mImageLoader = new ImageLoader(mQueue, imageCache);
        mImageLoader.setBatchedResponseDelay(0);
    }

    @Override
    public void loadAsyncTask() {

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // The row is inflated without a parent, so the inflater applies no parent layout
            // parameters to the row's root.
            convertView = View.inflate(mContext, R.layout.shoppingcircle_select_shopping_topic_item, null);
            holder.selectTopicIv = (WXNetworkImageView) convertView.findViewById(R.id.select_topic_iv);
            holder.selectTopicIv.setEnable(true);
            holder.topicName = (TextView) convertView.findViewById(R.id.topic_name);
            holder.topicPeopleCount = (TextView) convertView.findViewById(R.id.topic_people_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ShoppingTopic topic = mList.get(position);
        // A null topic leaves the recycled row's previous picture, name and count in place.
        if (topic != null) {
            holder.selectTopicIv.setPlaceHoldImageResId(R.drawable.aliwx_default_photo);
            holder.selectTopicIv.setImageUrl(topic.getPicture(), mImageLoader);
            holder.topicName.setText(topic.getName());
            int topicCount = topic.getParticipants();
            String text = null;
            // Exactly 10000 takes the else branch and prints as 10000.
            if (topicCount > 10000) {
                // Integer division first drops the last three digits, then dividing by 10000.0
                // gives the shown figure. For example, 12345 becomes 12000, then 1.2. Likewise,
                // 15999 gives 1.5, because the digits are cut off, not rounded.
                double t = topicCount / 1000 * 1000;
                text = String.valueOf(t / 10000.0);
                text = text + "万";
            } else {
                text = String.valueOf(topicCount);
            }
            holder.topicPeopleCount.setText(text);
            // The colour is set in both branches so a recycled row does not keep the colour of the
            // topic it showed before.
            if (topic.isAllow()){
            	holder.topicName.setTextColor(mContext.getResources().getColor(R.color.common_text_color));
            }else{
            	holder.topicName.setTextColor(mContext.getResources().getColor(R.color.one_secondary_text_black_color));
            }
        }

        return convertView;
    }

    private class ViewHolder {
        WXNetworkImageView selectTopicIv;
        TextView topicName;
        TextView topicPeopleCount;
    }
}
