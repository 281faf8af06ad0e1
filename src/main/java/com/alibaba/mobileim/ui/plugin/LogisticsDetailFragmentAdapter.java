/*
 * Binds a list of logistics tracking nodes to list rows drawn as a vertical timeline. getView
 * inflates a row, or reuses one through a ViewHolder kept in the view's tag, and first resets the
 * row's visibility toggles. It then picks the colours, the icon and which connector lines show
 * from the node's place in the list. Any node whose flag is set to something other than 1 is
 * restyled as an error. A mobile number found in the node text appears as a tappable view whose
 * tag carries the number, and this adapter, as that view's click listener, opens the dialer with
 * it.
 */
package com.alibaba.mobileim.ui.plugin;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.logistics.LogisticsNodeList;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.Util;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.List;

/**
 * 物流Adapter
 *
 */
public class LogisticsDetailFragmentAdapter extends BaseAdapter implements
		View.OnClickListener {
	private static final String TAG = "LogisticsDetailFragmentAdapter";
	private List<LogisticsNodeList> mlist;
	private Context mContext;
	/**
	 * Colours are resolved once in the constructor, so getView does no resource lookups per row.
	 */
	private int blackColor;
	private int greyColor;
	private int redColor;

	/**
	 * Caches a row's child views; it is stored as the row's tag so a recycled row skips every
	 * findViewById.
	 */
	static class ViewHolder {
		ImageView logisticsTimeLineTop;
		ImageView logisticsTimeLineBottom;
		ImageView logisticsIcon;
		TextView msgTextView;
		TextView publisherView;
		TextView timeTextView;
		TextView phoneNum;
	}

	/**
	 * The list is kept by reference, so later changes to it appear after notifyDataSetChanged.
	 */
	public LogisticsDetailFragmentAdapter(Context context,
										  List<LogisticsNodeList> lNodeList) {
		mContext = context;
		mlist = lNodeList;
		blackColor = mContext.getResources().getColor(R.color.black);
		greyColor = mContext.getResources().getColor(R.color.logistics_grey);
		redColor = mContext.getResources().getColor(R.color.order_price_color);
	}

	public int getCount() {
		return mlist != null ? mlist.size() : 0;
	}

	public Object getItem(int position) {
		return mlist == null || position < 0 || position >= mlist.size() ? null
				: mlist.get(position);
	}

	/**
	 * Every row reports id 0, so ids never tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.logistics_msg_item, parent, false);
			holder = new ViewHolder();
			holder.logisticsTimeLineTop = (ImageView) convertView
					.findViewById(R.id.logistics_timeline_top);
			holder.logisticsTimeLineBottom = (ImageView) convertView
					.findViewById(R.id.logistics_timeline_bottom);
			holder.logisticsIcon = (ImageView) convertView
					.findViewById(R.id.logistics_icon);
			holder.msgTextView = (TextView) convertView
					.findViewById(R.id.logistics_msg);
			holder.publisherView = (TextView) convertView
					.findViewById(R.id.logistics_error_publisher);
			holder.timeTextView = (TextView) convertView
					.findViewById(R.id.logistics_msg_time);
			holder.phoneNum = (TextView) convertView
					.findViewById(R.id.phone_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// With no list or an out-of-range position, the method returns null before the holder is
		// touched.
		if (mlist == null || mlist.size() <= 0 || position < 0
				|| position >= mlist.size())
			return null;
		// A recycled row still has the previous node's visibilities, so every toggle is reset
		// first; otherwise a phone or publisher view could carry over to a row that has none.
		resetViewHolder(holder);
		LogisticsNodeList logisticsNodeList = mlist.get(position);
		String nodeDesc = logisticsNodeList.getNodeDesc();
		// The phone view is shown only when a number is found, and its tag carries that number to
		// onClick.
		String phoneNum = Util.getMobileNumFromString(nodeDesc);
		if (phoneNum != null) {
			holder.phoneNum.setVisibility(View.VISIBLE);
			holder.phoneNum.setText(phoneNum);
			holder.phoneNum.setTag(phoneNum);
			holder.phoneNum.setOnClickListener(this);
		}
		holder.msgTextView.setText(nodeDesc);
		holder.timeTextView.setText(logisticsNodeList.getNodeTime());
		// Styling follows position: a lone node gets the blue icon and no connectors. The first of
		// several is black with only the lower connector, the last is grey with only the upper
		// one, and middle nodes are grey with both. For three nodes that gives row 0 bottom only,
		// row 1 both and row 2 top only, so the connectors join adjacent icons.
		if (mlist.size() == 1) {
			holder.logisticsIcon.setImageResource(R.drawable.logistics_blue);
		} else if (position == 0) {
			holder.msgTextView.setTextColor(blackColor);
			holder.timeTextView.setTextColor(blackColor);
			holder.publisherView.setTextColor(blackColor);
			holder.logisticsTimeLineBottom.setVisibility(View.VISIBLE);
			holder.logisticsIcon.setImageResource(R.drawable.logistics_blue);
		} else if (position == mlist.size() - 1) {
			holder.msgTextView.setTextColor(greyColor);
			holder.timeTextView.setTextColor(greyColor);
			holder.publisherView.setTextColor(greyColor);
			holder.logisticsTimeLineTop.setVisibility(View.VISIBLE);
			holder.logisticsIcon.setImageResource(R.drawable.logistics_grey);
		} else {
			holder.msgTextView.setTextColor(greyColor);
			holder.timeTextView.setTextColor(greyColor);
			holder.publisherView.setTextColor(greyColor);
			holder.logisticsTimeLineTop.setVisibility(View.VISIBLE);
			holder.logisticsTimeLineBottom.setVisibility(View.VISIBLE);
			holder.logisticsIcon.setImageResource(R.drawable.logistics_grey);
		}

		// A non-null flag other than 1 overrides the positional style with the error icon and red
		// message text, and adds the prefixed publisher line only when a publisher is present.
		if (null != logisticsNodeList.getFlag()
				&& Integer.valueOf(logisticsNodeList.getFlag()) != 1) {
			holder.logisticsIcon.setImageResource(R.drawable.logistics_error);
			holder.msgTextView.setTextColor(redColor);
			if (!TextUtils.isEmpty(logisticsNodeList.getPublisher())) {
				holder.publisherView.setVisibility(View.VISIBLE);
				holder.publisherView.setText(mContext
						.getString(R.string.logistics_publisher)
						+ logisticsNodeList.getPublisher());
			}
		}
		return convertView;
	}

	/**
	 * INVISIBLE keeps the connectors' layout space, whereas GONE removes the publisher and phone
	 * views from layout entirely.
	 */
	private void resetViewHolder(ViewHolder holder) {
		if (holder != null) {
			holder.logisticsTimeLineTop.setVisibility(View.INVISIBLE);
			holder.logisticsTimeLineBottom.setVisibility(View.INVISIBLE);
			holder.publisherView.setVisibility(View.GONE);
			holder.phoneNum.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the phone view registers this listener. Each click is counted before dialing.
		// ACTION_DIAL opens the dialer pre-filled rather than placing the call; when no app
		// handles it, the exception is logged and the same failure toast appears as for a missing
		// number.
		if(v.getId() == R.id.phone_num) {
			String phoneNum = (String) v.getTag();
			TBS.Adv.ctrlClicked("WangXin_LogisticsDetail", CT.Button, "ContactCouriers");
			if (phoneNum != null) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ phoneNum));
				try {
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					WxLog.w(TAG, e);
					NotificationUtils.showToast(R.string.call_logistics_man_fail, mContext);
				}
			} else {
				NotificationUtils.showToast(R.string.call_logistics_man_fail, mContext);
			}
		}
	}
}
