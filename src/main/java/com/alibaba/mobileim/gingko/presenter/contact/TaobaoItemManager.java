/*
 * Fetches three Taobao goods lists (cart contents, the mypath list and saved favourites) through
 * asynchronous MTOP calls and turns their JSON replies into TaobaoItem lists or response objects.
 * Each public query method pairs a small MTopBiz object with an OnAsyncMtopDefaultCallback that
 * wraps the caller's callback, and passes both to MtopServiceManager.doAsynMtopApi. The MTopBiz
 * object builds the request in getTopObject and converts the raw reply in onApiResponse.
 * onApiResponse parses JSON only when result is 1 and otherwise yields null; the cart query is the
 * exception, yielding an empty response for one retCode. JSON parse failures are logged and also
 * yield null. No state is shared between calls, since each query builds fresh objects.
 */
package com.alibaba.mobileim.gingko.presenter.contact;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.goods.QueryCollectGoodsResponse;
import com.alibaba.mobileim.gingko.model.goods.QueryTradeBagResponse;
import com.alibaba.mobileim.gingko.model.goods.TaobaoItem;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopDefaultCallback;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTaobaoMercuryCollectQueryGoodsByCursorRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTaobaoMustangNewmypath3Request;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTradeQueryBagRequest;
import com.alibaba.mobileim.gingko.utility.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaobaoItemManager {

	/**
	 * 查询用户感兴趣的商品列表，主要是淘宝购物车中的商品
	 * @param p 用户购物车数据分页的游标(第一页可传null)
	 */
	public static void queryTradeBag(String p, OnAsyncMtopUICallback<QueryTradeBagResponse> callback){
		MtopTradeQueryBag tradeBagObject = new MtopTradeQueryBag(p);
		// The wrapper's onPreExecute and onUpdateDB overrides are empty, so these two hooks do
		// nothing for this query; the same pattern is repeated in the other two query methods.
		OnAsyncMtopDefaultCallback<QueryTradeBagResponse> OnAsyncMtopUICallback = new OnAsyncMtopDefaultCallback<QueryTradeBagResponse>(callback) {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onUpdateDB(QueryTradeBagResponse object) {

            }
        };
        MtopServiceManager.getInstance().doAsynMtopApi(tradeBagObject,OnAsyncMtopUICallback);
	}
	
	/**
	 * 查询mypath商品列表
	 */
	public static void queryMyPath(long page, long pageSize, OnAsyncMtopUICallback<List<TaobaoItem>> callback){
		// page and pageSize are copied into the request unchanged, with no range check here.
		MtopTaobaoMustangNewmypath3 myPathObject = new MtopTaobaoMustangNewmypath3(page,pageSize);
		OnAsyncMtopDefaultCallback<List<TaobaoItem>> OnAsyncMtopUICallback = new OnAsyncMtopDefaultCallback<List<TaobaoItem>>(callback) {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onUpdateDB(List<TaobaoItem> object) {

            }
        };
        MtopServiceManager.getInstance().doAsynMtopApi(myPathObject,OnAsyncMtopUICallback);
	}
	
	/**
	 * 收藏询问接口
	 */
	public static void queryCollectGoods(long startTime,int pageSize, OnAsyncMtopUICallback<QueryCollectGoodsResponse> callback){
		// startTime is sent as the request's cursor field, while the reply's nextStartTime is kept
		// as a String, so it needs converting to long before reuse.
		MtopTaobaoMercuryCollectQueryGoodsByCursor collectGoodsObject = new MtopTaobaoMercuryCollectQueryGoodsByCursor(startTime,pageSize);
		OnAsyncMtopDefaultCallback<QueryCollectGoodsResponse> OnAsyncMtopUICallback = new OnAsyncMtopDefaultCallback<QueryCollectGoodsResponse>(callback) {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onUpdateDB(QueryCollectGoodsResponse object) {

            }
        };
        MtopServiceManager.getInstance().doAsynMtopApi(collectGoodsObject,OnAsyncMtopUICallback);
	}
	
	/**
	 * Request and parse pair for the favourites query; the values fixed at construction are read
	 * each time getTopObject builds a request.
	 */
	static class MtopTaobaoMercuryCollectQueryGoodsByCursor implements MtopServiceManager.MTopBiz<QueryCollectGoodsResponse>{
		
		private long startTime;
		private int pageSize;
		
		public MtopTaobaoMercuryCollectQueryGoodsByCursor(long startTime,int pageSize){
			this.startTime = startTime;
			this.pageSize = pageSize;
		}
		
		@Override
		public IMTOPDataObject getTopObject() {
			MtopTaobaoMercuryCollectQueryGoodsByCursorRequest req = new MtopTaobaoMercuryCollectQueryGoodsByCursorRequest();
			req.size = pageSize;//每页请求大小
			req.startTime = startTime;//游标
			return req;
		}

		@Override
		public QueryCollectGoodsResponse onApiResponse(int result, ApiResponse response, MtopResponse mtopResponse) {
			// Null is returned when result is not 1, when the reply has no "result" object, or
			// when the JSON cannot be parsed; in the last two cases the partly built object is
			// dropped by the reset below.
			QueryCollectGoodsResponse collectGoodsResponse = null;
			if (result == 1) {
				String content = (String) response.getData();
				WxLog.d("test", "MtopTaobaoMercuryCollectQueryGoodsByCursor"+content);
				try {
					collectGoodsResponse = new QueryCollectGoodsResponse();
					List<TaobaoItem> list = new ArrayList<TaobaoItem>();
					JSONObject json = new JSONObject(content);
					JSONObject resultJson = json.optJSONObject("result");
					if(resultJson != null){
						String nextStartTime = resultJson.optString("nextStartTime");
						boolean hasMore = resultJson.optBoolean("hasMore");
						collectGoodsResponse.setNextStartTime(nextStartTime);
						collectGoodsResponse.setHasMore(hasMore);
						// A missing resultList still returns the response with nextStartTime and
						// hasMore set but no list assigned; array entries that are not JSON
						// objects are skipped.
						JSONArray jsonArray = resultJson.optJSONArray("resultList");
						if(jsonArray != null){
							for(int i=0;i<jsonArray.length();i++){
								JSONObject itemJson = jsonArray.optJSONObject(i);
								if(itemJson == null){
									continue;
								}
								TaobaoItem item = new TaobaoItem();
								String itemId = itemJson.optString("numId");
								String price = itemJson.optString("price");
								String pic = itemJson.optString("img");
								// The image URL is rewritten through
								// CommonUtil.getCustomCdnThumbURL with size 130, as the mypath
								// parser does; the cart parser keeps pictures as sent.
								pic = CommonUtil.getCustomCdnThumbURL(pic, 130);
								String title = itemJson.optString("title");
								item.setItemId(itemId);
								item.setPrice(price);
								item.setPic(pic);
								item.setTitle(title);
								list.add(item);
							}
							collectGoodsResponse.setResultList(list);
						}
						return collectGoodsResponse;
					}
				} catch (JSONException e) {
					WxLog.e("test", e.getMessage(),e);
				}
				collectGoodsResponse = null;
			}
			return collectGoodsResponse;
		}
		
	}
	
	/**
	 * Request and parse pair for the mypath list; page and pageSize are public fields copied into
	 * each request.
	 */
	static class MtopTaobaoMustangNewmypath3 implements MtopServiceManager.MTopBiz<List<TaobaoItem>> {

		public long page = 0;
		public long pageSize = 0;

		public MtopTaobaoMustangNewmypath3(long page, long pageSize) {
			this.page = page;
			this.pageSize = pageSize;
		}

		@Override
		public IMTOPDataObject getTopObject() {
			MtopTaobaoMustangNewmypath3Request request = new MtopTaobaoMustangNewmypath3Request();
			// Apart from page, pageSize and the time stamp, every request field is a fixed value.
			request.appName = "taobao_app_mypath";
			request.wangwang = "";
			request.email = "";
			request.scm = "12306.2.0.1";
			request.page = page;
			request.pageSize = pageSize;
			request.isUmp = false;
			request.cat1 = 0L;
			// A new SimpleDateFormat is built on every call and formats the device's current time
			// in the default locale, so the value reflects when getTopObject runs.
			request.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
			return request;
		}

		@Override
		public List<TaobaoItem> onApiResponse(int result,
											  ApiResponse response, MtopResponse mtopResponse) {
			List<TaobaoItem> list = null;

			if (result == 1) {
				String content = (String) response.getData();
				WxLog.d("test", "MtopTaobaoMustangNewmypath3"+content);
				try {
					// The list exists before parsing, so a reply without myPathDOs or without any
					// myPathItemDOs gives an empty list rather than null; only a JSONException
					// turns it back to null.
					list = new ArrayList<TaobaoItem>();
					JSONObject json = new JSONObject(content);
					JSONArray jsonArray = json.optJSONArray("myPathDOs");
					if (jsonArray != null) {
						int length = jsonArray.length();
						for (int i = 0; i < length; i++) {
							JSONObject jsonObject = jsonArray.optJSONObject(i);
							if (jsonObject != null) {
								// Items of every group are flattened in order into one list, so
								// groups holding 2 and 3 items give 5 entries with the first
								// group's items first; groups or items that are not objects are
								// skipped.
								JSONArray itemDOsArray = jsonObject.optJSONArray("myPathItemDOs");
								int itemLength = itemDOsArray == null ? 0 : itemDOsArray.length();
								for (int p = 0; p < itemLength; p++) {
									JSONObject itemObject = itemDOsArray.optJSONObject(p);
									if (itemObject != null) {
										TaobaoItem item = new TaobaoItem();
										item.setTitle(itemObject.optString("title"));
										item.setPic(CommonUtil.getCustomCdnThumbURL(itemObject.optString("pic"), 130 /*width*/));
										// The price is taken from umpPrice.
										item.setPrice(itemObject.optString("umpPrice"));
										item.setItemId(itemObject.optString("id"));
										list.add(item);
									}
								}
							}
						}
					}
				} catch (JSONException e) {
					WxLog.e("test", e.getMessage(),e);
					list = null;
				}
			}
			return list;
		}
	}
	
	/**
	 * Request and parse pair for the cart query; p is the paging cursor, null for the first page.
	 */
	static class MtopTradeQueryBag implements MtopServiceManager.MTopBiz<QueryTradeBagResponse> {

		String p;
		
		public MtopTradeQueryBag(String p) {
			this.p = p;
		}

		@Override
		public IMTOPDataObject getTopObject() {
			MtopTradeQueryBagRequest request = new MtopTradeQueryBagRequest();
			request.isPage = true;
			// A null p leaves the request's p at its default, which is how the first page is asked
			// for.
			if (p != null) {
				request.p = p;
			}
			return request;
		}

		@Override
		public QueryTradeBagResponse onApiResponse(int result, ApiResponse response, MtopResponse mtopResponse) {
			QueryTradeBagResponse tradeBagResponse = null;
			if (result == 1) {
				String content = (String) response.getData();
				WxLog.d("test", "MtopTradeQueryBag"+content);
				try {
					tradeBagResponse = new QueryTradeBagResponse();
					List<TaobaoItem> list = new ArrayList<TaobaoItem>();
					JSONObject json = new JSONObject(content);
					JSONObject dataObject = json.optJSONObject("data");
					if(dataObject != null){
						// Only keys of the data object that start with "item" are read as goods.
						// An item is added whenever it has a fields object, even without pay or
						// settlement data.
						Iterator<String> itr = dataObject.keys();
						while(itr.hasNext()){
							String key = itr.next();
							if(TextUtils.isEmpty(key) || !key.startsWith("item")){
								continue;
							}
							TaobaoItem item = new TaobaoItem();
							JSONObject itemjson = dataObject.optJSONObject(key);
							if(itemjson != null){
								JSONObject fieldJson = itemjson.optJSONObject("fields");
								if(fieldJson != null){
									item.setItemId(fieldJson.optString("itemId"));
									item.setTitle(fieldJson.optString("title"));
									// The picture URL is stored as sent, without the thumbnail
									// rewrite the other two parsers apply.
									item.setPic(fieldJson.optString("pic"));
									JSONObject payJson = fieldJson.optJSONObject("pay");
									if(payJson != null){
										item.setPrice(payJson.optString("totalTitle"));
									}
									String settlement = fieldJson.optString("settlement");
									if(settlement != null){
										String flag = "cartCreateTime";
										// The creation time sits in settlement after the flag and
										// one separator character, up to the next underscore. For
										// example, "k;cartCreateTime=42_x" gives startPos 2, len
										// 15, endPos 19 and timeStr "42".
										int startPos = settlement.indexOf(flag);
										int endPos = settlement.indexOf("_",startPos);
										// The time is read only when the flag is found past index
										// 0 and an underscore follows it; otherwise setTime is not
										// called.
										if(startPos > 0 && endPos > 0 && endPos > startPos){
											// skip the flag and the separator after it
											int len = flag.length() + 1;
											String timeStr = settlement.substring(startPos+len,endPos);
											try {
												// A non-numeric timeStr is printed and leaves the
												// item's time as it was.
												item.setTime(Long.parseLong(timeStr));
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
									list.add(item);
								}
							}
						}
						// Sorts newest first, because a larger time makes compare return -1. For
						// example, times 5 and 9 end up ordered 9, 5.
						Collections.sort(list,new Comparator<TaobaoItem>() {
							@Override
							public int compare(TaobaoItem o1,TaobaoItem o2) {
								
								long delta = o1.getTime() - o2.getTime();
								if(delta < 0){
									return 1;
								}else if(delta > 0){
									return -1;
								}
								return 0;
							}
						});
						tradeBagResponse.setDataList(list);
					}
					
					// hierarchy.structure and pageMeta are kept as raw JSONObjects. They are read
					// even when data is absent, so a response can carry them with no data list
					// set.
					JSONObject hierarchy = json.optJSONObject("hierarchy");
					if(hierarchy != null){
						JSONObject structure = hierarchy.optJSONObject("structure");
						if(structure != null){
							tradeBagResponse.setStructure(structure);
						}
					}
					
					JSONObject pageMeta = json.optJSONObject("pageMeta");
					if(pageMeta != null){
						tradeBagResponse.setPageMeta(pageMeta);
					}
				} catch (JSONException e) {
					WxLog.e("test", e.getMessage(),e);
					tradeBagResponse = null;
				}
			} else if ("CART_XIAO_ER_CANNOT_BUY".equals(mtopResponse.getRetCode())) {
				tradeBagResponse = new QueryTradeBagResponse();
			}

			return tradeBagResponse;
		}

	}
}
