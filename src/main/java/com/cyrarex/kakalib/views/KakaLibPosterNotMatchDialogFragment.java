/*
 * Shows a static notice dialog whose layout is looked up by name, with no arguments or behaviour
 * of its own.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.R;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;

public class KakaLibPosterNotMatchDialogFragment extends KaDialogFragment {

	private static KakaLibPosterNotMatchDialogFragment posterNotMatchDialogFragment;

	/**
	 * Lazily creates one static instance and returns it on every later call, so all callers share
	 * the same fragment.
	 */
	public static KakaLibPosterNotMatchDialogFragment newInstance() {
		if (posterNotMatchDialogFragment == null) {
			posterNotMatchDialogFragment = new KakaLibPosterNotMatchDialogFragment();
		}
		return posterNotMatchDialogFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = (View) inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(),"kakalib_poster_not_match_dialog", R.layout.alimember_ap_abs_table_layout), container,
				false);

		return view;
	}

}
