/*
 * Lists the account's delivery addresses fetched through LsCommonRest and returns the one the user
 * taps. The request starts in onCreate, and its callback appends the results to mAddressList. It
 * then reports one of three load codes to the loading base class. initLsViews hands that same list
 * instance to the adapter, along with the id of the address chosen last time, read from the
 * "lightServiceNewFile" preferences. A tap writes the flattened address and its id back to those
 * preferences, returns the address in a RESULT_OK intent and closes the screen.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsCommonRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.deliverAddressList.DeliverAddress;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.deliverAddressList.DeliverAddressListResponese;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.ui.lightservice.adapter.LsDeliverAddressListAdapter;
import com.alibaba.mobileim.utility.PrefsTools;

import java.util.ArrayList;
import java.util.List;

public class LsDeliverAddressListActivity extends LsCommonLoadingActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private static final String TAG = "Page_QFW_Deliver_Address";
	private ListView mListView;
	private LsDeliverAddressListAdapter mAdapter;
	private List<DeliverAddress> mAddressList = new ArrayList<DeliverAddress>();
	/**
	 * Used both as the preferences key for the address text and as the result intent's extra key.
	 * The preferences key is shared by all accounts and has no account suffix.
	 */
	public final static String DeliverAddress = "DeliverAddress";
	/**
	 * Prefix of a per-account preferences key; the account's lid is appended to it before use.
	 */
	public static final String DeliverId = "deliverId";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Page tracking is turned on only when IMChannel.DEBUG is false.
		if (!IMChannel.DEBUG) {
			setNeedTBS(true);
			createPage(TAG);
		}
		setContentView(R.layout.ls_filter_city_layout);
		ViewGroup viewGroup = (ViewGroup) setLsHeadView(R.layout.ls_common_title,
				(int) getResources().getDimension(R.dimen.title_bar_height));
		viewGroup.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		((TextView) viewGroup.findViewById(R.id.title_text)).setText("选择收货地址");

		// The request starts before any list view exists, so its result is stored in mAddressList
		// rather than pushed to a view.
		LsCommonRest.getDeliverAddressList(0L, 0L, mDeliverAddressListResponeseCallback);
	}
	
	
	@Override
	protected void initLsViews() {
		setTitle("选择收货地址");
		String lid = "";
		if (mAccount != null) {
			lid = mAccount.getLid();
		}
		// With lid "abc" the key is "deliverIdabc"; with no account it is just "deliverId". When
		// nothing has been saved yet, 0 is read.
		long id = PrefsTools.getPreferences(IMChannel.getApplication(), "lightServiceNewFile").getLong(DeliverId+lid, 0);
		((TextView) findViewById(R.id.title_back)).setOnClickListener(this);
		// The adapter gets the same mAddressList instance the callback appends to. It also gets
		// the saved id, so it starts with the id of the address picked last time.
		mAdapter = new LsDeliverAddressListAdapter(this,mAddressList,id);
		mListView = (ListView) findViewById(R.id.container);
		mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);
	}

	// 获取从网络加载数据的结果
	private OnAsyncMtopUICallback<DeliverAddressListResponese> mDeliverAddressListResponeseCallback = new OnAsyncMtopUICallback<DeliverAddressListResponese>() {
		public void onUpdateUI(DeliverAddressListResponese deliverAddressListResponese) {
			// Three outcomes are reported: code 1 with a non-empty list (appended first), code 2
			// with an empty list, and code 3 when the response or its list is null.
			if (deliverAddressListResponese != null && deliverAddressListResponese.getAddressList()!=null && deliverAddressListResponese.getAddressList().size()>0) {
				mAddressList.addAll(deliverAddressListResponese.getAddressList());
				notifyLsLoadFinished(1);
			}else if (deliverAddressListResponese != null && deliverAddressListResponese.getAddressList()!=null && deliverAddressListResponese.getAddressList().size()==0){
				notifyLsLoadFinished(2);
			}else{
				notifyLsLoadFinished(3);
			}
		}
	};

	@Override
	protected SpannableString getFailTextString() {
		return null;
	}

	@Override
	protected boolean isShowRefreshButtonWhenFail() {
		return true;
	}

	@Override
	protected String getEmptyTextString() {
		return "您还没有添加过淘宝收货地址";
	}

	@Override
	protected String getEmptyTextActionString() {
		return null;
	}

	@Override
	protected View.OnClickListener getEmptyTextActionClickListener() {
		return null;
	}

	@Override
	protected void reFresh() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The bounds check ignores taps whose position does not map to an entry of mAddressList.
		if (position >= 0 && position < mAddressList.size()) {
			DeliverAddress deliver = mAddressList.get(position);
			// Non-empty parts are joined with no separator in the order province, city, area,
			// detail. For example, "P", "C", an empty area and "D" give "PCD".
			StringBuilder sb = new StringBuilder();
			if (!TextUtils.isEmpty(deliver.getProvince())) {
				sb.append(deliver.getProvince());
			}
			if (!TextUtils.isEmpty(deliver.getCity())) {
				sb.append(deliver.getCity());
			}
			if (!TextUtils.isEmpty(deliver.getArea())) {
				sb.append(deliver.getArea());
			}
			if (!TextUtils.isEmpty(deliver.getAddressDetail())) {
				sb.append(deliver.getAddressDetail());
			}
			SharedPreferences.Editor edi = PrefsTools.getPreferences(IMChannel.getApplication(), "lightServiceNewFile").edit();
			edi.putString(DeliverAddress, sb.toString());
			// The id is stored under the per-account key built as in initLsViews. commit() writes
			// synchronously, so both values are saved before the screen finishes.
			edi.putLong(DeliverId+(mAccount !=null?mAccount.getLid():""), deliver.getDeliverId()).commit();
			// The caller receives the same flattened address text under the DeliverAddress extra.
			Intent intent = new Intent();
			intent.putExtra(DeliverAddress, sb.toString());
			setResult(RESULT_OK,intent);
			finish();
		}
	}
}
