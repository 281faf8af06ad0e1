/*
 * Renders a list of logistics tracking steps as a vertical timeline, and lets the user dial a
 * phone number found in a step's text. The constructor resolves three text colours once. getView
 * then inflates or recycles a row, clears its optional parts through resetViewHolder, and styles
 * it by position: the first row is black with a blue icon, and later rows are grey. Rows whose
 * error flag is not 1 switch to an error icon and red message text. The adapter itself is the
 * click listener for each phone label, and onClick reads the number back from the label's tag to
 * start the dialer.
 */
package com.alibaba.mobileim.ui.plugin.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.plugin.LogisticsTransferMsg;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.Util;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.List;

public class LogisticsAdapter extends BaseAdapter implements View.OnClickListener{
    private static final String TAG = "LogisticsAdapter";
    /**
     * Backing list, held by reference; a null list gives a count of zero.
     */
    private List<LogisticsTransferMsg> mlist = null;
    private int blackColor;
    private int greyColor;
    private int redColor;
    private Context mContext;
    
    public LogisticsAdapter(Context context,List<LogisticsTransferMsg> list){
        mContext = context;
        mlist = list;
        // Colours are looked up once here, so each bind only sets a stored int.
        blackColor = mContext.getResources().getColor(R.color.black) ;
        greyColor = mContext.getResources().getColor(R.color.logistics_grey);
        redColor = mContext.getResources().getColor(R.color.order_price_color);
    }
    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return mlist != null ? mlist.size() : 0;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        if(mlist != null && position >= 0 && position < mlist.size()){
            return mlist.get(position);
        }else{
            return null;
        }
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows cache their child views in a ViewHolder stored as the view's tag, and recycled
        // rows fetch it back, so the tag must stay that holder.
        if(convertView == null){
            convertView = View.inflate(mContext, R.layout.logistics_msg_item, null);
            holder = new ViewHolder();
            holder.logisticsTimeLineTop = (ImageView)convertView.findViewById(R.id.logistics_timeline_top);
            holder.logisticsTimeLineBottom = (ImageView)convertView.findViewById(R.id.logistics_timeline_bottom);
            holder.logisticsIcon = (ImageView)convertView.findViewById(R.id.logistics_icon);
            holder.msgTextView = (TextView)convertView.findViewById(R.id.logistics_msg);
            holder.publisherView = (TextView)convertView.findViewById(R.id.logistics_error_publisher);
            holder.timeTextView = (TextView)convertView.findViewById(R.id.logistics_msg_time);
            holder.phoneNum = (TextView)convertView.findViewById(R.id.phone_num);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        if (mlist != null && mlist.size() > 0 && position >= 0 && position < mlist.size()) {
            // A recycled row keeps the visibility it had for its last position, so the timeline
            // segments, the publisher label and the phone label are reset first and then re-shown
            // only where this step needs them.
            resetViewHolder(holder);
            LogisticsTransferMsg transferMsg = mlist.get(position);
            String msg = transferMsg.getTransferMsg();
            // The phone label appears only when a number is found in the message; the number is
            // kept as the label's tag because onClick receives just the view.
            String phoneNum = Util.getMobileNumFromString(msg);
            if(phoneNum != null){
                holder.phoneNum.setVisibility(View.VISIBLE);
                holder.phoneNum.setText(phoneNum);
                holder.phoneNum.setTag(phoneNum);
                holder.phoneNum.setOnClickListener(this);
            }
            holder.msgTextView.setText(msg);
            holder.timeTextView.setText(transferMsg.getTime());
            // Timeline shape by position, e.g. with three steps: row 0 shows only the lower
            // segment, row 1 shows both and row 2 shows only the upper, so the segments join into
            // one line. A single step shows neither segment and only sets the blue icon.
            if (mlist.size() == 1) {
                // 取出的物流信息只有一条的情况
                holder.logisticsIcon.setImageResource(R.drawable.logistics_blue);
            } else if (position == 0) {
                // 置顶条目
                holder.msgTextView.setTextColor(blackColor);
                holder.timeTextView.setTextColor(blackColor);
                holder.publisherView.setTextColor(blackColor);
                holder.logisticsTimeLineBottom.setVisibility(View.VISIBLE);
                holder.logisticsIcon.setImageResource(R.drawable.logistics_blue);
            } else if (position == mlist.size() - 1) {
                // 最后一条置灰的情况
                holder.msgTextView.setTextColor(greyColor);
                holder.timeTextView.setTextColor(greyColor);
                holder.publisherView.setTextColor(greyColor);
                holder.logisticsTimeLineTop.setVisibility(View.VISIBLE);
                holder.logisticsIcon.setImageResource(R.drawable.logistics_grey);
            } else {
                // 处于中间条目的显示情况
                holder.msgTextView.setTextColor(greyColor);
                holder.timeTextView.setTextColor(greyColor);
                holder.publisherView.setTextColor(greyColor);
                holder.logisticsTimeLineTop.setVisibility(View.VISIBLE);
                holder.logisticsTimeLineBottom.setVisibility(View.VISIBLE);
                holder.logisticsIcon.setImageResource(R.drawable.logistics_grey);
            }
            // 物流信息异常的情况
            if (transferMsg.getErrorFlag() != 1) {
                holder.logisticsIcon.setImageResource(R.drawable.logistics_error);
                holder.msgTextView.setTextColor(redColor);
                // The publisher line is shown only when a publisher is given, prefixed by the
                // localised label text.
                if(!TextUtils.isEmpty(transferMsg.getErrorPublisher())){
                    holder.publisherView.setVisibility(View.VISIBLE);
                    holder.publisherView.setText(mContext.getString(R.string.logistics_publisher)
                            + transferMsg.getErrorPublisher());
                }
            }
        }else{
            // Positions outside the list return no view.
            convertView = null;
        }
        return convertView;
    }
    
    /**
     * Timeline segments become INVISIBLE, so they keep their layout space, while the publisher and
     * phone labels become GONE and take no space.
     */
    private void resetViewHolder(ViewHolder holder) {
        if(holder != null){
            holder.logisticsTimeLineTop.setVisibility(View.INVISIBLE);
            holder.logisticsTimeLineBottom.setVisibility(View.INVISIBLE);
            holder.publisherView.setVisibility(View.GONE);
            holder.phoneNum.setVisibility(View.GONE);
        }
        
    }

    static class ViewHolder{
        ImageView logisticsTimeLineTop;
        ImageView logisticsTimeLineBottom;
        ImageView logisticsIcon;
        TextView msgTextView;
        TextView publisherView;
        TextView timeTextView;
        TextView phoneNum;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Only the phone label is handled, and the click is recorded as a statistics event before
        // dialing.
        int id = v.getId();
        if(id == R.id.phone_num){
            final String phoneNum = (String) v.getTag();
            TBS.Adv.ctrlClicked(
                    "WangXin_LogisticsDetail",
                    CT.Button,
                    "ContactCouriers");
            if (phoneNum != null) {
                // ACTION_DIAL opens the dialer with the number filled in rather than placing the
                // call; if no app handles it, or the tag held no number, a failure toast is shown
                // instead.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
                try{
                    mContext.startActivity(intent);
                }catch(ActivityNotFoundException e){
                    WxLog.w(TAG, e);
                    NotificationUtils.showToast(R.string.call_logistics_man_fail,mContext);
                }
            } else {
                NotificationUtils.showToast(R.string.call_logistics_man_fail,mContext);
            }
        }
        
    }
}
