/*
 * Binds each Lsstudentinfo awaiting payment to the same row layout the approve list uses, filling
 * in title, enroll time, avatar, SKU and price line and optional remark. The status label is fixed
 * to the literal 待付款, and the approve and refuse buttons are hidden on every bind, so the dial
 * button is the only action. The title, price rule and time format match the approve adapter's
 * code.
 */
package com.alibaba.mobileim.ui.lightservice.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxNetworkCircleImageView;
import com.alibaba.mobileim.fundamental.widget.paginglistview.PagingBaseAdapter;
import com.alibaba.mobileim.gingko.model.lightservice.Lsstudentinfo;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.gingko.utils.LsTbsWrapper;
import com.alibaba.mobileim.ui.common.CommonViewHolder;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LsStudentManagementNeedToPayAdapter extends PagingBaseAdapter<Lsstudentinfo> {
    private LayoutInflater mInflater;
    private Context mContext;

    //圆角图片
    private CustomImageLoader mImageLoader;

    /**
     * Builds its own Volley queue and the shared-path image cache from the application context,
     * not the passed Context.
     */
    public LsStudentManagementNeedToPayAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);

        RequestQueue mQueue = Volley.newRequestQueue(IMChannel.getApplication());
        IMImageCache cache = IMImageCache.findOrCreateCache(IMChannel.getApplication(), Constants.imageRootPath);
        mImageLoader = new CustomImageLoader(mQueue, cache);
        // Disable batch requests.
        mImageLoader.setBatchedResponseDelay(0);
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position when the item list is null.
        return items != null ? items.get(position) : Integer.valueOf(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused rows are overwritten below, including the status text and the button visibility.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ls_student_management_list_common_item, parent, false);
        }
        CommonViewHolder viewHolder = CommonViewHolder.get(convertView);
        WxNetworkCircleImageView avatarView = viewHolder.getView(R.id.image);
        TextView title = viewHolder.getView(R.id.title);
        TextView skuContent = viewHolder.getView(R.id.sku_contnet);
        TextView content = viewHolder.getView(R.id.content);
        TextView time = viewHolder.getView(R.id.time);
        TextView refuse = viewHolder.getView(R.id.refuse);
        TextView approve = viewHolder.getView(R.id.approve);
        TextView status = viewHolder.getView(R.id.status);
        TextView call = viewHolder.getView(R.id.call);

        final Lsstudentinfo info = items.get(position);
        // Uses the display name, or else the short user id from the buyer nick, with the buyer
        // name as the second format argument.
        title.setText(String.format(mContext.getResources().getString(R.string.people_wants_enrolled_in_activity_one),
                (!TextUtils.isEmpty(info.getName())) ? info.getName() : AccountUtils.getShortUserID(info.getBuyerNick()), info.getBuyerName()));

        time.setText(getTimeStringByLong(info.getEnrollDate()));
        avatarView.setImageUrl(info.getAvatar(), mImageLoader);
        avatarView.setEnable(true);

        // Appends the valueText of each properties entry that has both propertyText and valueText,
        // each followed by a space; a parse failure is logged and the partial prefix is kept.
        if (!TextUtils.isEmpty(info.getSku())) {
            StringBuilder builder = new StringBuilder();
            skuContent.setVisibility(View.VISIBLE);
            try {
                JSONObject jsonObject = new JSONObject(info.getSku());
                JSONArray jsonArray = jsonObject.getJSONArray("properties");

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    if (object.has("propertyText") && object.has("valueText")) {
                        builder.append(object.optString("valueText") + " ");
                    }
                }
            } catch (Exception e) {
                WxLog.e("WxRuntimeException", e.getMessage(), e);
            }
            // Per-person price: amount "2500" with buyNum 2 shows "¥12.50 x2人". A zero amount
            // shows 免费, and an empty amount shows no price.
            String price = TextUtils.isEmpty(info.getAmount()) ? "" : (Double.compare(Double.parseDouble(info.getAmount()) / 100, 0.0) != 0) ?
                    String.format("¥%.2f", Double.parseDouble(info.getAmount()) / (100 * info.getBuyNum())) : "免费";
            skuContent.setText(builder.toString() + price + " x" + info.getBuyNum() + "人");
        } else {
            String price = TextUtils.isEmpty(info.getAmount()) ? "" : (Double.compare(Double.parseDouble(info.getAmount()) / 100, 0.0) != 0) ?
                    String.format("¥%.2f", Double.parseDouble(info.getAmount()) / (100 * info.getBuyNum())) : "免费";
            skuContent.setVisibility(View.VISIBLE);
            skuContent.setText(price + " x" + info.getBuyNum() + "人");
        }

        // An empty remark is hidden with GONE.
        if (!TextUtils.isEmpty(info.getRemark())) {
            content.setText(info.getRemark());
            content.setVisibility(View.VISIBLE);
        } else {
            content.setVisibility(View.GONE);
        }
        // The status is constant here, with no payment-status lookup as in the approve list.
        status.setText("待付款");
        status.setTextColor(Color.parseColor("#FB5C42"));
        // Hidden on every bind, so a row recycled from any earlier state shows neither button.
        approve.setVisibility(View.GONE);
        refuse.setVisibility(View.GONE);


        // Opens the dialer with the buyer's number filled in; failures are logged rather than
        // thrown.
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tracking goes through LsTbsWrapper under the WaitForPay page name instead of
                // calling TBS directly.
                LsTbsWrapper.ctrlClickedButton("Page_QFW_AudienceList_WaitForPay", "QFW_Click_Phone");
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + info.getBuyerPhone()));
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    WxLog.e("WxRuntimeException", e.getMessage(), e);
                }

            }
        });
        return convertView;
    }


    /**
     * Formats epoch milliseconds as yyyy-MM-dd HH:mm in the default time zone; month + 1 corrects
     * Calendar's zero-based month.
     */
    private String getTimeStringByLong(Long time) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTimeInMillis(time);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        return year + "-" + String.format("%02d", month + 1) + "-" + String.format("%02d", day) + " " + String.format("%02d", hour) + ":" + String.format("%02d", minute);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 3dp at density 1.5 gives 5px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
