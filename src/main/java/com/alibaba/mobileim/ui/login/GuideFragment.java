/*
 * A guide page that owns its own VideoView and picks one of three layouts from the position in its
 * arguments. Pages past index 1 make their main layout clickable and report clicks to a host that
 * implements OnGuideClick. Page selection loads the video on the selected page and pauses it on
 * the others. The isStarted and isSetUri flags link onPageSelected to the prepared callback: the
 * first preparation seeks to 100 ms, and playback starts only after a selection has set the
 * source.
 */
package com.alibaba.mobileim.ui.login;

import android.graphics.PixelFormat;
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
import android.widget.VideoView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WxLog;

@Deprecated
public class GuideFragment extends Fragment implements MediaPlayer.OnErrorListener,View.OnClickListener,GuideFragmentListener{
	
	private int mPostion;
	private VideoView mVideoView;
	private Uri mUriFinal;
	private ImageView mImageView;
	private boolean isStarted = false;
	private Handler mHandler = new Handler();
	public static GuideFragment newInstance(Bundle args){
		GuideFragment fragment = new GuideFragment();
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Sets the pixel format of the whole activity window, not just this page.
		getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
		View view = null;
		mPostion = getArguments().getInt(GuideActivityNew.POSITION);
		// Index 0 and 1 get their own layouts; any other index, including 2, gets the third,
		// clickable layout.
		if(mPostion == 0){
		    view = inflater.inflate(R.layout.guide_fragment_layout1, container, false);
		}else if(mPostion == 1){
		    view = inflater.inflate(R.layout.guide_fragment_layout2, container, false);
		    mImageView = (ImageView)view.findViewById(R.id.imageview);
		}else{
		    view = inflater.inflate(R.layout.guide_fragment_layout3, container, false);
		    view.findViewById(R.id.main_layout).setOnClickListener(this);
		}
        mVideoView = (VideoView) view.findViewById(R.id.videoview);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                
            @Override
            public void onPrepared(MediaPlayer mp) {
                WxLog.d("test", "VideoView onPrepared:"+mPostion);
                mVideoView.requestFocus();
                // On the first preparation, at any position, the video moves to 100 ms. isStarted
                // then blocks later seeks.
                if(mPostion == 0 && !isStarted){
                    mVideoView.seekTo(100);
                    isStarted = true;
                }else if(!isStarted){
                    mVideoView.seekTo(100);
                    isStarted = true;
                }
                // Auto-starts only when onPageSelected set the source. Clearing the flag keeps a
                // later prepare from playing on its own.
                if(!mp.isPlaying() && isSetUri){
                    mp.start();
                    isSetUri = false;
                }
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            
            @Override
            public void onCompletion(MediaPlayer mp) {
              // Only the last page rewinds to 100 ms when its clip ends.
              if(mPostion == GuideActivityNew.PAGE_SIZE -1){
                  mVideoView.seekTo(100);
              }
            }
        });
        mVideoView.setOnErrorListener(this);
        mVideoView.setClickable(false);
        mVideoView.setVideoURI(mUriFinal);
		return view;
	}
	private boolean isSetUri = false;
	@Override
	public void onPageSelected(int arg0) {
	    // The selected page reloads its source unless it is already playing. This triggers a fresh
	    // prepare, which then starts playback because isSetUri is true.
	    if(arg0 == mPostion){
	        if(mVideoView!= null && (!mVideoView.isPlaying())){
	            mVideoView.setVideoURI(mUriFinal);
	            isStarted = true;
	            isSetUri = true;
	        }
	    }else{
	      // Pages that are not selected pause instead of stopping, so their player is kept.
	      if(mVideoView!= null && mVideoView.isPlaying()){
	    	  mVideoView.pause();
	      }
	    }
	}

	@Override
	public void onDestroy() {
	    // Stops the player before the fragment goes away, while mVideoView is still set.
	    if(mVideoView != null){
	        mVideoView.stopPlayback();
	    }
		super.onDestroy();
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
    public boolean onError(MediaPlayer mp, int what, int extra) {
        WxLog.w("test", "MediaPlayer onError:"+what+" "+extra);
        FragmentActivity activity = getActivity();
        if(activity != null){
            if(activity instanceof GuideActivity){
                ((GuideActivity) activity).onMediaError();
            }
        }
        // Returning true marks the error handled, so MediaPlayer does not call the completion
        // listener.
        return true;
    }
    @Override
    public void onPageScroll() {
      // Pause on scroll, matching the pause used for pages that are not selected.
      if(mVideoView!= null && mVideoView.isPlaying()){
    	  mVideoView.pause();
      }
    }
    
    @Override
    public void onComplete() {
    }
    
    @Override
    public void onPrepare() {
    }
}
