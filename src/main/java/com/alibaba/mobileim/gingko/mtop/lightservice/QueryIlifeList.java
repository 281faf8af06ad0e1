/*
 * Asks the ilife query service for one page of cards and turns the JSON reply into an
 * IlifecardlistResponse. The MtopServiceManager framework calls getTopObject to get the request,
 * which carries the page, page size, rank, condition, position, city and card types captured by
 * the constructor. The framework later passes the reply to onApiResponse. The parser keeps only
 * list entries whose type is "4", "3" or "2", and builds each of these as its own card class.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist.ADCard;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist.ActivityCard;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist.CardData;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist.IlifecardlistResponse;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist.ServantCard;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.utility.JSONUtil;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class QueryIlifeList implements MtopServiceManager.MTopBiz<IlifecardlistResponse>{		
	private String card_types;
	/**
	 * Sent as request.page. The initial values of current, pageSize and rank are always replaced
	 * by the only constructor.
	 */
	private int current=0;
	private int pageSize=0;
	private int rank=0;
	private double lat;
	private double lng;
	private String condition;
	private String city;
	
	public QueryIlifeList(int currentPage,int pageSize,int rank,String condition, double lat,double lng,String city, String card_types){
		this.current=currentPage;
		this.pageSize=pageSize;
		this.rank=rank;
		this.condition=condition;
		this.lat=lat;
		this.lng=lng;
		this.city=city;
		this.card_types = card_types;
	} 
	
	/**
	 * Builds a new request on each call by copying every field, so the request reflects the field
	 * values at call time.
	 */
	public IMTOPDataObject getTopObject() {
		MtopTaobaoIlifeQueryRequest request=new MtopTaobaoIlifeQueryRequest();
		request.page = current;
		request.page_size = pageSize;
		request.rank = rank;
		request.condition = condition;
		request.lat = lat;
		request.lng = lng;
		request.city = city;
		request.card_types = card_types;
		return request;
	}

	public IlifecardlistResponse onApiResponse(int what, ApiResponse response,MtopResponse target) {
		IlifecardlistResponse mIlifecardlistResponse = null;
		// Only a what of 1 is parsed. Any other value returns null without reading the reply.
		if(what==1){
			if (response == null || null == response.getData()) {
				return null;
			}
			// The payload is cast to a String and parsed as JSON. A reply that is not valid JSON
			// makes the constructor below throw before the result exists, so null is returned.
			String jsonStr = (String) response.getData();
			try {
				JSONObject jobj = new JSONObject(jsonStr);
				mIlifecardlistResponse = new IlifecardlistResponse();
                // totalCount is optional and is kept as text, so a numeric 25 becomes "25". When
                // the key is absent, the field is left untouched.
                if(jobj.has("totalCount"))
                	mIlifecardlistResponse.setTotalCount(jobj.optString("totalCount"));
				// hasMore is required. getBoolean throws if it is missing or not a boolean, and
				// the catch then returns the partly built response with no card list, because
				// setCardDataList has not run yet.
				mIlifecardlistResponse.setHasMore(jobj.getBoolean("hasMore"));
                JSONArray jsonArray = jobj.optJSONArray("dataList");
                List<CardData> lis = new ArrayList<CardData>();
                // The list is attached before it is filled, so entries added in the loop appear in
                // the response. A missing or empty dataList leaves an empty list.
                mIlifecardlistResponse.setCardDataList(lis);
    			if(jsonArray!=null &&jsonArray.length()>0){
    				for (int i = 0; i < jsonArray.length(); i++) {
    					// Elements that are not objects come back null from optJSONObject and are
    					// skipped.
    					JSONObject jbj = jsonArray.optJSONObject(i);
    					if(jbj!=null){
    						// optString gives "" when type is absent, which matches no branch.
    						// Such entries are dropped, as are any types other than "4", "3" and
    						// "2".
    						String type = jbj.optString("type");
    	  					if("4".equals(type)){
    	  						String id = jbj.optString("targetId");
    	  						ActivityCard card = new ActivityCard();
    	  						CardData cardData = new CardData();
    	  						cardData.setType(type);
    	  						cardData.setTargetId(id);
    	  						// An entry without a card object is not added at all.
    	  						JSONObject jobj2 = jbj.optJSONObject("card");
    	  						if(jobj2!=null){
    	  							// When JSONUtil.make gives null, the entry is still added,
    	  							// with a null card but with type and targetId set.
    	  							card = JSONUtil.make(jobj2.toString(), ActivityCard.class);
    	  							if(card!=null){
    	  								// The card JSON text is kept on the card beside the parsed
    	  								// fields.
    	  								card.setContentStr(jobj2.toString());
    	  							}
    	  							cardData.setCard(card);
    	  							lis.add(cardData);
    	  						}
    	  					}else if("3".equals(type)){
    	  						String id = jbj.optString("targetId");
    	  						ServantCard card = new ServantCard();
    	  						CardData cardData = new CardData();
    	  						cardData.setType(type);
    	  						cardData.setTargetId(id);
    	  						JSONObject jobj2 = jbj.optJSONObject("card");
    	  						if(jobj2!=null){
    	  							// Same handling as the "4" branch, but with ServantCard. A
    	  							// null parse still yields a listed entry with a null card.
    	  							card = JSONUtil.make(jobj2.toString(), ServantCard.class);
    	  							if(card!=null){
    	  								card.setContentStr(jobj2.toString());
    	  							}
    	  							cardData.setCard(card);
    	  							lis.add(cardData);
    	  						}
    	  						
    	  					}else if("2".equals(type)){
    	  						String id = jbj.optString("targetId");
    	  						CardData cardData = new CardData();
    	  						ADCard card = new ADCard();
    	  						cardData.setType(type);
    	  						cardData.setTargetId(id);
    	  						JSONObject jobj2 = jbj.optJSONObject("card");
    	  						if(jobj2!=null){
    	  							// ADCard follows the same rule: an entry with a card object is
    	  							// always added, even if parsing gives null.
    	  							card = JSONUtil.make(jobj2.toString(), ADCard.class);
    	  							if(card!=null){
    	  	    	  					card.setContentStr(jobj2.toString());
    	  							}
    	  							cardData.setCard(card);
    	  							lis.add(cardData);
    	  						}
    	  						
    	  					}
    					}
    		        }
    			}
			} catch (JSONException e1) {
				// A JSON failure is printed and not rethrown. The caller gets whatever response
				// object exists at that point, which may be null.
				e1.printStackTrace();
			}
		}
		return mIlifecardlistResponse;
	}
}
