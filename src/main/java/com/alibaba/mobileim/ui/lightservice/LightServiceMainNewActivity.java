package com.alibaba.mobileim.ui.lightservice;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.fundamental.widget.WxNetworkCircleImageView;
import com.alibaba.mobileim.fundamental.widget.slidingmenu.SlidingMenu;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.lightservice.LsUser;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.mycenter.Mycenter;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.mtop.OnAsyncMtopUICallback;
import com.alibaba.mobileim.ui.common.BaseFragmentActivity;

/**
 * The light service's home: the activity cards (LightServiceMainActivityFragment) under the title,
 * with the user's card (avatar and name) in a menu that slides in from the side.
 */
public class LightServiceMainNewActivity extends BaseFragmentActivity {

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
        mSlidingMenu = new SlidingMenu(this);
        mSlidingMenu.setContent(content);
        mSlidingMenu.setMenu(menu);
        mSlidingMenu.setBehindOffset(getResources().getDimensionPixelSize(R.dimen.ls_main_menu_behind_offset));
        setContentView(mSlidingMenu);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.ls_main_container, new LightServiceMainActivityFragment()).commit();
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
