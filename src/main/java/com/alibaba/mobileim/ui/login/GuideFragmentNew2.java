/*
 * A guide page with no video of its own. It shows a background image over the activity's video and
 * toggles it on events relayed by GuideActivityNew. The layout is picked from the position in its
 * arguments, and pages past index 1 report clicks on the main layout to an OnGuideClick host.
 * onPrepare hides the image 600 ms after playback starts. onComplete, or the selection of another
 * page, shows it again.
 */
package com.alibaba.mobileim.ui.login;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WxLog;

@Deprecated
public class GuideFragmentNew2 extends Fragment implements MediaPlayer.OnErrorListener,View.OnClickListener,GuideFragmentListener{
	
	private int mPostion;
	private Uri mUriFinal;
	private ImageView mImageViewBg;
	private ImageView mImageView;
	private boolean isStarted = false;
	private Handler mHandler = new Handler();
	public static GuideFragmentNew2 newInstance(Bundle args){
		GuideFragmentNew2 fragment = new GuideFragmentNew2();
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		mPostion = getArguments().getInt(GuideActivityNew.POSITION);
		if(mPostion == 0){
		    view = inflater.inflate(R.layout.guide_fragment_layout_new1, container, false);
		}else if(mPostion == 1){
		    view = inflater.inflate(R.layout.guide_fragment_layout_new2, container, false);
		}else{
		    view = inflater.inflate(R.layout.guide_fragment_layout_new3, container, false);
		    view.findViewById(R.id.main_layout).setOnClickListener(this);
		}
		// The background image is looked up after whichever layout was inflated.
		mImageViewBg = (ImageView) view.findViewById(R.id.imageview_bg);
		return view;
	}
	private boolean isSetUri = false;
	@Override
	public void onPageSelected(int arg0) {
	    // When another page is selected, this page shows its image again, so it is covered once it
	    // scrolls back into view.
	    if(arg0 != mPostion){
	        mImageViewBg.setVisibility(View.VISIBLE);
	    }
	}
	
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.main_layout:
                FragmentActivity activity = getActivity();
                if(activity instanceof OnGuideClick){
                    ((OnGuideClick) activity).onGuideClick(mPostion);
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void onPageScroll() {
    }
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }
    @Override
    public void onComplete() {
        // Shows the image at once and again after 600 ms. If onPrepare posted a hide at t=0 and
        // onComplete runs at t=300, the hide fires at 600 and the show at 900, leaving the image
        // visible.
        if(mImageViewBg != null){
            mImageViewBg.setVisibility(View.VISIBLE);
            mHandler.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    if(mImageViewBg != null){
                        mImageViewBg.setVisibility(View.VISIBLE);
                    }
                }
            }, 600);
        }
        WxLog.d("test" ,"onComplete:"+mPostion);
    }
    @Override
    public void onPrepare() {
        // The hide is delayed 600 ms after playback starts, not done at once.
        mHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                if(mImageViewBg != null){
                    mImageViewBg.setVisibility(View.GONE);
                }
            }
        }, 600);
        WxLog.d("test" ,"onPrepare:"+mPostion);
    }
}
