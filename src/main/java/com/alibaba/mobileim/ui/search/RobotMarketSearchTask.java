/*
 * Provides the robot market section of a search. prepareData copies the robots held by
 * ChatRobotManager into SearchResultData entries. doSearchImpl filters that copy by display name
 * or pinyin, and inflateView draws each hit with an avatar, a highlighted title and a summary.
 * onItemClick opens the robot's chat when it is subscribed and its settings screen when it is not.
 * prepareData must run before rows are drawn or clicked, because it stores the context and user
 * context those methods read.
 */
package com.alibaba.mobileim.ui.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.chatsetting.ChatSettingActivity;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.fundamental.widget.RoundedImageView;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.gingko.model.robot.market.Result;
import com.alibaba.mobileim.gingko.model.robot.market.RobotMarketsResult;
import com.alibaba.mobileim.gingko.presenter.robot.ChatRobotManager;
import com.alibaba.mobileim.gingko.utility.CommonUtil;
import com.alibaba.mobileim.gingko.presenter.search.SearchResultData;
import com.alibaba.mobileim.search.task.BaseSearchTask;
import com.alibaba.mobileim.search.SearchParam;
import com.alibaba.mobileim.search.task.tool.PinYinMatchHelper;
import com.alibaba.mobileim.utility.UserContext;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class RobotMarketSearchTask extends BaseSearchTask{
    private UserContext userContext;
    private Context context;
    private static final String  TAG="RobotMarketSearchTask";
    /**
     * Copy built by prepareData and replaced on each call, so searches see the robot market as it
     * was at the last preparation; stays null before the first call, which findMatched treats as
     * no data.
     */
    private List<SearchResultData> initDataRobot;

    public RobotMarketSearchTask(){
        super();
    }

    @Override
    public String getTitle() {
        return "机器人市场";
    }

    @Override
    public void prepareData(UserContext userContext, Context context) {

        this.userContext=userContext;
        this.context=context;
        // Created before the emptiness check, so an empty market leaves an empty list rather than
        // the previous copy.
        initDataRobot = new ArrayList<SearchResultData>();

        RobotMarketsResult data = ChatRobotManager.getInstance().getRobotMarketResult();

        if(data ==null ||data.getResult() ==null || data.getResult().isEmpty()){
            WxLog.d(TAG,"prepareData: data is empty");
            return;
        }

        List<Result> result = data.getResult();

        for(Result r:result){
            // Called on every robot before wrapping, because the wrapped object is what
            // findMatched later reads getShortPinyins and getPinyins from.
            r.generateSpell();
            SearchResultData si = new SearchResultData(getTaskMark(), r);
            initDataRobot.add(si);
        }

    }

    @Override
    public List<SearchResultData> doSearchImpl() {
        return doSearch(this.getSearchParam());
    }

    private List<SearchResultData> doSearch(SearchParam searchParam){

        List<SearchResultData> finalData = new ArrayList<SearchResultData>();

        //找出所有符合的数据
        findMatched(finalData,initDataRobot,searchParam.getKeyword());

        return finalData;
    }

    /**
     * Appends to result each entry whose display name contains the query or whose pinyin matches.
     * Returns without adding anything when the source is null or empty, or when the query is empty
     * or only whitespace. An id already seen is skipped, so among duplicates only the first entry
     * by getId can match.
     */
    private void findMatched(List result, List<SearchResultData> src, String queryString) {
        if(src==null||src.isEmpty()){
            return;
        }
        if(TextUtils.isEmpty(queryString)||TextUtils.isEmpty(queryString.trim())){
            return;
        }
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
                // Only the name is lower-cased and the query is compared as given, so "bot"
                // matches a robot named "MyBot" while "Bot" falls through to the pinyin check.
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
            if(showName.contains(queryString)){
                result.add(sd);
            }else{
                // The helper gets both result and sd and adds sd itself on a pinyin match; a robot
                // without pinyin passes null arrays.
                PinYinMatchHelper.findPinYinsMatch(shortPinyins, pinyins, queryString, result, sd);
            }
        }
    }

    /**
     * 将一个paragrameter 转换为一个view,并显示
     */
    @Override
    public View inflateView(View convertView, ViewGroup parent, int position,
                            SearchResultData object) {

        // 初始化ViewHolder
        View v = initView(convertView, parent,
                (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        // 根据相关对象，刷新ui
        setupViewContent(v, position, object);

        return v;
    }

    /**
     * Relies on the ViewHolder tag that initView attaches, so inflateView must call initView
     * first.
     */
    private void setupViewContent(View convertView, int position, Object object) {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        SearchResultData data = (SearchResultData) object;

        Result contact = (Result) data.getSearchable();
        // A 2dp corner radius, converted to pixels with the context stored by prepareData.
        holder.imageView.setCornerRadius(CommonUtil.dip2px(context, 2.0F));

        holder.imageView.setIMImageUrl(getResolvedImageUrl(contact.getHeadPicUrl()));

        String showName = contact.getShowName();

        holder.title.setText(data.matcherSearchTitle(showName));

        holder.content.setText(contact.getSummary());
    }

    /**
     * 初始化缓存视图
     */
    private View initView(View convertView, ViewGroup parent, LayoutInflater inflater) {

        // Only a fresh row is inflated and given a holder; a recycled row already carries the
        // holder from an earlier call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_robot_market_item, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.imageView = (RoundedImageView)convertView.findViewById(R.id.image);
            holder.title = (TextView)convertView.findViewById(R.id.title);
            holder.content = (TextView)convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        }
        return convertView;
    }

    public class ViewHolder{
        public RoundedImageView imageView;
        public TextView title;
        public TextView content;
    }

    /**
     * 处理item的点击事件
     */
    @Override
    public void onItemClick(SearchResultData object) {
        //获取item上的点击信息
        Result result = (Result) object.getSearchable();
        //点击进入会话界面或者设置界面
        //1.如果是已订阅，跳转到会话界面
        //2.如果是没订阅，跳转到设置界面
        boolean isSub = Boolean.parseBoolean(result.getSubStatus());
        // getSubStatus is a string, and Boolean.parseBoolean is true only for "true" in any letter
        // case, so null or any other value leads to the settings screen.
        if(isSub) {

            // The chat intent uses the short form of the bot nick, while the conversationId extra
            // keeps the full nick.
            Intent intent = ((YWIMKit) userContext.getIMKit()).getChattingActivityIntent(AccountUtils.getShortUserID(result.getBotNick()), IMChannel.sAppKey);
            intent.putExtra("conversationId", result.getBotNick());
            // The cast for the slide transition needs the context given to prepareData to be an
            // Activity.
            context.startActivity(intent);
            ((Activity)context).overridePendingTransition(R.anim.aliwx_slide_right_in, R.anim.aliwx_slide_left_out);
        }else {
            // An unsubscribed robot opens ChatSettingActivity as a P2P conversation, marked as
            // coming from "robotMarket".
            Intent intent = new Intent(context, ChatSettingActivity.class);
            intent.putExtra("conversationType", YWConversationType.P2P.getValue());
            intent.putExtra("conversationId", result.getBotNick());
            intent.putExtra("from_activity", "robotMarket");
            intent.putExtra("user_context", userContext);

            context.startActivity(intent);
        }
    }
    /**
     * Swaps the first "https" for "http" only in the daily and pre environments and only for a
     * non-null URL that starts with "https". For example, in daily a URL beginning "https:" comes
     * back beginning "http:". In any other environment the URL is returned unchanged.
     */
    private String getResolvedImageUrl(String url) {
        // map the https to http
        String resolvedUrl =(IMChannel.getEnvType() == WXType.WXEnvType.daily || IMChannel.getEnvType() == WXType.WXEnvType.pre) && url != null && url.startsWith("https")
                ? url.replaceFirst("https", "http")
                : url;
        return resolvedUrl;
    }

}
