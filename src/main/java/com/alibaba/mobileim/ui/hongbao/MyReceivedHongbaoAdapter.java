/*
 * Renders a list of ReceivedHongbaosModel entries as rows showing sender name, amount, status text
 * and time. Resource strings and the contact service are fetched once in the constructor; getView
 * then recycles rows through ViewHolder and calls one formatter per field. Sender names come from
 * the IM kit's contact service, keyed by the sender's short id and app key, falling back to the
 * short id.
 */
package com.alibaba.mobileim.ui.hongbao;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.lib.model.hongbao.ReceivedHongbaosModel;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.openim.hongbao.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MyReceivedHongbaoAdapter extends WwAsyncBaseAdapter {
	private String TAG;
	
	private final UserContext mUserContext;
    private final YWIMKit mIMKit;
    
    private final IYWContactService contactService;
    private final ContactHeadParser mHelper;
	private final Activity mContext;
	/**
	 * Held by reference, not copied; null means zero rows.
	 */
	List<ReceivedHongbaosModel> receivedHongbaoList = null;
	
	private final LayoutInflater mlayoutInflater;
	private final SimpleDateFormat formatter;
	private final SimpleDateFormat mYearFormatter;// 显示年的格式
	
	
	private final String aliwx_hongbao_money;
	private final String aliwx_hongbao_money_got;
	private final String aliwx_hongbao_money_not_got;
	private final String aliwx_hongbao_money_geting;
	private final String aliwx_hongbao_money_get_failed;
	
	
	private Calendar mTodayCalendar;

	
	public MyReceivedHongbaoAdapter(List<ReceivedHongbaosModel> receivedHongbaoList, Activity mContext,
			UserContext user) {
		super();
		this.mContext = mContext;
		mlayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mUserContext = user;
        // The IM kit is looked up by the user's short id and app key, so the user context must be
        // non-null here.
        mIMKit = (YWIMKit) YWAPI.getIMKitInstance(mUserContext.getShortUserId(), mUserContext.getAppkey());
        contactService = mIMKit.getContactService();
        
        
		mHelper = new ContactHeadParser(mContext, this, user);
		
		this.receivedHongbaoList = receivedHongbaoList;
		formatter = new SimpleDateFormat("MM-dd HH:mm");
		mYearFormatter = new SimpleDateFormat("yyyy-MM-dd");
		
		// Status and money strings are read once; aliwx_hongbao_money must be a format pattern
		// that takes one double, see getMoney.
		aliwx_hongbao_money = mContext.getResources().getString(R.string.aliwx_hongbao_money);
		aliwx_hongbao_money_got = mContext.getResources().getString(R.string.aliwx_hongbao_money_got);
		aliwx_hongbao_money_not_got= mContext.getResources().getString(R.string.aliwx_hongbao_money_not_got);
		aliwx_hongbao_money_geting = mContext.getResources().getString(R.string.aliwx_hongbao_money_geting);
		aliwx_hongbao_money_get_failed = mContext.getResources().getString(R.string.aliwx_hongbao_money_get_failed);
		
		
		// The calendar captures the date at construction and is not refreshed afterwards.
		Date today = new Date();
		mTodayCalendar = Calendar.getInstance();
		mTodayCalendar.setTime(today);
	}

	@Override
	public int getCount() {
		return receivedHongbaoList != null ? receivedHongbaoList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return receivedHongbaoList != null ? receivedHongbaoList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		// A new row is inflated only when none is offered for reuse, and its views are cached in
		// the tag so reused rows skip findViewById.
		if (null == convertView) {
			convertView = mlayoutInflater.inflate(R.layout.aliwx_my_hongbao_list_item, parent, false);
			mViewHolder = new ViewHolder();
			mViewHolder.showname = (TextView) convertView.findViewById(R.id.aliwx_showname);
			mViewHolder.money = (TextView) convertView.findViewById(R.id.aliwx_money);
			mViewHolder.description = (TextView) convertView.findViewById(R.id.aliwx_description);
			mViewHolder.time = (TextView) convertView.findViewById(R.id.aliwx_time);
			mViewHolder.dividerLine = convertView.findViewById(R.id.aliwx_dividerLine);
			mViewHolder.dividerLine0 = convertView.findViewById(R.id.aliwx_divider_Line0);
			mViewHolder.dividerLine1 = convertView.findViewById(R.id.aliwx_dividerLine1);
			convertView.setTag(mViewHolder);

		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		
		if(receivedHongbaoList!=null){
			 ReceivedHongbaosModel receivedHongbaosModel = receivedHongbaoList.get(position);
			
			mViewHolder.showname.setText(getShowName(receivedHongbaosModel));
			mViewHolder.money.setText(getMoney(receivedHongbaosModel));
			mViewHolder.description.setText(getDescription(receivedHongbaosModel));
			mViewHolder.time.setText(getTime(receivedHongbaosModel));
			
			// Both branches set every divider because a recycled row keeps the state of its
			// previous position. The last row swaps dividerLine for dividerLine1 and the first
			// shows dividerLine0; in a one-item list row 0 shows dividerLine0 and dividerLine1 and
			// hides dividerLine.
			if(receivedHongbaoList.size()==position+1){
				mViewHolder.dividerLine.setVisibility(View.GONE);
				mViewHolder.dividerLine1.setVisibility(View.VISIBLE);
			}else{
				mViewHolder.dividerLine.setVisibility(View.VISIBLE);
				mViewHolder.dividerLine1.setVisibility(View.GONE);
			}
			
			if(position==0){
				mViewHolder.dividerLine0.setVisibility(View.VISIBLE);
			}else{
				mViewHolder.dividerLine0.setVisibility(View.GONE);
			}
		}
		
		
		return convertView;
	}

	private String getShowName(ReceivedHongbaosModel receivedHongbaosModel) {
		IYWContact user = null;
        String result = "";
        if(mIMKit!=null&&contactService!=null){
        	// The sender id is split into short id and app key for the profile lookup; a missing
        	// contact or empty show name falls back to the short id from AccountUtils.
        	user = contactService.getContactProfileInfo(AccountInfoTools.getShortUserID(receivedHongbaosModel.getSender()), AccountInfoTools.getAppkeyFromUserId(receivedHongbaosModel.getSender()));
        	if (user != null&&!TextUtils.isEmpty(user.getShowName())) {	
        		result = user.getShowName();
        	} else {
        		result = AccountUtils.getShortUserID(receivedHongbaosModel.getSender());
        	}
        }else{
        	result = AccountUtils.getShortUserID(receivedHongbaosModel.getSender());
        	WxLog.d(TAG, "mIMKit is null or contactService is null");
        }
        
		return result;
	}

	
	private String getTime(ReceivedHongbaosModel receivedHongbaosModel) {
		
		// Delegates formatting to IMUtil.getFormatTimeNew with 0 as its second argument.
		return IMUtil.getFormatTimeNew(receivedHongbaosModel.getTimestamp(), 0L);
	}

	private String getDescription(ReceivedHongbaosModel receivedHongbaosModel) {
		
		String result = "";
		// Status 2 maps to money_got, 1 to money_geting, 0 to money_not_got and 3 to a fixed
		// failure message; any other value gets a fixed fallback label.
		if(receivedHongbaosModel.getStatus()==2){
			result = aliwx_hongbao_money_got;
		}else if(receivedHongbaosModel.getStatus()==1){
			result = aliwx_hongbao_money_geting;
		}else if(receivedHongbaosModel.getStatus()==0){
			result = aliwx_hongbao_money_not_got;
		}else if(receivedHongbaosModel.getStatus()==3){
			result = "提现失败，请检查绑定的支付宝账户";
		}else{
			result = "未知";
		}
		
		return result;
	}
	
	private String getMoney(ReceivedHongbaosModel receivedHongbaosModel) {
		
		// Amounts are divided by 100 before formatting, so 1288 is passed as 12.88; a pattern
		// expecting an integer would make String.format throw.
		String result = String.format(aliwx_hongbao_money, receivedHongbaosModel.getAmount()/(double)100);
		return result; 
	}
	

	/**
	 * Caches one row's views; each instance lives in its row's tag.
	 */
	public static class ViewHolder {

		public TextView showname;
		public TextView money;
		public TextView description;
		public TextView time;
		public View dividerLine;
		public View dividerLine0;
		public View dividerLine1;
		
	}

	@Override
	public void loadAsyncTask() {

	}

}
