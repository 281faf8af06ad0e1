/*
 * Shows the user's trade phrases in a list sized to the saved keyboard height, and tapping a
 * phrase sends it as a text message into the conversation given to newInstance. onCreate fetches
 * the phrases asynchronously from the account's trade phrase manager and writes them into
 * mTradePhraseList. That is the same list object the adapter is built on in onCreateView, so the
 * reply is shown whether it arrives before or after the view exists. A successful fetch is also
 * kept in mCacheTradePhraseList, so a later onCreate on this instance reuses it instead of
 * fetching again.
 */
package com.alibaba.mobileim.ui.chat;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.message.ITradePhrase;
import com.alibaba.mobileim.ui.chat.widget.TradePhraseAdapter;
import com.alibaba.mobileim.utility.IMPrefsTools;

import java.util.ArrayList;
import java.util.List;

public class PhraseListFragment extends Fragment {
    private ListView mPhraseListView;
    private MyOnItemClickListener tradePhraseItemClickListener;
    private BaseAdapter mPhraseAdapter;
    private int keyboardHeight;
    private YWConversation ywConversation;

    public static PhraseListFragment newInstance(YWConversation con){
        Bundle args = new Bundle();
        PhraseListFragment fragment = new PhraseListFragment();
        // The argument bundle stays empty; the conversation is held only in a field of this
        // instance, not in saved state.
        fragment.setArguments(args);
        fragment.setConversation(con);
        return fragment;
    }

    public void setConversation(YWConversation con)
    {
        ywConversation=con;
    }


    /**
     * This list is only cleared and refilled, never reassigned, so the object handed to the
     * adapter is the one that gets updated.
     */
    private List<ITradePhrase> mTradePhraseList = new ArrayList<ITradePhrase>(); // 需要通过异步方式填入
    private List mCacheTradePhraseList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cache is used once: its contents are copied into the list and the field is then
        // cleared.
        if (mCacheTradePhraseList != null) {
            mTradePhraseList.clear();
            mTradePhraseList.addAll(mCacheTradePhraseList);
            mCacheTradePhraseList = null;
        } else if (mTradePhraseList.size() == 0) {
            // Without an account or trade manager, no fetch is made and the list stays empty.
            if (WangXinApi.getInstance().getAccount() != null
                    && WangXinApi.getInstance().getAccount().getTradeManager() != null) {
                WangXinApi.getInstance().getAccount().getTradeManager().getTradePhraseManager()
                        .getTradePhrases(0, 0, 0, 0,
                                new IWxCallback() {

                                    @Override
                                    public void onSuccess(Object... result) {
                                        mTradePhraseList.clear();
                                        // result[0] is cast to a list of phrases without a check.
                                        // The list is cleared first, so a repeated reply replaces
                                        // the contents instead of appending.
                                        mTradePhraseList.addAll((List<ITradePhrase>) result[0]);
                                        mCacheTradePhraseList = (List<ITradePhrase>) result[0];
                                        // The adapter is null when the reply arrives before
                                        // onCreateView; the adapter created there then picks up
                                        // the already filled list.
                                        if (mPhraseAdapter != null) {
                                            mPhraseAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    @Override
                                    public void onError(int code, String info) {
                                    }

                                    @Override
                                    public void onProgress(int progress) {
                                    }
                                });
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mPhraseListView = (ListView) inflater.inflate(R.layout.chatting_detail_phrase_list, container, false);
        keyboardHeight = IMPrefsTools.getIntPrefs(getContext(), "replybar_keybord_height");
        // A value of 0 keeps the layout's own height.
        if (keyboardHeight != 0) {
            mPhraseListView.getLayoutParams().height = keyboardHeight;
        }

        mPhraseAdapter = new TradePhraseAdapter(getActivity(), mTradePhraseList,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    }
                });
        tradePhraseItemClickListener = new MyOnItemClickListener();
        mPhraseListView.setAdapter(mPhraseAdapter);
        mPhraseListView.setOnItemClickListener(tradePhraseItemClickListener);
        mPhraseAdapter.notifyDataSetChanged();

        mPhraseListView.setVisibility(View.VISIBLE);


        return mPhraseListView;
    }

    class MyOnItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // Ignores positions outside the list and phrases that are null or empty.
            if (mTradePhraseList!=null&&(position>=0&&position<mTradePhraseList.size())
                    &&!TextUtils.isEmpty(mTradePhraseList.get(position).getPhrase())) {
                String textContent=mTradePhraseList.get(position).getPhrase();
                // If no conversation was set, a tap does nothing.
                if (ywConversation!=null)
                {
                    ywConversation.getMessageSender().sendMessage(YWMessageChannel.createTextMessage(textContent),
                            120, null);
                }
            }
        }
    }
}
