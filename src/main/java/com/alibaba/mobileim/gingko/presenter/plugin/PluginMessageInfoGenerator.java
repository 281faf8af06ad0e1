/*
 * Fetches the account's logistics notifications page by page from a remote service, turns each
 * item into a PluginNotifyMessage and stores them under plugin id 1 in the plugin-notify content
 * provider. Each page fetch also refreshes the shared totalNum and totalPage fields, so the first
 * page must be fetched before the loop over pages 2..totalPage is sized. Messages whose id plus
 * content-hash key is flagged in preferences, or whose buyer nick differs from the account's short
 * user id, are dropped before storing. Callers then read the newest stored row and the unread
 * count back from the database.
 */
package com.alibaba.mobileim.gingko.presenter.plugin;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.http.HttpPostWebTokenCallback;
import com.alibaba.mobileim.channel.http.HttpTokenManager;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.message.PluginNotifyMessage;
import com.alibaba.mobileim.gingko.model.provider.WXPluginsConstract;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.logistics.LogisticsManager;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.logistics.LogisticsList;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.logistics.LogisticsListItem;
import com.alibaba.mobileim.utility.PrefsTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginMessageInfoGenerator {
	private static final String TAG = "PluginMessageInfoGenerator";

	/**
	 * Also supplies the lid that scopes every provider URI and the preference key used by
	 * isDeletedMsg.
	 */
	private IWangXinAccount mWangXinAccount;
	private String uid;
	private Context mContext;

	/**
	 * Page size for both fetch paths; queryLogisticsListWithMTop passes the literal 10L, which
	 * matches this value.
	 */
	private static final int PAGESIZE = 10;

	private static final String LOGISTICS_PATH = "/mobileimweb/wxplugin/logisticslist.json";
	/**
	 * Overwritten by every successful page fetch, so it reflects the total count reported by the
	 * latest successful response.
	 */
	private int totalNum;
	private int totalPage;

	public int getTotalPage() {
		// Recomputed from the last stored total rather than from the cached totalPage field, so it
		// gives at least 1 even before any fetch.
		return getTotalPage(totalNum);
	}

	public PluginMessageInfoGenerator(Context context,
			IWangXinAccount wangXinAccount) {
		this.mContext = context;
		this.mWangXinAccount = wangXinAccount;
		uid = wangXinAccount.getLid();
	}

	/**
	 * 查询未完成的物流消息
	 */
	public void queryNoFinishLogisticsPluginMessage(final IWxCallback callback) {

		// Without a network the call fails fast with code 1; code 0 below means the first page
		// could not be fetched.
		if (WangXinApi.getInstance().getNetWorkState().isNetWorkNull()) {
			callback.onError(1, "");
		} else {
			RequestData data = queryLogisticsListWithMTop(1);
			if (!data.isError()) {
				List<PluginNotifyMessage> dataList = data.getMessages();
				totalPage = getTotalPage(totalNum);
				// Pages after the first are best effort: the first failing page stops the loop,
				// and the messages already gathered are still stored.
				for (int i = 2; i <= totalPage; i++) {
					RequestData data2 = queryLogisticsListWithMTop(i);
					if (data2.isError()) {
						break;
					}
					if (data2.getMessages() != null) {
						dataList.addAll(data2.getMessages());
					}
				}
				// 过滤DB中已经存在的消息
				List<PluginNotifyMessage> listNew = filterFromDB(dataList,
						queryPluginNotifyFromDB(60));

				WxLog.d(TAG, "queryNoFinishLogisticsPluginMessage: newPluginNotify ="
						+ listNew);
				if (listNew != null && listNew.size() > 0) {
					ContentValues[] values = convert2ContentValues(listNew);
					DataBaseUtils.replaceValue(mContext,
							WXPluginsConstract.PluginNotifys.CONTENT_URI,
							mWangXinAccount.getLid(), values);
				}
				// Reports the single newest stored row, not the fetched list, together with the
				// stored unread count; the list may be null if the provider query returned no
				// cursor.
				callback.onSuccess(
						queryPluginNotifyFromDB(1),
						countUnreadPluginMessageFromDB());

			} else {
				callback.onError(0, "");
			}

		}
	}

	/**
	 * 过滤消息(db中已经存在的)
	 */
	private List<PluginNotifyMessage> filterFromDB(
			List<PluginNotifyMessage> dataList,
			List<PluginNotifyMessage> filterDataList) {
		// Returns the input list itself, not a copy, when there is nothing to filter against or
		// nothing to filter.
		if (filterDataList == null || filterDataList.isEmpty()) {
			return dataList;
		}
		if (dataList == null || dataList.isEmpty()) {
			return dataList;
		}

		List<PluginNotifyMessage> listNew = new ArrayList<PluginNotifyMessage>();
		for (PluginNotifyMessage msg : dataList) {
			if (!isExistDB(msg, filterDataList)) {
				listNew.add(msg);
			}
		}
		return listNew;
	}

	/**
	 * 判断数据库中是否存在消息
	 */
	private boolean isExistDB(PluginNotifyMessage msg,
			List<PluginNotifyMessage> filterDataList) {
		boolean isExistDb = false;
		for (PluginNotifyMessage msgDb : filterDataList) {
			// Two messages match only if both the trade-based id and the content text are equal,
			// so a new logistics status for the same trade counts as a new message.
			if (msg.getPluginMsgId().equals(msgDb.getPluginMsgId())
					&& msg.getContent().equals(msgDb.getContent())) {
				// db中为已读则视为已存在；db中为未读时，仅当网络消息也为未读才视为已存在
				if (msgDb.isReaded()) {
					isExistDb = true;
				} else {
					isExistDb = !msg.isReaded();
				}
				return isExistDb;
			}
		}
		// False when no stored message shares the id and content.
		return isExistDb;
	}

	/**
	 * 查询未读的插件消息数目
	 */
	public int countUnreadPluginMessageFromDB() {
		int totalUnreadCount = 0;
		String selection;
		String[] selectionArg;
		// Counts unread rows of plugin 1 only; the count is the cursor's row count, so the sort
		// order does not affect the result.
		selection = "pluginid=? and readed=?";
		selectionArg = new String[] { "1", "0" };
		Cursor cursor = null;
		String sortString = "recvtime desc";
		try {
			cursor = DataBaseUtils.doContentResolverQueryWrapper(
					mContext,
					Uri.withAppendedPath(
							WXPluginsConstract.PluginNotifys.CONTENT_URI,
							mWangXinAccount.getLid()), null, selection,
					selectionArg, sortString);

			if (cursor == null) {
				return 0;
			}
			if (cursor != null && cursor.getCount() > 0) {
				totalUnreadCount = cursor.getCount();
			}

		} catch (SQLiteDiskIOException e) {
			WxLog.w(TAG, "countUnreadPluginMessageFromDB", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		WxLog.d(TAG, "countUnreadPluginMessageFromDB: totalUnreadCount = "
				+ totalUnreadCount);

		return totalUnreadCount;
	}

	/**
	 * Returns up to num newest rows of plugin 1 as messages; the limit is appended to the sort
	 * clause because the query wrapper has no separate limit argument.
	 */
	private List<PluginNotifyMessage> queryPluginNotifyFromDB(int num) {
		WxLog.d(TAG, "queryPluginNotifyFromDB: + count = " + num);

		Cursor cursor = null;
		List<PluginNotifyMessage> list = null;
		list = new ArrayList<PluginNotifyMessage>();
		try {
			cursor = DataBaseUtils.doContentResolverQueryWrapper(
					mContext,
					Uri.withAppendedPath(
							WXPluginsConstract.PluginNotifys.CONTENT_URI,
							mWangXinAccount.getLid()), null,
					"pluginid=?",
					new String[] { "1" },
					"recvtime desc limit " + num);
			if (cursor == null) {
				// Callers get null here rather than an empty list; filterFromDB treats both the
				// same.
				return null;
			}
			while (cursor.moveToNext()) {
				list.add(new PluginNotifyMessage(cursor));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		WxLog.d(TAG, "queryPluginNotifyFromDB: list size = " + list.size());
		return list;
	}

	/**
	 * Ceiling division with a floor of one page: 0 gives 1, 20 gives 2, 23 gives 3.
	 */
	private int getTotalPage(int totalNum2) {
		int totalPage;
		if (totalNum2 % PAGESIZE == 0) {
			totalPage = (totalNum2 / PAGESIZE);
			if (totalPage == 0) {
				totalPage = 1;
			}
		} else {
			totalPage = totalNum2 / PAGESIZE + 1;
		}
		return totalPage;
	}

	/**
	 * 查询全部的物流消息
	 */
	public List<PluginNotifyMessage> queryAllProcessPluginMessage() {
		// Unlike queryNoFinishLogisticsPluginMessage this path has no network check and no
		// filtering against stored rows, so every fetched message is written.
		RequestData data = queryLogisticsListWithMTop(1);
		List<PluginNotifyMessage> dataList = null;
		if (!data.isError()) {
			dataList = data.getMessages();
			totalPage = getTotalPage(totalNum);
			for (int i = 2; i <= totalPage; i++) {
				RequestData data2 = queryLogisticsListWithMTop(i);
				if (data2.isError()) {
					// A failing later page returns the partial list straight away, skipping the
					// database write below.
					return dataList;
				}
				if (data2.getMessages() != null) {
					dataList.addAll(data2.getMessages());
				}
			}
			if (dataList.size() > 0) {
				ContentValues[] values = convert2ContentValues(dataList);
				DataBaseUtils.replaceValue(mContext,
						WXPluginsConstract.PluginNotifys.CONTENT_URI,
						mWangXinAccount.getLid(), values);
			}
		} else {
			// The empty list from Collections cannot be modified, so callers must not add to it.
			dataList = Collections.emptyList();
		}
		return dataList;
	}

	@Deprecated
	private RequestData queryProcessPluginNotifys(int pageNo) {
		// Older HTTP path that posts to the plugin domain; the response is parsed by
		// PluginNotifysListJson into notifyList while syncPostRequest runs, and the error flag is
		// read only after it returns.
		StringBuffer url = new StringBuffer(HttpChannel.getPluginImDomain())
				.append(LOGISTICS_PATH);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", uid);
		// A time of 0 asks for the list without a since-time filter as far as this code sends it.
		params.put("time", String.valueOf(0));
		params.put("pageSize", String.valueOf(PAGESIZE));
		params.put("pageNo", String.valueOf(pageNo));
		params.put("wx_web_token", HttpTokenManager
				.getInstance().getWxWebToken(mWangXinAccount.getWXContext()));
		RequestData data = new RequestData();

		List<PluginNotifyMessage> notifyList = new ArrayList<PluginNotifyMessage>();
		PluginNotifysListJson notifyListJson = new PluginNotifysListJson(
				notifyList);
		HttpChannel
				.getInstance()
				.syncPostRequest(
						url.toString(),
						params,
						null,
						new HttpPostWebTokenCallback(
								mWangXinAccount.getWXContext(), url.toString(),
								params, notifyListJson));
		data.setMessages(notifyList);
		data.setError(notifyListJson.isRetError());
		return data;
	}

	/**
	 * Synchronous fetch of one page; a null response or null data list is reported as an error
	 * with null messages, and totalNum is left unchanged.
	 */
	private RequestData queryLogisticsListWithMTop(int pageNum) {
		WxLog.d(TAG, "queryLogisticsListWithMTop: pageNum = " + pageNum);
		LogisticsList logisticsList = LogisticsManager.syncGetLogisticsList(
				pageNum, 10L);
		RequestData data = new RequestData();
		if (logisticsList != null && logisticsList.getDataList() != null) {
			List<PluginNotifyMessage> pluginNotifyList = convertLogisticsListToMsgList(logisticsList);

			// Side effect that the paging loops depend on: the total from page 1 decides how many
			// further pages are requested.
			totalNum = logisticsList.getTotalCount();
			totalPage = getTotalPage(totalNum);

			data.setMessages(pluginNotifyList);
			data.setError(false);
			WxLog.d(TAG, "queryLogisticsListWithMTop: success + totalNum = "
					+ totalNum + " totalPage = " + totalPage
					+ " pluginNotifyListSize = " + pluginNotifyList.size());
		} else {
			data.setError(true);
			data.setMessages(null);
			WxLog.d(TAG,
					"queryLogisticsListWithMTop failed: with logisticsList is null or getDataList is null");
		}
		return data;
	}

	/**
	 * Parses the JSON reply of the deprecated HTTP path and appends the accepted messages to the
	 * list it was given, which the caller owns.
	 */
	private class PluginNotifysListJson implements IWxCallback {
		private static final String RETCODE = "retCode";
		private static final String TOTALNUM = "totalNum";
		private static final String PLUGINIDS = "plugin_notify_list";
		private static final String TITLE = "title";
		private static final String CONTENT = "content";
		private static final String TRADEID = "tradeId";
		private static final String SELLERID = "sellerId";
		private static final String LOGOURL = "logoUrl";
		private static final String LASTLOGISTICSTIME = "lastLogisticsTime";
		private static final String UNREAD = "unread";
		private static final String MAILNO = "mailno";
		private boolean retError = false;
		private List<PluginNotifyMessage> notifyList;

		public PluginNotifysListJson(List<PluginNotifyMessage> notifyList) {
			this.notifyList = notifyList;
		}

		public boolean isRetError() {
			return retError;
		}

		@Override
		public void onError(int errCode, String description) {
			retError = true;
		}

		@Override
		public void onProgress(int progress) {
		}

		@Override
		public void onSuccess(Object... response) {

			try {
				JSONObject object = new JSONObject((String) response[0]);
				WxLog.d(TAG, object.toString());
				if (object.getInt(RETCODE) == 0) {
					// The total is taken from the reply only if no positive total is known yet.
					if (totalNum <= 0)
						totalNum = object.getInt(TOTALNUM);
					JSONArray array = object.getJSONArray(PLUGINIDS);
					int size = array.length();
					for (int i = 0; i < size; i++) {
						JSONObject obj = array.getJSONObject(i);
						String buyerNick = obj
								.optString("buyerNick");
						PluginNotifyMessage message = new PluginNotifyMessage();
						message.setTitle(obj.getString(TITLE));
						message.setContent(obj.getString(CONTENT));
						message.setLogoUrl(obj.getString(LOGOURL));
						message.setGroupId(obj.getString(TRADEID));
						message.setGroupType(0);
						// The server flag means unread, so it is inverted: unread true becomes
						// readed 0.
						message.setIsReaded(obj.getBoolean(UNREAD) ? 0
								: 1);// 网络返回的是是否未读
						message.setPluginMsgId(obj.getString(TRADEID));
						message.setPluginId(1L);
						// The server time is in milliseconds and is stored in seconds, for example
						// 1500000000000 becomes 1500000000.
						message.setReceiveTime(
								obj.getLong(LASTLOGISTICSTIME) / 1000);
						// Expiry is set to the largest int, so these rows are not aged out by an
						// expiry time.
						message.setExpireTime(Integer.MAX_VALUE);
						JSONObject json = new JSONObject();
						json.put("trade_id",
								obj.getString(TRADEID));
						json.put("seller_id",
								obj.getString(SELLERID));
						if (obj.has(MAILNO)) {
							json.put(MAILNO, obj.getString(MAILNO));
						}

						message.setDetailContent(json.toString());
						boolean isBuyerSelf = false;
						// The drop flag is set only when the buyer nick and the account's short id
						// are both non-empty and they differ; if either is empty the message is
						// kept.
						if (!TextUtils.isEmpty(buyerNick)
								&& mWangXinAccount != null
								&& !TextUtils.isEmpty(AccountUtils
										.getShortUserID(mWangXinAccount.getLid()))) {
							if (!TextUtils.equals(
									buyerNick,
									AccountUtils.getShortUserID(mWangXinAccount
											.getLid()))) {
								isBuyerSelf = true;
							}
						}

						if (!isDeletedMsg(message) && !isBuyerSelf) {
							notifyList.add(message);
						}
					}

				}
			} catch (JSONException e) {
				// Messages added before the failing entry stay in the list even though the reply
				// is marked as an error.
				retError = true;
			}
		}

		/**
		 * Same preference key scheme as the outer isDeletedMsg: lid, then message id, then the MD5
		 * of the content.
		 */
		private boolean isDeletedMsg(PluginNotifyMessage message) {
			StringBuffer sb = new StringBuffer(mWangXinAccount.getLid());
			sb.append(message.getPluginMsgId());
			sb.append(WXUtil.getMD5Value(message.getContent()));
			return PrefsTools.getBooleanPrefs(IMChannel.getApplication(),
					sb.toString());
		}
	}

	/**
	 * 实现访问网络的统一返回接口
	 */
	private class RequestData {
		/**
		 * 消息列表
		 */
		private List<PluginNotifyMessage> messages;
		private boolean error;

		public RequestData() {
		}

		public List<PluginNotifyMessage> getMessages() {
			return messages;
		}

		public void setMessages(List<PluginNotifyMessage> messages) {
			this.messages = messages;
		}

		public boolean isError() {
			return error;
		}

		public void setError(boolean error) {
			this.error = error;
		}

	}

	/**
	 * Maps each item in the same way as the JSON parser but without the mailno field; the trade id
	 * serves as both group id and message id.
	 */
	private List<PluginNotifyMessage> convertLogisticsListToMsgList(
			LogisticsList logisticsList) {
		List<PluginNotifyMessage> tempPluginNotifyList = new ArrayList<PluginNotifyMessage>();
		for (LogisticsListItem item : logisticsList.getDataList()) {
			// The try block is per item, so one malformed item is logged and skipped while the
			// rest are still converted.
			try {
				PluginNotifyMessage pluginNotifyMessage = new PluginNotifyMessage();
				pluginNotifyMessage.setTitle(item.getTitle());
				pluginNotifyMessage.setContent(item.getContent());
				pluginNotifyMessage.setLogoUrl(item.getLogoUrl());
				pluginNotifyMessage.setGroupId(String.valueOf(item
						.getTradeId()));
				pluginNotifyMessage
						.setGroupType(0);
				pluginNotifyMessage
						.setIsReaded(item.isUnread() ? 0
								: 1);// 网络返回的是是否未读
				pluginNotifyMessage.setPluginMsgId(String.valueOf(item
						.getTradeId()));
				pluginNotifyMessage
						.setPluginId(1L);
				pluginNotifyMessage
						.setReceiveTime(item.getLastLogisticsTime() / 1000);
				pluginNotifyMessage.setExpireTime(Integer.MAX_VALUE);
				JSONObject json = new JSONObject();
				json.put("trade_id", item.getTradeId());
				json.put("seller_id", item.getSellerId());
				pluginNotifyMessage.setDetailContent(json.toString());
				boolean isBuyerSelf = false;

				if (!TextUtils.isEmpty(item.getBuyerNick())
						&& mWangXinAccount != null
						&& !TextUtils
								.isEmpty(AccountUtils.getShortUserID(mWangXinAccount
										.getLid()))) {
					// Same rule as the JSON path: a non-empty buyer nick that differs from the
					// account's short id drops the item.
					if (!TextUtils.equals(
							item.getBuyerNick(),
							AccountUtils.getShortUserID(mWangXinAccount
									.getLid()))) {
						isBuyerSelf = true;
					}
				}

				if (!isDeletedMsg(pluginNotifyMessage) && !isBuyerSelf) {
					tempPluginNotifyList.add(pluginNotifyMessage);
				}
			} catch (Exception e) {
				WxLog.e(TAG, "convertLogisticsListToMsgList: " + e.getMessage());
			}
		}
		return tempPluginNotifyList;
	}

	/**
	 * A true boolean preference under lid plus message id plus MD5 of the content marks the
	 * message as deleted, so it is dropped after every later fetch while its content stays the
	 * same.
	 */
	private boolean isDeletedMsg(PluginNotifyMessage message) {
		StringBuffer sb = new StringBuffer(mWangXinAccount.getLid());
		sb.append(message.getPluginMsgId());
		sb.append(WXUtil.getMD5Value(message.getContent()));
		return PrefsTools.getBooleanPrefs(IMChannel.getApplication(),
				sb.toString());
	}

	/**
	 * 统计未读消息的数目
	 */
	public static int countUnreadPluginMessage(List<PluginNotifyMessage> list) {
		// A null or empty list counts as 0; only messages whose isReaded is false are counted.
		int count = 0;
		if (list != null && !list.isEmpty()) {
			for (PluginNotifyMessage msg : list) {
				if (!msg.isReaded()) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * 封装成数据库需要了插入插件通知消息格式
	 */
	private ContentValues[] convert2ContentValues(
			List<PluginNotifyMessage> list) {
		// Keeps list order, so values[i] matches list.get(i).
		ContentValues[] values = new ContentValues[list.size()];
		for (int i = 0; i < list.size(); i++) {
			values[i] = list.get(i).getContentValues();
		}
		return values;
	}
}
