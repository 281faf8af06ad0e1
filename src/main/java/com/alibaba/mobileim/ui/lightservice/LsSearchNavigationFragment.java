/*
 * Builds the panel under the search box: a grid of service categories and the signed-in account's
 * recent queries. Categories come from LsCommonRest.getCategory, used at once when it returns a
 * value and again when its callback delivers one; tapping a category opens a quick entry screen.
 * History is a list of strings kept in step, index for index, with the rows of a LinearLayout,
 * newest first. It is saved to preferences as a JSON array under the account id plus the
 * activity's history key. The host activity calls addSearchHistory after each submitted query, and
 * tapping a history row calls back into that activity to show results.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.mtop.lightservice.LsCommonRest;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.categoryget.Categoryget;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.categoryget.DataList;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.ui.lightservice.adapter.LsSearchNavigationAdapter;
import com.alibaba.mobileim.utility.PrefsTools;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LsSearchNavigationFragment extends Fragment implements View.OnClickListener{

    private TextView mActivity_category;
    private GridView mCategory_grid;
    private TextView mSearch_history;
    private LinearLayout mSearch_history_list;
    private TextView mClear_search_history;
    private View mBlue_Space_2;
    private Activity mActivity;
    private Categoryget mCategory;
    private LsSearchNavigationAdapter mCategoryAdapter;
    /**
     * Holds queries newest first; entry i matches the i-th child row of the history layout.
     */
    private ArrayList<String> mSearchHistoryDataList = new ArrayList<>();
    /**
     * Cap on stored queries; adding a new one to a full list drops the oldest.
     */
    private static final int MAX_STORE_HISTORY_COUNT = 8; 
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        View view = inflater.inflate(R.layout.ls_search_nav_layout,container,false);
        ScrollView scrollView = (ScrollView) view;
        bindViews(view);
        // Any touch on the panel hides the keyboard; returning false lets the scroll view still
        // handle the touch.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideInputMethod();
                return false;
            }
        });
        // The grid stays empty until initCategory hands the adapter its data.
        mCategoryAdapter = new LsSearchNavigationAdapter(mActivity);
        mCategory_grid.setAdapter(mCategoryAdapter);
        initSearchHistory();
        // The returned value is used right away when non-null, and a non-null callback result
        // replaces it, so the grid may be filled twice.
        mCategory = LsCommonRest.getCategory(new OnAsyncMtopUICallback<Categoryget>() {
            @Override
            public void onUpdateUI(Categoryget result) {
                if (result != null){
                    mCategory = result;
                    initCategory();
                }
            }
        });
        if (mCategory != null){
            initCategory();
        }
        return view;
    }
    
    /**
     * Empty or null keys are ignored and change nothing.
     */
    public void addSearchHistory(String searchKey){
        if (!TextUtils.isEmpty(searchKey)){
            showSearchHistory(true);
            // A repeated query is moved, not duplicated. With history [b, a], adding "a" removes
            // it at index 1 from both the list and the layout, then reinserts it at index 0,
            // giving [a, b].
            if (mSearchHistoryDataList.contains(searchKey)){
                int index = mSearchHistoryDataList.indexOf(searchKey);
                mSearch_history_list.removeViewAt(index);
                mSearchHistoryDataList.remove(searchKey);   
            }
            // When 8 entries remain, the one at index 7, which is the oldest, is dropped from both
            // the list and the layout.
            if (mSearchHistoryDataList.size() == MAX_STORE_HISTORY_COUNT){
                mSearchHistoryDataList.remove(MAX_STORE_HISTORY_COUNT-1);
                mSearch_history_list.removeViewAt(MAX_STORE_HISTORY_COUNT-1);
            }
            // Only the bottom row should show its divider. The current last row keeps its divider
            // visible, and the new top row shows one only if it is the sole entry.
            if (mSearch_history_list.getChildCount() > 0){
                mSearch_history_list.getChildAt(mSearch_history_list.getChildCount() - 1).findViewById(R.id.bottom_line).setVisibility(View.VISIBLE);
            }
            mSearchHistoryDataList.add(0,searchKey);
            View item = LayoutInflater.from(mActivity).inflate(R.layout.ls_search_history_adapter_item,mSearch_history_list,false);
            TextView textView = (TextView) item.findViewById(R.id.history_item);
            textView.setOnClickListener(this);
            View bottomLine = item.findViewById(R.id.bottom_line);
            textView.setText(searchKey);
            if (mSearchHistoryDataList.size() == 1){
                bottomLine.setVisibility(View.VISIBLE);
            }else {
                bottomLine.setVisibility(View.GONE);
            }
            mSearch_history_list.addView(item, 0);
            
            // The whole list is rewritten on each add. Without an account or account id nothing is
            // saved, and the history lives only in this instance.
            JSONArray jsonArray = new JSONArray();
            for (String itemValue : mSearchHistoryDataList){
                jsonArray.put(itemValue);
            }
            if (WangXinApi.getInstance().getAccount() != null && WangXinApi.getInstance().getAccount().getLid() != null) {
                PrefsTools.setStringPrefs(mActivity, WangXinApi.getInstance().getAccount().getLid() + LsSearchActivity.SEARCH_HISTORY_KEY, jsonArray.toString());
            }
        }
    }

    /**
     * Reloads the list from preferences and rebuilds every row. Without an account or id it
     * returns before touching the list or the layout.
     */
    private void initSearchHistory() {
        if (WangXinApi.getInstance().getAccount() == null){
            return;
        }
        if (WangXinApi.getInstance().getAccount().getLid() == null){
            return;
        }
        String list_json = PrefsTools.getStringPrefs(mActivity, WangXinApi.getInstance().getAccount().getLid() + LsSearchActivity.SEARCH_HISTORY_KEY);
        mSearchHistoryDataList.clear();
        // A missing or empty value, or a string that fails to parse as a JSON array, leaves the
        // list empty, which hides the history header.
        if (!TextUtils.isEmpty(list_json)){
            try {
                JSONArray jsonArray = new JSONArray(list_json);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    mSearchHistoryDataList.add(jsonArray.optString(i));
                }
            } catch (JSONException e) {
                if (IMChannel.DEBUG){
                    e.printStackTrace();
                }
            }
        }
        mSearch_history_list.removeAllViews();
        if (mSearchHistoryDataList == null || mSearchHistoryDataList.size() == 0){
            showSearchHistory(false);
        }else {
            showSearchHistory(true);
            int size = mSearchHistoryDataList.size();
            for (int i = 0; i < size; i++){
                View item = LayoutInflater.from(mActivity).inflate(R.layout.ls_search_history_adapter_item,mSearch_history_list,false);
                TextView textView = (TextView) item.findViewById(R.id.history_item);
                textView.setOnClickListener(this);
                View bottomLine = item.findViewById(R.id.bottom_line);
                String value = mSearchHistoryDataList.get(i);
                if (value != null){
                    textView.setText(value);
                }else {
                    textView.setText("");
                }
                
                // The final row is the only one given a visible divider.
                if (i + 1 == mSearchHistoryDataList.size()){
                    bottomLine.setVisibility(View.VISIBLE);
                }else {
                    bottomLine.setVisibility(View.GONE);
                }
                mSearch_history_list.addView(item);
            }
        }
    }

    private void bindViews(View view) {
        mActivity_category = (TextView) view.findViewById(R.id.activity_category);
        mCategory_grid = (GridView) view.findViewById(R.id.category_grid);
        mBlue_Space_2 = view.findViewById(R.id.blue_space2);
        mSearch_history = (TextView) view.findViewById(R.id.search_history);
        mSearch_history_list = (LinearLayout) view.findViewById(R.id.search_history_list);
        mClear_search_history = (TextView) view.findViewById(R.id.clear_search_history);
        mClear_search_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when the label equals that literal text. It writes an empty JSON array
                // rather than removing the key, so the next load finds zero entries.
                if (mClear_search_history.getText().toString().equals("清除记录")) {
                    mSearchHistoryDataList.clear();
                    mSearch_history_list.removeAllViews();
                    showSearchHistory(false);
                    if (WangXinApi.getInstance().getAccount().getLid() != null) {
                        JSONArray jsonArray = new JSONArray();
                        PrefsTools.setStringPrefs(mActivity, WangXinApi.getInstance().getAccount().getLid() + LsSearchActivity.SEARCH_HISTORY_KEY, jsonArray.toString());
                    }
                    hideInputMethod();
                }
                
            }
        });
        mCategory_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataList dataList = mCategoryAdapter.getItem(position);
                JSONObject jsonObject = new JSONObject();
                try {
                    // Category id "0" sends an empty condition, and any other id is sent as is.
                    // The resulting JSON object text is passed as the target's url, along with the
                    // category name.
                    if ("0".equals(dataList.getId())) {
                        jsonObject.put("condition", "");
                    } else {
                        jsonObject.put("condition", dataList.getId());
                    }
                }catch (Exception exception)
                {
                    WxLog.e("WXRunTimeException", exception.getMessage(), exception);
                }
                String url = jsonObject.toString();
                LsTransGate.gotoQuickEntryActivity(mActivity, dataList.getName(), url);
                hideInputMethod();
            }
        });
    }

    private void initCategory() {
        // With category data, this fills the adapter and sizes the grid to its rows; otherwise the
        // grid is hidden.
        if (mCategory != null && mCategory_grid != null) {
            mCategory_grid.setVisibility(View.VISIBLE);
            mCategoryAdapter.setDataList(mCategory.getDataList());
            mCategoryAdapter.notifyDataSetChanged();
            int cnt = mCategoryAdapter.getCount();
            int numCol = mCategory_grid.getNumColumns();
            // Ceiling division of items by columns; for example, 10 items in 4 columns gives (10 +
            // 3) / 4 = 3 rows.
            int row = (cnt + numCol - 1) / numCol;
            ViewGroup.LayoutParams params = mCategory_grid.getLayoutParams();
            // Fixes the grid height to fit all rows: 36dp per row plus 7dp between rows, so 3 rows
            // give 36 * 3 + 2 * 7 = 122dp, converted to pixels.
            params.height = CommonUtil.dip2px(mActivity, 36 * row + ((row - 1) * 7));
            mCategory_grid.setLayoutParams(params);
        } else {
            mCategory_grid.setVisibility(View.GONE);
        }
    }

    /**
     * Hiding uses INVISIBLE rather than GONE, so the header, the clear button and the spacer keep
     * their space in the layout.
     */
    private void showSearchHistory(boolean isShow) {
        if (isShow){
            mClear_search_history.setVisibility(View.VISIBLE);
            mSearch_history.setVisibility(View.VISIBLE);
            mBlue_Space_2.setVisibility(View.VISIBLE);
        }else {
            mClear_search_history.setVisibility(View.INVISIBLE);
            mSearch_history.setVisibility(View.INVISIBLE);
            mBlue_Space_2.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // A history tap casts the host to LsSearchActivity, so this fragment works only inside
        // that activity. It shows results without calling addSearchHistory, so the tapped entry
        // keeps its place in the list.
        switch (v.getId()){
            case R.id.history_item:
                TextView textView = (TextView) v;
                ((LsSearchActivity)mActivity).showSearchResultFragment(textView.getText().toString());
                hideInputMethod();
                break;
        }
    }
    public void hideInputMethod() {
        InputMethodManager inputManager = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the focused view's window token and hides only when a view has focus and the input
        // method is active.
        View focus = mActivity.getCurrentFocus();
        if (inputManager.isActive() && focus != null)
            inputManager.hideSoftInputFromWindow(focus.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
}
