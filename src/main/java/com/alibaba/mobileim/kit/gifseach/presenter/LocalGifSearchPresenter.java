/*
 * Shows one matching image from local expression packages while the user types, and sends it as a
 * chat message when tapped. init passes the user id and package list to the LocalGifSearchManager
 * singleton, which does the keyword matching. searchLocalGif asks it for a result URI and, on a
 * match, inflates a ViewStub once, loads the image and wires the click. A main-thread Handler
 * hides the view five seconds after the latest match; a tap, a miss or an unparsable result hides
 * it at once.
 */
package com.alibaba.mobileim.kit.gifseach.presenter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.alibaba.mobileim.channel.YWEnum;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.BaseImageLoadFeature;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.kit.chat.widget.ChattingReplayBar;
import com.alibaba.mobileim.gingko.model.message.Message;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPkg;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.util.ArrayList;
import java.util.Set;

public class LocalGifSearchPresenter {

    private static final String TAG = "LocalGifSearchPresenter";
    private Context mContext;
    private View mGifLocalSearchLayout;
    private WXNetworkImageView mLocalGifIv;
    /**
     * Bound to the main looper, so hideRunnable always runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideView();
        }
    };
    private NormalChattingDetailPresenter mPresenter;
    private ChattingReplayBar mChattingReplayBar;

    public LocalGifSearchPresenter(NormalChattingDetailPresenter presenter,ChattingReplayBar chattingReplayBar) {
        mPresenter = presenter;
        mChattingReplayBar = chattingReplayBar;
    }

    public void init(String userid,ArrayList<IXExpressionPkg> list){
        LocalGifSearchManager.getInstance().init(userid,list);
    }

    private void initView(View parent) {
        // A ViewStub can be inflated only once, so later calls reuse the stored layout. On the
        // first call, parent must contain gif_local_search_stub.
        if(mGifLocalSearchLayout == null) {
            ViewStub stub = (ViewStub) parent.findViewById(R.id.gif_local_search_stub);
            mGifLocalSearchLayout = stub.inflate();
            mLocalGifIv = (WXNetworkImageView) mGifLocalSearchLayout.findViewById(R.id.aliwx_local_gif_iv);
        }
    }

    public void hideView() {
        if(mGifLocalSearchLayout != null) {
            mGifLocalSearchLayout.setVisibility(View.GONE);
        }
    }

    private void showView() {
        if(mGifLocalSearchLayout != null) {
            mGifLocalSearchLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 本地匹配搜索进行其中不需要联网操作
     */
    public void searchLocalGif(final Context context,final View parent,final String keyword){
        // An empty keyword returns without changing visibility, whereas a keyword with no match
        // hides the view.
        if(!TextUtils.isEmpty(keyword)){
            mContext = context;
            String result = LocalGifSearchManager.getInstance().searchLocalGif(keyword);
            if (!TextUtils.isEmpty(result)){
                initView(parent);
                WxLog.d(TAG, "searchLocalGif result:" + result);
                // Removing before posting restarts the timer on each match, so the view hides five
                // seconds after the latest match rather than the first.
                mHandler.removeCallbacks(hideRunnable);
                mHandler.postDelayed(hideRunnable, 5000);
                mGifLocalSearchLayout.setVisibility(View.VISIBLE);
                mLocalGifIv.setDefaultImageResId(R.drawable.aliwx_default_gallery_image_gray);
                // Replaces the listener set by any earlier match; this one only logs the loaded
                // URL.
                mLocalGifIv.setSuccListener(new BaseImageLoadFeature.LoadSuccListener() {
                    public void onSuccess(ImageView view, String url, Drawable drawable, boolean isFromDiskCache, Object... extras) {
                        WxLog.d(TAG, "searchLocalGif onsuccess:" + url);
                    }
                });
                // width and height must be integer query parameters of the result. Otherwise
                // parseInt throws and the catch below logs it and hides the layout again, as no
                // image URL or click listener is set for this result.
                try {
                    final Uri uri = Uri.parse(result);
                    final String resultUrl =result;
                    final String suffix = uri.getQueryParameter("suffix");
                    final String widthStr = uri.getQueryParameter("width");
                    final String heightStr = uri.getQueryParameter("height");
                    final int width = Integer.parseInt(widthStr);
                    final int height = Integer.parseInt(heightStr);

                    // A gif suffix loads with image type 2 and anything else with type 1. The same
                    // suffix test picks the message kind on click.
                    if("gif".equals(suffix)) {
                        mLocalGifIv.setImageUrl(new IMImageViewConfig(result).setImageType(2));
                    }else {
                        mLocalGifIv.setImageUrl(new IMImageViewConfig(result).setImageType(1));
                    }
                    // A new listener is set for each match and captures that match's URL, suffix,
                    // width and height, so a tap sends the image currently shown.
                    mLocalGifIv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clearing the input removes the typed keyword that produced this
                            // match. The null checks skip this when there is no reply bar or edit
                            // text.
                            if (mChattingReplayBar != null && mChattingReplayBar.
                                    getInputEditTextView() != null) {
                                mChattingReplayBar.
                                        getInputEditTextView().setText("");
                            }
                            if ("gif".equals(suffix)) {
                                // The result URL fills both URL arguments, with the parsed width
                                // and height. The message is shown without a bubble and tagged
                                // with the local source type TaoGif.
                                YWMessage gifImageMessage = YWMessageChannel.createGifImageMessage(resultUrl,
                                        resultUrl, width, height, 0);
                                ((Message) gifImageMessage).setShowType(YWEnum.MessageShowType.WITHOUT_BUBBLE);
                                ((Message) gifImageMessage).setLocalMessageFromType("TaoGif");
                                mPresenter.sendMessage(gifImageMessage);
                            }else {
                                // Any suffix other than gif, including a missing one, is sent as a
                                // png image message.
                                YWMessage imageMessage = YWMessageChannel.createImageMessage(resultUrl,
                                        resultUrl, width, height, 0, "png");
                                ((Message) imageMessage).setShowType(YWEnum.MessageShowType.WITHOUT_BUBBLE);
                                ((Message) imageMessage).setLocalMessageFromType("TaoGif");
                                mPresenter.sendMessage(imageMessage);
                            }
                            // Hides at once after sending. The pending hideRunnable may still run
                            // later, which only sets GONE again.
                            hideView();
                            UTWrapper.controlClick("", "Expression_LocalAssocition");
                            return;
                        }
                    });
                }catch (Throwable e){
                    WxLog.e(TAG,e.getMessage(),e);
                    hideView();
                }
            }else {
                hideView();
            }
        }
    }

    /**
     * Delegates to LocalGifSearchManager and returns its set of matches for the keyword unchanged.
     */
    public Set<String> getLocalGif(String keyword){
        return LocalGifSearchManager.getInstance().getLocalGif(keyword);
    }
}
