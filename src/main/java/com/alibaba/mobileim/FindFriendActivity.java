/*
 * Add-friend hub: four fixed entries (contacts, exact search, shake, nearby) and a row of
 * recommended people that the presenter fills through addRecommendView and clearRecommendView.
 * Every tap is logged through TBS and then handed to a FindFriendPresenter method. The
 * recommendations are refreshed on every onResume, and any successful result from a started
 * activity passes its userId and friend state to the presenter.
 */
package com.alibaba.mobileim;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import unnamed.AppConfig;
import unnamed.FindFriendPresenter;
import unnamed.FindFriendView;

public class FindFriendActivity extends BaseActivity implements FindFriendView, View.OnClickListener{

	/**
	 * Square size normal_head_size with a right margin, shared by every recommended view added to
	 * the row.
	 */
	private LinearLayout.LayoutParams params;
    private FindFriendPresenter presenter;
    private View recommendView;
    private LinearLayout recommendList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!AppConfig.isDebug){
			setNeedTBS(true);
			createPage("添加好友");
		}
		//set layoutparam
        params = new LinearLayout.LayoutParams(getResources()
                .getDimensionPixelSize(R.dimen.normal_head_size),
                getResources().getDimensionPixelSize(
                        R.dimen.normal_head_size));
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.common_android_safe_margin);
        //set layout
		setContentView(R.layout.find_friend);
		// Created before onResume runs, because onResume calls refreshRecommend on it.
		this.presenter = new FindFriendPresenter(this, this);
		this.init();
	}
	
	private void init() {
        this.setTitle(R.string.find_friend);
        this.setBackListener();
        this.findViewById(R.id.contact).setOnClickListener(this);
        this.findViewById(R.id.search).setOnClickListener(this);
        this.findViewById(R.id.surround).setOnClickListener(this);
        this.findViewById(R.id.shake).setOnClickListener(this);  
        this.recommendView = findViewById(R.id.recommend);
        this.recommendList = (LinearLayout)findViewById(R.id.recomendList);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contact:
			TBS.Page.ctrlClicked("添加好友",
					CT.Button, "点手机通讯录");
			this.presenter.openContacts();
			break;
		case R.id.search:
			TBS.Page.ctrlClicked("添加好友",
					CT.Button, "点精确查找");
			this.presenter.openSearch();
			break;
		case R.id.shake:
			TBS.Page.ctrlClicked("添加好友",
					CT.Button, "点随手加");
			this.presenter.openShake();
			break;
		case R.id.surround:
			TBS.Page.ctrlClicked("添加好友",
					CT.Button, "点附近的人");
			this.presenter.openNearby();
			break;
		default:
			// Any view other than the four entries is a recommended person, since addRecommendView
			// sets this activity as its click listener; the tap is logged only when the tag is not
			// an Integer, but the tag always goes to the presenter.
			if(!(v.getTag() instanceof Integer)){
				TBS.Page.ctrlClicked("添加好友",
						CT.Button, "可能认识的人");
			}
			this.presenter.onRecommendClick(v.getTag());
			break;
		}
	}

    @Override
    public void addRecommendView(View view) {

        // The section is shown on the first add; clearRecommendView removes the children but
        // leaves this visibility as it was.
        this.recommendView.setVisibility(View.VISIBLE);
        this.recommendList.addView(view, params);
        view.setOnClickListener(this);
        this.recommendList.requestLayout();
        this.recommendList.invalidate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from a child screen rebuilds the recommendations.
        this.presenter.refreshRecommend();
    }

    @Override
    public void clearRecommendView() {
        this.recommendList.removeAllViews();
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Handles any OK result whatever its request code; isFriend defaults to 0 when absent.
		if (resultCode == RESULT_OK) {
			String userID = data.getStringExtra("userId");
			int isFriend = data.getIntExtra("isFriend", 0);
			presenter.onFriendResult(userID, isFriend);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
