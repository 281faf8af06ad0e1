/*
 * Builds the rows of the question home list from a list of Question objects, using three row
 * layouts: a hot-answer card with up to three horizontally scrolling answer videos, a help card
 * with up to four pictures and a follow button, and a plain empty-state row. getView inflates a
 * layout once per recycled view, caches its children in a holder and wires the shared click
 * listeners; handleHotView or handleHelpView then rebinds data on every call. Each clickable child
 * is tagged with the row position so the shared listeners can tell rows apart. Video play and
 * buffering overlays come from the contract view's playing state and its most-visible row and
 * slot. Images load through one CustomImageLoader built in the constructor.
 */
package com.alibaba.mobileim.questions.home;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.HorizontalWithOnStopScrollView;
import com.alibaba.mobileim.fundamental.widget.PrefixTextView;
import com.alibaba.mobileim.fundamental.widget.WxCustomNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.WxRoundedNetworkImageView;
import com.alibaba.mobileim.gingko.utility.CommonUtil;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Answer;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.AnswerContent;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.CardContent;
import com.alibaba.mobileim.questions.base.domain.entity.getquestionlist.Question;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter whose row type comes from each Question's source value; it keeps no per-row state of its
 * own beyond the list, so every visual state must be reset on each bind.
 */
public class QuestionHomeAdapter extends BaseAdapter {

	/**
	 * Activity used for the layout inflater and for screen metrics in the constructor.
	 */
	private Activity mContext;
	/**
	 * Queried on every hot-row bind for whether video is playing or buffering, and which row and
	 * horizontal slot are most visible.
	 */
	private QuestionHomeContract.View mQuestionHomeContractView;
	/**
	 * Replaced in the constructor by the caller's own list reference, so later changes the caller
	 * makes to that list are seen by getCount and getView.
	 */
	private List<Question> mQuestionList = new ArrayList<Question>();

	private LayoutInflater mInflater;
	/**
	 * Shared height in pixels for the three video frames of a hot row, and the fixed height every
	 * answer video is scaled to.
	 */
	private int mQuestionVideoListDefaultHeight;
	/**
	 * Pixel cap on answer-name width, applied only on one device model.
	 */
	private int mQuestonNameMaxLength;
	private HorizontalWithOnStopScrollView.OnScrollStopListener mListener;
	private View.OnClickListener mOnClickListener;
	private View.OnClickListener mLikeBtnOnclickListener;
	private View.OnClickListener mAnswerContentOnclickListener;
	private View.OnClickListener mQuestionContentOnclickListener;
	private View.OnClickListener mHelpQuestionContentOnclickListener;
	private View.OnClickListener mHelpQuestionBtnOnclickListener;
	private View.OnClickListener mHeadViewOnClickListener;
	private View.OnClickListener mPicOnclickListener;
	private View.OnClickListener mCommentOnclickListener;

	/**
	 * These values index the layouts handed back by getItemViewType and must stay between 0 and
	 * getViewTypeCount() minus one.
	 */
	private static final int VIEW_TYPE_HOT = 0; //热门回答的类型
	private static final int VIEW_TYPE_HELP = 1;//热门求助的类型
	private static final int VIEW_TYPE_EMPTY = 2;//状态为空的类型
    private View.OnClickListener mShareOnclickListener;
    private CustomImageLoader mImageLoader;
	/**
	 * Thumbnail size passed to the CDN thumbnail URL builder for hot-row video covers; chosen from
	 * the screen width in the constructor.
	 */
	private int mHotImageSize;
	/**
	 * Thumbnail size for help-row pictures, the smaller of the two sizes.
	 */
	private int mImageSize;

    /**
     * Stores the list and the listeners, then derives the pixel sizes from the display: a 16:9
     * frame sized to the screen width less 30dp, and the name width cap.
     */
    public QuestionHomeAdapter(Activity context, QuestionHomeContract.View questionHomeContractView, List<Question> questionList,
							   HorizontalWithOnStopScrollView.OnScrollStopListener listener, View.OnClickListener onClickListener, View.OnClickListener likeBtnOnclickListener, View.OnClickListener answerContentOnclickListener, View.OnClickListener questionContentOnclickListener, View.OnClickListener helpQuestionContentOnclickListener, View.OnClickListener helpQuestionBtnOnclickListener, View.OnClickListener headViewOnClickListener, View.OnClickListener picOnclickListener, View.OnClickListener commentOnclickListener, View.OnClickListener shareOnclickListener) {
        this.mContext = context;
		this.mQuestionList = questionList;

		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		float density = metric.density;

		// A 16:9 frame as wide as the screen less 30dp; for example 1080px at density 3 gives
		// (1080 - 90) * 9 / 16 = 556.875, truncated to 556.
		mQuestionVideoListDefaultHeight = (int) ((metric.widthPixels - 30.0F * density) * 9.0 / 16.0);
		// Frame height less 70dp; with the numbers above, 556 - 210 = 346 pixels.
		mQuestonNameMaxLength = (int) (mQuestionVideoListDefaultHeight - density * 70.0F);

		this.mListener = listener;
		this.mOnClickListener = onClickListener;

		this.mLikeBtnOnclickListener = likeBtnOnclickListener;
		this.mAnswerContentOnclickListener = answerContentOnclickListener;
		this.mQuestionContentOnclickListener = questionContentOnclickListener;
		this.mHelpQuestionContentOnclickListener = helpQuestionContentOnclickListener;
		this.mHelpQuestionBtnOnclickListener = helpQuestionBtnOnclickListener;
		this.mHeadViewOnClickListener = headViewOnClickListener;
		this.mPicOnclickListener = picOnclickListener;
		this.mCommentOnclickListener = commentOnclickListener;
        this.mShareOnclickListener = shareOnclickListener;
        this.mQuestionHomeContractView = questionHomeContractView;


		// Each adapter builds its own Volley request queue and wraps it with the on-disk image
		// cache under the app's image root path.
		RequestQueue mQueue = Volley.newRequestQueue(IMChannel.getApplication());
		IMImageCache localCache = IMImageCache.findOrCreateCache(
				IMChannel.getApplication(), Constants.imageRootPath);
		mImageLoader = new CustomImageLoader(mQueue, localCache);
		// Zero batched delay means the loader does not hold finished image responses back to
		// deliver several together.
		mImageLoader.setBatchedResponseDelay(0);
		int width = IMChannel.getApplication().getResources().getDisplayMetrics().widthPixels;
		// Screens at least 720px wide ask for larger thumbnails, 160 and 720, against 120 and 300
		// below that.
		if(width>=720) {
			mImageSize = 160;
			mHotImageSize = 720;
		}else {
			mImageSize = 120;
			mHotImageSize = 300;
		}
	}

	@Override
	public int getCount() {
		return mQuestionList.size();
	}

	@Override
	public Object getItem(int position) {
		return mQuestionList.get(position);
	}

	/**
	 * The position is used as the id, so ids are not stable across list changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates and wires a new row only when no recycled view is given, then always binds data for
	 * the row's type; the ListView hands back only convertViews of the same type, so the tag can
	 * be cast to that type's holder.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		long start = System.currentTimeMillis();
		View view = convertView;
		Question question = null;

		int itemViewType = getItemViewType(position);

		HotViewHolder holder1 = null;
		HelpViewHolder holder2 = null;

		// Listeners are attached once here, not per bind; what changes per bind is the position
		// tag each listener reads.
		if (view == null) {
			switch (itemViewType) {
				case VIEW_TYPE_HOT:
					holder1 = new HotViewHolder();
					view = mInflater.inflate(R.layout.question_home_hot_answer_item, parent, false);

					holder1.questionNameTv = (TextView) view.findViewById(R.id.question_name_tv);

					holder1.answerHeadIv1 = (WxRoundedNetworkImageView) view.findViewById(R.id.answer_head_iv1);
					holder1.answerHeadIv2 = (WxRoundedNetworkImageView) view.findViewById(R.id.answer_head_iv2);
					holder1.answerHeadIv3 = (WxRoundedNetworkImageView) view.findViewById(R.id.answer_head_iv3);

					holder1.answerHeadIv1.setOnClickListener(mHeadViewOnClickListener);
					holder1.answerHeadIv2.setOnClickListener(mHeadViewOnClickListener);
					holder1.answerHeadIv3.setOnClickListener(mHeadViewOnClickListener);

					holder1.questionHorizontalScrollview = (HorizontalWithOnStopScrollView) view.findViewById(R.id.question_horizontal_scrollview);
					holder1.questionHorizontalScrollview.setOnScrollStoppedListener(mListener);

					holder1.questionContentTv = (PrefixTextView) view.findViewById(R.id.question_content_tv);
					holder1.questionContentTv.setOnClickListener(mQuestionContentOnclickListener);
					holder1.questionVideoLayout1 = view.findViewById(R.id.question_video_layout1);
					holder1.questionVideoLayout2= view.findViewById(R.id.question_video_layout2);
					holder1.questionVideoLayout3 = view.findViewById(R.id.question_video_layout3);

					// All three video frames share the computed 16:9 height no matter what video
					// they will show.
					holder1.questionVideoLayout1.getLayoutParams().height = mQuestionVideoListDefaultHeight;
					holder1.questionVideoLayout2.getLayoutParams().height = mQuestionVideoListDefaultHeight;
					holder1.questionVideoLayout3.getLayoutParams().height = mQuestionVideoListDefaultHeight;

					holder1.questionAnswerSubLayout1 = view.findViewById(R.id.question_answer_sub_layout1);
					holder1.questionAnswerSubLayout2 = view.findViewById(R.id.question_answer_sub_layout2);
					holder1.questionAnswerSubLayout3 = view.findViewById(R.id.question_answer_sub_layout3);

					holder1.questionVideoLayout1.setOnClickListener(mOnClickListener);
					holder1.questionVideoLayout2.setOnClickListener(mOnClickListener);
					holder1.questionVideoLayout3.setOnClickListener(mOnClickListener);
					holder1.questionAnswerNameTv1 = (TextView) view.findViewById(R.id.question_answer_name_tv1);
					holder1.questionAnswerNameTv2 = (TextView) view.findViewById(R.id.question_answer_name_tv2);
					holder1.questionAnswerNameTv3 = (TextView) view.findViewById(R.id.question_answer_name_tv3);
                    //限制该机型上回答者名称的最大宽度
                    if("SM-N9006".equals(Build.MODEL)&& "samsung".equals(Build.BRAND)){
						holder1.questionAnswerNameTv1.setMaxWidth(mQuestonNameMaxLength);
						holder1.questionAnswerNameTv2.setMaxWidth(mQuestonNameMaxLength);
						holder1.questionAnswerNameTv3.setMaxWidth(mQuestonNameMaxLength);
					}
					holder1.questionAnswerNameTv1.setOnClickListener(mHeadViewOnClickListener);
					holder1.questionAnswerNameTv2.setOnClickListener(mHeadViewOnClickListener);
					holder1.questionAnswerNameTv3.setOnClickListener(mHeadViewOnClickListener);

					holder1.questionCommentCountTv1 = (TextView) view.findViewById(R.id.question_comment_count_tv1);
					holder1.questionCommentCountTv2 = (TextView) view.findViewById(R.id.question_comment_count_tv2);
					holder1.questionCommentCountTv3 = (TextView) view.findViewById(R.id.question_comment_count_tv3);

					holder1.questionCommentCountTv1.setOnClickListener(mCommentOnclickListener);
					holder1.questionCommentCountTv2.setOnClickListener(mCommentOnclickListener);
					holder1.questionCommentCountTv3.setOnClickListener(mCommentOnclickListener);

                    holder1.questionShareIv1 = view.findViewById(R.id.question_share_iv1);
                    holder1.questionShareIv2 = view.findViewById(R.id.question_share_iv2);
                    holder1.questionShareIv3 = view.findViewById(R.id.question_share_iv3);

                    holder1.questionShareIv1.setOnClickListener(mShareOnclickListener);
                    holder1.questionShareIv2.setOnClickListener(mShareOnclickListener);
                    holder1.questionShareIv3.setOnClickListener(mShareOnclickListener);

					holder1.questionLikeCountTv1 = (TextView) view.findViewById(R.id.question_like_count_tv1);
					holder1.questionLikeCountTv2 = (TextView) view.findViewById(R.id.question_like_count_tv2);
					holder1.questionLikeCountTv3 = (TextView) view.findViewById(R.id.question_like_count_tv3);

					holder1.questionLikeCountTv1.setOnClickListener(mLikeBtnOnclickListener);
					holder1.questionLikeCountTv2.setOnClickListener(mLikeBtnOnclickListener);
					holder1.questionLikeCountTv3.setOnClickListener(mLikeBtnOnclickListener);

					holder1.questionVideoCoverIv1 = (WxCustomNetworkImageView) view.findViewById(R.id.question_video_cover_iv1);
					holder1.questionVideoCoverIv2 = (WxCustomNetworkImageView) view.findViewById(R.id.question_video_cover_iv2);
					holder1.questionVideoCoverIv3 = (WxCustomNetworkImageView) view.findViewById(R.id.question_video_cover_iv3);

					holder1.questionVideoProgress1 = (ProgressBar) view.findViewById(R.id.question_video_progress1);
					holder1.questionVideoProgress2 = (ProgressBar) view.findViewById(R.id.question_video_progress2);
					holder1.questionVideoProgress3 = (ProgressBar) view.findViewById(R.id.question_video_progress3);
					holder1.questionAnswerContentLayout1 = view.findViewById(R.id.question_answer_content_layout1);
					holder1.questionAnswerContentLayout2 = view.findViewById(R.id.question_answer_content_layout2);
					holder1.questionAnswerContentLayout3 = view.findViewById(R.id.question_answer_content_layout3);

					holder1.questionAnswerContentLayout1.setOnClickListener(mAnswerContentOnclickListener);
					holder1.questionAnswerContentLayout2.setOnClickListener(mAnswerContentOnclickListener);
					holder1.questionAnswerContentLayout3.setOnClickListener(mAnswerContentOnclickListener);

					holder1.questionVideoPlayIv1 = view.findViewById(R.id.question_video_play_iv1);
					holder1.questionVideoPlayIv2 = view.findViewById(R.id.question_video_play_iv2);
					holder1.questionVideoPlayIv3 = view.findViewById(R.id.question_video_play_iv3);
					holder1.questionVideoTv1 = (TextureView) view.findViewById(R.id.question_video_tv1);
					holder1.questionVideoTv2 = (TextureView) view.findViewById(R.id.question_video_tv2);
					holder1.questionVideoTv3 = (TextureView) view.findViewById(R.id.question_video_tv3);

					view.setTag(holder1);
					break;
				case VIEW_TYPE_HELP:
					holder2 = new HelpViewHolder();
					view = mInflater.inflate(R.layout.question_home_help_item, parent, false);

					holder2.questionNameTv = (TextView) view.findViewById(R.id.question_name_tv);
					holder2.questionHeadIv = (WxRoundedNetworkImageView) view.findViewById(R.id.question_head_iv);
					holder2.questionHeadIv.setOnClickListener(mHeadViewOnClickListener);
					holder2.questionNameTv.setOnClickListener(mHeadViewOnClickListener);
					holder2.questionContentTv = (TextView) view.findViewById(R.id.question_content_tv);

					holder2.questionVideoCoverIv1 = (WxCustomNetworkImageView) view.findViewById(R.id.question_video_cover_iv1);
					holder2.questionVideoCoverIv2 = (WxCustomNetworkImageView) view.findViewById(R.id.question_video_cover_iv2);
					holder2.questionVideoCoverIv3 = (WxCustomNetworkImageView) view.findViewById(R.id.question_video_cover_iv3);
					holder2.questionVideoCoverIv4 = (WxCustomNetworkImageView) view.findViewById(R.id.question_video_cover_iv4);
					holder2.questionVideoCoverIv1.setOnClickListener(mPicOnclickListener);
					holder2.questionVideoCoverIv2.setOnClickListener(mPicOnclickListener);
					holder2.questionVideoCoverIv3.setOnClickListener(mPicOnclickListener);
					holder2.questionVideoCoverIv4.setOnClickListener(mPicOnclickListener);
					holder2.questionLikedLayout = view.findViewById(R.id.question_liked_layout);
					holder2.questionAnswerLayout = view.findViewById(R.id.question_answer_layout);
					holder2.questionLikedLayout.setOnClickListener(mHelpQuestionBtnOnclickListener);
					holder2.questionAnswerLayout.setOnClickListener(mHelpQuestionBtnOnclickListener);
					holder2.questionLikedIv = (ImageView) view.findViewById(R.id.question_liked_iv);
					holder2.questionContentLayout = view.findViewById(R.id.question_content_layout);
					holder2.questionContentLayout.setOnClickListener(mHelpQuestionContentOnclickListener);
					holder2.questionLikedTv = (TextView) view.findViewById(R.id.question_liked_tv);
					view.setTag(holder2);
					break;
				case VIEW_TYPE_EMPTY:
					// The empty row has no holder and no tag; the bind switch below does nothing
					// for it.
					view = mInflater.inflate(R.layout.question_home_empty_layout, parent, false);
					break;
				default:
					break;
			}
		}

		// Guards the list read; for any position within the list the question is filled before
		// binding.
		if (position < mQuestionList.size())
			question = mQuestionList.get(position);

		switch (itemViewType) {
			case VIEW_TYPE_HOT:
				handleHotView(position, question, (HotViewHolder) view.getTag());
				break;
			case VIEW_TYPE_HELP:
				handleHelpView(position, question, (HelpViewHolder) view.getTag());
				break;
			default:
				break;
		}

		// Logs how long building or rebinding the row took, in milliseconds.
		WxLog.d("Wxperf", "getview time:" + (System.currentTimeMillis() - start));
		return view;
	}

	/**
	 * Binds a hot-answer row: refreshes position tags, resets every slot to its idle state,
	 * applies the play or buffering overlay for the most-visible row, then fills up to three
	 * answer slots from the card's answers.
	 */
	private void handleHotView(int position, Question question, HotViewHolder holder) {
		// Recycled views move between positions, so every clickable child gets the current
		// position again on each bind.
		holder.questionVideoLayout1.setTag(position);
		holder.questionVideoLayout2.setTag(position);
		holder.questionVideoLayout3.setTag(position);
		holder.questionLikeCountTv1.setTag(position);
		holder.questionLikeCountTv2.setTag(position);
		holder.questionLikeCountTv3.setTag(position);
		holder.questionAnswerContentLayout1.setTag(position);
		holder.questionAnswerContentLayout2.setTag(position);
		holder.questionAnswerContentLayout3.setTag(position);
		holder.questionContentTv.setTag(position);
		holder.answerHeadIv1.setTag(position);
		holder.answerHeadIv2.setTag(position);
		holder.answerHeadIv3.setTag(position);
		holder.questionAnswerNameTv1.setTag(position);
		holder.questionAnswerNameTv2.setTag(position);
		holder.questionAnswerNameTv3.setTag(position);
		holder.questionCommentCountTv1.setTag(position);
		holder.questionCommentCountTv2.setTag(position);
		holder.questionCommentCountTv3.setTag(position);

		holder.questionShareIv1.setTag(position);
		holder.questionShareIv2.setTag(position);
		holder.questionShareIv3.setTag(position);
		CardContent card = question.getCardContent();

		String content = card.getContent();

		holder.questionContentTv.setPrefixText(content, R.drawable.icon_question);

		List<Answer> answerList = card.getAnswers();

		// Resets what a recycled row may still show from its previous item: all answer slots
		// hidden, play icons and covers shown, spinners hidden. Only slots filled below become
		// visible again.
		holder.questionAnswerSubLayout1.setVisibility(View.GONE);
		holder.questionAnswerSubLayout2.setVisibility(View.GONE);
		holder.questionAnswerSubLayout3.setVisibility(View.GONE);

		holder.questionVideoPlayIv1.setVisibility(View.VISIBLE);
		holder.questionVideoPlayIv2.setVisibility(View.VISIBLE);
		holder.questionVideoPlayIv3.setVisibility(View.VISIBLE);
		holder.questionVideoCoverIv1.setVisibility(View.VISIBLE);
		holder.questionVideoCoverIv2.setVisibility(View.VISIBLE);
		holder.questionVideoCoverIv3.setVisibility(View.VISIBLE);
		holder.questionVideoProgress1.setVisibility(View.GONE);
		holder.questionVideoProgress2.setVisibility(View.GONE);
		holder.questionVideoProgress3.setVisibility(View.GONE);


		//显示正在播放的状态
		if (mQuestionHomeContractView.isPlaying() && position == mQuestionHomeContractView.getMostVisibleItemPosition()) {
			switch (mQuestionHomeContractView.getMostVisibleHorizontalPosition()) {
				case 0:
					holder.questionVideoPlayIv1.setVisibility(View.GONE);
					holder.questionVideoCoverIv1.setVisibility(View.GONE);
					break;
				case 1:
					holder.questionVideoPlayIv2.setVisibility(View.GONE);
					holder.questionVideoCoverIv2.setVisibility(View.GONE);
					break;
				case 2:
					holder.questionVideoPlayIv3.setVisibility(View.GONE);
					holder.questionVideoCoverIv3.setVisibility(View.GONE);
					break;
			}
		}

		//显示缓冲的状态
		if (mQuestionHomeContractView.isShowPlayProgress() && position == mQuestionHomeContractView.getMostVisibleItemPosition()) {
			switch (mQuestionHomeContractView.getMostVisibleHorizontalPosition()) {
				case 0:
					holder.questionVideoPlayIv1.setVisibility(View.GONE);
					holder.questionVideoCoverIv1.setVisibility(View.VISIBLE);
					holder.questionVideoProgress1.setVisibility(View.VISIBLE);
					break;
				case 1:
					holder.questionVideoPlayIv2.setVisibility(View.GONE);
					holder.questionVideoCoverIv2.setVisibility(View.VISIBLE);
					holder.questionVideoProgress2.setVisibility(View.VISIBLE);
					break;
				case 2:
					holder.questionVideoPlayIv3.setVisibility(View.GONE);
					holder.questionVideoCoverIv3.setVisibility(View.VISIBLE);
					holder.questionVideoProgress3.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}


		// At most three answers are shown; answers past the third are ignored, and a null list
		// counts as zero.
		int min = answerList != null ? Math.min(answerList.size(), 3) : 0;


		// With no answers the whole horizontal scroller is hidden rather than showing three empty
		// slots.
		if (answerList != null && min > 0) {
			holder.questionHorizontalScrollview.setVisibility(View.VISIBLE);
			for (int i = 0; i < min; i++) {
				Answer answer = answerList.get(i);
				// The three cases differ only in which slot views they fill; answer index i goes
				// to slot i + 1.
				switch (i) {
					case 0:
						String date = answer.getCreaterNick();
						// The label is the creator nick followed by a three-character suffix.
						SpannableStringBuilder style1 = new SpannableStringBuilder(date + "的回答");
						// 设置文字前景色
						style1.setSpan(new ForegroundColorSpan(0xff4a4a4a), date.length(), date.length() + 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						holder.questionAnswerNameTv1.setText(style1);
						holder.questionCommentCountTv1.setText(formatCommentCount(answer.getCommentNu()));
						holder.questionLikeCountTv1.setText(formatCommentCount(answer.getCollectNu()));
						String imgUrl0 = answer.getCreaterAvator();

						holder.answerHeadIv1.setImageUrlEnabled(imgUrl0, mImageLoader);
						// The icon depends on the collect flag: one drawable when the answer is
						// collected, another when it is not.
						if (answer.getIsCollect()) {
							holder.questionLikeCountTv1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.question_item_true_like_icon, 0, 0, 0);
						} else {
							holder.questionLikeCountTv1.setCompoundDrawablesWithIntrinsicBounds(R.drawable.question_item_like_icon_pressed, 0, 0, 0);
						}
						// Made visible here, but hidden again below if the answer has no content
						// object or its first video reports a non-positive width or height.
						holder.questionAnswerSubLayout1.setVisibility(View.VISIBLE);

						AnswerContent answerContentObj1 = answer.getAnswerContentObj();
						if (null != answerContentObj1) {
							String preImgUrl1 = answerContentObj1.getPrePic();
							// The cover URL is rewritten to a CDN thumbnail at the hot image size;
							// the default and error drawables stand in while it loads or if it
							// fails.
							String imageUrl1 = CommonUtil.getCustomCdnThumbURL(holder.questionVideoCoverIv1, preImgUrl1, mHotImageSize);

							holder.questionVideoCoverIv1.setDefaultImageResId(R.drawable.question_video_default_icon);
							holder.questionVideoCoverIv1.setErrorImageResId(R.drawable.question_video_default_icon);
							holder.questionVideoCoverIv1.setImageUrlEnabled(imageUrl1, mImageLoader);

							// Only the first video's size is used. When the list is null or empty
							// the frame keeps the layout sizes it already had.
							if(answerContentObj1.getVideoUrlList() != null && answerContentObj1.getVideoUrlList().size() > 0){
								int width = answerContentObj1.getVideoUrlList().get(0).getWidth();
								int height = answerContentObj1.getVideoUrlList().get(0).getHeight();

								if(width > 0 && height > 0) {
									int videoHeight = mQuestionVideoListDefaultHeight;
									// Scales the video to the fixed frame height and keeps its
									// aspect ratio: a 1280x720 video in a 556px frame is 1280 *
									// 556 / 720 = 988.4, truncated to 988px wide.
									int videoWidth = (int) (width * (mQuestionVideoListDefaultHeight * 1.0) / height);

									// Cover and video surface get the same width and height so the
									// cover lies exactly over the playing video.
									holder.questionVideoCoverIv1.getLayoutParams().width = videoWidth;
									holder.questionVideoTv1.getLayoutParams().width = videoWidth;

									holder.questionVideoCoverIv1.getLayoutParams().height = videoHeight;
									holder.questionVideoTv1.getLayoutParams().height = videoHeight;

								}else {
									holder.questionAnswerSubLayout1.setVisibility(View.GONE);
								}
							}
						} else {
							holder.questionAnswerSubLayout1.setVisibility(View.GONE);
						}
						break;
					case 1:
						String date2 = answer.getCreaterNick();
						SpannableStringBuilder style2 = new SpannableStringBuilder(date2 + "的回答");
						// 设置文字前景色
						style2.setSpan(new ForegroundColorSpan(0xff4a4a4a), date2.length(), date2.length() + 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						holder.questionAnswerNameTv2.setText(style2);
						holder.questionCommentCountTv2.setText(formatCommentCount(answer.getCommentNu()));
						holder.questionLikeCountTv2.setText(formatCommentCount(answer.getCollectNu()));
						String imgUrl1 = answer.getCreaterAvator();
						holder.answerHeadIv2.setImageUrlEnabled(imgUrl1, mImageLoader);
						if (answer.getIsCollect())
							holder.questionLikeCountTv2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.question_item_true_like_icon, 0, 0, 0);
						else holder.questionLikeCountTv2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.question_item_like_icon_pressed, 0, 0, 0);
						holder.questionAnswerSubLayout2.setVisibility(View.VISIBLE);

						AnswerContent answerContentObj2 = answer.getAnswerContentObj();
						if (null != answerContentObj2) {
							String preImgUrl2 = answerContentObj2.getPrePic();

							holder.questionVideoCoverIv2.setDefaultImageResId(R.drawable.question_video_default_icon);
							holder.questionVideoCoverIv2.setErrorImageResId(R.drawable.question_video_default_icon);

							String imageUrl2 = CommonUtil.getCustomCdnThumbURL(holder.questionVideoCoverIv2, preImgUrl2, mHotImageSize);
							holder.questionVideoCoverIv2.setImageUrlEnabled(imageUrl2, mImageLoader);
							if(answerContentObj2.getVideoUrlList() != null && answerContentObj2.getVideoUrlList().size() > 0){
								int width = answerContentObj2.getVideoUrlList().get(0).getWidth();
								int height = answerContentObj2.getVideoUrlList().get(0).getHeight();

								if(width > 0 && height > 0) {
									int videoHeight = mQuestionVideoListDefaultHeight;
									int videoWidth = (int) (width * (mQuestionVideoListDefaultHeight * 1.0) / height);

									holder.questionVideoCoverIv2.getLayoutParams().width = videoWidth;
									holder.questionVideoTv2.getLayoutParams().width = videoWidth;

									holder.questionVideoCoverIv2.getLayoutParams().height = videoHeight;
									holder.questionVideoTv2.getLayoutParams().height = videoHeight;
								}else {
									holder.questionAnswerSubLayout2.setVisibility(View.GONE);
								}
							}
						} else {
							holder.questionAnswerSubLayout2.setVisibility(View.GONE);
						}
						break;
					case 2:
						String date3 = answer.getCreaterNick();
						SpannableStringBuilder style3 = new SpannableStringBuilder(date3 + "的回答");
						// 设置文字前景色
						style3.setSpan(new ForegroundColorSpan(0xff4a4a4a), date3.length(), date3.length() + 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
						holder.questionAnswerNameTv3.setText(style3);
						holder.questionCommentCountTv3.setText(formatCommentCount(answer.getCommentNu()));
						holder.questionLikeCountTv3.setText(formatCommentCount(answer.getCollectNu()));
						String imgUrl2 = answer.getCreaterAvator();
						holder.answerHeadIv3.setImageUrlEnabled(imgUrl2, mImageLoader);
						if (answer.getIsCollect())
							holder.questionLikeCountTv3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.question_item_true_like_icon, 0, 0, 0);
						else holder.questionLikeCountTv3.setCompoundDrawablesWithIntrinsicBounds(R.drawable.question_item_like_icon_pressed, 0, 0, 0);
						holder.questionAnswerSubLayout3.setVisibility(View.VISIBLE);
						AnswerContent answerContentObj3 = answer.getAnswerContentObj();
						if (null != answerContentObj3) {
							String preImgUrl3 = answerContentObj3.getPrePic();
							holder.questionVideoCoverIv3.setDefaultImageResId(R.drawable.question_video_default_icon);
							holder.questionVideoCoverIv3.setErrorImageResId(R.drawable.question_video_default_icon);

							String imageUrl3 = CommonUtil.getCustomCdnThumbURL(holder.questionVideoCoverIv3, preImgUrl3, mHotImageSize);
							holder.questionVideoCoverIv3.setImageUrlEnabled(imageUrl3, mImageLoader);

							if(answerContentObj3.getVideoUrlList() != null && answerContentObj3.getVideoUrlList().size() > 0){
								int width = answerContentObj3.getVideoUrlList().get(0).getWidth();
								int height = answerContentObj3.getVideoUrlList().get(0).getHeight();

								if(width > 0 && height > 0) {
									int videoHeight = mQuestionVideoListDefaultHeight;
									int videoWidth = (int) (width * (mQuestionVideoListDefaultHeight * 1.0) / height);

									holder.questionVideoCoverIv3.getLayoutParams().width = videoWidth;
									holder.questionVideoTv3.getLayoutParams().width = videoWidth;

									holder.questionVideoCoverIv3.getLayoutParams().height = videoHeight;
									holder.questionVideoTv3.getLayoutParams().height = videoHeight;
								}else {
									holder.questionAnswerSubLayout3.setVisibility(View.GONE);
								}
							}
						} else {
							holder.questionAnswerSubLayout3.setVisibility(View.GONE);
						}
						break;
				}
			}
		} else {
			holder.questionHorizontalScrollview.setVisibility(View.GONE);
		}
	}

	/**
	 * Caps a displayed count: 999 stays "999", while 1000 or more shows "999+".
	 */
	private String formatCommentCount(int count) {
		return count > 999 ? "999+" : String.valueOf(count);
	}

	/**
	 * Binds a help row: tags its clickable views with the position, shows the question text, up to
	 * four pictures from a comma-separated string, the follow state with its count, and either the
	 * creator or an anonymous placeholder.
	 */
	private void handleHelpView(int position, Question question, HelpViewHolder holder) {
		holder.questionContentLayout.setTag(position);
		holder.questionLikedLayout.setTag(position);
		holder.questionAnswerLayout.setTag(position);
		holder.questionHeadIv.setTag(position);
		holder.questionNameTv.setTag(position);

		CardContent cardContent = question.getCardContent();
		holder.questionContentTv.setText(cardContent.getContent());
		String imgUrls = cardContent.getPics();
		// All four picture views start hidden so a recycled row never shows pictures from its
		// previous item; only the ones with a URL are shown again.
		holder.questionVideoCoverIv1.setVisibility(View.GONE);
		holder.questionVideoCoverIv2.setVisibility(View.GONE);
		holder.questionVideoCoverIv3.setVisibility(View.GONE);
		holder.questionVideoCoverIv4.setVisibility(View.GONE);
		holder.questionVideoCoverIv1.setTag(position);
		holder.questionVideoCoverIv2.setTag(position);
		holder.questionVideoCoverIv3.setTag(position);
		holder.questionVideoCoverIv4.setTag(position);
		// A null or empty pics string leaves all four hidden. Otherwise the string is split on
		// commas and at most four are used: "a,b,c,d,e" fills four views and drops the fifth.
		if (!TextUtils.isEmpty(imgUrls)) {
			String imgUrlArr[] = imgUrls.split(",");
			int min = Math.min(imgUrlArr.length, 4);
			if (imgUrlArr != null && min > 0) {
				for (int i = 0; i < min; i++) {
					String imgUrl = imgUrlArr[i];
					switch (i) {
						case 0:
							holder.questionVideoCoverIv1.setVisibility(View.VISIBLE);
							// Each picture is requested as a CDN thumbnail at the smaller help-row
							// size.
							String imageUrl1 = CommonUtil.getCustomCdnThumbURL(holder.questionVideoCoverIv1, imgUrl, mImageSize);
							holder.questionVideoCoverIv1.setDefaultImageResId(R.drawable.question_video_default_icon);
							holder.questionVideoCoverIv1.setErrorImageResId(R.drawable.question_video_default_icon);
							holder.questionVideoCoverIv1.setImageUrlEnabled(imageUrl1, mImageLoader);
							break;
						case 1:
							holder.questionVideoCoverIv2.setVisibility(View.VISIBLE);

							String imageUrl2 = CommonUtil.getCustomCdnThumbURL(holder.questionVideoCoverIv2, imgUrl, mImageSize);
							holder.questionVideoCoverIv2.setDefaultImageResId(R.drawable.question_video_default_icon);
							holder.questionVideoCoverIv2.setErrorImageResId(R.drawable.question_video_default_icon);
							holder.questionVideoCoverIv2.setImageUrlEnabled(imageUrl2, mImageLoader);
							break;
						case 2:
							holder.questionVideoCoverIv3.setVisibility(View.VISIBLE);

							String imageUrl3 = CommonUtil.getCustomCdnThumbURL(holder.questionVideoCoverIv3, imgUrl, mImageSize);
							holder.questionVideoCoverIv3.setDefaultImageResId(R.drawable.question_video_default_icon);
							holder.questionVideoCoverIv3.setErrorImageResId(R.drawable.question_video_default_icon);
							holder.questionVideoCoverIv3.setImageUrlEnabled(imageUrl3, mImageLoader);
							break;
						case 3:
							holder.questionVideoCoverIv4.setVisibility(View.VISIBLE);

							String imageUrl4 = CommonUtil.getCustomCdnThumbURL(holder.questionVideoCoverIv4, imgUrl, mImageSize);
							holder.questionVideoCoverIv4.setDefaultImageResId(R.drawable.question_video_default_icon);
							holder.questionVideoCoverIv4.setErrorImageResId(R.drawable.question_video_default_icon);
							holder.questionVideoCoverIv4.setImageUrlEnabled(imageUrl4, mImageLoader);
							break;
						default:
							break;
					}
				}
			}
		}

		// The follow flag chooses the icon and label; the count always follows in parentheses, for
		// example 12 gives "关注 (12)" when not followed.
		boolean isLike = cardContent.getIsFavor();
		int likedCount = cardContent.getFavorNu();

		if (isLike) {
			holder.questionLikedIv.setImageResource(R.drawable.question_liked);
			holder.questionLikedTv.setText("已关注 (" + likedCount + ")");
		} else {
			holder.questionLikedIv.setImageResource(R.drawable.question_unlike);
			holder.questionLikedTv.setText("关注 (" + likedCount + ")");
		}

		// An anon value of 0 shows a fixed anonymous label with the default head image; any other
		// value shows the creator's nick and avatar.
		if (cardContent.getAnon() == 0) {
			holder.questionNameTv.setText("匿名用户");
			// The default head is set as a local resource here, so no network load is started for
			// anonymous rows.
			holder.questionHeadIv.setImageResource(R.drawable.head_default);
		} else {
			holder.questionNameTv.setText(cardContent.getCreaterNick());
			holder.questionHeadIv.setDefaultImageResId(R.drawable.head_default);
			holder.questionHeadIv.setErrorImageResId(R.drawable.head_default);
			holder.questionHeadIv.setImageUrlEnabled(cardContent.getCreaterAvator(), mImageLoader);
		}
	}

	/**
	 * Must match the three view type constants, since the ListView keeps one recycle pool per
	 * type.
	 */
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * Maps each question's source to a layout: 5 gives the hot-answer row, -100 the empty-state
	 * row, and any other value the help row.
	 */
	@Override
	public int getItemViewType(int position) {

		int type = VIEW_TYPE_HOT;

		int source = mQuestionList.get(position).getSource();
		if (source == 5) {
			type = VIEW_TYPE_HOT;
		} else if (source == -100) {
			type = VIEW_TYPE_EMPTY;
		} else {
			type = VIEW_TYPE_HELP;
		}

		return type;
	}

	/**
	 * Caches a hot row's children; each numbered group of views (1, 2, 3) belongs to one answer
	 * slot, matching horizontal positions 0, 1 and 2.
	 */
	private class HotViewHolder {
		View questionVideoLayout1;
		View questionVideoLayout2;
		View questionVideoLayout3;
		View questionAnswerContentLayout1;
		View questionAnswerContentLayout2;
		View questionAnswerContentLayout3;
		WxRoundedNetworkImageView answerHeadIv1;
		WxRoundedNetworkImageView answerHeadIv2;
		WxRoundedNetworkImageView answerHeadIv3;
		TextView questionNameTv;
		WxCustomNetworkImageView questionVideoCoverIv1;
		WxCustomNetworkImageView questionVideoCoverIv2;
		WxCustomNetworkImageView questionVideoCoverIv3;
		ProgressBar questionVideoProgress1;
		ProgressBar questionVideoProgress2;
		ProgressBar questionVideoProgress3;
		View questionAnswerSubLayout1;
		View questionAnswerSubLayout2;
		View questionAnswerSubLayout3;
		TextView questionAnswerNameTv1;
		TextView questionAnswerNameTv2;
		TextView questionAnswerNameTv3;
		View questionVideoPlayIv1;
		View questionVideoPlayIv2;
		View questionVideoPlayIv3;
		/**
		 * Surfaces for video playback, sized with their covers in handleHotView.
		 */
		TextureView questionVideoTv1;
		TextureView questionVideoTv2;
		TextureView questionVideoTv3;
		TextView questionCommentCountTv1;
		TextView questionCommentCountTv2;
		TextView questionCommentCountTv3;
        View questionShareIv1;
        View questionShareIv2;
        View questionShareIv3;
		TextView questionLikeCountTv1;
		TextView questionLikeCountTv2;
		TextView questionLikeCountTv3;
		PrefixTextView questionContentTv;

		HorizontalWithOnStopScrollView questionHorizontalScrollview;
	}

	/**
	 * Caches a help row's children, including the four picture views filled from the card's
	 * comma-separated pics string.
	 */
	private class HelpViewHolder {
		View questionLikedLayout;
		View questionAnswerLayout;
		View questionContentLayout;
		WxRoundedNetworkImageView questionHeadIv;
		TextView questionNameTv;

		WxCustomNetworkImageView questionVideoCoverIv1;
		WxCustomNetworkImageView questionVideoCoverIv2;
		WxCustomNetworkImageView questionVideoCoverIv3;
		WxCustomNetworkImageView questionVideoCoverIv4;
		TextView questionContentTv;
		ImageView questionLikedIv;
		TextView questionLikedTv;
	}
}
