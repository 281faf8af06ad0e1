/*
 * Binds a list of student records for the rejected-students screen into rows of a shared list-item
 * layout. The constructor prepares an image loader for the avatars, and setList supplies the data
 * that getCount and getView read. Each row shows a name, an options-and-price line built from the
 * record's SKU JSON and amount, a fixed-color status label chosen from a numeric status code, and
 * a call button that opens the phone dialer for the buyer's number.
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

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LsStudentManagementRefusedAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Lsstudentinfo> list;
	private CustomImageLoader mImageLoader;

	/**
	 * Creates a new Volley request queue and an image cache under the app's image root for each
	 * adapter instance, and asks the loader not to hold back batched responses, so avatars are
	 * delivered as soon as they load.
	 */
	public LsStudentManagementRefusedAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		final RequestQueue mRequestQueue = Volley.newRequestQueue(IMChannel
				.getApplication());
		IMImageCache cache = IMImageCache.findOrCreateCache(
				IMChannel.getApplication(), Constants.imageRootPath);
		mImageLoader = new CustomImageLoader(mRequestQueue, cache);
		mImageLoader.setBatchedResponseDelay(0);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, which keeps getView from being reached before setList has
		// supplied data.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return list != null ? list.get(arg0) : arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.ls_student_management_list_common_item, parent,
					false);
		}

		CommonViewHolder holder = CommonViewHolder.get(convertView);
		WxNetworkCircleImageView image = holder.getView(R.id.image);
		TextView title = holder.getView(R.id.title);
		TextView content = holder.getView(R.id.content);
		TextView skuContent = holder.getView(R.id.sku_contnet);
		TextView time = holder.getView(R.id.time);
		final TextView refuse = holder.getView(R.id.refuse);
		final TextView approve = holder.getView(R.id.approve);
		TextView status = holder.getView(R.id.status);
		TextView call = holder.getView(R.id.call);

		// getView does not check for a null list itself; it relies on getCount having returned
		// zero in that case.
		final Lsstudentinfo info = list.get(position);
		// When the record has no name, the title falls back to the short form of the buyer nick.
		title.setText(!TextUtils.isEmpty(info.getName()) ? info.getName()
				: AccountUtils.getShortUserID(info.getBuyerNick()));
		// These views belong to the shared item layout and are always hidden here; the hiding is
		// repeated on every bind because recycled views may arrive with them visible.
		refuse.setVisibility(View.GONE);
		approve.setVisibility(View.GONE);
		time.setVisibility(View.GONE);
		content.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(info.getSku())) {
			StringBuilder builder = new StringBuilder();
			skuContent.setVisibility(View.VISIBLE);
			try {
				// Only entries in "properties" that carry both propertyText and valueText
				// contribute, each as its valueText plus a space, so values "A" and "B" give "A B
				// ". If parsing fails, the error is logged and whatever was appended before the
				// failure is kept.
				JSONObject jsonObject = new JSONObject(info.getSku());
				JSONArray jsonArray = jsonObject.getJSONArray("properties");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject secondJsonObj = jsonArray.getJSONObject(i);
					if (secondJsonObj.has("propertyText")
							&& secondJsonObj.has("valueText")) {
						builder.append(secondJsonObj.optString("valueText")
								+ " ");
					}
				}
			} catch (Exception e) {
				WxLog.e("WxRuntimeException", e.getMessage(), e);
			}
			String unitPrice;
			// getAmount() is a total in cents; an empty one shows no price. Unit price =
			// amount / (100 × buyNum): amount "2500" with buyNum 5 gives ¥5.00.
			double price = TextUtils.isEmpty(info.getAmount()) ? 0 : Double.parseDouble(info.getAmount()) / 100;
			double ret = price - 0;
			if (TextUtils.isEmpty(info.getAmount())) {
				unitPrice = "";
			} else if (Double.compare(ret, 0) != 0) {
				unitPrice = String.format("¥%.2f", Double.parseDouble(info
						.getAmount())
						/ (100L * info.getBuyNum()));
			} else {
				unitPrice = "免费";
			}
			skuContent.setText(builder.toString() + unitPrice + " x"
					+ info.getBuyNum() + "人");
		} else {
			// This branch has no SKU, so the line carries only the price and the buyer count.
			String unitPrice;
			double price = TextUtils.isEmpty(info.getAmount()) ? 0 : Double.parseDouble(info.getAmount()) / 100;
			double ret = price - 0;
			if (TextUtils.isEmpty(info.getAmount())) {
				unitPrice = "";
			} else if (Double.compare(ret, 0) != 0) {
				unitPrice = String.format("¥%.2f", Double.parseDouble(info
						.getAmount())
						/ (100L * info.getBuyNum()));
			} else {
				unitPrice = "免费";
			}
			skuContent.setVisibility(View.VISIBLE);
			skuContent.setText(unitPrice + " x" + info.getBuyNum() + "人");
		}
		try {
			// Codes 3 through 10 each map to a fixed label. Any other code, or a status that is
			// null or not numeric, leaves the label empty, so a recycled row never keeps the
			// previous row's text.
			switch (Integer.parseInt(info.getUserStatus())) {
			case 3:
				status.setText("审核不通过");
				break;
			case 4:
				status.setText("取消报名");
				break;
			case 6:
				status.setText("审核超时");
				break;
			case 5:
				status.setText("取消活动");
				break;
			case 7:
				status.setText("小二冻结");
				break;
			case 8:
				status.setText("支付超时");
				break;
			case 10:
				status.setText("系统关闭");
				break;
			case 9:
				status.setText("核销超时");
				break;
			default:
				status.setText("");
				break;
			}
		} catch (Exception e) {
			WxLog.e("WxRuntimeException", e.getMessage(), e);
			status.setText("");
		}
		status.setTextColor(Color.parseColor("#fb5c42"));
		image.setEnable(true);
		image.setImageUrl(info.getAvatar(), mImageLoader);
		call.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click is reported to the statistics tracker before the dialer intent is
				// built.
				TBS.Adv.ctrlClicked("Page_QFW_AudienceList_Rejected", CT.Button, "QFW_Click_Phone");
				try {
					Intent intent = new Intent(Intent.ACTION_DIAL);
					intent.setData(Uri
							.parse("tel:" + info.getBuyerPhone()));
					// Uses ACTION_DIAL, which only opens the dialer prefilled with the number and
					// does not place the call. A failure to start it, such as no activity handling
					// the intent, is logged and swallowed.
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
	 * Only replaces the reference and does not notify; callers must call notifyDataSetChanged for
	 * the list to redraw.
	 */
	public void setList(List<Lsstudentinfo> list) {
		this.list = list;
	}

}
