/*
 * One guide page. It takes its index from the "position" argument, paints the matching guideArray
 * drawable as its background, and on the last page shows an extra button with its own background.
 * A click on the page or on that button is handed to the host activity's onGuideClick together
 * with the index. The host activity, not the fragment, decides whether a click leaves the guide.
 */
package com.alibaba.mobileim.ui.login;

import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WxLog;

public class GuideFragmentNew extends Fragment implements MediaPlayer.OnErrorListener, View.OnClickListener, GuideFragmentListener{

	private final static String TAG = "GuideFragmentNew";
	private int mPostion;

	/**
	 * The bundle should carry an int under "position", which onCreateView reads back.
	 */
	public static GuideFragmentNew newInstance(Bundle bundle) {
		final GuideFragmentNew pageFragment = new GuideFragmentNew();
		pageFragment.setArguments(bundle);
		return pageFragment;
	}

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Sets the host window's pixel format to translucent each time a page view is created.
		getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
		// getInt gives 0 when the key is absent, so such a page shows the first drawable. An index
		// outside guideArray makes the next array lookup throw.
		mPostion = getArguments().getInt("position");
		WxLog.e(TAG, "onCreateView: " + mPostion);
		View rootView = inflater.inflate(R.layout.guide_fragment_new_3, container, false);
		rootView.setBackgroundResource(GuideConstants.guideArray[mPostion]);
		// Only the last index gets the visible, clickable button; with three drawables that is
		// index 2.
		if(mPostion == GuideConstants.guideArray.length -1){
			rootView.findViewById(R.id.guide_image_two).setOnClickListener(this);
			rootView.findViewById(R.id.guide_image_two).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.guide_image_two).setBackgroundResource(R.drawable.ats_guide_btn);
		}
		// The root view is clickable as well, so a tap anywhere on the page reports this page's
		// index.
		rootView.setOnClickListener(this);
		return rootView;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onClick(View v) {
		/*通知宿主Activity处理点击*/
		FragmentActivity wrapperAcitivity = getActivity();
		// The click is dropped when the fragment is detached (getActivity is null) or when the
		// host does not implement OnGuideClick.
		if(wrapperAcitivity instanceof OnGuideClick) {
			((OnGuideClick)wrapperAcitivity).onGuideClick(mPostion);
		}
	}



	@Override
	public void onPageSelected(int position) {
		if(position==mPostion){
			
		}
	}



	@Override
	public void onPageScroll() {
		
	}



	@Override
	public void onComplete() {
		
	}



	@Override
	public void onPrepare() {
		
	}
}
