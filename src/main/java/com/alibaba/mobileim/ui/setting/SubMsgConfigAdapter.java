/*
 * Renders subscription-message configs as rows with a title, a new badge, a subscribe checkbox
 * and, for subscribed parent items, a description panel that opens the child settings screen.
 * Tapping a row's info area sends a subscribe or unsubscribe request, chosen by the checkbox's
 * current state. On success it flips the checkbox and shows or hides the panel; on error it shows
 * a toast. Tapping the panel may clear the parent's new flag and then starts the child screen for
 * a result. View tags carry the config id and the panel view from getView to onClick.
 */
package com.alibaba.mobileim.ui.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.account.SubMsgConfig;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.submsg.MsgConfigManager;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.callback.SubMsgConfigSubscribeCallback;
import com.alibaba.mobileim.gingko.presenter.contact.callback.SubMsgConfigUnSubscribeCallback;
import com.taobao.qui.cell.CeBubble;

import java.util.ArrayList;
import java.util.List;

public class SubMsgConfigAdapter extends BaseAdapter implements View.OnClickListener {
	private Activity mContext;
	private IWangXinAccount mAccount = WangXinApi.getInstance().getAccount();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private List<SubMsgConfig> configList = new ArrayList<SubMsgConfig>();
	private MsgConfigManager configManager = MsgConfigManager.getInstance();
	/**
	 * A single progress dialog for the whole adapter, shown for each subscribe request and
	 * dismissed when its callback posts back.
	 */
	private Dialog dataLoadDialog;

	public SubMsgConfigAdapter(Activity context, List<SubMsgConfig> msgList) {
		mContext = context;
		dataLoadDialog = new Dialog(mContext,R.style.data_load_dialog);
		dataLoadDialog.setContentView(new ProgressBar(mContext));
		dataLoadDialog.setCanceledOnTouchOutside(false);
		// The incoming list is copied, so later changes to that list object do not reach the
		// adapter; msgList must not be null.
		configList.clear();
		configList.addAll(msgList);
	}

	@Override
	public int getCount() {
		return configList.size();
	}

	@Override
	public SubMsgConfig getItem(int position) {
		return configList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is built only when a row is inflated; recycled rows reuse it through the view
		// tag.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.setting_sub_msg_config_item, null);
			ViewHolder holder = new ViewHolder();
			holder.descLayout = (RelativeLayout) convertView
					.findViewById(R.id.sub_msg_config_desc_layout);
			holder.infoLayout = (RelativeLayout) convertView
					.findViewById(R.id.sub_msg_config_info_layout);
			holder.checkBoxView = (CheckBox) convertView
					.findViewById(R.id.sub_msg_setting);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.sub_msg_title);
			holder.descTextView = (TextView) convertView
					.findViewById(R.id.sub_msg_desc);
			holder.newImageView = (CeBubble) convertView.findViewById(R.id.new_flag);
			holder.endlineView = convertView.findViewById(R.id.end_line);
			convertView.setTag(holder);
		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		// The panel is hidden on every bind and shown again below only for subscribed parents, so
		// a recycled row never keeps an earlier row's visibility.
		viewHolder.descLayout.setVisibility(View.GONE);
		if (position == getCount() - 1) {
			// 最后一项加一条横线
			viewHolder.endlineView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.endlineView.setVisibility(View.GONE);
		}
		SubMsgConfig config = getItem(position);
		viewHolder.titleView.setText(config.title);
		if (config.isNew)
			viewHolder.newImageView.setVisibility(View.VISIBLE);
		else
			viewHolder.newImageView.setVisibility(View.GONE);
		// Child rows only clear the tag, so a recycled view may keep a parent's listener on
		// descLayout. It stays GONE for children.
		if (!config.isChild) {
			viewHolder.descTextView.setText(config.getSubConfigString());
			// The panel tag holds the config id, which the panel click reads as the parent id for
			// the child screen.
			viewHolder.descLayout.setTag(config.id);
			viewHolder.descLayout.setOnClickListener(this);
		} else {
			viewHolder.descLayout.setTag(null);
		}
		boolean isSubscribed = config.isSubscribed;
		// The checkbox tag holds the config id that the info-area click sends with the request.
		viewHolder.checkBoxView.setTag(config.id);
		if (isSubscribed) {
			viewHolder.checkBoxView.setChecked(true);
			if (!config.isChild)
				viewHolder.descLayout.setVisibility(View.VISIBLE);
		} else {
			viewHolder.checkBoxView.setChecked(false);
		}
		// The info area's tag points to this row's panel, so onClick can show or hide it directly.
		viewHolder.infoLayout.setTag(viewHolder.descLayout);
		viewHolder.infoLayout.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.sub_msg_config_info_layout) {
			// The checkbox is looked up inside the tapped info area, and its state before the
			// request decides the call: checked sends unsubscribe, unchecked sends subscribe.
			final CheckBox cb = (CheckBox) v.findViewById(R.id.sub_msg_setting);
			final RelativeLayout descView = (RelativeLayout) v.getTag();
			final boolean checked = cb.isChecked();
			final Integer pid = (Integer) cb.getTag();
			// dc is the panel's tag: a config id for parent rows and null for child rows. After a
			// subscribe, only parent rows show the panel.
			final Object dc = descView.getTag();
			dataLoadDialog.show();
			if (checked) {
				SubMsgConfigUnSubscribeCallback callback = new SubMsgConfigUnSubscribeCallback(
						pid, new IWxCallback() {
							@Override
							public void onSuccess(Object... arg0) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										// Updates are skipped when the activity is finishing,
										// since the callback can arrive after the screen closed.
										// The checkbox flips only on success, so a failed call
										// leaves it as it was.
										if (!mContext.isFinishing()){
											dataLoadDialog.dismiss();	
											// On this unsubscribe path checked is always true, so
											// the panel is hidden.
											if (checked) {
												descView.setVisibility(View.GONE);
											} else if (dc != null) {
												descView.setVisibility(View.VISIBLE);
											}
											cb.setChecked(!checked);
										}
									}
								});
							}

							@Override
							public void onProgress(int arg0) {

							}

							@Override
							public void onError(int arg0, final String arg1) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (!mContext.isFinishing()){
											dataLoadDialog.dismiss();
											Toast.makeText(mContext,arg1,
													Toast.LENGTH_SHORT).show();
										}
									}
								});

							}
						});
				// The request goes out with the account's WX context, and the callback wrapper
				// also carries the pid.
				HttpChannel.getInstance().asyncUnSubscribeSubMsgConfig(
						mAccount.getWXContext(), pid, callback);
			} else {
				SubMsgConfigSubscribeCallback callback = new SubMsgConfigSubscribeCallback(
						pid, new IWxCallback() {
							@Override
							public void onSuccess(Object... arg0) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (!mContext.isFinishing()){
											dataLoadDialog.dismiss();
											// On this subscribe path checked is always false, so
											// the panel is shown only when dc is set, which means
											// only for parent rows.
											if (checked) {
												descView.setVisibility(View.GONE);
											} else if (dc != null) {
												descView.setVisibility(View.VISIBLE);
											}
											cb.setChecked(!checked);	
										}
									}
								});
							}

							@Override
							public void onProgress(int arg0) {

							}

							@Override
							public void onError(int arg0, final String arg1) {
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										if (!mContext.isFinishing()){
											dataLoadDialog.dismiss();	
											Toast.makeText(mContext,arg1,Toast.LENGTH_SHORT).show();
										}
									}
								});
							}
						});
				HttpChannel.getInstance().asyncSubscribeSubMsgConfig(
						mAccount.getWXContext(), pid, callback);
			}
			// Cancelling only dismisses the dialog; nothing here stops the pending request, whose
			// callback still runs.
			dataLoadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
		} else if (viewId == R.id.sub_msg_config_desc_layout) {
			Integer pid = (Integer) v.getTag();
			Intent intent = new Intent(mContext, SubMsgConfigActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("pid", pid);
			intent.putExtras(bundle);
			boolean hasNewItem = false;
			List<SubMsgConfig> childList = configManager
					.querySubMsgConfigsByPid(pid);
			// The parent's new flag is cleared unless a config under this pid that is not marked
			// as a child is still new. A null or empty result clears it at once.
			if (childList != null && !childList.isEmpty()) {
				for (SubMsgConfig config : childList) {
					if (!config.isChild) {
						if (config.isNew) {
							hasNewItem = true;
							break;
						}
					}
				}
				if (!hasNewItem) {
					configManager.disableNewFlag(pid);
				}
			} else
				configManager.disableNewFlag(pid);
			// The request code 100 equals SubMsgConfigActivity.REQUEST_CODE, so the result makes
			// the hosting activity redraw its list.
			mContext.startActivityForResult(intent, 100);
		}
	}

	/**
	 * Cached child views of one row, stored as the row view's tag.
	 */
	private static class ViewHolder {
		public RelativeLayout descLayout;
		public RelativeLayout infoLayout;
		public CheckBox checkBoxView;
		public TextView titleView;
		public TextView descTextView;
		public CeBubble newImageView;
		public View endlineView;
	}
}
