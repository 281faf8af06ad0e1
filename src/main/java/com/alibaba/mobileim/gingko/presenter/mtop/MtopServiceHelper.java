/*
 * Builds the request objects sent through the Mtop SDK. Each static method creates one request
 * type, copies its arguments into that type's fields or setters, adds a few fixed values, and
 * returns it as an IMTOPDataObject for the caller to send. The class keeps no state, so the
 * methods can be called in any order. Most values are copied as given without checks, so ranges
 * and formats are the caller's concern. initCommonGetTimestamp is the only method that reads
 * values from outside its arguments: the device identifiers and the app key, read when it is
 * called.
 */
package com.alibaba.mobileim.gingko.presenter.mtop;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.ComTaobaoClientSysAutoLoginRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.ComTaobaoClientSysGetAppTokenRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.ComTaobaoSearchApiGetShopItemListRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopAtlasGetBaseUpdateListRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopBarcodeShoppingCspuInfoQueryV2Request;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopCbMenuClickRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopCommonGetTimestampRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopEtaoKakaBarcode4tbSearchRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopOrderDoOpRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopOrderQueryDetailRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopOrderQueryOrderDetailRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopOrderQueryOrderListRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopSelfHelpMenuClickRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopSelfHelpMenuRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopShopGetWapShopInfoRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopSnsFeedReadAndListAfterRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopSnsPubAccountInfoByNickRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopSnsPubAccountListWithFirstFeedRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopSysCreateDeviceIdRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTaobaoC2cGwqCanshareTopicRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTaobaoC2cGwqHdShareDelshareRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTaobaoC2cGwqHdShareRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTaobaoC2cGwqHdTopicRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTaobaoC2cGwqItemMyfavourGetRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTaobaoC2cGwqItemMyshareGetRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTaobaoC2cGwqItemShareRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTaobaoC2cGwqTopicFavorRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTaobaoCirclesB2cFollowRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTaobaoCirclesB2cMyfollowRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTaobaoGebShopaboutQueryShopBriefRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTaobaoVaporQueryNewArrivalShopBySellerIdRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTaobaoVaporQueryShopCollectWithNewArrivalMtopRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTransformerAccountAutoCreateRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTransformerPubAccountHelperRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopWdetailGetItemDetailStaticRequest;
import com.alibaba.wxlib.util.PhoneInfo;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopServiceHelper {
	/**
	 * Copies the page number as given, with no lower bound enforced.
	 */
	public static IMTOPDataObject initQueryShopListWithRelation(long page){
		MtopTaobaoCirclesB2cMyfollowRequest request = new MtopTaobaoCirclesB2cMyfollowRequest();
		request.page = page;
		return request;
	}
	
	public static IMTOPDataObject initQueryShopBrief(long sellerId, long shopId, String userNick){
		// All three identifiers are copied unchanged, and none is checked for zero or null.
		MtopTaobaoGebShopaboutQueryShopBriefRequest request = new MtopTaobaoGebShopaboutQueryShopBriefRequest();
		request.sellerId = sellerId;
		request.shopId = shopId;
		request.userNick = userNick;
		return request;
	}
	
	
	/**
	 * 根据店铺id或者掌柜旺旺号查询上新横幅
	 * @return
	 */
	public static IMTOPDataObject initQueryNewArrivalShopBySellerId(long sellerId){
		MtopTaobaoVaporQueryNewArrivalShopBySellerIdRequest request = new MtopTaobaoVaporQueryNewArrivalShopBySellerIdRequest();
		// The app tag is fixed, and paging is fixed to the first page of 7 entries, so a caller
		// cannot fetch later pages through this method.
		request.appInfo = "mercury";
		request.sellerId = sellerId;
		request.page = 1;
		request.pageSize = 7;
		return request;
	}
	
	
	/**
	 * 获取店铺列表以及上新信息
	 * @return
	 */
	public static IMTOPDataObject initQueryShopCollectWithNewArrival(int page,int pageSize){
		MtopTaobaoVaporQueryShopCollectWithNewArrivalMtopRequest request = new MtopTaobaoVaporQueryShopCollectWithNewArrivalMtopRequest();
		// Uses the same fixed app tag as the seller query above, but here paging comes from the
		// caller.
		request.appInfo = "mercury";
		request.page = page;
		request.pageSize = pageSize;
		return request;
	}
	
	/**
	 * 关注和取消关注店铺
	 * @return
	 */
	public static IMTOPDataObject initOperateShopAttention(long targetUserId, boolean isCancel){
		MtopTaobaoCirclesB2cFollowRequest request = new MtopTaobaoCirclesB2cFollowRequest();
		// Follow and unfollow share this one request type; isCancel chooses between them, and the
		// source is always the fixed string "ANDROID".
		request.from = "ANDROID";
		request.isCancel = isCancel;
		request.targetUserId = targetUserId;
		return request;
	}
	
	/**
	 * 获取商品信息(新版)
	 * @return
	 */
	public static IMTOPDataObject initGetItemDetailStatic(String item_num_id){
		MtopWdetailGetItemDetailStaticRequest request = new MtopWdetailGetItemDetailStaticRequest();
		// The item id stays a string here, while the other shop and seller builders take numeric
		// ids.
		request.item_num_id = item_num_id;
		return request;
	}
	
	/**
	 * 扫描条形码获取商品信息
	 * @param barcode  条形码
	 * @return
	 */
	public static IMTOPDataObject initBarcodeShoppingCspuInfoQueryV2(String barcode){
		MtopBarcodeShoppingCspuInfoQueryV2Request request = new MtopBarcodeShoppingCspuInfoQueryV2Request();
		// The barcode string is sent unchanged; no format check is made.
		request.barcode = barcode;
		return request;
	}
	
	/**
	 * 通过条码，二维码，图像搜索商品
	 * @param content  搜索内容，二进制类型看不懂什么意思
	 * @param type  
	 * 参数传always_scan_cancel表示：连续扫描
		photo：表示图像搜索
		pb2：表示二维码
		pb128：表示条形码128
		pb13：表示条形码13
	 * @param gps
	 * @return
	 */
	public static IMTOPDataObject initEtaoKakaBarcode4tbSearch(String content, String type, String gps){
		MtopEtaoKakaBarcode4tbSearchRequest request = new MtopEtaoKakaBarcode4tbSearchRequest();
		// type is copied without checking it against the values listed above, so an unknown value
		// reaches the server as is.
		request.content = content;
		request.gps = gps;
		request.type = type;
		return request;
	}
	
	/**
	 * 订单详情查询
	 * @param archive  是否历史订单归档库
	 * @param orderId  订单编号
	 * @return
	 */
	@Deprecated
	public static IMTOPDataObject initQueryOrderDetail(boolean archive, long orderId){
		MtopOrderQueryOrderDetailRequest request = new MtopOrderQueryOrderDetailRequest();
		request.archive = archive;
		request.orderId = orderId;
		// The type is always 0; callers cannot choose another value through this method.
		request.type = 0;
		return request;
	}
	
	/**
	 * 新的订单详情查询接口
	 * @param archive 是否历史订单归档库
	 * @param orderId 订单id
	 * @return
	 */
	public static IMTOPDataObject initQueryOrderDetailNew(boolean archive, long orderId){
		MtopOrderQueryDetailRequest request = new MtopOrderQueryDetailRequest();
		// Unlike most builders here, this request is filled through setters. The app name and
		// version are fixed strings, and orderId becomes the bizOrderId.
		request.setBizOrderId(orderId);
		request.setArchive(archive);
		request.setAppName("wxorder");
		request.setAppVersion("1.0");
		return request;
	}
	
	/**
	 * 查询店铺带入wap详情
	 * @param sellerId  卖家
	 * @param shopId  店铺id
	 * @param userNick  用户昵称
	 * @param isUserNickEncoded  是否编码
	 * @return
	 */
	public static IMTOPDataObject initShopGetWapShopInfo(String sellerId, String shopId, String userNick, String isUserNickEncoded){
		MtopShopGetWapShopInfoRequest request = new MtopShopGetWapShopInfoRequest();
		request.sellerId = sellerId;
		request.shopId = shopId;
		request.userNick = userNick;
		// The string flag is parsed with Boolean.parseBoolean, so only "true" in any letter case
		// gives true. For example, "1", "yes" and null all give false.
		request.IsUserNickEncoded = Boolean.parseBoolean(isUserNickEncoded);
		return request;
	}
	
	/**
	 * 发货操作
	 * @param orderId  订单编号
	 * @return
	 */
	public static IMTOPDataObject initTradeNotifyDelivery(String orderId){
		MtopOrderDoOpRequest request = new MtopOrderDoOpRequest();
		// The operation code is always "notifyDelivery"; the order id travels as a string.
		request.setOrderId(orderId);
		request.setCode("notifyDelivery");
		return request;
	}
	
	/**
	 * 订单列表查询
	 * @param statusId
	 *        未付款（待付款）：2
		待发货：3
		待收货：4
		待归档（待评价）:31
		已完成的交易:100
		取消订单:101
	 * @param archive true：从归档库查询订单,false：从交易库查询订单
	 * @param page  页码
	 * @param pageSize  
	 * @param lastStartRow
	 * @param offsetRow
	 * @return
	 */
	public static IMTOPDataObject initOrderQueryOrderList(int statusId, boolean archive, int page, int pageSize, 
			String lastStartRow, int offsetRow, String sellerNick, long sellerId){
		MtopOrderQueryOrderListRequest request = new MtopOrderQueryOrderListRequest();
		// statusId is copied without checking it against the listed codes.
		request.statusId = statusId;
		request.archive = archive;
		request.page = page;
		request.pageSize = pageSize;
		request.lastStartRow = lastStartRow;
		request.offsetRow = offsetRow;
		// sellerId is always set, but sellerNick is set only in the status-31 case below.
		request.sellerId = sellerId;
		// The nickname is sent only for status 31 and only when it is non-empty. For example,
		// statusId 3 with nick "abc" leaves sellerNick at the request's default.
		if (statusId == 31 && !TextUtils.isEmpty(sellerNick)) {
			request.sellerNick = sellerNick;
		}
		return request;
	}
	
	/**
	 * 淘宝号码直接创建5.0帐号
	 * @return
	 */
	public static IMTOPDataObject initTransformerAccountAutoCreate(){
		// Takes no arguments; the bare request is returned as is.
		return new MtopTransformerAccountAutoCreateRequest();
	}
	
	/**
	 * 根据Feed流时间、游标加载Feed信息
	 * @param snsId  uid为0表示取所有关注公共账号的feed,否则取该uid用户的feed
	 * @param timestamp  当时间戳为0时，返回最新的未读feed列表，同时在feed未读数大于分页数时，会自动剪除未读数到分页数值，
	 * 需客户端手动拉取新的feed列表保存到本地，具体通过该接口status字段判断(status=true，服务器端会自动剪除未读feed，客户端拉取所有的未读feed)
	 * @param direction  取值：1 (向上)   2 (向下)
	 * @param pageSize  每页的feed个数
	 * @param curPage  加载第几页
	 * @return
	 */
	public static IMTOPDataObject initSnsFeedReadAndListAfter(String userId, long snsId, int type, long timestamp, int direction,
			int pageSize, int curPage){
		MtopSnsFeedReadAndListAfterRequest request = new MtopSnsFeedReadAndListAfterRequest();
		// snsId, timestamp, direction and page values are copied unchanged. direction is not
		// checked against 1 or 2.
		request.snsId = snsId;
		request.timestamp = timestamp;
		request.direction = direction;
		request.pageSize = pageSize;
		request.curPage = curPage;
		return request;
	}
	
	/**
	 * 获取关注的公共账户列表
	 * @param userId
	 * @param timestamp  当时间戳为0时，返回最新的未读feed列表，同时在feed未读数大于分页数时，会自动剪除未读数到分页数值，
	 * 需客户端手动拉取新的feed列表保存到本地，具体通过该接口status字段判断(status=true，服务器端会自动剪除未读feed，客户端拉取所有的未读feed)
	 * @param direction  取值：1 (向上)   2 (向下)
	 * @param pageSize  每页的feed个数
	 * @param curPage  加载第几页
	 * @return
	 */
	public static IMTOPDataObject initSnsPubAccountListWithFirstFeed(String userId, long timestamp, int direction,
			int pageSize, int curPage){
		MtopSnsPubAccountListWithFirstFeedRequest request = new MtopSnsPubAccountListWithFirstFeedRequest();
		// Paging and direction fields are copied without range checks.
		request.timestamp = timestamp;
		request.direction = direction;
		request.pageSize = pageSize;
		request.curPage = curPage;
		return request;
	}
	
	/**
	 * 根据淘宝昵称获取账号的基本信息
	 * @param userId
	 * @param tbNick
	 * @return
	 */
	public static IMTOPDataObject initSnsPubAccountInfoByNick(String userId, String tbNick){
		MtopSnsPubAccountInfoByNickRequest request = new MtopSnsPubAccountInfoByNickRequest();
		// Only the nickname is placed on the request.
		request.tbNick = tbNick;
		return request;
	}
	
	/**
	 * 获取和公共账号相关的一些辅助信息,如暂时未读详情,默认推荐公共账号列表
	 * @return
	 */
	public static IMTOPDataObject initTransformerPubAccountHelper(){
		// The request is built with no fields set.
		return new MtopTransformerPubAccountHelperRequest();
	}
	
	/**
	 * 获取Token
	 * @param key
	 */
	public static IMTOPDataObject initSysGetAppToken(String key){
		ComTaobaoClientSysGetAppTokenRequest request = new ComTaobaoClientSysGetAppTokenRequest();
		// The key is copied unchanged.
		request.key = key;
		return request;
	}
	
	/**
	 * 常用登录
	 * @param token
	 * @param websiteCode
	 * @param record
	 * @param state
	 */
	public static IMTOPDataObject initSysAutoLogin(String token, String websiteCode, String record, String state){
		ComTaobaoClientSysAutoLoginRequest request = new ComTaobaoClientSysAutoLoginRequest();
		// needCookie is always set to true, so every request built here asks for cookies.
		request.token = token;
		request.needCookie = true;
		return request;
    }
	
	/**
	 * 创建或更新用户终端标识(setup用户信息统计)
	 * 
	 * @param c0 版本号
	 * @param c1 时间参数	 (相对时间，单位毫秒) (必填)
	 * @param c2 imsi	 手机设备的imsi号码 (必填)
	 * @param c3 网络信息参数   当前可用的网络类型  (必填) 
	 * @param c4 LBS GPS或者基站信息，使用格式 lat,lon,radius  (必填)
	 * @param c5 mac地址	 如果有需要填写，wifi环境是设备的mac地址  (必填)
	 * @param c6 设备的唯一编号	才有手机的imsi号码 (必填)
	 * @param c7 手机渠道id
	 */
	public static IMTOPDataObject initSysCreateDeviceId(String c0, String c1, String c2, String c3, 
			String c4, String c5, String c6, String c7){
		MtopSysCreateDeviceIdRequest request = new MtopSysCreateDeviceIdRequest();
		// The eight values are copied by position into the fields of the same name. All are
		// strings, so passing arguments in the wrong order compiles and is sent without error.
		request.c0 = c0;
		request.c1 = c1;
		request.c2 = c2;
		request.c3 = c3;
		request.c4 = c4;
		request.c5 = c5;
		request.c6 = c6;
		request.c7 = c7;
		return request;
	}
	
	/**
	 * 获取服务器时间
	 * @return
	 */
	public static IMTOPDataObject initCommonGetTimestamp(){
		MtopCommonGetTimestampRequest request = new MtopCommonGetTimestampRequest();
		// The IMEI, IMSI and app key are read at the moment this method is called. This needs
		// IMChannel.getApplication() to return the running application.
		request.imei = PhoneInfo.getImei(IMChannel.getApplication());
		request.imsi = PhoneInfo.getImsi(IMChannel.getApplication());
		request.appkey = HttpChannel.getAppKey();		
		return request;
	}
	
	/**
	 * 获取底库下载更新包数据
	 * @param androidVersion
	 *            Android系统版本
	 * @param netStatus
	 *            当前网络状态
	 * @param version
	 *            当前版本号
	 * @param group
	 *            当前组名
	 * @param name
	 *            当前任务名
	 * @param userId
	 *            用户id
	 * @return
	 */
	public static IMTOPDataObject initClientGetBaseUpdateRequest(int androidVersion,
			int netStatus, String version, String group, String name,
			String userId) {
		MtopAtlasGetBaseUpdateListRequest request = new MtopAtlasGetBaseUpdateListRequest();
		// The numeric Android version is turned into a string by concatenation, so 19 becomes
		// "19", while netStatus stays an int.
		request.androidVersion = ""+androidVersion;
		request.group = group;
		request.netStatus = netStatus;
		request.version = version;
		request.name = name;
		request.userId = userId;
		return request;
	}
	
	/**
	 * 获取跟卖的商品列表
	 * @param currentPage
	 *            第几页 1 2
	 * @param pageSize
	 *            每页大小
	 * @param uid 
	 *            需要获取商品页的卖家的user_id
	 * @param q
	 *            商品名搜索关键词 只搜索本店铺的商品
	 */
	public static IMTOPDataObject initGetShopItemListRequest(int currentPage, int pageSize, long uid, String q){
		ComTaobaoSearchApiGetShopItemListRequest request = new ComTaobaoSearchApiGetShopItemListRequest();
		// Page, size, seller id and keyword are copied unchanged; the keyword is not checked for
		// null or empty.
		request.currentPage = currentPage;
		request.pageSize = pageSize;
		request.uid = uid;
		request.q = q;
		return request;
	}
	
	/**
	 * 获取可分享到的话题
	 */
	public static IMTOPDataObject initGetGwqCanShareTopic(long topicId, long subjectId, long[] itemIds){
		MtopTaobaoC2cGwqCanshareTopicRequest request = new MtopTaobaoC2cGwqCanshareTopicRequest();
		request.topicId = topicId;
		request.subjectId = subjectId;
		// The array itself is stored, not a copy, so changes the caller makes to it later will
		// show up in this request.
		request.itemIds = itemIds;
		return request;
	}

	/**
	 * 话题详情页里点分享
	 * @return
	 */
	public static IMTOPDataObject initShareGwqItem(long topicId, long itemId, String description){
		MtopTaobaoC2cGwqItemShareRequest request = new MtopTaobaoC2cGwqItemShareRequest();
		// Topic, item and description are copied unchanged.
		request.topicId = topicId;
		request.itemId = itemId;
		request.description = description;
		return request;
	}

	/**
	 * 获取我的晒  take
	 * @param page
	 * @param pageSize
	 * @return
	 */
	public static IMTOPDataObject initGetMyShareItems(long page, long pageSize){
		MtopTaobaoC2cGwqItemMyshareGetRequest request = new MtopTaobaoC2cGwqItemMyshareGetRequest();
		// Paging values are copied without range checks.
		request.page = page;
		request.pageSize = pageSize;
		return request;
	}
	
	
	
	/**
	 * 获取我的收藏的商品列表 
	 * @param page
	 * @param pageSize
	 */
	public static IMTOPDataObject initGetMyFavorGoods(long page, long pageSize){
		MtopTaobaoC2cGwqItemMyfavourGetRequest request = new MtopTaobaoC2cGwqItemMyfavourGetRequest();
		// Uses the same paging fields as the my-share builder above.
		request.page = page;
		request.pageSize = pageSize;
		return request;
	}
	
	/**
	 * 帖子页里点分享
	 * @param topicId
	 * @param shopId
	 * @param shareId
	 * @param action
	 */
	public static IMTOPDataObject initHdShare(long topicId, long shopId, long shareId, String action){
		MtopTaobaoC2cGwqHdShareRequest request = new MtopTaobaoC2cGwqHdShareRequest();
		// action is passed through as a free string, and its allowed values are not checked here.
		request.topicId = topicId;
		request.shopId = shopId;
		request.shareId = shareId;
		request.action = action;
		return request;
	}
	
	/**
	 * 获取我收藏的话题
	 * @param pageNo
	 * @param pageSize
	 */
	public static IMTOPDataObject initGetMyFavorTopic(long pageNo, long pageSize){
		MtopTaobaoC2cGwqTopicFavorRequest request = new MtopTaobaoC2cGwqTopicFavorRequest();
		// Paging here uses pageNo where the other builders use page.
		request.pageNo = pageNo;
		request.pageSize = pageSize;
		return request;
	}
	
	/**
	 * 删除我的晒
	 * @param shareIds
	 */
	public static IMTOPDataObject initDeleteMyShare(String shareIds){
		MtopTaobaoC2cGwqHdShareDelshareRequest request = new MtopTaobaoC2cGwqHdShareDelshareRequest();
		// Several ids travel in a single string, and its format is up to the caller.
		request.shareIds = shareIds;
		return request;
	}
	
	/**
	 * 话题添加收藏（取消收藏）
	 * @param topicId
	 * @param action
	 */
	public static IMTOPDataObject initHandleTopicStatus(long topicId, String action){
		MtopTaobaoC2cGwqHdTopicRequest request = new MtopTaobaoC2cGwqHdTopicRequest();
		// Adding and removing a favourite share this request; the action string chooses between
		// them.
		request.topicId = topicId;
		request.action = action;
		return request;
	}
	
	/**
	 * 加载我的菜单窗口中的公共账号菜单
	 * @param handlerBonding  公共账号id
	 * @return
	 */
	public static IMTOPDataObject initMtopCbMenuClick(String handlerBonding){
		MtopCbMenuClickRequest request = new MtopCbMenuClickRequest();
		// The id is copied unchanged into handlerBonding.
		request.handlerBonding = handlerBonding;
		return request;
	}
	
	/**
	 * 查询公共账号自助服务菜单参数
	 * @param account  公共账号id
	 * @return
	 */
	public static IMTOPDataObject initQuerySelfHelpMenuParam(String account){
		MtopSelfHelpMenuRequest request = new MtopSelfHelpMenuRequest();
		// The account is converted with AccountUtils.getShortUserID before it is stored, rather
		// than sent exactly as passed.
		request.account = AccountUtils.getShortUserID(account);
		return request;
	}
	
	
	
	/**
	 * 公共账号自助服务菜单点击
	 * @param handlerBonding  菜单url
	 * @return
	 */
	public static IMTOPDataObject initSelfHelpMenuClickParam(String handlerBonding){
		MtopSelfHelpMenuClickRequest request = new MtopSelfHelpMenuClickRequest();
		// The parameter is stored in the request's handlerBongding field.
		request.handlerBongding = handlerBonding;
		return request;
	}
	
}
