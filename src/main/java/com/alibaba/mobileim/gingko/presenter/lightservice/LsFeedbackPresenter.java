/*
 * Fetches one page of feedback for an activity and servant on a pool thread and maps each returned
 * entry into a Lsfeedback record. The batch is then posted to the database handler, which writes
 * it through the account's light-service DAO with insert-or-replace. The callback receives the raw
 * response as soon as the write is posted, so it can run before the rows are stored. A null
 * response reports error code 0 with an empty message.
 */
package com.alibaba.mobileim.gingko.presenter.lightservice;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.lightservice.DaoSession;
import com.alibaba.mobileim.gingko.model.lightservice.Lsfeedback;
import com.alibaba.mobileim.gingko.model.lightservice.LsfeedbackDao;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsActRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.feedback.FeedbackContent;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.feedback.FeedbackResponse;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.util.ArrayList;
import java.util.List;

public class LsFeedbackPresenter {
	private IWangXinAccount mWxAccount;
	public LsFeedbackPresenter(IWangXinAccount wxAccount) {
		this.mWxAccount = wxAccount;
	}

	public void queryFeedbackList(final long activityId,final long page, final long servantId,final long pageSize , final IWxCallback callback) {
		WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable()  {
			@Override
			public void run() {
				// With no account nothing runs and the callback is never invoked.
				if(mWxAccount!=null){
					FeedbackResponse ss=LsActRest.queryIlifeFeedbackList(activityId, page, servantId, pageSize);
					if (ss != null ) {
						List<FeedbackContent> planList = ss.getDataList();
						if(planList != null){
							// Declared final so the runnable posted below can capture it.
							final List<Lsfeedback> lsfeedbackList = new ArrayList<Lsfeedback>();
							for (FeedbackContent info : planList) {
								Lsfeedback lsfeedback = new Lsfeedback();
								lsfeedback.setActivityId(info.getActivityId());
								lsfeedback.setAvatar(info.getAvatar());
								lsfeedback.setContent(info.getContent());
								lsfeedback.setFeedbackId(info.getFeedbackId());
								lsfeedback.setGmtCreate(info.getGmtCreate());
								lsfeedback.setName(info.getName());
								lsfeedback.setServantId(info.getServantId());
								lsfeedback.setUserId(info.getUserId());
								lsfeedbackList.add(lsfeedback);
							}
							// The write runs on the database handler's thread, not on this pool
							// thread; if the manager, session or DAO is null, the batch is dropped
							// without any error.
							DataBaseUtils.getHandler().post(new Runnable() {

								@Override
								public void run() {
									LightServiceManager lightServiceManager = mWxAccount.getLightServiceManager();
									if (lightServiceManager != null) {
										DaoSession daoSession = lightServiceManager.getDaoSession();
										LsfeedbackDao dao = null;
										if (daoSession != null) {
											dao = daoSession.getLsfeedbackDao();
										}
										if (dao != null) {
											dao.insertOrReplaceInTx(lsfeedbackList);
										}
									}
								}
							});
						}
						// Called even when the data list was null; onSuccess gets the whole
						// response object, not the mapped list.
						if (callback != null) {
							callback.onSuccess(ss);
						}	
					}else{
						if (callback != null) {
							callback.onError(0, "");
						}	
					}
				}
				
			}
		});
	}
}
