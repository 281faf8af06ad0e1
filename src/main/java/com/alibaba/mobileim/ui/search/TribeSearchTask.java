/*
 * Provides the group section of a search. prepareData collects every tribe from the tribe service,
 * adds tribes found only in the recent conversation list, and wraps each one as a
 * SearchResultData. doSearchImpl matches the keyword first against each tribe's name and pinyin.
 * For tribes that miss, it then checks member rows queried from the tribe users content provider.
 * Member hits are held apart and appended after direct hits, and the matching member text is
 * stored as the entry's extra. setupViewContent reads that extra to choose between a single-line
 * layout and a name-plus-"包含" layout, and onItemClick logs the click and opens the group chat.
 */
package com.alibaba.mobileim.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.YWIMCore;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.gingko.model.datamodel.DataBaseUtils;
import com.alibaba.mobileim.lib.model.provider.TribesConstract;
import com.alibaba.mobileim.lib.presenter.conversation.Conversation;
import com.alibaba.mobileim.gingko.presenter.search.SearchResultData;
import com.alibaba.mobileim.search.task.BaseSearchTask;
import com.alibaba.mobileim.search.SearchParam;
import com.alibaba.mobileim.search.task.tool.PinYinMatchHelper;
import com.alibaba.mobileim.tribe.WXTribeMember;
import com.alibaba.mobileim.gingko.model.contact.WxTribe;
import com.alibaba.mobileim.tribe.conversation.TribeConversation;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeItem;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class TribeSearchTask extends BaseSearchTask{

    protected Context mContext;
    /**
     * Null until prepareData runs with a tribe service present; findMatched treats null as no
     * data.
     */
    protected List<SearchResultData> initDataTribe;
    protected UserContext mUserContext;
    protected ContactHeadParser mHelper;
    protected YWIMCore mYWIMCore;

    public TribeSearchTask(){
        title="群组";
    }

    @Override
    public void prepareData(UserContext userContext, Context context) {
        this.mUserContext = userContext;
        // Uses userContext at once, so prepareData must not be given null.
        mYWIMCore = mUserContext.getIMCore();

        this.mContext = context;

        // The parser is built once and kept across later prepareData calls.
        if(mHelper==null){
            mHelper = new ContactHeadParser((Activity) mContext, null, mUserContext);
        }

        // Without a tribe service the list keeps whatever an earlier call built, or stays null.
        if(mYWIMCore.getTribeService()!=null){
            List<YWTribe> list = mYWIMCore.getTribeService().getAllTribes();

            // Runs before the copy so tribes known only from recent conversations are included; it
            // inserts into the list getAllTribes returned, so that list must accept additions.
            addTribeFromRecentList(list);

            List<IXTribeItem> tribeList = new ArrayList<IXTribeItem>();
            for(YWTribe tribe:list){
                // Every tribe is cast here to IXTribeItem and below to ISearchable, so each
                // YWTribe from the service must implement both.
                tribeList.add((IXTribeItem) tribe);
            }

            if(tribeList.size()>0){
            }

            // A new list on each successful call, so entries from an earlier preparation do not
            // accumulate.
            initDataTribe = new ArrayList<SearchResultData>();

            for(Object s:tribeList){
                SearchResultData si = new SearchResultData(getTaskMark(),(ISearchable) s);
                initDataTribe.add(si);
            }

        }
    }

    /**
     * 保证当前群组列表包含最近会话列表中的群
     */
    private void addTribeFromRecentList(List<YWTribe> list) {
        // Walks the conversations from last to first and inserts each missing tribe at index 0, so
        // the added tribes end up in conversation order. For example, conversations [A, B] that
        // are both missing give [A, B, ...existing tribes]. Tribes added earlier in the walk count
        // as present in later checks, so a repeated conversation adds its tribe only once.
        if(list!=null){
            List<YWConversation> conversations = mYWIMCore.getConversationService().getConversationList();

            //由后向前
            for(int i=conversations.size()-1;i>=0;i--){
                Conversation c = (Conversation) conversations.get(i);
                if(c instanceof TribeConversation){
                    TribeConversation tc = (TribeConversation) c;

                    long tribeID = tc.getTribeId();

                    boolean isOk = false;
                    for(YWTribe tr:list){
                        if(tr.getTribeId()==tribeID){
                            isOk = true;
                            break;
                        }
                    }

                    if(!isOk){
                        YWTribe tribe = mYWIMCore.getTribeService().getTribe(tc.getTribeId());

                        // A tribe id the service cannot resolve is skipped instead of being added
                        // as null.
                        if(tribe!=null){
                            list.add(0,tribe);
                        }
                    }
                }
            }
        }
    }

    @Override
    public List<SearchResultData> doSearchImpl() {
        return doSearch(this.getSearchParam());
    }

    private List<SearchResultData> doSearch(SearchParam searchParam){

        List<SearchResultData> finalData = new ArrayList<SearchResultData>();

        //找出所有符合的数据
        findMatched(finalData,initDataTribe,searchParam.getKeyword());

        return finalData;
    }

    /**
     * Lower-cases both the name and the query for the name test, but the pinyin check and the
     * member check use the query as given. Returns with nothing added when the source is null or
     * empty, or when the query is blank after trimming. Tribes are deduplicated by getId before
     * matching.
     */
    public void findMatched(List<SearchResultData> result, List<? extends SearchResultData> src, String queryString) {
        if(src==null||src.isEmpty()){
            return;
        }
        if(TextUtils.isEmpty(queryString)||TextUtils.isEmpty(queryString.trim())){
            return;
        }

        List<SearchResultData> resultList = new ArrayList<SearchResultData>();
        String lowerCaseQuery = queryString.toLowerCase(Locale.getDefault());

        Set<Object> ids = new HashSet<Object>();
        for(SearchResultData sd:src){
            ISearchable s = sd.getSearchable();
            if(!ids.contains(s.getId())){
                ids.add(s.getId());
            }else{
                continue;
            }
            String showName = "";
            if(s.getShowName()!=null){
                showName = s.getShowName().toLowerCase(Locale.getDefault());
            }
            String[] shortPinyins = null;
            String[] pinyins = null;
            if(s.getShortPinyins()!=null){
                shortPinyins = s.getShortPinyins();
            }
            if(s.getPinyins()!=null){
                pinyins = s.getPinyins();
            }
            // The same SearchResultData objects are reused across searches, and setupViewContent
            // switches layout on whether extra is null, so member text from an earlier query must
            // be cleared here.
            sd.setExtra(null);
            if(showName.contains(lowerCaseQuery)){
                result.add(sd);
            }else if(!PinYinMatchHelper.findPinYinsMatch(shortPinyins, pinyins, queryString, result, sd)){
                findInTribeMembers(s,queryString,sd,resultList);
            }
        }

        //将暂存区的数据放入总数据中
        result.addAll(resultList);
    }

    /**
     * Adds sd to resultList at most once, for the first member whose show name, tribe nick or
     * tribe member show name contains the query, checked in that order and case-sensitively. The
     * matched text becomes sd's extra for the summary line. The cast requires every searchable in
     * the tribe list to be a WxTribe.
     */
    private void findInTribeMembers(ISearchable s,String queryString,SearchResultData sd,List<SearchResultData> resultList) {

        List<IYWContact> membersList = getTribeMembers(((WxTribe)s).getTribeId(),queryString);

        for(IYWContact m:membersList){

            WXTribeMember user = (WXTribeMember) m;
            if(!TextUtils.isEmpty(user.getShowName())&&user.getShowName().contains(queryString)){
                sd.setExtra(user.getShowName());
                resultList.add(sd);
                break;
            }

            if(!TextUtils.isEmpty(user.getTribeNick())&&user.getTribeNick().contains(queryString)){
                sd.setExtra(user.getTribeNick());
                resultList.add(sd);
                break;
            }

            if(!TextUtils.isEmpty(user.getTribeMemberShowName(mUserContext,true))&&user.getTribeMemberShowName(mUserContext,true).contains(queryString)){
                sd.setExtra(user.getTribeMemberShowName(mUserContext, true));
                resultList.add(sd);
                break;
            }

        }
    }

    /**
     * Queries the tribe users provider for rows of this tribe whose user_tribe_nick or user_id
     * contains queryString as a LIKE substring. Each row becomes a WXTribeMember carrying the user
     * id, tribe id, role and tribe nick. The result is empty when the cursor is null, and the
     * cursor is closed in finally even if reading throws. Because the query text goes into the
     * pattern unescaped, a typed % or _ acts as a wildcard.
     */
    private List<IYWContact> getTribeMembers(long tribeID, String queryString) {

        List<IYWContact> result = new ArrayList<IYWContact>();

        Cursor c = null;
        try {
            c = DataBaseUtils.doContentResolverQueryWrapper(IMChannel.getApplication(), TribesConstract.TribeUsers.CONTENT_URI,mYWIMCore.getLongLoginUserId() ,
                    null,"tribe_id=? and (user_tribe_nick like ? or user_id like ?)",
                    new String[] { String.valueOf(tribeID),"%"+queryString+"%","%"+queryString+"%" }, null);

            if(c!=null){
                result = new ArrayList<IYWContact>();

                while (c.moveToNext()) {
                    int index = c.getColumnIndex("user_id");
                    String pMemId = c.getString(index);
                    WXTribeMember wxTribeMember = new WXTribeMember(pMemId);
                    index = c.getColumnIndex("tribe_id");
                    wxTribeMember.setTribeId(c.getLong(index));
                    index = c.getColumnIndex("tribe_role");
                    wxTribeMember.setRole(c.getString(index));
                    index = c.getColumnIndex("user_tribe_nick");
                    wxTribeMember.setTribeNick(c.getString(index));
                    result.add(wxTribeMember);
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }

    /**
     * Holds the row's child views; initView stores it as the row tag and setupViewContent reads it
     * back.
     */
    private static class ViewHolder {
        WXNetworkImageView headView;
        TextView name;
        TextView middleContent;
        TextView content;
    }

    /**
     * 将一个paragrameter 转换为一个view,并显示
     */
    @Override
    public View inflateView(View convertView, ViewGroup parent, int position,
                            SearchResultData object) {

        // 初始化ViewHolder
        View v = initView(convertView, parent,
                (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // 根据相关对象，刷新ui
        setupViewContent(v, position, object);

        return v;
    }

    /**
     * 初始化缓存视图
     */
    public View initView(View convertView, ViewGroup parent, LayoutInflater inflater) {

        // Only a fresh row is inflated and given a holder; a recycled row keeps the one it already
        // has.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fts_search_result_tribe_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.headView = (WXNetworkImageView) convertView.findViewById(R.id.head);
            holder.headView.setLoadFeatureType(1);
            holder.name = (TextView)convertView.findViewById(R.id.name);
            holder.middleContent = (TextView)convertView.findViewById(R.id.middle_content);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        }
        return convertView;
    }

    /**
     * 根据相关对象，刷新ui
     * @param convertView holder保存cache对象
     * @param position view的位置
     * @param data 自定数据集里的一个数据
     */
    public View setupViewContent(View convertView, int position, SearchResultData data) {

        ViewHolder holder = (ViewHolder) convertView.getTag();

        WxTribe searchable = (WxTribe) data.getSearchable();

        // The avatar is tagged with the tribe but made not clickable, so taps are handled by
        // onItemClick at row level.
        holder.headView.setTag(searchable);
        holder.headView.setClickable(false);

        // A non-null extra means the tribe matched through a member, so the name goes on the name
        // line and "包含: " plus the member text goes below it. Otherwise only the highlighted name
        // is shown, on the middle line. Each branch sets the visibility of all three text views,
        // so a recycled row keeps nothing from the tribe it showed before.
        if(data.getExtra()!=null){
            holder.middleContent.setVisibility(View.GONE);
            holder.name.setVisibility(View.VISIBLE);
            holder.name.setText(data.matcherSearchTitle(searchable.getShowName()));
            holder.content.setVisibility(View.VISIBLE);

            SpannableString formatSummary = data.matcherSearchTitle("包含: "+(String)data.getExtra());
            // The blue span covers characters 0 to 3, "包含:", leaving the following space and the
            // member text with their own styling.
            formatSummary.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.aliwx_ls_common_blue)), 0, "包含:".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.content.setText(formatSummary);

            holder.headView.setIMImageUrl(searchable.getIcon());
        }else{
            holder.middleContent.setText(data.matcherSearchTitle(searchable.getShowName()));
            holder.middleContent.setVisibility(View.VISIBLE);
            holder.name.setVisibility(View.GONE);
            holder.content.setVisibility(View.GONE);
            holder.headView.setIMImageUrl(searchable.getIcon());
        }

        return convertView;
    }

    /**
     * 处理Item的点击事件
     * @param object
     */
    @Override
    public void onItemClick(SearchResultData object){
        // 进入群聊天界面
        if("Page_WangXin_FTS_Search_From_Contact".equals(WxFTSSearchActivity.fromTag)){
            UTWrapper.controlClick(WxFTSSearchActivity.pageName, "ConGroup");
        }else {
            UTWrapper.controlClick(WxFTSSearchActivity.pageName, "MsgGroup");
        }

        WxTribe wxTribe = (WxTribe) object.getSearchable();
        // The chat intent comes from the IM kit and is keyed only by the tribe id.
        Intent intent = ((YWIMKit) mUserContext.getIMKit()).getTribeChattingActivityIntent(wxTribe
                .getTribeId());
        mContext.startActivity(intent);
    }
}
