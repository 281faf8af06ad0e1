/*
 * Activity showing the signed-in user's profile header (avatar, name, self-description, background
 * image) above a four-column grid of plugin tiles, and running the avatar-replacement flow.
 * onCreate sets the layout, and init caches views, the current user, temp files and feature flags.
 * onResume refreshes profile data on timers and rebuilds the header and the grid. A chosen or
 * captured image comes back through onActivityResult, is scaled into a temp file, cropped by
 * CropImage, rescaled by dealWithImage and sent by uploadHead. Header stretching is driven by
 * FrameLayoutEx through onScroll and onComplete, which share headBlockHeight with the posted
 * runnable.
 */
package com.alibaba.mobileim;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.model.MySelf;
import com.alibaba.mobileim.mtop.MtopServiceManager;
import com.alibaba.mobileim.mtop.MtopServiceManager.LoginState;
import com.alibaba.mobileim.view.FrameLayoutEx;
import com.alibaba.mobileim.view.crop.CropImage;
import com.alibaba.mobileim.questions.questionask.QuestionAskFragment;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.PluginAction;
import unnamed.LoginCheckDialogFactory;
import unnamed.LoginCallback;
import unnamed.PluginInfo;
import unnamed.PluginManager;
import unnamed.PluginUtils;
import unnamed.MsgRemindManager;
import unnamed.AppConfig;
import unnamed.BitmapStore;
import unnamed.BitmapUtils;
import unnamed.ToastUtil;
import unnamed.SettingPrefs;
import unnamed.ImageDecoder;
import unnamed.MessengerAppHelper;
import unnamed.ScrollEventListener;
import unnamed.ImageFetchTask;
import unnamed.ImageLoadTask;
import unnamed.BitmapCache;
import unnamed.SessionManager;
import unnamed.PluginClickListener;
import unnamed.DialogCancelListener3;
import unnamed.AvatorSourceListener;
import unnamed.IconDownloadCallback;
import unnamed.ProfileUpdateCallback;
import unnamed.MytaobaoAction;
import unnamed.SellerCenterAction;
import unnamed.MyOrderAction;
import unnamed.HeadRefreshRunnable;
import unnamed.AvatorUploadCallback;
import unnamed.TaoWorldUpdateCallback;
import unnamed.ApiClient;
import unnamed.NetworkUtil;
import unnamed.PluginComparator;

/**
 * Registered in init as FrameLayoutEx's scroll listener, and as click listener for the head,
 * background, description, setting icon and the full-screen avatar image.
 */
public class TaoWorldActivity extends BaseActivity implements ScrollEventListener, OnClickListener {

    /**
     * Request codes matched in onActivityResult; this class only starts CROP_PICTURE itself, while
     * the other two results come from the picker and camera flows.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 2;
    private static final int CAMERA_WITH_DATA = 1;
    private static final int CROP_PICTURE = 87;
    /**
     * Created on the thread that builds the activity; onComplete posts runnable through it.
     */
    public Handler handler = new Handler();
    private boolean isItemCenterNew; //已买到的宝贝是否显示new
    private boolean isMoneyTreeNew;//摇钱树是否显示new
    private BitmapCache headCache;
    public RelativeLayout headBlockLayout;
    public ImageView head;
    private ImageView headBlockBg;
    private TextView nameView;
    private TextView settingSelfDesc;
    public MySelf userinfo;
    public Context context;
    
    /**
     * Names of the crop output file in AppConfig.cacheDir, passed to CropImage as "path" and read
     * back in dealWithImage.
     */
    private static final String avatorTmp = "avator_tmp";
    /**
     * Raw picked or captured image; newFile points here until dealWithImage reassigns it.
     */
    private static final String tempImage = "image_temp";
    /**
     * Scaled copy of the raw image that is handed to CropImage as its input.
     */
    private static final String tempImageCompress = "image_tmp";
    /**
     * Pixel bound for every scaling step and for the square crop output.
     */
    private static final int avatorSize = 720;
    
    /**
     * Holds the raw image at first; dealWithImage later points it at the final avatar file that
     * uploadHead sends.
     */
    public File newFile;
    private File tmpFile;

    private PopupWindow imagePopupWindow;
    public ImageView bigHeadImageView;
    
    /**
     * Created lazily by dealWithImage and reused on later uploads.
     */
    public ProgressDialog avatorDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Page statistics are recorded only when AppConfig.isRelease is false.
        if(!AppConfig.isRelease){
            setNeedTBS(true);
            createPage("我tab");
        }
        // The layout must exist before init, because init looks up views by id.
        setContentView(R.layout.taoworld);
        
        init();
    }
    
    private void init(){
        context = getApplication();
        // This user object backs every later refresh, upload and login-check dialog.
        userinfo = SessionManager.getInstance().getCurrentUser();
        newFile = new File(AppConfig.cacheDir, tempImage);
        tmpFile = new File(AppConfig.cacheDir, tempImageCompress);
        ((ImageView)findViewById(R.id.people_camera)).setVisibility(View.VISIBLE);
        ((FrameLayoutEx)findViewById(R.id.frameLayoutEx)).setOnScrollListenerEx(this);
        // A headBlockHeight of 0 means no header stretch is in progress; onScroll starts from the
        // layout height in that case.
        headBlockHeight = 0;
        defaultHeadBlockHeight = getResources().getDimensionPixelSize(R.dimen.head_block_height);
        // 30dp in pixels from system display metrics, added to the background image height to get
        // the tallest header; for example 60px at density 2.0.
        headmargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, Resources.getSystem().getDisplayMetrics());
        headBlockLayout = (RelativeLayout)findViewById(R.id.head_block);
        head = (ImageView)findViewById(R.id.people_head);
        head.setOnClickListener(this);
        // Plugin icons use cache slot 2, while refreshHead uses slot 4.
        headCache = BitmapCache.getCache(2);
        
        
        headBlockBg = (ImageView)findViewById(R.id.block_bg);
        headBlockBg.setOnClickListener(this);
        
        nameView = (TextView)findViewById(R.id.people_name);
        settingSelfDesc = (TextView)findViewById(R.id.people_desc);
        settingSelfDesc.setOnClickListener(this);
        ImageView settingIcon = (ImageView)findViewById(R.id.setting);
        settingIcon.setOnClickListener(this);
        
        // The flags are read once here; onResume does not re-read them.
        isPluginAvail = SettingPrefs.isPluginAvail(this);
        isSellerCenterAvail = SettingPrefs.isSellerCenterAvail(this);
        isBuyerCenterAvail = SettingPrefs.isBuyerCenterAvail(this);
        isItemCenterAvail = SettingPrefs.isItemCenterAvail(this);
        isMoneyTreeAvail = SettingPrefs.isMoneyTreeAvail(this);
        isItemCenterNew = SettingPrefs.isItemCenterNew(this);
        isMoneyTreeNew = SettingPrefs.isMoneyTreeNew(this);
        
        // With no signed-in user the activity finishes, though all views above are already wired.
        if(userinfo == null){
            finish();
        }
    }
    
    // 初始化插件列表
    private void initPluginTableLayout(){
        // The grid is rebuilt on every onResume, so old rows are cleared first to avoid
        // duplicates.
        TableLayout appLayout = (TableLayout)findViewById(R.id.myself_app_layout);
        appLayout.removeAllViews();
        
        boolean isSellerCenterVisible = PluginUtils.isSellerCenterVisible(this);
        List<PluginInfo> pluginInfos = PluginManager.getInstance().getPlugins(2);
        // Iterating backwards keeps removals from shifting entries not yet visited; tiles with
        // visibility 0 are dropped, and id 5003 is dropped when the seller center is not visible.
        for(int i = pluginInfos.size() - 1; i >= 0; i--){
            PluginInfo pluginInfo = pluginInfos.get(i);
            if(pluginInfo.getVisibility() == 0){
                pluginInfos.remove(i);
            }else if(!isSellerCenterVisible && pluginInfo.getId() == 5003){
                pluginInfos.remove(i);
            }
        }
        // Order decides each tile's row and column, since the grid fills left to right, top to
        // bottom.
        Collections.sort(pluginInfos, PluginComparator.BY_ORDER);
        
        // 应用管理可添加 + 1
        pluginInfos.add(null);
        // The null entry appended just above becomes the last tile, the add-plugin button.
        int total = pluginInfos.size();
        // Rows of four, rounded up: six plugins plus the null tile give ceil(7/4.0) = 2 rows, and
        // the second row fills three slots before pos 7 hits the break.
        int rowNum = (int)Math.ceil(total / 4.0);
        for (int i = 0; i < rowNum; i++) {
            View convertView = View.inflate(this, R.layout.taoworld_tablerow, null);
            for(int j = 0; j < 4; j++){
                int pos = i * 4 + j;
                if(pos >= total){
                    break;
                }
                PluginInfo info = pluginInfos.get(pos);
                // items, icons, texts and newicons map column j to the view ids inside one
                // inflated row.
                RelativeLayout item = (RelativeLayout)convertView.findViewById(items[j]);
                item.setVisibility(View.VISIBLE);
                ImageView icon = (ImageView)convertView.findViewById(icons[j]);
                ImageView newIcon = (ImageView)convertView.findViewById(newicons[j]);
                TextView text = (TextView)convertView.findViewById(texts[j]);
                // The tag carries the PluginInfo, or null for the add tile, to
                // pluginClickListener; viewCenter also reads it back.
                icon.setTag(info);
                icon.setOnClickListener(pluginClickListener);
                if(info != null){
                    text.setText(info.getTitle());
                    if(info.getNewFlag() != 0){
                        newIcon.setVisibility(View.VISIBLE);
                    }
                    //加载icon：内存缓存 > 本地资源 > 网络异步请求
                    Bitmap bitmap = headCache.get(info.getIconUrl());
                    if(bitmap != null){
                        icon.setImageBitmap(bitmap);
                    }else{
                        if(info.getIconType() == 1 && info.getLocalIconRes() != 0){
                            icon.setImageResource(info.getLocalIconRes());
                        }else{
                            icon.setImageResource(R.drawable.plugin_defaulticon);
                        }
                        if(!TextUtils.isEmpty(info.getIconUrl())){
                            ImageLoadTask loadTask = new ImageLoadTask(headCache, icon, null);
                            loadTask.execute(info.getIconUrl());
                        }
                    }
                }else{
                    // 应用管理
                    icon.setImageResource(R.drawable.myself_addplugin_bg);
                }
            }
            appLayout.addView(convertView);
        }
    }
    
    /**
     * Per-column view ids inside taoworld_tablerow, indexed by column 0 to 3.
     */
    private int items[]={R.id.item1_layout,R.id.item2_layout,R.id.item3_layout,R.id.item4_layout};
    private int icons[]={R.id.item1_icon,R.id.item2_icon,R.id.item3_icon,R.id.item4_icon};
    private int texts[]={R.id.item1_name,R.id.item2_name,R.id.item3_name,R.id.item4_name};
    private int newicons[]={R.id.item1_new,R.id.item2_new,R.id.item3_new,R.id.item4_new};
    /**
     * Time of the last profile refresh; onResume refreshes again only after more than 120000 ms
     * (two minutes).
     */
    private long lastUpdateProfileTime = 0;
    
    /**
     * One listener shared by every tile; it reads the PluginInfo from the clicked view's tag.
     */
    private OnClickListener pluginClickListener = new PluginClickListener(this);
    /**
     * Availability switches checked by handleLocalPluginClick before a built-in plugin opens.
     */
    public volatile boolean isPluginAvail;
    public volatile boolean isSellerCenterAvail;
    public volatile boolean isBuyerCenterAvail;
    public volatile boolean isItemCenterAvail;
    public volatile boolean isMoneyTreeAvail;
    
    /**
     * Actions given to LoginCallback so the chosen page can continue after a login-check dialog.
     */
    private PluginAction mytaobaoAction = new MytaobaoAction(this);
    private PluginAction sellerCenterAction = new SellerCenterAction(this);
    private PluginAction myOrderAction = new MyOrderAction(this);
    /**
     * Callback built by the latest handleLocalPluginClick branch; viewCenter passes it to the
     * login-check dialog, so it must be set before viewCenter runs.
     */
    private LoginCallback notify;
    
    /**
     * Routes built-in plugin ids to their pages; a null info or view, or an unknown id, does
     * nothing.
     */
    public final void handleLocalPluginClick(PluginInfo info, View view){
        if(info != null && view != null){
            switch ((int)info.getId()) {
            case 5001:
                TBS.Page.ctrlClicked("我tab", CT.Button, "点我的淘宝");
                // Disabled features only show the not-available toast.
                if (isBuyerCenterAvail) {
                    notify = new LoginCallback(this,userinfo,mytaobaoAction,true);
                    viewCenter(view);
                }else{
                    ToastUtil.show(R.string.item_not_avail, this);
                }
                break;
            case 5002:

                TBS.Page.ctrlClicked("我tab", CT.Button, "点已买到的宝贝");
                // The new badge is cleared and saved before the availability check, so it clears
                // even when the feature is off.
                if(isItemCenterNew){
                    isItemCenterNew = false;
                    SettingPrefs.setItemCenterNew(this, isItemCenterNew);
                }
                if (isItemCenterAvail) {
                    // 是否需要验证码处理
                    if(MtopServiceManager.getInstance().getLoginState() == LoginState.NeedCheckCode){
                        notify = new LoginCallback(this,userinfo,myOrderAction,true);
                        Dialog dialog = LoginCheckDialogFactory.create(TaoWorldActivity.this, userinfo.getShortUserid(), true, 
                                MtopServiceManager.getInstance().getCheckCodeUrl(), notify);
                        if(null!=dialog) {
                            dialog.show();
                        }
                        return;
                    }
                    // 密码错误处理
                    if(MtopServiceManager.getInstance().getLoginState() == LoginState.PasswordWrong){
                        notify = new LoginCallback(this,userinfo,myOrderAction,true);
                        Dialog dialog = LoginCheckDialogFactory.create(TaoWorldActivity.this, userinfo.getShortUserid(), false, 
                                MtopServiceManager.getInstance().getCheckCodeUrl(), notify);
                        if(null!=dialog) {
                            dialog.show();
                        }
                        return;
                    }
                    //其它错误处理
                    if(MtopServiceManager.getInstance().getLoginState() == LoginState.FailUnknown){
                        notify = new LoginCallback(this,userinfo,myOrderAction,true);
                        Dialog dialog = LoginCheckDialogFactory.create(TaoWorldActivity.this, userinfo.getShortUserid(), false, 
                                MtopServiceManager.getInstance().getCheckCodeUrl(), notify);
                        if(null!=dialog) {
                            dialog.show();
                        }
                        return;
                    }
                    Intent listIntent = new Intent();
                    listIntent.setClass(TaoWorldActivity.this, OrderListActivity.class);
                    startActivity(listIntent);
                }else{
                    ToastUtil.show(R.string.item_not_avail, this);
                }
                
                break;
            case 5003:
                TBS.Page.ctrlClicked("我tab", CT.Button, "点卖家中心");
                if(isSellerCenterAvail){
                    notify = new LoginCallback(this,userinfo,sellerCenterAction,true);
                    viewCenter(view);
                }else{
                    ToastUtil.show(R.string.item_not_avail, this);
                }
                break;
            case 5004:
            	TBS.Page.ctrlClicked("我tab", CT.Button, "点摇钱树");
            	// Same badge clearing as the order entry, before the availability check.
            	if(isMoneyTreeNew){
            		isMoneyTreeNew = false;
            		SettingPrefs.setMoneyTreeNew(this, isMoneyTreeNew);
            	}
            	if (isMoneyTreeAvail) {
            		Intent intent = new Intent();
            		intent.setClass(this, GoldTreeActivity.class);
            		startActivity(intent);
                }else{
                    ToastUtil.show(R.string.item_not_avail, this);
                }
           	 	break;
            case 5005:
                // This entry has no availability flag and always opens the card list.
                TBS.Page.ctrlClicked("我tab", CT.Button, "点贺卡");
                Intent intent = new Intent();
                intent.setClass(this, GreetingCardsListActivity.class);
                startActivity(intent);
           	 	break;
            default:
                break;
            }
        }
        
    }
    
    /**
     * 查询MTOP相关信息后，进入我的淘宝或者卖家中心
     * @param view
     */
    private void viewCenter(View view){
        // 验证是否需要验证码登录
        
        final String sano=userinfo.getShortUserid();
        // 是否需要验证码处理
        if(null != userinfo
                && MtopServiceManager.getInstance().getLoginState() 
                    == LoginState.NeedCheckCode) {
            // NeedCheckCode is the only state that passes true to the dialog factory; a null
            // dialog is skipped.
            Dialog dialog = LoginCheckDialogFactory.create(TaoWorldActivity.this, sano, true, 
                    MtopServiceManager.getInstance().getCheckCodeUrl(), notify);
            if(null!=dialog) {
                dialog.show();
            }
            return;
        }
        // 密码错误处理
        if(null != userinfo
                && MtopServiceManager.getInstance().getLoginState() 
                    == LoginState.PasswordWrong) {
            Dialog dialog = LoginCheckDialogFactory.create(TaoWorldActivity.this, sano, false, 
                    MtopServiceManager.getInstance().getCheckCodeUrl(), notify);
            if(null!=dialog) {
                dialog.show();
            }
            return;
        }
        //其它错误处理
          if(null != userinfo
                  && MtopServiceManager.getInstance().getLoginState() 
                      == LoginState.FailUnknown) {
              Dialog dialog = LoginCheckDialogFactory.create(TaoWorldActivity.this, sano, false, 
                      MtopServiceManager.getInstance().getCheckCodeUrl(), notify);
              if(null!=dialog) {
                  dialog.show();
              }
              return;
          }
        // 尝试登录
        MtopServiceManager.getInstance().startAutoLoginAsync();
        
        int tmpId;
        // For id 5001 the environment picks the URL resource: 0 and 2 give myTaobao, 1 gives
        // myTaobao_daily, any other value seller_center; all other ids use seller_center.
        int env=SettingPrefs.getMyTaobaoEnv(this);
        
        PluginInfo info=(PluginInfo) view.getTag();
        if(info.getId()==5001) {
            if (env == 0) {
                tmpId = R.string.myTaobao;
                
            } else if (env == 1) {
                tmpId = R.string.myTaobao_daily;

            }else if (env == 2) {
                tmpId = R.string.myTaobao;

            }else{
                tmpId = R.string.seller_center;
            }
        }else{
            tmpId = R.string.seller_center;
        }

       String tmpUrl = getResources().getString(tmpId);

       // The sid is appended with no separator of its own.
       tmpUrl += "sid=" + MtopServiceManager.getInstance().getSid();

       tmpUrl = MessengerAppHelper.encodeUrl(tmpUrl);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tmpUrl));

        // startActivity throws when nothing handles ACTION_VIEW, so the check shows the no_browser
        // toast instead.
        boolean canResolve = MessengerAppHelper.canResolve(this, intent);

        if (canResolve) {

            startActivity(intent);

        } else {

            Toast.makeText(this, getResources()

            .getString(R.string.no_browser), Toast.LENGTH_LONG).show();

        }
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.people_head:
            // The view id doubles as the managed dialog id matched in onCreateDialog.
            showDialog(R.id.people_head);
            break;
        case R.id.setting:
            TBS.Page.ctrlClicked("我tab", CT.Button, "点设置");
            startActivity(new Intent(this, SettingActivity.class));
            break;
        case R.id.people_desc:
            startActivity(new Intent(this, SettingSelfDescActivity.class));
            break;
        case R.id.block_bg:
            TBS.Page.ctrlClicked("我tab", CT.Button, "更换背景");
            startActivity(new Intent(this, SettingHeadBgActivity.class));
            break;
        // The full-screen image lives in the popup from showBigHeadWindow; tapping it closes the
        // popup.
        case R.id.big_head_view:
            hideBigHeadWindow();
            break;
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        switch(id){
        case R.id.people_head:
            // The item order preview, camera, album is the index AvatorSourceListener receives.
            String[] items = new String[3];
            items[0] = getResources().getString(R.string.preview_big_head_pic);
            items[1] = getResources().getString(R.string.set_photo_choice);
            items[2] = getResources().getString(R.string.set_album_choice);
            Dialog dialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.set_head_title))
                .setItems(items, new AvatorSourceListener(this))
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogCancelListener3(this))
                .create();
            return dialog;
        default:
            return super.onCreateDialog(id);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are processed; on cancel only a camera capture file is deleted.
        if (resultCode == RESULT_OK) {
            Bitmap photo = null;
            if(requestCode == PHOTO_PICKED_WITH_DATA){
                if(data == null){
                    ToastUtil.show(getResources().getString(R.string.setting_update_avator_fail), this);
                    return;
                }
                Uri uri = data.getData();
                if (uri != null) {
                    String type = "";
                    InputStream input = null;
                    byte[] buf = null;
                    try{
                        input = getContentResolver().openInputStream(uri);
                        // The first 9 bytes are enough for format detection; a single read may
                        // return fewer.
                        buf = new byte[9];
                        input.read(buf);
                        type = ImageDecoder.detectFormat(buf);
                    }catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if(input != null){
                            try {
                                input.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // A GIF is read whole, decoded, written to tempImage, then scaled into
                    // tempImageCompress; the returned bitmap is recycled because only the file is
                    // needed.
                    if("GIF".equals(type)){
                        try {
                            input = getContentResolver().openInputStream(uri);
                            buf = QuestionAskFragment.convertStreamToByteArray(input);
                        } catch(FileNotFoundException e){
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if(input != null){
                                try {
                                    input.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        try{
                            //解码GIF，内存不足时清空缓存后重试
                            photo = BitmapFactory.decodeByteArray(buf, 0, buf.length);

                        }catch(OutOfMemoryError e){
                            // On OutOfMemoryError every cache is cleared and the decode retried
                            // once; a second failure propagates.
                            BitmapCache.clearAll();
                            photo = BitmapFactory.decodeByteArray(buf, 0, buf.length);
                        }
                        BitmapStore.save(AppConfig.cacheDir, tempImage, photo);
                        newFile = new File(AppConfig.cacheDir, tempImage);
                        photo = ImageDecoder.scaleAndSave(newFile, avatorSize, avatorSize, tempImageCompress, false);
                        if(photo != null){
                            photo.recycle();
                        }
                    }else{
                        
                        // 查询图片朝向
                        int orientation = 0;
                        Cursor cursor = null;
                        try{
                            cursor = getContentResolver().query(uri, new String[] { "orientation" }, null, null, null);
                        }catch(RuntimeException e){
                        }
                        if (cursor != null) {
                            if(cursor.moveToFirst()){
                                orientation = cursor.getInt(0);
                            }
                            cursor.close();
                        }

                        photo = ImageDecoder.scaleFromUri(this, uri, avatorSize, avatorSize, tempImageCompress, orientation);
                        if(photo != null){
                            photo.recycle();
                        }
                    }
                    // Square 1:1 crop at 720x720, JPEG output named avatorTmp; the CROP_PICTURE
                    // result runs dealWithImage.
                    Intent intent = new Intent(this, CropImage.class);
                    intent.setDataAndType(Uri.fromFile(tmpFile), "image/*");
                    intent.putExtra("crop", "true");
                    intent.putExtra("aspectX", 1);
                    intent.putExtra("aspectY", 1);
                    intent.putExtra("outputX", avatorSize);
                    intent.putExtra("outputY", avatorSize);
                    intent.putExtra("noFaceDetection", true);
                    intent.putExtra("return-data", true);
                    intent.putExtra("path", avatorTmp);
                    intent.putExtra("outputFormat", "JPEG");
                    startActivityForResult(intent, CROP_PICTURE);
                }
            }else if(requestCode == CAMERA_WITH_DATA){
                // The capture is expected in newFile; it is scaled into tempImageCompress for the
                // cropper.
                photo = ImageDecoder.scaleAndSave(newFile, avatorSize, avatorSize, tempImageCompress, false);
                if(photo != null){
                    photo.recycle();
                }
                
                Intent intent = new Intent(this, CropImage.class);
                intent.setDataAndType(Uri.fromFile(tmpFile), "image/*");
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("outputX", avatorSize);
                intent.putExtra("outputY", avatorSize);
                intent.putExtra("noFaceDetection", true);
                intent.putExtra("return-data", true);
                intent.putExtra("outputFormat", "JPEG");
                intent.putExtra("path", avatorTmp);
                startActivityForResult(intent, CROP_PICTURE);
            }else if(requestCode == CROP_PICTURE){
                dealWithImage();
            }
        }else if(resultCode == RESULT_CANCELED){
        	if(requestCode == CAMERA_WITH_DATA){
            	// A cancelled capture may leave a partial file, which is deleted.
            	if(newFile!=null && newFile.exists()){
            		newFile.delete();
            	}
            }
        }
    }
    
    /**
     * Shows progress, rescales the cropped file into a per-user avatar file and starts the upload.
     */
    private void dealWithImage() {
        if(avatorDialog == null){
            avatorDialog = ProgressDialog.show(this, getResources().getString(R.string.setting_hint),
                            getResources().getString(R.string.setting_updateing_avator), true, true);
        } else {
            avatorDialog.show();
        }
        if(userinfo != null){
            //将裁剪头像文件设置为新头像文件
            File temp = new File(AppConfig.cacheDir, avatorTmp);
            //覆盖旧文件
            StringBuilder sb = new StringBuilder(64);
            // For user id "u1" the name is "u1_avator.jpg", so each upload overwrites that user's
            // previous file.
            sb.append(userinfo.getUserId()).append("_").append("avator").append(".jpg");
            String newFileName = sb.toString();
            Bitmap bitmap = ImageDecoder.scaleAndSave(temp, avatorSize, avatorSize, newFileName, false);
            if(bitmap != null){
                bitmap.recycle();
            }
            // uploadHead sends whatever newFile points to, so this reassignment must come before
            // the upload call.
            newFile = new File(AppConfig.cacheDir, newFileName);
            
            uploadHead();
        }
    }
    
    private void uploadHead(){
        // Network type 0 counts as offline: the progress dialog is dismissed and a toast shown,
        // with no request.
        if(NetworkUtil.getNetworkType() == 0){
            if(avatorDialog != null){
                avatorDialog.dismiss();
            }
            ToastUtil.show(R.string.net_null, this);
        }else{
            String requestUrl = ApiClient.getUploadHost() + getResources().getString(R.string.update_avatar_path);
            String userId = userinfo.getUserId();
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", userId);
            params.put("token", userinfo.getTokenForWeb());
            Map<String, String> files = new HashMap<String, String>();
            files.put("image", newFile.getAbsolutePath());
            
            // "PUT=true" is appended straight after the host and path.
            StringBuilder sb = new StringBuilder(requestUrl).append("PUT=true");
            AvatorUploadCallback callback = new AvatorUploadCallback(this, null);
            // The user id and web token go as form fields and the avatar as file field "image";
            // AvatorUploadCallback handles the response.
            ApiClient.getInstance().upload(sb.toString(), params, files, callback);
        }
    }
    
    public final void showBigHeadWindow(){
        // The full-screen popup and its image view are built once, then reused.
        if(imagePopupWindow == null || bigHeadImageView == null){
            View imageView = View.inflate(this, R.layout.imageview_popup, null);
            bigHeadImageView = (ImageView)imageView.findViewById(R.id.big_head_view);
            bigHeadImageView.setOnClickListener(this);
            imagePopupWindow = new PopupWindow(imageView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        }
        if(userinfo != null && userinfo.getIconUrl() != null){
            String url = userinfo.getIconUrl();
            int index = url.lastIndexOf("_");
            int slashIndex = url.lastIndexOf("/");
            if(index > 0 && index > slashIndex){
                url = url.substring(0, index);
            }
            // Disk lookup tries the cut URL, then the original, then the default image; in the two
            // fallback cases a download of the cut URL is started.
            Bitmap image = BitmapUtils.loadFromDisk(url);
            if(image != null){
                bigHeadImageView.setImageBitmap(image);
            }else{
                image = BitmapUtils.loadFromDisk(userinfo.getIconUrl());
                if(image != null){
                    bigHeadImageView.setImageBitmap(image);
                }else{
                    bigHeadImageView.setImageResource(R.drawable.head_default);
                }
                new ImageFetchTask(new IconDownloadCallback(this)).execute(url);
            }
            // A dark background while shown; hideBigHeadWindow resets it to transparent.
            bigHeadImageView.setBackgroundResource(R.color.common_alpha_black);
            
            imagePopupWindow.setAnimationStyle(R.style.image_show_style);
            imagePopupWindow.showAtLocation(headBlockLayout, Gravity.CENTER, 0, 0);
        }
    }
    
    private void hideBigHeadWindow(){
        if(imagePopupWindow != null){
            bigHeadImageView.setBackgroundResource(R.color.transparent_color);
            imagePopupWindow.dismiss();
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Profile refresh is throttled to once per two minutes per activity instance.
        long current = System.currentTimeMillis();
        if(current - lastUpdateProfileTime > 120000){
            lastUpdateProfileTime = current;
            MsgRemindManager.refreshProfile(this, userinfo, new ProfileUpdateCallback(this));
        }
        long taoWorldUpdateTime = SettingPrefs.getTaoWorldUpdateTime(this);
        // The world data is requested at most once per 24 hours by stored time; this method reads
        // that time but does not write it.
        if(System.currentTimeMillis() - taoWorldUpdateTime > 1000 * 60 * 60 * 24){
            SessionManager sessionManager = SessionManager.getInstance();
            MySelf me = sessionManager.getCurrentUser();
            if(me != null){
                StringBuilder sb = new StringBuilder(64);
                sb.append(ApiClient.getTaoWorldHost())
                  .append(getResources().getString(R.string.tao_world_url))
                  .append("userId=").append(me.getUserId())
                  .append("&").append("token=").append(me.getTokenForWeb());
                TaoWorldUpdateCallback taoWorldUpdateCallback = new TaoWorldUpdateCallback(this, null);
                ApiClient.getInstance().request(sb.toString(), taoWorldUpdateCallback);
            }
        }
        // Text first, then avatar, background image and plugin grid, so returning from setting
        // screens shows their changes.
        refreshSelfDesc();
        refreshHead();
        headBlockBg.setImageResource(SettingHeadBgActivity.getCurrentBg(this));
        initPluginTableLayout();
    }
    
    public final void refreshHead(){
        // Avatar bitmaps live in cache slot 4; a cached bitmap is used only when both sides are
        // positive.
        BitmapCache headSizeCache = BitmapCache.getCache(4);
        if(userinfo != null  && headSizeCache != null && head != null ){
            String url = userinfo.getIconUrl();
            Bitmap bitmap = headSizeCache.get(url);
            if(bitmap != null && bitmap.getHeight() > 0 && bitmap.getWidth() > 0){
                head.setImageBitmap(bitmap);
            } else {
                Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.head_default);
                // The default image is made round with a radius of half its width; recycling bm
                // after relies on toCircle having produced a separate bitmap.
                bitmap = BitmapUtils.toCircle(bm, (float)(bm.getWidth() / 2));
                head.setImageBitmap(bitmap);
                bm.recycle();
                // A background load fetches the real avatar into slot 4 and this view.
                ImageLoadTask loadTask = new ImageLoadTask(headSizeCache, head, userinfo, true, 2);
                loadTask.execute(url);
            }
        }
    }
    
    public final void refreshSelfDesc(){
        if(userinfo != null && settingSelfDesc != null){
            if(nameView != null){
            	nameView.setText(userinfo.getUserName());
            }
            String selfDesc = userinfo.getSelfDesc();
            // An empty or null description shows the default text.
            if(TextUtils.isEmpty(selfDesc)) {
                selfDesc = getResources().getString(R.string.default_people_desc);
            }
            settingSelfDesc.setText(selfDesc);
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        // Back first closes the full-screen avatar; otherwise it goes to the parent activity, and
        // with no parent back does nothing.
        if(imagePopupWindow != null && imagePopupWindow.isShowing()){
            hideBigHeadWindow();
        }else{
            Activity parent = this.getParent();
            if(parent != null){
                parent.onBackPressed();
            }
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only this false flag is stored; super is not invoked here.
        if(outState != null){
            outState.putBoolean("onSaveInstanceState", false);
        }
    }
    /**
     * Current stretched header height in pixels, or 0 when no stretch is active.
     */
    public int headBlockHeight = 0;
    public int defaultHeadBlockHeight = 0;
    private int headmargin = 0;
    @Override
    public boolean onScroll(float scrollY) {
        boolean complete = false;
        // Positive scrollY shrinks the header and negative grows it; the first call starts from
        // the layout height, later calls accumulate.
        LayoutParams params = headBlockLayout.getLayoutParams();
        if(headBlockHeight == 0){
            headBlockHeight = params.height - (int)scrollY;
        }else{
            headBlockHeight -= (int)scrollY;
        }
        // Shrinking below the default height ends the stretch by resetting to 0 without touching
        // the layout.
        if(headBlockHeight < defaultHeadBlockHeight && scrollY > 0){
            headBlockHeight = 0;
        }else{
            Drawable drawable = headBlockBg.getDrawable();
            if(drawable == null){
                return false;
            }
            // The background drawable must be a BitmapDrawable; with no drawable the call returns
            // false.
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            int viewWidth = headBlockBg.getWidth();
            int localWidth = bitmap.getWidth();
            // The tallest header matches the image scaled to the view width plus headmargin: a
            // 720px view and a 480x320 bitmap give 720*320/480 + 60 = 540.
            int viewHeight = viewWidth * bitmap.getHeight() / localWidth + headmargin;
            // Past that height the value is clamped and true returned, but the layout is not
            // resized in that call.
            if(headBlockHeight > viewHeight){
                complete = true;
                headBlockHeight = viewHeight;
            }else{
                params.height = headBlockHeight;
                headBlockLayout.setLayoutParams(params);
            }
        }
        return complete;
    }

    @Override
    public void onComplete() {
        // The runnable is posted only while a stretch is active.
        if(headBlockHeight != 0){
            handler.post(runnable);
        }
    }
    
    public Runnable runnable = new HeadRefreshRunnable(this);

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu item ids reuse the string resource ids, which onOptionsItemSelected matches.
        MenuItem item1 = menu.add(0, R.string.switch_account, 0, R.string.switch_account);
        item1.setIcon(R.drawable.menu_switch_account);
        MenuItem item2 = menu.add(0, R.string.setting, 0, R.string.setting);
        item2.setIcon(R.drawable.menu_setting);
        MenuItem item3 = menu.add(0, R.string.exit, 0, R.string.exit);
        item3.setIcon(R.drawable.menuexit);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item != null){
            // All three listed ids and any other id go to the base class.
            switch (item.getItemId()) {
            case R.string.exit:
            case R.string.switch_account:
            case R.string.setting:
                return super.onOptionsItemSelected(item);
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
