/*
 * Shows the signed-in user's profile as a list of setting rows and routes taps on those rows to
 * editing screens, the QR-code card, the shop page or an avatar dialog. onCreate builds the row
 * list once and then fills it from the current account. It fills the list again when an
 * account-info refresh succeeds and on every onResume. Row values live both in settingsItemList
 * and in the matching child views of coMenuItemListView, so each update sets the item and then
 * notifies the list by that item's index. Seller accounts keep shop-name and seller-credit rows,
 * and other accounts keep a buyer-credit row. Avatar preview, camera and album picking are handed
 * to a HeadSaveHelper, which is created only when an account exists; without an account the
 * activity finishes.
 */
package com.alibaba.mobileim.ui.setting;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.common.AsyncLoadImageViewTask;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.contact.ContactHeadLoadHelper;
import com.alibaba.mobileim.ui.qrcodecard.MyQRCodeActivity;
import com.alibaba.mobileim.ui.setting.avatar.HeadSaveHelper;
import com.alibaba.mobileim.ui.setting.avatar.IHeadImageView;
import com.alibaba.mobileim.utility.BitmapCache;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.qui.component.CoAlertDialog;
import com.taobao.qui.component.menuitem.CoMenuItemListView;
import com.taobao.qui.component.menuitem.CoMenuItemListView.SettingItem;
import com.taobao.qui.component.menuitem.CoMenuNavView;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the profile list and is its item-click listener, the back-button listener, and the
 * IHeadImageView passed to HeadSaveHelper, which receives the new avatar bitmap through
 * setImageBitmap.
 */
public class SettingProfileActivity extends BaseActivity implements View.OnClickListener, IHeadImageView,
        CoMenuItemListView.OnItemClickListener {
    private static final String TAG = "SettingProfileActivity";

    /**
     * Row identifiers are stored on each SettingItem and matched in onItemClick. They are not list
     * positions, because the list also holds separator items and rows that are removed depending
     * on the account type.
     */
    private static final int ID_SETTING_HEAD = 0;
    private static final int ID_SETTING_NAME = 1;
    private static final int ID_SETTING_GENDER = 2;
    private static final int ID_SETTING_REGION = 3;
    private static final int ID_SETTING_QRCODE = 4;
    private static final int ID_SETTING_SELF_DESC = 5;
    private static final int ID_SETTING_ACCOUNT = 6;
    private static final int ID_SETTING_BUYER_CREDIT = 7;
    private static final int ID_SETTING_SELLER_CREDIT = 8;
    private static final int ID_SETTING_SHOP_NAME = 9;

    /**
     * Account taken from WangXinApi in init; when it is null, init finishes the activity before
     * any row is filled from it.
     */
    private IWangXinAccount mAccount;

    private CoMenuItemListView coMenuItemListView;
    /**
     * Backing rows for coMenuItemListView. initTaoBaoInfo adds and removes rows here, and indexOf
     * on this list is used as the row position for getChildAt and notifyDataItemChanged.
     */
    private List<CoMenuItemListView.SettingItem> settingsItemList;
    private SettingItem headItem;
    private SettingItem nameItem;
    private SettingItem genderItem;
    private SettingItem addressItem;
    private SettingItem selfDescItem;
    private SettingItem accountItem;
    private SettingItem buyerCreditItem;
    private SettingItem sellerCreditItem;
    private SettingItem shopNameItem;

    private ContactHeadLoadHelper mHeadLoadHelper;
    private BitmapCache bitmapCache;
    /**
     * Created with the activity, so it posts to the main thread's looper; the account-info success
     * callback uses it to rebuild the rows there.
     */
    private Handler handler = new Handler();
    private HeadSaveHelper headSaveHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_profile);

        init();

        // The statistics page is registered only outside debug builds.
        if (!IMChannel.DEBUG) {
            setNeedTBS(true);
            createPage("WangXin_PersonalInfo");
        }
    }

    private void init() {
        initSettingItems();

        View backLayout = findViewById(R.id.title_back);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(this);

        setTitle(R.string.setting_profile);

        bitmapCache = BitmapCache.getInstance(2);

        profileUIAdapter();

        mHeadLoadHelper = new ContactHeadLoadHelper(this, 1);
        mAccount = WangXinApi.getInstance().getAccount();
        // Rows are first filled from the account's current data so the screen is not blank, then
        // filled again after getAccountInfo succeeds.
        if (mAccount != null) {
            initTaoBaoInfo();
            initUserInfo();

            // Errors and progress are ignored, so a failed refresh leaves the values from the
            // first fill on screen.
            mAccount.getAccountInfo(new IWxCallback() {
                @Override
                public void onSuccess(Object... result) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            initTaoBaoInfo();
                            initUserInfo();
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String description) {

                }

                @Override
                public void onProgress(int progress) {

                }
            });//重新获取一下用户信息
            // The helper gets the avatar row's view, found by the avatar item's index, so
            // initSettingItems must run before this line.
            headSaveHelper = new HeadSaveHelper(this, mAccount, WangXinApi.getInstance().getNetWorkState(), this, coMenuItemListView.getChildAt(settingsItemList.indexOf(headItem)));
            headSaveHelper.setHeadShape(1);
        } else {
            finish();
        }
    }

    /**
     * 初始化设置Item项
     */
    private void initSettingItems() {
        // Builds rows in display order: separator, avatar, nickname, gender, region, QR card,
        // signature, separator again, account, shop name, buyer credit, seller credit. Both seller
        // and buyer rows are added here; initTaoBaoInfo removes the ones that do not apply.
        coMenuItemListView = (CoMenuItemListView) findViewById(R.id.profile_setting_list_view);
        settingsItemList = new ArrayList<>();
        // This one separator object is added twice, above the avatar row and again above the
        // account row.
        SettingItem splitLineItem = new SettingItem();
        splitLineItem.setType(3);
        settingsItemList.add(splitLineItem);
        //本人头像
        headItem = new SettingItem();
        headItem.setId(ID_SETTING_HEAD).setType(1).setSettingText(getResources().getString(R.string.head));
        settingsItemList.add(headItem);
        //本人昵称
        nameItem = new SettingItem();
        nameItem.setId(ID_SETTING_NAME).setType(2).setSettingText(getResources().getString(R.string.setting_name));
        settingsItemList.add(nameItem);
        //性别
        genderItem = new SettingItem();
        genderItem.setId(ID_SETTING_GENDER).setType(1).setSettingText(getResources().getString(R.string.gender));
        settingsItemList.add(genderItem);
        //地址
        addressItem = new SettingItem();
        addressItem.setId(ID_SETTING_REGION).setType(1).setSettingText(getResources().getString(R.string.address));
        settingsItemList.add(addressItem);
        //二维码
        SettingItem qrCodeItem = new SettingItem();
        qrCodeItem.setId(ID_SETTING_QRCODE).setType(1).setSettingText(getResources().getString(R.string.qrcode_card)).setSettingRightDrawable(getResources().getDrawable(R.drawable.qrcode_icon));
        settingsItemList.add(qrCodeItem);
        //个性签名
        selfDescItem = new SettingItem();
        selfDescItem.setId(ID_SETTING_SELF_DESC).setType(1).setSettingText(getResources().getString(R.string.setting_selfdesc));
        settingsItemList.add(selfDescItem);
        //添加分割线
        settingsItemList.add(splitLineItem);
        //淘宝账户（sid）
        accountItem = new SettingItem();
        accountItem.setId(ID_SETTING_ACCOUNT).setType(2).setSettingText(getResources().getString(R.string.setting_account));
        settingsItemList.add(accountItem);
        //店铺名称
        shopNameItem = new SettingItem();
        shopNameItem.setId(ID_SETTING_SHOP_NAME).setType(1).setSettingText(getResources().getString(R.string.shop_name));
        settingsItemList.add(shopNameItem);
        //买家信用
        buyerCreditItem = new SettingItem();
        buyerCreditItem.setId(ID_SETTING_BUYER_CREDIT).setType(2).setSettingText(getResources().getString(R.string.buyer_rank));
        settingsItemList.add(buyerCreditItem);
        //卖家信用
        sellerCreditItem = new SettingItem();
        sellerCreditItem.setId(ID_SETTING_SELLER_CREDIT).setType(2).setSettingText(getResources().getString(R.string.seller_rank));
        settingsItemList.add(sellerCreditItem);
        // The listener is attached only after the items are set, and onItemClick dispatches on
        // item id.
        coMenuItemListView.initSettingItems(settingsItemList);
        coMenuItemListView.setOnItemClickListener(this);
    }


    private void profileUIAdapter(){
        // Below API level 11 the head_block view is removed from contact_profile_layout.
        if (Build.VERSION.SDK_INT < 11) {
            setOffSet();
        }
    }

    private void setOffSet() {
        LinearLayout parent = (LinearLayout)findViewById(R.id.contact_profile_layout);
        View head = findViewById(R.id.head_block);
        parent.removeView(head);
    }

    /**
     * 根据是否为卖家更新淘宝信息
     */
    private void initTaoBaoInfo(){
        // Runs at init and again after each refresh, so rows are added only when missing, which
        // keeps repeated calls from duplicating them. Re-added rows are appended at the end of the
        // list, so a seller ends with shop name and seller credit as the last rows.
        if (mAccount.isSeller()) {
            settingsItemList.remove(buyerCreditItem);

            if (!settingsItemList.contains(shopNameItem))
                settingsItemList.add(shopNameItem);
            if (!settingsItemList.contains(sellerCreditItem))
                settingsItemList.add(sellerCreditItem);
        } else {
            settingsItemList.remove(shopNameItem);
            settingsItemList.remove(sellerCreditItem);

            if (!settingsItemList.contains(buyerCreditItem))
                settingsItemList.add(buyerCreditItem);
        }
        // The list is notified before any getChildAt lookup, because removals shift the positions
        // that indexOf returns.
        coMenuItemListView.notifyDataSetChanged();
        if (mAccount.isSeller()) {
            // An empty shop name removes the shop row again, even though it was just ensured
            // above.
            if (!TextUtils.isEmpty(mAccount.getShopName())) {
                shopNameItem.setSettingRightText(mAccount.getShopName());
                coMenuItemListView.notifyDataItemChanged(settingsItemList.indexOf(shopNameItem));
            } else {
                settingsItemList.remove(shopNameItem);
                coMenuItemListView.notifyDataSetChanged();
            }
            CoMenuNavView sellCreditItemView = (CoMenuNavView) coMenuItemListView.getChildAt(settingsItemList.indexOf(sellerCreditItem));
            // Only a seller rank above 2 shows a rank picture; rank 3 loads the picture, while
            // rank 2 or lower shows the text "0".
            if (mAccount.getSellerRank() > 2) {
                String picUrl = mAccount.getSellerRankPic();
                Bitmap rankPicBitmap = bitmapCache.get(picUrl);
                // A cached bitmap is set on both the item and the visible row view. Otherwise
                // AsyncLoadImageViewTask loads the URL into the row's right image view, using
                // bitmapCache.
                if (rankPicBitmap != null) {
                    BitmapDrawable rankPicDrawable = new BitmapDrawable(getResources(), rankPicBitmap);
                    sellerCreditItem.setSettingRightDrawable(rankPicDrawable);
                    sellCreditItemView.setRightImageDrawable(rankPicDrawable);
                } else {
                    new AsyncLoadImageViewTask(bitmapCache, sellCreditItemView.getRightImageView(), null).execute(picUrl);
                }
            } else {
                sellerCreditItem.setSettingRightText("0");
                coMenuItemListView.notifyDataItemChanged(settingsItemList.indexOf(sellerCreditItem));
            }
        } else {
            CoMenuNavView buyCreditItemView = (CoMenuNavView) coMenuItemListView.getChildAt(settingsItemList.indexOf(buyerCreditItem));
            int vipLevel = mAccount.getTbVipLevel();
            int vipLevelResId = R.drawable.tb_vip_level_normal;
            // Level 20 selects the apass badge and level 10 the gold badge; any other value, 0
            // included, keeps the normal badge.
            switch (vipLevel) {
                case 20:
                    vipLevelResId = R.drawable.tb_vip_level_apass;
                    break;
                case 10:
                    vipLevelResId = R.drawable.tb_vip_level_gold;
                    break;
                default:
                    break;
            }
            Bitmap vipLevelBitmap = BitmapFactory.decodeResource(getResources(), vipLevelResId);
            // The badge is applied only if decodeResource returned a bitmap.
            if (vipLevelBitmap != null) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), vipLevelBitmap);
                buyerCreditItem.setSettingRightDrawable(drawable);
                buyCreditItemView.setRightImageDrawable(drawable);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // When the big avatar window is open, the first back press only closes it, since
        // hideBigHeadWindow reports that it hid something.
        if (headSaveHelper != null && headSaveHelper.hideBigHeadWindow()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onItemClick(View itemView, CoMenuItemListView.SettingItem itemSetting, int type) {
        // Dispatch uses the item id, so row order can change without affecting it. The nickname
        // case does nothing, and the account and credit rows have no case, so tapping them has no
        // effect.
        switch (itemSetting.getId()) {
            case ID_SETTING_HEAD://头像
                showSettingHeadDialog();
                break;
            case ID_SETTING_GENDER://性别
                TBS.Adv.ctrlClicked("WangXin_PersonalInfo", CT.Button, "Sex");
                Intent intent = new Intent(this, SettingGenderActivity.class);
                startActivity(intent);
                break;
            case ID_SETTING_REGION://区域
                TBS.Adv.ctrlClicked("WangXin_PersonalInfo", CT.Button, "Area");
                Intent areaIntent = new Intent(this, SettingAddressActivity.class);
                startActivity(areaIntent);
                break;
            case ID_SETTING_SELF_DESC://签名设置
                TBS.Adv.ctrlClicked("WangXin_PersonalInfo", CT.Button, "Signature");
                Intent progileTextItent = new Intent(this, SettingSelfDescActivity.class);
                startActivity(progileTextItent);
                break;
            case ID_SETTING_SHOP_NAME://网店地址
                // An empty shop URL does nothing. Otherwise the URL is opened with ACTION_VIEW,
                // and the case where no activity can handle it is caught and logged.
                if (!TextUtils.isEmpty(mAccount.getShopUrl())) {
                    try {
                        Uri shopUri = Uri.parse(mAccount.getShopUrl());
                        Intent intentShop = new Intent(Intent.ACTION_VIEW, shopUri);
                        startActivity(intentShop);
                    } catch (ActivityNotFoundException e) {
                        WxLog.w(TAG, e);
                        WxLog.w(TAG, e);
                    }
                }
                break;
            // Records two click statistics before opening MyQRCodeActivity.
            case (ID_SETTING_QRCODE)://跳转到我的名片，二维码页面
                UTWrapper.controlClick("Page_WangXin_MyTwoCode_", "Page_WangXin_MyTwoCode_\u4e8c\u7ef4\u7801\u540d\u7247\u9875\u5c55\u73b0\u91cf");
                UTWrapper.controlClick("Page_WangXin_MyTwoCode_", "Page_WangXin_MyTwoCode_\u4e8c\u7ef4\u7801\u603b\u5c55\u73b0\u91cf");
                Intent qrcodeIntent = new Intent();
                qrcodeIntent.setClass(this, MyQRCodeActivity.class);
                startActivity(qrcodeIntent);
                break;
            case (ID_SETTING_NAME)://设置昵称
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back) {
            finish();
        }
    }

    /**
     * Called from init, after a successful refresh and on every onResume, so it overwrites every
     * field it sets and can run any number of times.
     */
    private void initUserInfo() {
        if (mAccount != null) {
            // 设置头像、签名、名字
            CoMenuNavView headItemView = (CoMenuNavView) coMenuItemListView.getChildAt(settingsItemList.indexOf(headItem));
            // The avatar is loaded into the row's image view from the account's avatar path. If a
            // drawable is present afterwards, it is also stored on the SettingItem.
            mHeadLoadHelper.setHeadViewWithPath(headItemView.getRightImageView(), mAccount.getAvatarPath());
            if (headItemView.getRightImageView().getDrawable() != null) {
                headItem.setSettingRightDrawable(headItemView.getRightImageView().getDrawable());
                headItemView.setRightImageDrawable(headItemView.getRightImageView().getDrawable());
            }
            // An empty or null signature shows the default description text.
            if (!TextUtils.isEmpty(mAccount.getSignatures())) {
                selfDescItem.setSettingRightText(mAccount.getSignatures());
            } else {
                selfDescItem.setSettingRightText(getString(R.string.default_people_desc));
            }
            coMenuItemListView.notifyDataItemChanged(settingsItemList.indexOf(selfDescItem));

            nameItem.setSettingRightText(mAccount.getShowName());
            coMenuItemListView.notifyDataItemChanged(settingsItemList.indexOf(nameItem));

            //设置性别
            if (mAccount.getGender() == 1) {
                genderItem.setSettingRightText(getResources().getString(R.string.male));
            } else if (mAccount.getGender() == 0) {
                genderItem.setSettingRightText(getResources().getString(R.string.female));
            } else {
                genderItem.setSettingRightText(getResources().getString(R.string.secret));
            }
            coMenuItemListView.notifyDataItemChanged(settingsItemList.indexOf(genderItem));
            //设置地点
            String province = mAccount.getProvince();
            String city = mAccount.getCity();
            // Null parts become empty strings, so province "A" with a null city shows "A ", and
            // both null shows a single space.
            province = province == null ? "" : province;
            city = city == null ? "" : city;
            addressItem.setSettingRightText(province + " " + city);
            coMenuItemListView.notifyDataItemChanged(settingsItemList.indexOf(addressItem));
            // An empty sid shows the not-bound text instead of the account name.
            if (!TextUtils.isEmpty(mAccount.getSid())) {
                accountItem.setSettingRightText(mAccount.getSid());
            } else {
                accountItem.setSettingRightText(getResources().getString(R.string.taobao_account_not_bind));
            }
            coMenuItemListView.notifyDataItemChanged(settingsItemList.indexOf(accountItem));
        }

        refreshHead();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return super.onCreateDialog(id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every activity result to headSaveHelper, which handles camera and album
        // returns; super is not called.
        headSaveHelper.onActivityResult(requestCode, resultCode, data, 2);
    }


    @Override
    protected void onResume() {
        // Refreshes the rows after returning from the gender, region or signature screens.
        super.onResume();
        initUserInfo();
    }

    private void refreshHead() {
    }


    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Called back by HeadSaveHelper with the new avatar; it is wrapped, stored on the avatar
        // item, and only that row is notified.
        BitmapDrawable bd = new BitmapDrawable(bitmap);
        headItem.setSettingRightDrawable(bd);
        coMenuItemListView.notifyDataItemChanged(settingsItemList.indexOf(headItem));
    }

    @Override
    public void setServerPath(String serverPath) {

    }

    @Override
    public void setImagePath(String imagePath) {

    }

    private void showSettingHeadDialog() {
        // Item index 0 opens the big avatar preview, 1 the camera, and any other index the album,
        // in the order of this array.
        String items[] = {
                this.getResources().getString(R.string.preview_big_head_pic),
                this.getResources().getString(R.string.set_photo_choice),
                this.getResources().getString(R.string.set_album_choice)};
        CoAlertDialog dialog = new WxAlertDialog.Builder(this)
                .setTitle(this.getResources().getString(R.string.set_head_title))
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {//查看大头像
                            TBS.Adv.ctrlClicked("WangXin_MyTab", CT.Button, "BigPreview");
                            headSaveHelper.showBigHeadWindow();
                        } else if (which == 1) {//拍照
                            TBS.Adv.ctrlClicked("WangXin_MyTab", CT.Button, "Photo");
                            headSaveHelper.chooseCameraHead();
                        } else {//图库
                            TBS.Adv.ctrlClicked("WangXin_MyTab", CT.Button, "FromAlbum");
                            headSaveHelper.chooseAlbumHead();
                        }
                    }
                })
                .setNegativeButton(this.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create();
        // Shows the dialog only if it is not already showing.
        if (!dialog.isShowing())
            dialog.show();
    }

}
