/*
 * Shows one cover image or video cover of an activity detail pager, using a cover object passed in
 * the fragment arguments. onCreate builds the image loader first, then onCreateView sizes the
 * image box, reads the arguments and calls initData to set up the video overlay and start the
 * thumbnail load. Taps go to the hosting activity when it implements OnPageViewerClickListener,
 * and video taps are routed by the active network type. The load callbacks switch the scale type,
 * and onPageSelected issues the same image load again.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.LsDetailCover;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.ui.common.BaseFragment;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;

public class LsActDetailFragment extends BaseFragment implements View.OnClickListener, WXNetworkImageView.WXNetworkImageViewLoadListener, LightServiceMainFragmentListener {
    /**
     * Argument keys for the bundle given to newInstance; onCreateView reads the cover under
     * LSDetailCover and the page index under Position.
     */
    public static final String LSDetailCover = "LsDetailCover";
    public static final String Position      = "position";
    public static final String FromActDetail = "fromActDetail";

    /**
     * Requested thumbnail width, either 720 or 480, picked from the screen width in onCreateView.
     */
    private int mImageSize;

    /**
     * Page index passed back to the host activity in every click callback; it stays 0 when no
     * arguments were set.
     */
    private int mPosition;
    private LsDetailCover mLsDetailCover;
    private WXNetworkImageView lsActImageView;
    private ImageView mLsActDetailPlayVideoIcon;

    /**
     * Built in onCreate, which runs before onCreateView, so it is already set when initData passes
     * it to setImageUrl.
     */
    private CustomImageLoader mImageLoader;

    public static LsActDetailFragment newInstance(Bundle arguments) {
        LsActDetailFragment fragment = new LsActDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.light_service_act_detail_image_fragment, container, false);

        // The screen width sets both the thumbnail size bucket and the height of the image box.
        int screenWidth = IMChannel.getApplication().getResources().getDisplayMetrics().widthPixels;
        // For example, a 1080 px wide screen gets 720 and a 540 px screen gets 480.
        if (screenWidth >= 720) {
            mImageSize = 720;
        } else {
            mImageSize = 480;
        }

        lsActImageView = (WXNetworkImageView) rootView.findViewById(R.id.ls_act_image);
        lsActImageView.setOnClickListener(LsActDetailFragment.this);
        lsActImageView.setWXNetworkImageViewLoadListener(LsActDetailFragment.this);
        ViewGroup.LayoutParams layoutParams = lsActImageView.getLayoutParams();
        // The box height is three quarters of the width, so a 1080 px screen gives 810 px, a 4:3
        // box.
        layoutParams.height = (int)(screenWidth * 0.75);
        lsActImageView.setLayoutParams(layoutParams);

        mLsActDetailPlayVideoIcon = (ImageView) rootView.findViewById(R.id.ls_act_detail_play_video_icon);
        mLsActDetailPlayVideoIcon.setOnClickListener(LsActDetailFragment.this);

        // Without arguments mLsDetailCover stays null, so initData draws nothing and no image is
        // loaded.
        Bundle arguments = getArguments();
        if (arguments != null) {
            mLsDetailCover = arguments.getParcelable(LSDetailCover);
            mPosition = arguments.getInt(Position);
        }

        initData(rootView);
        return rootView;
    }

    private void initData(View rootView) {
        if (mLsDetailCover != null) {
            // isVideo 1 hides the duration label and play icon, and 2 shows both with the
            // duration; any other value keeps the layout's own visibility.
            int isVideo = mLsDetailCover.getIsVideo();

            TextView lsActDetailVideoTime = null;
            // The duration view is looked up only for videos, so it is still null in the isVideo
            // == 1 branch, which is why that branch checks it.
            if (isVideo == 2) {
                lsActDetailVideoTime = (TextView) rootView.findViewById(R.id.ls_act_detail_video_time);
            }

            String url = mLsDetailCover.getUrl();
            if (isVideo == 1) {
                if (lsActDetailVideoTime != null) {
                    lsActDetailVideoTime.setVisibility(View.GONE);
                }
                mLsActDetailPlayVideoIcon.setVisibility(View.GONE);
            } else if (isVideo == 2) {
                lsActDetailVideoTime.setVisibility(View.VISIBLE);
                mLsActDetailPlayVideoIcon.setVisibility(View.VISIBLE);

                String time = mLsDetailCover.getTime();
                if (!TextUtils.isEmpty(time)) {
                    // time holds seconds: 3725 gives "01:02:05", 125 gives "02:05", and 0 hides
                    // the label.
                    int timeInt = Integer.parseInt(time);

                    String timeStr = null;
                    if (timeInt / 3600 > 0) {// 大于小时的视频
                        timeStr = String.format("%02d:%02d:%02d", timeInt / 3600, timeInt % 3600 / 60, timeInt % 60);
                    } else {
                        if (timeInt == 0) {
                            lsActDetailVideoTime.setVisibility(View.GONE);
                        } else {
                            timeStr = String.format("%02d:%02d", timeInt / 60, timeInt % 60);
                        }
                    }

                    lsActDetailVideoTime.setText(timeStr);
                }
            }
            // The placeholder and error images are the same loading drawable; the URL goes through
            // getCdnThumbURL with mImageSize to request a sized thumbnail.
            lsActImageView.setEnable(true);
            lsActImageView.setPlaceHoldImageResId(R.drawable.pic_loading);
            lsActImageView.setErrorImageResId(R.drawable.pic_loading);
            lsActImageView.setImageUrl(CommonUtil.getCdnThumbURL(lsActImageView, url, mImageSize), mImageLoader);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each fragment gets its own request queue, but the image cache comes from
        // findOrCreateCache under Constants.imageRootPath; a batched response delay of 0 hands
        // results over without waiting to batch them.
        RequestQueue mImageQueue = Volley.newRequestQueue(IMChannel.getApplication());
        IMImageCache cache = IMImageCache.findOrCreateCache(IMChannel.getApplication(), Constants.imageRootPath);
        mImageLoader = new CustomImageLoader(mImageQueue, cache);
        mImageLoader.setBatchedResponseDelay(0);
    }

    /**
     * Returns false so the back press is not consumed here.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void clearGestureLayout() {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ls_act_image:
                // A tap on the image reports this page to the host with mode 1.
                FragmentActivity ownerActivity = getActivity();
                if (ownerActivity instanceof OnPageViewerClickListener) {
                    ((OnPageViewerClickListener)ownerActivity).onPageClick(mPosition, 1);
                }
                break;
            case R.id.ls_act_detail_play_video_icon:
                // A tap on the play icon checks the active network: mobile data asks the host to
                // show a dialog, Wi-Fi plays with mode 2, and no network or any other type does
                // nothing. If reading the network fails, the error is logged and info stays null.
                NetworkInfo info = null;
                try {
                    ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                    info = manager.getActiveNetworkInfo();
                } catch (Exception e) {
                    WxLog.e("", e.getMessage(), e);
                }
                if (info != null && info.isAvailable() && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    FragmentActivity ownerActivity2 = getActivity();
                    if (ownerActivity2 instanceof OnPageViewerClickListener) {
                        ((OnPageViewerClickListener)ownerActivity2).onShowDialog(mPosition);
                    }
                } else if (info != null && info.isAvailable() && info.getType() == ConnectivityManager.TYPE_WIFI){
                    FragmentActivity ownerActivity3 = getActivity();
                    if (ownerActivity3 instanceof OnPageViewerClickListener) {
                        ((OnPageViewerClickListener)ownerActivity3).onPageClick(mPosition, 2);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void loadImageSuc(String url, Bitmap bmp) {
        if (lsActImageView != null) {
            lsActImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    @Override
    public void loadImageFail(String url) {
        // On failure CENTER shows the loading drawable at its own size instead of stretching it.
        if (lsActImageView != null) {
            lsActImageView.setScaleType(ImageView.ScaleType.CENTER);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (mLsDetailCover != null) {
            if(lsActImageView != null) {
                String url = mLsDetailCover.getUrl();
                lsActImageView.setEnable(true);
                lsActImageView.setPlaceHoldImageResId(R.drawable.pic_loading);
                lsActImageView.setErrorImageResId(R.drawable.pic_loading);
                if (!TextUtils.isEmpty(url)) {
                    lsActImageView.setImageUrl(CommonUtil.getCdnThumbURL(lsActImageView, url, mImageSize), mImageLoader);
                }
            }
        }
    }
}
