/*
 * Drives a horizontal GIF strip above the chat input bar. The RecyclerView is inflated from a
 * ViewStub on first use. Searches and the trending request go through GifSearchManager with a
 * callback tagged by its query. Results are applied on the main thread only while that query is
 * still the latest one and the strip is visible. Trigger keywords come from a comma-separated
 * server config value, and net-search mode is a flag the caller toggles. Tapping an item sends it
 * as a GIF message without a bubble, clears the input and hides the strip, which also leaves
 * net-search mode.
 */
package com.alibaba.mobileim.kit.gifseach.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.config.ConfigManager;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.kit.chat.widget.ChattingReplayBar;
import com.alibaba.mobileim.kit.gifseach.adapter.GifSearchAdapter;
import com.alibaba.mobileim.kit.gifseach.adapter.OnRecyclerViewItemClickListener;
import com.alibaba.mobileim.kit.gifseach.model.GifModel;
import com.alibaba.mobileim.lib.presenter.account.Account;
import com.alibaba.sdk.android.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 输入栏上方的gif搜索条：输入命中关键词时搜一次，或进入网络搜索模式后按输入内容搜，点一张即发送
 */
public class GifSearchPresenter {

    /**
     * Every request asks for page 1 with 20 items.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Size variant passed to keyword searches; the trending request takes no such argument.
     */
    private static final String FILE_SIZE = "medium";

    private final NormalChattingDetailPresenter mPresenter;
    private final ChattingReplayBar mChattingReplayBar;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Exact-match trigger words. The keys are trimmed but the tested text is not, so "cat" matches
     * while " cat" and "cats" do not.
     */
    private final Set<String> mKeywords = new HashSet<String>();
    /**
     * The same list object is handed to the adapter and read back on item clicks; it is changed
     * only on the main thread inside ResultCallback.
     */
    private final List<GifModel> mGifs = new ArrayList<GifModel>();
    private RecyclerView mGifListView;
    private GifSearchAdapter mAdapter;
    private boolean mSearchNetGif;
    /**
     * Query of the latest request, or null when the latest request was for trending.
     * ResultCallback compares against it to drop stale results.
     */
    private String mLastQuery;

    public GifSearchPresenter(NormalChattingDetailPresenter presenter, ChattingReplayBar chattingReplayBar) {
        mPresenter = presenter;
        mChattingReplayBar = chattingReplayBar;
    }

    /**
     * 触发gif搜索的关键词，来自服务端配置，以逗号分隔
     */
    public void initExpressionSearchKey(Account account) {
        // Clearing first makes a reload replace the old set. For example, "a, b,,c" yields a, b
        // and c, and the empty piece is skipped.
        mKeywords.clear();
        String keys = ConfigManager.getConfig(account.getLid(), "im.common", "expression_search_keys");
        if (!TextUtils.isEmpty(keys)) {
            for (String key : keys.split(",")) {
                if (!TextUtils.isEmpty(key.trim())) {
                    mKeywords.add(key.trim());
                }
            }
        }
    }

    public boolean containKeyword(String text) {
        return mKeywords.contains(text);
    }

    public boolean isSearchNetGif() {
        return mSearchNetGif;
    }

    /**
     * 进入或退出网络搜索模式，此模式下输入的内容都用来搜gif
     */
    public void startSearchGifs(boolean isNetSearch) {
        mSearchNetGif = isNetSearch;
    }

    public void searchGif(Activity activity, View parent, String text) {
        search(activity, parent, text);
    }

    public void searchKeyword(Activity activity, View parent, String keyword) {
        search(activity, parent, keyword);
    }

    /**
     * 没有搜索词时显示最热的gif
     */
    public void showDefaultGifSearchView(Activity activity, View parent, boolean refresh) {
        // Nothing happens if the stub cannot be found.
        if (!initView(activity, parent)) {
            return;
        }
        mGifListView.setVisibility(View.VISIBLE);
        // Keeps what is shown when no refresh is forced, the last request was trending and there
        // are results. A keyword search in between forces a new trending request.
        if (!refresh && mLastQuery == null && !mGifs.isEmpty()) {
            return;
        }
        // Clearing the query turns the results of any earlier keyword search into stale results.
        mLastQuery = null;
        // The timestamp is in seconds.
        GifSearchManager.getInstance().searchTrending(1, PAGE_SIZE, System.currentTimeMillis() / 1000,
                new ResultCallback(null));
    }

    public void hideGifSearchView() {
        mSearchNetGif = false;
        if (mGifListView != null) {
            mGifListView.setVisibility(View.GONE);
        }
    }

    private void search(Activity activity, View parent, String query) {
        // Empty queries are ignored and the strip is not shown.
        if (TextUtils.isEmpty(query) || !initView(activity, parent)) {
            return;
        }
        mGifListView.setVisibility(View.VISIBLE);
        // Set before the request, so any older result still in flight is rejected.
        mLastQuery = query;
        GifSearchManager.getInstance().searchGif(query, 1, PAGE_SIZE, FILE_SIZE, System.currentTimeMillis() / 1000, 0,
                new ResultCallback(query));
    }

    private boolean initView(Activity activity, View parent) {
        // Inflation happens once. Later calls reuse the view, so the parent they pass is not
        // consulted.
        if (mGifListView == null) {
            ViewStub stub = (ViewStub) parent.findViewById(R.id.gif_search_stub);
            if (stub == null) {
                return false;
            }
            mGifListView = (RecyclerView) stub.inflate();
            mGifListView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            mAdapter = new GifSearchAdapter(activity, mGifs);
            mAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The position indexes mGifs, the list the adapter displays.
                    sendGif(mGifs.get(position));
                }
            });
            mGifListView.setAdapter(mAdapter);
        }
        return true;
    }

    private void sendGif(GifModel gif) {
        YWMessage message = YWMessageChannel.createGifImageMessage(gif.getMain(), gif.getMain(), gif.getWidth(),
                gif.getHeight(), gif.getSize());
        ((Message) message).setShowType(YWEnum.MessageShowType.WITHOUT_BUBBLE);
        ((Message) message).setLocalMessageFromType("TaoGif");
        // The message is marked to show without a bubble and tagged with a local origin before it
        // is sent.
        mPresenter.sendMessage(message);
        // Clears the typed query, then hides the strip, which also ends net-search mode.
        if (mChattingReplayBar.getInputEditTextView() != null) {
            mChattingReplayBar.getInputEditTextView().setText("");
        }
        hideGifSearchView();
    }

    /**
     * 结果在后台线程回来，只显示仍是最后一次搜索的结果
     */
    private class ResultCallback implements IWxCallback {

        /**
         * Query this callback was created for, or null for trending. TextUtils.equals treats two
         * nulls as equal, so trending results match a null mLastQuery.
         */
        private final String mQuery;

        ResultCallback(String query) {
            mQuery = query;
        }

        @Override
        public void onSuccess(final Object... result) {
            // Results are applied on the main thread because they touch the list and the adapter.
            mHandler.post(new Runnable() {
                @Override
                @SuppressWarnings("unchecked")
                public void run() {
                    // Drops the result if a newer request changed mLastQuery, or if the strip is
                    // gone or hidden.
                    if (!TextUtils.equals(mQuery, mLastQuery) || mGifListView == null
                            || mGifListView.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    mGifs.clear();
                    // The first result value is cast to the list of GifModel.
                    mGifs.addAll((List<GifModel>) result[0]);
                    mAdapter.notifyDataSetChanged();
                    // An empty result hides the strip entirely.
                    mGifListView.setVisibility(mGifs.isEmpty() ? View.GONE : View.VISIBLE);
                }
            });
        }

        /**
         * Errors are ignored, and the strip keeps whatever it showed.
         */
        @Override
        public void onError(int code, String info) {
        }

        @Override
        public void onProgress(int progress) {
        }
    }
}
