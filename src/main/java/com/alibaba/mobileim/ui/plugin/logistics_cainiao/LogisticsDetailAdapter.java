/*
 * Binds a list of trace entries to a vertical timeline in a RecyclerView. Each row has a dot and a
 * line segment below it. The first row gets dark text and a larger blue dot, the last row drops
 * the segment below, and all other rows use a small grey dot. After the description text is set,
 * each URL span in it gets a NoUnderlineSpan with the same URL over the same range. The activity
 * is used only as the context for dp-to-pixel conversion.
 */
package com.alibaba.mobileim.ui.plugin.logistics_cainiao;

import android.app.Activity;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.graphic.NoUnderlineSpan;
import com.alibaba.mobileim.gingko.model.logistics_cainiao.detail.FullTraceDetail;
import com.alibaba.mobileim.gingko.utility.CommonUtil;

import java.util.List;

public class LogisticsDetailAdapter extends RecyclerView.Adapter<LogisticsDetailAdapter.ItemViewHolder> {
	private static final String	TAG			= "LogisticsDetailAdapter";
	/**
	 * Stored as passed in. getItemCount treats null as empty, but onBindViewHolder indexes it
	 * without a null check.
	 */
	private List<FullTraceDetail>		mTraceList	= null;// 数据列表
	private Activity			activity	= null;

	/**
	 * Takes a raw List, so the element type is not checked here; an element that is not a
	 * FullTraceDetail fails at the typed read in onBindViewHolder.
	 */
	LogisticsDetailAdapter(Activity activity, List mTraceList) {
		this.activity = activity;
		this.mTraceList = mTraceList;
	}

	public static final class ItemViewHolder extends RecyclerView.ViewHolder {
		public ImageView	mLogisticsTimelineBottom;
		public ImageView	mLogisticsIcon;
		public RelativeLayout	mMsgLayout;
		public TextView		mLogisticsMsg;
		public TextView		mLogisticsMsgTime;

		public ItemViewHolder(View itemView) {
			super(itemView);
			this.mLogisticsTimelineBottom = (ImageView) itemView.findViewById(R.id.logistics_timeline_bottom);
			this.mLogisticsIcon = (ImageView) itemView.findViewById(R.id.logistics_icon);
			this.mMsgLayout = (RelativeLayout) itemView.findViewById(R.id.msg_layout);
			this.mLogisticsMsg = (TextView) itemView.findViewById(R.id.logistics_msg);
			this.mLogisticsMsgTime = (TextView) itemView.findViewById(R.id.logistics_msg_time);
		}
	}

	@Override
	public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.logistics_detail_item, parent, false);
		return new ItemViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ItemViewHolder holder, int position) {
		// Holders are recycled, so every branch sets the text color, icon, dot size, left margin,
		// line image and line visibility; if a branch skipped one, the row would keep that setting
		// from whatever row last used the holder.
		if (0 == position) {
			// 第一条信息：高亮显示
			holder.mLogisticsMsg.setTextColor(Color.parseColor("#333333"));
			holder.mLogisticsIcon.setImageResource(R.drawable.circle_blue);
			// The first-row dot is 9 dp wide with a 26 dp margin, while the others are 7 dp with
			// 27 dp. Their centres still line up: 26 + 4.5 = 27 + 3.5 = 30.5 dp.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mLogisticsIcon.getLayoutParams();
			params.height = CommonUtil.dip2px(activity, 9f);
			params.width = CommonUtil.dip2px(activity, 9f);
			params.leftMargin = CommonUtil.dip2px(activity, 26f);
			holder.mLogisticsTimelineBottom.setImageResource(R.drawable.line_grey);
			holder.mLogisticsTimelineBottom.setVisibility(View.VISIBLE);
			// A one-item list is both first and last, so it keeps the highlight but hides the line
			// below.
			if (position == mTraceList.size() - 1) {
				holder.mLogisticsTimelineBottom.setVisibility(View.GONE);
			}
		} else if (position == mTraceList.size() - 1) {
			// 最后一条信息：不显示底部时间轴
			holder.mLogisticsMsg.setTextColor(Color.parseColor("#999999"));
			holder.mLogisticsIcon.setImageResource(R.drawable.circle_grey);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mLogisticsIcon.getLayoutParams();
			params.height = CommonUtil.dip2px(activity, 7f);
			params.width = CommonUtil.dip2px(activity, 7f);
			holder.mLogisticsTimelineBottom.setImageResource(R.drawable.line_grey);
			params.leftMargin = CommonUtil.dip2px(activity, 27f);
			holder.mLogisticsTimelineBottom.setVisibility(View.GONE);
		} else {
			// 初始化普通信息
			holder.mLogisticsMsg.setTextColor(Color.parseColor("#999999"));
			holder.mLogisticsIcon.setImageResource(R.drawable.circle_grey);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.mLogisticsIcon.getLayoutParams();
			params.height = CommonUtil.dip2px(activity, 7f);
			params.width = CommonUtil.dip2px(activity, 7f);
			holder.mLogisticsTimelineBottom.setImageResource(R.drawable.line_grey);
			params.leftMargin = CommonUtil.dip2px(activity, 27f);
			holder.mLogisticsTimelineBottom.setVisibility(View.VISIBLE);
		}

		// A null entry skips the text and time binding, so only the styling above applies to that
		// row.
		final FullTraceDetail fullTraceDetailList = mTraceList.get(position);
		if (fullTraceDetailList != null) {
			holder.mLogisticsMsg.setText(fullTraceDetailList.getStanderdDesc());
			try {
				// Spans can only be replaced when the TextView holds its text as a Spannable, so
				// plain text skips this block.
				if (holder.mLogisticsMsg.getText() instanceof Spannable) {
					URLSpan[] urlSpans = ((Spannable) holder.mLogisticsMsg.getText()).getSpans(0, holder.mLogisticsMsg.getText().length() - 1, URLSpan.class);
					for (URLSpan urlSpan : urlSpans) {
						String url = urlSpan.getURL();
						int[] range = new int[2];
						// The start and end are read from the old URLSpan so the new span covers
						// exactly the same characters; the URLSpan itself stays attached.
						range[0] = ((Spannable) holder.mLogisticsMsg.getText()).getSpanStart(urlSpan);
						range[1] = ((Spannable) holder.mLogisticsMsg.getText()).getSpanEnd(urlSpan);
						NoUnderlineSpan span = new NoUnderlineSpan(url);
						((Spannable) holder.mLogisticsMsg.getText()).setSpan(span, range[0], range[1], Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					}
				}
			} catch (Exception e) {
				WxLog.d(TAG, "onBindViewHolder: " + e);
			}
			holder.mLogisticsMsgTime.setText(fullTraceDetailList.getTime());
		}
	}

	@Override
	public int getItemCount() {
		// A null list shows zero rows instead of failing.
		return mTraceList == null ? 0 : mTraceList.size();
	}
}
