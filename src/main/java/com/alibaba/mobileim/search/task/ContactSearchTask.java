/*
 * Supplies the contact section of a full-text search: it gathers candidate contacts once, filters
 * them by keyword, and renders and opens each hit. prepareData must run first, since it stores the
 * user context, core and Android context and builds initDataContact. doSearchImpl then matches
 * only against that snapshot, so contacts added later are not found until prepareData runs again.
 * inflateView and onItemClick use the stored context and cast each result to Contact, so results
 * are expected to come from this task's own data.
 */
package com.alibaba.mobileim.search.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.contact.IYWDBContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.contact.AbstractContact;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.lib.model.contact.Contact;
import com.alibaba.mobileim.lib.presenter.conversation.Conversation;
import com.alibaba.mobileim.gingko.presenter.search.SearchResultData;
import com.alibaba.mobileim.search.task.tool.PinYinMatchHelper;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.support.R;
import com.alibaba.mobileim.utility.IMPrefsTools;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import com.alibaba.mobileim.search.SearchParam;

public class ContactSearchTask extends BaseSearchTask {

    protected ContactHeadParser mHelper;
    protected Context mContext;
    /**
     * Candidate list built by prepareData, with recent single-chat partners first and then cached
     * contacts; searching reads this list only.
     */
    protected List<SearchResultData> initDataContact;
    protected UserContext mUserContext;
    protected YWIMCore mYWIMCore;
    /**
     * Reused across setupViewContent calls to build the nick-and-ID label without allocating a new
     * builder each time.
     */
    private StringBuilder tempSB;

    public ContactSearchTask() {
        title = "联系人";
    }


    @Override
    public void prepareData(UserContext userContext, Context context) {
        mUserContext = userContext;
        mYWIMCore = mUserContext.getIMCore();
        mContext = context;
        // With a non-Activity context the header parser stays null.
        if (mHelper == null && mContext instanceof Activity) {
            mHelper = new ContactHeadParser((Activity) mContext, null, mUserContext);
        }

        initDataContact = new ArrayList<>();
        //--做基础数据初始化，从cache中取Contact--//
        List<AbstractContact> contactList = new ArrayList<>();
        List<String> existList = new ArrayList<>();
        List<IYWDBContact> contacts = null;
        if (mYWIMCore != null && mYWIMCore.getContactManager() != null) {
            contacts = mYWIMCore.getContactService().getContactsFromCache();
            // Contacts whose lid ends with the fixed suffix are left out, and an empty lid always
            // passes. The check is on lid rather than ID. Kept IDs go into existList so the same
            // people are not added again from conversations.
            for (IYWDBContact contact : contacts) {
                if (TextUtils.isEmpty(((AbstractContact) contact).getLid()) ||
                        !((AbstractContact) contact).getLid().endsWith("\u5c0f\u65fa\u673a\u5668\u4eba")) {//判断lid判断而非id
                    contactList.add(((AbstractContact) contact));
                    existList.add(contact.getUserId());
                }
            }
        }

        //把聊天好友加为初始化数据
        List<YWConversation> conversationList = mYWIMCore.getConversationService().getConversationList();
        //把聊天好友放入列表中，用于初始化显示
        for (int i = conversationList.size() - 1; i >= 0; i--) {
            Conversation conv = (Conversation) conversationList.get(i);
            if (conv.isP2PConversation()) {
                String shortUserID = AccountUtils.getShortUserID(conv.getConversationId());
                AbstractContact contact = null;
                if (mYWIMCore.getContactManager() != null) {
                    contact = ((AbstractContact) mYWIMCore.getContactManager().getWXIMContact(shortUserID));
                    if ((TextUtils.isEmpty(contact.getLid()) || !contact.getLid().endsWith("\u5c0f\u65fa\u673a\u5668\u4eba"))//判断lid而非id
                            && !existList.contains(contact.getUserId())) {
                        // Walking conversations from last to first and inserting each at index 0
                        // keeps their original order at the head of the list; e.g. conversations
                        // A, B, C yield A, B, C followed by the cached contacts.
                        contactList.add(0, contact);
                    }
                }
            }
        }

        for (Object cc : contactList) {
            // The loop variable is cast to ISearchable, so every contact placed in the list must
            // implement it.
            SearchResultData searchData = new SearchResultData(getTaskMark(), (ISearchable) cc);
            initDataContact.add(searchData);
        }
    }


    @Override
    public List<SearchResultData> doSearchImpl() {
        List<SearchResultData> realData = doSearch(getSearchParam());
        return realData;
    }

    /**
     * Results keep the order of initDataContact, so recent chat partners are listed before other
     * contacts.
     */
    private List<SearchResultData> doSearch(SearchParam searchParam) {
        List<SearchResultData> results = new ArrayList<>();
        String keyword = searchParam.getKeyword();

        List<SearchResultData> source = initDataContact;

        findMatched(results, source, keyword);

        return results;

    }


    private void findMatched(List<SearchResultData> results, List<? extends SearchResultData> source, String keyword) {
        // A null, empty or whitespace-only keyword yields no results rather than every contact.
        if (source == null || source.isEmpty() || TextUtils.isEmpty(keyword) || TextUtils.isEmpty(keyword.trim())) {
            return;
        }

        // Each ID is tested once; a later entry with the same ID is skipped even if the first did
        // not match.
        Set<Object> matchedIds = new HashSet<>();
        String lowerKeyword = keyword.toLowerCase(Locale.getDefault());

        for (SearchResultData s : source) {
            ISearchable contact = s.getSearchable();

            if (matchedIds.contains(contact.getId())) {
                continue;
            }

            matchedIds.add(contact.getId());
            // Only the show name comparison ignores case; the other fields compare the keyword as given.
            String showName = contact.getShowName() != null ? contact.getShowName().toLowerCase(Locale.getDefault()) : "";
            String tribeNick = "";
            String tribeNickSpell = "";
            String shortTribeNickSpell = "";
            String userid = "";
            if (contact instanceof Contact) {
                tribeNick = ((Contact) contact).getTribeNick();
                tribeNickSpell = ((Contact) contact).getTribeNickSpell();
                shortTribeNickSpell = ((Contact) contact).getShortTribeNickSpell();
                userid = ((Contact) contact).getUserId();
            }

            String[] shortPinyins = contact.getShortPinyins() != null ? contact.getShortPinyins() : null;
            String[] pinyins = contact.getPinyins() != null ? contact.getPinyins() : null;

            // Checks stop at the first field that matches, in the order show name, tribe nick, its
            // spelling, its short spelling, then user ID, before the pinyin helper is tried. E.g.
            // keyword "Li" matches show name "lily" through lowercasing but would not match a
            // tribe nick "lily".
            if (showName.contains(lowerKeyword)) {
                results.add(s);
                continue;
            }


            if (!TextUtils.isEmpty(tribeNick) && tribeNick.contains(keyword)) {
                results.add(s);
                continue;
            }
            if (!TextUtils.isEmpty(tribeNickSpell) && tribeNickSpell.contains(keyword)) {
                results.add(s);
                continue;
            }
            if (!TextUtils.isEmpty(shortTribeNickSpell) && shortTribeNickSpell.contains(keyword)) {
                results.add(s);
                continue;
            }

            // For entries that are not Contact the user ID stays empty, and an empty string never
            // contains the non-empty keyword, so this check cannot match them.
            if (userid.contains(keyword)) {
                results.add(s);
                continue;
            }


            // The helper receives the results list and the entry and decides itself whether to add
            // it.
            PinYinMatchHelper.findPinYinsMatch(shortPinyins, pinyins, keyword, results, s);
        }
    }

    @Override
    public View inflateView(View convertView, ViewGroup parent, int position, SearchResultData result) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = initView(convertView, parent, inflater);

        setupViewContent(view, position, result);

        return view;
    }


    /**
     * Inflates a new row and attaches a ViewHolder only when no recycled view is given; a recycled
     * view must already carry the holder from an earlier inflation.
     */
    public View initView(View convertView, ViewGroup parent, LayoutInflater inflater) {

        View thisView = convertView;
        if (thisView == null) {
            thisView = inflater.inflate(R.layout.fts_search_result_contact_item, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.headView = (WXNetworkImageView) thisView.findViewById(R.id.head);
            viewHolder.middleContent = (TextView) thisView.findViewById(R.id.middle_content);
            thisView.setTag(viewHolder);
        }

        return thisView;
    }

    /**
     * Needs a view prepared by initView and a result whose searchable is a Contact, since both are
     * cast without checks.
     */
    public View setupViewContent(final View convertView, int position, SearchResultData searchData) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        Contact mContact = (Contact) searchData.getSearchable();
        // The tribe-nick display setting defaults to true when it has never been stored.
        boolean show_tribe_member_nick = IMPrefsTools.getBooleanPrefs(mContext, "showTribeMemberNick", true);

        viewHolder.headView.setTag(mContact);
        viewHolder.headView.setIMImageUrl(mContact.getAvatarPath());


        if (show_tribe_member_nick == true) {
            if (!TextUtils.isEmpty(mContact.getTribeNick())) {//优先群昵称
                if (tempSB == null) {
                    tempSB = new StringBuilder();
                } else {
                    tempSB.delete(0, tempSB.length());
                }

                // The short ID is appended in parentheses only when it differs from the nick; e.g.
                // nick "Amy" with ID "amy01" shows "Amy(amy01)", while nick "amy01" shows just
                // "amy01".
                if (!mContact.getTribeNick().equals(mContact.getShortUserid())) {
                    tempSB.append(mContact.getTribeNick()).append("(").append(mContact.getShortUserid()).append(")");

                } else {
                    tempSB.append(mContact.getTribeNick());
                }
                viewHolder.middleContent.setText(tempSB.toString());

            } else {
                // Without a tribe nick, or with the setting off, the show name is passed through
                // the result's matcherSearchTitle.
                viewHolder.middleContent.setText(searchData.matcherSearchTitle(mContact.getShowName()));
            }
        } else {
            viewHolder.middleContent.setText(searchData.matcherSearchTitle(mContact.getShowName()));
        }


        return convertView;
    }

    @Override
    public void onItemClick(SearchResultData searchResultData) {
        // Opens a chat with the clicked contact's user ID under the current app key, started from
        // the context stored by prepareData.
        Contact contact = (Contact) searchResultData.getSearchable();
        YWIMKit kit = (YWIMKit) mUserContext.getIMKit();
        Intent intent = kit.getChattingActivityIntent(contact.getUserId(), mUserContext.getAppkey());
        mContext.startActivity(intent);
    }


    private static class ViewHolder {
        WXNetworkImageView headView;
        TextView middleContent;
    }
}
