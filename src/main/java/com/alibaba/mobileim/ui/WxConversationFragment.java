/*
 * Base fragment that lists the conversations of an IM kit's conversation service. Each
 * customisable step is first offered to the ConversationFragmentPointcutManager from
 * getPointcutManager. The kit comes from the inherited user context or, for wx accounts without
 * one, from WangXinApi; with no kit the list stays empty. mConversations is the one copy the
 * adapter reads. refreshList rebuilds it from the service on activity creation, on resume and
 * whenever the conversation listener fires, each time on the main thread. Taps open a chat unless
 * the manager takes them, and long presses show a top/delete menu extended by the manager.
 */
package com.alibaba.mobileim.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWAccountType;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.AdviceObjectInitUtil;
import com.alibaba.mobileim.aop.AspectConversationFragment;
import com.alibaba.mobileim.aop.PointCutEnum;
import com.alibaba.mobileim.aop.internal.ConversationFragmentPointcutManager;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.IYWConversationListener;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationManager;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWP2PConversationBody;
import com.alibaba.mobileim.conversation.YWTribeConversationBody;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.sdk.android.support.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表Fragment的基类，列出当前账号的会话，定制由CONVERSATION_FRAGMENT_POINTCUT登记的Advice提供
 */
public abstract class WxConversationFragment extends AspectConversationFragment implements IYWConversationFragment {

    /**
     * This handler is bound to the main looper, so listener updates reach mConversations and the
     * adapter on the main thread whatever thread calls onItemUpdated. onDestroy clears its pending
     * posts.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<YWConversation> mConversations = new ArrayList<YWConversation>();
    private YWIMKit mIMKit;
    private YWConversationManager mConversationManager;
    private ListView mListView;
    private ConversationAdapter mAdapter;

    /**
     * Every update reloads the whole list rather than a single item.
     */
    private final IYWConversationListener mConversationListener = new IYWConversationListener() {
        @Override
        public void onItemUpdated() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshList();
                }
            });
        }
    };

    /**
     * @return 会话列表所属账号的类型
     */
    public abstract YWAccountType getAccountType();

    public String getPageName() {
        return "WxConversationFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Advice registration runs first in onCreate, before any view is built and before any
        // pointcut manager call in this class.
        AdviceObjectInitUtil.initAdvice(PointCutEnum.CONVERSATION_FRAGMENT_POINTCUT, this);
        // The user context takes precedence. The WangXinApi kit is used only for wx accounts
        // without a context, and other account types leave mIMKit and mConversationManager null.
        if (mUserContext != null) {
            mIMKit = mUserContext.getIMKit();
        } else if (getAccountType() == YWAccountType.wx) {
            mIMKit = WangXinApi.getInstance().getIMKit();
        }
        if (mIMKit != null) {
            mConversationManager = mIMKit.getConversationService();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ConversationFragmentPointcutManager manager = getPointcutManager();
        View view = inflater.inflate(R.layout.aliwx_conversation_fragment, container, false);
        // 0 means no custom background, so the layout's own background stays.
        int bgResId = manager.getCustomBackgroundResId();
        if (bgResId != 0) {
            view.setBackgroundResource(bgResId);
        }
        FrameLayout titleContainer = (FrameLayout) view.findViewById(R.id.aliwx_conversation_title);
        // The title container is hidden when the title should be hidden or when no custom title is
        // supplied.
        View title = needHideTitleView(this) ? null : getCustomConversationListTitle();
        if (title != null) {
            titleContainer.addView(title);
        } else {
            titleContainer.setVisibility(View.GONE);
        }
        mListView = (ListView) view.findViewById(R.id.aliwx_conversation_list);
        // A custom empty view replaces the container's children. The container itself always
        // serves as the list's empty view and shows whenever the adapter has no rows.
        View emptyView = manager.getCustomEmptyViewInConversationUI(getActivity());
        FrameLayout emptyContainer = (FrameLayout) view.findViewById(R.id.aliwx_conversation_empty);
        if (emptyView != null) {
            emptyContainer.removeAllViews();
            emptyContainer.addView(emptyView);
        }
        mListView.setEmptyView(emptyContainer);
        manager.advInit(getActivity(), mListView);
        // If the manager gives no search view, a plain padded TextView with the search string is
        // used; either way a tap calls onBeginSearch. The header is added before setAdapter, which
        // older Android releases require.
        if (manager.enableSearchConversations(this)) {
            View.OnClickListener search = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manager.onBeginSearch(WxConversationFragment.this);
                }
            };
            View searchView = manager.getCustomSearchView(this, search);
            if (searchView == null) {
                TextView searchText = new TextView(getActivity());
                searchText.setText(R.string.search);
                searchText.setPadding(24, 16, 24, 16);
                searchText.setOnClickListener(search);
                searchView = searchText;
            }
            mListView.addHeaderView(searchView);
        }
        mAdapter = new ConversationAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Positions include the header. The search header yields a null item, so the
                // instanceof check ignores taps on it.
                Object item = parent.getItemAtPosition(position);
                if (item instanceof YWConversation) {
                    openConversation((YWConversation) item);
                }
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (!(item instanceof YWConversation)) {
                    return false;
                }
                // The manager returns true to take over a long press; otherwise the default menu
                // shows. Either way a conversation row consumes the press, and non-conversation
                // rows do not.
                if (!manager.onConversationItemLongClick(WxConversationFragment.this, (YWConversation) item)) {
                    showConversationMenu((YWConversation) item);
                }
                return true;
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ConversationFragmentPointcutManager manager = getPointcutManager();
        // The listener is registered before the first load, so an update that arrives during the
        // load still posts another refresh.
        manager.onActivityCreated_(savedInstanceState, this);
        if (mConversationManager != null) {
            mConversationManager.addConversationListener(mConversationListener);
        }
        refreshList();
        // A positive distance scrolls so that list position 0 (the header, if any) starts that
        // many pixels above the top. For example, 48 hides the first 48 pixels. onInitFinished
        // runs last, after the first load and the scroll.
        int distance = manager.getInitScrollDistance(this);
        if (distance != 0) {
            mListView.setSelectionFromTop(0, -distance);
        }
        manager.onInitFinished(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPointcutManager().onResume_(this);
        getPointcutManager().advShow();
        getPointcutManager().advPlay();
        // Reloads on every resume, in addition to the listener updates.
        refreshList();
    }

    @Override
    public void onPause() {
        super.onPause();
        getPointcutManager().advHidden();
    }

    @Override
    public void onDestroy() {
        // Removing the listener and every pending post here keeps refreshList from running after
        // the fragment is destroyed.
        if (mConversationManager != null) {
            mConversationManager.removeConversationListener(mConversationListener);
        }
        mHandler.removeCallbacksAndMessages(null);
        getPointcutManager().destoryAdv();
        getPointcutManager().onDestroy_(this);
        super.onDestroy();
    }

    /**
     * 列表滚动到当前位置之后的下一个有未读消息的会话，到底后从头找起
     */
    public void scrollToNextUnread() {
        if (mListView == null || mConversations.isEmpty()) {
            return;
        }
        // List positions include header views, so indexes into mConversations are shifted by the
        // header count in both directions.
        int headers = mListView.getHeaderViewsCount();
        // When a header is the first visible row, first clamps to -1 and the search starts at
        // index 0. Example: with 5 conversations and conversation 3 the first visible, indexes 4,
        // 0, 1, 2 and 3 are checked in that order. If none has unread messages, nothing scrolls.
        int first = Math.max(mListView.getFirstVisiblePosition() - headers, -1);
        int size = mConversations.size();
        for (int i = 1; i <= size; i++) {
            int index = (first + i) % size;
            if (mConversations.get(index).getUnreadCount() > 0) {
                mListView.setSelection(index + headers);
                return;
            }
        }
    }

    /**
     * The list is cleared first, so with no service or a null list the adapter shows no rows.
     */
    private void refreshList() {
        mConversations.clear();
        if (mConversationManager != null) {
            List<YWConversation> list = mConversationManager.getConversationList();
            if (list != null) {
                mConversations.addAll(list);
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void openConversation(YWConversation conversation) {
        ConversationFragmentPointcutManager manager = getPointcutManager();
        // The fallbacks run in order. The manager's onItemClick may consume the tap; otherwise the
        // manager's intent is used; otherwise a kit chat intent is built for P2P and tribe
        // conversations. If there is still no intent, for example for other types or with no kit,
        // onCustomConversationItemClick receives the conversation.
        if (manager.onItemClick(this, conversation)) {
            return;
        }
        Intent intent = manager.getConversationItemClickIntent(this, conversation);
        if (intent == null && mIMKit != null) {
            YWConversationType type = conversation.getConversationType();
            if (type == YWConversationType.P2P) {
                IYWContact contact = ((YWP2PConversationBody) conversation.getConversationBody()).getContact();
                intent = mIMKit.getChattingActivityIntent(contact.getUserId(), contact.getAppKey());
            } else if (type == YWConversationType.Tribe) {
                long tribeId = ((YWTribeConversationBody) conversation.getConversationBody()).getTribe().getTribeId();
                intent = mIMKit.getTribeChattingActivityIntent(tribeId);
            }
        }
        if (intent != null) {
            startActivity(intent);
        } else {
            manager.onCustomConversationItemClick(conversation);
        }
    }

    /**
     * The long-press menu: put on (or off) top, delete, then the items that the customisation adds.
     */
    private void showConversationMenu(final YWConversation conversation) {
        // Menu positions are fixed: 0 toggles top, 1 deletes, and 2 onward are the custom items in
        // the manager's order. The click handler below depends on that layout.
        final List<String> items = new ArrayList<String>();
        items.add(getString(conversation.isTop() ? R.string.conversation_untop : R.string.conversation_top));
        // The delete label is the first entry of cvs_array.
        items.add(getResources().getStringArray(R.array.cvs_array)[0]);
        List<String> custom = getPointcutManager().getCustomConversationLongClickMenuList(conversation);
        if (custom != null) {
            items.addAll(custom);
        }
        new AlertDialog.Builder(getActivity()).setTitle(getConversationName(conversation))
                .setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no conversation service, every menu tap is ignored.
                        if (mConversationManager == null) {
                            return;
                        }
                        // Item 0 removes or sets top according to isTop() at tap time. Custom
                        // items are handed back with their label text.
                        if (which == 0 && conversation.isTop()) {
                            mConversationManager.removeTopConversation(conversation);
                        } else if (which == 0) {
                            mConversationManager.setTopConversation(conversation);
                        } else if (which == 1) {
                            mConversationManager.deleteConversation(conversation);
                        } else {
                            getPointcutManager().onCustomConversationItemLongClick(WxConversationFragment.this,
                                    conversation, items.get(which));
                        }
                    }
                }).show();
    }

    private String getConversationName(YWConversation conversation) {
        ConversationFragmentPointcutManager manager = getPointcutManager();
        // Each source is used only when the previous one is empty: manager V2 name, manager custom
        // name, the contact's show name or user id for P2P, the tribe name for tribes, and finally
        // the conversation id.
        String name = manager.getConversationNameV2(conversation);
        if (TextUtils.isEmpty(name)) {
            name = manager.getCustomConversationName(conversation);
        }
        if (TextUtils.isEmpty(name)) {
            if (conversation.getConversationType() == YWConversationType.P2P) {
                IYWContact contact = ((YWP2PConversationBody) conversation.getConversationBody()).getContact();
                name = TextUtils.isEmpty(contact.getShowName()) ? contact.getUserId() : contact.getShowName();
            } else if (conversation.getConversationType() == YWConversationType.Tribe) {
                name = ((YWTribeConversationBody) conversation.getConversationBody()).getTribe().getTribeName();
            }
        }
        return TextUtils.isEmpty(name) ? conversation.getConversationId() : name;
    }

    private class ConversationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mConversations.size();
        }

        @Override
        public Object getItem(int position) {
            return mConversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids change whenever the list is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            YWConversation conversation = mConversations.get(position);
            ConversationFragmentPointcutManager manager = getPointcutManager();
            // A recycled view carrying the default item id is not passed to the custom provider.
            // Likewise, a recycled custom view is not reused by the default layout below; a new
            // default item is inflated instead.
            View recycled = convertView != null && convertView.getId() != R.id.aliwx_conversation_item ? convertView : null;
            View customView = manager.getCustomConversationView(getActivity(), conversation, recycled, parent);
            if (customView != null) {
                return customView;
            }
            if (convertView == null || convertView.getId() != R.id.aliwx_conversation_item) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.aliwx_conversation_item, parent, false);
            }
            TextView name = (TextView) convertView.findViewById(R.id.aliwx_conversation_name);
            TextView content = (TextView) convertView.findViewById(R.id.aliwx_conversation_content);
            TextView unread = (TextView) convertView.findViewById(R.id.aliwx_conversation_unread);
            name.setText(getConversationName(conversation));
            // The manager receives the name TextView after the default text is set, so it can
            // restyle or replace it.
            manager.getCustomConversationTitleView(WxConversationFragment.this, conversation, name);
            content.setText(conversation.getLatestContent());
            int count = conversation.getUnreadCount();
            unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            // A zero count hides the badge, and counts above 99 are capped, so 150 shows as "99+".
            unread.setText(count > 99 ? "99+" : String.valueOf(count));
            if (conversation.isTop()) {
                // Top rows use the manager's colour string through Color.parseColor, which throws
                // IllegalArgumentException on an unparsable string. Other rows reset the
                // background to none, because a recycled view may still carry a top colour.
                convertView.setBackgroundColor(Color.parseColor(manager.getCustomTopConversationBgColor()));
            } else {
                convertView.setBackgroundResource(0);
            }
            return convertView;
        }
    }
}
