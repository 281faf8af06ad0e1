/*
 * Fills each row of an approved-participant list with an avatar, a display name, a purchase line,
 * a payment status and a call button. getView builds the purchase line from the optional sku JSON
 * and an amount divided by 100. It then picks the status text and colour from the user and payment
 * status codes. Parse failures are caught and logged, which leaves the affected text blank or at a
 * fallback. The list is set from outside through setList and read back through getList.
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
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxNetworkCircleImageView;
import com.alibaba.mobileim.gingko.model.lightservice.Lsstudentinfo;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.ui.common.CommonViewHolder;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LsStudentManagementApprovedAdapter extends BaseAdapter {

	private List<Lsstudentinfo> list = null;
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private CustomImageLoader mImageLoader;
	
	public LsStudentManagementApprovedAdapter(Context context) {
		super();
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		RequestQueue queue = Volley.newRequestQueue(IMChannel.getApplication());
		IMImageCache cache = IMImageCache.findOrCreateCache(IMChannel.getApplication(), Constants.imageRootPath);
		mImageLoader = new CustomImageLoader(queue,cache);
		mImageLoader.setBatchedResponseDelay(0);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A row is inflated only when there is no view to recycle, so every field below must be
		// set or hidden on each bind.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ls_student_management_list_common_item, parent, false);
		}

		CommonViewHolder holder = CommonViewHolder.get(convertView);
		
		WxNetworkCircleImageView imageView = (WxNetworkCircleImageView) holder.getView(R.id.image);
		TextView title = (TextView) holder.getView(R.id.title);
		TextView status = (TextView) holder.getView(R.id.status);
		TextView sku = (TextView) holder.getView(R.id.sku_contnet);
		TextView time = (TextView) holder.getView(R.id.time);
		TextView refuse = (TextView) holder.getView(R.id.refuse);
		TextView approved = (TextView) holder.getView(R.id.approve);
		TextView content = (TextView) holder.getView(R.id.content);
		TextView call = (TextView) holder.getView(R.id.call);
		
		final Lsstudentinfo info = list.get(position);
		//显示标题 显示名称，已消费：已预订\免费预约 线下支付 线上支付
		String showtitle = null;
		// An empty name falls back to the buyer nick, shortened by AccountUtils.
		if (!TextUtils.isEmpty(info.getName())) {
			showtitle = info.getName();
		} else {
			showtitle = AccountUtils.getShortUserID(info.getBuyerNick());
		}
		title.setText(showtitle);
		//显示sku或者售价
		if (!TextUtils.isEmpty(info.getSku())) {
			StringBuilder builder = new StringBuilder();
			sku.setVisibility(View.VISIBLE);
			// A property contributes only when it carries both propertyText and valueText, and it
			// adds its valueText plus a space. For example, one property with valueText "L" gives
			// the prefix "L ". A malformed sku is logged, and whatever was appended before the
			// failure is kept.
			try {
				JSONObject jo = new JSONObject(info.getSku());
				JSONArray propertiesarray = jo.getJSONArray("properties");
				for (int i = 0; i < propertiesarray.length(); i++) {
					JSONObject skuitem = propertiesarray.getJSONObject(i);
					if (skuitem.has("propertyText")		&& skuitem.has("valueText")) {
						builder.append(skuitem.optString("valueText") + " ");
					}
				}
			} catch (Exception e) {
				WxLog.e("WxRuntimeException", e.getMessage(), e);
			}
			String priceString;
			// Amount is divided by 100 and then split across buyers. "3000" with buyNum 2 gives
			// "¥15.00 x2人", zero gives "免费" and an empty amount no price.
			if (TextUtils.isEmpty(info.getAmount())) {
				priceString = "";
			} else if (Double.compare(Double.parseDouble(info.getAmount()) / 100,0) != 0) {
				priceString = String.format("¥%.2f", Double
						.parseDouble(info.getAmount())
						/ (100 * info.getBuyNum()));
			} else {
				priceString = "免费";
			}
			sku.setText(builder.toString() + priceString + " x"+ info.getBuyNum() + "人");
		} else {
			// Uses the same price rule as the branch above, but without an sku prefix.
			String priceString;
			if (TextUtils.isEmpty(info.getAmount())) {
				priceString = "";
			} else if (Double.compare(Double.parseDouble(info.getAmount()) / 100, 0) != 0) {
				priceString = String.format("¥%.2f", Double
						.parseDouble(info.getAmount())
						/ (100 * info.getBuyNum()));
			} else {
				priceString = "免费";
			}
			sku.setVisibility(View.VISIBLE);
			sku.setText(priceString + " x" + info.getBuyNum() + "人");
		}
		
		// These four views are hidden on every bind, and nothing in this adapter shows them again.
		refuse.setVisibility(View.GONE);
		approved.setVisibility(View.GONE);
		time.setVisibility(View.GONE);
		content.setVisibility(View.GONE);
		
		// Both codes must parse as integers; otherwise the outer catch logs the error and blanks
		// the status.
		try {
			int paystatus = Integer.parseInt(info.getPaymentStatus());
			int userstatus = Integer.parseInt(info.getUserStatus());
			// User status 11 takes priority over the payment code. With a settlement time in epoch
			// milliseconds, the text names the month, day and hour, with the month adding 1
			// because Calendar counts from zero. An unparsable time falls back to the plain
			// consumed text.
			if (userstatus == 11) {//已消费
				if (!TextUtils.isEmpty(info.getSettlementTime())) {
					try {
					    Calendar calendar = Calendar.getInstance();
					    calendar.setTimeInMillis(Long.parseLong(info.getSettlementTime()));
					    String endTime = (1 + calendar.get(Calendar.MONTH)) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日" + calendar.get(Calendar.HOUR_OF_DAY) + "点";
					    status.setText("将于" + endTime + "到账");
					} catch (Exception e) {
						status.setText("已消费");
					}
	            } else {
	            	status.setText("已消费");
	            }
				status.setTextColor(Color.parseColor("#44B935"));//绿色
			} else {//未消费
				// Payment codes -998 and 2 both show the booked text in green.
				if (paystatus == -998) {//线下支付
					status.setText("已预订");
					status.setTextColor(Color.parseColor("#44B935"));//绿色
				} else if (paystatus == 2) {//线上支付
					status.setText("已预订");
					status.setTextColor(Color.parseColor("#44B935"));//绿色
				} else if (paystatus == -999) {//免费预约
					if (!TextUtils.isEmpty(info.getAmount()) && Long.valueOf(info.getAmount()) == 0) {
						status.setText("已预订");
						status.setTextColor(Color.parseColor("#44B935"));//绿色
					} else {
						status.setText(mContext.getResources().getString(R.string.pay_offline));
						status.setTextColor(Color.parseColor("#fb5c42"));//橙色
					}
				} else {
					// Any other payment code shows no status text.
					status.setText("");
				}
			}
		} catch (Exception e) {
			WxLog.e("WxRuntimeException", e.getMessage(), e);
			status.setText("");
		}
		
		imageView.setEnable(true);
		imageView.setImageUrl(info.getAvatar(),mImageLoader);
		// A new listener is attached on each bind, so it captures this row's info rather than that
		// of the row the view last showed. It logs a click statistic and then opens the dialer
		// with the buyer's phone. Failures from startActivity, such as no dialer being available,
		// are logged.
		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TBS.Adv.ctrlClicked("Page_QFW_AudienceList_Checked", CT.Button, "QFW_Click_Phone");
				try {
					Intent intent = new Intent(Intent.ACTION_DIAL);  
					Uri data = Uri.parse("tel:" + info.getBuyerPhone());  
					intent.setData(data);  
					mContext.startActivity(intent);
				} catch (Exception e) {
					WxLog.e("WxRuntimeException", e.getMessage(), e);
				}
			}
		});
		return convertView;
	}

	public List<Lsstudentinfo> getList() {
		return list;
	}

	/**
	 * Stores the reference only and does not notify observers, so a refresh must be requested
	 * separately.
	 */
	public void setList(List<Lsstudentinfo> list) {
		this.list = list;
	}
}
