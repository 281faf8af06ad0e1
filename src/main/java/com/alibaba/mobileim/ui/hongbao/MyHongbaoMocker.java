/*
 * Feeds MyHongbaoActivity fake received and sent lists so its screens can be exercised without a
 * server. Each mock builds a response, hands it to the activity, fills it with fixed totals and 20
 * generated items, then calls the activity's success callback with false.
 */
package com.alibaba.mobileim.ui.hongbao;

import com.alibaba.mobileim.lib.model.hongbao.QueryReceivedHongbaosResponse;
import com.alibaba.mobileim.lib.model.hongbao.QuerySentHongbaosResponse;
import com.alibaba.mobileim.lib.model.hongbao.ReceivedHongbaosModel;
import com.alibaba.mobileim.lib.model.hongbao.SentHongbaosModel;

import java.util.ArrayList;

public class MyHongbaoMocker {
	private final MyHongbaoActivity mMyHongbaoActivity;

	public MyHongbaoMocker(MyHongbaoActivity myHongbaoActivity) {
		mMyHongbaoActivity = myHongbaoActivity;
	}

	public void mockReceivedHongbaoDetail() {
		QueryReceivedHongbaosResponse queryReceivedHongbaosResponse = new QueryReceivedHongbaosResponse();
		// The response is attached before it is filled; it is fully populated only by the time the
		// success callback at the end runs.
		mMyHongbaoActivity.setQueryReceivedHongbaosResponse(queryReceivedHongbaosResponse);
		queryReceivedHongbaosResponse.setTotal_amount(125.88d);
		// These totals are fixed and independent of the 20 generated items.
		queryReceivedHongbaosResponse.setTotal_num(10);
		ArrayList<ReceivedHongbaosModel> list = new ArrayList<ReceivedHongbaosModel>();
		int i = 0;
		while (i < 20) {
			mockAddReceivedDetails(list, i);
			++i;
		}

		queryReceivedHongbaosResponse.setReceivedHongbaoList(list);
		mMyHongbaoActivity.onGetReceivedHongbaosResponseSuccess(false);
	}

	public void mockAddReceivedDetails(ArrayList<ReceivedHongbaosModel> list, int i) {
		ReceivedHongbaosModel receivedHongbaosModel = new ReceivedHongbaosModel();
		// Item i gets amount 10.675 + i, taken_num 8 + i, size 10 + i and id "userNick" + i; for i
		// = 3 that is 13.675, 11, 13 and "userNick3". Status alternates, 1 for even i and 2 for
		// odd.
		receivedHongbaosModel.setAmount(10.675d + i);
		if (i % 2 == 0) {
			receivedHongbaosModel.setStatus(1);
		} else {
			receivedHongbaosModel.setStatus(2);
		}
		receivedHongbaosModel.setTimestamp(System.currentTimeMillis());
		receivedHongbaosModel.setUnique_id("userNick" + i);
		receivedHongbaosModel.setTaken_num(8 + i);
		receivedHongbaosModel.setSize(10 + i);
		receivedHongbaosModel.setType(1);
		list.add(receivedHongbaosModel);
	}

	public void mockSentHongbaoDetail() {
		QuerySentHongbaosResponse querySentHongbaosResponse = new QuerySentHongbaosResponse();
		mMyHongbaoActivity.setQuerySentHongbaosResponse(querySentHongbaosResponse);
		querySentHongbaosResponse.setTotal_amount(125.88d);
		querySentHongbaosResponse.setTotal_num(10);
		ArrayList<SentHongbaosModel> list = new ArrayList<SentHongbaosModel>();
		int i = 0;
		while (i < 20) {
			mockAddSentDetails(list, i);
			++i;
		}

		querySentHongbaosResponse.setSentHongbaoList(list);
		mMyHongbaoActivity.onGetSentHongbaosResponseSuccess(false);
	}

	public void mockAddSentDetails(ArrayList<SentHongbaosModel> list, int i) {
		SentHongbaosModel sentHongbaosModel = new SentHongbaosModel();
		// Same values as the received items, so both lists render identical data apart from the
		// model type.
		sentHongbaosModel.setAmount(10.675d + i);
		if (i % 2 == 0) {
			sentHongbaosModel.setStatus(1);
		} else {
			sentHongbaosModel.setStatus(2);
		}
		sentHongbaosModel.setTimestamp(System.currentTimeMillis());
		sentHongbaosModel.setUnique_id("userNick" + i);
		sentHongbaosModel.setTaken_num(8 + i);
		sentHongbaosModel.setSize(10 + i);
		sentHongbaosModel.setType(1);
		list.add(sentHongbaosModel);
	}
}
