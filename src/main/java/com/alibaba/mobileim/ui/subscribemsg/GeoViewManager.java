/*
 * Renders location template messages in a chat-style list and opens the tapped location in a map.
 * getView reuses or creates a row through createConvertView, whose GeoViewHolder caches the child
 * views, and then handleGeoView binds the message at that position. handleGeoView hands left or
 * right placement of template messages to changeLayoutLeftOrRight. handleGeoView also stores the
 * row position as a keyed tag on the content area. The shared click listener reads that tag back,
 * looks up the message in mMsgList, and launches the in-app map, the Google Maps app or a browser,
 * in that order of preference.
 */
package com.alibaba.mobileim.ui.subscribemsg;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.gingko.model.message.MessageType;
import com.alibaba.mobileim.gingko.model.message.PluginNotifyMessage;
import com.alibaba.mobileim.gingko.model.message.TemplateMessage;
import com.alibaba.mobileim.gingko.model.message.templateMsg.BaseTemplateMsg;
import com.alibaba.mobileim.gingko.model.message.templateMsg.GeoTemplateMsg;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.common.lbs.LBSUtils;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.ui.map.GoogleMapActivity;
import com.alibaba.mobileim.utility.NotificationUtils;

import java.util.List;

public class GeoViewManager extends SubMsgViewManager {
	/**
	 * Read once at construction; its lid decides whether a template message is drawn as the user's
	 * own (right side) or someone else's (left side).
	 */
	private IWangXinAccount mAccount;
	private View.OnLongClickListener mOnLongClickListener;
	private View.OnClickListener mHeadClickListener;
	private View.OnClickListener mReSendmsgClickListener;
	/**
	 * The head and resend listeners may be null, and then createConvertView does not attach them;
	 * a null long-click listener is likewise skipped in handleGeoView.
	 */
	public GeoViewManager(Context context, List<IMessage> msgList, View.OnLongClickListener mOnLongClickListener,View.OnClickListener headClickListener, View.OnClickListener reSend) {
		super(context, msgList);
		mAccount = WangXinApi.getInstance().getAccount();
		this.mOnLongClickListener = mOnLongClickListener;
		mHeadClickListener = headClickListener;
		mReSendmsgClickListener = reSend;
	}

	/**
	 * Short form that takes only a long-click listener, so rows get no head or resend handlers.
	 */
	public GeoViewManager(Context context, List<IMessage> msgList, View.OnLongClickListener mailto) {
		this(context, msgList, mailto, null, null);
	}

	/**
	 * Handles taps on a row's content area. Field initializers run during construction, so this
	 * listener is already set when createConvertView attaches it.
	 */
	protected View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The position comes from the keyed tag written in handleGeoView; a view without an
			// Integer under that key is ignored.
			Object posObj = v.getTag(R.id.pubplat_list_position);
			if(posObj != null && posObj instanceof Integer){
				int pos = (Integer)posObj;
				IMessage msg = mMsgList.get(pos);
				BaseTemplateMsg baseTemplateMsg  = null;
				if(msg instanceof PluginNotifyMessage){
					baseTemplateMsg = ((PluginNotifyMessage)msg).getTemplateMsg();
				}
				else if(msg instanceof TemplateMessage){
					baseTemplateMsg = ((TemplateMessage)msg).getTemplateMsg();
				}
				// Messages of other types leave baseTemplateMsg null, which also fails this check,
				// so only geo templates go on to open a map.
				if(!(baseTemplateMsg instanceof GeoTemplateMsg))
					return;
				
				GeoTemplateMsg geoMsg = (GeoTemplateMsg) baseTemplateMsg;
				String displayLabel = geoMsg.getAddress();
				double latitude = geoMsg.getLatitude();
				double longitude = geoMsg.getLongitude();			
				// A message whose latitude and longitude both equal 2000 opens nothing.
				if (latitude == 2000 && longitude == 2000)
					return;

				// Any exception from the in-app map launch, including a missing activity, falls
				// back to the external app or browser path.
				try{
					if (LBSUtils.hasGoogleMap()) {
						Intent intent = new Intent(mContext, GoogleMapActivity.class);
						intent.putExtra("latitude", latitude);
						intent.putExtra("longitude", longitude);
						intent.setAction("viewAction");
						mContext.startActivity(intent);
					} else {
						openGeoWhenNoGoogleMap(latitude, longitude, displayLabel);
					}
				}catch(Exception e){
					openGeoWhenNoGoogleMap(latitude, longitude, displayLabel);
				}
				}
		}
	};


	/**
	 * Inflates one row and stores a GeoViewHolder as the view tag; getView checks that tag to
	 * decide whether a row can be reused. The tap listener is always attached, while the head and
	 * resend listeners are attached only when non-null.
	 */
	public View createConvertView() {
		View convertView = View.inflate(mContext, R.layout.template_geo_item, null);
		GeoViewHolder holder = new GeoViewHolder();
		holder.geoTextView = (TextView) convertView.findViewById(R.id.geo_tv);
		holder.geoLargeView = (TextView) convertView.findViewById(R.id.geo_large_tv);
		holder.leftHead = (ImageView) convertView.findViewById(R.id.left_head);
		holder.rightHead = (ImageView) convertView.findViewById(R.id.right_head);
		if(mHeadClickListener != null){
			holder.leftHead.setOnClickListener(mHeadClickListener);
			holder.rightHead.setOnClickListener(mHeadClickListener);
		}
		holder.contentLayout = convertView.findViewById(R.id.content_layout);
		holder.contentLayout.setOnClickListener(mOnClickListener);
		holder.sendStatus = (View)convertView.findViewById(R.id.send_state);
		holder.sendStateProgress = convertView.findViewById(R.id.send_state_progress);
		if(mReSendmsgClickListener != null){
			holder.sendStatus.setOnClickListener(mReSendmsgClickListener);
		}
		holder.time = (TextView) convertView.findViewById(R.id.show_time);
		holder.timeLine = (ImageView) convertView.findViewById(R.id.line);
		holder.leftFrom = (TextView) convertView.findViewById(R.id.left_from);
		holder.leftName = (TextView) convertView.findViewById(R.id.left_name);
		
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Binds the message at position into a row built by createConvertView. It returns false only
	 * when the list is null or the position is out of range. A message that is not a geo template
	 * with id 20009 leaves the view unchanged but still returns true.
	 */
	public boolean handleGeoView(View view, int position, ContactHeadLoadHelper headLoadHelper) {
		boolean success = true;
		GeoViewHolder holder = (GeoViewHolder) view.getTag();;
		if (mMsgList == null || position < 0 || position >= mMsgList.size()) {
			success = false;
		} else {
			IMessage message = mMsgList.get(position);
			BaseTemplateMsg msg = null;
			int tmpid = 0;
			if (message instanceof PluginNotifyMessage) {
				tmpid = ((PluginNotifyMessage)message).getDetailContentType();
				msg = ((PluginNotifyMessage)message).getTemplateMsg();
				// Plugin messages get their time set here, but geo plugin items hide the time and
				// line again further down.
				this.showPluginMsgTime((PluginNotifyMessage)message, holder.time, holder.timeLine,mContext);
			} else if (message instanceof TemplateMessage) {
				msg = ((TemplateMessage)message).getTemplateMsg();
				tmpid = ((TemplateMessage)message).getTmpid();
			}
			if (tmpid == 20009 && msg instanceof GeoTemplateMsg) {
				// Template messages are placed left or right only when a head helper is given;
				// without one, only the sender name and tags below are updated.
				if (message instanceof TemplateMessage && headLoadHelper != null) {
					String lid = mAccount.getLid();
					changeLayoutLeftOrRight(headLoadHelper, holder, (TemplateMessage) message, lid);
					this.showMsgTime(position, holder.time, holder.timeLine);
				}else if(message instanceof PluginNotifyMessage) {
					// Plugin notifications are shown as a plain full-width address with no heads,
					// send state or time.
					holder.sendStatus.setVisibility(View.GONE);
					holder.sendStateProgress.setVisibility(View.GONE);
					holder.leftHead.setVisibility(View.GONE);
					holder.rightHead.setVisibility(View.GONE);
					holder.geoLargeView.setVisibility(View.VISIBLE);
					holder.geoTextView.setVisibility(View.GONE);
					GeoTemplateMsg geoMsg = (GeoTemplateMsg) msg;
					String displayLabel = geoMsg.getAddress();
					holder.geoLargeView.setText(displayLabel);
					holder.time.setVisibility(View.GONE);
					holder.timeLine.setVisibility(View.GONE);
				}
				String name = msg.getFrom();
				// The sender line is hidden when empty so that a recycled row does not keep the
				// previous sender.
				if(!TextUtils.isEmpty(name)){
					holder.leftFrom.setText(name);
					holder.leftFrom.setVisibility(View.VISIBLE);
				}else{
					holder.leftFrom.setVisibility(View.GONE);
				}
				if(mOnLongClickListener != null){
					holder.contentLayout.setOnLongClickListener(mOnLongClickListener);
					// This untagged slot carries the position for the long-click listener. The
					// keyed tag below is the one the tap handler reads, so the two do not
					// overwrite each other.
					holder.contentLayout.setTag(position);
				}
				holder.contentLayout.setTag(R.id.pubplat_list_position, position);
			}
		}
		return success;
	}
	
	/**
	 * Builds a loc query of the form latitude,longitude(label); for example, 30.25, 120.16 and
	 * "West Lake" give q=loc:30.25,120.16(West Lake). It first tries the Google Maps app
	 * explicitly, then any app that can view the URL, and finally shows a not-supported toast.
	 */
	private void openGeoWhenNoGoogleMap(double latitude, double longitude, String displayLabel) {
		//带经纬度的query:"http://ditu.google.cn/maps?q=loc:纬度,经度(标签)";
		StringBuilder geoUriString = new StringBuilder();
		{
			geoUriString.append("http://ditu.google.cn/maps?q=loc:");
			geoUriString.append(latitude);
			geoUriString.append(",");
			geoUriString.append(longitude);
			geoUriString.append("(");
			geoUriString.append(displayLabel);
			geoUriString.append(")");
		}
		try {
			//尝试使用google maps直接打开
			Intent intent = new  Intent(android.content.Intent.ACTION_VIEW,Uri.parse(geoUriString.toString()));
			// The explicit component targets the Maps app; if that app is not installed,
			// startActivity throws ActivityNotFoundException and the generic view intent is tried
			// next.
			intent.setClassName("com.google.android.apps.maps","com.google.android.maps.MapsActivity");
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			try {
				//尝试浏览器打开google maps
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(geoUriString.toString()));
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e2) {
				NotificationUtils.showToast(R.string.location_not_support, mContext);
			}
		}
	}

	/**
	 * Caches the child views of one row; its private fields are still reachable from the enclosing
	 * class.
	 */
	private class GeoViewHolder{
		private TextView geoTextView;
		private TextView geoLargeView;
		protected ImageView timeLine;
		protected TextView leftName;
		protected ImageView leftHead;
		protected ImageView rightHead;
		protected View contentLayout;
		public View sendStatus;
		public View sendStateProgress;
		protected TextView time;
		private TextView leftFrom;
	}
	
	/**
	 * Reuses convertView only if its tag is a GeoViewHolder, and inflates a new row otherwise. It
	 * returns null when the position is outside mMsgList, so callers must handle a null row.
	 */
	public View getView(int position, View convertView, ViewGroup parent,
			ContactHeadLoadHelper chatItemHelper) {
		if (convertView == null || !(convertView.getTag() instanceof GeoViewHolder)) {
			convertView = createConvertView();
		}
		GeoViewHolder holder = (GeoViewHolder) convertView.getTag();
		if(holder == null){
			convertView = null;
		}else if (mMsgList == null || position < 0 || position >= mMsgList.size()) {
			convertView = null;
		}else{
			handleGeoView(convertView, position, chatItemHelper);
		}
		return convertView;
	}
	
	/**
	 * 设置模板消息的左右位置
	 * @param loadHelper
	 * @param item
	 * @param message
	 */
	protected void changeLayoutLeftOrRight(ContactHeadLoadHelper loadHelper, GeoViewHolder item, TemplateMessage message, final String lid) {
		String layout = message.getLayout();
		// Side layout applies only when the layout string equals "side", ignoring case; null or
		// any other value gives the full-width style.
		boolean isSideLayout = !TextUtils.isEmpty(layout) && layout.equalsIgnoreCase("side") ? true : false;
		GeoTemplateMsg msg = (GeoTemplateMsg) message.getTemplateMsg();
		//初始化，多次被调用时属性会改变
		item.sendStatus.setVisibility(View.GONE);
		item.sendStateProgress.setVisibility(View.GONE);
		item.rightHead.setVisibility(View.GONE);
		item.leftHead.setVisibility(View.GONE);
		item.leftName.setVisibility(View.GONE);
		// An author id equal to the account lid marks the user's own message, which goes on the
		// right and shows its send state.
		if (TextUtils.equals(lid, message.getAuthorId())) { // lid相同，来自自己
			//右侧模板消息
			if(isSideLayout) {
				item.geoLargeView.setVisibility(View.GONE);
				item.geoTextView.setVisibility(View.VISIBLE);
				loadHelper.setHeadView(item.rightHead, message.getAuthorId(), false);
				item.rightHead.setVisibility(View.VISIBLE);
				item.rightHead.setTag(R.id.head, message.getAuthorId());
				// The bubble background is used only in side layout; the full-width style clears
				// the background instead.
				item.contentLayout.setBackgroundResource(R.drawable.comment_r_nested);
				String displayLabel = msg.getAddress();
				item.geoTextView.setText(displayLabel);
				// In the init state the resend control is shown and tagged with the message; in
				// the sending state the progress view is shown.
				if (message.getHasSend() == MessageType.SendState.init) {
					item.sendStatus.setVisibility(View.VISIBLE);
					item.sendStatus.setTag(message);
				}else if(message.getHasSend() == MessageType.SendState.sending) {
					item.sendStateProgress.setVisibility(View.VISIBLE);
				}
			}else {
				item.rightHead.setVisibility(View.GONE);
				item.geoTextView.setVisibility(View.GONE);
				item.geoLargeView.setVisibility(View.VISIBLE);
				String displayLabel = msg.getAddress();
				item.geoLargeView.setText(displayLabel);
				item.contentLayout.setBackgroundDrawable(null);
			}
			
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)item.contentLayout.getLayoutParams();
			// An anchor of 0 clears any RIGHT_OF rule left by a recycled left-side row before the
			// content is anchored to the right head; the left branch mirrors this.
			layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
			layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.right_head);
			if (message.getHasSend() == MessageType.SendState.init) {
				item.sendStatus.setVisibility(View.VISIBLE);
				item.sendStatus.setTag(message);
			}else if(message.getHasSend() == MessageType.SendState.sending) {
				item.sendStateProgress.setVisibility(View.VISIBLE);
			}
		} else { // 来自对方或第三方
			//左侧模板消息
			if(isSideLayout) {
				item.leftHead.setTag(R.id.head, message.getAuthorId());
				loadHelper.setHeadView(item.leftHead, message.getAuthorId(), false);
				item.leftHead.setVisibility(View.VISIBLE);
				item.geoLargeView.setVisibility(View.GONE);
				item.geoTextView.setVisibility(View.VISIBLE);
				String displayLabel = msg.getAddress();
				item.geoTextView.setText(displayLabel);
				item.contentLayout.setBackgroundResource(R.drawable.comment_l_nested);
				// The sender name beside the left head is shown only in side layout; otherwise
				// leftName stays hidden from the reset above.
				setLeftName(item.leftName, message);
			} else{
				item.geoLargeView.setVisibility(View.VISIBLE);
				item.geoTextView.setVisibility(View.GONE);
				String displayLabel = msg.getAddress();
				item.geoLargeView.setText(displayLabel);
				item.leftHead.setVisibility(View.GONE);
				item.contentLayout.setBackgroundDrawable(null);
			}
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) item.contentLayout.getLayoutParams();
			layoutParams.addRule(RelativeLayout.LEFT_OF, 0);
			layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.left_head);
		}
	}
	

}
