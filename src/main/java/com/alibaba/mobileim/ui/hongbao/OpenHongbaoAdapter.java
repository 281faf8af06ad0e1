/*
 * Binds the receivers of one hongbao to list rows, one per OpenHongbaosModel. getView fills in
 * each receiver's name, amount and time, and finds an avatar from the profile, then the WX IM
 * contact, then ContactHeadParser. It shows a star when is_most is 1. It shows either the saved
 * message or, on the current user's own row when there is no message, a leave-comment view wired
 * to the listener passed in. That view is tagged with a callback and the position; when the
 * callback succeeds with a String, the row and its model switch to the new message.
 */
package com.alibaba.mobileim.ui.hongbao;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.fundamental.widget.RoundedImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.extend.GrayRoundRectFeature;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.ui.common.WwAsyncBaseAdapter;
import com.alibaba.mobileim.kit.common.IMUtility;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.lib.custom.HongbaoCustomManager;
import com.alibaba.mobileim.lib.custom.HongbaoCustomUI;
import com.alibaba.mobileim.lib.model.hongbao.OpenHongbaosModel;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.openim.hongbao.R;
import com.alibaba.mobileim.channel.event.IWxCallback;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 红包领取列表Adapter
 */
public class OpenHongbaoAdapter extends WwAsyncBaseAdapter {
	private final Activity mContext;
	private final LayoutInflater mlayoutInflater;
	private final ContactHeadParser mHelper;
    private String TAG = "OpenHongbaoAdapter@HB";
	private final IYWContactService contactService;
	
	/**
	 * Supplied by the caller and attached only to the leave-comment view of the current user's
	 * row. The adapter itself never calls it.
	 */
	private final View.OnClickListener mLeaveMessageOnClickListener;
	private final YWIMKit mIMKit;
	/* 当前用户的信息 */
	private final UserContext mUserContext;
	
	List<OpenHongbaosModel> openHongbaoList ;
	private final SimpleDateFormat formatter;
	/* 红包金额格式 */
	private final String aliwx_hongbao_money;
	
	/**
	 * The list is held by reference. A null list counts as empty in getCount and makes getView
	 * return the row without binding it.
	 */
	public OpenHongbaoAdapter(List<OpenHongbaosModel> openHongbaoList, Activity context, UserContext userContext,View.OnClickListener leaveMessageOnClickListener) {
    	mContext = context;
        mlayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mUserContext = userContext;
        mIMKit = (YWIMKit) YWAPI.getIMKitInstance(mUserContext.getShortUserId(), mUserContext.getAppkey());
        contactService = mIMKit.getContactService();
        mHelper = new ContactHeadParser(context,this,mUserContext);
        this.openHongbaoList = openHongbaoList;
        formatter = new SimpleDateFormat("MM-dd HH:mm");
        aliwx_hongbao_money =  mContext.getResources().getString(R.string.aliwx_hongbao_money);
        mLeaveMessageOnClickListener = leaveMessageOnClickListener;
    }
    
	public int getCount() {
		return openHongbaoList!=null?openHongbaoList.size():0;
	}

	public Object getItem(int position) {
		return openHongbaoList!=null?openHongbaoList.get(position):null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			/* 获取视图对象 即 红包列表项布局*/
			convertView = mlayoutInflater.inflate(R.layout.aliwx_open_hongbao_list_item, parent, false);	
 			holder = new ViewHolder();
 			/* 初始化视图控件 */
 			holder.showname = (TextView) convertView.findViewById(R.id.aliwx_showname);
 			holder.head = (RoundedImageView) convertView.findViewById(R.id.aliwx_pic);
			holder.head.setEnable(true);
			// The custom corner radius is applied only when a row is first inflated and only if it
			// is above 0. Recycled rows keep the radius they got then.
			HongbaoCustomUI hongbaoCustomUI = HongbaoCustomManager.getInstance().getHongbaoCustomUI();
			if(hongbaoCustomUI != null){
				float cornerRadius = hongbaoCustomUI.getSmallHeadViewCornerRadius();
				if(cornerRadius > 0)
					holder.head.setCornerRadius(cornerRadius);
			}
 			holder.money = (TextView) convertView.findViewById(R.id.aliwx_money);
 			holder.leaveCommentContent = (TextView) convertView.findViewById(R.id.aliwx_leave_comment_content);
 			holder.leaveComment = (TextView) convertView.findViewById(R.id.aliwx_leave_comment);
 			holder.hongbaoStarDesc = (TextView) convertView.findViewById(R.id.aliwx_hongbao_star_desc);
 			holder.hongbaoStar = (ImageView) convertView.findViewById(R.id.aliwx_hongbao_star);
 			
 			holder.time = (TextView) convertView.findViewById(R.id.aliwx_time);
 			holder.dividerLine = (View) convertView.findViewById(R.id.aliwx_divider_Line);
 			holder.dividerLine0 = (View) convertView.findViewById(R.id.aliwx_divider_Line0);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(openHongbaoList != null){
			final OpenHongbaosModel openHongbaosModel = openHongbaoList.get(position);
			holder.showname.setText(getShowName(openHongbaosModel));
			/* 设置红包金额 */
			holder.money.setText(getMoney(openHongbaosModel));

			/* 设置头像 */ 
			IYWContact contact = IMUtility.getContactProfileInfo(mUserContext, AccountInfoTools.getShortUserID(openHongbaosModel.getReceiver()), mUserContext.getAppkey());
			// The avatar is looked up in order: profile info first, then the WX IM contact if no
			// avatar path was found. If the path is still null or empty, the head parser is used.
			if(contact == null || TextUtils.isEmpty(contact.getAvatarPath())){
				// The WX IM contact replaces the profile result only when the profile gave no
				// avatar path. If this lookup yields null, headPath stays null and the parser
				// branch below runs.
				if(mIMKit != null && mIMKit.getContactService() != null){
					contact = mIMKit.getContactService().getWXIMContact(AccountInfoTools.getShortUserID(openHongbaosModel.getReceiver()));
				}
			}
			String headPath = null;
			if( contact != null ){
				headPath = contact.getAvatarPath();
				if(!TextUtils.isEmpty(headPath)){
					// setImageUrl is called only for a non-empty path; otherwise the parser
					// callback sets the image.
					holder.head.setIMImageUrl(headPath);
				}
			}
			// headPath stays null when no contact was found, and may be empty. The receiver's id and
			// appkey are then handed to ContactHeadParser.
			if (TextUtils.isEmpty(headPath)) {
			    //没有头像地址时解析头像
				 mHelper.parse(AccountInfoTools.getShortUserID(openHongbaosModel.getReceiver()), 
							AccountInfoTools.getAppkeyFromUserId(openHongbaosModel.getReceiver()), 
							true,new ContactHeadParser.ContactHeadParserCallback() {
							// On success the URL is wrapped in an IMImageViewConfig, and the gray
							// feature is turned on when the URL is not an absolute path. The
							// callback captures holder, so it writes into the row that holder
							// belongs to when it fires.
							public void onSuccess(String _url,
									boolean _isAbsPath) {
								IMImageViewConfig config = new IMImageViewConfig(_url);
								GrayRoundRectFeature.safeSetGayFeature(holder.head, !_isAbsPath);
								holder.head.setImageUrl(config);
							}

							// On failure the parser's default bitmap is shown.
							public void onError(Bitmap _defBitmap) {
								holder.head.setImageBitmap(_defBitmap);
							}
						});
			}
			
			// The star and its text are set together on every bind, so a recycled row never keeps
			// a previous receiver's star.
			if(openHongbaosModel.getIs_most()==1){
				holder.hongbaoStar.setVisibility(View.VISIBLE);
				holder.hongbaoStarDesc.setVisibility(View.VISIBLE);
			}else{
				holder.hongbaoStar.setVisibility(View.GONE);
				holder.hongbaoStarDesc.setVisibility(View.GONE);
			}
			String leaveContent = getLeaveContent(openHongbaosModel);
			/* 设置留言区域 */ 
			if(mUserContext.getShortUserId() != null && openHongbaosModel.getReceiver() != null && mUserContext.getShortUserId().equals(AccountUtils.getShortUserID(openHongbaosModel.getReceiver())) && TextUtils.isEmpty(leaveContent)){
				holder.leaveComment.setVisibility(View.VISIBLE);
				holder.leaveCommentContent.setVisibility(View.GONE);
				holder.leaveComment.setOnClickListener(mLeaveMessageOnClickListener);
			}else{
				holder.leaveComment.setVisibility(View.GONE);
				holder.leaveCommentContent.setVisibility(View.VISIBLE);
				holder.leaveCommentContent.setText(leaveContent);
			}
			/* 设置时间 */
			holder.time.setText(getTime(openHongbaosModel));
	        /* 设置领取的分割线 */
			if(openHongbaoList.size() == (position+1)){
				holder.dividerLine.setVisibility(View.GONE);
	        }else{
	        	holder.dividerLine.setVisibility(View.VISIBLE);
	        }
			if(position == 0){
				holder.dividerLine0.setVisibility(View.VISIBLE);
	        }else{
	        	holder.dividerLine0.setVisibility(View.GONE);
	        }
			// The callback tag is replaced on every bind, so on a recycled view it always refers
			// to the model and holder currently shown, not to an earlier position.
			holder.leaveComment.setTag(OpenHongbaoActivity.CALLBAK_KEY, new IWxCallback(){

				@Override
				public void onError(int code, String info) {
				}
				@Override
				public void onProgress(int progress) {
				}
				@Override
				public void onSuccess(Object... result) {
					// Only a result whose first element is a String is applied; other results
					// change nothing.
					if(result != null && result.length > 0 && result[0] instanceof String){
						holder.leaveComment.setVisibility(View.GONE);
						holder.leaveCommentContent.setVisibility(View.VISIBLE);
						String newComment = (String) result[0];
						// Storing the message on the model means a later rebind finds non-empty
						// leave content and shows the message instead of the leave-comment view.
						openHongbaosModel.setMessage(newComment);
						holder.leaveCommentContent.setText(newComment);
					}
				}
				
			});
			// The row position is stored under POSITION_KEY next to the callback, and both are
			// reset on each bind.
			holder.leaveComment.setTag(OpenHongbaoActivity.POSITION_KEY, position);
		}
		return convertView;
	}
	
	/**
	 * 获取昵称逻辑：
	 * 1、从联系人信息中取昵称
	 * 2、如果为空，使用领取者的短用户名
	 * @param model
	 */
	private String getShowName(OpenHongbaosModel model){
		String showName = null;
		// The profile is looked up with the receiver's short id and the appkey parsed from the
		// receiver id. The avatar lookup in getView uses the current user's appkey instead.
		if(mIMKit != null && contactService != null){
			IYWContact contact = contactService.getContactProfileInfo(AccountInfoTools.getShortUserID(model.getReceiver()), AccountInfoTools.getAppkeyFromUserId(model.getReceiver()));
			if(contact == null || TextUtils.isEmpty(contact.getShowName())){
				showName =  AccountUtils.getShortUserID(model.getReceiver());
			}else{
				showName = contact.getShowName();
			}
		}else{
			WxLog.d(TAG, "mIMKit is null or contactService is null");
			showName =  AccountUtils.getShortUserID(model.getReceiver());
		}
		return showName;
	}
	private String getTime(OpenHongbaosModel openHongbaosModel){
		return IMUtil.getFormatTimeNew(openHongbaosModel.getTimestamp(), 0);
	}
	private String getLeaveContent(OpenHongbaosModel openHongbaosModel){
		// The message is returned as is; getView's TextUtils.isEmpty check treats null and empty
		// the same.
		return openHongbaosModel.getMessage();
	}
	private String getMoney(OpenHongbaosModel openHongbaosModel){
		// Amounts are in hundredths and divided by 100.0, so 500 becomes 5.0 before the resource
		// format is applied.
		return String.format(aliwx_hongbao_money, openHongbaosModel.getAmount()/100.0);
	}
	/* 防止ListView重用错误 */
	public static class ViewHolder{
		 public RoundedImageView head;//头像
		 public TextView showname;//昵称
		 public ImageView hongbaoStar;
		 public TextView hongbaoStarDesc;//红包Star字符
		 public TextView money;//红包金额
		 public TextView leaveCommentContent;
		 public TextView leaveComment;
		 public TextView time;//时间
		 public View dividerLine;
		 public View dividerLine0;
		}
	@Override
	public void loadAsyncTask() {
		// Caps the parser with setMaxVisible(10), then starts its asynchronous head loading.
		mHelper.setMaxVisible(10);
		mHelper.loadAyncHead();
	} 
}
