/*
 * Binds each Lsstudentinfo in the paging list to a shared row layout that shows an applicant's
 * title, enroll time, avatar, optional remark, a SKU and price line and a payment-status label.
 * The approve and refuse buttons send the row's trade record id to
 * LsActPresenter.servantAuditCandidate. On a SUCCESS reply the adapter replaces its whole data set
 * with the returned need-approve list, redraws, and sends a local broadcast so receivers can
 * update their counts. The canOperate flag is read on every bind and decides whether the two
 * buttons are hidden. A call button opens the dialer with the buyer's phone number.
 */
package com.alibaba.mobileim.ui.lightservice.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxNetworkCircleImageView;
import com.alibaba.mobileim.fundamental.widget.paginglistview.PagingBaseAdapter;
import com.alibaba.mobileim.gingko.model.lightservice.Lsstudentinfo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.buyerdetail.StudentListInfo;
import com.alibaba.mobileim.gingko.presenter.lightservice.LsActPresenter;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.ui.common.CommonViewHolder;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LsStudentManagementNeedToApproveAdapter extends PagingBaseAdapter<Lsstudentinfo> {
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Defaults to false, so approve and refuse stay hidden until setCanOperate(true) is called.
     */
    private boolean canOperate = false;

    //圆角图片
    private CustomImageLoader mImageLoader;

    /**
     * The Volley queue and the image cache under Constants.imageRootPath are built from the
     * application context, not the passed Context, and each adapter instance creates its own
     * queue.
     */
    public LsStudentManagementNeedToApproveAdapter(Context context) {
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
        // A null item list counts as empty rather than failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // With no items the boxed position comes back, so callers can't assume the result is an
        // Lsstudentinfo.
        return items != null ? items.get(position) : Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever setData replaces the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so the text and visibility set below overwrite whatever the previous
        // row left on a reused view.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.ls_student_management_list_common_item, parent, false);
        }
        CommonViewHolder viewHolder = CommonViewHolder.get(convertView);
        WxNetworkCircleImageView avatarView = viewHolder.getView(R.id.image);
        TextView title = viewHolder.getView(R.id.title);
        TextView content = viewHolder.getView(R.id.content);
        TextView skuContent = viewHolder.getView(R.id.sku_contnet);
        TextView time = viewHolder.getView(R.id.time);
        final TextView refuse = viewHolder.getView(R.id.refuse);
        final TextView approve = viewHolder.getView(R.id.approve);
        TextView status = viewHolder.getView(R.id.status);
        TextView call = viewHolder.getView(R.id.call);

        final Lsstudentinfo info = items.get(position);
        // Falls back to the short user id from the buyer nick when the display name is empty; the
        // buyer name fills the second slot of the format string.
        title.setText(String.format(mContext.getResources().getString(R.string.people_wants_enrolled_in_activity_one),
                (!TextUtils.isEmpty(info.getName())) ? info.getName() : AccountUtils.getShortUserID(info.getBuyerNick()), info.getBuyerName()));

        time.setText(getTimeStringByLong(info.getEnrollDate()));
        avatarView.setImageUrl(info.getAvatar(), mImageLoader);
        avatarView.setEnable(true);


        // An empty or null remark hides the line with GONE so it takes no space in the row.
        if (!TextUtils.isEmpty(info.getRemark())) {
            content.setText(info.getRemark());
            content.setVisibility(View.VISIBLE);
        } else {
            content.setVisibility(View.GONE);
        }

        // The SKU is JSON with a properties array. The valueText of each entry that has both
        // propertyText and valueText is appended with a trailing space, so
        // {"properties":[{"propertyText":"Size","valueText":"L"}]} gives the prefix "L ".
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
            // The amount is divided by 100 before the zero test, and the shown price is per
            // person. Amount "2500" with buyNum 2 gives 2500 / 200 = ¥12.50, so the line reads "L
            // ¥12.50 x2人". A zero amount gives the literal 免费, and an empty amount gives no price
            // text.
            String price = TextUtils.isEmpty(info.getAmount()) ? "" : (Double.compare(Double.parseDouble(info.getAmount()) / 100, 0.0) != 0) ?
                    String.format("¥%.2f", Double.parseDouble(info.getAmount()) / (100 * info.getBuyNum())) : "免费";
            skuContent.setText(builder.toString() + price + " x" + info.getBuyNum() + "人");
        } else {
            // Same price rule as the SKU branch; without a SKU the line holds only price and head
            // count, e.g. "¥12.50 x2人".
            String price = TextUtils.isEmpty(info.getAmount()) ? "" : (Double.compare(Double.parseDouble(info.getAmount()) / 100, 0.0) != 0) ?
                    String.format("¥%.2f", Double.parseDouble(info.getAmount()) / (100 * info.getBuyNum())) : "免费";
            skuContent.setVisibility(View.VISIBLE);
            skuContent.setText(price + " x" + info.getBuyNum() + "人");
        }

        // A null or non-numeric payment status lands in the catch and leaves the label blank.
        try {
            int paymentStatus = Integer.parseInt(info.getPaymentStatus());
            if (paymentStatus == -998) {
                status.setText(mContext.getResources().getString(R.string.free));
                status.setTextColor(Color.parseColor("#44B935"));
            } else if (paymentStatus == 2) {
                status.setText(mContext.getResources().getString(R.string.has_paid));
                status.setTextColor(Color.parseColor("#44B935"));
            } else if (paymentStatus == -999) {
                if (!TextUtils.isEmpty(info.getAmount()) && Long.valueOf(info.getAmount()) == 0) {
                    status.setText(mContext.getResources().getString(R.string.free));
                    status.setTextColor(Color.parseColor("#44B935"));
                } else {
                    status.setText(mContext.getResources().getString(R.string.pay_offline));
                    status.setTextColor(Color.parseColor("#fb5c42"));
                }
            } else if (paymentStatus == 8) {
                status.setText(mContext.getResources().getString(R.string.has_paid_to_account));
                status.setTextColor(Color.parseColor("#44B935"));
            } else if (paymentStatus == 9) {
                status.setText(mContext.getResources().getString(R.string.unfrozen_tip));
                status.setTextColor(Color.parseColor("#44B935"));
            } else {
                status.setText("");
            }
        } catch (Exception e) {
            WxLog.e("WxRuntimeException", e.getMessage(), e);
            status.setText("");
        }

        // The listener captures this row's info and is replaced on each bind, so a recycled view
        // always acts on its current row.
        approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TBS.Adv.ctrlClicked("Page_QFW_AudienceList_WaitForCheck", CT.Button, "QFW_Click_Pass");
                // When offline it only shows the net_null toast, and no request is sent.
                if(!NetworkUtil.isNetworkAvailable(mContext)){
                    NotificationUtils.showToast(R.string.net_null, mContext);
                    return;
                }
                // The presenter takes a JSON array of trade record ids as a string, here holding a
                // single id such as "[12345]".
                JSONArray ids = new JSONArray();
                ids.put(Long.valueOf(info.getTradeRecordId()));
                // Approve passes 2 here and refuse passes 3. Otherwise the two handlers differ
                // only in tracking name, broadcast action and toast texts.
                LsActPresenter.getInstance().servantAuditCandidate(ids.toString(), 2, new IWxCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        // The reply is read as a message string plus a StudentListInfo; a result
                        // of any other length is ignored with no toast.
                        if (result != null && result.length == 2) {
                            String msg = (String) result[0];
                            if (msg.equals("SUCCESS")) {
                                StudentListInfo studentListInfo = (StudentListInfo) result[1];
                                // The server's need-approve list replaces the adapter data
                                // wholesale instead of removing just this row.
                                setData(studentListInfo.getNeedApprove());
                                notifyDataSetChanged();
                                // A local broadcast reaches only receivers in this app process
                                // that are registered for this action string.
                                Intent intent = new Intent("actionUpdateTitleNumForApprove");
                                LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(intent);
                                NotificationUtils.showToast(R.string.approve_success, mContext);
                            } else if (msg.equals("FAILURE")) {
                                NotificationUtils.showToast(R.string.approve_failure, mContext);
                            } else {
                                // Any message other than SUCCESS or FAILURE is shown to the user
                                // as received.
                                NotificationUtils.showToast(msg, mContext);
                            }
                        }
                    }
                    @Override
                    public void onProgress(int progress) {

                    }
                    @Override
                    public void onError(int code, String info) {

                    }
                });
            }
        });

        refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TBS.Adv.ctrlClicked("Page_QFW_AudienceList_WaitForCheck", CT.Button, "QFW_Click_Reject");
                if(!NetworkUtil.isNetworkAvailable(mContext)){
                    NotificationUtils.showToast(R.string.net_null, mContext);
                    return;
                }
                JSONArray ids = new JSONArray();
                ids.put(Long.valueOf(info.getTradeRecordId()));
                // Same flow as approve, but with 3, the refuse toasts and the
                // actionUpdateTitleNumForRefuse broadcast.
                LsActPresenter.getInstance().servantAuditCandidate(ids.toString(), 3, new IWxCallback() {
                    @Override
                    public void onSuccess(Object... result) {
                        if (result != null && result.length == 2) {
                            String msg = (String) result[0];
                            if (msg.equals("SUCCESS")) {
                                StudentListInfo studentListInfo = (StudentListInfo) result[1];
                                setData(studentListInfo.getNeedApprove());
                                notifyDataSetChanged();
                                Intent intent = new Intent("actionUpdateTitleNumForRefuse");
                                LocalBroadcastManager.getInstance(IMChannel.getApplication()).sendBroadcast(intent);
                                NotificationUtils.showToast(R.string.refuse_success, mContext);
                            } else if (msg.equals("FAILURE")) {
                                NotificationUtils.showToast(R.string.refuse_failure, mContext);
                            } else {
                                NotificationUtils.showToast(msg, mContext);
                            }
                        }
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onError(int code, String info) {

                    }
                });

            }
        });
        // When canOperate is false both buttons are greyed, made unclickable and taken out of the
        // layout with GONE.
        if (!canOperate) {
            approve.setBackgroundResource(R.drawable.ls_button_bg_grey);
            approve.setClickable(false);
            approve.setVisibility(View.GONE);
            refuse.setBackgroundResource(R.drawable.ls_button_bg_grey);
            refuse.setClickable(false);
            refuse.setVisibility(View.GONE);

        }
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call.
        // A failure, such as no app handling the intent, is logged instead of crashing.
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TBS.Adv.ctrlClicked("Page_QFW_AudienceList_WaitForCheck", CT.Button, "QFW_Click_Phone");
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
     * Formats epoch milliseconds as yyyy-MM-dd HH:mm in the device's default time zone, which
     * Locale.CHINA does not change. Calendar.MONTH is zero-based, hence month + 1: January is 0
     * and prints "01".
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

    public boolean isCanOperate() {
        return canOperate;
    }

    /**
     * Applies from the next bind, so rows already drawn change only after the list redraws.
     */
    public void setCanOperate(boolean canOperate) {
        this.canOperate = canOperate;
    }

    /**
     * Adds 0.5 before truncating, to round to the nearest pixel: 3dp at density 1.5 is 4.5 + 0.5 =
     * 5px.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
