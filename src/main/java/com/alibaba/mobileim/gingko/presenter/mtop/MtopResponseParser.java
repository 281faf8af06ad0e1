/*
 * Turns JSON response text from gateway calls into app model objects: orders and order lists,
 * public accounts, barcode results, shop and goods data, update info and share results. Most
 * public methods take the raw text, parse it with org.json and catch JSONException by logging
 * through WxLog, so a failure gives null, an empty object or a partly filled one, depending on the
 * method. The keyword order-list parser fills one Order through private helpers in two passes:
 * storage cells first create detail slots holding item ids, then head, sub and pay cells fill
 * seller, item and price data into those slots. Image URLs that contain either CDN marker are
 * resized, either by appending a thumbnail suffix or by swapping a _90x90.jpg segment for
 * _250x250.jpg. The class keeps no mutable state, only constants.
 */
package com.alibaba.mobileim.gingko.presenter.mtop;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.contact.PubContact;
import com.alibaba.mobileim.gingko.model.goods.GoodsInfo;
import com.alibaba.mobileim.gingko.model.goods.GoodsListInfo;
import com.alibaba.mobileim.gingko.model.order.BarcodeSearchItem;
import com.alibaba.mobileim.gingko.model.order.ColShop;
import com.alibaba.mobileim.gingko.model.order.ColShopGoodsInfo;
import com.alibaba.mobileim.gingko.model.order.ColShopList;
import com.alibaba.mobileim.gingko.model.order.Order;
import com.alibaba.mobileim.gingko.model.order.OrderDetail;
import com.alibaba.mobileim.gingko.model.order.OrderList;
import com.alibaba.mobileim.gingko.model.order.ShopInfo;
import com.alibaba.mobileim.gingko.model.version.UpdateInfo;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTaobaoC2cGwqItemShareResponse;
import com.alibaba.mobileim.utility.JSONUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MtopResponseParser {
	private static final String TAG = "MtopResponseParser";

	/**
	 * Substrings looked for in image URLs; a URL containing either one is treated as resizable and
	 * gets a thumbnail suffix appended or its _90x90.jpg segment replaced.
	 */
	public static final String ALICDN = "alicdn";
	public static final String TAOBAOCDN = "taobaocdn";

	/** 140的缩略图 */
	public static final String thumb_140 = "_140x140.jpg";
	/** 120的缩略图 */
	public static final String thumb = "_120x120.jpg";
	/** 300的缩略图 */
	public static final String thumb_300 = "_300x300.jpg";

	/**
	 * Reads a flat layout: an orderInfo object holding an orderCell array, and a sellerInfo
	 * object. Returns null when the text is not valid JSON or when any get call throws, for
	 * example a non-numeric quantity. If orderInfo is missing, the result is still an Order with
	 * an empty detail list.
	 */
	@Deprecated
	public static Order parseOrderDetail(String data) {
		JSONObject json = null;
		try {
			json = new JSONObject(data);
		} catch (JSONException e) {
			// The exception is only logged; json stays null, so the method falls through to return
			// null at the end.
			WxLog.w(TAG, e);
		}
		if (json != null) {
			Order order = new Order();
			List<OrderDetail> detailList = new ArrayList<OrderDetail>();
			try {
				if (json.has("orderInfo")) {
					JSONObject orderInfo = json.getJSONObject("orderInfo");
					if (orderInfo != null) {
						// Each optional field is read only when its key exists, so absent keys
						// give null rather than an exception.
						order.setCreateTime((orderInfo.has("createTime") ? orderInfo
								.getString("createTime") : null));
						// Unlike the other fields, completeTime is not touched at all when the key
						// is absent, so it keeps the Order's default value.
						if (orderInfo.has("confirmTime"))
							order.setCompleteTime(orderInfo
									.getString("confirmTime"));
						order.setStatusDesc((orderInfo.has("orderStatus") ? orderInfo
								.getString("orderStatus") : null));
						order.setStatusCode(orderInfo
								.has("orderStatusCode") ? orderInfo
								.getString("orderStatusCode") : null);
						
						// 处理支付描述
						JSONArray payDescs = null;
						if(orderInfo.has("payDesc")){
							payDescs = orderInfo.getJSONArray("payDesc");
						}
						// An absent or empty payDesc array gives "" so payDesc is never left null
						// here.
						if(payDescs == null || payDescs.length() == 0){
							order.setPayDesc("");
						}else{
							if(payDescs != null && payDescs.length() > 0){
								// A non-empty array is stored as its JSON text with every double
								// quote removed; for example ["a","b"] becomes [a,b], and the
								// brackets and commas remain.
								String desc = payDescs.toString().replaceAll("\"", "");
								order.setPayDesc(desc);
							}
						}
						
						order.setPayPrice((orderInfo.has("totalPrice") ? orderInfo
								.getString("totalPrice") : null));
						// Kept in a local so the same id can be copied onto every detail row
						// below.
						String bizOrderId = orderInfo.has("bizOrderId") ? orderInfo
								.getString("bizOrderId") : null;
						order.setBizOrderId(bizOrderId);
						JSONArray orderCells = null;
						if (orderInfo.has("orderCell")) {
							orderCells = orderInfo.getJSONArray("orderCell");
						}
						if (orderCells != null) {
							for (int i = 0; i < orderCells.length(); i++) {
								OrderDetail detail = new OrderDetail();
								JSONObject orderItem = orderCells
										.getJSONObject(i);
								detail.setTitle((orderItem.has("title") ? orderItem
										.getString("title") : null));
								detail.setPrice((orderItem.has("sPrice") ? orderItem
										.getString("sPrice") : null));
								// Quantity defaults to 0 when absent; a present but non-numeric
								// value makes getInt throw, and the whole parse then returns null.
								detail.setQuantity((orderItem.has("quantity") ? orderItem
										.getInt("quantity") : 0));
								if (orderItem.has("categoryId"))
									detail.setCategory(orderItem
											.getInt("categoryId"));
								if (orderItem.has("leafCategoryId"))
									detail.setLeafCategory(orderItem
											.getInt("leafCategoryId"));

								String itempic = orderItem.has("pic") ? orderItem
										.getString("pic") : null;
								// Only CDN images are rewritten; for example ".../x.jpg_90x90.jpg"
								// becomes ".../x.jpg_250x250.jpg". Other URLs are kept as they
								// are, and a missing pic stays null.
								if (!TextUtils.isEmpty(itempic)
										&& (itempic.contains(ALICDN)
										|| itempic.contains(TAOBAOCDN))) {
									itempic = itempic.replace("_90x90.jpg",
											"_250x250.jpg");
								}
								detail.setPic(itempic);
								detail.setItemId((orderItem.has("itemId") ? orderItem
										.getString("itemId") : null));
								detail.setBizOrderId(bizOrderId);
								detail.setSkuDesc((orderItem
										.has("itemProperty") ? orderItem
										.getString("itemProperty") : null));
								detailList.add(detail);
							}
						}
					}
				}
				// Set even when orderInfo was absent, so callers get an empty list rather than no
				// list.
				order.setOrderDetail(detailList);
				if (json.has("sellerInfo")) {
					JSONObject sellerInfo = json.getJSONObject("sellerInfo");
					if (sellerInfo != null) {
						// The seller nick, or null when the key is missing, goes through
						// AccountUtils.addCnhHupanPrefix before it is stored.
						order.setSellerNick(AccountUtils
								.addCnhHupanPrefix(sellerInfo
										.has("sellerNick") ? sellerInfo
										.getString("sellerNick") : null));
						order.setSellerId(sellerInfo.has("sellerId") ? sellerInfo
								.getString("sellerId") : null);
					}
				}
				// The login state is set to 3 only after the whole parse has succeeded.
				MtopServiceManager.getInstance().setLoginState(3);
				return order;
			} catch (JSONException e) {
				// Any JSONException discards the partly built order and gives null.
				return null;
			}
		}
		return null;
	}

	/**
	 * Reads the data.group[0] layout, in which the first group object holds an array keyed by the
	 * order id; each element carries a cellType and its values in cellData[0].fields. The Order is
	 * created before any parsing, so a failure returns that object with whatever fields were
	 * already set instead of null. Every exception, including null dereferences from missing keys,
	 * is caught below and logged.
	 */
	public static Order parseOrderDetailNew(long orderId,String content) {
		Order order = null;
		try {
			List<OrderDetail> orderDetailList = new ArrayList<OrderDetail>();
			List<String> itemIdList = new ArrayList<String>();
			order = new Order();
			JSONObject root = new JSONObject(content);
			JSONObject data = root.optJSONObject("data");
			JSONArray items = data.optJSONArray("group");
			JSONObject one = items.optJSONObject(0);
			// The key is the decimal text of the id; for example orderId 123 looks up the array
			// under "123".
			JSONArray jsonArray = one.optJSONArray(String.valueOf(orderId));
			// Cell order matters: a storage cell must come before the sub cells, because each sub
			// cell takes its item id from the queue that storage fills.
			for(int i=0;i<jsonArray.length();i++){
				JSONObject jsonObject = jsonArray.optJSONObject(i);
			    String cellType = jsonObject.optString("cellType");
			    // 1. storage
			    if("storage".equalsIgnoreCase(cellType)){
					JSONArray cellData = jsonObject.optJSONArray("cellData");
					JSONObject cellDatumLine = cellData.optJSONObject(0);
					JSONObject jsonObject2 = cellDatumLine.optJSONObject("fields");
					String sellerNick = jsonObject2.optString("sellerNick");
					String mainOrderId = jsonObject2.optString("mainOrderId");
					String sellerId = jsonObject2.optString("sellerId");
					JSONArray subAuctionIds = jsonObject2.optJSONArray("subAuctionIds");
					// Item ids are queued in array order so they can be paired with sub cells in
					// the same order.
					for(int sIndex = 0; sIndex < subAuctionIds.length(); sIndex++){
						itemIdList.add(subAuctionIds.optString(sIndex));
					}
					
					order.setSellerId(sellerId);
					order.setSellerNick(AccountUtils.addCnhHupanPrefix(sellerNick));
					order.setBizOrderId(mainOrderId);
				    // 3. status
			    } else if ("status".equalsIgnoreCase(cellType)){
			    	JSONArray jsonArray2 = jsonObject.optJSONArray("cellData");
			    	JSONObject cellDasub = jsonArray2.optJSONObject(0);
			    	// getJSONObject throws when fields is missing, and the broad catch below then
			    	// ends parsing. The same status text is used as both description and code.
			    	JSONObject order_status = cellDasub.getJSONObject("fields");
			    	String statusText = order_status.optString("text");
			    	order.setStatusDesc(statusText);
			    	order.setStatusCode(statusText);
					// 4.paydetail
			    } else if("paydetail".equalsIgnoreCase(cellType)){
					JSONArray jsonArray3 = jsonObject.optJSONArray("cellData");
					JSONObject cellData = jsonArray3.optJSONObject(0);
					JSONObject pay_desc = cellData.optJSONObject("fields");
					// Within actualFee, the value becomes the pay price and the name becomes the
					// pay description, with no currency stripping.
					JSONObject actualFee = pay_desc.optJSONObject("actualFee");
					String paySum = actualFee.optString("value");
					String payDesc = actualFee.optString("name");
					order.setPayPrice(paySum);
					order.setPayDesc(payDesc);
					// 2.orderinfo
			    } else if("orderinfo".equalsIgnoreCase(cellType)){
					JSONArray jsonArray5 = jsonObject.optJSONArray("cellData");
					JSONObject jsonObject5 = jsonArray5.optJSONObject(0);
					JSONObject jsonObject6 = jsonObject5.optJSONObject("fields");
					JSONArray labelsArray = jsonObject6.optJSONArray("labels");
					for(int j = 0; j < labelsArray.length(); j++){
						JSONObject labelLine = labelsArray.optJSONObject(j);
						String labelName = labelLine.optString("name");
						// Labels are matched by their exact text, including the trailing colon;
						// any other label is ignored.
						if(TextUtils.equals("创建时间:", labelName)){
							String createTime = labelLine.optString("value");
							order.setCreateTime(createTime);
						} else if(TextUtils.equals("成交时间:", labelName)){
							String completeTime = labelLine.optString("value");
							order.setCompleteTime(completeTime);
						}
					}
					//组装订单详情
			    } else if("sub".equalsIgnoreCase(cellType)){
			    	OrderDetail orderDetail = new OrderDetail();
			    	JSONArray jsonArray4 = jsonObject.optJSONArray("cellData");
			    	JSONObject cellDatum = jsonArray4.optJSONObject(0);
			    	JSONObject item = cellDatum.optJSONObject("fields");
			    	String skuText = item.optString("skuText");
			    	JSONObject priceInfo = item.optJSONObject("priceInfo");
			    	String price = priceInfo.optString("promotion");
			    	String title = item.optString("title");
			    	String quantity = item.optString("quantity");
			    	String pic = item.optString("pic");
			    	
			    	// remove(0) takes the next queued id, so the nth sub cell gets the nth
			    	// subAuctionId. With fewer ids than sub cells, remove throws and parsing stops
			    	// at the catch.
			    	orderDetail.setItemId(itemIdList.remove(0));
			    	orderDetail.setPic(pic);
			    	orderDetail.setPrice(price);
			    	orderDetail.setBizOrderId(String.valueOf(orderId));
			    	// Quantity arrives as a string; a value that is empty or not a number throws
			    	// NumberFormatException, which is handled by the catch below.
			    	orderDetail.setQuantity(Integer.parseInt(quantity));
			    	orderDetail.setSkuDesc(skuText);
			    	orderDetail.setTitle(title);
			    	
			    	orderDetailList.add(orderDetail);
			    }
			}
			// The detail list is attached only after every cell has parsed, so a failure part way
			// through leaves the order without details.
			order.setOrderDetail(orderDetailList);
		} catch (Exception ex) {
			WxLog.w(TAG, ex);
		} 
		return order;
	}
	
	/**
	 * Reads a flat page layout: total, lastStartRow and a cell array in which each cell is one
	 * order with a boughtItem array. Returns null on invalid JSON or on any JSONException while
	 * reading cells.
	 */
	public static OrderList parseOrderList(String data) {
		JSONObject json = null;
		try {
			json = new JSONObject(data);
		} catch (JSONException e) {
			WxLog.w(TAG, e);
		}
		if (json != null) {
			OrderList orderList = new OrderList();
			List<Order> orders = new ArrayList<Order>();
			try {
				int total = 0;
				String lastStartRow = null;
				JSONArray cells = null;
				// total defaults to 0 and lastStartRow to null when absent; both are set on the
				// list before the cells are read.
				if (json.has("total"))
					total = json.getInt("total");
				if (json.has("lastStartRow"))
					lastStartRow = json.getString("lastStartRow");
				orderList.setTotal(total);
				orderList.setLastStartRow(lastStartRow);
				if (json.has("cell"))
					cells = json.getJSONArray("cell");
				if (cells != null) {
					// These are declared outside the loop, but each one is reassigned from the
					// current cell on every pass, so no value carries over from one order to the
					// next.
					String orderId = null;
					String payPrice = null;
					String createTime = null;
					String orderStatus = null;
					String orderStatusCode = null;
					String sellerNick = null;
					String sellerId = null;
					int len = cells.length();
					for (int i = 0; i < len; i++) {
						Order or = new Order();
						JSONObject obj = cells.getJSONObject(i);
						orderId = (obj.has("orderId") ? obj
								.getString("orderId") : null);
						payPrice = (obj.has("payPrice") ? obj
								.getString("payPrice") : null);
						JSONArray payDescs = null;
						if(obj.has("payDesc")){
							payDescs = obj.getJSONArray("payDesc");
						}
						createTime = (obj.has("createTime") ? obj
								.getString("createTime") : null);
						orderStatus = (obj.has("orderStatus") ? obj
								.getString("orderStatus") : null);
						orderStatusCode = obj
								.has("orderStatusCode") ? obj
								.getString("orderStatusCode") : null;
						
						sellerNick = (obj.has("sellerNick") ? obj
								.getString("sellerNick") : null);
						sellerId = (obj.has("sellerId") ? obj
								.getString("sellerId") : null);

						JSONArray orderDetails = null;
						if (obj.has("boughtItem")) {
							orderDetails = obj.getJSONArray("boughtItem");
						}
						or.setBizOrderId(orderId);
						or.setCreateTime(createTime);
						
						// Same payDesc rule as the detail parser: "" when absent or empty,
						// otherwise the array text without quotes.
						if(payDescs == null || payDescs.length() == 0){
							or.setPayDesc("");
						}else{
							if(payDescs != null && payDescs.length() > 0){
								String desc = payDescs.toString().replaceAll("\"", "");
								or.setPayDesc(desc);
							}
						}
						
						or.setPayPrice(payPrice);
						or.setSellerNick(AccountUtils
								.addCnhHupanPrefix(sellerNick));
						or.setSellerId(sellerId);
						or.setStatusDesc(orderStatus);
						or.setStatusCode(orderStatusCode);
						List<OrderDetail> orderDetailList = new ArrayList<OrderDetail>();
						// An order whose cell has no boughtItem array is dropped and never added
						// to the result.
						if (orderDetails != null) {
							int orderDetailLen = orderDetails.length();
							for (int j = 0; j < orderDetailLen; j++) {
								OrderDetail detail = new OrderDetail();
								JSONObject orderDetailObj = orderDetails
										.getJSONObject(j);
								String skuDesc = (orderDetailObj
										.has("skuDesc") ? orderDetailObj
										.getString("skuDesc") : null);
								String itemId = (orderDetailObj
										.has("itemId") ? orderDetailObj
										.getString("itemId") : null);
								String price = (orderDetailObj
										.has("price") ? orderDetailObj
										.getString("price") : null);
								String title = (orderDetailObj.has("title") ? orderDetailObj
										.getString("title") : null);
								String pic = null;
								if (orderDetailObj.has("pic")) {
									pic = orderDetailObj.getString("pic");
								}
								// CDN images swap _90x90.jpg for _250x250.jpg; other URLs are left
								// unchanged.
								if (!TextUtils.isEmpty(pic)
										&& (pic.contains(ALICDN)
										|| pic.contains(TAOBAOCDN))) {
									pic = pic.replace("_90x90.jpg",
											"_250x250.jpg");
								}
								// Quantity defaults to 0 when absent; category ids are set only
								// when present.
								int quantity = 0;
								if (orderDetailObj.has("quantity"))
									quantity = orderDetailObj
											.getInt("quantity");
								if (orderDetailObj.has("categoryId"))
									detail.setCategory(orderDetailObj
											.getInt("categoryId"));
								if (orderDetailObj.has("leafCategoryId"))
									detail.setLeafCategory(orderDetailObj
											.getInt("leafCategoryId"));
								detail.setItemId(itemId);
								detail.setPic(pic);
								detail.setPrice(price);
								detail.setQuantity(quantity);
								detail.setSkuDesc(skuDesc);
								detail.setTitle(title);
								orderDetailList.add(detail);
							}
							or.setOrderDetail(orderDetailList);
							orders.add(or);
						}
					}
					// The order list and the login state are set only when a cell array exists;
					// without one the result carries only total and lastStartRow.
					orderList.setOrderList(orders);
					MtopServiceManager.getInstance().setLoginState(3);
				}
			} catch (JSONException e) {
				// Any JSONException discards the partial page and returns null.
				return null;
			}
			return orderList;
		}
		return null;
	}

	/**
	 * The returned OrderList gets its list before parsing begins, so every return, even after a
	 * parse failure, gives a non-null and possibly empty list. Reads data.group, where each
	 * element maps an order id key to an array of typed cells.
	 */
	public static OrderList parseOrderListByKeyword(String data) {
		OrderList o = new OrderList();
		List<Order> orders = new ArrayList<Order>();
		o.setOrderList(orders);
		JSONObject obj = null;
		try {
			JSONObject root = new JSONObject(data);
			// getJSONObject throws when data is absent, and the empty list is returned.
			obj = root.getJSONObject("data");
		} catch (JSONException e) {
			WxLog.w(TAG, e);
			return o;
		}
		JSONArray group = obj.optJSONArray("group");
		if(group != null){
			for(int i = 0; i < group.length(); i++){
				JSONObject objIn = group.optJSONObject(i);
				// Only the first key from the object's key iterator is used as the order id, and
				// that id is not copied onto the Order. An object with no keys produces no order.
				Iterator<String> keys = objIn.keys();
				boolean hasKey = keys.hasNext();
				String orderId = "";
				if(hasKey){
					orderId = keys.next();
					Order order = new Order();
					JSONArray ja = objIn.optJSONArray(orderId);
					// An order is added only when the key maps to an array; otherwise the new
					// Order is dropped.
					if(ja != null){
						// First pass over the cells handles storage only, so detail slots with
						// item ids exist before the sub cells index into them in the second pass.
						for(int j = 0; j < ja.length(); j++){
							JSONObject jaItem = ja.optJSONObject(j);
							if(jaItem != null){
								String jaCellType = jaItem.optString("cellType");
								JSONArray jaCellData = jaItem.optJSONArray("cellData");
								if(TextUtils.equals("storage", jaCellType)){
									// 解析主订单号和子订单商品ID
									parseItemId(order, jaCellData);
								}
							}
						}
						// Second pass; cell types are compared case-sensitively and unknown types
						// are ignored.
						for(int j = 0; j < ja.length(); j++){
							JSONObject jaItem = ja.optJSONObject(j);
							if(jaItem != null){
								String jaCellType = jaItem.optString("cellType");
								JSONArray jaCellData = jaItem.optJSONArray("cellData");
								if(TextUtils.equals("head", jaCellType)){
									// 解析卖家信息
									parseSellerInfo(order, jaCellData);
								} else if(TextUtils.equals("sub", jaCellType)){
									// 解析商品信息title,quantity,pic,price
									parseItemInfo(order, jaCellData);
								} else if(TextUtils.equals("pay", jaCellType)){
									// 解析总价信息
									parseTotalPriceInfo(order, jaCellData);
								}
							}
						}
						orders.add(order);
					}
				}
			}
		}
		return o;
	}
	
	/**
	 * 解析卖家信息
	 * @param order
	 * @param cellData
	 */
	private static void parseSellerInfo(Order order, JSONArray cellData){
		// Scans cells by tag: "seller" sets the prefixed nick and the id, and "status" sets the
		// status description. A later matching cell overwrites an earlier one.
		for(int i = 0; i < cellData.length(); i++){
			JSONObject jaItem = cellData.optJSONObject(i);
			if(jaItem != null){
				if(TextUtils.equals("seller", jaItem.optString("tag"))){
					JSONObject fields = jaItem.optJSONObject("fields");
					if(fields != null){
						// 设置卖家昵称
						order.setSellerNick(AccountUtils
								.addCnhHupanPrefix(fields.optString("nick")));
						// 设置卖家ID
						order.setSellerId(fields.optString("id"));
					}
				} else if(TextUtils.equals("status", jaItem.optString("tag"))){
					JSONObject fields = jaItem.optJSONObject("fields");
					if(fields != null){
						// 设置订单状态
						order.setStatusDesc(fields.optString("text"));
					}
				}
			}
		}
	}
	
	/**
	 * 解析商品信息
	 * @param order
	 * @param cellData
	 */
	private static void parseItemInfo(Order order, JSONArray cellData){
		// Fills detail slots created by parseItemId; if no storage cell ran, details is null and
		// nothing is done. Each item cell id has the form prefix_N, where N is a 1-based slot
		// index; for example "item_2" gives index 2 and fills details.get(1).
		List<OrderDetail> details = order.getOrderDetail();
		if(details != null){
			for(int i = 0; i < cellData.length(); i++){
				JSONObject jaItem = cellData.optJSONObject(i);
				if(jaItem != null && TextUtils.equals("item", jaItem.optString("tag"))){
					JSONObject fields = jaItem.optJSONObject("fields");
					if(fields != null){
						String id = jaItem.optString("id");
						int index = -1;
						if(!TextUtils.isEmpty(id)){
							int position = id.indexOf("_");
							if(position != -1){
								// 获取下标
								String indexStr = id.substring(id.indexOf("_") + 1);
								try {
									index = Integer.valueOf(indexStr);
								} catch (NumberFormatException e) {
									// The parse error is only printed; index stays -1 and this
									// cell is skipped.
									e.printStackTrace();
								}
							}
						}
						OrderDetail detail = null;
						// Requires index ≤ size; with two slots, "item_3" gives 3 > 2 and is
						// skipped.
						if(index != -1 && details.size() > index - 1){
							detail = details.get(index - 1);
						} 
						if(detail != null){
							// 获取标题
							detail.setTitle(fields.optString("title"));
							// 设置数量
							detail.setQuantity(fields.optInt("quantity"));
							// 获取图片地址
							String pic = fields.optString("pic");
							if ((!TextUtils.isEmpty(pic)
									&& pic.contains(ALICDN))
									|| pic.contains(TAOBAOCDN)) {
								pic = pic.replace("_90x90.jpg",
										"_250x250.jpg");
							}
							detail.setPic(pic);
							// 获取价格
							JSONObject priceInfo = fields.optJSONObject("priceInfo");
							if(priceInfo != null){
								// The promotion price is stored with the yen sign removed, for
								// example "￥12.50" becomes "12.50"; without priceInfo the price is
								// left untouched.
								detail.setPrice(getNum(priceInfo.optString("promotion")));
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 解析子订单商品ID和主订单号
	 * @param order
	 * @param cellData
	 */
	private static void parseItemId(Order order, JSONArray cellData){
		// Creates the detail list on first use and attaches it to the order, so later helpers work
		// on the same list. For each storage-tagged cell, id j fills slot j when that slot exists,
		// or appends a new slot; ids that are empty or "0" are skipped. Because of the skip, slots
		// can shift: ids ["0","111"] on an empty list put 111 into slot 0.
		List<OrderDetail> details = order.getOrderDetail();
		if(details == null){
			details = new ArrayList<OrderDetail>();
			order.setOrderDetail(details);
		}
		for(int i = 0; i < cellData.length(); i++){
			JSONObject jaItem = cellData.optJSONObject(i);
			if(jaItem != null && TextUtils.equals("storage", jaItem.optString("tag"))){
				JSONObject fields = jaItem.optJSONObject("fields");
				if(fields != null){
					JSONArray itemIds = fields.optJSONArray("subAuctionIds");
					if(itemIds != null){
						for(int j = 0; j < itemIds.length(); j++){
							if(!TextUtils.isEmpty(itemIds.optString(j)) && 
									!("0".equals(itemIds.optString(j)))){
								OrderDetail detail = null;
								if(details.size() > j){
									detail = details.get(j);
								} else {
									detail = new OrderDetail();
									details.add(detail);
								}
								detail.setItemId(itemIds.optString(j));
							}
						}
					}
					// 设置主订单号
					String bizOrderId = fields.optString("mainOrderId");
					// The main order id is set only when non-empty, so an earlier value is not
					// cleared by a blank one.
					if(!TextUtils.isEmpty(bizOrderId)){
						order.setBizOrderId(bizOrderId);
					}
				}
			}
		}
	}
	
	/**
	 * 订单总价信息解析
	 * @param order
	 * @param cellData
	 */
	private static void parseTotalPriceInfo(Order order, JSONArray cellData){
		// Handles pay-tagged cells: actualFee.value, with the yen sign removed, becomes the pay
		// price. The postFee prefix, value and suffix are joined, and the result is kept as the
		// pay description only when it contains "0.00"; otherwise payDesc is left unchanged.
		for(int i = 0; i < cellData.length(); i++){
			JSONObject jaItem = cellData.optJSONObject(i);
			if(jaItem != null && TextUtils.equals("pay", jaItem.optString("tag"))){
				JSONObject fields = jaItem.optJSONObject("fields");
				if(fields != null){
					JSONObject actualFee = fields.optJSONObject("actualFee");
					if(actualFee != null){
						order.setPayPrice(getNum(actualFee.optString("value")));
					}
					JSONObject postFee = fields.optJSONObject("postFee");
					if(postFee != null){
						// 显示快递信息
						String desc = postFee.optString("prefix") + 
						postFee.optString("value") + postFee.optString("suffix");
						if(desc.indexOf("0.00") != -1){
							order.setPayDesc(desc);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 过滤数字字符串前面的货币标识
	 * @param num
	 * @return
	 */
	private static String getNum(String num){
		// Removes every fullwidth yen sign; null or empty input is returned as is. Example:
		// "￥8.00" gives "8.00".
		if(!TextUtils.isEmpty(num)){
			num = num.replace("￥", "");
		}
		return num;
	}
	
	/**
	 * Returns null when the text is not valid JSON or has no "wangwang" key, and also when a typed
	 * field inside has the wrong type.
	 */
	public static PubContact parsePubAccountInfo(String data) {
		PubContact contact = null;
		try {
			JSONObject root = new JSONObject(data);
			if (root != null) {
				contact = parsePubAccountInternal(root);
			}
		} catch (JSONException e) {
			WxLog.w(TAG, e);
		}
		return contact;
	}

	/**
	 * Reads the "list" array. Returns null when the JSON is invalid, when list is missing
	 * (getJSONArray throws and the exception is caught) or when list is empty. Entries without
	 * "wangwang" are skipped.
	 */
	public static List<PubContact> parseHelper(String data) {
		List<PubContact> contacts = null;
		try {
			JSONObject root = new JSONObject(data);
			if (root == null) {
				return contacts;
			}
			JSONArray array = root.getJSONArray("list");
			if (array == null || array.length() <= 0) {
				return contacts;
			}
			contacts = new ArrayList<PubContact>();
			int len = array.length();
			PubContact contact = null;
			for (int i = 0; i < len; i++) {
				JSONObject obj = array.getJSONObject(i);
				contact = parsePubAccountInternal(obj);
				if (contact != null) {
					// These override any parsed values: every returned contact is marked followed
					// with account type 8.
					contact.setFollowed(true);
					contact.setAccountType(8L);
					contacts.add(contact);
				}
			}
		} catch (JSONException e) {
			// An exception part way through the list keeps the contacts gathered so far rather
			// than returning null.
			WxLog.w(TAG, e);
		}
		return contacts;
	}

	/**
	 * Builds a contact only when "wangwang" exists, and returns null otherwise. The contact id is
	 * the wangwang with the public prefix added, while the raw wangwang is stored separately.
	 * getLong, getInt and getBoolean throw on wrong types, and the JSONException goes to the
	 * caller.
	 */
	private static PubContact parsePubAccountInternal(JSONObject obj)
			throws JSONException {
		PubContact contact = null;
		if (obj.has("wangwang")) {
			String wangwang = obj.getString("wangwang");
			contact = new PubContact(AccountUtils.addCnPublicPrefix(wangwang));
			contact.setWangwang(wangwang);
			if (obj.has("id")) {
				contact.setSnsId(obj.getLong("id"));
			}
			if (obj.has("logoUrl")) {
				String logoUrl = obj.getString("logoUrl");
				// 淘宝图片服务，获取小图
				if (!TextUtils.isEmpty(logoUrl)
						&& (logoUrl.contains(MtopResponseParser.ALICDN) || logoUrl
								.contains(MtopResponseParser.TAOBAOCDN))) {
					// CDN logos get the 120 suffix appended, for example "a.jpg" becomes
					// "a.jpg_120x120.jpg".
					contact.setAvatarPath(logoUrl
							+ MtopResponseParser.thumb);
				} else {
					contact.setAvatarPath(logoUrl);
				}
			}
			if (obj.has("nick")) {
				contact.setNick(obj.getString("nick"));
			}
			if (obj.has("description")) {
				contact.setSignatures(obj.getString("description"));
			}
			if (obj.has("fansCount")) {
				contact.setFansCount(obj.getInt("fansCount"));
			}
			if (obj.has("followed")) {
				contact.setFollowed(obj.getBoolean("followed"));
			}
			if (obj.has("accountType")) {
				contact.setAccountType(obj.getLong("accountType"));
			}
			if (obj.has("followedTime")) {
				contact.setFollowedTime(obj.getLong("followedTime"));
			}
			// Called last, after the nick has been set.
			contact.generateSpell();
		}
		return contact;
	}

	/**
	 * Gives false when the JSON is invalid or "succ" is missing or not a boolean, because
	 * getBoolean throws and succ keeps its default.
	 */
	public static boolean parseAutoCreate(String data) {
		boolean succ = false;
		try {
			JSONObject root = new JSONObject(data);
			if (root != null) {
				succ = root.getBoolean("succ");
			}
		} catch (JSONException e) {
			WxLog.w(TAG, e);
		}
		return succ;
	}

	/**
	 * Never returns null; optString gives "" for missing keys, and invalid JSON leaves an empty
	 * item.
	 */
	public static BarcodeSearchItem parseBarcodeSearchItem(String data) {
		BarcodeSearchItem item = new BarcodeSearchItem();
		try {
			JSONObject root = new JSONObject(data);
			if (root != null) {
				item.setTitle(root.optString("title"));
				item.setKeyword(root.optString("keyword"));
				item.setBarcode(root.optString("barcode"));
				item.setPic(root.optString("pic"));
				item.setOffline(root.optString("offline"));
				item.setOnline(root.optString("online"));
			}
		} catch (JSONException e) {
			WxLog.w(TAG, e);
		}
		return item;
	}

	/**
	 * Returns null only when the text is not valid JSON. If shopDSRScore is present but not an
	 * object, the exception is logged and the ShopInfo is returned with the fields already set.
	 */
	public static ShopInfo parseWapShopInfo(String data) {

		ShopInfo shopInfo = null;
		try {
			JSONObject root = new JSONObject(data);
			if (root != null) {
				shopInfo = new ShopInfo();
				shopInfo.setId(root.optString("id"));
				shopInfo.setCity(root.optString("city"));
				shopInfo.setCollectorCount(root.optString("collectorCount"));
				shopInfo.setIsMall(root.optString("isMall"));
				shopInfo.setPicUrl(root.optString("picUrl"));
				shopInfo.setProductCount(root.optString("productCount"));
				shopInfo.setProv(root.optString("prov"));
				shopInfo.setRankNum(root.optString("rankNum"));
				shopInfo.setRankType(root.optString("rankType"));
				shopInfo.setTitle(root.optString("title"));
				if (root.has("shopDSRScore")) {
					JSONObject obj = root.getJSONObject("shopDSRScore");
					String sellerGoodPercent = obj
							.optString("sellerGoodPercent");
					shopInfo.setShopDSRScore_sellerGoodPercent(sellerGoodPercent);
				}
			}
		} catch (JSONException e) {
			WxLog.w(TAG, e);
		}
		return shopInfo;
	}

	/**
	 * Never returns null. totalResult is set only when the key exists, and a non-object array
	 * element stops the loop while keeping the goods added before it.
	 */
	public static GoodsListInfo parseGoodsInfo(String data) {
		GoodsListInfo goodsInfo = new GoodsListInfo();
		JSONObject root = null;
		JSONArray itemsArray = null;
		try {
			root = new JSONObject(data);
			if (root.has("totalResults")) {
				goodsInfo.setTotalResult(root.optInt("totalResults"));
			}
			itemsArray = root.optJSONArray("itemsArray");
			if (itemsArray != null && itemsArray.length() > 0) {
				int len = itemsArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject item = itemsArray.getJSONObject(i);
					GoodsInfo info = new GoodsInfo();
					info.setAuctionId(item.optString("auctionId"));
					info.setAuctionType(item.optString("auctionType"));
					info.setPicUrl(item.optString("picUrl"));
					info.setReservePrice(item.optString("reservePrice"));
					info.setSalePrice(item.optString("salePrice"));
					info.setSold(item.optInt("sold"));
					info.setTitle(item.optString("title"));
					goodsInfo.addGoods(info);
				}
			}
		} catch (JSONException e) {
			WxLog.w(TAG, e);
		}
		return goodsInfo;
	}

	/**
	 * Converts item.picsPath into a list of strings through JSONUtil; without those keys, or on a
	 * parse error, the empty list is returned.
	 */
	public static List<String> parseGoodsDetailInfo(String data) {
		List<String> goodsDetailList = new ArrayList<String>();
		JSONObject root = null;
		try {
			root = new JSONObject(data);
			if (root.has("item")) {
				JSONObject obj = root.getJSONObject("item");
				if (obj.has("picsPath")) {
					JSONArray array = obj.getJSONArray("picsPath");
					goodsDetailList = JSONUtil.toList(array.toString(),
							String.class);
				}
			}
		} catch (JSONException e) {
			WxLog.w(TAG, e);
		}
		return goodsDetailList;
	}

	/**
	 * Returns null only on invalid JSON. Paging fields are read from the "result" object;
	 * resultList is required, so when it is missing getJSONArray throws and the list keeps its
	 * paging data but gets no result list.
	 */
	public static ColShopList parseQueryColShop(String data) {
		ColShopList colShopList = null;
		JSONObject root = null;
		try {
			root = new JSONObject(data);
		} catch (JSONException e) {
			WxLog.w(TAG, e);
		}
		if (root != null) {
			colShopList = new ColShopList();
			List<ColShop> colShops = new ArrayList<ColShop>();
			try {
				if (root.has("result")) {
					JSONObject result = root.getJSONObject("result");
					if (result.has("currentPage")) {
						colShopList.setCurrentPage(result.getInt("currentPage"));
					}
					if (result.has("pageSize")) {
						colShopList.setPageSize(result.getInt("pageSize"));
					}
					if (result.has("success")) {
						colShopList.setSuccess(result.getBoolean("success"));
					}
					if (result.has("totalCount")) {
						colShopList.setTotalCount(result.getInt("totalCount"));
					}
					JSONArray array = result.getJSONArray("resultList");
					int len = array.length();
					ColShop colShop = null;
					for (int i = 0; i < len; i++) {
						JSONObject obj = array.getJSONObject(i);
						colShop = new ColShop();
						colShop.setCollectCount(obj.optInt("collectCount"));
						colShop.setCollecttime(obj.optString("collecttime"));
						colShop.setImg(obj.optString("img"));
						colShop.setNewGoddsCount(obj.optLong("newGoddsCount"));
						colShop.setNumId(obj.optLong("numId"));
						colShop.setOwnerId(obj.optLong("ownerId"));
						colShop.setOwnernick(obj.optString("ownernick"));
						colShop.setTitle(obj.optString("title"));
						// The opt readers give 0 or "" for missing keys, so every shop row is
						// built even from sparse entries.
						colShop.setType(obj.optInt("type"));
						if (obj.has("newGoods")) {
							JSONArray newGoodsArray = obj
									.getJSONArray("newGoods");
							List<ColShopGoodsInfo> newGoodsInfos = new ArrayList<ColShopGoodsInfo>();
							ColShopGoodsInfo newGoodsInfo = null;
							for (int j = 0; j < newGoodsArray.length(); j++) {
								JSONObject goodsObj = newGoodsArray
										.getJSONObject(j);
								newGoodsInfo = new ColShopGoodsInfo();
								newGoodsInfo.setItemId(goodsObj
										.optLong("itemId"));
								newGoodsInfo.setPic(goodsObj.optString("pic"));
								newGoodsInfos.add(newGoodsInfo);
							}
							colShop.setNewGoods(newGoodsInfos);
						}
						// Computed after the title has been set.
						colShop.generateSpell();
						colShops.add(colShop);
					}
					colShopList.setResultList(colShops);
				}
			} catch (JSONException e) {
				WxLog.w(TAG, e);
			}
		}
		return colShopList;
	}

	/**
	 * Never returns null. The id comes as text and is parsed separately, so a non-numeric id only
	 * leaves numId unset while the other fields are still read.
	 */
	public static ColShop parseQueryShopBrief(String data) {
		ColShop colShop = new ColShop();
		JSONObject root = null;
		try {
			root = new JSONObject(data);
		} catch (JSONException e) {
			WxLog.w(TAG, e);
		}
		if (root != null) {
			try {
				colShop.setNumId(Long.parseLong(root.optString("id")));
			} catch (Exception e) {
				WxLog.w(TAG, e);
			}
			colShop.setPhone(root.optString("phone"));
			colShop.setDesc(root.optString("desc"));
			colShop.setCity(root.optString("city"));
			colShop.setOwnerId(root.optLong("sellerId"));
			colShop.setOwnernick(root.optString("nick"));
			// isMall true maps to type 1 and anything else to 0.
			if (root.optBoolean("isMall")) {
				colShop.setType(1);
			} else {
				colShop.setType(0);
			}
			JSONObject obj = root.optJSONObject("indexData");
			if (obj != null) {
				colShop.setNewProductURL(obj.optString("newProductURL"));
				colShop.setTitle(obj.optString("shopName"));
				String shopLogo = obj.optString("shopLogo");
				// 淘宝图片服务，获取小图
				if (!TextUtils.isEmpty(shopLogo)
						&& (shopLogo.contains(MtopResponseParser.TAOBAOCDN) || shopLogo
								.contains(MtopResponseParser.ALICDN))) {
					colShop.setImg(shopLogo
							+ MtopResponseParser.thumb);
				} else {
					colShop.setImg(shopLogo);
				}
			}
			JSONObject dsrScore = root.optJSONObject("shopDSRScore");
			if (dsrScore != null) {
				colShop.setSellerGoodPercent(dsrScore
						.optString("sellerGoodPercent"));
			}
		}
		return colShop;
	}

	/**
	 * Uses only the first resultList entry. The new-goods count is parsed from a string, so a
	 * non-numeric value only skips that field.
	 */
	public static ColShop parseNewArrivalShop(String data) {
		ColShop colShop = new ColShop();
		JSONObject root = null;
		try {
			root = new JSONObject(data);
			if (root != null) {
				JSONArray resultList = root.optJSONArray("resultList");
				if (resultList != null && resultList.length() > 0) {
					JSONObject obj = resultList.getJSONObject(0);
					String count = obj.optString("recommendItemTotalCount");
					try {
						colShop.setNewGoddsCount(Integer.parseInt(count));
					} catch (Exception e) {
						WxLog.w(TAG, e);
					}
					JSONArray recommendItemsArray = obj
							.optJSONArray("recommendItems");
					if (recommendItemsArray != null
							&& recommendItemsArray.length() > 0) {
						List<ColShopGoodsInfo> goodsInfos = new ArrayList<ColShopGoodsInfo>();
						ColShopGoodsInfo goodsInfo = null;
						if (recommendItemsArray != null
								&& recommendItemsArray.length() > 0) {
							// Keeps at most three recommended items; for example five items give
							// three.
							int len = Math.min(recommendItemsArray.length(), 3);
							for (int i = 0; i < len; i++) {
								JSONObject goodsObj = recommendItemsArray
										.getJSONObject(i);
								goodsInfo = new ColShopGoodsInfo();
								goodsInfo.setItemId(goodsObj.optLong("itemId"));
								String picUrl = goodsObj.optString("picUrl");
								// 淘宝图片服务，获取小图
								if (!TextUtils.isEmpty(picUrl)
										&& (picUrl
												.contains(MtopResponseParser.TAOBAOCDN) || picUrl
												.contains(MtopResponseParser.ALICDN))) {
									picUrl += MtopResponseParser.thumb;
								}
								goodsInfo.setPic(picUrl);
								goodsInfos.add(goodsInfo);
							}
							colShop.setNewGoods(goodsInfos);
						}
					}
				}
			}
		} catch (JSONException e) {
			WxLog.w(TAG, e);
		}
		return colShop;
	}

	/**
	 * Returns null only on invalid JSON. success becomes true only for "SUCCESS", and havNextPage
	 * only when hasMore reads as "true"; a boolean true also reads as "true" through optString.
	 */
	public static ColShopList parseShopList(String data) {
		ColShopList colShopList = null;
		JSONObject root = null;
		try {
			root = new JSONObject(data);
		} catch (JSONException e) {
			WxLog.w(TAG, e);
		}
		WxLog.d("test", data);
		if (root != null) {
			colShopList = new ColShopList();
			List<ColShop> colShops = new ArrayList<ColShop>();
			try {
				if (root.has("currentPage")) {
					colShopList.setCurrentPage(root.getInt("currentPage"));
				}
				if (root.has("pageSize")) {
					colShopList.setPageSize(root.getInt("pageSize"));
				}
				if (root.has("resultCodeInfo")) {
					String success = root.optString("resultCodeInfo");
					if (!TextUtils.isEmpty(success)
							&& success.equals("SUCCESS")) {
						colShopList.setSuccess(true);
					} else {
						colShopList.setSuccess(false);
					}
				}
				if (root.has("hasMore")) {
					String havNextPage = root.optString("hasMore");
					if (!TextUtils.isEmpty(havNextPage)
							&& havNextPage.equals("true")) {
						colShopList.setHavNextPage(true);
					}else{
						colShopList.setHavNextPage(false);
					}
				}
				if (root.has("total")) {
					colShopList.setTotalCount(root.getInt("total"));
				}
				if (root.has("resultList")) {
					JSONArray array = root.getJSONArray("resultList");
					int len = array.length();
					ColShop colShop = null;
					for (int i = 0; i < len; i++) {
						JSONObject obj = array.getJSONObject(i);
						colShop = new ColShop();
						colShop.setCollecttime(obj.optString("collectTime"));
						String shopLogo = obj.optString("shopLogo");
						// 淘宝图片服务，获取小图
						if (!TextUtils.isEmpty(shopLogo)
								&& (shopLogo
										.contains(MtopResponseParser.TAOBAOCDN) || shopLogo
										.contains(MtopResponseParser.ALICDN))) {
							// Only the shop logo is resized here; the recommended item pictures
							// below are stored as received.
							colShop.setImg(shopLogo
									+ MtopResponseParser.thumb);
						} else {
							colShop.setImg(shopLogo);
						}
						colShop.setNewGoddsCount(obj
								.optLong("recommendItemTotalCount"));
						colShop.setNumId(obj.optLong("shopId"));
						colShop.setOwnerId(obj.optLong("sellerId"));
						colShop.setOwnernick(obj.optString("sellerNick"));
						colShop.setTitle(obj.optString("shopTitle"));
						if (obj.optBoolean("mallShop"))
							colShop.setType(1);
						else {
							colShop.setType(0);
						}
						if (obj.has("weight")) {
							colShop.setWeight(obj.optInt("weight"));
						}
						if (obj.has("type")) {
							int relationshipType = obj.optInt("type");
							// Type 0 leaves the relation at its default; any other value is
							// stored.
							if (relationshipType != 0) {
								colShop.setRelation(relationshipType);
							}
						}
						if (obj.has("recommendItems")) {
							JSONArray newGoodsArray = obj
									.getJSONArray("recommendItems");
							List<ColShopGoodsInfo> newGoodsInfos = new ArrayList<ColShopGoodsInfo>();
							ColShopGoodsInfo newGoodsInfo = null;
							for (int j = 0; j < newGoodsArray.length(); j++) {
								JSONObject goodsObj = newGoodsArray
										.getJSONObject(j);
								newGoodsInfo = new ColShopGoodsInfo();
								newGoodsInfo.setItemId(goodsObj
										.optLong("itemId"));
								newGoodsInfo.setPic(goodsObj
										.optString("picUrl"));
								newGoodsInfos.add(newGoodsInfo);
							}
							colShop.setNewGoods(newGoodsInfos);
						}
						colShop.generateSpell();
						colShops.add(colShop);
					}
					colShopList.setResultList(colShops);
				}
			} catch (JSONException e) {
				WxLog.w(TAG, e);
			}
		}
		return colShopList;
	}

	/**
	 * Never returns null; fields absent from the JSON keep their defaults. An empty updateInfo
	 * object is skipped, and a field of the wrong type throws and leaves the remaining fields
	 * unset.
	 */
	public static UpdateInfo parseUpdateInfo(String data) {
		UpdateInfo updateInfo = new UpdateInfo();
		JSONObject root;
		try {
			root = new JSONObject(data);
			if (root != null) {
				if (root.has("hasAvailableUpdate")) {
					updateInfo.hasUpdate = root
							.getBoolean("hasAvailableUpdate");
				}
				if (root.has("updateInfo")) {
					JSONObject updateObj = root.getJSONObject("updateInfo");
					if (updateObj != null && updateObj.length() > 0) {
						if (updateObj.has("name")) {
							updateInfo.name = updateObj.getString("name");
						}
						if (updateObj.has("size")) {
							updateInfo.size = updateObj.getInt("size");
						}
						if (updateObj.has("version")) {
							updateInfo.version = updateObj.getString("version");
						}
						if (updateObj.has("pri")) {
							updateInfo.pri = updateObj.getInt("pri");
						}
						if (updateObj.has("info")) {
							updateInfo.info = updateObj.getString("info");
						}
						if (updateObj.has("url")) {
							updateInfo.url = updateObj.getString("url");
						}
						if (updateObj.has("md5")) {
							updateInfo.md5 = updateObj.getString("md5");
						}
						if (updateObj.has("patchUrl")) {
							updateInfo.patchUrl = updateObj
									.getString("patchUrl");
						}
						if (updateObj.has("patchSize")) {
							updateInfo.patchSize = updateObj.getInt("patchSize");
						}
					}
				}
			}
		} catch (JSONException e) {
			WxLog.w(TAG, e);
		}
		return updateInfo;
	}

	/**
	 * Returns null only on invalid JSON; if there is no "data" object, an empty response object is
	 * returned.
	 */
	public static MtopTaobaoC2cGwqItemShareResponse parseGwqItemShare(
			String data) {
		MtopTaobaoC2cGwqItemShareResponse shareResponse = null;
		JSONObject root;
		try {
			root = new JSONObject(data);
		} catch (JSONException e) {
			WxLog.w(TAG, e);
			root = null;
		}
		if (root != null) {
			shareResponse = new MtopTaobaoC2cGwqItemShareResponse();
			JSONObject obj = root.optJSONObject("data");
			if (obj != null) {
				shareResponse.setMsg(obj.optString("msg"));
				shareResponse.setCode(obj.optInt("code"));
				shareResponse.setShareId(obj.optLong("shareId"));
			}
		}
		return shareResponse;
	}

	/**
	 * Returns the input unchanged, with no parsing.
	 */
	public static String parseSelfHelpMenuDetail(String data) {
		return data;
	}
}
