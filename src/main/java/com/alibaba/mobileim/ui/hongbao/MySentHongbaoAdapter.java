/*
 * Binds a list of hongbaos sent by the current user to list rows, one row per SentHongbaosModel.
 * The constructor resolves the user's IM kit and reads every display string from resources once.
 * getView then inflates or reuses a row, caches its views in a ViewHolder, and fills in the type
 * label, amount, claim progress and time through the private get helpers. Divider visibility is
 * chosen from the row's position, so the first and last rows get their own dividers.
 */
package com.alibaba.mobileim.ui.hongbao;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.lib.model.hongbao.SentHongbaosModel;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.openim.hongbao.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 自己发出的红包Adapter
 */
public class MySentHongbaoAdapter extends WwAsyncBaseAdapter {
	private final Activity mContext;
	private final LayoutInflater mlayoutInflater;
	private final ContactHeadParser mHelper;
    private String TAG;
	private final IYWContactService contactService;
	
	private final YWIMKit mIMKit;
	/* 当前用户的信息 */
	private final UserContext mUserContext;
	
	/**
	 * The list is held by reference. A null list counts as empty in getCount, and getView then
	 * returns the row without filling it.
	 */
	List<SentHongbaosModel> sentHongbaoList ;
	private final SimpleDateFormat formatter;
	private final SimpleDateFormat mYearFormatter;
	/* 已结束统计字符串格式 */
	private final String aliwx_finished_hongbaos;
	/* 未结束统计字符串格式 */
	private final String aliwx_finishing_hongbaos;
	
	/* 资源中的金额格式 */
	private final String aliwx_hongbao_money;
	final private String aliwx_hongbao_type_single;
	final private String aliwx_hongbao_type_tribe_luck;
	final private String aliwx_hongbao_type_tribe_normal;
	/* 日期对比的Calendar */
	private Calendar mTodayCalendar;
	
	public MySentHongbaoAdapter(List<SentHongbaosModel> sentHongbaoList, Activity context, UserContext userContext) {
    	mContext = context;
        mlayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mUserContext = userContext;
        // The kit instance is looked up by the user's short id and appkey, and the contact service
        // is taken from it, so userContext must be non-null here.
        mIMKit = (YWIMKit) YWAPI.getIMKitInstance(mUserContext.getShortUserId(), mUserContext.getAppkey());
        contactService = mIMKit.getContactService();
        mHelper = new ContactHeadParser(context,this,mUserContext);
        this.sentHongbaoList = sentHongbaoList;
        formatter = new SimpleDateFormat("MM-dd HH:mm");
        mYearFormatter = new SimpleDateFormat("yyyy-MM-dd");
        // Format and label strings are resolved once, so each bound row reuses them instead of
        // reading resources again.
        aliwx_finished_hongbaos = mContext.getResources().getString(R.string.aliwx_finished_hongbaos);
        aliwx_finishing_hongbaos = mContext.getResources().getString(R.string.aliwx_finishing_hongbaos);
        aliwx_hongbao_money =  mContext.getResources().getString(R.string.aliwx_hongbao_money);
        aliwx_hongbao_type_single =  mContext.getResources().getString(R.string.aliwx_hongbao_type_single);
        aliwx_hongbao_type_tribe_luck =  mContext.getResources().getString(R.string.aliwx_hongbao_type_tribe_luck);
        aliwx_hongbao_type_tribe_normal =  mContext.getResources().getString(R.string.aliwx_hongbao_type_tribe_normal);
		/* 获取当前日期，用于日期对比 */
		Date date = new Date();
		mTodayCalendar = Calendar.getInstance();
		mTodayCalendar.setTime(date);
    }
    
	public int getCount() {
		return sentHongbaoList!=null?sentHongbaoList.size():0;
	}

	public Object getItem(int position) {
		return sentHongbaoList!=null?sentHongbaoList.get(position):null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row runs findViewById. A recycled convertView gets its
		// ViewHolder back from the tag set below, so both branches leave holder pointing at this
		// row's views.
		if (convertView == null) {
			/* 获取视图对象 即 我的红包列表项布局*/
			convertView = mlayoutInflater.inflate(R.layout.aliwx_my_hongbao_list_item, parent, false);	
 			holder = new ViewHolder();
 			/* 初始化视图控件 */
 			holder.showname = (TextView) convertView.findViewById(R.id.aliwx_showname);
 			holder.money = (TextView) convertView.findViewById(R.id.aliwx_money);
 			holder.description = (TextView) convertView.findViewById(R.id.aliwx_description);
 			holder.time = (TextView) convertView.findViewById(R.id.aliwx_time);
 			holder.dividerLine = (View) convertView.findViewById(R.id.aliwx_dividerLine);
 			holder.dividerLine0 = (View) convertView.findViewById(R.id.aliwx_divider_Line0);
			holder.dividerLine1 = (View) convertView.findViewById(R.id.aliwx_dividerLine1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(sentHongbaoList != null){
			SentHongbaosModel sentHongbaosModel = sentHongbaoList.get(position);
			holder.showname.setText(getShowName(sentHongbaosModel));
			holder.money.setText(getMoney(sentHongbaosModel));
			holder.description.setText(getDescription(sentHongbaosModel));	
			holder.time.setText(getTime(sentHongbaosModel));	
			// Both dividers are set on every bind because a recycled row keeps the visibility from
			// the position it showed before. With a single item, position 0 is also the last, so
			// dividerLine0 and dividerLine1 are both shown and dividerLine is hidden.
			if(sentHongbaoList.size() == (position+1)){
				holder.dividerLine.setVisibility(View.GONE);
				holder.dividerLine1.setVisibility(View.VISIBLE);
	        }else{
	        	holder.dividerLine.setVisibility(View.VISIBLE);
	        	holder.dividerLine1.setVisibility(View.GONE);
	        }
			if(position == 0){
				holder.dividerLine0.setVisibility(View.VISIBLE);
	        }else{
	        	holder.dividerLine0.setVisibility(View.GONE);
	        }
		}
		return convertView;
	}
	/**
	 * Maps the model's type to one of the three preloaded labels. Any other type leaves showName
	 * null, and that null is passed to setText.
	 */
	private String getShowName(SentHongbaosModel sentHongbaosModel){
		String showName = null;
		switch(sentHongbaosModel.getType()){//0 p2p红包 1 tribe普通红包 2 tribe拼手气红包
		case 0:
			showName = aliwx_hongbao_type_single;
		break;
		case 1:
			showName = aliwx_hongbao_type_tribe_normal;
		break;
		case 2:
			showName = aliwx_hongbao_type_tribe_luck;
		break;
		}
		return showName;
	}
	private String getTime(SentHongbaosModel sentHongbaosModel){
		return IMUtil.getFormatTimeNew(sentHongbaosModel.getTimestamp(), 0);
	}
	/**
	 * Builds "taken/size" claim progress, with a status word and a space in front for status 3 or
	 * 4; any other status gets no prefix. Example: taken 3, size 5, status 4 gives "已领完 3/5".
	 */
	private String getDescription(SentHongbaosModel sentHongbaosModel){
		int taken_num = sentHongbaosModel.getTaken_num();
		int hongbao_size = sentHongbaosModel.getSize();
		int hongbaoStatus = sentHongbaosModel.getStatus();
		int type = sentHongbaosModel.getType();
		String description = "";
		if(hongbaoStatus == 3){
			description = "已过期"+" "+taken_num+"/"+hongbao_size;
		}else if(hongbaoStatus == 4){
			description = "已领完"+" "+taken_num+"/"+hongbao_size;
		}else{
			description = taken_num+"/"+hongbao_size;
		}
		return description;
	}
	/**
	 * The amount is divided by 100.0 before formatting, so a stored 1234 reaches the resource
	 * format as 12.34. Dividing by 100.0 rather than 100 keeps the fraction.
	 */
	private String getMoney(SentHongbaosModel sentHongbaosModel){
		return String.format(aliwx_hongbao_money, sentHongbaosModel.getAmount()/100.0);
	}
	/* 防止ListView重用错误 */
	public static class ViewHolder{
		 public TextView showname;//红包类型
		 public TextView money;//金额
		 public TextView description;//领取红包数量
		 public TextView time;//时间
		 public View dividerLine;
		 public View dividerLine1;
		 public View dividerLine0;
		}
	@Override
	public void loadAsyncTask() {
	} 
}
