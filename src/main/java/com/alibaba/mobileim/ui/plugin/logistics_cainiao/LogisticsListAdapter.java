/*
 * Displays a mixed list of Package rows and PackageListIndex group headers, choosing the row
 * layout from each element's class. A package row shows a status label and color from
 * LogisticsUtil with fallbacks, an unread dot driven by a set of trade ids, a relative update
 * time, the first item's picture and title, and the carrier with its latest trace. Tapping a row
 * opens LogisticsDetailActivity and clears the row's unread mark. Long-pressing offers deletion:
 * the package id is saved in per-account preferences, the activity is told, and the row is removed
 * from the shared list with an item-removed notification. The list and the id set are held by
 * reference, so these changes also show up in the caller's copies.
 */
package com.alibaba.mobileim.ui.plugin.logistics_cainiao;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.logistics_cainiao.list.Package;
import com.alibaba.mobileim.gingko.model.logistics_cainiao.list.PackageItem;
import com.alibaba.mobileim.gingko.model.logistics_cainiao.list.PackageListIndex;
import com.alibaba.mobileim.utility.IMClickManager;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.Util;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LogisticsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private static final String			TAG			= "LogisticsListAdapter";
	/**
	 * Any element that is neither a Package nor a PackageListIndex gets type -1, for which
	 * onCreateViewHolder returns null.
	 */
	public static final int				VIEW_TYPE_ITEM	= 1;
	public static final int				VIEW_TYPE_INDEX	= 2;
	private List				list;// 数据列表
	private Activity			activity	= null;
	/**
	 * Trade ids of packages with unread updates. Row taps remove ids from it, and setHashSet can
	 * swap it for another set.
	 */
	private HashSet<String>	hashSet		= null;

	LogisticsListAdapter(Activity activity, List list, HashSet<String> newMessage) {
		this.activity = activity;
		this.list = list;
		this.hashSet = newMessage;
	}

	public static final class ItemViewHolder extends RecyclerView.ViewHolder {

		public View			mReadFlag;
		public TextView		mStatus;
		public TextView		mTime;
		public WXNetworkImageView	mImage;
		public TextView		mTitle;
		public TextView		mContent;
		public View			mBottom_line;

		public ItemViewHolder(View itemView) {
			super(itemView);
			this.mReadFlag = itemView.findViewById(R.id.read_flag);
			this.mStatus = (TextView) itemView.findViewById(R.id.status);
			this.mTime = (TextView) itemView.findViewById(R.id.time);
			this.mImage = (WXNetworkImageView) itemView.findViewById(R.id.image);
			this.mTitle = (TextView) itemView.findViewById(R.id.title);
			this.mContent = (TextView) itemView.findViewById(R.id.content);
			this.mBottom_line = itemView.findViewById(R.id.bottom_line);
		}
	}

	public static final class IndexViewHolder extends RecyclerView.ViewHolder {

		public TextView	mIndex;
		public View		mBottom_line;

		public IndexViewHolder(View itemView) {
			super(itemView);
			this.mIndex = (TextView) itemView.findViewById(R.id.index);
			this.mBottom_line = itemView.findViewById(R.id.bottom_line);
		}
	}

	@Override
	public int getItemViewType(int position) {
		// The view type follows the class of each element, so the order of the list alone decides
		// where headers appear.
		if (list.get(position) instanceof Package) {
			return VIEW_TYPE_ITEM;
		} else if (list.get(position) instanceof PackageListIndex) {
			return VIEW_TYPE_INDEX;
		} else {
			return -1;
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		if (viewType == VIEW_TYPE_ITEM) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_logistics_item, parent, false);
			viewHolder = new ItemViewHolder(view);
		} else if (viewType == VIEW_TYPE_INDEX) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_logistics_index, parent, false);
			viewHolder = new IndexViewHolder(view);
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		// The cast to Package below is valid because getItemViewType maps only Package elements to
		// the item layout.
		if (holder instanceof ItemViewHolder) {
			// When the status code is known locally, the label and color come from LogisticsUtil.
			// Otherwise the server's description and a fixed grey are used; for example "SIGN"
			// gives the local signed label in grey, and an unknown code shows
			// getLogisticsStatusDesc. The unread dot shows only while the trade id is still in
			// hashSet.
			final Package item = (Package) list.get(position);
			// status
			if (TextUtils.isEmpty(LogisticsUtil.getLocalStatusAndColor(item.getLogisticsStatus())[0])) {
				((ItemViewHolder) holder).mStatus.setText(item.getLogisticsStatusDesc());
			} else {
				((ItemViewHolder) holder).mStatus.setText(LogisticsUtil.getLocalStatusAndColor(item.getLogisticsStatus())[0]);
			}
			// status color
			if (TextUtils.isEmpty(LogisticsUtil.getLocalStatusAndColor(item.getLogisticsStatus())[1])) {
				((ItemViewHolder) holder).mStatus.setTextColor(Color.parseColor("#666666"));
			} else {
				((ItemViewHolder) holder).mStatus.setTextColor(Color.parseColor(LogisticsUtil.getLocalStatusAndColor(item.getLogisticsStatus())[1]));
			}
			// unread
			if (hashSet.contains(item.getTradeId())) {
				((ItemViewHolder) holder).mReadFlag.setVisibility(View.VISIBLE);
			} else {
				((ItemViewHolder) holder).mReadFlag.setVisibility(View.GONE);
			}
			// time
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// A null modified time shows nothing. Otherwise the time is parsed with the date
			// pattern and shown relative to now; if parsing fails, the raw string is shown
			// instead.
			if (item.getLogisticsGmtModified() == null) {
				((ItemViewHolder) holder).mTime.setText("");
			} else {
				try {
					Date date = dateFormat.parse(item.getLogisticsGmtModified());
					((ItemViewHolder) holder).mTime.setText(Util.getFormatTime(date.getTime(), System.currentTimeMillis()));
				} catch (ParseException e) {
					e.printStackTrace();
					((ItemViewHolder) holder).mTime.setText(item.getLogisticsGmtModified());
				}
			}
			// 物流图片, 规格title
			if (item.getPackageItem() != null && !item.getPackageItem().isEmpty() && item.getPackageItem().get(0) != null) {
				// Only the first PackageItem supplies the picture and title, and only when the
				// list is non-null, non-empty and its first entry is non-null.
				String itemPic = ((PackageItem) item.getPackageItem().get(0)).getItemPic();
				// A picture value that neither starts with "http" nor contains ".com" is treated
				// as a bare path and given a host prefix.
				if (!TextUtils.isEmpty(itemPic) && !itemPic.startsWith("http") && !itemPic.contains(".com")) {
					itemPic = "http://gw2.alicdn.com/" + itemPic;
				}
				itemPic = Util.mobilePicCut(itemPic, 200, 200);
				((ItemViewHolder) holder).mImage.setIMImageUrl(itemPic);
				String title;
				long num;
				try {
					// A null or non-numeric goods count becomes 0.
					num = Long.valueOf(item.getGoodsNum());
				} catch (NumberFormatException e) {
					num = 0;
				}
				// For example, a count of "3" shows the first title plus a suffix naming 3 items,
				// while "1", "0" or unparsable text shows the title alone.
				if (num > 1) {
					title = ((PackageItem) item.getPackageItem().get(0)).getItemTitle() + "等" + item.getGoodsNum() + "件商品";
				} else {
					title = ((PackageItem) item.getPackageItem().get(0)).getItemTitle();
				}
				((ItemViewHolder) holder).mTitle.setText(title);
			} else {
				((ItemViewHolder) holder).mImage.setImageResource(R.drawable.picture_loading_default);
				((ItemViewHolder) holder).mTitle.setText("");
			}
			// 物流快递公司：具体物流状态
			String partnerName = TextUtils.isEmpty(item.getPartnerName()) ? "其他快递公司" : item.getPartnerName();
			// An empty carrier name or latest trace is replaced with fixed placeholder text, and
			// the two are joined with a full-width colon. Below this, the divider is made
			// invisible when the next element is a group header; invisible keeps its space, where
			// gone would not.
			String LastLogisticDetail = TextUtils.isEmpty(item.getLastLogisticDetail()) ? "暂无物流信息" : item.getLastLogisticDetail();
			((ItemViewHolder) holder).mContent.setText(partnerName + "：" + LastLogisticDetail);
			// 下一项是分组标题时隐藏分割线
			if (position < getItemCount() - 1 && list.get(position + 1) instanceof PackageListIndex) {
				((ItemViewHolder) holder).mBottom_line.setVisibility(View.INVISIBLE);
			} else {
				((ItemViewHolder) holder).mBottom_line.setVisibility(View.VISIBLE);
			}
			// listener
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ut
					if (TextUtils.equals("SIGN", item.getLogisticsStatus())) {
						// The analytics event differs only by whether the package status is
						// exactly "SIGN".
						UTWrapper.controlClick("Page_Logistic", "物流列表页已收包裹点击量");
					} else {
						UTWrapper.controlClick("Page_Logistic", "物流列表页在途包裹点击量");
					}
					ActivityOptionsCompat activityOptions;
					// The shared-element name ties the tapped row to the matching view in the
					// detail screen. These options are used only on API 22 and above.
					activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, holder.itemView, "logistics_layout");
					// 传数据
					Intent intent = new Intent(activity, LogisticsDetailActivity.class);
					// LogisticsDetailActivity reads these extras; "package" carries the whole
					// Package object.
					intent.putExtra("orderCode", item.getOrderCode());
					intent.putExtra("mailNo", item.getMailNo());
					intent.putExtra("cpCode", item.getPartnerCode());
					intent.putExtra("package", item);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
						// 5.1及以上版本执行5.x的转场代码
						activity.startActivity(intent, activityOptions.toBundle());
					} else {
						// After the activity starts, the trade id is removed from the shared set
						// and the dot is hidden right away, so the row does not need to be bound
						// again.
						activity.startActivity(intent);
					}
					// clear redflag
					hashSet.remove(item.getTradeId());
					((ItemViewHolder) holder).mReadFlag.setVisibility(View.GONE);
				}
			});
			// Returning true consumes the long press, so the tap listener does not also fire.
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					WxAlertDialog.Builder builder = new WxAlertDialog.Builder(activity);
					builder.setTitle("是否删除这条包裹？");
					builder.setMessage("包裹删除后，即使该包裹没有签收，后续也不会有消息提醒了");
					builder.setPositiveButton("确认删除", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 700ms 内不可重复点击
							if (IMClickManager.getInstance().isClickable700ms(11111)) {
								WxLog.d(TAG, "onClick: deleteId = " + item.getPackageId());

								// UTLog
								UTWrapper.controlClick("Page_Logistic", "物流列表页包裹删除量");

								// 1.SharePreferences存储
								SharedPreferences sharedPreferences = IMPrefsTools.getPreferences(IMChannel.getApplication(), "logistics" + WangXinApi.getInstance().getAccount().getLid());
								// The preference file name includes the account's lid, so deleted
								// ids are kept separately for each account.
								SharedPreferences.Editor editor = sharedPreferences.edit();
								// The stored set is copied before adding, because a set returned
								// by getStringSet must not be modified in place. Adding an id that
								// is already there changes nothing.
								Set<String> deletedIds = new HashSet<String>(sharedPreferences.getStringSet("local_deleted_id", new HashSet<String>()));
								String deleteId = item.getPackageId();
								deletedIds.add(deleteId);
								// commit writes synchronously, so the id is saved before the row
								// leaves the list.
								editor.putStringSet("local_deleted_id", deletedIds).commit();

								// 2.如果此包裹是第一个包裹,在自定义列表页更新物流消息
								if (holder.getAdapterPosition() == 1 && activity instanceof LogisticsListActivity) {
									// The first package sits at position 1, after the header at 0.
									// The search finds the next Package further down, or leaves
									// null when there is none, and passes it on so the activity
									// can refresh its conversation entry.
									Package preTopPackage = null;
									for (int i = holder.getAdapterPosition() + 1; i < list.size(); i++) {
										if (list.get(i) instanceof Package) {
											preTopPackage = (Package) list.get(i);
											break;
										}
									}
									((LogisticsListActivity) activity).updateCustomConversation(preTopPackage);
								}

								// 3.记录已删除的包裹id
								((LogisticsListActivity) activity).getDeleteIds().add(item.getPackageId());

								// 4.从列表中删除并通知reloading
								int position = holder.getAdapterPosition();

								// The position is read again when the dialog is confirmed, because
								// rows may have moved since the long press. getAdapterPosition
								// gives -1 once the row is gone, which this bounds check rejects.
								if (position >= 0 && position < list.size()) {
									list.remove(position);
									LogisticsListAdapter.this.notifyItemRemoved(position);
								} else {
									// 该位置元素不存在
									WxLog.d(TAG, "onClick: remove failed!");
								}
							}
						}
					});
					// A null listener means "cancel" only dismisses the dialog.
					builder.setNegativeButton("取消", null);
					builder.create().show();
					// 长按监听消费掉
					return true;
				}
			});

		} else if (holder instanceof IndexViewHolder) {
			// Header rows show only the index text, with no listeners.
			PackageListIndex index = (PackageListIndex) list.get(position);
			((IndexViewHolder) holder).mIndex.setText(index.getIndex());
		}
	}

	@Override
	public int getItemCount() {
		return list == null ? 0 : list.size();
	}

	/**
	 * Later binds and taps use the new set; this does not refresh the rows already shown.
	 */
	public void setHashSet(HashSet<String> hashSet) {
		this.hashSet = hashSet;
	}
}
