/*
 * Loads and caches the lists behind a set of light-service activity screens: enrolled students
 * grouped by enrollment status, a servant's activities, the current user's interested activities,
 * and an artist's fans. Each public query runs on a pool thread. On page one or offset zero it
 * first posts a first page read from the local database, then fetches from the remote service and
 * merges the result into a field held by the single shared instance. Results and errors reach the
 * caller's callback through a handler bound to the main looper. The synchronized save methods
 * merge pages into those fields, and the audit method moves one student between status lists both
 * in memory and in the database.
 */
package com.alibaba.mobileim.gingko.presenter.lightservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.lightservice.Lsstudentinfo;
import com.alibaba.mobileim.gingko.model.lightservice.LsstudentinfoDao;
import com.alibaba.mobileim.gingko.model.lightservice.lsActivityListOfServant;
import com.alibaba.mobileim.gingko.model.lightservice.lsActivityListOfServantDao;
import com.alibaba.mobileim.gingko.model.lightservice.lsFansListOfServant;
import com.alibaba.mobileim.gingko.model.lightservice.lsFansListOfServantDao;
import com.alibaba.mobileim.gingko.model.lightservice.lsMyInterestedActivityList;
import com.alibaba.mobileim.gingko.model.lightservice.lsMyInterestedActivityListDao;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsActRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.actenrolllist.Activityenrolllist;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.actenrolllist.DataList;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.artsitfans.ArtistFans;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.buyerdetail.StudentListInfo;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.servantActList.ServantActItem;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.servantActList.ServantActListResponse;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LsActPresenter {
	
	/**
	 * Created eagerly when the class loads; the private constructor leaves getInstance as the only
	 * way in, so every caller shares the cached lists below.
	 */
	private static LsActPresenter instance = new LsActPresenter();
	/**
	 * Merged student lists and per-status totals for the activity last queried; the audit method
	 * edits this same object, so later callbacks see its changes.
	 */
	private StudentListInfo mStudentListInfo = new StudentListInfo();
	/**
	 * Activity list of a servant, replaced on page one and set from the posted main-thread task
	 * after each remote fetch.
	 */
	private ServantActListResponse mActivityList = new ServantActListResponse();
	/**
	 * Interested-activity pages merged by activity id; reset before page one is rebuilt.
	 */
	private Activityenrolllist mInterestedList = new Activityenrolllist();
	/**
	 * Fans pages appended in arrival order; reset before page one is rebuilt.
	 */
	private ArtistFans mArtistFans = new ArtistFans();
	
	/**
	 * Error code passed to onError both for a missing remote result and for the offline case; the
	 * message string tells them apart.
	 */
	protected static final int ERROR_CODE = -1;
	protected static final String ERROR_CODE_NETWORK_NULL = "erro_code_network_null";
	/**
	 * Bound to the main looper so every callback posted here runs on the UI thread while loading
	 * stays on pool threads.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	
	private LsActPresenter(){
		
	}
	
	public static LsActPresenter getInstance(){
		return instance;
	}

	/**
	 * Loads the enrollment lists for one activity. With isFetchRemote false it only reposts the
	 * held state. Otherwise, at offset zero it first posts a snapshot built from the database,
	 * then requests the page from the service and posts the merged result, so the callback can
	 * fire twice for one call. The type and paging arguments go straight to the remote request.
	 */
	public void queryNeedApproveStudentOfActivity(final long activityId, final String type, final int offset, final int pageSize, final IWxCallback callback, final boolean isFetchRemote){
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				if(isFetchRemote){
					// Offset zero means a fresh view: local rows grouped by enroll status give an
					// immediate answer before the network round trip.
					if(offset == 0){  //fetch data from DB
						
						StudentListInfo resultData = new StudentListInfo();
						// Without an account there is no DAO session; the task ends here and the
						// callback gets nothing.
						if(WangXinApi.getInstance().getAccount() == null){
							return;
						}
												
						LsstudentinfoDao studentInfoDao = WangXinApi.getInstance().getAccount().getLightServiceManager().getDaoSession().getLsstudentinfoDao();
						// Status codes 0 to 3 map to the need-pay, need-approve, approved and
						// refused columns, the same codes the audit method writes into
						// ENROLL_STATUS.
						List<Lsstudentinfo> needPayList = studentInfoDao.queryBuilder().where(LsstudentinfoDao.Properties.EnrollStatus.eq(0), LsstudentinfoDao.Properties.ActivityId.eq(String.valueOf(activityId))).build().forCurrentThread().list();
						List<Lsstudentinfo> needApproveList = studentInfoDao.queryBuilder().where(LsstudentinfoDao.Properties.EnrollStatus.eq(1), LsstudentinfoDao.Properties.ActivityId.eq(String.valueOf(activityId))).build().forCurrentThread().list();
						List<Lsstudentinfo> approvedList = studentInfoDao.queryBuilder().where(LsstudentinfoDao.Properties.EnrollStatus.eq(2), LsstudentinfoDao.Properties.ActivityId.eq(String.valueOf(activityId))).build().forCurrentThread().list();
						List<Lsstudentinfo> refusedList = studentInfoDao.queryBuilder().where(LsstudentinfoDao.Properties.EnrollStatus.eq(3), LsstudentinfoDao.Properties.ActivityId.eq(String.valueOf(activityId))).build().forCurrentThread().list();
						
						resultData.setNeedPay(new ArrayList<Lsstudentinfo>(needPayList));
						// Each stored row carries its column total, so the first row of a list
						// supplies it; an empty list or a missing count gives zero. Front status
						// and activity type are overwritten by each later non-empty list, so with
						// rows in both need-pay and refused, the refused row's values win.
						if(needPayList != null && needPayList.size() > 0 && needPayList.get(0).getTopayCount() != null){
							resultData.setTotalNeedToPayCount(needPayList.get(0).getTopayCount());
							resultData.setFrontStatus(needPayList.get(0).getFrontStatus());
							resultData.setActivityType(needPayList.get(0).getActivityType());
						}else{
							resultData.setTotalNeedToPayCount(0L);
						}
						
						resultData.setNeedApprove(new ArrayList<Lsstudentinfo>(needApproveList));
						if(needApproveList != null && needApproveList.size() > 0 && needApproveList.get(0).getTodoCount() != null){
							resultData.setTotalNeedApproveCount(needApproveList.get(0).getTodoCount());
							resultData.setFrontStatus(needApproveList.get(0).getFrontStatus());
							resultData.setActivityType(needApproveList.get(0).getActivityType());
						}else{
							resultData.setTotalNeedApproveCount(0L);
						}
						
						resultData.setApproved(new ArrayList<Lsstudentinfo>(approvedList));
						if(approvedList != null && approvedList.size() > 0 && approvedList.get(0).getSuccessCount() != null){
							resultData.setTotalApprovedCount(approvedList.get(0).getSuccessCount());
							resultData.setFrontStatus(approvedList.get(0).getFrontStatus());
							resultData.setActivityType(approvedList.get(0).getActivityType());
						}else{
							resultData.setTotalApprovedCount(0L);
						}
						
						resultData.setRefused(new ArrayList<Lsstudentinfo>(refusedList));
						if(refusedList != null && refusedList.size() > 0 && refusedList.get(0).getFailCount() != null){
							resultData.setTotalRefusedCount(refusedList.get(0).getFailCount());
							resultData.setFrontStatus(refusedList.get(0).getFrontStatus());
							resultData.setActivityType(refusedList.get(0).getActivityType());
						}else{
							resultData.setTotalRefusedCount(0L);
						}
						
						// Starting from an empty object makes the database snapshot replace
						// whatever activity was held before instead of merging into it.
						mStudentListInfo = new StudentListInfo();
						saveInfoToMemory(resultData);
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								callback.onSuccess(mStudentListInfo);
							}
						});
					}
					
					//fetch data from services
					StudentListInfo studentListInfo = LsActRest.queryIlifeArtistCandidateList(activityId, type, offset, pageSize);
					
					// A null service result is reported through onError even when the database
					// snapshot has already been delivered at offset zero.
					if(studentListInfo != null){
						// At offset zero the remote page replaces the database snapshot; at later
						// offsets it merges into the held lists as the next page.
						if(offset == 0){
							mStudentListInfo = new StudentListInfo();
						}
						saveInfoToMemory(studentListInfo);
						
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onSuccess(mStudentListInfo);								
							}
						});
						
					}else{
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onError(ERROR_CODE, "no info");								
							}
						});
					}
				}else{
					// Without a remote fetch the held object is returned as is, including any
					// moves made by servantAuditCandidate.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(mStudentListInfo);								
						}
					});
				}
				
				
			}
		};
		// Everything above, database reads and remote calls included, runs on a pool thread;
		// results reach the caller only through mHandler.
		WXThreadPoolMgr.getInstance().execute(runnable);
		
	}
	
	/**
	 * Loads one page of a servant's activities. Page one first posts the cached first page stored
	 * as JSON for that servant id. The remote page follows unless the device is offline and
	 * nothing is held.
	 */
	public void queryActivityOfServant(final Context context, final long servantId, final long page, final long pageSize, final IWxCallback callback){
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {				
				// Page 1 first shows the cached first-page JSON. The field is assigned on this
				// thread before the offline check below.
				if(page == 1){   //if pageNo ==1, get data from DB
					mActivityList = new ServantActListResponse();
					// With no account the task ends before any callback.
					if(WangXinApi.getInstance().getAccount() == null){
						return;
					}
					
					// Cache rows are keyed by the servant id as a string.
					List<lsActivityListOfServant> lsActivityListOfServant = WangXinApi.getInstance().getAccount().getLightServiceManager().getDaoSession().getLsActivityListOfServantDao().queryBuilder().where(lsActivityListOfServantDao.Properties.ServantId.eq(String.valueOf(servantId))).build().forCurrentThread().list();
					if(lsActivityListOfServant != null && lsActivityListOfServant.size() > 0){
						// Only the first matching row is used; its stored JSON is parsed into the
						// response type.
						final ServantActListResponse item = JSONWrapper.fromJson(lsActivityListOfServant.get(0).getFirstPageDetail(), ServantActListResponse.class);
						mActivityList = item;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								callback.onSuccess(item);
							}
						});
					}
					
				}
				
				// Reports offline only when nothing usable is held; if a list with items is held,
				// the remote request is attempted regardless of connectivity.
				if(!NetworkUtil.isNetworkAvailable(context) && (mActivityList == null || mActivityList.getDataList() == null || mActivityList.getDataList().size() == 0)){
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callback.onError(ERROR_CODE, ERROR_CODE_NETWORK_NULL);								
						}
					});
				}else{
					// Runs on the pool thread; the result may be null, and that value is what the
					// callback receives.
					final ServantActListResponse tmpActivityList = LsActRest.queryIlifeActivityOfServantList(servantId, page, pageSize);	
							
					if(page == 1 && tmpActivityList != null && tmpActivityList.getDataList() != null){
						mActivityList = new ServantActListResponse();
					}
					
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// The field is set on the main thread just before the callback, so
							// after this task it holds the page last fetched rather than a merge
							// of earlier pages.
							mActivityList = tmpActivityList; 
							callback.onSuccess(mActivityList);				
						}
					});	
				}
			}
		};
		WXThreadPoolMgr.getInstance().execute(runnable);
	}
	
	/**
	 * Loads one page of the current user's interested activities. Page one first tries the cached
	 * first-page JSON for the account's user id. The page is then requested remotely and merged by
	 * activity id, unless the device is offline and the held list is empty.
	 */
	public void queryMyInterestedActivtiy(final Context context, final int page, final int pageSize, final IWxCallback callback){
		Runnable runnable = new Runnable() {
			
			@Override
			public void run() {
				
				if(page == 1){
					// Any failure while reading the cache, a missing account included, is logged,
					// and the method goes on to the remote fetch.
					try {
						LightServiceManager lsManager = WangXinApi.getInstance().getAccount().getLightServiceManager();
						// Cache rows are keyed by the logged-in user's id as buyer id.
						List<lsMyInterestedActivityList> lsList = lsManager.getDaoSession().getLsMyInterestedActivityListDao().queryBuilder().where(lsMyInterestedActivityListDao.Properties.BuyerId.eq(String.valueOf(lsManager.getUserId()))).build().forCurrentThread().list();
						if(lsList != null && lsList.size() > 0){
							
							Activityenrolllist activitEnrolllList = JSONWrapper.fromJson(lsList.get(0).getFirstPageDetail(), Activityenrolllist.class);
							// The held list is rebuilt from the cache alone, so earlier pages are
							// dropped before page one is shown.
							mInterestedList = new Activityenrolllist();
							saveInterestedActivityInMemory(activitEnrolllList);
							// The cached page is posted only when it actually holds items, so an
							// empty cache produces no early callback.
							if(mInterestedList.getDataList() != null && mInterestedList.getDataList().size() > 0){	
								
								mHandler.post(new Runnable() {											
									@Override
									public void run() {
										callback.onSuccess(mInterestedList);
									}
								});	
							}
						} 
					} catch (Exception e) {					
						WxLog.e("WXRuntimeException", e.getMessage(),e);
					}					
				}
				
				// The offline error needs a held list that exists and is empty; a null list, or
				// one with items, goes on to the remote request.
				if(mInterestedList != null && mInterestedList.getDataList() != null && mInterestedList.getDataList().size() == 0 && !NetworkUtil.isNetworkAvailable(context)){

					mHandler.post(new Runnable() {											
						@Override
						public void run() {
							callback.onError(ERROR_CODE, ERROR_CODE_NETWORK_NULL);
						}
					});	
					
				}else{
					Activityenrolllist activitEnrolllList = LsActRest.queryIlifeInterestedActivityList(page, pageSize);		
					// A page-one result with a list replaces the held pages; a null result or null
					// list keeps them, and the merge below ignores a null argument.
					if(page == 1 && activitEnrolllList != null && activitEnrolllList.getDataList() != null){
						mInterestedList = new Activityenrolllist();
					}
					saveInterestedActivityInMemory(activitEnrolllList);	
					
					mHandler.post(new Runnable() {											
						@Override
						public void run() {
							callback.onSuccess(mInterestedList);
						}
					});	
				}
			}
		};
		WXThreadPoolMgr.getInstance().execute(runnable);
	}
	
	/**
	 * Merges a fetched page into mActivityList. An incoming item whose activity id matches a held
	 * item takes that item's position, and the rest are appended. Example: held [A, B] and
	 * incoming [B', C] give [A, B', C]. Matched items are removed from the argument's own list,
	 * and hasMore and totalCount come from the incoming page. Synchronized on the instance, like
	 * the other save methods and the audit block.
	 */
	protected synchronized void saveActivityOfServantInMemory(ServantActListResponse activityList){
		if(activityList != null){
			mActivityList.setHasMore(activityList.isHasMore());
			mActivityList.setTotalCount(activityList.getTotalCount());
			// If either list is null no items are merged, though the paging values above were
			// already copied.
			if(activityList.getDataList() != null && mActivityList.getDataList() != null){
				List<ServantActItem> duplicatedList = new ArrayList<ServantActItem>();
				ServantActItem temp = null;
				for(ServantActItem other : activityList.getDataList()){
					temp = null;
					for(ServantActItem original : mActivityList.getDataList()){
						// The inner loop runs to the end without breaking, so if several held
						// items share the id, the last one found is the one replaced.
						if(other.getBaseInfo().getActivityId().equals(original.getBaseInfo().getActivityId())){
							temp = original;
							duplicatedList.add(other);
						}
					}
					if(temp != null){
						// Removing and reinserting at the saved index keeps the held order while
						// swapping in the newer object.
						int position = mActivityList.getDataList().indexOf(temp); 
						mActivityList.getDataList().remove(temp);
						mActivityList.getDataList().add(position, other);
					}
				}
				if(duplicatedList.size() > 0){
					// Dropping the matched items here keeps the append below from adding them a
					// second time.
					activityList.getDataList().removeAll(duplicatedList);
				}
				mActivityList.getDataList().addAll(mActivityList.getDataList().size(), activityList.getDataList());
			} 
			
			
		}
	}
	
	/**
	 * Uses the same merge as the servant's activities, keyed by the item's activity id. Matches
	 * are replaced in place and the rest appended. hasMore and totalCount are taken from the
	 * incoming page whenever it is not null.
	 */
	protected synchronized void saveInterestedActivityInMemory(Activityenrolllist interestedList){
		if(interestedList != null){
			mInterestedList.setHasMore(interestedList.getHasMore());
			mInterestedList.setTotalCount(interestedList.getTotalCount());
			if(interestedList.getDataList() != null && mInterestedList.getDataList() != null){
				List<DataList> duplicatedList = new ArrayList<DataList>();
				DataList temp = null;
				for(DataList other : interestedList.getDataList()){
					temp = null;
					for(DataList original : mInterestedList.getDataList()){
						if(other.getActivityId().equals(original.getActivityId())){
							temp = original;
							duplicatedList.add(other);
						}
					}
					if(temp != null){
						int position = mInterestedList.getDataList().indexOf(temp); 
						mInterestedList.getDataList().remove(temp);
						mInterestedList.getDataList().add(position, other);
					}
				}
				if(duplicatedList.size() > 0){
					interestedList.getDataList().removeAll(duplicatedList);
				}
				mInterestedList.getDataList().addAll(mInterestedList.getDataList().size(), interestedList.getDataList());
			}
			
		}
	}
	
	
	
	/**
	 * Merges one StudentListInfo into mStudentListInfo. A total of -1 is skipped so the held total
	 * stays; any other value, zero included, overwrites it. Front status and activity type are
	 * copied only when non-null. Each of the four lists is merged by trade record id: matches
	 * replace held items in place, matched items are removed from the argument, the rest are
	 * appended, and a held list that is null takes the incoming list.
	 */
	private synchronized void saveInfoToMemory(StudentListInfo studentListInfo) {
		if(studentListInfo.getTotalNeedToPayCount() != -1){
			mStudentListInfo.setTotalNeedToPayCount(studentListInfo.getTotalNeedToPayCount());
		}
		
		if(studentListInfo.getTotalApprovedCount() != -1){
			mStudentListInfo.setTotalApprovedCount(studentListInfo.getTotalApprovedCount());
		}
		
		if(studentListInfo.getTotalNeedApproveCount() != -1){
			mStudentListInfo.setTotalNeedApproveCount(studentListInfo.getTotalNeedApproveCount());
		}
		
		if(studentListInfo.getTotalRefusedCount() != -1){
			mStudentListInfo.setTotalRefusedCount(studentListInfo.getTotalRefusedCount());
		}
		
		if(studentListInfo.getFrontStatus() != null){
			mStudentListInfo.setFrontStatus(studentListInfo.getFrontStatus());
		}
		
		if(studentListInfo.getActivityType() != null){
			mStudentListInfo.setActivityType(studentListInfo.getActivityType());
		}
		
		// Copied unconditionally, so every merged page sets all four flags from its own values.
		mStudentListInfo.setNeedPayHasMore(studentListInfo.isNeedPayHasMore());
		mStudentListInfo.setNeedApproveHasMore(studentListInfo.isNeedApproveHasMore());
		mStudentListInfo.setApprovedHasMore(studentListInfo.isApprovedHasMore());
		mStudentListInfo.setRefusedHasMore(studentListInfo.isRefusedHasMore());
		
		// Example for need-pay: held [r1, r2] and incoming [r2', r3] leave held [r1, r2', r3] and
		// the argument's list as [r3].
		if(studentListInfo.getNeedPay() != null && mStudentListInfo.getNeedPay() != null){
			List<Lsstudentinfo> duplicatedList = new ArrayList<Lsstudentinfo>();
			Lsstudentinfo temp = null;
			
			for(Lsstudentinfo other : studentListInfo.getNeedPay()){
				temp = null;
				for(Lsstudentinfo original : mStudentListInfo.getNeedPay()){
					if(original.getTradeRecordId().equals(other.getTradeRecordId())){
						temp = original;
						duplicatedList.add(other);
					}
				}
				if(temp != null){
					int position = mStudentListInfo.getNeedPay().indexOf(temp); 
					mStudentListInfo.getNeedPay().remove(temp);
					mStudentListInfo.getNeedPay().add(position, other);
				}
			}
			
			if(duplicatedList.size() > 0){
				studentListInfo.getNeedPay().removeAll(duplicatedList);
			}						

			mStudentListInfo.getNeedPay().addAll(mStudentListInfo.getNeedPay().size(), studentListInfo.getNeedPay());
		}else if(studentListInfo.getNeedPay() != null && mStudentListInfo.getNeedPay() == null){
			mStudentListInfo.setNeedPay(studentListInfo.getNeedPay());
		}
		
		if(studentListInfo.getNeedApprove() != null && mStudentListInfo.getNeedApprove() != null){
			List<Lsstudentinfo> duplicatedList = new ArrayList<Lsstudentinfo>();
			Lsstudentinfo temp = null;
			
			for(Lsstudentinfo other : studentListInfo.getNeedApprove()){
				temp = null;
				for(Lsstudentinfo original : mStudentListInfo.getNeedApprove()){
					if(original.getTradeRecordId().equals(other.getTradeRecordId())){
						temp = original;
						duplicatedList.add(other);
					}
				}
				if(temp != null){
					int position = mStudentListInfo.getNeedApprove().indexOf(temp); 
					mStudentListInfo.getNeedApprove().remove(temp);
					mStudentListInfo.getNeedApprove().add(position, other);
				}
			}
			
			if(duplicatedList.size() > 0){
				studentListInfo.getNeedApprove().removeAll(duplicatedList);
			}						

			mStudentListInfo.getNeedApprove().addAll(mStudentListInfo.getNeedApprove().size(), studentListInfo.getNeedApprove());
		}else if(studentListInfo.getNeedApprove() != null && mStudentListInfo.getNeedApprove() == null){
			mStudentListInfo.setNeedApprove(studentListInfo.getNeedApprove());
		}
		
		if(studentListInfo.getApproved() != null && mStudentListInfo.getApproved() != null){
			List<Lsstudentinfo> duplicatedList = new ArrayList<Lsstudentinfo>();
			Lsstudentinfo temp = null;
			
			for(Lsstudentinfo other : studentListInfo.getApproved()){
				temp = null;
				for(Lsstudentinfo original : mStudentListInfo.getApproved()){
					if(original.getTradeRecordId().equals(other.getTradeRecordId())){
						temp = original;
						duplicatedList.add(other);
					}
				}
				if(temp != null){
					int position = mStudentListInfo.getApproved().indexOf(temp); 
					mStudentListInfo.getApproved().remove(temp);
					mStudentListInfo.getApproved().add(position, other);
				}
			}
			
			if(duplicatedList.size() > 0){
				studentListInfo.getApproved().removeAll(duplicatedList);
			}						

			mStudentListInfo.getApproved().addAll(mStudentListInfo.getApproved().size(), studentListInfo.getApproved());
		}else if(studentListInfo.getApproved() != null && mStudentListInfo.getApproved() == null){
			mStudentListInfo.setApproved(studentListInfo.getApproved());
		}
		
		if(studentListInfo.getRefused() != null && mStudentListInfo.getRefused() != null){
			List<Lsstudentinfo> duplicatedList = new ArrayList<Lsstudentinfo>();
			Lsstudentinfo temp = null;
			
			for(Lsstudentinfo other : studentListInfo.getRefused()){
				temp = null;
				for(Lsstudentinfo original : mStudentListInfo.getRefused()){
					if(original.getTradeRecordId().equals(other.getTradeRecordId())){
						temp = original;
						duplicatedList.add(other);
					}
				}
				if(temp != null){
					int position = mStudentListInfo.getRefused().indexOf(temp); 
					mStudentListInfo.getRefused().remove(temp);
					mStudentListInfo.getRefused().add(position, other);
				}
			}
			if(duplicatedList.size() > 0){
				studentListInfo.getRefused().removeAll(duplicatedList);
			}						

			mStudentListInfo.getRefused().addAll(mStudentListInfo.getRefused().size(), studentListInfo.getRefused());
		}else if(studentListInfo.getRefused() != null && mStudentListInfo.getRefused() == null){
			mStudentListInfo.setRefused(studentListInfo.getRefused());
		}
	}

	/**
	 * Sends an approve or refuse decision for the given trade records. When the service returns
	 * SUCCESS with type 2 or 3, the record for the first id is moved from the need-approve list to
	 * the front of the approved or refused list. Its buy count shifts between the totals, and its
	 * database row is updated on the database handler. The callback gets onSuccess with an array
	 * of the raw result string and the held student info for any result string, SUCCESS or not.
	 */
	public void servantAuditCandidate(final String tradeRecordIds, final long type, final IWxCallback callback){
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
		
		final String result = LsActRest.servantAuditCandidate(tradeRecordIds, type);
		
		JSONArray array;
		Lsstudentinfo instance = null;
		
		// Type 2 approves and writes enroll status 2, the code the query above reads as the
		// approved column.
		if(result.equals("SUCCESS") && type == 2){
			//move studentInfo from NeedApprove column to Approved column				
			try {
				// tradeRecordIds is parsed as a JSON array of longs; only element 0 is looked up,
				// so the in-memory move covers a single record even if more ids were sent.
				array = new JSONArray(tradeRecordIds);
				// Locks the instance so the list moves do not interleave with the synchronized
				// merge methods.
				synchronized(LsActPresenter.this){
				for(Lsstudentinfo oldInfo : mStudentListInfo.getNeedApprove()){
					if(oldInfo.getTradeRecordId().equals(String.valueOf(array.getLong(0)))){
						instance = oldInfo;
					}
				}
				if(instance != null){
					final String recordId = instance.getTradeRecordId();
					// The update runs later on the database handler's thread with the id captured
					// above, so a later rebuild from the database at offset zero puts the row in
					// the approved column.
					DataBaseUtils.getHandler().post(new Runnable() {
						
						@Override
						public void run() {
							LsstudentinfoDao studentInfoDao = WangXinApi.getInstance().getAccount().getLightServiceManager().getDaoSession().getLsstudentinfoDao();
							String sql = "UPDATE "+studentInfoDao.getTablename()+" SET "+"ENROLL_STATUS =2 WHERE TRADE_RECORD_ID = ?";
							studentInfoDao.getDatabase().execSQL(sql, new Object[]{recordId});	
						}
					});
					mStudentListInfo.getNeedApprove().remove(instance);
					mStudentListInfo.getApproved().add(0, instance);
					// Totals move by the record's buy count, not by one: with 5 pending, 1
					// approved and buyNum 2, the totals become 3 and 3.
					mStudentListInfo.setTotalNeedApproveCount(mStudentListInfo.getTotalNeedApproveCount() - instance.getBuyNum());
					mStudentListInfo.setTotalApprovedCount(mStudentListInfo.getTotalApprovedCount()+instance.getBuyNum());
				}
				}
				
			} catch (JSONException e) {
				// A tradeRecordIds string that is not a JSON array, or whose first element is not
				// a long, is logged and nothing moves; the callback still follows.
				WxLog.e("WxRuntimeException", e.getMessage(),e);
			}
		}else if(result.equals("SUCCESS") && type == 3){
			//move studentInfo from NeedApprove column to Refused column
			try {
				// Type 3 refuses: the same steps as the approve branch, writing enroll status 3
				// and moving the record to the front of the refused list.
				array = new JSONArray(tradeRecordIds);
				synchronized(LsActPresenter.this){
				for(Lsstudentinfo oldInfo : mStudentListInfo.getNeedApprove()){
					if(oldInfo.getTradeRecordId().equals(String.valueOf(array.getLong(0)))){
						instance = oldInfo;
					}
				}
				if(instance != null){
					final String recordId = instance.getTradeRecordId();
					DataBaseUtils.getHandler().post(new Runnable() {
						
						@Override
						public void run() {
							LsstudentinfoDao studentInfoDao = WangXinApi.getInstance().getAccount().getLightServiceManager().getDaoSession().getLsstudentinfoDao();
							String sql = "UPDATE "+studentInfoDao.getTablename()+" SET "+"ENROLL_STATUS =3 WHERE TRADE_RECORD_ID = ?";
							studentInfoDao.getDatabase().execSQL(sql, new Object[]{recordId});
						}
					});
					
					mStudentListInfo.getNeedApprove().remove(instance);
					mStudentListInfo.getRefused().add(0, instance);										
					mStudentListInfo.setTotalNeedApproveCount(mStudentListInfo.getTotalNeedApproveCount()-instance.getBuyNum());
					mStudentListInfo.setTotalRefusedCount(mStudentListInfo.getTotalRefusedCount() + instance.getBuyNum());
				}
				}

			} catch (JSONException e) {
				WxLog.e("WxRuntimeException", e.getMessage(),e);
			}
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The result and the whole held object are posted together so the screen can show
				// the service reply and the updated columns.
				Object[] response = new Object[]{result, mStudentListInfo};
				callback.onSuccess(response);
			}
		});
			}
		};
		WXThreadPoolMgr.getInstance().execute(runnable);
	}

	/**
	 * Loads one page of an artist's fans. Page one first posts the cached first page for that
	 * artist id, rebuilding mArtistFans from it. The page is then fetched remotely, unless the
	 * device is offline and no fans are held.
	 */
	public void queryFansListOfServant(final Context context, final long page, final long pageSize, final long artistId, final IWxCallback callback){
		Runnable runnable = new Runnable() {			
			@Override
			public void run() {				
				// The account check keeps the database read from running without a session;
				// without an account the remote path below still runs.
				if(page == 1 && WangXinApi.getInstance().getAccount() != null){   //if pageNo ==1, get data from DB
				
					List<lsFansListOfServant> fansList = WangXinApi.getInstance().getAccount().getLightServiceManager().getDaoSession().getLsFansListOfServantDao().queryBuilder().where(lsFansListOfServantDao.Properties.ServantId.eq(String.valueOf(artistId))).build().forCurrentThread().list();
					if(fansList != null && fansList.size() > 0){
						ArtistFans artistFans = JSONWrapper.fromJson(fansList.get(0).getFirstPageDetail(), ArtistFans.class);
						mArtistFans = new ArtistFans();				
						saveFansIntoMemory(artistFans);
						
						mHandler.post(new Runnable() {											
							@Override
							public void run() {
								callback.onSuccess(mArtistFans);
							}
						});
					}			
				}
				
				// Offline with nothing held reports an error; with cached fans the remote request
				// goes ahead even offline.
				if((mArtistFans == null || mArtistFans.getDataList() == null || mArtistFans.getDataList().size() == 0) && !NetworkUtil.isNetworkAvailable(context)){
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							callback.onError(ERROR_CODE, ERROR_CODE_NETWORK_NULL);
						}
					});
				}else{
					ArtistFans artistFans = LsActRest.getFansOfServant(page, pageSize, artistId);			
					// A page-one result with a list resets the held fans so the remote first page
					// replaces the cached one; later pages are appended.
					if(page == 1 && artistFans != null && artistFans.getDataList() != null){
						mArtistFans = new ArtistFans();
					}
					// A null remote result leaves the held fans unchanged, and they are posted
					// again.
					saveFansIntoMemory(artistFans);
					
					mHandler.post(new Runnable() {				
						@Override
						public void run() {
							callback.onSuccess(mArtistFans);
						}
					});
				}
			}
		};
		WXThreadPoolMgr.getInstance().execute(runnable);
	}

	/**
	 * Merges a fans page by plain append, with no duplicate check, unlike the other merges.
	 * hasMore and totalCount are copied only when present, and an empty or null list adds nothing.
	 */
	private synchronized void saveFansIntoMemory(ArtistFans artistFans) {
		if(artistFans != null && artistFans.getHasMore() != null){
			mArtistFans.setHasMore(artistFans.getHasMore());
		}
		
		if(artistFans != null && artistFans.getTotalCount() != null){
			mArtistFans.setTotalCount(artistFans.getTotalCount());
		}
		
		if(artistFans != null && artistFans.getDataList() != null && artistFans.getDataList().size() > 0){
			mArtistFans.getDataList().addAll(mArtistFans.getDataList().size(), artistFans.getDataList());
		}
	}
}
