/*
 * Requests one page of candidates for an activity over MTOP and turns the JSON reply into a
 * StudentListInfo with four candidate groups, keyed "0" to "3" in the reply. The constructor fixes
 * the request parameters, getTopObject copies them into the request object, and onApiResponse
 * parses the reply string through resolveData. When the request asked for offset 0, onApiResponse
 * also posts a task to DataBaseUtils' handler. That task clears the Lsstudentinfo table and writes
 * all four groups into it, so each first-page reply replaces what that table held.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.gingko.model.lightservice.Lsstudentinfo;
import com.alibaba.mobileim.gingko.model.lightservice.LsstudentinfoDao;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.buyerdetail.StudentListInfo;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class QueryIlifeArtistCandidateList implements MtopServiceManager.MTopBiz<StudentListInfo> {
	/**
	 * These request parameters are copied as they are into the request object by getTopObject,
	 * with no checks on their values.
	 */
	public long activityId = 0;
	/**
	 * The cache task reads this field when it runs, not when it is posted, so changing it in
	 * between changes whether the cache is rewritten.
	 */
	public long offset = 0;
	public String type = null;
	public long pageSize = 0;

	/**
	 * The arguments come in the order activityId, type, offset, pageSize, which is not the order
	 * the fields are declared in, so callers must pass type second.
	 */
	public QueryIlifeArtistCandidateList(long activityId, String type,
			long offset, long pageSize) {
		this.activityId = activityId;
		this.type = type;
		this.offset = offset;
		this.pageSize = pageSize;
	}

	@Override
	public IMTOPDataObject getTopObject() {
		// A new request object is built on each call, so repeated calls share no request state.
		MtopTaobaoIlifeArtistCandidateListRequest object = new MtopTaobaoIlifeArtistCandidateListRequest();
		object.activityId = activityId;
		object.type = type;
		object.offset = offset;
		object.pageSize = pageSize;
		return object;
	}

	/**
	 * Returns null when ret is anything but 1, otherwise the parsed StudentListInfo; parsing runs
	 * on the calling thread and only the database write goes to the handler.
	 */
	@Override
	public StudentListInfo onApiResponse(int ret, final ApiResponse rsp,
			MtopResponse response) {
		if (ret != 1) {
			return null;
		}
	 	// The payload is cast to String, so it must arrive as raw JSON text; resolveData catches
	 	// JSONException itself and still returns an object for unparsable text.
	 	final StudentListInfo info = resolveData((String) rsp.getData());
		// The task captures info and this, and runs the database work through DataBaseUtils'
		// handler instead of inline.
		DataBaseUtils.getHandler().post(new Runnable() {
			@Override
			public void run() {
				// only the first page replaces the cached student list
				if (QueryIlifeArtistCandidateList.this.offset != 0) {
					return;
				}
				// The DAO is looked up inside the task, from the current account's light-service
				// session.
				LsstudentinfoDao dao = WangXinApi.getInstance().getAccount()
						.getLightServiceManager().getDaoSession()
						.getLsstudentinfoDao();
				// deleteAll runs before the inserts, so rows from an earlier first page that are
				// missing from this reply are removed rather than left beside the new ones.
				dao.deleteAll();
				// Groups are written in the order to-pay, to-approve, approved, refused; with
				// insertOrReplace, a later group overwrites an earlier row that has the same key.
				for (Lsstudentinfo student : info.getNeedPay()) {
					dao.insertOrReplace(student);
				}
				for (Lsstudentinfo student : info.getNeedApprove()) {
					dao.insertOrReplace(student);
				}
				for (Lsstudentinfo student:info.getApproved()){
					dao.insertOrReplace(student);
				}
				for (Lsstudentinfo student:info.getRefused()){
					dao.insertOrReplace(student);
				}		
			}
		});
		// The parsed result is returned right after the task is posted, so callers get it whether
		// or not the cache write has finished.
		return info;
	}

	/**
	 * Expects {"data": {"activityType", "0", "1", "2", "3"}}, where each group object has its own
	 * count key, hasMore, frontStatus and candidateList. Missing keys are skipped and leave the
	 * StudentListInfo defaults. Each parsed row is stamped with its group's total count, plus the
	 * frontStatus and activityType known at that moment.
	 */
	private StudentListInfo resolveData(String data) {
		StudentListInfo studentListInfo = new StudentListInfo();
		try {
			JSONObject mainObj = new JSONObject(data);
			// Without a top-level "data" key the method returns an empty StudentListInfo.
			if (mainObj.has("data")) {
				JSONObject dataObj = mainObj.optJSONObject("data");
				
				// activityType is read before any group, so every row in every group can copy it.
				if (dataObj.has("activityType")) {
					studentListInfo.setActivityType(dataObj
							.optString("activityType"));
				}

				// 待付款数据
				if (dataObj.has("0")) {
					JSONObject topayObj = dataObj.optJSONObject("0");
					// This is the to-pay group's total; optInt gives 0 when the value is not
					// numeric.
					if (topayObj.has("toPayCount")) {
						studentListInfo.setTotalNeedToPayCount(topayObj
								.optInt("toPayCount"));
					}
					if (topayObj.has("hasMore")) {
						studentListInfo.setNeedPayHasMore(topayObj
								.optBoolean("hasMore"));
					}
					// frontStatus is one field shared by all groups, and each group that sends it
					// overwrites the last value. Example: group 0 sends "A" and group 1 sends "B";
					// group 0 rows keep "A", group 1 rows get "B", and the final StudentListInfo
					// reports "B".
					if (topayObj.has("frontStatus")) {
						studentListInfo.setFrontStatus(topayObj
								.getString("frontStatus"));
					}

					// Each array element becomes one Lsstudentinfo, and the JSON "id" is stored as
					// the trade record id.
					if (topayObj.has("candidateList")) {
						ArrayList<Lsstudentinfo> list = new ArrayList<Lsstudentinfo>();
						JSONArray listObj = topayObj
								.optJSONArray("candidateList");
						for (int i = 0; i < listObj.length(); i++) {
							Lsstudentinfo info = new Lsstudentinfo();
							JSONObject addObj = listObj.optJSONObject(i);
							if (addObj.has("id")) {
								info.setTradeRecordId(addObj.optString("id"));
							}
							if (addObj.has("activityId")) {
								info.setActivityId(addObj
										.optString("activityId"));
							}
							if (addObj.has("enrollStatus")) {
								info.setEnrollStatus(addObj
										.optInt("enrollStatus"));
							}
							if (addObj.has("servantId")) {
								info.setServantId(addObj.optString("servantId"));
							}
							if (addObj.has("buyerId")) {
								info.setBuyerId(addObj.optString("buyerId"));
							}
							if (addObj.has("buyerPhone")) {
								info.setBuyerPhone(addObj
										.optString("buyerPhone"));
							}
							if (addObj.has("buyerName")) {
								info.setBuyerName(addObj.optString("buyerName"));
							}
							if (addObj.has("buyerNick")) {
								info.setBuyerNick(addObj.optString("buyerNick"));
							}
							if (addObj.has("avatar")) {
								info.setAvatar(addObj.optString("avatar"));
							}
							if (addObj.has("remark")) {
								info.setRemark(addObj.optString("remark"));
							}
							if (addObj.has("enrollDate")) {
								info.setEnrollDate(addObj.optLong("enrollDate"));
							}
							if (addObj.has("buyNum")) {
								info.setBuyNum(addObj.optLong("buyNum"));
							}
							
							if (addObj.has("name")) {
								info.setName(addObj.optString("name"));
							}
							if (addObj.has("userStatus")) {
								info.setUserStatus(addObj.optString("userStatus"));
							}
							if (addObj.has("paymentStatus")) {
								info.setPaymentStatus(addObj.optString("paymentStatus"));
							}
							if (addObj.has("amount")) {
								info.setAmount(addObj.optString("amount"));
							}
							if (addObj.has("sku")) {
								info.setSku(addObj.optString("sku"));
							}
							if (addObj.has("settlementTime")) {
								info.setSettlementTime(addObj.optString("settlementTime"));
							}
							// Rows copy the group total, not the page length. With toPayCount 25
							// and 10 elements in candidateList, all 10 rows get topayCount 25.
							info.setTopayCount(studentListInfo
									.getTotalNeedToPayCount());
							info.setFrontStatus(studentListInfo
									.getFrontStatus());
							info.setActivityType(studentListInfo
									.getActivityType());
							list.add(info);
						}
						// The group list is replaced only when candidateList is present; otherwise
						// the StudentListInfo default stays.
						studentListInfo.setNeedPay(list);
					}
				}

				// 待报名数据
				if (dataObj.has("1")) {
					JSONObject topayObj = dataObj.optJSONObject("1");
					if (topayObj.has("todoCount")) {
						studentListInfo.setTotalNeedApproveCount(topayObj
								.optInt("todoCount"));
					}
					if (topayObj.has("hasMore")) {
						studentListInfo.setNeedApproveHasMore(topayObj
								.optBoolean("hasMore"));
					}
					if (topayObj.has("frontStatus")) {
						studentListInfo.setFrontStatus(topayObj
								.getString("frontStatus"));
					}
					if (topayObj.has("candidateList")) {
						ArrayList<Lsstudentinfo> list = new ArrayList<Lsstudentinfo>();
						JSONArray listObj = topayObj
								.optJSONArray("candidateList");
						for (int i = 0; i < listObj.length(); i++) {
							Lsstudentinfo info = new Lsstudentinfo();
							JSONObject addObj = listObj.optJSONObject(i);
							if (addObj.has("id")) {
								info.setTradeRecordId(addObj.optString("id"));
							}
							if (addObj.has("activityId")) {
								info.setActivityId(addObj
										.optString("activityId"));
							}
							if (addObj.has("enrollStatus")) {
								info.setEnrollStatus(addObj
										.optInt("enrollStatus"));
							}
							if (addObj.has("servantId")) {
								info.setServantId(addObj.optString("servantId"));
							}
							if (addObj.has("buyerId")) {
								info.setBuyerId(addObj.optString("buyerId"));
							}
							if (addObj.has("buyerPhone")) {
								info.setBuyerPhone(addObj
										.optString("buyerPhone"));
							}
							if (addObj.has("buyerName")) {
								info.setBuyerName(addObj.optString("buyerName"));
							}
							if (addObj.has("buyerNick")) {
								info.setBuyerNick(addObj.optString("buyerNick"));
							}
							
							if (addObj.has("name")) {
								info.setName(addObj.optString("name"));
							}
							
							if (addObj.has("avatar")) {
								info.setAvatar(addObj.optString("avatar"));
							}
							if (addObj.has("remark")) {
								info.setRemark(addObj.optString("remark"));
							}
							if (addObj.has("enrollDate")) {
								info.setEnrollDate(addObj.optLong("enrollDate"));
							}
							if (addObj.has("buyNum")) {
								info.setBuyNum(addObj.optLong("buyNum"));
							}
							if (addObj.has("userStatus")) {
								info.setUserStatus(addObj.optString("userStatus"));
							}
							if (addObj.has("paymentStatus")) {
								info.setPaymentStatus(addObj.optString("paymentStatus"));
							}
							if (addObj.has("amount")) {
								info.setAmount(addObj.optString("amount"));
							}
							if (addObj.has("sku")) {
								info.setSku(addObj.optString("sku"));
							}
							if (addObj.has("settlementTime")) {
								info.setSettlementTime(addObj.optString("settlementTime"));
							}
							info.setTodoCount(studentListInfo
									.getTotalNeedApproveCount());
							info.setFrontStatus(studentListInfo
									.getFrontStatus());
							info.setActivityType(studentListInfo
									.getActivityType());
							list.add(info);
						}
						studentListInfo.setNeedApprove(list);
					}
				}

				// 已报名的数据
				if (dataObj.has("2")) {
					JSONObject topayObj = dataObj.optJSONObject("2");
					// The approved group reports its total under successCount, and each of its
					// rows copies it.
					if (topayObj.has("successCount")) {
						studentListInfo.setTotalApprovedCount(topayObj
								.optInt("successCount"));
					}
					if (topayObj.has("hasMore")) {
						studentListInfo.setApprovedHasMore(topayObj
								.optBoolean("hasMore"));
					}
					if (topayObj.has("frontStatus")) {
						studentListInfo.setFrontStatus(topayObj
								.getString("frontStatus"));
					}
					if (topayObj.has("candidateList")) {
						ArrayList<Lsstudentinfo> list = new ArrayList<Lsstudentinfo>();
						JSONArray listObj = topayObj
								.optJSONArray("candidateList");
						for (int i = 0; i < listObj.length(); i++) {
							Lsstudentinfo info = new Lsstudentinfo();
							JSONObject addObj = listObj.optJSONObject(i);
							if (addObj.has("id")) {
								info.setTradeRecordId(addObj.optString("id"));
							}
							if (addObj.has("activityId")) {
								info.setActivityId(addObj
										.optString("activityId"));
							}
							// The same eighteen row keys are read as in group 0, only in a
							// different order.
							if (addObj.has("buyerName")) {
								info.setBuyerName(addObj.optString("buyerName"));
							}
							if (addObj.has("buyerNick")) {
								info.setBuyerNick(addObj.optString("buyerNick"));
							}
							if (addObj.has("avatar")) {
								info.setAvatar(addObj.optString("avatar"));
							}
							if (addObj.has("enrollStatus")) {
								info.setEnrollStatus(addObj
										.optInt("enrollStatus"));
							}
							if (addObj.has("servantId")) {
								info.setServantId(addObj.optString("servantId"));
							}
							if (addObj.has("buyerId")) {
								info.setBuyerId(addObj.optString("buyerId"));
							}
							if (addObj.has("name")) {
								info.setName(addObj.optString("name"));
							}
							if (addObj.has("buyerPhone")) {
								info.setBuyerPhone(addObj
										.optString("buyerPhone"));
							}
							if (addObj.has("remark")) {
								info.setRemark(addObj.optString("remark"));
							}
							if (addObj.has("enrollDate")) {
								info.setEnrollDate(addObj.optLong("enrollDate"));
							}
							if (addObj.has("buyNum")) {
								info.setBuyNum(addObj.optLong("buyNum"));
							}
							if (addObj.has("userStatus")) {
								info.setUserStatus(addObj.optString("userStatus"));
							}
							if (addObj.has("paymentStatus")) {
								info.setPaymentStatus(addObj.optString("paymentStatus"));
							}
							if (addObj.has("amount")) {
								info.setAmount(addObj.optString("amount"));
							}
							if (addObj.has("sku")) {
								info.setSku(addObj.optString("sku"));
							}
							if (addObj.has("settlementTime")) {
								info.setSettlementTime(addObj.optString("settlementTime"));
							}
							info.setSuccessCount(studentListInfo
									.getTotalApprovedCount());
							info.setFrontStatus(studentListInfo
									.getFrontStatus());
							info.setActivityType(studentListInfo
									.getActivityType());
							list.add(info);
						}
						studentListInfo.setApproved(list);
					}
				}
				// 报名失败的数据
				if (dataObj.has("3")) {
					JSONObject topayObj = dataObj.optJSONObject("3");
					// The refused group reports its total under failCount, and each of its rows
					// copies it.
					if (topayObj.has("failCount")) {
						studentListInfo.setTotalRefusedCount(topayObj
								.optInt("failCount"));
					}
					if (topayObj.has("hasMore")) {
						studentListInfo.setRefusedHasMore(topayObj
								.optBoolean("hasMore"));
					}
					if (topayObj.has("frontStatus")) {
						studentListInfo.setFrontStatus(topayObj
								.getString("frontStatus"));
					}
					if (topayObj.has("candidateList")) {
						ArrayList<Lsstudentinfo> list = new ArrayList<Lsstudentinfo>();
						JSONArray listObj = topayObj
								.optJSONArray("candidateList");
						for (int i = 0; i < listObj.length(); i++) {
							Lsstudentinfo info = new Lsstudentinfo();
							JSONObject addObj = listObj.optJSONObject(i);
							if (addObj.has("id")) {
								info.setTradeRecordId(addObj.optString("id"));
							}
							if (addObj.has("buyerName")) {
								info.setBuyerName(addObj.optString("buyerName"));
							}
							if (addObj.has("buyerNick")) {
								info.setBuyerNick(addObj.optString("buyerNick"));
							}
							if (addObj.has("avatar")) {
								info.setAvatar(addObj.optString("avatar"));
							}
							if (addObj.has("activityId")) {
								info.setActivityId(addObj
										.optString("activityId"));
							}
							if (addObj.has("enrollStatus")) {
								info.setEnrollStatus(addObj
										.optInt("enrollStatus"));
							}
							if (addObj.has("servantId")) {
								info.setServantId(addObj.optString("servantId"));
							}
							if (addObj.has("buyerId")) {
								info.setBuyerId(addObj.optString("buyerId"));
							}
							if (addObj.has("buyerPhone")) {
								info.setBuyerPhone(addObj
										.optString("buyerPhone"));
							}
							if (addObj.has("name")) {
								info.setName(addObj.optString("name"));
							}
							
							if (addObj.has("remark")) {
								info.setRemark(addObj.optString("remark"));
							}
							if (addObj.has("enrollDate")) {
								info.setEnrollDate(addObj.optLong("enrollDate"));
							}
							if (addObj.has("buyNum")) {
								info.setBuyNum(addObj.optLong("buyNum"));
							}
							if (addObj.has("userStatus")) {
								info.setUserStatus(addObj.optString("userStatus"));
							}
							if (addObj.has("paymentStatus")) {
								info.setPaymentStatus(addObj.optString("paymentStatus"));
							}
							if (addObj.has("amount")) {
								info.setAmount(addObj.optString("amount"));
							}
							if (addObj.has("sku")) {
								info.setSku(addObj.optString("sku"));
							}
							if (addObj.has("settlementTime")) {
								info.setSettlementTime(addObj.optString("settlementTime"));
							}
							info.setFailCount(studentListInfo
									.getTotalRefusedCount());
							info.setFrontStatus(studentListInfo
									.getFrontStatus());
							info.setActivityType(studentListInfo
									.getActivityType());
							list.add(info);
						}
						studentListInfo.setRefused(list);
					}
				}			
			}

		} catch (JSONException e) {
			// The error is logged, not rethrown. Groups parsed before the failure are kept and
			// later ones stay at their defaults; for example, text that is not JSON yields an
			// empty StudentListInfo.
			WxLog.e("WXRuntimeException", e.getMessage(), e);
		}
		return studentListInfo;
	}

}
