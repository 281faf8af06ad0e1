/*
 * Shows one headline card in the home header pager. onCreate sets up a Volley queue, an image
 * loader and a thumbnail size, and onCreateView depends on all three. onCreateView reads the
 * Question from the arguments, loads the card's picture and sets its text. A tap runs the card's
 * action and logs the click. onDestroy stops this fragment's request queue.
 */
package com.alibaba.mobileim.questions.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.WxCustomNetworkImageView;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.gingko.utility.CommonUtil;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.CardContent;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Question;
import com.alibaba.mobileim.ui.common.BaseFragment;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class QuestionHomeHeaderFragment extends BaseFragment implements View.OnClickListener,WXNetworkImageView.WXNetworkImageViewLoadListener{

	private View mRootView;
	private WxCustomNetworkImageView mImageView;
	private TextView mQuestionHeadItemNameTv;
	private TextView mQuestionHeadItemViewNumTv;


	/**
	 * Thumbnail width requested from the CDN, set once in onCreate to 720 or 480.
	 */
	private int mImageSize;
	private CustomImageLoader mImageLoader;
	private RequestQueue mRequestQueue;

	private Question mQuestion;


	public static QuestionHomeHeaderFragment newInstance(Bundle bundle) {
		QuestionHomeHeaderFragment questionHomeHeaderFragment = new QuestionHomeHeaderFragment();
		questionHomeHeaderFragment.setArguments(bundle);
		return questionHomeHeaderFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNeedTBS(false);
		// Each fragment gets its own request queue, which onDestroy stops. The image cache is
		// looked up or created for the shared image root path.
		mRequestQueue = Volley.newRequestQueue(IMChannel.getApplication());
		IMImageCache cache = IMImageCache.findOrCreateCache(IMChannel.getApplication(), Constants.imageRootPath);
		mImageLoader = new CustomImageLoader(mRequestQueue, cache);
		// A delay of zero delivers batched image responses immediately.
		mImageLoader.setBatchedResponseDelay(0);

		int sw = IMChannel.getApplication().getResources()
				.getDisplayMetrics().widthPixels;
		// A 1080-pixel-wide screen gets 720. A 600-pixel screen gets 480.
		if (sw >= 720) {
			mImageSize = 720;
		} else {
			mImageSize = 480;
		}
	}

	@Override
	public void clearGestureLayout() {

	}


	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.question_home_header_item_layout , container , false);
		// The whole card is the tap target for onClick.
		mRootView.setOnClickListener(this);
		mImageView = (WxCustomNetworkImageView)mRootView.findViewById(R.id.question_head_item_iv);
		mQuestionHeadItemNameTv = (TextView)mRootView.findViewById(R.id.question_head_item_name_tv);
		mQuestionHeadItemViewNumTv = (TextView)mRootView.findViewById(R.id.question_head_item_view_num_tv);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The same drawable is shown while loading and after a failure.
		mImageView.setErrorImageResId(R.drawable.head_bg_0);
		mImageView.setDefaultImageResId(R.drawable.head_bg_0);

		// Arguments must come from newInstance; without them getArguments returns null and this
		// line throws. A null question leaves the views empty.
		mQuestion = (Question)getArguments().getSerializable(QuestionHomeHeaderAdapter.QUESTION_KEY);
		if (mQuestion != null){
			CardContent card = mQuestion.getCardContent();
			if (card != null) {
				String advPic = card.getAdvPic();
				if (advPic != null) {
					if (!advPic.startsWith("http:") && !advPic.startsWith("https:")) {
						advPic = "http:" + advPic;
					}
					// Asks for a thumbnail URL sized to mImageSize for this image view.
					String thumbURL = CommonUtil.getCustomCdnThumbURL(mImageView, advPic , mImageSize);
					mImageView.setImageUrlEnabled(thumbURL, mImageLoader);
				}

				if (card.getAdvContent() != null) {
					mQuestionHeadItemNameTv.setText(card.getAdvContent());
				} else {
					mQuestionHeadItemNameTv.setText("");
				}

			}
		}

		return mRootView;
	}

	@Override
	public void onDestroy() {
		// Stopping the queue drops requests still pending for this fragment's image.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		super.onDestroy();
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onShow() {

	}

	@Override
	public void onClick(View v) {
		// Nothing happens without a question and card. If the card exists, the click is logged
		// even when its action is null.
		if (mQuestion != null) {
			CardContent card = mQuestion.getCardContent();
			if (card != null) {
				String action = card.getAction();
				if (action != null) {
					ActionUtils.callAction(getActivity(), action);
				}
				TBS.Adv.ctrlClicked("Page_ATS_Home", CT.Button, "头条点击");
			}
		}
	}

	@Override
	public void loadImageSuc(String url, Bitmap bitmap) {

	}

	@Override
	public void loadImageFail(String s) {

	}

}
