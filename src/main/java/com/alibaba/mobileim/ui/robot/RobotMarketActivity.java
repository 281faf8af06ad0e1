/*
 * Lists chat robots fetched through ChatRobotManager, each with avatar, short name and summary. A
 * tap opens a chat for a subscribed robot or the chat settings page for an unsubscribed one.
 * onCreate wires the RecyclerView to an adapter backed by resultList, registers a local broadcast
 * receiver, and requests the data with this activity as both callbacks. onUpdateUI refills the
 * list or shows an empty view, and the receiver updates a robot's subscription flag when
 * "modify_robot_status" arrives, so later taps follow the new state. The search bar opens the
 * full-text search screen.
 */
package com.alibaba.mobileim.ui.robot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.chatsetting.ChatSettingActivity;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.fundamental.widget.RoundedImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.robot.market.Result;
import com.alibaba.mobileim.gingko.model.robot.market.RobotMarketsResult;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncCacheUICallback;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.gingko.presenter.robot.ChatRobotManager;
import com.alibaba.mobileim.gingko.utility.CommonUtil;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.wxlib.util.NetworkUtil;
import com.alibaba.mobileim.ui.search.WxFTSSearchActivity;

import java.util.ArrayList;
import java.util.List;

/**
 *  Robot市场页面
 */
public class RobotMarketActivity extends BaseActivity implements View.OnClickListener, OnAsyncCacheUICallback, OnAsyncMtopUICallback<RobotMarketsResult> {

    /**
     * This field holds the ViewStub until showEmptyView inflates it, then holds the inflated view;
     * the instanceof check there tells the two apart.
     */
    private View mEmptyViewStub;
    private RecyclerView recyclerView;
    private LinearLayout searchContentLayout;

    /**
     * A single list instance is shared by the adapter and the broadcast receiver; it is cleared
     * and refilled in place, never replaced.
     */
    private List<Result> resultList = new ArrayList<Result>();

    RecyclerView.Adapter<viewHolder> adapter = new RecyclerView.Adapter<viewHolder>(){
        @Override
        public viewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_robot_market_item, parent, false);
            return new viewHolder(v);
        }

        @Override
        public void onBindViewHolder(viewHolder holder, int position) {

            final Result robotItem = resultList.get(position);

            // Rounds the avatar corners by 2dp.
            holder.imageView.setCornerRadius(CommonUtil.dip2px(RobotMarketActivity.this, 2));
            // The avatar URL passes through getResolvedImageUrl, which rewrites the scheme in test
            // environments.
            IMImageViewConfig config = new IMImageViewConfig(getResolvedImageUrl(robotItem.getHeadPicUrl()));
            holder.imageView.setImageUrl(config);
            holder.imageView.setDefaultImageResId(R.drawable.head_default);
            holder.title.setText(AccountUtils.getShortUserID(robotItem.getBotNick()));
            holder.content.setText(robotItem.getSummary());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a status string of "true", ignoring case, counts as subscribed; null or
                    // any other value opens the settings page instead.
                    if(Boolean.parseBoolean(robotItem.getSubStatus())){
                        String userId = AccountUtils.getShortUserID(robotItem.getBotNick());
                        Intent intent = WangXinApi.getInstance().getIMKit().getChattingActivityIntent(userId, IMChannel.sAppKey);
                        // The intent is built from the short user id, while the conversationId
                        // extra carries the full robot nick.
                        intent.putExtra("conversationId", robotItem.getBotNick());
                        startActivity(intent);
                        overridePendingTransition(R.anim.aliwx_slide_right_in, R.anim.aliwx_slide_left_out);
                    }else {
                        // Unsubscribed robots go to the chat settings page with extras marking the
                        // market as the source and the robot as unsubscribed, passing the caller's
                        // user_context along.
                        Intent intent = new Intent(RobotMarketActivity.this, ChatSettingActivity.class);
                        intent.putExtra("conversationType", YWConversationType.P2P.getValue());
                        intent.putExtra("conversationId",robotItem.getBotNick());//机器人nick
                        intent.putExtra("from_activity", "robotMarket");
                        intent.putExtra("sub_status", false);
                        intent.putExtra("user_context", (Parcelable) getIntent().getParcelableExtra("user_context"));
                        startActivity(intent);

                    }
                }
            });

            // Views are recycled, so both separator visibilities are set in each branch; only the
            // last row shows lastLine instead of line.
            if(position == getItemCount() - 1){
                holder.lastLine.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.GONE);
            }else {
                holder.line.setVisibility(View.VISIBLE);
                holder.lastLine.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return resultList != null ? resultList.size(): 0;
        }
    };

    /**
     * 监听机器人订阅状态变化的广播
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(TextUtils.equals(intent.getAction(), "modify_robot_status")) {
                if(resultList != null){
                    String robotId = intent.getStringExtra("robotId");
                    // If the extra is missing, the status defaults to unsubscribed.
                    boolean subStatus = intent.getBooleanExtra("robotStatus", false);

                    // Only the first robot with a matching nick is updated, and then the whole
                    // list is redrawn.
                    for(Result result: resultList){
                        if(TextUtils.equals(result.getBotNick(), robotId)){
                            result.setSubStatus(String.valueOf(subStatus));
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_market);
        setUpTitle();

        mEmptyViewStub = (ViewStub) findViewById(R.id.empty_view_stub);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        llm.setSmoothScrollbarEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);

        searchContentLayout = (LinearLayout)findViewById(R.id.search_contacts_layout);
        searchContentLayout.setOnClickListener(this);

        // Registered with LocalBroadcastManager, so it only sees broadcasts sent within this app
        // process; it is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("modify_robot_status");
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);

        // The request passes this activity as both the cache callback and the network callback.
        fetchData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    private void fetchData() {
        ChatRobotManager.getInstance().requestRobotsMarket(this, this);
    }

    private void setUpTitle() {
        setTitle("机器人市场");
        setBackListener();
    }

    /**
     * Cached data is ignored; only onUpdateUI fills the list.
     */
    @Override
    public void onCacheUpdateUI(Object obj) {
    }

    class viewHolder extends RecyclerView.ViewHolder {

        public RoundedImageView imageView;
        public TextView title;
        public TextView content;
        public View line;//正常的底部线条
        public View lastLine;//列表最后item的底部线条

        public viewHolder(View itemView) {
            super(itemView);
            imageView = (RoundedImageView)itemView.findViewById(R.id.image);
            title = (TextView)itemView.findViewById(R.id.title);
            content = (TextView)itemView.findViewById(R.id.content);
            line = itemView.findViewById(R.id.line);
            lastLine = itemView.findViewById(R.id.last_line);
        }
    }

    private void showEmptyView() {
        // The first call inflates the stub and picks its text by network availability; later calls
        // only show the inflated view again, which keeps the text chosen the first time.
        if (mEmptyViewStub instanceof ViewStub) {
            mEmptyViewStub = ((ViewStub) mEmptyViewStub).inflate();
            TextView textView = (TextView)mEmptyViewStub.findViewById(R.id.empty_text);
            if (NetworkUtil.isNetworkAvailable(this)) {
                textView.setText("暂时没有机器人信息");
            } else {
                textView.setText(R.string.net_null);
            }
            mEmptyViewStub.setVisibility(View.VISIBLE);
        } else {
            mEmptyViewStub.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUpdateUI(RobotMarketsResult result) {
        // A null result or a null list shows the empty view; an empty but non-null list clears the
        // rows without showing it.
        if(result != null && result.getResult() != null){
            resultList.clear();
            resultList.addAll(result.getResult());
            adapter.notifyDataSetChanged();
        }else {
            showEmptyView();
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.search_contacts_layout){
            handleSearchLayoutClick();
        }
    }

    private void handleSearchLayoutClick() {
        Intent intent = new Intent(this, WxFTSSearchActivity.class);
        intent.putExtra("user_context", (Parcelable) getIntent().getParcelableExtra("user_context"));
        intent.putExtra("taskIdTag", 32);
        intent.putExtra("taskIdPolicy", 1);
        startActivity(intent);
    }

    /**
     * In the daily and pre environments, a URL starting with "https" gets that prefix replaced
     * with "http"; in all other environments, and for null, the URL is returned unchanged.
     */
    private String getResolvedImageUrl(String imageUrl) {
        if (IMChannel.getEnvType() == WXType.WXEnvType.daily || IMChannel.getEnvType() == WXType.WXEnvType.pre) {
            if (imageUrl != null && imageUrl.startsWith("https")) {
                return imageUrl.replaceFirst("https", "http");
            }
        }
        return imageUrl;
    }
}
