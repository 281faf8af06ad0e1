/*
 * Shows an error dialog naming a product and reports the page's create, resume, pause and destroy
 * events to UserTrackHelper under one page name. newInstance stores the title and the product code
 * in the arguments, and onCreateView puts the title into the layout's title text.
 */
package com.cyrarex.kakalib.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;
import com.cyrarex.kakalib.util.UserTrackHelper;

public class KakaLibProductNotInServerErrorDialogFragment extends
		KaDialogFragment {
	/**
	 * Every tracking call uses this page name, so all four lifecycle events are reported under the
	 * same page.
	 */
	private String pageName = "huoyansdk_barcode_nosearch";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UserTrackHelper.onCreatePage(pageName);
	}

	@Override
	public void onResume() {
		super.onResume();
		UserTrackHelper.onResumePage(pageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		UserTrackHelper.onPausePage(pageName);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		UserTrackHelper.onDestroyPage(pageName);
	}

	public static KakaLibProductNotInServerErrorDialogFragment newInstance(
			String productTilte, String productCode) {
		KakaLibProductNotInServerErrorDialogFragment fragment = new KakaLibProductNotInServerErrorDialogFragment();
		Bundle args = new Bundle();
		args.putString("Title", productTilte);
		args.putString("productCode", productCode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only the title is read here; the inflated layout supplies the rest of the message.
		String pTitle = getArguments().getString("Title");

		View view = (View) inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_product_not_in_server_dialog", R.layout.alimember_au_pwdinputbox),
				container, false);
		((TextView) view.findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "textViewProductTitle", R.id.alipayPasswordInput))).setText(pTitle);
		return view;
	}

}
