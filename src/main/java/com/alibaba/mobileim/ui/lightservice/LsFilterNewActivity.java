/*
 * Screen that offers category filters in a grid. onCreate fills mNameMap with id-to-drawable
 * pairs, builds an LsFilterAdapter over mDataList and mNameMap, sets up the title bar, passes a
 * previous filter from the FILTER_RESULT extra to the adapter, then requests categories through
 * LsCommonRest.getCategory. The categories can arrive both as that call's return value and later
 * through the callback; either way they are stored in mCategory, the load state is reported to the
 * base class and initData rebuilds mDataList as a synthetic "全部" entry with id "0" followed by the
 * fetched entries. reFresh reissues the request.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsCommonRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.categoryget.Categoryget;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.categoryget.DataList;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.ui.lightservice.adapter.LsFilterAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LsFilterNewActivity extends LsCommonLoadingActivity implements View.OnClickListener {
    /**
     * Intent extra key for the previously chosen filter; it reaches the adapter only when
     * non-empty.
     */
    public static final String FILTER_RESULT = "filter_result";
    public static final String FILTER_RESULT_NAME = "filter_result_name";

    /**
     * Used as page name for createPage, which runs only when IMChannel.DEBUG is false.
     */
    private static final String TAG = "Page_QFW_Sort";

    private GridView mGridView;
    private List<DataList> mDataList = new ArrayList<DataList>();
    /**
     * Keys are category ids as strings; "0" matches the id getAllDataList gives the synthetic all
     * entry.
     */
    private Map<String, Integer> mNameMap = new HashMap<String, Integer>();
    private LsFilterAdapter mAdapter;
    private Categoryget mCategory;

    private String mLastFilterResultString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!IMChannel.DEBUG) {
            setNeedTBS(true);
            createPage(TAG);
        }

        setContentView(R.layout.ls_filter_layout);
        initHobbies();
        mAdapter = new LsFilterAdapter(this, mDataList, mNameMap);
        // The title bar height comes from the title_bar_height dimension, truncated to an int.
        ViewGroup headView = (ViewGroup) setLsHeadView(R.layout.ls_common_title,
                (int) this.getResources().getDimension(R.dimen.title_bar_height));

        ((TextView)headView.findViewById(R.id.title_text)).setText(R.string.ls_filter_title);

        headView.findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LsFilterNewActivity.this.onBackPressed();
            }
        });
        mLastFilterResultString = getIntent().getStringExtra(FILTER_RESULT);
        // A null or empty extra leaves the adapter without a previous selection.
        if (!TextUtils.isEmpty(mLastFilterResultString)) {
            mAdapter.setLastFilterResultString(mLastFilterResultString);
        }
        // If this call already returns data, the check after it fills the grid at once; the
        // callback may later fill it again, which only rebuilds the list since initData clears it
        // first.
        mCategory = LsCommonRest.getCategory(new OnAsyncMtopUICallback() {

            @Override
            public void onUpdateUI(final Object data) {
                // The cast assumes data is a Categoryget or null; any other type throws
                // ClassCastException.
                handleCategory((Categoryget) data);
            }

            public void handleCategory(Categoryget data) {
                if (null != data) {
                    mCategory = data;
                    notifyLsLoadFinished(1);
                    initData();
                } else {
                    notifyLsLoadFinished(3);
                }
            }
        });
        // Covers data the request hands back directly, without waiting for onUpdateUI.
        if (null != mCategory) {
            notifyLsLoadFinished(1);
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reached from the back view wired in initLsViews; the head view's back listener calls
            // onBackPressed instead.
            case R.id.title_back:
                finish();
                break;
        }
    }

    private void initHobbies() {
        // Keys "0" to "11" are category ids as strings, handed to LsFilterAdapter alongside
        // mDataList.
        mNameMap.put("0", R.drawable.personalcenter_tag_all);
        mNameMap.put("1", R.drawable.personalcenter_tag_sport);
        mNameMap.put("2", R.drawable.personalcenter_tag_music);
        mNameMap.put("3", R.drawable.personalcenter_tag_makeup);
        mNameMap.put("4", R.drawable.personalcenter_tag_dance);
        mNameMap.put("5", R.drawable.personalcenter_tag_wenhua);
        mNameMap.put("6", R.drawable.personalcenter_tag_china);
        mNameMap.put("7", R.drawable.personalcenter_tag_handwork);
        mNameMap.put("8", R.drawable.personalcenter_tag_photo);
        mNameMap.put("9", R.drawable.personalcenter_tag_drawing);
        mNameMap.put("10", R.drawable.personalcenter_tag_bake);
        mNameMap.put("11", R.drawable.personalcenter_tag_other);
    }

    @Override
    protected void initLsViews() {
        // Attaches the adapter built in onCreate to the container grid.
        mGridView = (GridView) findViewById(R.id.container);
        mGridView.setAdapter(mAdapter);

        setTitle(R.string.ls_filter_title);

        TextView backView = (TextView) findViewById(R.id.title_back);
        backView.setOnClickListener(this);
    }

    @Override
    protected boolean isShowRefreshButtonWhenFail() {
        // Returning true asks the base class to show a refresh button when loading fails.
        return true;
    }

    @Override
    protected SpannableString getFailTextString() {
        // Null here and in the next three hooks supplies no custom fail or empty texts and no
        // empty-state action.
        return null;
    }

    @Override
    protected String getEmptyTextString() {
        return null;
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
        // Here only the callback path runs initData; a value returned directly is just kept in
        // mCategory.
        mCategory = LsCommonRest.getCategory(new OnAsyncMtopUICallback() {

            @Override
            public void onUpdateUI(final Object data) {
                handleCategory((Categoryget) data);
            }

            public void handleCategory(Categoryget data) {
                if (null != data) {
                    mCategory = data;
                    notifyLsLoadFinished(1);
                    initData();
                } else {
                    notifyLsLoadFinished(3);
                }
            }
        });
    }

    private void initData() {
        // A null mCategory or null list is a no-op, so the current items stay on screen.
        if (null != mCategory) {
            List<DataList> categorys = mCategory.getDataList();
            if (null != categorys) {
                // Clearing first keeps repeated calls from duplicating entries: with three fetched
                // categories, mDataList ends with four items, position 0 being the "全部" entry.
                mDataList.clear();
                mDataList.add(getAllDataList());
                mDataList.addAll(categorys);
                if (null != mAdapter) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private DataList getAllDataList(){
        // A new instance is built on each call, so the list never shares one all entry between
        // rebuilds.
        DataList all = new DataList();
        all.setId("0");
        all.setName("全部");
        return all;
    }
}
