/*
 * Turns cloud-synced chat JSON into lists of IMsg items. parseCloudMsgContent and
 * parseCloudRecentMsgContent walk an array of message objects, work out a sender id and hand each
 * entry to parseOneCloudMsgContent. That method reads the common fields (uuid, direction, time,
 * read and at flags, extra). It then branches on the top byte of "type" to build template, device,
 * dynamic-card, file, withdraw or segmented text, image, location and video items. Text segments
 * pass through setTextMessage, which reads URL parameters with parseQueryString and may turn the
 * item into an image, gif or voice message. Every parse call reads the shared static domain
 * patterns and protocol-type parser.
 */
package com.alibaba.mobileim.channel.cloud.message;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.helper.ImageMsgPacker;
import com.alibaba.mobileim.channel.message.IMsg;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.message.UnpackMsgUtil;
import com.alibaba.mobileim.channel.message.dynamic.DynamicMsg;
import com.alibaba.mobileim.channel.message.dynamic.DynamicMsgPacker;
import com.alibaba.mobileim.channel.message.template.TemplateMsg;
import com.alibaba.mobileim.channel.message.template.TemplateMsgPacker;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.CDNUtil;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.config.ConfigUtils;
import com.alibaba.mobileim.xplugin.support.CreatorUtil;
import com.alibaba.mobileim.xplugin.support.IXDeviceMsgBProcesser;
import com.alibaba.util.FileTransferWxSdkProcesser;
import com.alibaba.util.MessageShowTypeProtocolProcesser;
import com.alibaba.util.OriginalImageRelatedBasicProcesser;
import com.alibaba.util.ShortVideoProtocalProcesser;
import com.alibaba.util.StringUtils;
import com.alibaba.wxlib.util.Base64Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the domain patterns and parser hook below are process-wide and shared
 * by every caller.
 */
public class CloudChatSyncUtil {
	/**
	 * setTextMessage replaces this token with IMAGE_THUMB inside a content URL to derive the
	 * preview URL from the download URL.
	 */
	private static final String IMAGE_DOWNLOAD_PRI_FILE = "downloadPriFile";
	private static final String IMAGE_THUMB = "getThumbnail";
	/**
	 * Default regex for http, https or protocol-relative URLs on a fixed set of interface hosts;
	 * it seeds sMobileIMDomainCache and can be replaced through initDomainCache.
	 */
	public static final String MOBILEIMWEBDOMAIN = "^((http:)|(https:))?//interface\\.((im\\.taobao\\.com)|(im\\.daily\\.taobao\\.net)|(im\\.pre\\.taobao\\.com)).*";
	private static final String TRIBEDOMAIN = "^((http:)|(https:))?//ftsproxy\\.wangxin\\.((taobao\\.com)|(daily\\.taobao\\.net)|(test\\.taobao\\.net)).*";
	/**
	 * Created lazily by getDeviceMsgProcessor; only type 3 messages use it.
	 */
	private static IXDeviceMsgBProcesser sDeviceMsgProcesser;
	/**
	 * Active patterns read by parseQueryString and setTextMessage; initDomainCache overwrites them
	 * only with non-empty values.
	 */
	private static String sTribeDomainCache = TRIBEDOMAIN;
	private static String sMobileIMDomainCache = MOBILEIMWEBDOMAIN;
	private static String TAG = "CloudChatSyncUtil";
	/**
	 * Hook that can veto a raw message type: a non-zero return makes parseOneCloudMsgContent
	 * return an empty list for that message.
	 */
	public interface ProcotolTypeParser{
		public int parseProcotolType(int oriType);
	}
	/**
	 * The default returns 0 for every type, so no message is vetoed until setProcotolTypeParser
	 * installs another parser.
	 */
	private static ProcotolTypeParser _procotolTypeParser = new ProcotolTypeParser() {
		@Override
		public int parseProcotolType(int oriType) {
			return 0;
		}
	};
	
	
	/**
	 * Passing null turns the veto off, because parseOneCloudMsgContent checks the parser for null
	 * before calling it.
	 */
	public static void setProcotolTypeParser(ProcotolTypeParser parser){
		_procotolTypeParser = parser;
	}

	
	/**
	 * Creates the processor on first use and caches it; while creation yields null, each call
	 * tries again.
	 */
	private static IXDeviceMsgBProcesser getDeviceMsgProcessor() {
		if (sDeviceMsgProcesser == null) {
			sDeviceMsgProcesser = CreatorUtil.createDeviceMsgDeviceProcessor();
		}
		return sDeviceMsgProcesser;
	}

	/**
	 * Returns the decoded query parameters of url. The map is empty when url is empty or is
	 * neither a CDN URL nor a match for one of the two domain patterns. Example:
	 * "...?type=1&width=20&b" yields {type=1, width=20}; the bare "b" has no '=' and is skipped.
	 */
	public static final Map<String, String> parseQueryString(String url) {
		Map<String, String> map = new HashMap<String, String>();
		if (TextUtils.isEmpty(url)
				|| (!CDNUtil.isCDNUrl(url) && !url.matches(sTribeDomainCache) && !url
						.matches(sMobileIMDomainCache))) {
			return map;
		}
		// Everything after the first '?' is the query; a url without '?' returns the empty map.
		int begin_index = url.indexOf('?');
		if (begin_index >= 0) {
			String query_str = url.substring(begin_index + 1);
			StringTokenizer tokenizer = new StringTokenizer(query_str, "&");
			while (tokenizer.hasMoreTokens()) {
				String str = tokenizer.nextToken();
				if (str.contains("=")) { // a=1&b&c
					// Splitting on '=' drops empty tokens, so "a=" throws NoSuchElementException
					// when the value is read and the pair is skipped, while "a=1=2" keeps 1 as the
					// value of a.
					StringTokenizer tokenizer2 = new StringTokenizer(str, "=");
					try {
						if (tokenizer2.hasMoreTokens()) {
							String key = URLDecoder.decode(
									tokenizer2.nextToken(), "UTF-8");
							String value = URLDecoder.decode(
									tokenizer2.nextToken(), "UTF-8");
							map.put(key, value);
						}
					} catch (NoSuchElementException e) {
						// A failed pair is only logged; parsing goes on with the next '&' token,
						// so one bad pair never empties the whole map.
						WxLog.e(TAG, "url = " + url + "  " + e.getMessage(), e);
					} catch (UnsupportedEncodingException e) {
						WxLog.e(TAG, "url = " + url + "  " + e.getMessage(), e);
					} catch (IllegalArgumentException e) {//一些字符不能被识别
						WxLog.e(TAG, "url = " + url + "  " + e.getMessage(), e);
					}
				}
			}
		}
		return map;
	}
	
	/**
	 * 解析离线云消息，返回消息列表
	 * @param msg 含有 "msgs" 数组的离线消息
	 * @param selfId
	 * @param defaultFromId
	 * @return
	 */
	static List<IMsg> parseCloudMsgContent(JSONObject msg, String selfId,
			String defaultFromId) {
		List<IMsg> msgs = new ArrayList<IMsg>();
		if(msg!=null){
			try {
				JSONArray array = msg.getJSONArray("msgs");
				// fromId carries over between entries: an entry without fromid or uid reuses the
				// id resolved for the previous entry, starting from defaultFromId.
				String fromId = defaultFromId;
				String uid = selfId;
				for (int i = 0; i < array.length(); ++i) {
					try{
						JSONObject jsonMsg = array.getJSONObject(i);
						
						
						if(jsonMsg.has("fromid")){
							fromId = Base64Util.fetchDecodeLongUserId(jsonMsg
									.getString("fromid"));
						}
						// uid is read after fromid, so when an entry has both, uid decides the
						// author.
						if(jsonMsg.has("uid")){
							fromId = Base64Util.fetchDecodeLongUserId(jsonMsg
									.getString("uid"));
						}
						
						// Entries with no resolvable sender are skipped entirely.
						if (!TextUtils.isEmpty(fromId)) {
							String authorId = fromId;
							if (AccountUtils.isCnTaobaoUserId(fromId)) {
								authorId = AccountUtils.tbIdToHupanId(fromId);
							}
							// uid is rewritten in place and the converted value is reused for
							// every later entry.
							if (AccountUtils.isCnTaobaoUserId(uid)) {
								uid = AccountUtils.tbIdToHupanId(uid);
							}
							msgs.addAll(parseOneCloudMsgContent(jsonMsg, uid, authorId));
						}
					}catch(JSONException e){
						WxLog.e(TAG, e.getMessage(), e);
					}
				}
			} catch (JSONException e) {
				WxLog.e(TAG, e.getMessage(), e);
			}
		}
		return msgs;
	}
	
	/**
	 * 构造跳转到漫游的动态卡片消息,不跟随真实协议
	 * @param msg
	 */
	private static void mockDynamicMsg(JSONObject msg){
		try { 
			// Reads msg[0] as a JSON array string and looks at its second element. "1" rewrites
			// msg into a type 6 add card (100663296 >> 24 = 6), and "2" into an update card whose
			// originMsgId is 100. Any other value leaves msg unchanged. The caller's object is
			// modified in place.
			JSONArray msgObject = msg.getJSONArray("msg") ;
			
			String msgId = msgObject.getString(0); 
			JSONArray array = new JSONArray(msgId) ;
			
			msgId = array.getString(1);
			if("1".equals(msgId)){
				//新增
				msg.put("type", 100663296);
				JSONObject obj = new JSONObject("{\"bizType\":\"mocktype\", \"bizUuid\":\"mockid\",\"opType\":\"add\", \"title\":\"mockadd\"}");
				
				JSONObject message = new JSONObject() ;
				message.put("sub_type", 112);
				message.put("value", obj);
				message.put("degrade_text", "文本降级");
				message.put("jval", "未定义数据");
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(message) ;
				// Wraps the single sub_type 112 entry in message_list, the shape that the type 6
				// branch of parseOneCloudMsgContent reads.
				JSONObject last = new JSONObject().put("message_list",jsonArray);
				
				msg.put("msg", last);
			}else if("2".equals(msgId)){
				//更新
				msg.put("type", 100663296);
				long id = 100;
				JSONObject obj = new JSONObject("{\"bizType\":\"mocktype\", \"bizUuid\":\"mockid\",\"opType\":\"update\", \"title\":\"mockupdate\",\"originMsgId\":"+id+"}");
				
				JSONObject message = new JSONObject() ;
				message.put("sub_type", 112);
				message.put("value", obj);
				message.put("degrade_text", "文本降级");
				message.put("jval", "未定义数据");
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(message) ;
				JSONObject last = new JSONObject().put("message_list",jsonArray);
				
				msg.put("msg", last);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	
	/**
	 * 解析一条离线消息，返回消息解析结果
	 * @param jsonMsg
	 * @return
	 */
	public static List<IMsg> parseOneCloudMsgContent(JSONObject jsonMsg, String selfId,
			String defaultUid) throws JSONException {	
		// Results come back in display order, and the list may hold null where a template or
		// dynamic card failed to unpack.
		List<IMsg> msgs = new ArrayList<IMsg>();
		String msgContent = "";
		int subtype = -1;
		int codeType = -1;
		int atFlag = 0;
		if(jsonMsg.has("atflag")){
			atFlag = jsonMsg.getInt("atflag");
		}
		int readFlag = 1;//默认离线消息为已读
		int direction = 0;
		String authorId = defaultUid;
		long time = 0;
		// uuid is required, and a missing uuid throws JSONException to the caller. msgid also acts
		// as a counter: several branches add one after each item, so items split from one message
		// get distinct local ids.
		long msgid = jsonMsg.getLong("uuid");
		
		// A groupId replaces selfId only when it decodes to an id that isCnTaobaoUserId accepts,
		// and then in converted form.
		if(jsonMsg.has("groupId")){
			String uid = Base64Util.fetchDecodeLongUserId(jsonMsg.getString("groupId"));
			if (AccountUtils.isCnTaobaoUserId(uid)) {
				selfId = AccountUtils.tbIdToHupanId(uid);
			}
		}
		// A "from" field overrides the author supplied by the caller.
		if (jsonMsg.has("from")) {
			String uid = Base64Util.fetchDecodeLongUserId(jsonMsg.getString("from"));
			if (AccountUtils.isCnTaobaoUserId(uid)) {
				authorId = AccountUtils.tbIdToHupanId(uid);
			} else {
				authorId = uid;
			}
		}
		// direction 0 marks a message sent by self, so the author becomes selfId. Without a
		// direction field, the message counts as direction 1 whenever the caller's default author
		// differs from selfId.
		if (jsonMsg.has("direction")) {
			direction = jsonMsg.getInt("direction");
			if (direction == 0) {
				if (AccountUtils.isCnTaobaoUserId(selfId)) {
					authorId = AccountUtils.tbIdToHupanId(selfId);
				} else {
					authorId = selfId;
				}
			}
		} else {
			if (!defaultUid.equals(selfId)) {
				direction = 1;
			}
		}
		if (jsonMsg.has("time")) {
			time = jsonMsg.getLong("time");
		}
		
		if (jsonMsg.has("readflag")) {
			readFlag = jsonMsg.getInt("readflag");
		}
		// extMap is built once per message and handed to each item created from it; the subtype 65
		// branch below also adds extra's top-level keys into it.
		Map<String, String> extMap = new HashMap<String, String>();
		if(jsonMsg.has("extra")){
			try{
				extMap.putAll(UnpackMsgUtil.getMsgExtraInfo(jsonMsg.getString("extra")));
			}catch(Exception e){
				// 某些情况下消息的JSON格式可能不对，直接进行处理可能出错，略过异常
				WxLog.e(TAG, e.getMessage());
			}
		}
		// A message whose show_type equals the DIALOG show type yields an empty list; a
		// non-numeric show_type is logged and ignored.
		if (!extMap.isEmpty()&&extMap.get("show_type") != null) {
			try{
				int showtype = Integer.valueOf(extMap.get("show_type"));
				if (showtype == YWEnum.MessageShowType.DIALOG.getValue())
					return msgs;
			}catch(Exception e){
				WxLog.e(TAG, e.getMessage());
			}
		}
		
		if (jsonMsg.has("type")) {
			codeType = jsonMsg.getInt("type");		
			// 类型解析器返回非 0 时直接返回空
			if(_procotolTypeParser != null&& _procotolTypeParser.parseProcotolType(codeType)!=0){
				return msgs;
			}
			
			// Only the top byte of the 32-bit type picks the branch. Example: 100663296 >> 24 = 6,
			// a sub-message list; 33554432 >> 24 = 2, a template. The & 0xff keeps a sign-extended
			// negative type within 0..255, so -1 becomes 255.
			codeType = codeType >> 24;
			codeType = codeType & 0xff;
			codeType = codeType & 0xffff;

			// Type 2 stores the msg object as template JSON. The item is added even when unpacking
			// fails, and in that case the list holds null.
			if (codeType == 2) {// 模板消息
				JSONObject msg = jsonMsg.optJSONObject("msg");
				TemplateMsg item = new TemplateMsg(msgid);
				msgid = msgid + 1;
				item.setTime(time);
				item.setAuthorId(authorId);
				String json = msg.toString();
				item.setContent(json);
				item.setAtFlag(atFlag);
				item.setDirection(direction);
				item.setSubType(65);
				item.setMsgReadStatus(readFlag);
				if(extMap.size()>0){
					item.setMsgExInfo(extMap);
				}
				// An unpackData result of 0 means success, and the raw blob is then cleared.
				TemplateMsgPacker packer = new TemplateMsgPacker(item, new ImageMsgPacker(IMChannel.getApplication()));
				if (packer.unpackData(json) == 0) {
					item.setBlob(null);
				} else {
					item = null;
				}
			    msgs.add(item);
			    return msgs;
			}
			// Type 3 goes to the device-message processor, which fills msgs itself. If it declines
			// or is unavailable, control falls through to the generic msg handling below.
			if (codeType == 3 &&
					getDeviceMsgProcessor()!= null&& 
					getDeviceMsgProcessor().handleCloudSyncDeviceMsg(jsonMsg, msgs, msgid, authorId, time)) {
			    return msgs;
			}

			
			// Type 5 keeps the msg object as raw JSON content and uses 5 as the subtype.
			if(codeType == 5){
				JSONObject msg = jsonMsg.optJSONObject("msg");
				MessageItem item = new MessageItem(msgid);
				item.setTime(time);
				item.setAuthorId(authorId);
				String json = msg.toString();
				item.setContent(json);
				item.setAtFlag(atFlag);
				item.setDirection(direction);
				item.setSubType(codeType);
				item.setMsgReadStatus(readFlag);
				if(extMap.size()>0){
					item.setMsgExInfo(extMap);
				}
				msgs.add(item);
				return msgs;
			}
		}
		
		if (jsonMsg.has("msg")){
			// Type 6 carries a message_list. Each entry becomes at most one item of its own (file
			// entries may add more through their processor), and each created item takes the
			// current msgid before msgid is increased by one.
			if (codeType == 6) {//子类型消息结构
				
				JSONObject msg = jsonMsg.getJSONObject("msg");
				JSONArray messageList = msg.optJSONArray("message_list");
				JSONObject extra = jsonMsg.optJSONObject("extra");
				
				for(int i=0;i<messageList.length();i++){
					JSONObject itemJson = messageList.getJSONObject(i);
					
					long subType = itemJson.optLong("sub_type");//子消息类型
					String value = itemJson.optString("value");
					// With no unknown_msg in extra, the defaults apply and DROP discards unknown
					// sub types. With unknown_msg, its degradeMessage and behavior replace both
					// defaults, and an empty behavior also means the entry is dropped.
					String degradeMsg = "您的软件版本较老，不支持对方发送的消息，请升级后查看该消息。";
					String unknwon = "";
					if(extra != null){
						unknwon = extra.optString("unknown_msg");
					}
					
				    String behavior = "DROP";//不支持的消息行为
				    if(!TextUtils.isEmpty(unknwon)){
				    	//操作降级
				    	JSONObject unknownObj = new JSONObject(unknwon);
				    	degradeMsg = unknownObj.optString("degradeMessage");
				    	behavior = unknownObj.optString("behavior");
				    }
				    
					itemJson.optString("jval");
					
					// Sub type 112 becomes a dynamic card only when the dynamic card switch is on
					// for selfId; otherwise it falls through to the degrade-or-drop handling at
					// the end of the chain.
					if(subType == 112 && ConfigUtils.enableDynamicCardMessage(selfId)){
						//处理开关打开的情况
						DynamicMsg item = new DynamicMsg(msgid);
						msgid = msgid + 1;
						if (extra != null) {
							String bizAccount = extra.optString("biz_account");
							item.setBizAccount(bizAccount);
						}
						item.setTime(time);
						item.setAuthorId(authorId);
						item.setContent(value);
						item.setAtFlag(atFlag);
						item.setDirection(direction);
						item.setSubType(112);
						item.setMsgReadStatus(readFlag);
						DynamicMsgPacker packer = new DynamicMsgPacker(item);
						// As with templates, a failed unpack still adds a null entry to the list.
						if (packer.unpackData(value) == 0) {
							item.setBlob(null);
						} else {
							item = null;
						}
						if(item != null){
							WxLog.i(TAG, "漫游parse dynamic msg,id="+item.getMsgId()+",BizType="+item.getBizType()+",BizUuid="+item.getBizUuid()+",op="+item.getOpType());
						}
						msgs.add(item);
					}else if (subType == 113) {
						//离线文件消息
						MessageItem item = new MessageItem();
						item.setMsgReadStatus(readFlag);
						item.setSubType((int)(subType));
						item.setMsgId(msgid);
						//用于计算本地msgID，以免重复
						msgid = msgid + 1;
						item.setTime(time);
						item.setDirection(direction);
						item.setContent(value);
						item.setAuthorId(authorId);
						
						// The file-transfer processor may adjust the item or add entries to msgs
						// before the item itself is appended.
						FileTransferWxSdkProcesser.reworkCloudFileTransferMsg(item, msgs);
						msgs.add(item);
						
					} else if (subType == 65) {// 模板消息
						TemplateMsg item = new TemplateMsg(msgid);
						msgid = msgid + 1;
						item.setTime(time);
						item.setAuthorId(authorId);
						item.setContent(value);
						item.setAtFlag(atFlag);
						item.setDirection(direction);
						item.setSubType(65);
						item.setMsgReadStatus(readFlag);
						
						// Every top-level key of extra is copied as a string into extMap before
						// the map is attached; a read failure stops the copy partway and is
						// logged.
						if (extra != null) {
							try {
								Iterator<String> iterator = extra.keys();
								while (iterator.hasNext()) {
									String key = (String) iterator.next();
									extMap.put(key, extra.getString(key));
								}
							} catch (Exception e) {
								WxLog.e(TAG, e.getMessage());
							}
						}
						if (extMap.size() > 0) {
							item.setMsgExInfo(extMap);
						}
						TemplateMsgPacker packer = new TemplateMsgPacker(
								item, new ImageMsgPacker(IMChannel.getApplication()));
						if (packer.unpackData(value) == 0) {
							item.setBlob(null);
						} else {
							item = null;
						}
						msgs.add(item);
					} else if (subType == 66) {// 对应于上面type=4类型的消息
						// Skipped without using up a msgid, so it leaves no gap in the local ids.
						continue;
					} else if (TextUtils.equals(behavior, "DEGRADE_DISP")){
						//展示降级
						MessageItem item = new MessageItem(msgid);
						msgid = msgid + 1;
						item.setTime(time);
						item.setAuthorId(authorId);
						if(!TextUtils.isEmpty(degradeMsg)){
							item.setContent(degradeMsg);
						}else{
							degradeMsg = "您的软件版本较老，不支持对方发送的消息，请升级后查看该消息。";
							item.setContent(degradeMsg);
						}
						item.setAtFlag(atFlag);
						item.setDirection(direction);
						item.setSubType(0);
						item.setMsgReadStatus(readFlag);
						msgs.add(item);
					}
				}
			} else {
				JSONArray array = null;
				// Type 4 stores the whole msg object as text. Every other type expects msg to be a
				// non-empty array of [key, value] parts, and returns an empty list when it is
				// empty or not an array.
				if (codeType == 4) {//上层增值类型
					msgContent = jsonMsg.getJSONObject("msg").toString();
					// 有 from 字段时子类型为 66，否则为 17
					if (jsonMsg.has("from")) {
						subtype = 66;
					} else {
						subtype = 17;
					}
				} else {
					try {
						array = jsonMsg.getJSONArray("msg");
						if (array.length() <= 0) {
							return msgs;
						}
					} catch (Throwable e) {
						WxLog.e(TAG, e.getMessage(), e);
						return msgs;
					}
				}
				MessageItem itemValue = null;
				//增加撤回消息的处理
				if (jsonMsg.has("withdraw") && jsonMsg.getInt("withdraw") == 1) {
					if (itemValue == null) {
						itemValue = new MessageItem();
					}
					int withdrawType = 65360;//撤回消息的子类型
					itemValue.setSubType(withdrawType);
					// msgs is still empty here, so the local id equals the uuid; realMsgId keeps
					// the uuid as well.
					itemValue.setMsgId(msgs.size() + msgid);
					itemValue.setRealMsgId(msgid);
					itemValue.setTime(time);  
					itemValue.setAtFlag(atFlag);
					itemValue.setDirection(direction);
					itemValue.setAuthorId(authorId);
					itemValue.setMsgReadStatus(readFlag);
					if(extMap.size()>0){
						itemValue.setMsgExInfo(extMap);
					}
					msgs.add(itemValue);
					return msgs;
				}
				// Only the type 4 path sets msgContent, so this branch returns that single item.
				if (!TextUtils.isEmpty(msgContent)) {
					if (itemValue == null) {
						itemValue = new MessageItem();
					}
					itemValue.setSubType(subtype);
					itemValue.setMsgId(msgs.size() + msgid);
					itemValue.setRealMsgId(msgid);
					itemValue.setTime(time);
					itemValue.setContent(msgContent);
					itemValue.setAtFlag(atFlag);
					itemValue.setDirection(direction);
					itemValue.setAuthorId(authorId);
					itemValue.setMsgReadStatus(readFlag);
					if(extMap.size()>0){
						itemValue.setMsgExInfo(extMap);
					}
					msgs.add(itemValue);
					return msgs;
				}
				// Walks the parts in order: T is text, P image, G location, M short video, A a
				// link-safety flag, and Z base64 JSON extras for the most recent item.
				if (array != null) {
					// 是否收到了链接不安全的标记
					int dangerFlag = 0;
					for (int i = 0; i < array.length(); ++i) {
						JSONArray objArray = array.getJSONArray(i);
						// Parts that are not exactly two elements long are ignored.
						if (objArray.length() != 2) {
							continue;
						}
						String key = objArray.getString(0);
						if ("T".equals(key) || "P".equals(key) || "G".equals(key)
								|| "M".equals(key)) {
							
							String value = objArray.getString(1);
							// Blank values are skipped, so an empty text part neither creates nor
							// extends an item.
							if (StringUtils.isBlank(value)) {
								continue;
							}
							int itemType = 0;// 文本
							if ("P".equals(key)) {
								itemType = 1;// 图片
							} else if ("G".equals(key)) {
								itemType = 8;// 位置
							} else if ("M".equals(key)) {
								itemType = 3;// 短视频
							}
							
							// A text part that follows a text item still of subtype 0 is appended
							// to it, and the joined content runs through setTextMessage again,
							// which may turn it into an image or voice item.
							if ((itemType == 0)
									&& (itemValue != null)
									&& (itemValue.getSubType() == itemType)) {
								itemValue
										.setContent(itemValue.getContent() + value);
								itemValue.setAtFlag(atFlag);
								itemValue.setDirection(direction);
								itemValue.setMsgReadStatus(readFlag);
								if(extMap.size()>0){
									itemValue.setMsgExInfo(extMap);
								}
								
								setTextMessage(itemValue);
							} else {
								itemValue = new MessageItem();
								itemValue.setMsgReadStatus(readFlag);
								itemValue.setSubType(itemType);
								// Local ids are uuid plus position, inserted security tips
								// included. For uuid 1000 with parts text, tip, image, the text
								// is 1000, the tip 1001 and the image 1002. realMsgId keeps the
								// uuid for all parts.
								itemValue.setMsgId(msgs.size() + msgid);
								itemValue.setRealMsgId(msgid);
								itemValue.setTime(time);
								itemValue.setDirection(direction);
								itemValue.setContent(value);
								itemValue.setAuthorId(authorId);
								if (extMap.size() > 0) {
									itemValue.setMsgExInfo(extMap);
								}
								// A location takes over the whole message: msgs is cleared, the
								// item takes the bare uuid as its id, and no later parts are read.
								if (itemType == 8) {
									// appId 为 3 时丢弃整条消息
									if (IMChannel.getAppId() == 3) {
										msgs.clear();
										break;
									}
									msgs.clear();
									itemValue.setMsgId(msgid);
									WXUtil.convertGeoMsg(value, itemValue);
									msgs.add(itemValue);
									break;
								} else if (itemType == 0) {
									itemValue.setAtFlag(atFlag);
									setTextMessage(itemValue);
								}else if (itemType == 1){
									setImageMessage(itemValue);
								}else if(itemType == 3){
									// The video processor may change the item or add entries to
									// msgs before the item is appended.
									ShortVideoProtocalProcesser.reworkCloudVideoMessage(itemValue, msgs);
								}
								msgs.add(itemValue);
							}
							// dangerFlag comes from an earlier A part with value 0. The tip is
							// added after the next text item whose security is still 0 and takes
							// the following local id; clearing the flag limits one A part to one
							// tip.
							if (dangerFlag != 0 && itemValue.getSecurity() == 0
									&& itemType == 0) {
								MessageItem securityItem = new MessageItem(msgs.size() + msgid);
								securityItem.setTime(time);
								securityItem.setAuthorId(authorId);
								securityItem.setSubType(-3);
								securityItem
										.setContent("对方消息中包含的链接安全性未知，请谨慎访问");
								securityItem.setMsgReadStatus(readFlag);
								if (extMap.size() > 0) {
									securityItem.setMsgExInfo(extMap);
								}
								msgs.add(securityItem);
								dangerFlag = 0;
								// 危险提示的消息已经发出，记录安全检测的结果
								itemValue.setSecurity(1);
							}
						} else if ("A".equals(key) && !TextUtils.equals(selfId, authorId)) {
							String value = objArray.getString(1).trim();
							if (value.equalsIgnoreCase("0")) {
								dangerFlag = 1;
							}
						} else if ("Z".equals(key)) {
							// A Z part is base64-decoded as UTF-8 JSON and passed to the
							// original-image and show-type processors for the most recent item.
							// When that item has the at flag, at members are also read from the
							// same JSON. Any failure is logged at debug level and the part is
							// skipped.
							final String JSON_CONTENT = objArray.getString(1).trim();
							if (!TextUtils.isEmpty(JSON_CONTENT)) {
								try {
									byte[] decode = Base64
											.decode(JSON_CONTENT.getBytes("UTF-8"),
													Base64.DEFAULT);
									String src = Arrays.toString(decode);
									WxLog.d(TAG, "decode = " + src);
									String json = StringUtils.newStringByBytes(
											decode, "UTF-8");
									WxLog.d(TAG, "json = " + json);
									if (TextUtils.isEmpty(json)){
										WxLog.e(TAG, "StringUtils.newStringByBytes(decode, \"UTF-8\"); return \"\", source is:" + src);
									}
									JSONObject jsonObj = null;
									if (!TextUtils.isEmpty(json)){
										jsonObj = new JSONObject(json);
									}
									if (jsonObj != null) {
										//处理Z字段的原图消息解析
										OriginalImageRelatedBasicProcesser.useExtDataToProcessCloudSyncPicMessage(itemValue, jsonObj);		
										//处理使用协议来解析离线消息
										MessageShowTypeProtocolProcesser.useExtDataToProcessShowTypeOfCloudSyncMessage(itemValue, jsonObj);
										if(itemValue.getAtFlag() == 1) {
											parseAtMembers(jsonObj, itemValue);
										}
									}
									
								} catch (Exception e) {
									WxLog.d("CloudChatSyncUtil", "JSON_CONTENT = " + JSON_CONTENT, e);
								}

							}
						}
					}
					// When no Z part supplied at members, the message's top-level atmembers are
					// used instead, and only for the last item built.
					if(itemValue!=null){
						if (itemValue.getAtFlag() == 1
								&& itemValue.getAtMemberList() == null) {
							parseAtMembers(jsonMsg, itemValue);
						}
					}
				}
			}
		}
		return msgs;
	}
	
	/**
	 * 设置下文本消息
	 * @param itemValue
	 */
	private static void setTextMessage(MessageItem itemValue) {
		String content = itemValue.getContent();
		Map<String, String> dataMaps = CloudChatSyncUtil
				.parseQueryString(itemValue.getContent());
		String type = dataMaps.get("type");
		if (type != null && type.equals("1")) {// 图片消息
			itemValue.setSubType(1);
			String mediaSize = dataMaps.get("mediaSize");
			String suffix = dataMaps.get("suffix");
			String orgWidth = dataMaps.get("width");
			String orgHeight = dataMaps.get("height");
			// Whitespace is stripped from the URL before it is stored and used to build the
			// preview.
			content = content.replaceAll("\\s", "");
			itemValue.setContent(content);

			ImageMsgPacker packer = new ImageMsgPacker(IMChannel.getApplication());
			Rect oriRect = packer.getOriImageSize();

			int width = oriRect.width();
			int height = oriRect.height();
			int thumbWidth = width;
			int thumbHeight = height;
			// Without numeric width and height, the packer's default original size serves as both
			// the item size and the preview size.
			if(orgWidth == null || !TextUtils.isDigitsOnly(orgWidth)
					|| orgHeight == null || !TextUtils.isDigitsOnly(orgHeight)){
				//老版本的处理方式
			}else{
				width = Integer.parseInt(orgWidth);
				height = Integer.parseInt(orgHeight);
				
				oriRect.set(0, 0, width, height);
				// The preview size is derived from the declared original size through
				// getPreImageSize.
				Rect rect = packer.getPreImageSize(oriRect);
				thumbWidth = rect.width();
				thumbHeight = rect.height();
			}
			itemValue.setHeight(height);
			itemValue.setWidth(width);
			if (mediaSize != null && TextUtils.isDigitsOnly(mediaSize)) {
				itemValue.setFileSize(Integer.parseInt(mediaSize));
			}
			// The suffix check is case-sensitive here, so only lowercase "gif" gives subtype 4.
			if (suffix != null && suffix.equals("gif")) {
				itemValue.setSubType(4);
			}
			// 从URL中提取预览图
			String previewUrl = content.replace(IMAGE_DOWNLOAD_PRI_FILE, IMAGE_THUMB);
			String thumb_width = dataMaps.get("thumb_width");// 当未传width，height 时默认取预览图的width,height
			// A URL that already has thumb_width keeps its thumbnail parameters; otherwise size
			// parameters are generated from the computed preview size.
			if(thumb_width == null){
				previewUrl = OriginalImageRelatedBasicProcesser.generateNewSizeThumnailImageUrl(previewUrl, thumbWidth, thumbHeight);
			}
			MessageShowTypeProtocolProcesser.reworkMessageToSetShowTypeByURL(itemValue);
			itemValue.setPreviewUrl(previewUrl);
		} else if (type != null && type.equals("4") && !TextUtils.isEmpty(content)
				&& content.matches(sMobileIMDomainCache)) {//gif的mobileim 的url,没有包含后缀名
			itemValue.setSubType(4);
			String mediaSize = dataMaps.get("mediaSize");
			String orgWidth = dataMaps.get("width");
			String orgHeight = dataMaps.get("height");
			content = content.replaceAll("\\s", "");
			itemValue.setContent(content);

			ImageMsgPacker packer = new ImageMsgPacker(IMChannel.getApplication());
			Rect oriRect = packer.getOriImageSize();

			int width = oriRect.width();
			int height = oriRect.height();
			if(orgWidth == null || !TextUtils.isDigitsOnly(orgWidth)
					|| orgHeight == null || !TextUtils.isDigitsOnly(orgHeight)){
				//老版本的处理方式
			}else{
				width = Integer.parseInt(orgWidth);
				height = Integer.parseInt(orgHeight);
			}
			itemValue.setHeight(height);
			itemValue.setWidth(width);
			if (mediaSize != null && TextUtils.isDigitsOnly(mediaSize)) {
				itemValue.setFileSize(Integer.parseInt(mediaSize));
			}
			// Unlike the type 1 branch, the preview size is always derived from the final width
			// and height, whether default or declared.
			oriRect.set(0, 0, width, height);
			Rect rect = packer.getPreImageSize(oriRect);
			String previewUrl = OriginalImageRelatedBasicProcesser.generateNewSizeThumnailImageUrl(content, rect.width(), rect.height());
			MessageShowTypeProtocolProcesser.reworkMessageToSetShowTypeByURL(itemValue);
			itemValue.setPreviewUrl(previewUrl);
		} else if (type != null && type.equals("2")) {// 语音消息
			itemValue.setSubType(2);
			String mediaSize = dataMaps.get("mediaSize");
			// A non-numeric mediaSize or duration is silently ignored, leaving that field as it
			// was.
			if (!TextUtils.isEmpty(mediaSize)) {
				try {
					itemValue.setFileSize(Integer.parseInt(mediaSize));
				} catch (NumberFormatException e) {
				}
			}
			content = content.replaceAll("\\s", "");
			itemValue.setContent(content);
			String duration = dataMaps.get("duration");
			if(!TextUtils.isEmpty(duration)){
				try{
					itemValue.setPlayTime(Integer.parseInt(duration));
				}catch (NumberFormatException e){
				}
			}
		}else if(!TextUtils.isEmpty(content) && CDNUtil.isCDNUrl(content)){
			//cdn给出的云协议无法获取到图片的尺寸，所以作为普通图片消息来处理
			itemValue.setSubType(1);
			content = content.replaceAll("\\s", "");
			itemValue.setContent(content);
			ImageMsgPacker packer = new ImageMsgPacker(IMChannel.getApplication());
			Rect oriRect = packer.getOriImageSize();

			// The packer's default original size is used both for the item and for the thumbnail
			// URL.
			int width = oriRect.width();
			int height = oriRect.height();
			
			itemValue.setHeight(height);
			itemValue.setWidth(width);
			String previewUrl = OriginalImageRelatedBasicProcesser.generateNewSizeThumnailImageUrl(content, width, height);
			MessageShowTypeProtocolProcesser.reworkMessageToSetShowTypeByURL(itemValue);
			itemValue.setPreviewUrl(previewUrl);			
		} else if (!TextUtils.isEmpty(content) && content.matches(sTribeDomainCache)) {
			String orgWidth = dataMaps.get("width");
			String orgHeight = dataMaps.get("height");
			//没有width、height时取thumb_width、thumb_height
			if(orgWidth == null || orgHeight == null){
				orgWidth = dataMaps.get("thumb_width");
				orgHeight = dataMaps.get("thumb_height");
			}
			ImageMsgPacker packer = new ImageMsgPacker(IMChannel.getApplication());
			Rect oriRect = packer.getOriImageSize();

			int width = oriRect.width();
			int height = oriRect.height();
			// Parsing stops at the first non-numeric value: a bad width leaves both defaults, and
			// a bad height keeps the parsed width with the default height.
			try{
				if(orgWidth != null){
					width = Integer.valueOf(orgWidth);
				}
				if(orgHeight != null){
					height = Integer.valueOf(orgHeight);
				}
			}catch(NumberFormatException e){
				WxLog.e(TAG, e.getMessage(), e);
			}
			String suffix = dataMaps.get("suffix");
			// Any case of "gif" marks an animated image with subtype 4; anything else is a still
			// image with subtype 1.
			if (!TextUtils.isEmpty(suffix) && suffix.equalsIgnoreCase("gif")) {
				itemValue.setSubType(4);
			}else{
				itemValue.setSubType(1);
			}
			content = content.replaceAll("\\s", "");
			itemValue.setContent(content);
			itemValue.setHeight(height);
			itemValue.setWidth(width);
			// url中能去到预览图
			String previewUrl = OriginalImageRelatedBasicProcesser.generateNewSizeThumnailImageUrl(content, width, height);
			MessageShowTypeProtocolProcesser.reworkMessageToSetShowTypeByURL(itemValue);
			itemValue.setPreviewUrl(previewUrl);	
		}
		// 其他类型消息
		else {
			itemValue.setSubType(0);
			itemValue.setContent(content);
		}
	}
	
	/**
	 * 设置下图片消息
	 * @param itemValue
	 */
	private static void setImageMessage(MessageItem itemValue) {
		String content = itemValue.getContent();
		if(content!= null && WXUtil.isGif(content))
			itemValue.setSubType(4);
		if(itemValue.getSubType()== 4){
			itemValue.setPreviewUrl(content);//gif设置原图即可
			ImageMsgPacker packer = new ImageMsgPacker(IMChannel.getApplication());
			int defaultWidth = packer.getDefaultGifWidth();
			int defaultHeight = packer.getDefaultGifHeight();
			itemValue.setWidth(defaultWidth);
			itemValue.setHeight(defaultHeight);
		}else{
			itemValue.setPreviewUrl(OriginalImageRelatedBasicProcesser.reworkImageThumnailUrl(content));//content是原图，去掉云modifer的url
			ImageMsgPacker packer = new ImageMsgPacker(IMChannel.getApplication());
			int defaultWidth = packer.getDefaultWidth();
			int defaultHeight = packer.getDefaultHeight();
			itemValue.setWidth(defaultWidth);
			itemValue.setHeight(defaultHeight);
		}
	}

	/**
	 * 解析消息记录数据，返回消息列表
	 * @param msg 含有 "data" 或 "msgs" 数组的消息记录
	 * @param selfId
	 * @param defaultUid
	 * @return
	 */
	static List<IMsg> parseCloudRecentMsgContent(JSONObject msg, String selfId,
			String defaultUid) {
		List<IMsg> msgs = new ArrayList<IMsg>();
		if(msg!=null){
			try {
				
				// Unlike parseCloudMsgContent, the sender is read once from fromid or uid on the
				// outer object and applies to every entry; an entry's own "from" can still
				// override it inside parseOneCloudMsgContent.
				String fromId = defaultUid;
				
				if(msg.has("fromid")){
					fromId = Base64Util.fetchDecodeLongUserId(msg
							.getString("fromid"));
				}
				if(msg.has("uid")){
					fromId = Base64Util.fetchDecodeLongUserId(msg
							.getString("uid"));
				}
				// "data" takes precedence over "msgs"; with neither present, the empty array
				// yields an empty list.
				JSONArray array = new JSONArray();
				if(msg.has("data")){
					array = msg.getJSONArray("data");
				}else if(msg.has("msgs")){
					array = msg.getJSONArray("msgs");
				}
				String uid = selfId;
				for (int i = 0; i < array.length(); ++i) {
					try{
						JSONObject obj = array.getJSONObject(i);
						if (!TextUtils.isEmpty(fromId)) {
							String authorId = fromId;
							if (AccountUtils.isCnTaobaoUserId(fromId)) {
								authorId = AccountUtils.tbIdToHupanId(fromId);
							}
							if (AccountUtils.isCnTaobaoUserId(uid)) {
								uid = AccountUtils.tbIdToHupanId(uid);
							}
							msgs.addAll(parseOneCloudMsgContent(obj,uid, authorId));
						}
					}catch(JSONException e){
						WxLog.e("CloudChatSyncUtil", e.getMessage(), e);
					}
				}
			} catch (Exception e) {
				WxLog.e("CloudChatSyncUtil", e.getMessage(), e);
			}
		}
		return msgs;
	}
	
	/**
	 * 初始化域名解析
	 * 
	 * @param host
	 * @param tribeHostCache
	 * @param mobileimHostCache
	 */
	public static void initDomainCache(String host, String tribeHostCache,String mobileimHostCache) {
		if (!TextUtils.isEmpty(tribeHostCache)) {
			sTribeDomainCache = tribeHostCache;
		}
		if (!TextUtils.isEmpty(mobileimHostCache)) {
			sMobileIMDomainCache = mobileimHostCache;
		}
	}
	
	/**
	 * 解析at消息
	 * @param msgObject
	 * @param itemValue
	 */
	private static void parseAtMembers(JSONObject msgObject,
			MessageItem itemValue) {
		if (msgObject.has("atmembers")) {
			try {
				JSONArray array = msgObject.getJSONArray("atmembers");
				List<HashMap<String, String>> atlist = new ArrayList<HashMap<String, String>>(
						array.length());
				for (int i = 0; i < array.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject o = array.getJSONObject(i);
					if (o.has("uid")) {
						map.put("uid", o.getString("uid"));
					}
					if (o.has("displayName")) {
						map.put("displayName", o.getString("displayName"));
					} else {
						if (map.containsKey("uid")) {
							map.put("displayName",
									AccountUtils.getShortUserID(map
											.get("uid")));
						}
					}
					atlist.add(map);
				}
				itemValue.setAtMemberList(atlist);
			} catch (JSONException te) {
				WxLog.e("CloudChatSyncUtil", "parseAtMembers:" + te.getMessage());
			}

		}
	}
}
