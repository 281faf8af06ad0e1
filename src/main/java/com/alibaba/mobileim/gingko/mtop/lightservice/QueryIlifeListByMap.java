/*
 * Queries the mtop.taobao.ilife.query API with caller-supplied parameters and parses the reply
 * into an IlifecardlistResponse. getTopRequest sends the map's entries as the request data, and
 * onApiResponse turns the returned JSON into typed cards. The map is stored by reference, so its
 * contents at the time getTopRequest runs are what get sent.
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
import java.util.Map;

import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.util.ReflectUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class QueryIlifeListByMap implements MtopServiceManager.MtopMapBiz<IlifecardlistResponse>{
	private Map<String,String> map;
 
	public QueryIlifeListByMap(Map<String,String> map){
		this.map=map;
	} 
	
	@Override
	public IlifecardlistResponse onApiResponse(int what, ApiResponse response,MtopResponse target) {
		IlifecardlistResponse mIlifecardlistResponse = null;
		// Only a what of 1 is parsed. Other values return null.
		if(what==1){
			if (response == null || null == response.getData()) {
				return null;
			}
			String jsonStr = (String) response.getData();
			try {
				// Invalid JSON throws here, before the response object exists, so the method
				// returns null.
				JSONObject jobj = new JSONObject(jsonStr);
				mIlifecardlistResponse = new IlifecardlistResponse();
                if(jobj.has("totalCount"))
                	mIlifecardlistResponse.setTotalCount(jobj.optString("totalCount"));
				// A missing or non-boolean hasMore throws. The catch then returns the response
				// with totalCount possibly set and no card list.
				mIlifecardlistResponse.setHasMore(jobj.getBoolean("hasMore"));
                JSONArray jsonArray = jobj.optJSONArray("dataList");
                List<CardData> lis = new ArrayList<CardData>();
                // The list is attached before it is filled, so a missing or empty dataList still
                // yields an empty list rather than null.
                mIlifecardlistResponse.setCardDataList(lis);
    			if(jsonArray!=null &&jsonArray.length()>0){
    				for (int i = 0; i < jsonArray.length(); i++) {
    					JSONObject jbj = jsonArray.optJSONObject(i);
    					if(jbj!=null){
    						// A missing type reads as "" and matches no branch. Only "4", "3" and
    						// "2" produce entries, built as ActivityCard, ServantCard and ADCard.
    						String type = jbj.optString("type");
    	  					if("4".equals(type)){
    	  						String id = jbj.optString("targetId");
    	  						ActivityCard card = new ActivityCard();
    	  						CardData cardData = new CardData();
    	  						cardData.setType(type);
    	  						cardData.setTargetId(id);
    	  						JSONObject jobj2 = jbj.optJSONObject("card");
    	  						// Entries with no card object are skipped.
    	  						if(jobj2!=null){
    	  							card = JSONUtil.make(jobj2.toString(), ActivityCard.class);
    	  							// A card that JSONUtil.make cannot build is dropped, so every
    	  							// listed entry has a non-null card.
    	  							if(card!=null){
    	  								card.setContentStr(jobj2.toString());
    	  								cardData.setCard(card);
    	  								lis.add(cardData);
    	  							}
    	  						}
    	  					}else if("3".equals(type)){
    	  						String id = jbj.optString("targetId");
    	  						ServantCard card = new ServantCard();
    	  						CardData cardData = new CardData();
    	  						cardData.setType(type);
    	  						cardData.setTargetId(id);
    	  						JSONObject jobj2 = jbj.optJSONObject("card");
    	  						if(jobj2!=null){
    	  							card = JSONUtil.make(jobj2.toString(), ServantCard.class);
    	  							// continue skips the entry when parsing gives null, which is
    	  							// the same outcome as the nested check in the "4" branch.
    	  							if(card==null) continue;
	    	  							card.setContentStr(jobj2.toString());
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
    	  							card = JSONUtil.make(jobj2.toString(), ADCard.class);
    	  							if(card==null) continue;
    	  	    	  				card.setContentStr(jobj2.toString());
    	  							cardData.setCard(card);
    	  							lis.add(cardData);
    	  						}
    	  						
    	  					}
    					}
    		        }
    			}
			} catch (JSONException e1) {
				// JSON errors are printed and swallowed.
				e1.printStackTrace();
			}
		}
		return mIlifecardlistResponse;
	}

	@Override
	public MtopRequest getTopRequest() {
		// A new request is built on every call. It requires a session and has ecode turned off.
		MtopRequest request = new MtopRequest();
		request.setApiName("mtop.taobao.ilife.query");
		request.setVersion("1.0");
		request.setNeedEcode(false);
		request.setNeedSession(true);
		// Converts the map into the request's data string, reading the map's contents as they are
		// at this call.
		String str=ReflectUtil.converMapToDataStr(map);
		request.setData(str);
		return request;
	}
}
