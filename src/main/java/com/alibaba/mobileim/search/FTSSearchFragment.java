/*
 * Drives a full-text search screen: text in the search box is run through an FTSSearchFilter over
 * the registered search tasks, and the results are flattened into one list of typed rows for
 * FTSSearchAdapter. init and addSearchTask must be called before onActivityCreated, because setup
 * reads mUserContext and taskHashMap there and returns early with no context. For each task the
 * rows are a header (type 2), results up to a limit, a "view more" row (type 4) that reopens the
 * host activity in single-task "more" mode, and an online-search row (type 8). While the box is
 * empty a saved search history is shown instead, and the keyword is added to it on pause.
 */
package com.alibaba.mobileim.search;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.search.task.BaseSearchTask;
import com.alibaba.mobileim.search.SearchParam;
import com.alibaba.mobileim.search.task.SearchTaskManager;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.support.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import com.alibaba.mobileim.gingko.presenter.search.SearchResultData;
import com.alibaba.mobileim.gingko.presenter.search.FTSSearchResultDataMgr;

/**
 * <p>全文检索Fragment</p>
 * 全文检索主体，负责管理UI和搜索的流程。<br><br>
 */

public class FTSSearchFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {



    /**
     * IS_MORE and TASK_MARK are argument and intent keys that select the single-task mode launched
     * by the "view more" row.
     */
    public static final String IS_MORE    = "more";
    public static final String TASK_MARK  = "task";
    public static final String SHOW_SEARCH_RECORD  = "showSearchRecord";

    public static final String EXTRA_KEY_SEARCH_KEYWORD = "search_keyword";

    private static final String TAG               = "FTSSearchFragment";
    private ISearchFragmentNotify notify;
    private UserContext mUserContext;
    private ListView    mSearchListView;
    private FTSSearchAdapter mSearchAdapter;
    private boolean isMore                             = false;
    private ImageButton mBackBtn;
    private Button      mCancelBtn;
    private EditText    mSearchText;
    private View        fragmentRootView;
    private List<SearchResultData> mSearchResultData = new ArrayList<SearchResultData>();
    /**
     * Holds the largest visibleItemCount seen in onScroll, and is passed to the adapter when
     * scrolling stops.
     */
    private int    mMaxVisibleCount;
    private FTSSearchFilter mFilter;
    /**
     * Keeps insertion order, so task sections appear in the order tasks were added; keyed by task
     * mark, which each row uses to find its task.
     */
    private LinkedHashMap<String,BaseSearchTask> taskHashMap = new LinkedHashMap<String,BaseSearchTask> ();
    private ListView mSearchRecordListview;
    private FTSSearchRedordAdapter mSearchRedordAdapter;

    /**
     * May be turned off by the SHOW_SEARCH_RECORD argument, in which case the history list and its
     * manager are never set up.
     */
    private boolean showSearchRecord = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fts_search_fragment, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a context from init nothing is set up and no views are bound.
        if(mUserContext == null){
            return;
        }
        // Data is set up first because initSearchUI builds the adapter on taskHashMap and
        // mSearchResultData.
        initSearchData();
        initSearchUI();
        if(getArguments() != null) {
            showSearchRecord = getArguments().getBoolean(SHOW_SEARCH_RECORD, true);
        }
        if(showSearchRecord){
            initSearchRecordData();
            initSearchRecordUI();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The "more" screen reuses tasks stored in SearchTaskManager, so only the main screen
        // clears them.
        if (!isMore) {
            SearchTaskManager.clear();
        }
    }

    /**
     * 为Fragment设置搜索接口
     * @param searchViewNotify 告知哪个SearchView现在被触发
     * @param context
     */
    public void init(ISearchFragmentNotify searchViewNotify, UserContext context) {
        this.notify = searchViewNotify;
        this.mUserContext = context;
    }

    /**
     * 被主界面呼到前台后，启动搜索框进行搜索。
     */
    public void search(){
        String keyword = "";
        if(getArguments() != null){
            keyword = getArguments().getString(EXTRA_KEY_SEARCH_KEYWORD,"");
        }
        searchImpl(keyword);
    }

    private void searchImpl(String keyword) {
        // Setting the text fires MyTextWatcher, which either starts the search or shows the
        // history list.
        mSearchText.setText(keyword);
        mSearchText.requestFocus();
        mSearchAdapter.notifyDataSetChanged();
        if(!TextUtils.isEmpty(keyword)){
            Editable editable = mSearchText.getText();
            Selection.setSelection(editable, editable.length());
        }
        else {
            // With an empty keyword the keyboard is shown from a posted runnable so it runs after
            // the current layout pass, and it is skipped if the activity is gone or finishing.
            fragmentRootView.post(new Runnable() {
                @Override
                public void run() {
                    if(getActivity() == null || getActivity().isFinishing()){
                        return;
                    }
                    showKeyBoard();
                }
            });
        }
    }

    /**
     * 开始搜索。
     */
    private void beginSearch() {
        // Results are cleared and the list refreshed first, so old rows are not shown while the
        // filter runs.
        mSearchResultData.clear();
        if(mSearchAdapter == null){
            return;
        }
        mSearchAdapter.notifyDataSetChanged();
        // Filter.filter filters off the UI thread and calls the listener on the UI thread, where
        // the rows are rebuilt and the results list replaces the history list.
        mFilter.filter(getCurrentSearchText(), new Filter.FilterListener() {
            @Override
            public void onFilterComplete(int count) {
                //获取过滤结果
                formatResultData(mFilter.getResultList());
                mSearchListView.setVisibility(View.VISIBLE);
                if(mSearchRecordListview != null){
                    mSearchRecordListview.setVisibility(View.GONE);
                }
                mSearchAdapter.notifyDataSetChangedWithAsyncLoad();
            }
        });
    }

    private String getCurrentSearchText(){
        return mSearchText.getText().toString().trim();
    }


    /**
     * 解析搜索结果，汇总到统一的列表，统一管理,限制单种类型的条数。
     * @param result
     */
    private void formatResultData(List<SearchResultData> result) {
        // result is only checked for null; the rows come from each task's own getSearchResult, in
        // taskHashMap order, and a task with no result or a null list adds nothing.
        if (result != null) {
            mSearchResultData.clear();
            mSearchAdapter.notifyDataSetChanged();
            for (BaseSearchTask searchTask : taskHashMap.values()) {
                List<SearchResultData> dataList = new ArrayList<SearchResultData>();
                if(searchTask == null || searchTask.getSearchResult() == null){
                    continue;
                }
                List<SearchResultData> resultDataList = searchTask.getSearchResult().getResult();
                if (resultDataList == null) {
                    continue;
                }
                for (SearchResultData dataItem : resultDataList) {
                    dataList.add(dataItem);
                }
                String title = searchTask.getTitle();
                if (isMore) {
                    title = "更多" + title;
                }
                pickDataToShow(searchTask, dataList, title);

            }
        }
    }

    /**
     *
     * @param searchTask 搜索任务
     * @param dataList 列表
     * @param title 标题，如联系人　聊天...
     */
    private void pickDataToShow(BaseSearchTask searchTask, List<SearchResultData> dataList, String title) {
        // A task with no matches adds no header, only the optional online-search row.
        if (dataList.isEmpty()) {
            addOnlineViewItem(searchTask,mSearchResultData);
            return;
        }
        int size = dataList.size();
        //单条搜索历史限制条数
        int limit = Integer.MAX_VALUE;
        // With one task, as in "more" mode, every result is shown; with several, each is capped at
        // its getMoreLimit. Example: 5 results and a limit of 3 give a header, 3 results, a "view
        // more" row and then the optional online row.
        if(taskHashMap.size() > 1){
            limit = searchTask.getMoreLimit();
        }

        // 标题项
        SearchResultData searchRecordItem = new SearchResultData(searchTask.getTaskMark(),null);
        searchRecordItem.setExtra(title);
        searchRecordItem.setType(2);
        mSearchResultData.add(searchRecordItem);

        for (int i = 0; i < limit && i < size; i++) {
            mSearchResultData.add(dataList.get(i));
        }
        if (size > limit) {
            // “查看更多”项
            SearchResultData moreRecordItem = new SearchResultData(searchTask.getTaskMark(),null);
            moreRecordItem.setExtra("查看更多" + title);
            moreRecordItem.setType(4);
            mSearchResultData.add(moreRecordItem);
        }
        addOnlineViewItem(searchTask,mSearchResultData);
    }

    private void addOnlineViewItem(BaseSearchTask searchTask,List<SearchResultData> mSearchResultData) {
        // The online row needs both an online inflater and non-empty box text, and it uses the
        // untrimmed text for its label and keyword.
        if(searchTask.getOnlineViewItemInflater() != null){
            String text = mSearchText.getText().toString();
            if(!TextUtils.isEmpty(text)){
                // 在线搜索项
                SearchResultData moreRecordItem = new SearchResultData(searchTask.getTaskMark(),null);
                moreRecordItem.setExtra(searchTask.getOnlineViewItemInflater().getTitle() + text);
                moreRecordItem.setType(8);
                moreRecordItem.setSearchKeyword(text);
                mSearchResultData.add(moreRecordItem);
            }
        }
    }

    private void initSearchUI() {
        if(getView() == null || getActivity() == null){
            return;
        }
        View view = getView();
        mCancelBtn = (Button) view.findViewById(R.id.confirm_search);
        mCancelBtn.setText("取消");
        mCancelBtn.setVisibility(View.VISIBLE);
        mCancelBtn.setOnClickListener(this);

        mBackBtn = (ImageButton) view.findViewById(R.id.back_btn);
        // The back button is shown only in "more" mode, where it finishes the activity launched
        // for that mode.
        if(!isMore){
            mBackBtn.setVisibility(View.GONE);
        }
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        
        fragmentRootView = view.findViewById(R.id.search_fragment_layout);
        mSearchText = (EditText) view.findViewById(R.id.search_key);
        mSearchText.addTextChangedListener(new MyTextWatcher());

        mSearchListView = (ListView) view.findViewById(R.id.search_contacts_listview);
        if(mUserContext != null) {
            mSearchAdapter = new FTSSearchAdapter(getActivity(), mSearchResultData,mUserContext,taskHashMap);
            mSearchListView.setAdapter(mSearchAdapter);
            // 设置滑动顶部或底部没有蓝光黄光
            if (Build.VERSION.SDK_INT >= 9) {
                mSearchListView
                        .setOverScrollMode(ListView.OVER_SCROLL_NEVER);
            }

            mSearchListView.setOnScrollListener(this);
            mSearchListView
                    .setOnItemClickListener(this);

            // Touching the results hides the keyboard; with an empty box the touch is consumed and
            // the search view is closed.
            mSearchListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyBoard();
                    if (TextUtils.isEmpty(mSearchText.getText().toString())) {
                        handleHideSearchView();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    private void initSearchData() {
        if(mUserContext == null){
            return;
        }
        if(getArguments() != null){
            isMore = getArguments().getBoolean(IS_MORE,false);
            // In "more" mode the map is reduced to the one task named by TASK_MARK, taken from
            // SearchTaskManager; if it is missing the map stays empty, because addSearchTask
            // ignores null.
            if(isMore){
                BaseSearchTask searchTask = SearchTaskManager.getSearchTask(getArguments().getString(TASK_MARK,""));
                //重置
                taskHashMap.clear();
                addSearchTask(searchTask);
            }
        }
        else{
            isMore = false;
        }
        mFilter = new FTSSearchFilter();
        for(BaseSearchTask searchTask : taskHashMap.values()){
            // Tasks are initialized and prepare their data only on the main screen, since in
            // "more" mode the shared task already holds its data.
            if(!isMore){
                searchTask.init(new SearchParam(),null);
                //准备数据
                searchTask.prepareData(mUserContext,getActivity());
            }
            mFilter.addSearchTask(searchTask);
        }
    }

    /**
     * 显示软键盘
     */
    private void showKeyBoard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * 隐藏软键盘
     */
    protected void hideKeyBoard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) this.getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.confirm_search) {//取消
            handleHideSearchView();
        }
    }

    private void handleHideSearchView() {
        hideKeyBoard();
        // Shared result data is cleared before the host is told to hide this fragment; with no
        // notify set, nothing more happens.
        FTSSearchResultDataMgr.getInstance().clear();
        if(notify != null) {
            notify.onHideSearchView(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // This fragment listens to both lists, so the source list decides which handler runs.
        if(parent == mSearchListView){
            onSearchListViewItemClick(parent, view, position, id);
        }
        else if(parent == mSearchRecordListview){
            onSearchRecordListViewItemClick(parent, view, position, id);
        }
    }

    private void onSearchListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0 || position >= mSearchResultData.size()) {
            return;
        }
        SearchResultData searchResultData = mSearchResultData.get(position);
        // Type 4 reopens the same activity class in "more" mode with extras under the keys that
        // search and initSearchData read, type 2 (a header) does nothing, type 8 goes to the
        // task's online inflater, and any other type goes to the task's onItemClick.
        if (searchResultData.getType() == 4) {
            Intent intent = new Intent(getActivity(),getActivity().getClass());
            intent.putExtra(EXTRA_KEY_SEARCH_KEYWORD,getCurrentSearchText());
            intent.putExtra(IS_MORE,true);
            intent.putExtra(TASK_MARK,taskHashMap.get(searchResultData.getSearchTaskMark()).getTaskMark());
            getActivity().startActivity(intent);
        }
        else if(searchResultData.getType() == 2){
            return;
        }
        else if(searchResultData.getType() == 8){
            if(taskHashMap.get(searchResultData.getSearchTaskMark()).getOnlineViewItemInflater() != null){
                taskHashMap.get(searchResultData.getSearchTaskMark()).getOnlineViewItemInflater().onItemClick(searchResultData);
            }
        }
        else{
            taskHashMap.get(searchResultData.getSearchTaskMark()).onItemClick(searchResultData);
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When scrolling stops, the adapter loads async content for at most mMaxVisibleCount rows.
        if (scrollState == SCROLL_STATE_IDLE) {
            mSearchAdapter.setMaxVisibleCount(mMaxVisibleCount);
            mSearchAdapter.loadAsyncTask();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mMaxVisibleCount = visibleItemCount > mMaxVisibleCount?visibleItemCount : mMaxVisibleCount;
    }

    /**
     * 客户在处理系统返回键时，需要在Activity的onBackPressed()中调用这个方法。
     */
    public void onBackPressed() {
        handleHideSearchView();
    }

    public void addSearchTask(BaseSearchTask searchTask) {
        if(searchTask != null && searchTask instanceof BaseSearchTask){
            // If SearchTaskManager already holds a task with this mark, that stored instance is
            // used instead of the argument, so screens that share a mark share one task object.
            BaseSearchTask baseTask = SearchTaskManager.getSearchTask(searchTask.getTaskMark());
            if(baseTask == null){
                SearchTaskManager.saveSearchTask(searchTask.getTaskMark(), searchTask);
            }
            else{
                searchTask = baseTask;
            }
            taskHashMap.put(searchTask.getTaskMark(),searchTask);
        }
    }

    private class MyTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // With history enabled, an empty trimmed box shows history instead of searching;
            // otherwise every change, including clearing the box, runs a search.
            if (showSearchRecord && TextUtils.isEmpty(getCurrentSearchText())) {
                showRecordItemList();
                return;
            }
            beginSearch();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    @Override
    public void onPause() {
        // On each pause a non-empty keyword is added to history, the adapter is refreshed and the
        // history is written to file.
        if(showSearchRecord) {
            String keyword = getCurrentSearchText();
            if (!TextUtils.isEmpty(keyword)) {
                FTSSearchRecordMgr.getInstance().addRecordItem(keyword);
                mSearchRedordAdapter.setDataList(FTSSearchRecordMgr.getInstance().getRecordItemList());
            }
            FTSSearchRecordMgr.getInstance().saveToFile();
        }
        super.onPause();
    }

    private void onSearchRecordListViewItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's adapter wraps the header and footer, so position counts the header row; those
        // rows were added with null data, which the null check skips.
        FTSSearchRecordMgr.RecordItem item = (FTSSearchRecordMgr.RecordItem)parent.getAdapter().getItem(position);
        if(item != null) {
            // Loading a history keyword sets the box text, and that starts the search through
            // MyTextWatcher.
            searchImpl(item.data);
        }
    }

    private void initSearchRecordUI() {
        if(getView() == null || getActivity() == null){
            return;
        }
        mSearchRecordListview = (ListView) getView().findViewById(R.id.search_contacts_record);
        mSearchRecordListview.setOnItemClickListener(this);

        View headerView = getActivity().getLayoutInflater().inflate(R.layout.fts_search_record_header_item, mSearchRecordListview, false);
        ((TextView)headerView.findViewById(R.id.title)).setText("历史搜索记录");
        mSearchRecordListview.addHeaderView(headerView,null,false);


        View footerView = getActivity().getLayoutInflater().inflate(R.layout.fts_search_record_footer_item, mSearchRecordListview, false);
        ((TextView)footerView.findViewById(R.id.title)).setText("清空搜索记录");
        mSearchRecordListview.addFooterView(footerView,null,false);

        // Clearing history refreshes the adapter and rechecks visibility, which hides the
        // now-empty list.
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FTSSearchRecordMgr.getInstance().clearAllItem();
                mSearchRedordAdapter.setDataList(FTSSearchRecordMgr.getInstance().getRecordItemList());
                showRecordItemList();
            }
        });

        mSearchRedordAdapter = new FTSSearchRedordAdapter(getActivity(), FTSSearchRecordMgr.getInstance().getRecordItemList(),this);
        mSearchRecordListview.setAdapter(mSearchRedordAdapter);
        mSearchRedordAdapter.notifyDataSetChanged();

        if (Build.VERSION.SDK_INT >= 9) {
            mSearchRecordListview.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
        }
    }

    private void initSearchRecordData() {
        YWIMCore imCore = mUserContext.getIMCore();
        // History is loaded for the current account's wx account.
        FTSSearchRecordMgr.getInstance().init(imCore.getWxAccount());
    }

    public void showRecordItemList() {
        mSearchListView.setVisibility(View.GONE);
        // The count is taken from the history adapter itself, so the header and footer do not keep
        // an empty list visible.
        if(mSearchRedordAdapter.getCount() <= 0){
            mSearchRecordListview.setVisibility(View.GONE);
        }
        else{
            mSearchRecordListview.setVisibility(View.VISIBLE);
        }
    }

    public interface ISearchFragmentNotify{
        void onHideSearchView(Fragment fragment);
    }
}
