/*
 * Offers a fixed set of "smart helper" entries as search results: two built-in pseudo-contacts for
 * logistics and trade notices, plus at most one cached contact. prepareData builds that candidate
 * list and the avatar loader, so it must run before searching or rendering. doSearchImpl filters
 * the list with findMatched, first by plain substring checks and then by pinyin matching.
 * inflateView and setupViewContent draw each row. onItemClick opens the matching screen for a row,
 * and onClick opens a profile when a row's avatar is tapped.
 */
package com.alibaba.mobileim.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.contact.IYWDBContact;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.model.contact.PubContact;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.gingko.presenter.search.SearchResultData;
import com.alibaba.mobileim.search.task.BaseSearchTask;
import com.alibaba.mobileim.search.SearchParam;
import com.alibaba.mobileim.search.task.tool.PinYinMatchHelper;
import com.alibaba.mobileim.ui.contact.FriendProfileActivity;
import com.alibaba.mobileim.PluginSecondPageActivity;
import com.alibaba.mobileim.ui.plugin.logistics_cainiao.LogisticsListActivity;
import com.alibaba.mobileim.ui.pub.PublicPlatformAccountInfoActivity;
import com.alibaba.mobileim.utility.AccountInfoTools;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.utility.IMPrefsTools;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 搜索智能助手（物流助手、交易通知等）
 * 
 */
public class HelperSearchTask extends BaseSearchTask implements View.OnClickListener{

	/**
	 * Cast to Activity in prepareData for the avatar loader, and later used to inflate rows and
	 * start activities.
	 */
	protected Context mContext;
	//头像加载
	protected ContactHeadLoadHelper mHelper;
	

	/**
	 * Rebuilt on every prepareData call and used as the only source for findMatched; it holds the
	 * logistics helper, then the trade helper, then at most one cached contact.
	 */
	protected List<SearchResultData> initDataContact;
	protected UserContext mUserContext;
	
	protected YWIMCore mYWIMCore;
	

	public HelperSearchTask() {
		super();
		title = "智能助手";
	}

	@Override
	public void prepareData(UserContext userContext,Context context) {
		mUserContext = userContext;
		mYWIMCore = mUserContext.getIMCore();
		mContext = context;
		// Created only once, so later prepareData calls keep the loader bound to the first
		// context.
		if (mHelper == null) {
			mHelper = new ContactHeadLoadHelper((Activity) mContext, null,
					mUserContext);
		}
		
		// A fresh list on each call keeps repeated prepareData calls from piling up duplicate
		// helper entries.
		initDataContact = new ArrayList<SearchResultData>();
		SearchResultData resultData = new SearchResultData(getTaskMark(), new LogisticsHelper());
		initDataContact.add(resultData);
		SearchResultData tradeResultData = new SearchResultData(getTaskMark(), new TradeHelper());
		initDataContact.add(tradeResultData);
		
		// If the core or its contact manager is missing, the cache is not read and only the two
		// built-in helpers can be found.
		if(mYWIMCore != null && mYWIMCore.getContactManager() != null){
			
			List<IYWDBContact> contacts = mYWIMCore.getContactService().getContactsFromCache();
			for (IYWDBContact contact : contacts) {
				// The contact qualifies only when its lid is non-empty and starts with "cnbotbot"
				// and the current account is not an employee account; the break keeps only the
				// first such contact in cache order.
				if(!TextUtils.isEmpty(((AbstractContact)contact).getLid()) && ((AbstractContact)contact).getLid().startsWith("cnbotbot")
						&& !WangXinApi.getInstance().getAccount().isAliEmployee()){
					//只添加第一个匹配的联系人
					SearchResultData resultdata = new SearchResultData(getTaskMark(), (ISearchable) contact);
					initDataContact.add(resultdata);
					break;
				}
			}
		}
		
	}
	
	@Override
	public List<SearchResultData> doSearchImpl() {
		
		List<SearchResultData> resultList = doSearch(getSearchParam());
		return resultList;
		
	}
	
	private List<SearchResultData> doSearch(SearchParam searchParam) {

		List<SearchResultData> resultList = new ArrayList<SearchResultData>();

		String keyword = searchParam.getKeyword();
		findMatched(resultList, initDataContact, keyword);

		return resultList;
	}
	
	/**
	 * Returns without touching searchResult when the source is null or empty, or the keyword is
	 * empty or only whitespace. Otherwise entries are appended in source order, and each id is
	 * looked at once.
	 */
	public void findMatched(List<SearchResultData> searchResult, List<? extends SearchResultData> sourceList, String keyword) {
		if (sourceList == null || sourceList.isEmpty() || TextUtils.isEmpty(keyword)
				|| TextUtils.isEmpty(keyword.trim())) {
			return;
		}

		// Records ids already seen, so a later entry with the same id is skipped and the first one
		// wins.
		Set<Object> ids = new HashSet<Object>();
		for (SearchResultData pco : sourceList) {
			ISearchable pc = pco.getSearchable();
			if (ids.contains(pc.getId())) {
				continue;
			}
			ids.add(pc.getId());
			// Only the show name is lowercased with the default locale; the keyword is compared as
			// given.
			String userName = pc.getShowName() == null ? "" : pc.getShowName().toLowerCase(Locale.getDefault());
			String tribeNick = "";
			String shortTribeNickSpell = "";
			String tribeNickSpell = "";
			String shortUserid = "";
			// Only Contact entries supply tribe nick, nick spellings and user id; other entries
			// keep empty strings, so those checks fail and matching falls through to pinyin.
			if(pc instanceof Contact){
				tribeNick = ((Contact) pc).getTribeNick();
				tribeNickSpell = ((Contact) pc).getTribeNickSpell();
				shortTribeNickSpell = ((Contact) pc).getShortTribeNickSpell();
				shortUserid = ((Contact) pc).getUserId();
			}
			String[] shortPinyins = pc.getShortPinyins() != null ? pc.getShortPinyins() : null;
			String[] pinyins = pc.getPinyins() != null ? pc.getPinyins() : null;
			// Each direct hit adds the entry and moves on, so these checks add an entry at most
			// once. The checks run in order: show name, tribe nick, full nick spelling, short nick
			// spelling, then user id.
			if (userName.contains(keyword)) {// 直接匹配中文
				searchResult.add(pco);
				continue;
			} else if (!TextUtils.isEmpty(tribeNick) && tribeNick.contains(keyword)) {// 直接匹配群昵称中文
				searchResult.add(pco);
				continue;
			} else if (!TextUtils.isEmpty(tribeNickSpell) && tribeNickSpell.contains(keyword)) {// 直接匹配群昵称拼音
				searchResult.add(pco);
				continue;
			} else if (!TextUtils.isEmpty(shortTribeNickSpell) && shortTribeNickSpell.contains(keyword)) {// 直接匹配群昵称的短拼音
				searchResult.add(pco);
				continue;
			} else if (shortUserid.contains(keyword)) {// 直接匹配用户id
				searchResult.add(pco);
				continue;
			} else {
				// With no direct hit, the short and full pinyin arrays go to the helper, which
				// decides whether to add the entry; for example "物流助手" offers {"w","l","zh","sh"}
				// and {"wu","liu","zhu","shou"}.
				PinYinMatchHelper.findPinYinsMatch(shortPinyins, pinyins, keyword, searchResult, pco);
			}

		}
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
		// Inflates a new row only when there is no recycled view, and stores its views in a holder
		// tag so setupViewContent can skip findViewById.
		if (convertView == null) {
			currentView = mInflater.inflate(
					R.layout.fts_search_result_contact_item, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.headView = ((ImageView) currentView.findViewById(R.id.head));
			holder.middleContent = ((TextView) currentView.findViewById(R.id.middle_content));
			currentView.setTag(holder);
		}
		return currentView;
	}
	public View setupViewContent(View currentView, int position,
			SearchResultData data) {
		ViewHolder holder = (ViewHolder) currentView.getTag();
		
		// Requires the result's searchable to be a Contact.
		Contact contact = (Contact)data.getSearchable();
		
		boolean showTribeMemberNick = IMPrefsTools.getBooleanPrefs(mContext, "showTribeMemberNick", true);
		// The contact is stored under the R.id.head key so onClick can read it back from the
		// tapped avatar.
		holder.headView.setTag(R.id.head, contact);

		// The logistics helper uses a bundled icon; every other contact, the trade helper
		// included, loads its avatar from its path.
		if(contact instanceof LogisticsHelper){
			holder.headView.setImageResource(R.drawable.aliwx_logistic_icon);
		}else{
			mHelper.setHeadViewWithPath(holder.headView, contact.getAvatarPath());
		}
		
		holder.headView.setOnClickListener(this);
		// The preference defaults to true. With a tribe nick, the row reads "nick(shortId)" unless
		// the two are equal; for example nick "Tom" and short id "tom1" give "Tom(tom1)".
		if(showTribeMemberNick){
			if(!TextUtils.isEmpty(contact.getTribeNick())){
				// One builder is reused across rows and cleared before each use.
				if(tempSB == null){
					tempSB = new StringBuilder();
				}else{
					tempSB.delete(0, tempSB.length());
				}
				if(!contact.getTribeNick().equals(contact.getShortUserid())){
					tempSB.append(contact.getTribeNick()).append("(").append(contact.getShortUserid()).append(")");
				}else{
					tempSB.append(contact.getTribeNick());
				}
				holder.middleContent.setText(tempSB.toString());
			}else{
				holder.middleContent.setText(data.matcherSearchTitle(contact.getShowName()));
			}
		}else{
			holder.middleContent.setText(data.matcherSearchTitle(contact.getShowName()));
		}
		
		return currentView;
	}
	private StringBuilder tempSB;
	@Override
	public void onItemClick(SearchResultData currentSearchDataObj) {
		
		// The analytics label depends on whether the search page was opened from the contact
		// screen.
		if("Page_WangXin_FTS_Search_From_Contact".equals(WxFTSSearchActivity.fromTag)){
			UTWrapper.controlClick(WxFTSSearchActivity.pageName, "ConContact");
		}else{
			UTWrapper.controlClick(WxFTSSearchActivity.pageName, "MsgContact");
		}
		ISearchable contactEx = (ISearchable)currentSearchDataObj.getSearchable();
		// LogisticsHelper and TradeHelper extend Contact, so their checks must come before the
		// general Contact branch, or they would open a chat.
		if(contactEx != null && contactEx instanceof LogisticsHelper){
			
			Intent newintent = new Intent(mContext, LogisticsListActivity.class);
			mContext.startActivity(newintent);
			
		}else if(contactEx != null && contactEx instanceof TradeHelper){
			
			Intent newintent = new Intent(mContext, PluginSecondPageActivity.class);
			newintent.putExtra("KEY_PLUGIN_ID", 4194322L);
			mContext.startActivity(newintent);
			
		}else if(contactEx != null && contactEx instanceof Contact) {
			Contact contact = (Contact)contactEx;
			YWIMKit imKit = (YWIMKit)mUserContext.getIMKit();
			// The appkey for the chat is taken from the contact's lid, and the contact's own user
			// id is passed unchanged.
			Intent newintent = imKit.getChattingActivityIntent(contact.getUserId(), AccountInfoTools.getAppkeyFromUserId(contact.getLid()));
			mContext.startActivity(newintent);
		}
		
	}
	@Override
	public void onClick(View v) {
		// Reads the contact stored by setupViewContent; a tag that is neither type is ignored.
		Object tag = v.getTag(R.id.head);
		if(tag instanceof PubContact) {//公共账号
			PubContact publicPlatFormContact = (PubContact)tag;
			Intent intent = new Intent(mContext, PublicPlatformAccountInfoActivity.class);
			intent.putExtra("public_platform_userinfo", publicPlatFormContact);
			intent.putExtra("from_friends", true);
			mContext.startActivity(intent);
		}else if(tag instanceof Contact) {
			Contact contact = (Contact)tag;
			Intent newintent = new Intent(mContext, FriendProfileActivity.class);
			newintent.putExtra("name", contact.getShowName());
			newintent.putExtra("userId", contact.getId());
			newintent.putExtra("iconpath", contact.getAvatarPath());
			mContext.startActivity(newintent);
		}
		
	}
	private static class ViewHolder {
		ImageView headView;
		TextView middleContent;
	}
	
	/**
	 * A fixed-id pseudo-contact whose short and full spellings let pinyin search find "交易通知";
	 * clicking it opens a plugin page.
	 */
	private static class TradeHelper extends Contact {
		private static String tradeHelperId = "aliwx_tradeHelperId";
		public TradeHelper() {
			super(tradeHelperId);
			shortNames = new String[] { "j", "y", "zh", "sh" };
	        nameSpells = new String[] { "jiao", "yi", "zhu", "shou" };
	        this.setUserName("交易通知");
	        this.setIconUrl("https://img.alicdn.com/tps/TB1bKJdMXXXXXauXVXXXXXXXXXX-144-144.png");
		}
	}
	
	/**
	 * A fixed-id pseudo-contact for "物流助手" with pinyin spellings for search; it has no icon URL
	 * because its row uses a bundled drawable.
	 */
	private static class LogisticsHelper extends Contact {
		private static String logisticsHelperId = "aliwx_logisticsHelperId";
		public LogisticsHelper() {
			super(logisticsHelperId);
			shortNames = new String[] { "w", "l", "zh", "sh" };
	        nameSpells = new String[] { "wu", "liu", "zhu", "shou" };
	        this.setUserName("物流助手");
		}
	}
}
