/*
 * Handles two plugin actions from one shared instance whose fields are all static, so every call
 * shares one context, callback, helper and pair of paths. changeAvatar stores the calling Activity
 * and callback, rebuilds a HeadSaveHelper, and shows a dialog that hands off to it to preview,
 * take a camera photo or pick from the album. The helper then reports back through the
 * IHeadImageView methods: setImagePath stores the local path and setServerPath sends both paths to
 * the stored callback as success. startCallback relays activity results to the helper, so it only
 * works after changeAvatar has run. open is separate and builds an Intent for the friend profile
 * screen from a type and uid.
 */
package com.alibaba.mobileim.ui.setting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.model.httpmodel.NetWorkState;
import com.alibaba.mobileim.gingko.plugin.action.ActionResult;
import com.alibaba.mobileim.gingko.plugin.action.WANGWANG;
import com.alibaba.mobileim.gingko.plugin.action.WANGX;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.ui.contact.FriendProfileActivity;
import com.alibaba.mobileim.ui.setting.avatar.HeadSaveHelper;
import com.alibaba.mobileim.ui.setting.avatar.IHeadImageView;
import com.alibaba.mobileim.xblink.jsbridge.WVCallBackContext;
import com.alibaba.mobileim.xblink.jsbridge.WVResult;
import com.taobao.qui.component.CoAlertDialog;

import java.util.Map;

public class Profile implements IHeadImageView{

    /**
     * Only instance; since the other fields are static too, a second changeAvatar replaces the
     * context, callback and helper used by any earlier one.
     */
    private static Profile mProfile = null;
    private static IWangXinAccount mAccount;
    private static Activity mContext;
    private static HeadSaveHelper mHeadSaveHelper;
    private static String mServerPath;
    private static String mLocalPath;
    private static WVCallBackContext mResult;

    private static final String IMAGE_URL = "imageUrl";
    private static final String LOCAL_IMAGE_URL = "localImageUrl";

    private Profile(){}

    //返回Singleton
    public static synchronized Profile getInstance(){
        if(mProfile == null){
            mProfile = new Profile();
        }
        return mProfile;
    }

    /**
     * Runs on every changeAvatar so the helper is bound to the latest Activity and account; the
     * head view is inflated with no parent only to hand it to the helper.
     */
    private void init(){
        mAccount = WangXinApi.getInstance().getAccount();
        View head_view = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.people_head_block, null);
        NetWorkState mNetWorkState = WangXinApi.getInstance().getNetWorkState();
        mHeadSaveHelper = new HeadSaveHelper(mContext,mAccount,mNetWorkState,this,head_view);
    }
    /**
     * 修改头像入口
     */
    @WANGX
    @WANGWANG
    public void changeAvatar(Context context , Map params, Object callback){

        // The context must be an Activity and the callback a WVCallBackContext, or these casts
        // throw ClassCastException.
        mContext = (Activity) context;
        mResult = (WVCallBackContext) callback;
        init();
        // Item positions fix the `which` values the click listener tests: 0 preview, 1 camera, 2
        // album.
        final String[] items = new String[3];
        items[0] = mContext.getResources().getString(R.string.preview_big_head_pic);
        items[1] = mContext.getResources().getString(R.string.set_photo_choice);
        items[2] = mContext.getResources().getString(R.string.set_album_choice);

        CoAlertDialog ad = new WxAlertDialog.Builder(mContext)
                .setTitle(mContext.getResources().getString(R.string.set_head_title))
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == 0){
                            mHeadSaveHelper.showBigHeadWindow();
                        }
                        else if(which == 1 ){
                            mHeadSaveHelper.chooseCameraHead();
                        }
                        else {
                            mHeadSaveHelper.chooseAlbumHead();
                        }
                    }
                })
                .setNegativeButton(mContext.getResources().getString(R.string.cancel) , new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }}).create();
        if(!ad.isShowing()){
            ad.show();
        }
    }

    /**
     * Forwards the result with a fixed 4 as the last argument; mHeadSaveHelper is only set by
     * changeAvatar, so that call must come first.
     */
    public void startCallback(int requestCode, int resultCode, Intent data){
        mHeadSaveHelper.onActivityResult(requestCode,resultCode,data,4);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {

    }

    @Override
    public void setImagePath(String path) {
        // Kept so that the next setServerPath can report it next to the server URL; it holds
        // whatever the latest call stored.
        mLocalPath = path;
    }

    @Override
    public void setServerPath(String path) {
        // Answers the callback saved by the most recent changeAvatar under the keys imageUrl and
        // localImageUrl.
        mServerPath = path;
        WVResult result = new WVResult();
        result.addData(IMAGE_URL,mServerPath);
        result.addData(LOCAL_IMAGE_URL,mLocalPath);
        mResult.success(result);
    }

    /**
     * 头像打开
     */
    @WANGX
    @WANGWANG
    public ActionResult open(Context context, Map<String, String> params){
        // A "shop" type opens the profile by numeric shop id, and a "user" type opens it by user
        // id. Any other type returns the result with success never set and no Intent.
        ActionResult mActionResult = new ActionResult();
        Intent mIntent = new Intent();
        String userId;
        String type = params.get("type");
        String uid = params.get("uid");
        if("shop".equals(type)){
            mIntent.setClass(context,FriendProfileActivity.class);
            // uid must be a decimal long here, or parseLong throws NumberFormatException.
            long shopId = Long.parseLong(uid);
            mIntent.putExtra("extra_shop_id",shopId);
            mActionResult.setSuccess(true);
            mActionResult.setIntent(mIntent);
        } else if("user".equals(type)){
            // Accounts that AccountUtils does not mark as P2P get a fixed prefix; for example uid
            // "abc" becomes that prefix followed by "abc", while a supported uid passes unchanged.
            if (!AccountUtils.isSupportP2PImAccount(uid)) {
                userId = "cntaobao" + uid;
            }else {
                userId = uid;
            }
            mIntent.setClass(context,FriendProfileActivity.class);
            mIntent.putExtra("userId", userId);
            mActionResult.setSuccess(true);
            mActionResult.setIntent(mIntent);
        }
        return mActionResult;
    }
}
