/*
 * Shows search results for a keyword as cards in a list that loads more when pulled up.
 * onCreateView builds the list and reads the keyword from the fragment arguments. It then sets the
 * tip text and loads the first page through initData, and refresh repeats those two steps for a
 * new keyword. The first load stores the keyword and replaces the shared items list; each later
 * pull-up requests the next page and appends to that list. Presenter callbacks post to a
 * main-thread Handler before they change the list, the adapter or the refresh view, and touches on
 * the root or empty view hide the soft keyboard.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshListView;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist.ActivityCard;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist.CardData;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist.IlifecardlistResponse;
import com.alibaba.mobileim.gingko.presenter.lightservice.LsCardPresenter;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.ui.lightservice.adapter.LsSearchResultAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LsSearchResultFragment extends Fragment implements View.OnTouchListener, AdapterView.OnItemClickListener {

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private TextView mTextTip;
    private Activity mActivity;
    private LsSearchResultAdapter mLsSearchResultAdapter;
    /**
     * Next page number to request: initData resets it to 1 and sets it to 2 once the first page
     * returns, and each successful pull-up raises it by one, even when that page is empty.
     */
    private int mCurrentPage = 1;
    /**
     * The one list instance the adapter shows; initData clears and refills it, while pull-up only
     * appends to it.
     */
    private List<CardData> items = new ArrayList<CardData>();
    /**
     * Keyword from the last initData call, reused by every pull-up request so later pages match
     * the first.
     */
    private String mSearchContent;
    private static final int PAGE_SIZE = 10;
    /**
     * Bound to the main looper so presenter callbacks, whatever thread they arrive on, can update
     * views safely.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ls_search_result_layout, container, false);
        // Any touch on the root view hides the keyboard; onTouch returns false, so the touch still
        // reaches the views below.
        view.setOnTouchListener(this);
        mActivity = getActivity();
        mTextTip = (TextView) view.findViewById(R.id.text_tip);
        mPullToRefreshListView = (PullToRefreshListView)view.findViewById(R.id.pulltorefresh_listview);
        View emptyView = view.findViewById(R.id.empty_view);
        emptyView.setOnTouchListener(this);
        mListView = mPullToRefreshListView.getRefreshableView();
        // Colour 0 is fully transparent, so the selector, the divider and the cache colour hint
        // draw nothing and leave only the gap between rows.
        mListView.setSelector(new ColorDrawable(0));
        // 10dp converted to pixels for the current screen density, used as the blank gap between
        // cards.
        int dividerHeight = CommonUtil.dip2px(mActivity, 10);
        mListView.setDivider(new ColorDrawable(0));
        mListView.setDividerHeight(dividerHeight);
        mListView.setCacheColorHint(0);
        mLsSearchResultAdapter =  new LsSearchResultAdapter(mActivity);

        // Shown by the ListView while the adapter has no items; it also hides the keyboard when
        // touched.
        mListView.setEmptyView(emptyView);

        mListView.setAdapter(mLsSearchResultAdapter);
        mListView.setOnItemClickListener(this);


        setLoadMoreLogic();

        // getArguments() is dereferenced directly, so the fragment must be created with arguments;
        // with an empty keyword no request is made and the empty view stays.
        if (!TextUtils.isEmpty(getArguments().getString("search_content_key"))) {
            setTextForTip(getArguments().getString("search_content_key"));
            initData(getArguments().getString("search_content_key"));
        }

        return view;
    }

    private void setLoadMoreLogic() {
        // Loading more stays off until initData gets a non-empty first page.
        mPullToRefreshListView.setDisableRefresh(true);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
        mPullToRefreshListView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener2() {
                    @Override
                    public void onPullDownToRefresh() {
                    }

                    @Override
                    public void onPullUpToRefresh() {
                        // The title filter is sent only when a keyword exists; card_types "4" is
                        // the same type that onItemClick opens.
                        Map<String,String> searchMap=new HashMap<>();
                        if (!TextUtils.isEmpty(mSearchContent)) {
                            searchMap.put("title",mSearchContent);
                        }
                        searchMap.put("card_types","4");
                        LsCardPresenter.getInstance().queryCardListForQuickEntry(mCurrentPage, PAGE_SIZE, 0,searchMap, new IWxCallback() {
                            public void onSuccess(final Object... result) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The refresh indicator is closed before the response is
                                        // checked, so it ends even when the result is unusable.
                                        mPullToRefreshListView.onRefreshComplete(false, true);

                                        // Only a single-element result holding an
                                        // IlifecardlistResponse is used; otherwise the page number
                                        // stays put. For example, with mCurrentPage at 2, a valid
                                        // reply requests page 2 and leaves 3.
                                        if (result != null && result.length == 1 && result[0] instanceof IlifecardlistResponse) {
                                            List<CardData> cardDataList = ((IlifecardlistResponse) result[0]).getCardDataList();
                                            mCurrentPage++;
                                            if (cardDataList != null && cardDataList.size() > 0) {
                                                // New cards go on the end of the shared list, which
                                                // is passed back to the adapter before it is
                                                // notified.
                                                items.addAll(cardDataList);
                                                mLsSearchResultAdapter.setDataList(items);
                                                mLsSearchResultAdapter.notifyDataSetChanged();

                                            }

                                        }

                                    }
                                });
                            }

                            public void onError(final int errCode, String info) {
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        // On failure only the indicator is closed; mCurrentPage is
                                        // unchanged, so the next pull asks for the same page
                                        // again.
                                        mPullToRefreshListView.onRefreshComplete(false, false);
                                    }
                                });

                            }

                            @Override
                            public void onProgress(int i) {

                            }
                        });

                    }
                });

    }

    private void setTextForTip(String searchContent){
        if (!TextUtils.isEmpty(searchContent)){
            // The keyword fills the format string, but the span colours characters 0 to length of
            // the keyword, e.g. 0–3 for "tea". That highlights the keyword only when the resource
            // puts it first.
            String tip = String.format(getString(R.string.search_result_tip),searchContent);
            SpannableString spannableString = new SpannableString(tip);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#525252")), 0, searchContent.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTextTip.setText(spannableString);
        }
    }

    private void initData(String searchContent) {
        // Saved before the request so pull-ups use this keyword even while the first page is still
        // loading.
        mSearchContent = searchContent;
        Map<String,String> searchMap=new HashMap<>();
        searchMap.put("title",searchContent);
        searchMap.put("card_types","4");
        // Reset so a new search always starts from page 1 rather than continuing the old paging.
        mCurrentPage=1;
        LsCardPresenter.getInstance().queryCardListForQuickEntry(mCurrentPage, PAGE_SIZE, 0,searchMap, new IWxCallback() {
            @Override
            public void onSuccess(final Object... i) {
                if (i!=null&&i.length==1&&i[0] instanceof IlifecardlistResponse){
                    final List<CardData> cardList = ((IlifecardlistResponse) i[0]).getCardDataList();
                    mCurrentPage=2;//第一页 ，后续分页的从第二页开始
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A non-empty page turns loading more on and replaces the old results.
                            // An empty page turns it off and clears the list, so the empty view
                            // appears.
                            if (cardList!=null&&cardList.size()>0) {
                                mPullToRefreshListView.setDisableRefresh(false);
                                items.clear();
                                items.addAll(cardList);
                                mLsSearchResultAdapter.setDataList(items);
                                mLsSearchResultAdapter.notifyDataSetChanged();
                            }else {
                                mPullToRefreshListView.setDisableRefresh(true);
                                items.clear();
                                mLsSearchResultAdapter.setDataList(items);
                                mLsSearchResultAdapter.notifyDataSetChanged();
                            }
                        }
                    });

                }

            }

            @Override
            public void onError(int code, String info) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After a failed first load, loading more is turned off; whatever items
                        // are already shown stay on screen.
                        mPullToRefreshListView.setDisableRefresh(true);
                    }
                });
            }

            @Override
            public void onProgress(int i) {

            }
        });


    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Adapter items are looked up below the list's header rows.
        Object item = mLsSearchResultAdapter.getItem(position - mListView.getHeaderViewsCount());
        // Only cards of type "4" open a detail screen; the cast assumes such cards carry an
        // ActivityCard, and a null card is ignored.
        if (item instanceof CardData){
            CardData cardData = (CardData)item;
            if ("4".equals(cardData.getType())){
                ActivityCard activityCard = (ActivityCard)cardData.getCard();
                if (activityCard!=null){
                    LsTransGate.viewLsActivityDetail(mActivity,activityCard.getActivityId(),activityCard.getOwnerId());
                }
            }
        }
    }

    /**
     * 键盘隐藏
     */
    public void hideInputMethod(){
        // The window token comes from the focused view, so hiding is attempted only when the input
        // method is active and something has focus.
        InputMethodManager inputMethodManager=(InputMethodManager)mActivity
                .getSystemService(mActivity.INPUT_METHOD_SERVICE);
        if(inputMethodManager.isActive() && mActivity.getCurrentFocus() != null){
            inputMethodManager.hideSoftInputFromWindow(mActivity.
                    getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        hideInputMethod();
        return false;
    }

    /**
     * Entry point for a new search from outside: it updates the tip and reloads from page 1,
     * replacing the current results on success.
     */
    public void refresh(String keyword) {
        setTextForTip(keyword);
        initData(keyword);
    }
}
