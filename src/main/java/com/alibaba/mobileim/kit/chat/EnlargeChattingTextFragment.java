/*
 * Shows one chat message enlarged. The text comes from the fragment arguments and is passed
 * through IMSmilyCache.getSmilySpan when possible. It is then set on a TextView inside a
 * BounceScrollView. A short or long click reported by the scroll view finishes the hosting
 * activity. The inflated view is kept in a field and reused across onCreateView calls, so init
 * runs only once per fragment instance.
 */
package com.alibaba.mobileim.kit.chat;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.mobileim.kit.chat.widget.BounceScrollView;
import com.alibaba.mobileim.utility.IMSmilyCache;
import com.alibaba.sdk.android.R;

public class EnlargeChattingTextFragment extends Fragment {
	public static final String ENHANCED_CHATTING_TEXT = "enhancedChattingText";

	private Context context;
	private IMSmilyCache smilyManager;
	
	private View view;
	
	private TextView mEnlargedText;
	private BounceScrollView mEnlargedTextScroll;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// A kept view may still be attached to the previous container, so it is detached first,
		// because a view can have only one parent.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			// Inflated with a null root, so the XML root's layout params are not applied here.
			view = inflater.inflate(R.layout.aliwx_enlarge_enhanced_text, null);
			init();
		}
		return view;
	}

	private void initViews() {
		mEnlargedText = (TextView) view.findViewById(R.id.enlarged_text);
		mEnlargedTextScroll = (BounceScrollView) view.findViewById(R.id.enlarged_text_scroll);
		mEnlargedTextScroll.setScrollViewListener(new BounceScrollView.ScrollViewListener() {
			@Override
			public void onShortOrLongClick() {
				onBackPressed();
			}
		});
	}

	private void init() {
		context = getActivity();
		smilyManager = IMSmilyCache.getInstance();
		initViews();
		initContents();
	}
	
	private void initContents() {
		// Arguments must be set before the view is created, as EnlargeChattingTextActivity does.
		setEnhancedChattingText(getArguments().getString(ENHANCED_CHATTING_TEXT));
	}

	private void setEnhancedChattingText(String enhancedChattingText) {
		// Null or empty text leaves the TextView untouched.
		if (smilyManager != null && !TextUtils.isEmpty(enhancedChattingText)) {
			// The dimension is truncated from float pixels to int before use, and a null span
			// falls back to the plain string.
			CharSequence span = smilyManager.getSmilySpan(context, enhancedChattingText,(int)context.getResources().getDimension(R.dimen.aliwx_enlarged_text_smily_column_width));
			if(span != null){
				mEnlargedText.setText(span);
			}else{
				mEnlargedText.setText(enhancedChattingText);
			}
		}

	}

	public void onBackPressed() {
		getActivity().finish();
	}

}
