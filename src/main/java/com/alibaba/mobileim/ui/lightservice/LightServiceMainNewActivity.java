package com.alibaba.mobileim.ui.lightservice;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.eventbus.lightservice.DifferentCitySelectEvent;
import com.alibaba.mobileim.fundamental.widget.WxNetworkCircleImageView;
import com.alibaba.mobileim.fundamental.widget.slidingmenu.SlidingMenu;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.lightservice.LsUser;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.mycenter.Mycenter;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.lightservice.LsCardPresenter;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.ui.common.BaseFragmentActivity;
import com.alibaba.mobileim.utility.PrefsTools;

import de.greenrobot.event.EventBus;

/**
 * The light service's home: the activity cards (LightServiceMainActivityFragment) under the title,
 * whose buttons open the menu, the city filter, the search and the category filter, with the
 * user's card (avatar and name), centre, activities and chatting groups in a menu that slides in
 * from the side.
 */
public class LightServiceMainNewActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final int REQUEST_CITY = 1;

    /**
     * Preference key (after the user id) of the last time the new activities were counted.
     */
    public static final String LAST_REFRESH_TIME_TO_GET_UNREAD_ACTIVITY = "ls_last_refresh_time_to_get_unread_activity";
    /**
     * Preference key (after the user id) of the orders whose feedback is not read yet.
     */
    public static final String HAS_UNREAD_FEEDBACK_TRADERECORD_LIST = "ls_has_unread_feedback_traderecord_list";

    private SlidingMenu mSlidingMenu;
    private View mTitleLayout;
    private WxNetworkCircleImageView mMenuAvatar;
    private TextView mMenuName;
    private TextView mCity;

    /**
     * An artist's centre, read when the home refreshes: its name and avatar go on the menu's card.
     */
    public OnAsyncMtopUICallback<Mycenter> mArtistDetailCallbackCallback = new OnAsyncMtopUICallback<Mycenter>() {
        @Override
        public void onUpdateUI(Mycenter result) {
            if (result != null && result.getData() != null) {
                showMenuCard(result.getData().getName(), result.getData().getAvatar());
            }
        }
    };

    /**
     * A buyer's detail, read when the home refreshes: the menu's card shows the user's name.
     */
    public OnAsyncMtopUICallback<LsUser> mBuyerDetailCallback = new OnAsyncMtopUICallback<LsUser>() {
        @Override
        public void onUpdateUI(LsUser result) {
            IWangXinAccount account = WangXinApi.getInstance().getAccount();
            if (result != null && account != null && account.getLightServiceManager() != null) {
                showMenuCard(account.getLightServiceManager().getName(), null);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = View.inflate(this, R.layout.light_service_main_new, null);
        mTitleLayout = content.findViewById(R.id.ls_title_layout);
        View menu = View.inflate(this, R.layout.light_service_main_menu, null);
        mMenuAvatar = (WxNetworkCircleImageView) menu.findViewById(R.id.avatar);
        mMenuName = (TextView) menu.findViewById(R.id.name);
        mCity = (TextView) content.findViewById(R.id.ls_title_city);
        showCity();
        for (View button : new View[]{content.findViewById(R.id.ls_title_menu), mCity, content.findViewById(R.id.ls_title_search),
                content.findViewById(R.id.ls_title_filter), menu.findViewById(R.id.ls_menu_centre),
                menu.findViewById(R.id.ls_menu_my_activities), menu.findViewById(R.id.ls_menu_chatting_groups)}) {
            button.setOnClickListener(this);
        }
        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setContent(content);
        mSlidingMenu.setMenu(menu);
        mSlidingMenu.setBehindOffset(getResources().getDimensionPixelSize(R.dimen.ls_main_menu_behind_offset));
        setContentView(mSlidingMenu);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.ls_main_container, new LightServiceMainActivityFragment()).commit();
        }
        // whether the user organises activities changes as they publish: the centre reads it afresh
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        if (account != null && account.getLightServiceManager() != null) {
            account.getLightServiceManager().forceUpdateData(new IWxCallback() {
                public void onSuccess(Object... result) {
                }

                public void onError(int code, String info) {
                }

                public void onProgress(int progress) {
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        IWangXinAccount account = WangXinApi.getInstance().getAccount();
        switch (v.getId()) {
            case R.id.ls_title_menu:
                mSlidingMenu.showMenu();
                break;
            case R.id.ls_title_city:
                startActivityForResult(new Intent(this, LsFilterCityActivity.class)
                        .putExtra(LsFilterCityActivity.FILTER_CITY, city()), REQUEST_CITY);
                break;
            case R.id.ls_title_search:
                startActivity(new Intent(this, LsSearchActivity.class));
                break;
            case R.id.ls_title_filter:
                startActivity(new Intent(this, LsFilterNewActivity.class));
                break;
            case R.id.ls_menu_centre:
                if (account != null && account.getLightServiceManager() != null && account.getLightServiceManager().isArtist()) {
                    startActivity(new Intent(this, LsArtistManageActivity.class));
                } else if (account != null) {
                    LsTransGate.gotoLsCustomerActivity(this, AccountUtils.getShortUserID(account.getLid()), true);
                }
                break;
            case R.id.ls_menu_my_activities:
                startActivity(new Intent(this, LsMyActActivity.class));
                break;
            case R.id.ls_menu_chatting_groups:
                LsTransGate.gotoMyChattingGroupListActivity(this);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CITY && resultCode == RESULT_OK) {
            // the city filter keeps its choice in the preferences that the list's queries read
            showCity();
            EventBus.getDefault().post(new DifferentCitySelectEvent());
        }
    }

    private String city() {
        SharedPreferences sp = PrefsTools.getPreferences(IMChannel.getApplication(), LsCardPresenter.LS_PREF_FILE);
        return sp.getString(LsCardPresenter.LS_CITY_KEY, "");
    }

    private void showCity() {
        if (TextUtils.isEmpty(city())) {
            mCity.setText(R.string.ls_home_all_cities);
        } else {
            mCity.setText(city());
        }
    }

    private void showMenuCard(String name, String avatar) {
        mMenuName.setText(name);
        if (!TextUtils.isEmpty(avatar)) {
            mMenuAvatar.setImageUrl(avatar);
        }
    }

    public SlidingMenu getmSlidingMenu() {
        return mSlidingMenu;
    }

    public View getmTitleLayout() {
        return mTitleLayout;
    }

    // The home has no sign-in button of its own; the list's calls to place it change nothing.
    public void showSignInButton() {
    }

    public void hideSignInButton() {
    }

    public void scrollSignInButton(float distance) {
    }

    public void setOriginPositionOfSignInButton(boolean toTop) {
    }
}
