/*
 * Fetches one page of the user's favourite activities over MTOP and parses the reply into
 * Activityenrolllist with JSONWrapper. For page 1 it also posts a task to DataBaseUtils' handler
 * that clears the lsMyInterestedActivityList table and stores the raw reply text as one row tagged
 * with the user id. Here the first page is page 1, whereas the candidate query treats offset 0 as
 * first.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.lightservice.lsMyInterestedActivityList;
import com.alibaba.mobileim.gingko.model.lightservice.lsMyInterestedActivityListDao;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.actenrolllist.Activityenrolllist;
import com.alibaba.mobileim.gingko.presenter.lightservice.LightServiceManager;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

class QueryIlifeInterestedActivityList implements MtopServiceManager.MTopBiz<Activityenrolllist> {
	public long page=0;
	public long pageSize=0;

	public QueryIlifeInterestedActivityList(long page,long pageSize){
		this.page= page;
		this.pageSize=pageSize;
	}

	@Override
	public IMTOPDataObject getTopObject() {
		MtopTaobaoIlifeActivityFavorListRequest object = new MtopTaobaoIlifeActivityFavorListRequest();
		object.page = page;
		object.pageSize = pageSize;
		return object;
	}

	@Override
	public Activityenrolllist onApiResponse(int ret,final ApiResponse rsp,MtopResponse response) {
		try {
			// The error test is a plain substring check over the whole payload text, so "error"
			// anywhere, in a key or in a value, makes the result null.
			if (ret != 1
					|| rsp.getData().toString().contains("error")) {
				return null;
			}
	 	   Activityenrolllist r = JSONWrapper.fromJson(rsp.getData().toString(),
					Activityenrolllist.class);
	 	  DataBaseUtils.getHandler().post(new Runnable() {
			@Override
			public void run() {
				// only the first page is cached
				if (QueryIlifeInterestedActivityList.this.page != 1
						|| WangXinApi.getInstance().getAccount()==null) {
					return;
				}
				LightServiceManager manager=WangXinApi.getInstance().getAccount().getLightServiceManager();
				// Each link on the way to the DAO is checked, and the task does nothing if any of
				// them is missing.
				if (manager==null||manager.getDaoSession()==null){
					return ;
				}				
				lsMyInterestedActivityListDao dao =manager.getDaoSession().getLsMyInterestedActivityListDao();
				if (dao==null){
					return ;
				}
				dao.deleteAll();
				lsMyInterestedActivityList item=new lsMyInterestedActivityList();
				item.setBuyerId(String.valueOf(manager.getUserId()));
				// The unparsed reply text is stored rather than the Activityenrolllist object, so
				// readers of this row must parse it again.
				item.setFirstPageDetail(rsp.getData().toString());
				dao.insertOrReplace(item);
			}
		});
		 return r;
		} catch (Exception e) {
		   return null;
		}
	}
}
