/*
 * Decides when the chat's quick-phrase view should switch to a new category, leaf category and
 * state. Order and goods focus events pass only if their timestamp is not older than the newest
 * seen. That timestamp starts from the latest message of subtype 9 or 56 in the list, or -1 if
 * there is none. State is 0 for goods, 1 for an order awaiting payment and 2 for other orders;
 * closed orders are ignored. mView is told only when the triple changes, and the default-focus
 * methods act only while nothing has been recorded.
 */
package com.alibaba.mobileim.ui.chat.viewmanager;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.message.IMessage;
import com.alibaba.mobileim.ui.chat.widget.IPhraseView;
import com.alibaba.mobileim.utility.OrderOpersationUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ShopFocusChangeListener implements FocusChangeListener, PhraseManager.IDefaultPhradeListener {
	private static final String TAG = "ShopFocusChangeListener";
	
	/**
	 * All three start at -1, which the default-focus methods read as nothing shown yet.
	 */
	private int mLastCategory = -1;
	private int mLastLeafCategory = -1;
	private int mLastState = -1;

	private List<IMessage> mList;
	private IPhraseView mView;
	private long mTimeStamp;

	/**
	 * Order times must match this pattern. On a parse failure the error is logged and the age
	 * check is skipped, so the phrase is still shown.
	 */
	private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//小写的mm表示的是分钟  
	
	public ShopFocusChangeListener(List<IMessage> list, IPhraseView view) {
		mList = list;
		mView = view;
	}
	

	@Override
	public void onOrderFocusChange(String cartFrom, String orderTime, int category, int leafCategory, long timeStamp) {
		initTimeStamp();
		// Equal timestamps pass. The timestamp advances even when the order turns out to be closed
		// or too old below.
		if(timeStamp >= mTimeStamp) {
			mTimeStamp = timeStamp;
			
			int state = 2;
			if (OrderOpersationUtil.OrderStatusEnum.WAIT_BUYER_PAY.getStatusDesc().equals(cartFrom)) { // 待付款
				state = 1;
			} else if(OrderOpersationUtil.OrderStatusEnum.CREATE_CLOSED_OF_TAOBAO.getStatusDesc().equals(cartFrom)){
				return ;
			}
			if ((mLastCategory != category || mLastState != state || mLastLeafCategory != leafCategory)) {
				if(!TextUtils.isEmpty(orderTime)) {
					try {
						Date date = mFormat.parse(orderTime);
						// 2592000000 ms is 30 × 86,400,000; an older order records state 0 and
						// shows nothing.
						if(System.currentTimeMillis() - date.getTime()  > 2592000000L) {//30天有效期
							mLastState = 0;
							return;
						}
					} catch (ParseException e) {
						WxLog.w(TAG, e);
					}
				}
				mLastCategory = category;
				mLastState = state;
				mLastLeafCategory = leafCategory;
				
				mView.showPhraseView(category, leafCategory, state);
			}
		}
	}


	/**
	 * Scans only while the timestamp is 0. The -1 fallback stops the scan from repeating and lets
	 * any non-negative event timestamp through.
	 */
	private void initTimeStamp() {
		if(mTimeStamp == 0) {
			if(mList != null) {
				//取最近一条子类型为9或56的消息的时间
				for(int i = mList.size() - 1; i >= 0; --i) {
					IMessage msg = mList.get(i);
					if(msg.getSubType() == 9  
							|| msg.getSubType() == 56){
						mTimeStamp = msg.getTime();
						return;
					}
				}
			}
			mTimeStamp = -1;
		}
	}

	@Override
	public void onGoodFocusChange(int category, int leafCategory, long timeStamp) {
		initTimeStamp();
		if(timeStamp >= mTimeStamp) {
			mTimeStamp = timeStamp;
			
			if (mLastCategory != category || mLastState != 0 || mLastLeafCategory != leafCategory) {
				mLastCategory = category;
				mLastState = 0;
				mLastLeafCategory = leafCategory;
				
				mView.showPhraseView(category, leafCategory, 0);
			}
		}
	}


	@Override
	public void showGoodDefaultFocus(int category, int leafCategory) {
		if(mLastCategory == -1 &&  mLastState == -1 && mLastLeafCategory == -1) {
			mLastCategory = category;
			mLastState = 0;
			mLastLeafCategory = leafCategory;
			
			mView.showPhraseView(mLastCategory, mLastLeafCategory, mLastState);
		}
	}


	@Override
	public void showOrderDefaultFocus(int category, int leafCategory, String orderTime, String cartFrom) {
		if(mLastCategory == -1 &&  mLastState == -1 && mLastLeafCategory == -1) {
			int state = 2;
			if (OrderOpersationUtil.OrderStatusEnum.WAIT_BUYER_PAY.getStatusDesc().equals(cartFrom)) { // 待付款
				state = 1;
			} else if(OrderOpersationUtil.OrderStatusEnum.CREATE_CLOSED_OF_TAOBAO.getStatusDesc().equals(cartFrom)){
				return ;
			}
			if(!TextUtils.isEmpty(orderTime)) {
				try {
					Date date = mFormat.parse(orderTime);
					if(System.currentTimeMillis() - date.getTime()  > 2592000000L) {//30天有效期
						return;
					}
				} catch (ParseException e) {
					WxLog.w(TAG, e);
				}
			}
			mLastCategory = category;
			mLastState = state;
			mLastLeafCategory = leafCategory;
			
			mView.showPhraseView(mLastCategory, mLastLeafCategory, mLastState);
		}
	}


	@Override
	public void setUserIdentity(int identity) {
		mView.setUserIdentity(identity);
	}

}
