/*
 * Loading-indicator dialog that shows either a stock ProgressBar or a custom layout with a frame
 * animation, chosen by KaKaLibConfig.useSystemProgressDialog. onCreateView builds the view and
 * onResume starts the animation, so both must see the same flag value.
 */
package com.cyrarex.kakalib.views;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alibaba.mobileim.R;
import com.cyrarex.kakalib.util.KaKaLibConfig;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;

public class KakaLibLoadingDialogFragment extends KaDialogFragment {

	public static KakaLibLoadingDialogFragment newInstance() {
		// Each call makes a new instance with an empty arguments bundle.
		KakaLibLoadingDialogFragment fragment = new KakaLibLoadingDialogFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = null;
		if (KaKaLibConfig.useSystemProgressDialog) {
			view = new ProgressBar(getActivity());
		} else {
			view = (View) inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(),"kakalib_loading_progress", R.layout.alimember_activity_login),
					container, false);
		}

		return view;
	}

	@Override
	public void onResume() {
		if (!KaKaLibConfig.useSystemProgressDialog) {
			// The custom layout's image must hold an AnimationDrawable or the cast below fails;
			// starting it in onResume restarts it each time the dialog comes back.
			ImageView loadingImageView = (ImageView) getView().findViewById(
					KakaLibResourceUtil.getIdByName(getActivity(),
							"loadingImageView", R.id.top));
			AnimationDrawable anim = (AnimationDrawable) loadingImageView
					.getDrawable();
			anim.start();
		}
		super.onResume();
	}

}
