/*
 * Shows a tribe's QR code and lets the user save or forward it. The image comes first from a
 * cache: a preference keyed by tribe id holds the last link, and ImageUtils.getImageSDPath maps
 * that link to a local file. Without a decodable cached file, getTribeQRCode asks a server chosen
 * by IMChannel.getDomain for a link. QRCodeJson then parses the reply and AsyncLoadBigHeadTask
 * fetches the bitmap, after which the link is saved for next time. The share button stays disabled
 * until a bitmap is shown; its dialog either saves the image or opens SelectFriendsActivity, whose
 * result starts a chat that sends mQRLocalPath.
 */
package com.alibaba.mobileim.ui.qrcodecard;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.http.HttpGetWebTokenCallback;
import com.alibaba.mobileim.channel.http.HttpTokenManager;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WxAlertDialog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.presenter.contact.ITribe;
import com.alibaba.mobileim.ui.chat.ChattingUtil;
import com.alibaba.mobileim.ui.common.BaseActivity;
import com.alibaba.mobileim.ui.contact.SelectFriendsActivity;
import com.alibaba.mobileim.ui.contact.TribeHeadLoadHelper;
import com.alibaba.mobileim.ui.setting.avatar.AsyncLoadBigHeadTask;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.FileTools;
import com.alibaba.mobileim.utility.ImageUtils;
import com.alibaba.mobileim.utility.PrefsTools;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成并展示二维码页面
 */
public class TribeQRCodeActivity extends BaseActivity {

    private static final String TAG = "TribeQRCodeActivity";
    public static final String appKey = "YOUR_APP_KEY";

    private ImageView mQRCodeView;
    private TextView mShareQRCodeTv;
    private TribeHeadLoadHelper mTribeHeadLoadHelper;

    /**
     * Read from the "tribe_id" extra, and 0 when the extra is absent. It keys the cached link, the
     * request and the saved file name.
     */
    private long mTribeId;
    private Bitmap mQRCodeBitmap;
    /**
     * The local file for the current link, sent as the image in forwarded chats. It stays null
     * until a cached or downloaded image is available.
     */
    private String mQRLocalPath;
    private IWangXinAccount mWangXinAccount;
    private String mQRlink;
    private ProgressDialog mProgressDialog;

    /**
     * Created along with the activity on the main thread, so Runnables that QRCodeJson posts to it
     * run on the UI thread.
     */
    private Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tribe_qrcode);
        init();
    }


    private void init() {
        mWangXinAccount = WangXinApi.getInstance().getAccount();
        // With no account there is no token or tribe data; the return stops the rest of init from
        // running on a finishing activity.
        if(mWangXinAccount == null){
            finish();
            return;
        }
        mTribeId = getIntent().getLongExtra("tribe_id", 0);
        setBackListener();
        setTitle(R.string.tribe_qrcode_activity_title);
        mShareQRCodeTv = (TextView) findViewById(R.id.title_button);
        mShareQRCodeTv.setText(R.string.tribe_qrcode_share_button);
        mShareQRCodeTv.setBackgroundDrawable(null);
        // Disabled until a bitmap is shown, either below from the cache or later in QRCodeJson.
        mShareQRCodeTv.setEnabled(false);
        mShareQRCodeTv.setVisibility(View.VISIBLE);
        mShareQRCodeTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDialog(R.id.title_button);
            }
        });
        ImageView tribeHeadIv = (ImageView) findViewById(R.id.tribe_icon_iv);
        mTribeHeadLoadHelper = new TribeHeadLoadHelper(this);
        mTribeHeadLoadHelper.setHeadView(tribeHeadIv, mTribeId);
        ITribe tribe = WangXinApi.getInstance().getAccount().getTribeManager().getSingleTribe(mTribeId);
        // The name label is filled only when the tribe is known locally.
        if(tribe != null){
            TextView tribeNmaeTextView = (TextView) findViewById(R.id.tribe_name_tv);
            tribeNmaeTextView.setText(tribe.getTribeName());
        }

        TextView tribeIdTextView = (TextView) findViewById(R.id.tribeid_tv);
        tribeIdTextView.setText(getResources().getString(
                R.string.tribe_qrcode_tribeid) + mTribeId);
        mQRCodeView = (ImageView) findViewById(R.id.qrcode_image);
        // A non-null result here comes only from the cache. A network fetch returns null and fills
        // in the view later.
        Bitmap bitmap = getTribeQRCode();
        if(bitmap != null){
            mQRCodeBitmap = bitmap;
            mQRCodeView.setImageBitmap(mQRCodeBitmap);
            mShareQRCodeTv.setEnabled(true);
        }

    }

    private Bitmap getTribeQRCode(){
        Bitmap bitmap = null;
        // The key is the prefix plus the tribe id: tribe 12345 reads "tribe_qrcode_link12345".
        mQRlink = PrefsTools.getStringPrefs(this, "tribe_qrcode_link"
                + mTribeId);
        if(!TextUtils.isEmpty(mQRlink)){
            String qrcodePath = ImageUtils.getImageSDPath(mQRlink);
            // A cached link whose file is missing or fails to decode falls through to a fresh
            // request.
            bitmap = FileTools.decodeBitmap(qrcodePath);
            if(bitmap != null){
                mQRLocalPath = qrcodePath;
                return bitmap;
            }
        }
        // The online and pre environments each have their own host; any other environment uses the
        // daily host.
        StringBuilder urlBuilder = IMChannel.getDomain(this) == WXType.WXEnvType.online? new StringBuilder(
                "https://qr.online.example/gentribe?") : IMChannel.getDomain(this) == WXType.WXEnvType.pre ? new StringBuilder(
                "https://api.pre.example/gentribe?"):new StringBuilder(
                        "https://api.daily.example/gentribe?");
        String url = urlBuilder.toString();
        // LinkedHashMap iterates in insertion order, so the parameters keep the order they are put
        // in.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("userId", mWangXinAccount.getLid());
        params.put("wx_web_token",
                HttpTokenManager.getInstance().getWxWebToken(mWangXinAccount.getWXContext()));
        params.put("ver", IMChannel.getIMVersion());
        params.put("tribeId", String.valueOf(mTribeId));
        // The dialog is shown before the login check, so the not-logged-in path also has to hide
        // it, which onError does through the handler.
        showProgressDialog();
        QRCodeJson qrcodeJson = new QRCodeJson();
        // When not logged in, no request is made; error code 1 makes onError show the no-network
        // text.
        if(mWangXinAccount.getLoginState() != WXType.WXLoginState.success){
        	qrcodeJson.onError(1, "");
        	bitmap = null;
        }else{
            HttpChannel.getInstance().asyncGetRequest(url, params,
                    new HttpGetWebTokenCallback(mWangXinAccount.getWXContext(), url, params, qrcodeJson));
        }
        
        return null;
    }

    /**
     * Handles the reply to the QR code request. A single String result holding JSON with a
     * non-empty "link" leads to a bitmap download; any other outcome hides the progress dialog and
     * shows a toast.
     */
    private class QRCodeJson implements IWxCallback {


        @Override
        public void onSuccess(Object... results) {
            if(results != null && results.length == 1 && results[0] instanceof String){
                String res = (String) results[0];
                try {
                    final JSONObject jResult = new JSONObject(res);
                    // A missing or empty link, or a JSONException, ends in onError.
                    if(jResult.has("link")){
                        final String link = jResult.getString("link");
                        if (!TextUtils.isEmpty(link)) {
                            // Posted so the loader is created and started on the UI thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    new AsyncLoadBigHeadTask(
                                            new AsyncLoadBigHeadTask.OnBigHeadLoadFinishedListener() {

                                                @Override
                                                public void onLoadFinished(Bitmap bitmap) {
                                                    // A result that arrives after the screen began
                                                    // finishing is dropped without touching any views.
                                                    if(!isFinishing()){
                                                        hideProgressDialog();
                                                        if(bitmap != null){
                                                            // Storing the link in preferences lets the next
                                                            // visit decode the cached file instead of asking the
                                                            // server again.
                                                            mQRlink = link;
                                                            mQRLocalPath = ImageUtils.getImageSDPath(mQRlink);
                                                            mQRCodeBitmap = bitmap;
                                                            PrefsTools.setStringPrefs(TribeQRCodeActivity.this, "tribe_qrcode_link"
                                                                    + mTribeId, mQRlink);
                                                            mQRCodeView.setImageBitmap(mQRCodeBitmap);
                                                            mShareQRCodeTv.setEnabled(true);
                                                        }else{
                                                            Toast.makeText(TribeQRCodeActivity.this, TribeQRCodeActivity.this.getString(R.string.net_not_work_well), Toast.LENGTH_SHORT).show();
                                                        }
                                                    }

                                                }
                                            }).execute(link);
                                }

                            });
                            return;
                        }
                    }
                } catch (JSONException e) {
                    WxLog.w(TAG, e);
                }
                // Code 0 makes onError pick the generic failure toast rather than the no-network
                // one.
                onError(0, "");
            }else{
                // Results that are not exactly one String, including null, get the poor-network
                // toast.
                if(!isFinishing()){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressDialog();
                            Toast.makeText(TribeQRCodeActivity.this,  TribeQRCodeActivity.this.getString(R.string.net_not_work_well), Toast.LENGTH_SHORT).show();
                            
                        }
                    });
                }
            }
        }

        @Override
        public void onError(final int code, String info) {
            if(!isFinishing()){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressDialog();
                        // Code 1 comes from the not-logged-in check in getTribeQRCode; any other
                        // code gives the generic failure text.
                        if(code == 1){
                            Toast.makeText(TribeQRCodeActivity.this,  TribeQRCodeActivity.this.getString(R.string.net_null), Toast.LENGTH_SHORT).show();
                            
                        }else{
                            Toast.makeText(TribeQRCodeActivity.this,  "生成二维码失败", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
        }

        @Override
        public void onProgress(int progress) {
        }

    }

    private void showProgressDialog() {
        if (!isFinishing()) {
            // A new dialog replaces the field on each call; the back key can dismiss it.
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.qrcode_getting));
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }
    }

    private void hideProgressDialog() {
        // Does nothing when no dialog was created or the dialog is already closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void saveQRCode() {

        // Tribe 12345, for example, is saved as "TribeQRcode12345.jpg" under
        // Constants.imageRootPath.
        final String saveName = "TribeQRcode" + mTribeId + ".jpg";
        // The outcome is reported by toast; on success the toast adds the target directory.
        boolean suc = ImageUtils.saveImageToAlbum(this, Constants.imageRootPath, saveName, mQRCodeBitmap);
        if(suc){
            Toast.makeText(
                    this,
                    getResources().getString(R.string.image_saved)
                            + Constants.imageRootPath, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this,
                    getResources().getString(R.string.image_save_fail), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The id is not read, so every dialog this activity creates carries the same two items:
        // save and forward.
        String[] menu = new String[] {
                getString(R.string.tribe_qrcode_save), "转发二维码" };
        WxAlertDialog.Builder builder = new WxAlertDialog.Builder(this);
        builder.setTitle(R.string.tribe_qrcode_card).setItems(menu,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            // Saving needs a bitmap; with none yet, the item only closes the
                            // dialog.
                            if (mQRCodeBitmap != null) {
                                saveQRCode();
                            }
                        } else if (which == 1) { 
                        	//跳转到选择好友转发
								Intent intent = new Intent(
										TribeQRCodeActivity.this,
										SelectFriendsActivity.class);
								BaseActivity.setMyAction(intent,
										"ACTION_SELECT_FRIEND_OR_TRIBE");
								// Request code 0 is the one onActivityResult checks for.
								startActivityForResult(intent, 0);
						}
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        return builder.create();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            String uid = data
                    .getStringExtra("RESULT_SELECT_FRIEND");
            // The friend uid and the tribe id are checked separately, so a result carrying both
            // opens both chats.
            if (uid != null) {
                Intent intent = ChattingUtil.getP2PIntent(this, uid);
                // The forwarded image is the local QR file path, attached under the "SendImageMsg"
                // extra.
                intent.putExtra("SendImageMsg", mQRLocalPath);
                startActivity(intent);
            }
            // 0 is the default when no tribe was chosen.
            Long tribeId = data.getLongExtra("RESULT_SELECT_TRIBE", 0);
            if (tribeId != 0) {
                Intent intent = ChattingUtil.getTribeIntent(TribeQRCodeActivity.this, String.valueOf(tribeId));
                intent.putExtra("SendImageMsg", mQRLocalPath);
                // With SINGLE_TOP, a chat activity already at the top receives this intent instead
                // of a new copy being started.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }
    }
}
