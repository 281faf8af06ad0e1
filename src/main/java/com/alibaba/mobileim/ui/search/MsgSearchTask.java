/*
 * Searches the local message database for messages whose content contains the keyword and groups
 * the hits into one result per conversation. prepareData must run first: it stores the context and
 * user and decodes the placeholder avatars. doSearch queries the messages newest first and builds
 * SearchResultData entries whose extra is a MsgData holding the conversation id and its hits.
 * setupViewContent resolves that id to a tribe or a contact for the avatar and name, and shows a
 * highlighted snippet or a hit count. onItemClick opens the conversation and passes the oldest
 * hit's time.
 */
package com.alibaba.mobileim.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.lib.model.provider.Constract;
import com.alibaba.mobileim.gingko.presenter.search.SearchResultData;
import com.alibaba.mobileim.search.task.BaseSearchTask;
import com.alibaba.mobileim.search.SearchParam;
import com.alibaba.mobileim.search.task.tool.PinYinMatchHelper;
import com.alibaba.mobileim.gingko.model.contact.WxTribe;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索每个人的历史消息或者是每个群的历史消息
 * 
 */
public class MsgSearchTask extends BaseSearchTask {
	
	private final static String TAG = "MsgSearchTask";

	protected Context mContext;
	//头像加载
	protected ContactHeadParser mHelper;
	
	protected UserContext mUserContext;
	/**
	 * Decoded once in prepareData and wrapped as placeholders while avatars load.
	 */
	private Bitmap defalutHead;
	private Bitmap defalutTribeHead;

	public MsgSearchTask() {
		super();
		title = "本地聊天记录";
	}

	@Override
	public void prepareData(UserContext userContext,Context context) {
		mUserContext = userContext;
		mContext = context;
		if (mHelper == null) {
			mHelper = new ContactHeadParser((Activity) mContext, null,
					mUserContext);
		}
		if(defalutHead == null){
			defalutHead = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.aliwx_head_default);
		}
		if(defalutTribeHead == null){
			defalutTribeHead = BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.aliwx_tribe_head_default);
		}
	}
	
	@Override
	public List<SearchResultData> doSearchImpl() {
		
		List<SearchResultData> resultList = doSearch(getSearchParam());
		return resultList;
		
	}

	private List<SearchResultData> doSearch(SearchParam searchParam) {
		WxLog.d(TAG, "doSearch param:" + searchParam.toString());
		List<SearchResultData> resultList = new ArrayList<SearchResultData>();
		List<Message> list = new ArrayList<Message>();
		// Without a long user id nothing is queried, and the result is an empty list.
		if(!TextUtils.isEmpty(mUserContext.getLongUserId())){
			// Scoped to the current user: it matches content LIKE "%keyword%" with mimeType "0"
			// and deleted "0", sorted by time descending. The keyword goes into a LIKE pattern, so
			// any % or _ it contains acts as a wildcard.
			Cursor mMessageCursor = DataBaseUtils.doContentResolverQueryWrapper(IMChannel.getApplication(), Constract.Messages.CONTENT_URI,
					mUserContext.getLongUserId(), null, "content like ? and mimeType =? and deleted =?" , new String[]{"%"+searchParam.getKeyword()+"%", "0", "0"}, "time desc");
			if(mMessageCursor !=null){
				// The finally block closes the cursor even if building a Message throws partway
				// through.
				try{
					if (mMessageCursor.moveToFirst()) {
						do{
							Message msg = new Message(mMessageCursor);
							list.add(msg);
						}while(mMessageCursor.moveToNext());
					}
				}finally{
					if(mMessageCursor != null){
						mMessageCursor.close();
					}
				}
			}
			
			// Groups hits by conversation id. Rows keep the order of each conversation's newest
			// hit; for example hits A, B, A give row A with two messages, then row B with one.
			Map<String,SearchResultData> temp = new HashMap<String,SearchResultData>();
			for(Object object:list){
				if(object instanceof Message){
					Message message = (Message)object;
					SearchResultData srData = temp.get(message.getConversationId());
					if(srData == null){
						// The row has no searchable; everything the row needs lives in the MsgData
						// extra.
						srData = new SearchResultData(getTaskMark(), null);
						srData.setExtra(new MsgData(new ArrayList<Message>(), message.getConversationId()));
						temp.put(message.getConversationId(),srData);
						resultList.add(srData);
					}
					MsgData exData = (MsgData)srData.getExtra();
					exData.getMsgList().add(message);
				}
			}
		}
		return resultList;
	}
	
	/**
	 * Holds one conversation's hits in query order, which is newest first.
	 */
	protected static class MsgData {
		List<Message> msgList;
		String conversationId;//会话id，群会话以tribe开头

        public MsgData(List<Message> msgList, String conversationId){
        	this.msgList = msgList;
        	this.conversationId = conversationId;
        }

		public String getConversationId() {
			return conversationId;
		}

		public List<Message> getMsgList() {
			return msgList;
		}
    }

	/**
	 * More than one hit shows a count, for example "3条相关显示"; a single hit shows its own content.
	 * doSearch only creates rows with at least one message.
	 */
	private String getRawContentText( List<Message> msgList){
		if (msgList.size() > 1) {
			return msgList.size() + "条相关显示";
		}else{
			return msgList.get(0).getContent();
		}
	}
	
	/**
	 * 获取高亮搜索词的SpannableString
	 * @return SpannableString
	 */
	public SpannableString getSpannableString(String keyword, List<Message> msgList) {
		// Highlights the keyword in the summary text with the common blue color.
		return PinYinMatchHelper.matcherSearchTitle(YWChannel.getApplication()
				.getResources().getColor(R.color.aliwx_ls_common_blue), getRawContentText(msgList), keyword);
	}
	
	@Override
	public View inflateView(View convertView, ViewGroup parent, int position,
			SearchResultData currentSearchDataObj) {
		LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE);
		
		View currentView = initView(convertView, parent, layoutInflater);
		setupViewContent(currentView, position, currentSearchDataObj);
		return currentView;
	}
	
	public View initView(View convertView, ViewGroup parent,
			LayoutInflater mInflater) {
		View currentView = convertView;
		if (convertView == null) {
			currentView = mInflater.inflate(
					R.layout.fts_search_result_msg_item, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.headView = ((WXNetworkImageView) currentView.findViewById(R.id.head));
			holder.headView.setLoadFeatureType(1);
			holder.name = ((TextView) currentView.findViewById(R.id.name));
			holder.middleContent = ((TextView) currentView.findViewById(R.id.middle_content));
			holder.content = ((TextView) currentView.findViewById(R.id.content));
			currentView.setTag(holder);
		}
		return currentView;
	}
	public View setupViewContent(View currentView, int position,
			Object currentSearchDataObj) {
		ViewHolder holder = (ViewHolder) currentView.getTag();
		SearchResultData data = (SearchResultData)currentSearchDataObj;
		Contact contact = (Contact)data.getSearchable();
		// Everything is hidden first because rows are recycled; name and avatar reappear only when
		// the lookup below succeeds, so values from an earlier row never remain.
		holder.content.setVisibility(View.GONE);
		holder.middleContent.setVisibility(View.GONE);
		holder.name.setVisibility(View.GONE);
		holder.headView.setVisibility(View.GONE);
		holder.headView.setTag(contact);
		String conversationId = ((MsgData)data.getExtra()).getConversationId();
		
		// The tribe id is the text after the prefix; for example "tribe12345" gives 12345. A
		// non-numeric suffix is caught, and the row then shows only the content.
		if(conversationId.startsWith("tribe")){//群消息
			try{
				long tribeId = Long.valueOf(conversationId.substring("tribe".length()));
				WxTribe tribe = (WxTribe) mUserContext.getIMCore().getTribeService().getTribe(tribeId);
				if(tribe != null){
					holder.headView.setVisibility(View.VISIBLE);
					//加载前显示默认头像
					holder.headView.setPlaceHoldDrawable(new BitmapDrawable(defalutTribeHead));
					IMImageViewConfig imageViewConfig = new IMImageViewConfig(tribe.getIcon());
					imageViewConfig.extra = true;
					holder.headView.setImageUrl(imageViewConfig);
					holder.headView.setClickable(false);
					holder.name.setText(tribe.getShowName());
					holder.name.setVisibility(View.VISIBLE);
				}
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
		}else{//个人消息
			// Any other conversation id is treated as a full user id and split into an appkey and
			// a short id for the contact lookup.
			String userId = ((MsgData)data.getExtra()).getConversationId();
			IYWContact ywContact = mUserContext.getIMCore().getContactManager().getWXIMContact(AccountInfoTools.getAppkeyFromUserId(userId), AccountInfoTools.getShortUserID(userId));
			if(ywContact != null){
				holder.headView.setVisibility(View.VISIBLE);
				//加载前显示默认头像
				holder.headView.setPlaceHoldDrawable(new BitmapDrawable(defalutHead));
				IMImageViewConfig imageViewConfig = new IMImageViewConfig(ywContact.getAvatarPath());
				imageViewConfig.extra = true;
				holder.headView.setImageUrl(imageViewConfig);
				holder.name.setText(ywContact.getShowName());
				holder.name.setVisibility(View.VISIBLE);
			}
		}
		
		// The summary is always shown, even when neither a tribe nor a contact is found.
		holder.content.setText(getSpannableString(data.getSearchKeyword(),((MsgData)data.getExtra()).getMsgList()));
		holder.content.setVisibility(View.VISIBLE);
		
		return currentView;
	}
	@Override
	public void onItemClick(SearchResultData currentSearchDataObj) {
		
		// The analytics label depends on where the search page was opened from.
		if("Page_WangXin_FTS_Search_From_Contact".equals(WxFTSSearchActivity.fromTag)){
			UTWrapper.controlClick(WxFTSSearchActivity.pageName, "ConChatRecord");
		}else{
			UTWrapper.controlClick(WxFTSSearchActivity.pageName, "MsgChatRecord");
		}
		String conversationId = ((MsgData)currentSearchDataObj.getExtra()).getConversationId();
		if(conversationId.startsWith("tribe")){//群消息
			try{
				long tribeId = Long.valueOf(conversationId.substring("tribe".length()));
				WxTribe tribe = (WxTribe) mUserContext.getIMCore().getTribeService().getTribe(tribeId);
				if(tribe != null){
					YWIMKit imKit = (YWIMKit)mUserContext.getIMKit();
					Intent newintent = imKit.getTribeChattingActivityIntent(tribe.getTribeId());
					// "extra_load_msg" carries the oldest hit's time to the chat screen.
					newintent.putExtra("extra_load_msg", getMinMsgTime(((MsgData)currentSearchDataObj.getExtra()).getMsgList()));
					mContext.startActivity(newintent);
				}
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
		}else{//个人消息
			String userId = ((MsgData)currentSearchDataObj.getExtra()).getConversationId();
			IYWContact ywContact = mUserContext.getIMCore().getContactManager().getWXIMContact(AccountInfoTools.getAppkeyFromUserId(userId), AccountInfoTools.getShortUserID(userId));
			if(ywContact != null){
				YWIMKit imKit = (YWIMKit) mUserContext.getIMKit();
				Intent newintent = imKit.getChattingActivityIntent(ywContact.getUserId(), ywContact.getAppKey());
				newintent.putExtra("extra_load_msg", getMinMsgTime(((MsgData)currentSearchDataObj.getExtra()).getMsgList()));
				mContext.startActivity(newintent);
			}
		}
	}
	/**
	 * Compares only the first and last hits; because the query sorts by time descending, the last
	 * is the oldest. For example times 300, 200, 100 give 100. A null or empty list gives 0.
	 */
	private long getMinMsgTime(List<Message> msgList){
		long time = 0;
		if(msgList != null && !msgList.isEmpty())  {
			long time1 = msgList.get(0).getTime();
			long time2 = msgList.get(msgList.size() - 1).getTime();
			time = time1 <= time2 ? time1 : time2;
		}
		return time;
	}
	/**
	 * Holds the row's views. middleContent is looked up in initView, but setupViewContent only
	 * ever hides it.
	 */
	private static class ViewHolder {
		WXNetworkImageView headView;
		TextView name;
		TextView middleContent;
		TextView content;
	}

}
