/*
 * Shows a paginated list of cards for one quick-entry category, whose title and JSON query
 * parameters come from the launch intent. initData loads page 1 through LsCardPresenter, pull-down
 * reloads page 1, and pull-up requests mCurrentPage and appends only cards not already listed.
 * Network callbacks make their UI changes through mHandler, and the shared items list is what the
 * adapter shows. Activity IDs already seen today are read from shared preferences when loading and
 * written back with the date in onStop, after newly seen IDs are reported to TBS. EventBus is
 * registered from onCreate to onDestroy so that follow events can update a shown activity card.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.eventbus.lightservice.FavorArtistOrActivityEvent;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshListView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist.ADCard;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist.ActivityCard;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist.CardData;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist.IlifecardlistResponse;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifecardlist.ServantCard;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.lightservice.LsCardPresenter;
import com.alibaba.mobileim.gingko.presenter.lightservice.LsValueManager;
import com.alibaba.mobileim.gingko.utils.LsUtil;
import com.alibaba.mobileim.ui.lightservice.adapter.LiteServiceMainNewAdapter;
import com.alibaba.mobileim.utility.PrefsTools;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LsQuickEntryResultActivity extends LsCommonLoadingActivity implements AdapterView.OnItemClickListener{

    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private LiteServiceMainNewAdapter mAdapter;
    /**
     * Backing list handed to the adapter in initLsViews; a first-page load replaces its contents,
     * a pull-up appends to it, and the adapter is notified after each change.
     */
    private List<CardData> items = new ArrayList<CardData>();
    /**
     * Next page a pull-up will request; set to 2 after any page-1 load and raised only when the
     * server reports hasMore, so without more data a later pull-up asks for the same page again
     * and the duplicate filter drops what is already shown.
     */
    private int mCurrentPage = 1;
    public static final int PAGE_SIZE = 10;
    public static final int RANK_TYPE_ALL = 0;// 综合排序
    private String mTitle;
    /**
     * JSON object string from the PARAMETERS extra; it is parsed again into a map on every
     * request.
     */
    private String mParameters;
    // 两个set 用于记录已经展现过的actId 群展现用
    private Set<Long> mViewedActIdSet = new HashSet<Long>();
    /**
     * IDs not yet reported; this class never adds to it directly, but it is passed to the adapter
     * and is emptied into mViewedActIdSet in onStop.
     */
    private Set<Long> mViewedNotUploadActIdSet = new HashSet<Long>();
    /**
     * Intent extra keys that callers use to pass the title and the JSON parameter string.
     */
    public static final String NAME = "name";
    public static final String PARAMETERS = "parameters";
    //是否显示创建桌面快捷方式的弹窗
    public static final String IS_SHOW_LS_CREATE_DIALOG = "isShowLsCreateDialog";
    /**
     * Reads the extras before initData runs, because the request uses mParameters and the seen-ID
     * preference key uses mTitle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ls_quick_entry_result);
        Intent data = getIntent();
        if(data.hasExtra(LsQuickEntryResultActivity.NAME)){
            mTitle = data.getStringExtra(LsQuickEntryResultActivity.NAME);
        }
        if(data.hasExtra(LsQuickEntryResultActivity.PARAMETERS)){
            mParameters = data.getStringExtra(LsQuickEntryResultActivity.PARAMETERS);
        }
        View header =this.setLsHeadView(R.layout.ls_common_title,(int) getResources().getDimension(R.dimen.title_bar_height));
        TextView backTextView = (TextView) header.findViewById(R.id.title_back);
        backTextView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                finish();
            }
        });
        TextView titleTextView = (TextView) header.findViewById(R.id.title_text);
        // A missing or empty title is shown as blank text rather than the string "null".
        if(TextUtils.isEmpty(mTitle)){
            titleTextView.setText("");
        }else{
            titleTextView.setText(mTitle);
        }
        initData();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy(){
        // Unregister before the superclass teardown so that no event reaches this activity once it
        // is being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    //下载第一页
    private  void initData() {
        Map<String,String> map = null;
        // Without parameters the request is sent with an empty filter map.
        if(mParameters != null){
            map = parseJSON2Map(mParameters);
        }else{
            map = new HashMap<String, String>();
        }
        LsCardPresenter.getInstance().queryCardListForQuickEntry(1,PAGE_SIZE, RANK_TYPE_ALL,map, new IWxCallback(){

            @Override
            public void onSuccess(Object... result) {
                // A reply that is not exactly one IlifecardlistResponse is dropped without any
                // status change.
                if(result==null||result.length!=1||!(result[0] instanceof IlifecardlistResponse)){
                    return;
                }
                IlifecardlistResponse response=(IlifecardlistResponse) result[0];
                final List<CardData> cardList=response.getCardDataList();
                mCurrentPage = 2;
                if(null==cardList||cardList.size()<=0){
                    // Empty first page: report status 2 and refresh the adapter, leaving items
                    // untouched.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyLsLoadFinished(2);
                            if(null!=mAdapter){
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only for the category whose title equals this fixed string, the time of
                        // this fetch is saved as the last refresh time.
                        if (!TextUtils.isEmpty(mTitle) && mTitle.equals("最近更新活动")) {
                            SharedPreferences lightServicePref = PrefsTools.getPreferences(IMChannel.getApplication(), "lightServiceNewFile");
                            IWangXinAccount account = WangXinApi.getInstance().getAccount();
                            SharedPreferences.Editor editor = lightServicePref.edit();
                            // 记录查询的时间戳
                            editor.putLong(
                                    LightServiceMainNewActivity.LAST_REFRESH_TIME_TO_GET_UNREAD_ACTIVITY
                                            .contains(account.getLid()) ?
                                            LightServiceMainNewActivity.LAST_REFRESH_TIME_TO_GET_UNREAD_ACTIVITY :
                                            LightServiceMainNewActivity.LAST_REFRESH_TIME_TO_GET_UNREAD_ACTIVITY + account.getLid(),
                                    System.currentTimeMillis());
                            editor.apply();
                        }

                        // The dialog needs the extra to be present and true; the default of true
                        // matters only after hasExtra has passed.
                        if(getIntent().hasExtra(IS_SHOW_LS_CREATE_DIALOG)&&getIntent().getBooleanExtra(IS_SHOW_LS_CREATE_DIALOG, true)){
                            //一次应用过程中只显示一次创建和LS相关的窗口
                            LsValueManager.getInstance().hasShownLsCreateShortcutDialog = true;
                            createLsShortCutDialog();
                        }
                        // Status 1, then the whole list is replaced with the fresh first page.
                        notifyLsLoadFinished(1);
                        items.clear();
                        items.addAll(cardList);
                        if(null!=mAdapter){
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String info) {
                // A failed first load reports status 3; items keep whatever they held.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyLsLoadFinished(3);
                    }
                });

            }

            @Override
            public void onProgress(int progress) {

            }
        });
        // Seen IDs are stored per account and per title as "id1,id2,...,<date>", with the
        // yyyy-MM-dd date last.
        if (null != mAccount) {
            long serverTime = mAccount.getServerTime();
            //需要每个分区独立统计
            String activityIds = PrefsTools.getPreferences(IMChannel.getApplication(), "lightServiceNewFile")
                    .getString(mAccount.getLid() + "_actid_"+mTitle,"");
            if (!TextUtils.isEmpty(activityIds)) {
                String[] strArray = activityIds.split(",");
                if (null != strArray && strArray.length > 0) {
                    // format(Object) accepts the boxed long server time as milliseconds.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String date = strArray[strArray.length-1];//日期
                    String systemDate = dateFormat.format(serverTime);
                    // Example: stored "101,205,<D>" where D equals today's formatted server date
                    // adds 101 and 205 to the set; any other D leaves the set empty.
                    if (!TextUtils.isEmpty(systemDate) && systemDate.equals(date)) {
                        //加入set集合
                        for (int i = 0; i < strArray.length - 1; i++) {
                            // An entry that does not parse as a long is logged and skipped; the
                            // rest still load.
                            try {
                                mViewedActIdSet.add(Long.parseLong(strArray[i]));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }else{
                        //如果时间不相同 清除缓存
                        mViewedActIdSet.clear();
                    }
                }
            }
        }
    }
    
    /**
     * Builds a yes/no dialog: cancel does nothing, confirm adds the home-screen shortcut and
     * records ALREADY_CREATE_LS_SHORTCUT in preferences.
     */
    private void createLsShortCutDialog() {
        WxAlertDialog.Builder builder = new WxAlertDialog.Builder(this);
        builder.setTitle("亲，是否需要把行家添加到您的手机桌面～");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LsUtil.addLsShortcut(LsQuickEntryResultActivity.this);
                PrefsTools.getPreferences(IMChannel.getApplication(), "lightServiceNewFile")
                        .edit().putBoolean("ALREADY_CREATE_LS_SHORTCUT", true).apply();
            }
        });
        // Android can throw when a dialog is shown for an activity that is finishing, so the
        // dialog is skipped then.
        if(this.isFinishing()){
            return;
        }
        builder.create().show();
    }
    
    @Override
    protected void initLsViews(){
        mPullToRefreshListView=(PullToRefreshListView) findViewById(R.id.listview);
        mListView=mPullToRefreshListView.getRefreshableView();
        
        mAdapter=new LiteServiceMainNewAdapter(this,items, mViewedActIdSet, mViewedNotUploadActIdSet);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(this);
        // BOTH enables pull-down (reload page 1) and pull-up (next page).
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(){
                // Same page-1 request as initData, but the result ends the refresh gesture instead
                // of setting the empty status.
                Map<String,String> map = null;
                if(mParameters != null){
                    map = parseJSON2Map(mParameters);
                }else{
                    map = new HashMap<String, String>();
                }
                LsCardPresenter.getInstance().queryCardListForQuickEntry(1,PAGE_SIZE, RANK_TYPE_ALL,map, new IWxCallback(){

                    @Override
                    public void onSuccess(Object... result){
                        if(result==null||result.length!=1||!(result[0] instanceof IlifecardlistResponse)){
                            return;
                        }
                        IlifecardlistResponse response=(IlifecardlistResponse) result[0];
                        final List<CardData> cardList=response.getCardDataList();
                        mCurrentPage = 2;
                        if(null==cardList||cardList.size()<=0){
                            // An empty page-1 reply keeps the current list and only ends the
                            // refresh.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.notifyDataSetChanged();
                                    mPullToRefreshListView.onRefreshComplete(false,true);
                                }
                            });
                            return;
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyLsLoadFinished(1);
                                items.clear();
                                items.addAll(cardList);
                                if(null!=mAdapter){
                                    mAdapter.notifyDataSetChanged();
                                }
                                // Success ends the refresh with true as the second argument; the
                                // error paths pass false.
                                mPullToRefreshListView.onRefreshComplete(false,true);
                            }
                        });
                    }

                    @Override
                    public void onError(int code, String info){
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mPullToRefreshListView.onRefreshComplete(false,false);
                            }
                        });
                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                });
            }

            @Override
            public void onPullUpToRefresh() {
                // Asks for mCurrentPage with the same parsed filters as the other requests.
                Map<String,String> map = null;
                if(mParameters != null){
                    map = parseJSON2Map(mParameters);
                }else{
                    map = new HashMap<String, String>();
                }
                LsCardPresenter.getInstance().queryCardListForQuickEntry(mCurrentPage,PAGE_SIZE, RANK_TYPE_ALL, map,new IWxCallback(){
                    @Override
                    public void onSuccess(Object... result) {
                        if(result==null||result.length!=1||!(result[0] instanceof IlifecardlistResponse)){
                            return;
                        }
                        IlifecardlistResponse response=(IlifecardlistResponse) result[0];
                        final List<CardData> cardList=response.getCardDataList();
                        boolean hasMore = response.isHasMore();
                        // The page counter moves on only when the server says more pages exist.
                        if(hasMore){
                            mCurrentPage++;
                        }
                        if(!hasMore){
                            // With no more pages all three pull-up labels show the same "no more"
                            // text; otherwise the normal labels are set back.
                            mPullToRefreshListView.setPullLabel("没有更多了",PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                            mPullToRefreshListView.setReleaseLabel("没有更多了",PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                            mPullToRefreshListView.setRefreshingLabel("没有更多了",PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                        }else{
                            mPullToRefreshListView.setPullLabel("向上滑动加载更多…",PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                            mPullToRefreshListView.setReleaseLabel("释放立即刷新…",PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                            mPullToRefreshListView.setRefreshingLabel("正在加载…",PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
                        }
                        // An empty page only ends the refresh; items stay as they were.
                        if(null==cardList||cardList.size()<=0){
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mAdapter.notifyDataSetChanged();
                                    mPullToRefreshListView.onRefreshComplete(false,true);
                                }
                            });
                            return;
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyLsLoadFinished(1);
                                // Builds keys of the listed cards as type followed by targetId,
                                // e.g. type "4" with targetId "17" gives "417", and appends only
                                // new cards whose key is not among them.
                                Set<String> set = new HashSet<String>();
                                for(CardData cardData:items){
                                    String key = cardData.getType() + cardData.getTargetId();
                                    set.add(key);
                                }
                                for(CardData cardData:cardList){
                                    String key = cardData.getType() + cardData.getTargetId();
                                    if(!set.contains(key)){
                                        items.add(cardData);
                                    }
                                }
                                if(null!=mAdapter){
                                    mAdapter.notifyDataSetChanged();
                                }
                                mPullToRefreshListView.onRefreshComplete(false,true);
                            }
                        });
                    }
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mPullToRefreshListView.onRefreshComplete(false,false);
                            }
                        });
                       
                    }

                    @Override
                    public void onProgress(int progress) {
                        
                    }
                });
            }

        });
        // Tapping the title bar scrolls the list back to its first row.
        View header = this.findViewById(R.id.title);
        header.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (null != mListView) {
                    mListView.setSelection(0);
                }
            }
        });
        // The title and back button are set again here on the views found in this activity's
        // layout.
        TextView titleTextView = (TextView) this.findViewById(R.id.title_text);
        if(TextUtils.isEmpty(mTitle)){
            titleTextView.setText("");
        }else{
            titleTextView.setText(mTitle);
        }
        TextView backTextView = (TextView) this.findViewById(R.id.title_back);
        backTextView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v){
                finish();
            }
        });
    }

    @Override
    protected SpannableString getFailTextString(){
        return null;
    }

    @Override
    protected boolean isShowRefreshButtonWhenFail(){
        return false;
    }

    @Override
    protected String getEmptyTextString(){
        return "该类别下还没有活动，\n先去看看别的活动吧";
    }

    @Override
    protected String getEmptyTextActionString(){
        return "发现好玩的活动";
    }

    @Override
    protected View.OnClickListener getEmptyTextActionClickListener(){
        return new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // The empty-state action opens the main screen with argument 1.
                LsTransGate.gotoLsMain(LsQuickEntryResultActivity.this, 1);
            }
        };
    }

    @Override
    protected void reFresh(){
        initData();
    }

    /**
     * Flattens only the top level of a JSON object into strings: a nested object or array becomes
     * its text form and a null value becomes "null". Any exception while parsing or iterating is
     * logged, and the map built so far, possibly empty, is returned.
     */
    public static Map<String, String> parseJSON2Map(String jsonStr){
        Map<String, String> map = new HashMap<String, String>();
        // 最外层解析
        try{
            JSONObject json = JSONObject.parseObject(jsonStr);
            for(Object k : json.keySet()){
                Object v = json.get(k);
                map.put(k.toString(), String.valueOf(v));
            }
            return map;
        }catch(Exception e){
            WxLog.w("Parse Json To Map Error In LsQuickEntryResultActivity",e.getMessage());
        }
        return map;
    }

     /**
      * EventBus calls this on the main thread. Only successful events for an activity are handled,
      * while the activity is not finishing: the first type "4" card whose activity ID equals
      * event.mUserId gets its fan flag and fan count updated.
      */
     public void onEventMainThread(FavorArtistOrActivityEvent event){
        if(null == event || !event.mSuccess)
            return;
        try {
            if("activity".equals(event.mArtistOrActiivty) && !isFinishing()){//活动
                long activityId = event.mUserId;
                List<CardData> cardDatas = items;
                if(null == cardDatas)
                    return;
                for (CardData cardData : cardDatas) {
                    if ("4".equals(cardData.getType())) {
                        ActivityCard card = (ActivityCard) cardData.getCard();
                        long cardActivityId = Long.parseLong(card.getActivityId());
                        if (cardActivityId == activityId) {
                            int fansNum = Integer.parseInt(card.getFanCount());
                            if (event.mCancel) {//取关活动
                                card.setFan("false");
                                // Unfollow lowers the count but never below 0; e.g. a count of 0
                                // stays 0, while 5 becomes 4.
                                card.setFanCount(String.valueOf(fansNum - 1 < 0 ? 0
                                        : fansNum - 1));
                            } else { // 关注活动
                                card.setFan("true");
                                card.setFanCount(String.valueOf(fansNum + 1));
                            }
                            mAdapter.notifyDataSetChanged();
                            return;// 直接返回
                        }
                    }
                }
            }
        }catch (Throwable e){
        	 // A bad card, e.g. a non-numeric activity ID or fan count, is logged and the loop
        	 // stops without changing the remaining cards.
        	 WxLog.e("test", e.getMessage(), e);
        }
      
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header rows; with one header, position 3 maps to adapter index 2,
        // and taps on headers or beyond the data are ignored.
        int pos = position - mListView.getHeaderViewsCount();
        if(pos<0||pos>=mAdapter.getCount()){
            return;
        }
        Object object=mAdapter.getItem(pos);
        if(!(object instanceof CardData)){
            return;
        }
        CardData carddata=(CardData) object;
        String type = carddata.getType();
        // Card type decides the target: "4" opens activity details, "3" opens the servant's
        // profile, "2" runs the ad's content URL as an action, and "1" does nothing.
        if("4".equals(type)){
            Intent mIntent=new Intent(this,LightServiceActDetailActivity.class);
            ActivityCard activityCard = (ActivityCard) carddata.getCard();
            if (null != activityCard) {
                mIntent.putExtra("activityId", activityCard.getActivityId());
                mIntent.putExtra("ownerId", activityCard.getOwnerId());
                mIntent.putExtra("mainPic", activityCard.getMainPicture());
                mIntent.putExtra("ownerName", activityCard.getOwnerRealName());
                mIntent.putExtra("title", activityCard.getTitle());
                mIntent.putExtra("beginTime", activityCard.getActiveBeginTime());
                mIntent.putExtra("location" , activityCard.getLocation());
                mIntent.putExtra("LbsLocation" , activityCard.getLbsLocation());
                mIntent.putExtra("carddata", carddata);
            }
            // The detail screen starts with request code 123 even when the card has no
            // ActivityCard, in which case no extras are added.
            startActivityForResult(mIntent, 123);
        }else if("3".equals(type)){
            ServantCard servantCard = (ServantCard) carddata.getCard();
            if(servantCard != null){
                LsTransGate.viewLsArtistDetail(this, servantCard.getUserId());
            }
        }else if("2".equals(type)){
            ADCard adCard = (ADCard) carddata.getCard();
            if(adCard != null){
                ActionUtils.callSingleAction(IMChannel.getApplication(), adCard.getContentUrl(),
                        WangXinApi.getInstance().getAccount().getWXContext());
            }
        }else if("1".equals(type)){
        }
    }

    @Override
    protected void onStop(){
        if (mViewedNotUploadActIdSet.size() > 0 && null != mAccount) {
            WxLog.d("test","mViewedNotUploadActIdSet:" + mViewedNotUploadActIdSet.toString());

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String date = dateFormat.format(mAccount.getServerTime());
            //添加统计
            //组装上报字符串
            StringBuilder s1 = new StringBuilder();
            for (Long num : mViewedNotUploadActIdSet) {
                s1.append(num);
                s1.append(",");
            }
            if(s1.length() > 0){
                s1.deleteCharAt(s1.length()-1);
            }

            //统计代码
            TBS.Adv.ctrlClicked("Page_QFW_Home", CT.Button, "QFW_Activities_Exposure", s1.toString());

            //加入展现集合
            mViewedActIdSet.addAll(mViewedNotUploadActIdSet);
            // Cleared after the merge so that the next onStop reports only IDs seen after this
            // point.
            mViewedNotUploadActIdSet.clear();

            SharedPreferences.Editor editor = PrefsTools.getPreferences(IMChannel.getApplication(), "lightServiceNewFile").edit();
            StringBuilder stringBuilder = new StringBuilder();
            for (Long id : mViewedActIdSet) {
                stringBuilder.append(id);
                stringBuilder.append(",");
            }
            if (stringBuilder.length() > 0){
                stringBuilder.deleteCharAt(stringBuilder.length()-1);
            }
            // The date must stay last, because initData takes the final comma-separated element as
            // the date.
            stringBuilder.append(",").append(date);
            editor.putString(mAccount.getLid()+"_actid_"+mTitle, stringBuilder.toString());
            // commit writes synchronously, before the superclass onStop runs.
            editor.commit();
        }
        super.onStop();
    }
}
