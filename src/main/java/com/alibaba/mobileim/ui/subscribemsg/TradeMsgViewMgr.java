/*
 * Renders trade-notification messages, whose content is a JSON template, into list rows for two
 * screens: a plugin notification list (getView) and a chat detail list
 * (handleTrideChattingMsgView). Both paths inflate a layout, keep its widgets in a ViewHolder
 * stored as the view tag, and hand the JSON to parseTmp. parseTmp binds three sections in turn
 * (header, region, footer), each inside its own try block, so a JSON error in one section hides
 * only that section. Every section accepts long descriptive keys, parsed with setTextNew and
 * unpackButtonNew, as well as short keys such as T1 or B2, parsed with the SubscribeMsg helpers.
 * Clicks go through listener classes that read an action from the view tag and try its commands in
 * order, and long clicks read a position tag to offer deleting the message.
 */
package com.alibaba.mobileim.ui.subscribemsg;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.WxThreadHandler;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.subscribemsg.SubscribeMsg;
import com.alibaba.mobileim.channel.itf.subscribemsg.TAction;
import com.alibaba.mobileim.channel.itf.subscribemsg.TButton;
import com.alibaba.mobileim.channel.message.template.ITemplateMsg;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.IPluginNotifyMessage;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.IContactManager;
import com.alibaba.mobileim.ui.chat.presenter.ChattingDetailPresenter;
import com.alibaba.mobileim.ui.subscribemsg.sample.ClickSampleCB;
import com.alibaba.mobileim.ui.subscribemsg.sample.SubmsgSample;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has two modes, fixed by the constructor used: a delegate long-click listener without a
 * presenter, or a presenter and account that enable deletion and online-status lookups.
 */
public class TradeMsgViewMgr extends SubMsgViewManager {
	/**
	 * Only the first constructor sets this; longClickListener forwards to it when mPresenter is
	 * null.
	 */
	private View.OnLongClickListener contentLongClickListener;
	/**
	 * Holds the bizType of the row most recently bound by parseTmp, or of the row whose "view
	 * more" list was last expanded; it is empty when the JSON has no bizType.
	 */
	private String bizType = "";
	public static final String TAG = "TrideMsgViewMgr";
	protected View.OnClickListener onHeadOnClickLisnter;
	/**
	 * Null when the first constructor is used; longClickListener chooses its path by testing this
	 * field.
	 */
	private ChattingDetailPresenter mPresenter;
	/**
	 * Runs work on WxThreadHandler's looper rather than the main thread; getOnline uses it to
	 * update the online cache and read the contact before setOnline posts back to the UI.
	 */
	private Handler mHandler = new Handler(WxThreadHandler.getInstance().getLooper());
	
	/**
	 * Stores the delegate for long clicks and sets the title shown in the list. mPresenter and
	 * mAccount are not set here, so the header button gets no online-status lookup.
	 */
	public TradeMsgViewMgr(Context context, List<IMessage> msgList,
						   View.OnLongClickListener contentLongClickListener) {
		super(context, msgList);

		this.contentLongClickListener = contentLongClickListener;
		setTitle("交易通知");
	}

	/**
	 * Presenter-backed mode used by the chat screen. It sets no title, and because
	 * contentLongClickListener stays unset, long clicks depend on mPresenter to delete messages.
	 */
	public TradeMsgViewMgr(Context context, List<IMessage> msgList, ChattingDetailPresenter presenter, IWangXinAccount account) {
		super(context, msgList);

		mAccount = account;
		mPresenter = presenter;
	}

	/**
	 * Builds one extra row for ListMoreListener when it expands the extra region entries. The
	 * ItemViewHolder stored as the tag is what ClickRegionListener later reads to find the row's
	 * action.
	 */
	private View createItemView(){
		View view = View.inflate(mContext, R.layout.submsg_tride_template_item, null);
		ItemViewHolder holder = new ItemViewHolder();
		holder.mG1 = (ImageView) view.findViewById(R.id.G1);
		holder.mT1 = (TextView) view.findViewById(R.id.T1);
		holder.mT2= (TextView) view.findViewById(R.id.T2);
		holder.mT3 = (TextView) view.findViewById(R.id.T3);
		holder.mT4 = (TextView) view.findViewById(R.id.T4);
		view.setTag(holder);
		return view;
	}
	/**
	 * Row layout for getView. The PluginMsgViewHolder tag is how getView recognises a reusable
	 * convertView. Explicit AbsListView params are set because the layout is inflated without a
	 * parent, so it would otherwise have no list layout params.
	 */
	public View createConvertView(ViewGroup parent) {
		PluginMsgViewHolder holder = new PluginMsgViewHolder();
		View layoutView = View.inflate(mContext, R.layout.submsg_tride_template, null);

		layoutView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		createTmpView(layoutView, holder);

		holder.time = (TextView) layoutView.findViewById(R.id.show_time);
		holder.timeLine = (ImageView) layoutView.findViewById(R.id.line);

		layoutView.setTag(holder);
		return layoutView;
	}

	/**
	 * Row layout for the chat screen; handleTrideChattingMsgView casts the tag back to
	 * ChattingMsgViewHolder, so views passed to it must come from here.
	 */
	public View createChattingConvertView() {
		ChattingMsgViewHolder holder = new ChattingMsgViewHolder();
		View v = View.inflate(mContext, R.layout.chatting_detail_tride_msg_item, null);
		
		createTmpView(v, holder);

		holder.leftFrom = (TextView) v.findViewById(R.id.left_from);
		holder.time = (TextView) v.findViewById(R.id.show_time);
		holder.timeLine = (ImageView) v.findViewById(R.id.line);
		holder.unsuportTextview = (TextView) v.findViewById(R.id.unknow_type_tip);
		holder.contentLayout = v.findViewById(R.id.content_layout);

		v.setTag(holder);
		return v;
	}
	
	/**
	 * Fills the section widgets shared by both holder types. The G1 and T1..T4 lookups are run on
	 * mMainRegion rather than the whole row, so those ids resolve to the widgets inside the main
	 * region.
	 */
	private void createTmpView(View convertView, ViewHolder holder){
		holder.mHeader = (RelativeLayout) convertView.findViewById(R.id.header);
		holder.mHeaderT1= (TextView) convertView.findViewById(R.id.headerT1);
		holder.mHeaderT2 = (TextView) convertView.findViewById(R.id.headerT2);
		holder.mLine1 = convertView.findViewById(R.id.line_1);
		holder.mHeaderT3 = (TextView) convertView.findViewById(R.id.headerT3);
		holder.mHeaderB1 = (ImageView) convertView.findViewById(R.id.headerB1);
		holder.mVline = convertView.findViewById(R.id.vline);
		holder.mBtn1 = convertView.findViewById(R.id.btn1);
		holder.mHeaderB2 = (TextView) convertView.findViewById(R.id.headerB2);
		holder.mHeaderB3 = (TextView) convertView.findViewById(R.id.headerB3);
		holder.mLine2 = convertView.findViewById(R.id.line_2);
		holder.mMainRegion = convertView.findViewById(R.id.mainRegion);
		holder.mMG1 = (ImageView) holder.mMainRegion.findViewById(R.id.G1);
		holder.mMT1= (TextView) holder.mMainRegion.findViewById(R.id.T1);
		holder.mMT2= (TextView) holder.mMainRegion.findViewById(R.id.T2);
		holder.mMT3= (TextView) holder.mMainRegion.findViewById(R.id.T3);
		holder.mMT4= (TextView) holder.mMainRegion.findViewById(R.id.T4);
		holder.mLine3 = convertView.findViewById(R.id.line_3);
		holder.mViewMore = (TextView) convertView.findViewById(R.id.view_more);
		holder.mMore = (LinearLayout) convertView.findViewById(R.id.more);
		holder.mFooter = (RelativeLayout) convertView.findViewById(R.id.footer);
		holder.mFooterT1= (TextView) convertView.findViewById(R.id.footerT1);
		holder.mFooterT2 = (TextView) convertView.findViewById(R.id.footerT2);
		holder.mFooterT3 = (TextView) convertView.findViewById(R.id.footerT3);
		holder.mFooterT4= (TextView) convertView.findViewById(R.id.footerT4);
		holder.mFooterB1 = (TextView) convertView.findViewById(R.id.footerB1);
		holder.mFooterB2 = (TextView) convertView.findViewById(R.id.footerB2);
	}
	
	/**
	 * Widgets for the header (title line with corner button, description, two buttons), the main
	 * region, the expandable "more" container and the footer.
	 */
	static class ViewHolder{
		RelativeLayout mHeader;
		TextView mHeaderT1;
		TextView mHeaderT2;
		View mLine1;
		TextView mHeaderT3;
		ImageView mHeaderB1;
		View mVline;
		View mBtn1;
		TextView mHeaderB2;
		TextView mHeaderB3;
		View mLine2;
		View mMainRegion;
		ImageView mMG1;
		TextView mMT1;
		TextView mMT2;
		TextView mMT3;
		TextView mMT4;
		View mLine3;
		TextView mViewMore;
		LinearLayout mMore;
		RelativeLayout mFooter;
		TextView mFooterT1;
		TextView mFooterT2;
		TextView mFooterT3;
		TextView mFooterT4;
		TextView mFooterB1;
		TextView mFooterB2;
		
		/**
		 * Only the chat layout looks this up, so it stays null in PluginMsgViewHolder; parseTmp
		 * checks for null before using it.
		 */
		TextView leftFrom;
	}
	
	/**
	 * Widgets of one extra region row. mAction is filled by ListMoreListener and read by
	 * ClickRegionListener.
	 */
	static class ItemViewHolder{
		ImageView mG1;
		TextView mT1;
		TextView mT2;
		TextView mT3;
		TextView mT4;
		TAction mAction;
	}
	
	static class PluginMsgViewHolder extends ViewHolder {
		protected TextView time;
		protected ImageView timeLine;
	}
	
	/**
	 * unsuportTextview and contentLayout swap visibility: handleTrideChattingMsgView shows the
	 * content, and setUnkownType shows the tip for non-template messages.
	 */
	static class ChattingMsgViewHolder extends ViewHolder {
		protected TextView time;
		protected ImageView timeLine;
		protected TextView unsuportTextview;
		protected View contentLayout;
	}
	
	/**
	 * Called from mHandler's background thread, so the image change is posted to the main looper,
	 * because views may only be changed on the UI thread.
	 */
	void setOnline(ImageView imgView, boolean isOnline){
		//抛到UI线程执行
		new Handler(mContext.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if(isOnline)
					imgView.setImageResource(R.drawable.online_chat);
				else
					imgView.setImageResource(R.drawable.offline_chat);
			}
		});
	}
	
	/**
	 * Asks the contact manager to refresh the online status of one user, then sets the header
	 * icon. Nothing happens without an account, and onError and onProgress do nothing, so on
	 * failure the icon keeps whatever image it already had.
	 */
	private void getOnline(IWangXinAccount account, final String userId, final ImageView imgView){
		if(account != null){
	    	final IContactManager mgr = account.getContactManager();
	    	
	    	mgr.syncContactsOnlineStatus(Arrays.asList(new String[]{userId}), new IWxCallback() {

				@Override
				public void onSuccess(Object... result) {
					if(result != null){
						mHandler.post(new Runnable(){
		            		public void run() {
		                		// Records when this user's status was fetched, keyed by the
		                		// prefixed user id, before the contact's status is read.
		                		mgr.getOnlineCache().put(userId, System.currentTimeMillis());
		                        int onlineStatus = mgr.getContact(userId).getOnlineStatus();
		                        // A status of 0 selects the online image; any other value selects
		                        // the offline one.
		                        setOnline(imgView, onlineStatus == 0);
		            		}
		            	});
					}

				}

				@Override
				public void onProgress(int progress) {
				}

				@Override
				public void onError(int errCode, String description) {
				}
			});
		}
    }
	
	/**
	 * Binds one template to a holder. If the JSON is empty or the top level does not parse, it
	 * returns after logging and does not touch any section widget. Later sections run even when an
	 * earlier one fails, because each has its own try block.
	 */
	private void parseTmp(final int position, String json, final ViewHolder holder){
		if(TextUtils.isEmpty(json)){
			WxLog.w(TAG, "TradeMsgViewMgr unpackTmp json is null.");
			return;
		}

		JSONObject jsonObj = null;
		// bizType is a shared field reset on each bind. ClickButtonListener copies its value when
		// constructed, while setTextNew and setImageViewNew read the field at call time, so it
		// must hold the calling row's value whenever they are called.
		bizType = "";
		try {
			jsonObj = new JSONObject(json);
			if(jsonObj.has("bizType"))
				bizType = jsonObj.getString("bizType");

			// Only the chat holder has leftFrom. An empty "from" hides it, and a missing key
			// leaves its visibility as it was.
			if(jsonObj.has("from") && holder.leftFrom != null){
				if(!TextUtils.isEmpty(jsonObj.getString("from"))){
					holder.leftFrom.setText(jsonObj.getString("from"));
					holder.leftFrom.setVisibility(View.VISIBLE);
				}else{
					holder.leftFrom.setVisibility(View.GONE);
				}
			}
		} catch (JSONException e) {
			WxLog.e(TAG, e.getMessage(), e);
			return;
		}

		// Set as soon as a "header" key exists, even if parsing it fails later; the region section
		// uses it to decide whether to show the divider mLine2.
		boolean hasHeader = false;

		try {
			if(jsonObj.has("header")) {
				hasHeader = true;
				RelativeLayout.LayoutParams lp = null;
				JSONObject header = jsonObj.getJSONObject("header");
				// The long-key header form is checked first; the short-key form (B1/T1/T2) is used
				// only when none of connerButton, title or subTitle is present.
				if(header.has("connerButton") || header.has("title") || header.has("subTitle")){
					holder.mHeader.setVisibility(View.VISIBLE);
					if(header.has("connerButton")){
						holder.mHeaderB1.setVisibility(View.VISIBLE);
						holder.mVline.setVisibility(View.VISIBLE);
						holder.mHeaderB1.setVisibility(View.VISIBLE);
						JSONObject B1 = header.getJSONObject("connerButton");
						// A null view is passed, so the "type" field gives this image button no
						// background styling.
						TButton button = unpackButtonNew(null, B1);
						if(button != null && !TextUtils.isEmpty(button.mLable)){
							String userId = button.mAction.mCommands.isEmpty() ? null : Uri.parse(button.mAction.mCommands.get(0)).getQueryParameter("id");
							if(userId != null && mAccount != null){
								getOnline(mAccount, AccountUtils.addCnhHupanPrefix(userId), holder.mHeaderB1);
							}
							// The TButton tag is read by ClickButtonListener, and the position tag
							// by longClickListener.
							holder.mHeaderB1.setTag(button);
							holder.mHeaderB1.setTag(R.id.pubplat_list_position, position);
							holder.mHeaderB1.setOnLongClickListener(longClickListener);
							holder.mHeaderB1.setOnClickListener(new ClickButtonListener(bizType, "H1"));
						}
					}else{
						// Without a corner button, mHeaderT2 is detached and added again with
						// right-aligned, vertically centred params and a 15dp right margin, so the
						// subtitle sits on the right edge in one line. The removal is needed
						// because addView throws if the child already has a parent.
						holder.mHeaderB1.setVisibility(View.GONE);
						holder.mVline.setVisibility(View.GONE);
						holder.mHeader.removeView(holder.mHeaderT2);
						lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
						int padding = dip2px(mContext, 15);
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
						lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
						lp.setMargins(0, 0, padding, 0);
						holder.mHeaderT2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						holder.mHeaderT2.setSingleLine();
						if(header.has("subTitle"))
							setTextNew(holder.mHeaderT2, header.getString("subTitle"), position);
						holder.mHeader.addView(holder.mHeaderT2, lp);
					}
					if(header.has("title")){
						holder.mHeaderT1.setVisibility(View.VISIBLE);
						setTextNew(holder.mHeaderT1, header.getString("title"), position);
					}else{
						holder.mHeaderT1.setVisibility(View.GONE);
					}

					// mHeaderT2 is hidden without a subtitle, even after it has been re-added in
					// the branch above.
					if(header.has("subTitle")){
						holder.mHeaderT2.setVisibility(View.VISIBLE);
						setTextNew(holder.mHeaderT2, header.getString("subTitle"), position);
					}else{
						holder.mHeaderT2.setVisibility(View.GONE);
					}
					// This divider setting is provisional; the block after the description and
					// buttons sets mLine1 again.
					holder.mLine1.setVisibility(View.VISIBLE);
				}else if(header.has("B1") || header.has("T1") || header.has("T2")){
					holder.mHeader.setVisibility(View.VISIBLE);
					if(header.has("B1")){
						holder.mHeaderB1.setVisibility(View.VISIBLE);
						holder.mVline.setVisibility(View.VISIBLE);
						holder.mHeaderB1.setVisibility(View.VISIBLE);
						JSONObject B1 = header.getJSONObject("B1");
						TButton button = SubscribeMsg.unpackButton(B1);
						if(!TextUtils.isEmpty(button.mLable)){
							String userId = button.mAction.mCommands.isEmpty() ? null : Uri.parse(button.mAction.mCommands.get(0)).getQueryParameter("id");
							if(userId != null && mAccount != null){
								getOnline(mAccount, AccountUtils.addCnhHupanPrefix(userId), holder.mHeaderB1);
							}
							holder.mHeaderB1.setTag(button);
							holder.mHeaderB1.setTag(R.id.pubplat_list_position, position);
							holder.mHeaderB1.setOnLongClickListener(longClickListener);
							holder.mHeaderB1.setOnClickListener(new ClickButtonListener(bizType, "H1"));
						}
					}else{
						holder.mHeaderB1.setVisibility(View.GONE);
						holder.mVline.setVisibility(View.GONE);
						holder.mHeader.removeView(holder.mHeaderT2);
						lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
						int padding = dip2px(mContext, 15);
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
						lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
						lp.setMargins(0, 0, padding, 0);
						holder.mHeaderT2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
						holder.mHeaderT2.setSingleLine();
						if(header.has("T2"))
							SubscribeMsg.setText(holder.mHeaderT2, header.getString("T2"));
						holder.mHeader.addView(holder.mHeaderT2, lp);
					}
					if(header.has("T1")){
						holder.mHeaderT1.setVisibility(View.VISIBLE);
						SubscribeMsg.setText(holder.mHeaderT1, header.getString("T1"));
					}else{
						holder.mHeaderT1.setVisibility(View.GONE);
					}

					if(header.has("T2")){
						holder.mHeaderT2.setVisibility(View.VISIBLE);
						SubscribeMsg.setText(holder.mHeaderT2, header.getString("T2"));
					}else{
						holder.mHeaderT2.setVisibility(View.GONE);
					}
					holder.mLine1.setVisibility(View.VISIBLE);
				}else{
					holder.mHeader.setVisibility(View.GONE);
					holder.mLine1.setVisibility(View.GONE);
				}

				// The lower header half (description plus left and right buttons) is chosen
				// separately from the upper half, again with the long keys checked before the
				// short T3/B2/B3 keys.
				if(header.has("description") || header.has("leftButton") || header.has("rightButton")){
					if(header.has("description")){
						holder.mHeaderT3.setVisibility(View.VISIBLE);
						setTextNew(holder.mHeaderT3, header.getString("description"), position);
					}else{
						holder.mHeaderT3.setVisibility(View.GONE);
					}
					if(header.has("leftButton") || header.has("rightButton")){
						holder.mBtn1.setVisibility(View.VISIBLE);
						if(header.has("leftButton")){
							holder.mHeaderB2.setVisibility(View.VISIBLE);
							JSONObject B2 = header.getJSONObject("leftButton");
							// Passing the button view lets unpackButtonNew set its background from
							// the JSON "type".
							TButton button = unpackButtonNew(holder.mHeaderB2, B2);
							if(button != null && !TextUtils.isEmpty(button.mLable)){
								holder.mHeaderB2.setText(button.mLable);
								holder.mHeaderB2.setTag(button);
								holder.mHeaderB2.setTag(R.id.pubplat_list_position, position);
								holder.mHeaderB2.setOnLongClickListener(longClickListener);
								holder.mHeaderB2.setOnClickListener(new ClickButtonListener(bizType, "H2"));
							}
						}else{
							holder.mHeaderB2.setVisibility(View.GONE);
						}

						if(header.has("rightButton")){
							holder.mHeaderB3.setVisibility(View.VISIBLE);
							JSONObject B3 = header.getJSONObject("rightButton");
							TButton button = unpackButtonNew(holder.mHeaderB3, B3);
							if(button != null && !TextUtils.isEmpty(button.mLable)){
								holder.mHeaderB3.setText(button.mLable);
								holder.mHeaderB3.setTag(button);
								holder.mHeaderB3.setTag(R.id.pubplat_list_position, position);
								holder.mHeaderB3.setOnLongClickListener(longClickListener);
								holder.mHeaderB3.setOnClickListener(new ClickButtonListener(bizType, "H3"));
							}
						}else{
							holder.mHeaderB3.setVisibility(View.GONE);
						}
					}else{
						holder.mBtn1.setVisibility(View.GONE);
					}
				}else{
					if(header.has("T3") || header.has("B2") || header.has("B3")){
						if(header.has("T3")){
							holder.mHeaderT3.setVisibility(View.VISIBLE);
							SubscribeMsg.setText(holder.mHeaderT3, header.getString("T3"));
						}else{
							holder.mHeaderT3.setVisibility(View.GONE);
						}
						if(header.has("B2") || header.has("B3")){
							holder.mBtn1.setVisibility(View.VISIBLE);
							if(header.has("B2")){
								holder.mHeaderB2.setVisibility(View.VISIBLE);
								JSONObject B2 = header.getJSONObject("B2");
								TButton button = SubscribeMsg.unpackButton(B2);
								if(!TextUtils.isEmpty(button.mLable)){
									holder.mHeaderB2.setText(button.mLable);
									holder.mHeaderB2.setTag(button);
									holder.mHeaderB2.setTag(R.id.pubplat_list_position, position);
									holder.mHeaderB2.setOnLongClickListener(longClickListener);
									holder.mHeaderB2.setOnClickListener(new ClickButtonListener(bizType, "H2"));
								}
							}else{
								holder.mHeaderB2.setVisibility(View.GONE);
							}

							if(header.has("B3")){
								holder.mHeaderB3.setVisibility(View.VISIBLE);
								JSONObject B3 = header.getJSONObject("B3");
								TButton button = SubscribeMsg.unpackButton(B3);
								if(!TextUtils.isEmpty(button.mLable)){
									holder.mHeaderB3.setText(button.mLable);
									holder.mHeaderB3.setTag(button);
									holder.mHeaderB3.setTag(R.id.pubplat_list_position, position);
									holder.mHeaderB3.setOnLongClickListener(longClickListener);
									holder.mHeaderB3.setOnClickListener(new ClickButtonListener(bizType, "H3"));
								}
							}else{
								holder.mHeaderB3.setVisibility(View.GONE);
							}
						}else{
							holder.mBtn1.setVisibility(View.GONE);
						}
					}else{
						holder.mBtn1.setVisibility(View.GONE);
						holder.mHeaderT3.setVisibility(View.GONE);
					}
				}

				// Final divider rule: mLine1 shows only when both header halves have content. For
				// example, {title, description} shows it and {title} alone hides it, overriding
				// whatever was set above.
				if(header.has("title") || header.has("subTitle") || header.has("connerButton")){
					if(header.has("description") || header.has("leftButton") || header.has("rightButton")){
						holder.mLine1.setVisibility(View.VISIBLE);
					}else{
						holder.mLine1.setVisibility(View.GONE);
					}
				}
				if(header.has("T1") || header.has("T2") || header.has("B1")){
					if(header.has("T3") || header.has("B2") || header.has("B3")){
						holder.mLine1.setVisibility(View.VISIBLE);
					}else{
						holder.mLine1.setVisibility(View.GONE);
					}
				}
			}else{
				// mHeaderT2 is hidden as well because it may have been re-added to mHeader outside
				// its usual position.
				holder.mHeader.setVisibility(View.GONE);
				holder.mHeaderT2.setVisibility(View.GONE);
				holder.mBtn1.setVisibility(View.GONE);
				holder.mLine1.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			holder.mHeader.setVisibility(View.GONE);
			holder.mHeaderT2.setVisibility(View.GONE);
			holder.mBtn1.setVisibility(View.GONE);
			holder.mLine1.setVisibility(View.GONE);
		}

		try {
			// Only element 0 of the region array is bound into the main region; the later elements
			// are built only when the user taps "view more".
			if(jsonObj.has("region")){
				holder.mMainRegion.setVisibility(View.VISIBLE);
				JSONArray regions = jsonObj.getJSONArray("region");
				int size = regions.length();
				JSONObject region = null;
				for(int i = 0; i < size; i ++){
					region = regions.getJSONObject(i);
					if(i == 0){ //first
						if(region.has("action")){
							TAction action = SubscribeMsg.unpackAction(region.getJSONArray("action"));
							holder.mMainRegion.setTag(action);
							holder.mMainRegion.setTag(R.id.pubplat_list_position, position);
							holder.mMainRegion.setOnLongClickListener(longClickListener);
							holder.mMainRegion.setOnClickListener(new MainRegionListener(bizType, "B1"));
						}
						
						// When an element has both "action" and "R1", this block runs second, so
						// R1's action replaces the tag and listener.
						if(region.has("R1")){
							TAction action = SubscribeMsg.unpackAction(region.getJSONArray("R1"));
							holder.mMainRegion.setTag(action);
							holder.mMainRegion.setTag(R.id.pubplat_list_position, position);
							holder.mMainRegion.setOnLongClickListener(longClickListener);
							holder.mMainRegion.setOnClickListener(new MainRegionListener(bizType, "B1"));
						}

						// Long keys take precedence over short ones for each slot (image over G1,
						// mainContent over T1, and so on).
						if(region.has("image")){
							setImageViewNew(holder.mMG1, region.getString("image"), position);
							holder.mMG1.setVisibility(View.VISIBLE);
						} else if(region.has("G1")){
							SetPluginItemIcon(region.getString("G1"), holder.mMG1);
							holder.mMG1.setVisibility(View.VISIBLE);
						}else{
							holder.mMG1.setVisibility(View.GONE);
						}

						if(region.has("mainContent")){
							holder.mMT1.setVisibility(View.VISIBLE);
							setTextNew(holder.mMT1, region.getString("mainContent"), position);
						}else if(region.has("T1")){
							holder.mMT1.setVisibility(View.VISIBLE);
							SubscribeMsg.setText(holder.mMT1, region.getString("T1"));
						}else{
							holder.mMT1.setVisibility(View.INVISIBLE);//为了布局中间垂直居中
						}

						if(region.has("rightTopContent")){
							holder.mMT2.setVisibility(View.VISIBLE);
							setTextNew(holder.mMT2, region.getString("rightTopContent"), position);
						}else if(region.has("T2")){
							holder.mMT2.setVisibility(View.VISIBLE);
							SubscribeMsg.setText(holder.mMT2, region.getString("T2"));
						}else{
							holder.mMT2.setVisibility(View.GONE);
						}

						if(region.has("rightMiddleContent")){
							holder.mMT3.setVisibility(View.VISIBLE);
							setTextNew(holder.mMT3, region.getString("rightMiddleContent"), position);
						}else if(region.has("T3")){
							holder.mMT3.setVisibility(View.VISIBLE);
							SubscribeMsg.setText(holder.mMT3, region.getString("T3"));
						}else{
							holder.mMT3.setVisibility(View.GONE);
						}

						if(region.has("rightBottomContent")){
							holder.mMT4.setVisibility(View.VISIBLE);
							setTextNew(holder.mMT4, region.getString("rightBottomContent"), position);
						}else if(region.has("T4")){
							holder.mMT4.setVisibility(View.VISIBLE);
							SubscribeMsg.setText(holder.mMT4, region.getString("T4"));
						}else{
							holder.mMT4.setVisibility(View.GONE);
						}
					}
				}

				// mLine2 separates the header from the region; it needs a non-empty region array
				// and a header key. For example, one region element with no header hides it.
				if(size >= 1 && hasHeader){
					holder.mLine2.setVisibility(View.VISIBLE);
				}else{
					holder.mLine2.setVisibility(View.GONE);
				}

				// Each bind clears any expanded rows and resets the label, so a recycled row
				// always starts collapsed, and a fresh ListMoreListener captures this row's region
				// array and bizType.
				if(size > 1){
					holder.mMore.removeAllViews();
					holder.mMore.setVisibility(View.GONE);
					holder.mLine3.setVisibility(View.VISIBLE);
					holder.mViewMore.setText(R.string.view_more_item);
					ListMoreListener listener = new ListMoreListener(holder, regions, bizType, position);
					holder.mViewMore.setOnClickListener(listener);
					holder.mViewMore.setVisibility(View.VISIBLE);
				}else{
					holder.mViewMore.setVisibility(View.GONE);
					holder.mLine3.setVisibility(View.GONE);
				}
			}else{
				holder.mMainRegion.setVisibility(View.GONE);
				holder.mViewMore.setVisibility(View.GONE);
				holder.mLine3.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			holder.mMainRegion.setVisibility(View.GONE);
			holder.mViewMore.setVisibility(View.GONE);
			holder.mLine3.setVisibility(View.GONE);
		}

		try {
			// Footer text slots, like the region slots, prefer the long keys and fall back to
			// T1..T4.
			if(jsonObj.has("footer")){
				holder.mFooter.setVisibility(View.VISIBLE);
				JSONObject footer = jsonObj.getJSONObject("footer");
				if(footer.has("contentKey")){
					holder.mFooterT1.setVisibility(View.VISIBLE);
					setTextNew(holder.mFooterT1, footer.getString("contentKey"), position);
				}else if(footer.has("T1")){
					holder.mFooterT1.setVisibility(View.VISIBLE);
					SubscribeMsg.setText(holder.mFooterT1, footer.getString("T1"));
				}else{
					holder.mFooterT1.setVisibility(View.INVISIBLE);//防止布局不居中
				}

				if(footer.has("contentValue")){
					holder.mFooterT2.setVisibility(View.VISIBLE);
					setTextNew(holder.mFooterT2, footer.getString("contentValue"), position);
				}else if(footer.has("T2")){
					holder.mFooterT2.setVisibility(View.VISIBLE);
					SubscribeMsg.setText(holder.mFooterT2, footer.getString("T2"));
				}else{
					holder.mFooterT2.setVisibility(View.GONE);
				}

				if(footer.has("subContentKey")){
					holder.mFooterT3.setVisibility(View.VISIBLE);
					setTextNew(holder.mFooterT3, footer.getString("subContentKey"), position);
				}else if(footer.has("T3")){
					holder.mFooterT3.setVisibility(View.VISIBLE);
					SubscribeMsg.setText(holder.mFooterT3, footer.getString("T3"));
				}else{
					holder.mFooterT3.setVisibility(View.INVISIBLE); //防止布局不居中
				}

				if(footer.has("subContentValue")){
					holder.mFooterT4.setVisibility(View.VISIBLE);
					setTextNew(holder.mFooterT4, footer.getString("subContentValue"), position);
				}else if(footer.has("T4")){
					holder.mFooterT4.setVisibility(View.VISIBLE);
					SubscribeMsg.setText(holder.mFooterT4, footer.getString("T4"));
				}else{
					holder.mFooterT4.setVisibility(View.GONE);
				}

				TButton button = null;
				JSONObject object = null;
				RelativeLayout.LayoutParams lp = null;
				// Both buttons are detached first so that each bind can re-add them with new
				// params. A button that the JSON omits stays detached and is marked GONE.
				holder.mFooter.removeView(holder.mFooterB1);
				holder.mFooter.removeView(holder.mFooterB2);
				if(footer.has("rightButton")){
					// Buttons are 73dp by 35dp. The right button takes the right edge, and the
					// left button is placed beside it.
					lp = new RelativeLayout.LayoutParams(dip2px(mContext, 73), dip2px(mContext, 35));
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					holder.mFooterB2.setVisibility(View.VISIBLE);
					object = footer.getJSONObject("rightButton");
					button = unpackButtonNew(holder.mFooterB2, object);
					if(button != null && !TextUtils.isEmpty(button.mLable)){
						holder.mFooterB2.setText(button.mLable);
						holder.mFooterB2.setTag(button);
						holder.mFooterB2.setTag(R.id.pubplat_list_position, position);
						holder.mFooterB2.setOnLongClickListener(longClickListener);
						holder.mFooterB2.setOnClickListener(new ClickButtonListener(bizType, "F2"));
					}
					holder.mFooter.addView(holder.mFooterB2, lp);
				}else if(footer.has("B2")){
					lp = new RelativeLayout.LayoutParams(dip2px(mContext, 73), dip2px(mContext, 35));
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					holder.mFooterB2.setVisibility(View.VISIBLE);
					object = footer.getJSONObject("B2");
					button = SubscribeMsg.unpackButton(object);
					if(!TextUtils.isEmpty(button.mLable)){
						holder.mFooterB2.setText(button.mLable);
						holder.mFooterB2.setTag(button);
						holder.mFooterB2.setTag(R.id.pubplat_list_position, position);
						holder.mFooterB2.setOnLongClickListener(longClickListener);
						holder.mFooterB2.setOnClickListener(new ClickButtonListener(bizType, "F2"));
					}
					holder.mFooter.addView(holder.mFooterB2, lp);
				}else{
					holder.mFooterB2.setVisibility(View.GONE);
				}

				if(footer.has("leftButton")){
					lp = new RelativeLayout.LayoutParams(dip2px(mContext, 73), dip2px(mContext, 35));
					lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					// With a right button present, the left button sits to its left with a 6dp
					// gap; otherwise it takes the right edge itself. LEFT_OF uses mFooterB2's
					// layout id, which the layout assigns.
					if(footer.has("rightButton")){
						lp.addRule(RelativeLayout.LEFT_OF, holder.mFooterB2.getId());
						lp.setMargins(0, 0, dip2px(mContext, 6), 0);
					}else{
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					}
					object = footer.getJSONObject("leftButton");
					button = unpackButtonNew(holder.mFooterB1, object);
					if(button != null && !TextUtils.isEmpty(button.mLable)){
						holder.mFooterB1.setText(button.mLable);
						holder.mFooterB1.setTag(button);
						holder.mFooterB1.setTag(R.id.pubplat_list_position, position);
						holder.mFooterB1.setOnLongClickListener(longClickListener);
						holder.mFooterB1.setOnClickListener(new ClickButtonListener(bizType, "F1"));
					}
					holder.mFooterB1.setVisibility(View.VISIBLE);
					holder.mFooter.addView(holder.mFooterB1, lp);
				}else if(footer.has("B1")){
					lp = new RelativeLayout.LayoutParams(dip2px(mContext, 73), dip2px(mContext, 35));
					lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					if(footer.has("B2")){
						lp.addRule(RelativeLayout.LEFT_OF, holder.mFooterB2.getId());
						lp.setMargins(0, 0, dip2px(mContext, 6), 0);
					}else{
						lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					}
					object = footer.getJSONObject("B1");
					button = SubscribeMsg.unpackButton(object);
					if(!TextUtils.isEmpty(button.mLable)){
						holder.mFooterB1.setText(button.mLable);
						holder.mFooterB1.setTag(button);
						holder.mFooterB1.setTag(R.id.pubplat_list_position, position);
						holder.mFooterB1.setOnLongClickListener(longClickListener);
						holder.mFooterB1.setOnClickListener(new ClickButtonListener(bizType, "F1"));
					}
					holder.mFooterB1.setVisibility(View.VISIBLE);
					holder.mFooter.addView(holder.mFooterB1, lp);
				}else{
					holder.mFooterB1.setVisibility(View.GONE);
				}
			}else{
				// mLine3 is hidden here too, so a row with several region elements but no footer
				// hides the divider shown by the region section, because the footer is bound after
				// the region.
				holder.mFooter.setVisibility(View.GONE);
				holder.mLine3.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			holder.mFooter.setVisibility(View.GONE);
			holder.mLine3.setVisibility(View.GONE);
		}


		if(jsonObj.has("header"))
			;
		else
			;
	}

	/**
	 * Reuses convertView only when its tag is a PluginMsgViewHolder; otherwise it inflates a new
	 * row. It returns null for an out-of-range position, and it expects every list entry to be an
	 * IPluginNotifyMessage.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		View v = convertView;
		PluginMsgViewHolder holder = null;
		if((convertView == null) || (!(convertView.getTag() instanceof PluginMsgViewHolder))){
			v = createConvertView(parent);
		}

		holder = (PluginMsgViewHolder) v.getTag();
		if(holder == null)
			return null;

		if(mMsgList == null || position < 0 || position >= mMsgList.size())
			return null;

		IPluginNotifyMessage msg = (IPluginNotifyMessage) mMsgList.get(position);

		// The time header is set before parsing, so it is shown even when the template fails to
		// parse.
		showPluginMsgTime(msg, holder.time, holder.timeLine, mContext);

		parseTmp(position, msg.getDetailContent(), holder);

		return v;
	}

	/**
	 * Binds a chat row built by createChattingConvertView. Non-template messages switch the row to
	 * the unsupported tip.
	 */
	public void handleTrideChattingMsgView(View view, int position) {
		ChattingMsgViewHolder holder = (ChattingMsgViewHolder) view.getTag();
		if (mMsgList == null || position < 0 || position >= mMsgList.size())
			return;

		IMessage msg = mMsgList.get(position);
		showMsgTime(position, holder.time, holder.timeLine);

		// The unsupported state is reset first, so a recycled row that last held an unsupported
		// message shows its content again.
		holder.unsuportTextview.setVisibility(View.GONE);
		holder.contentLayout.setVisibility(View.VISIBLE);
		holder.contentLayout.setOnLongClickListener(longClickListener);
		holder.contentLayout.setTag(R.id.pubplat_list_position, position);

		if (msg != null && (msg instanceof ITemplateMsg)) {
			// String.valueOf turns a null template into the text "null", which is not a JSON
			// object, so parseTmp logs the error and returns.
			parseTmp(position, String.valueOf(((ITemplateMsg) msg).getTmp()), holder);
		} else {
			setUnkownType(holder);
		}
	}

	private void setUnkownType(ChattingMsgViewHolder holder) {
		holder.unsuportTextview.setVisibility(View.VISIBLE);
		holder.contentLayout.setVisibility(View.GONE);
	}

	/**
	 * Stores the title in the inherited field; longClickListener uses it as the dialog title.
	 */
	@Override
	public void setTitle(String title) {
		this.title = title;
	}
	
	
	/**
	 * Builds a TButton from the long-key button form. It returns null for a null object or on a
	 * JSON error; "label" and "action" are optional. When a view is given, "type" picks its
	 * background: 1 grey, 2 blue, 3 none, and any other value grey. optInt gives 0 for a
	 * non-numeric type, so that case is grey.
	 */
	public TButton unpackButtonNew(View button, JSONObject object){
		if(object == null)
			return null;

		TButton but = new TButton();
		try {
			if(object.has("label"))
				but.mLable = object.getString("label");
			if(object.has("action")){
				JSONArray action = object.getJSONArray("action");
				int size = action.length();
				for(int i = 0; i < size; i ++){
					but.mAction.mCommands.add(action.getString(i));
				}

			}
			if(object.has("type") && button != null){
				int type = object.optInt("type");
				if(type == 1){//normal
					button.setBackgroundResource(R.drawable.common_grey_btn_bg);
				}else if(type == 2){ //highlighting
					button.setBackgroundResource(R.drawable.common_blue_btn_bg);
				}else if(type == 3){ //text
					button.setBackgroundDrawable(null);
				}else{
					button.setBackgroundResource(R.drawable.common_grey_btn_bg);
				}
			}
		} catch (JSONException e) {
			WxLog.e("WXRuntimeException", e.getMessage(), e);
			return null;
		}

		return but;
	}

	/**
	 * Text that is not a JSON object is shown as it is. A JSON object is shown through its
	 * "label", with optional "color", "attr" and "action", each parsed in its own try so that a
	 * bad part drops only that part. For example, {"label":"Paid","color":"#FF0000","attr":"SB"}
	 * gives red struck-through bold text. An object without "label" leaves the view's text
	 * unchanged.
	 */
	public void setTextNew(TextView text, String textTag, int position){
		WxLog.d("submsg_dev", "textTag:" + textTag);
		text.getPaint().setFakeBoldText(false);
		text.getPaint().setUnderlineText(false);
		text.getPaint().setTextSkewX(0f);
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(textTag);
		} catch (JSONException e) {
			text.setText(textTag);
			return;
		}

		if(jsonObj.has("label")){
			String label = null;
			try {
				label = jsonObj.getString("label");
			} catch (JSONException e) {
				text.setText(textTag);
				return;
			}
			SpannableStringBuilder ssb = new SpannableStringBuilder(label);

			try {
				if(jsonObj.has("color")){
					// Color.parseColor throws IllegalArgumentException on an unknown color string;
					// the catch of Exception below handles it, and the label keeps its default
					// color.
					int color = Color.parseColor(jsonObj.getString("color"));
					ssb.setSpan(new ForegroundColorSpan(color), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			} catch (Exception e1) {
			}

			try {
				if(jsonObj.has("attr")){
					String attr = jsonObj.getString("attr");
					// "S" applies a strikethrough span to the label only. "B", "U" and "I" change
					// the TextView's Paint, so they affect the whole view; they are reset at the
					// start of each call. A skew of -0.25 is the usual fake italic.
					if(attr.contains("S"))
						ssb.setSpan(new StrikethroughSpan(), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					if(attr.contains("B"))
						text.getPaint().setFakeBoldText(true);
					if(attr.contains("U"))
						text.getPaint().setUnderlineText(true);
					if(attr.contains("I"))
						text.getPaint().setTextSkewX(-0.25f);
				}
			} catch (JSONException e1) {
			}

			try {
				if(jsonObj.has("action")){
					TAction action = new TAction();
					JSONArray actions = jsonObj.getJSONArray("action");
					int size = actions.length();
					for(int i = 0; i < size; i ++){
						action.mCommands.add(actions.getString(i));
					}
					// The TAction tag is read by MainRegionListener; the label is passed on as the
					// click text for ClickSampleCB.
					text.setTag(action);
					text.setTag(R.id.pubplat_list_position, position);
					text.setOnLongClickListener(longClickListener);
					text.setOnClickListener(new MainRegionListener(bizType, label));
				}
			} catch (Exception e) {
			}

			text.setText(ssb);
		}
	}
	
	/**
	 * Reads an image tag of the form {"url":..., "action":[...]}. Any failure, including a tag
	 * that is not JSON, is swallowed, and whatever was set before the failure remains set.
	 */
	public void setImageViewNew(ImageView img, String imgTag, int position){
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(imgTag);
			if (jsonObj.has("url")) {
				String url = jsonObj.optString("url");
				SetPluginItemIcon(url, img);
			}
			
			if(jsonObj.has("action")){
				TAction action = new TAction();
				JSONArray actions = jsonObj.getJSONArray("action");
				int size = actions.length();
				for(int i = 0; i < size; i ++){
					action.mCommands.add(actions.getString(i));
				}
				img.setTag(action);
				img.setTag(R.id.pubplat_list_position, position);
				img.setOnLongClickListener(longClickListener);
				img.setOnClickListener(new MainRegionListener(bizType, "trade_image"));
			}
		} catch (Exception e) {
		}
	}


	/**
	 * Handles clicks on views tagged with a TButton. Commands are tried in order through
	 * SubmsgUITransGate, and the loop stops at the first one that succeeds. Each failed attempt is
	 * logged, and mTitle and mText go to ClickSampleCB with each attempt.
	 */
	class ClickButtonListener implements View.OnClickListener {
		protected String mTitle;
		protected String mText;

		ClickButtonListener(String title, String text){
			mTitle = title;
			mText = text;
		}

		@Override
		public void onClick(View v){
			TButton button = (TButton)v.getTag();
			if(button != null){
				List<String> actions = button.mAction.mCommands;
				for(String action : actions){
					if(!SubmsgUITransGate.ToSpecialSchemeWithArgsForSubsmg(mContext, action,
							new ClickSampleCB(mTitle, mText, action))){
						WxLog.w(TAG, "action:" + action + " failed.");
					}else{
						break;
					}
				}
			}
		}
	}

	/**
	 * The same first-success loop for views tagged with a TAction: the main region, actionable
	 * texts and images.
	 */
	class MainRegionListener extends ClickButtonListener {

		MainRegionListener(String title, String text) {
			super(title, text);
		}

		@Override
		public void onClick(View v) {
			TAction action = (TAction)v.getTag();
			if (action != null) {
				List<String> commands = action.mCommands;
				for(String command : commands){
					if(!SubmsgUITransGate.ToSpecialSchemeWithArgsForSubsmg(mContext, command,
							new ClickSampleCB(mTitle, mText, command))){
						WxLog.w(TAG, "action:" + command + " failed.");
					}else{
						break;
					}
				}
			}
		}
	}


	/**
	 * Expands and collapses the extra region elements of one row. The current state is taken from
	 * the label text itself, compared with the view_more_item and view_less strings, so the label
	 * must be set from those resources, as parseTmp does.
	 */
	class ListMoreListener implements View.OnClickListener {

		private ViewHolder mHolder;
		private JSONArray mData;
		private String mBizType;
		private int position;

		ListMoreListener(ViewHolder holder, JSONArray data, String BizType, int position){
			mHolder = holder;
			mData = data;
			mBizType = BizType;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (v instanceof TextView && mHolder != null) {
				TextView textView = (TextView) v;
				if (textView.getText().equals(mContext.getResources().getString(R.string.view_more_item))) {
					SubmsgSample.SampleButton("NewSystemNotify", "Click", "title=" + mBizType, "text=B2");
					int size = mData.length();
					if(size > 1){
						// Sets the shared field to this row's bizType before calling setTextNew
						// and setImageViewNew, which read the field.
						bizType = mBizType;
						View view;
						ItemViewHolder holder;
						JSONObject item;
						LinearLayout.LayoutParams lp;
						int pad;
						// Builds one row for each element from index 1 onward, because element 0
						// is already shown in the main region.
						for(int i = 1; i < size; i ++){
							view = createItemView();
							holder = (ItemViewHolder) view.getTag();
							try{
								item = mData.getJSONObject(i);
								// R1 is checked before "action", so R1 wins when both exist, as in
								// the main region.
								if(item.has("R1")){
									holder.mAction = SubscribeMsg.unpackAction(item.getJSONArray("R1"));
									view.setOnClickListener(new ClickRegionListener(mBizType, "B1"));
								}else if(item.has("action")){
									holder.mAction = SubscribeMsg.unpackAction(item.getJSONArray("action"));
									view.setOnClickListener(new ClickRegionListener(mBizType, "B1"));
								}

								// Unlike the main region, the short keys are checked first here
								// (G1 before image, T1 before mainContent, and so on).
								if(item.has("G1")){
									SetPluginItemIcon(item.getString("G1"), holder.mG1);
									holder.mG1.setVisibility(View.VISIBLE);
								}else if(item.has("image")){
									setImageViewNew(holder.mG1, item.getString("image"), position);
									holder.mG1.setVisibility(View.VISIBLE);
								}else{
									holder.mG1.setVisibility(View.GONE);
								}

								if(item.has("T1")){
									SubscribeMsg.setText(holder.mT1, item.getString("T1"));
									holder.mT1.setVisibility(View.VISIBLE);
								}else if(item.has("mainContent")){
									setTextNew(holder.mT1, item.getString("mainContent"), position);
									holder.mT1.setVisibility(View.VISIBLE);
								}else{
									holder.mT1.setVisibility(View.INVISIBLE); //防止布局不居中
								}

								if(item.has("T2")){
									SubscribeMsg.setText(holder.mT2, item.getString("T2"));
									holder.mT2.setVisibility(View.VISIBLE);
								}else if(item.has("rightTopContent")){
									setTextNew(holder.mT2, item.getString("rightTopContent"), position);
									holder.mT2.setVisibility(View.VISIBLE);
								}else{
									holder.mT2.setVisibility(View.INVISIBLE);
								}

								if(item.has("T3")){
									SubscribeMsg.setText(holder.mT3, item.getString("T3"));
									holder.mT3.setVisibility(View.VISIBLE);
								}else if(item.has("rightMiddleContent")){
									setTextNew(holder.mT3, item.getString("rightMiddleContent"), position);
									holder.mT3.setVisibility(View.VISIBLE);
								}else{
									holder.mT3.setVisibility(View.INVISIBLE);
								}

								if(item.has("T4")){
									SubscribeMsg.setText(holder.mT4, item.getString("T4"));
									holder.mT4.setVisibility(View.VISIBLE);
								}else if(item.has("rightBottomContent")){
									setTextNew(holder.mT4, item.getString("rightBottomContent"), position);
									holder.mT4.setVisibility(View.VISIBLE);
								}else{
									holder.mT4.setVisibility(View.INVISIBLE);
								}
							}catch (JSONException e) {
								// An element that fails to parse is skipped entirely; its row is
								// never added.
								continue;
							}

							lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
							// Converts 15dp to pixels with rounding. For example, density 2.0
							// gives 30.5, which truncates to 30.
							pad = (int) (mContext.getResources().getDisplayMetrics().density * 15 + 0.5f);
							lp.setMargins(pad, 0, pad, 0);
							mHolder.mMore.addView(view, lp);
						}

						mHolder.mMore.setVisibility(View.VISIBLE);
						textView.setText(R.string.view_less);
					}
				}else if (textView.getText().equals(mContext.getResources().getString(R.string.view_less))) {
					mHolder.mMore.removeAllViews();
					mHolder.mMore.setVisibility(View.GONE);
					textView.setText(R.string.view_more_item);
				}
			}
		}
	}

	/**
	 * Used on extra region rows; the action comes from the ItemViewHolder tag set by
	 * createItemView, not from a TAction tag.
	 */
	class ClickRegionListener extends ClickButtonListener{

		ClickRegionListener(String title, String text) {
			super(title, text);
		}

		@Override
		public void onClick(View v) {
			ItemViewHolder holder = (ItemViewHolder) v.getTag();
			if(holder.mAction != null){
				List<String> commands = holder.mAction.mCommands;
				for(String command : commands){
					if(!SubmsgUITransGate.ToSpecialSchemeWithArgsForSubsmg(mContext, command,
							new ClickSampleCB(mTitle, mText, command))){
						WxLog.w(TAG, "action:" + command + " failed.");
					}else{
						break;
					}
				}
			}
		}
		
	}

	/**
	 * Each view given this listener in the shown code also gets an Integer position tag, which is
	 * unboxed here. A position outside the list consumes the event without doing anything.
	 */
	protected View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			int position = (Integer) v.getTag(R.id.pubplat_list_position);
			if (position < 0 || position >= mMsgList.size())
				return true;

			// Without a presenter, the event is forwarded to the delegate listener on a throwaway
			// View whose plain tag holds the position.
			if (mPresenter == null) {
				View view = new View(mContext);
				view.setTag(Integer.valueOf(position));
				return contentLongClickListener.onLongClick(view);
			}

			final IMessage msg = mMsgList.get(position);
			if (msg == null)
				return true;

			// The menu holds a single delete entry; the chosen item is matched by its text, not by
			// its index.
			List<String> clip = new LinkedList<String>();
			clip.add(mContext.getString(R.string.del_message));

			final String[] strs = new String[clip.size()];
			clip.toArray(strs);
			WxAlertDialog.Builder builder = new WxAlertDialog.Builder(mContext);
			builder.setTitle(title);
			builder.setItems(strs, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (mContext.getString(R.string.del_message).equals(strs[which])) {
						if (mPresenter != null) {
							mPresenter.delMessage(msg);
						} else {
							View view = new View(mContext);
							view.setTag(Integer.valueOf(position));
							contentLongClickListener.onLongClick(view);
						}
					}
				}
			}).setNegativeButton(mContext.getResources().getString(R.string.cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			builder.create().show();

			return true;
		}
	};

}
