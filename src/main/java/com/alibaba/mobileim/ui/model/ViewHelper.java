/*
 * Builds Android views for detail screens. An introduction JSON array is parsed into text and
 * image items. Those items are stacked as TextViews and network image views inside a
 * RelativeLayout, each anchored below the previous one. Feedback entries and question-and-answer
 * entries are inflated from layouts, filled, given listeners and tags, and appended to a ViewGroup
 * the caller supplies. Network images load through the caller's Volley ImageLoader; when a Handler
 * is passed, the load call is posted with a 500 ms delay instead of running at once. Every method
 * is static and keeps no state between calls, and because they create and attach views they belong
 * on the UI thread.
 */
package com.alibaba.mobileim.ui.model;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.WxNetworkCircleImageView;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.feedback.FeedbackContent;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.feedback.FeedbackContentItems;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.ilifeactdetail.ActivityIntroductionItem;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question.QueryQuestionItem;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.question.QueryQuestionReply;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.utils.CommonUtil;
import com.alibaba.mobileim.utility.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers and no fields, so each call depends only on its arguments.
 */
public class ViewHelper {
    /**
     * Parses the JSON array text into items, keeping only entries whose "type" is exactly "image"
     * or "text". Entries of other types, array elements that are not objects, and null or empty
     * input are skipped, so the result is never null. Only the JSONArray constructor can throw
     * here, so malformed JSON is logged and yields an empty list. Example:
     * [{"type":"text","value":"a"},5,{"type":"video"}] gives one text item.
     */
    private static List<ActivityIntroductionItem> unpackIntroduction(String text) {
        List<ActivityIntroductionItem> activityDetails = new ArrayList<>();
        if (!TextUtils.isEmpty(text)) {
            try {
                JSONArray jsonarray = new JSONArray(text);
                for (int index = 0; index < jsonarray.length(); index++) {
                    JSONObject json = jsonarray.optJSONObject(index);
                    if (json != null) {
                        String type = json.optString("type");
                        // optString returns an empty string, not null, for a missing key, so a
                        // kept item can carry an empty value.
                        String value = json.optString("value");
                        if ("image".equals(type) || "text".equals(type)) {
                            ActivityIntroductionItem detailItem = new ActivityIntroductionItem();
                            detailItem.setType(type);
                            detailItem.setValue(value);
                            activityDetails.add(detailItem);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return activityDetails;
    }

    /**
     * Counts entries whose "type" is "image", using the same parsing rules as unpackIntroduction.
     * The count therefore matches the number of image views initDetailView creates for the same
     * text. It returns 0 for null, empty or malformed input; two image entries plus one text entry
     * give 2.
     */
    public static int getIntroductionImageCount(String text) {
        int count = 0;
        if (!TextUtils.isEmpty(text)) {
            try {
                JSONArray jsonarray = new JSONArray(text);
                for (int index = 0; index < jsonarray.length(); index++) {
                    JSONObject json = jsonarray.optJSONObject(index);
                    if (json != null) {
                        String type = json.optString("type");
                        if ("image".equals(type)) {
                            count++;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Rebuilds contentLayout from the introduction text. The layout is cleared, then one view per
     * parsed item is added in order, each placed BELOW the one before it through its generated id,
     * which forms a vertical chain. If nothing parses, contentLayout, ls_detail_description and
     * more_detail_layout are hidden instead. imageWidth goes to CommonUtil.getCdnThumbUrl to build
     * each image URL, and networkImageViewLoadListener is attached to every image view.
     */
    public static void initDetailView(String text, RelativeLayout contentLayout, final ImageLoader imageLoader, final Context context
            , View ls_detail_description, View more_detail_layout, Handler handler, int imageWidth
            , WXNetworkImageView.WXNetworkImageViewLoadListener networkImageViewLoadListener) {
        List<ActivityIntroductionItem> list = unpackIntroduction(text);
        Iterator<ActivityIntroductionItem> iterator = list.iterator();
        // Id of the last view added; -1 means nothing has been added yet. In that case the next
        // view is added without explicit params and starts at the top of the layout.
        int upperId = -1;
        // Clearing first makes repeated calls replace the chain instead of appending to it; this
        // happens even when the text turns out to be empty.
        contentLayout.removeAllViews();

        if (list != null && list.size() > 0) {
            while (iterator.hasNext()) {
                final ActivityIntroductionItem nextDetail = iterator.next();
                // Each item gets its own params, so its BELOW rule names only the view added just
                // before it.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.BELOW, upperId);
                if ("text".equals(nextDetail.getType())) {
                    int viewId;
                    // View.generateViewId exists only from API 17, so older devices use
                    // Util.generateViewId. An id is required because the next view refers to this
                    // one in its BELOW rule.
                    if (Build.VERSION.SDK_INT >= 17) {
                        viewId = View.generateViewId();
                    } else {
                        viewId = Util.generateViewId();
                    }
                    TextView textView = new TextView(context);
                    textView.setText(nextDetail.getValue());
                    textView.setTextColor(context.getResources().getColor(R.color.common_text_color2));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.ls_second_grade_text_size));
                    textView.setId(viewId);
                    // Uses a 1.5 line-height multiplier with no extra spacing; the 20 px top
                    // padding separates consecutive blocks.
                    textView.setLineSpacing(0, 1.5f);
                    textView.setPadding(0, 20, 0, 0);
                    textView.setIncludeFontPadding(false);
                    // The first view gets default layout params and sits at the top, and later
                    // views get the BELOW rule. Example: text, image, text with ids 11, 12, 13
                    // places 12 below 11 and 13 below 12.
                    if (upperId == -1) {
                        contentLayout.addView(textView);
                    } else {
                        contentLayout.addView(textView, layoutParams);
                    }
                    // The next item anchors below this text view.
                    upperId = viewId;
                } else if ("image".equals(nextDetail.getType())) {
                    // Images are also centred horizontally, on top of the BELOW rule.
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    int viewId;
                    if (Build.VERSION.SDK_INT >= 17) {
                        viewId = View.generateViewId();
                    } else {
                        viewId = Util.generateViewId();
                    }

                    final WXNetworkImageView networkImageView = new WXNetworkImageView(context);
                    networkImageView.setId(viewId);
                    networkImageView.setEnable(true);
                    networkImageView.setDefaultWidth(720);
                    networkImageView.setPlaceHoldImageResId(R.drawable.pic_loading);
                    networkImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // Params are set on the view itself, so an image that is the first view keeps
                    // CENTER_HORIZONTAL even though it is added without explicit params.
                    networkImageView.setLayoutParams(layoutParams);
                    networkImageView.setNeedResolvePic(true);
                    networkImageView.setPadding(0, 20, 0, 30);
                    if (networkImageView != null)
                        networkImageView.setWXNetworkImageViewLoadListener(networkImageViewLoadListener);
                    // An https: prefix is replaced with http: before the thumbnail URL is built;
                    // empty values and other schemes pass through unchanged.
                    String imageUrl = nextDetail.getValue();
                    if (!TextUtils.isEmpty(imageUrl)) {
                        if (imageUrl.startsWith("https:")) {
                            imageUrl = imageUrl.replaceFirst("https:", "http:");
                        }
                    }
                    final String urlStr = CommonUtil.getCdnThumbUrl(networkImageView, imageUrl, imageWidth);
                    // With a handler, the URL is assigned 500 ms later on that handler's thread,
                    // after the view is already attached; without one it is assigned at once. The
                    // final locals let the runnable capture the view and URL.
                    if (handler != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                networkImageView.setImageUrl(urlStr, imageLoader);
                            }
                        }, 500);
                    } else {
                        networkImageView.setImageUrl(urlStr, imageLoader);
                    }

                    if (upperId == -1) {
                        contentLayout.addView(networkImageView);
                    } else {
                        contentLayout.addView(networkImageView, layoutParams);
                    }
                    // The next item anchors below this image.
                    upperId = viewId;
                }
            }
        } else {
            // Reached for null, empty or unparsable text. The two optional views may be null,
            // hence the checks.
            if (contentLayout != null) {
                contentLayout.setVisibility(View.GONE);
            }
            if (ls_detail_description != null) {
                ls_detail_description.setVisibility(View.GONE);
            }
            if (more_detail_layout != null) {
                more_detail_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing when feedbackContent is null. Otherwise it inflates one feedback row and fills
     * the name, time, avatar, optional activity title, text and up to eight images. It wires the
     * optional listeners and adds the row to viewGroup. Inflation uses attachToRoot false, so the
     * row takes layout params from viewGroup but is attached explicitly later. The row's tag is
     * the feedbackContent, so a click listener can read the entry back from the clicked view.
     */
    public static void initFeedbackItem(ViewGroup viewGroup, LayoutInflater inflate, FeedbackContent feedbackContent, final ImageLoader imageLoader, boolean forOwn, @Nullable View.OnClickListener shareListener, @Nullable View.OnClickListener deleteListener, boolean isLastItem, @Nullable View.OnClickListener onClickListener, int position, @Nullable View.OnClickListener showLargeImgListener, @Nullable View.OnClickListener nameClickListener, Handler handler, IWangXinAccount account, boolean showTitle) {
        if (feedbackContent != null) {
            View inView = inflate.inflate(R.layout.light_service_feedback_layout, viewGroup, false);
            inView.setTag(feedbackContent);
            if (onClickListener != null) {
                inView.setOnClickListener(onClickListener);
            }
            final WxNetworkCircleImageView lsHeadIv = (WxNetworkCircleImageView) inView.findViewById(R.id.ls_head_iv);
            TextView lsFeedBackNameTv = (TextView) inView.findViewById(R.id.ls_feed_back_name_tv);
            TextView lsFeedBackTimeTv = (TextView) inView.findViewById(R.id.ls_feed_back_time_tv);
            TextView lsFeedBackContentTv = (TextView) inView.findViewById(R.id.ls_feed_back_content_tv);
            TextView lsFeedBackShare = (TextView) inView.findViewById(R.id.ls_feed_back_share);
            TextView lsFeedBackActivityName = (TextView) inView.findViewById(R.id.ls_feed_back_activity_name);
            // Each of the eight image slots starts GONE and becomes visible only when a URL fills
            // it. Each slot carries two tags: the plain tag holds the row position, and the
            // R.string.num_9 key holds the feedbackContent. That lets one shared
            // showLargeImgListener tell which row and entry was clicked.
            WXNetworkImageView lsFeedBackIv1 = (WXNetworkImageView) inView.findViewById(R.id.ls_feed_back_iv1);
            lsFeedBackIv1.setVisibility(View.GONE);
            if (showLargeImgListener != null) {
                lsFeedBackIv1.setOnClickListener(showLargeImgListener);
            }
            lsFeedBackIv1.setTag(position);
            lsFeedBackIv1.setTag(R.string.num_9, feedbackContent);
            WXNetworkImageView lsFeedBackIv2 = (WXNetworkImageView) inView.findViewById(R.id.ls_feed_back_iv2);
            lsFeedBackIv2.setVisibility(View.GONE);
            if (showLargeImgListener != null) {
                lsFeedBackIv2.setOnClickListener(showLargeImgListener);
            }
            lsFeedBackIv2.setTag(position);
            lsFeedBackIv2.setTag(R.string.num_9, feedbackContent);
            WXNetworkImageView lsFeedBackIv3 = (WXNetworkImageView) inView.findViewById(R.id.ls_feed_back_iv3);
            lsFeedBackIv3.setVisibility(View.GONE);
            if (showLargeImgListener != null) {
                lsFeedBackIv3.setOnClickListener(showLargeImgListener);
            }
            lsFeedBackIv3.setTag(position);
            lsFeedBackIv3.setTag(R.string.num_9, feedbackContent);

            WXNetworkImageView lsFeedBackIv4 = (WXNetworkImageView) inView.findViewById(R.id.ls_feed_back_iv4);
            lsFeedBackIv4.setVisibility(View.GONE);
            if (showLargeImgListener != null) {
                lsFeedBackIv4.setOnClickListener(showLargeImgListener);
            }
            lsFeedBackIv4.setTag(position);
            lsFeedBackIv4.setTag(R.string.num_9, feedbackContent);

            WXNetworkImageView lsFeedBackIv5 = (WXNetworkImageView) inView.findViewById(R.id.ls_feed_back_iv5);
            lsFeedBackIv5.setVisibility(View.GONE);
            if (showLargeImgListener != null) {
                lsFeedBackIv5.setOnClickListener(showLargeImgListener);
            }
            lsFeedBackIv5.setTag(position);
            lsFeedBackIv5.setTag(R.string.num_9, feedbackContent);

            WXNetworkImageView lsFeedBackIv6 = (WXNetworkImageView) inView.findViewById(R.id.ls_feed_back_iv6);
            lsFeedBackIv6.setVisibility(View.GONE);
            if (showLargeImgListener != null) {
                lsFeedBackIv6.setOnClickListener(showLargeImgListener);
            }
            lsFeedBackIv6.setTag(position);
            lsFeedBackIv6.setTag(R.string.num_9, feedbackContent);

            WXNetworkImageView lsFeedBackIv7 = (WXNetworkImageView) inView.findViewById(R.id.ls_feed_back_iv7);
            lsFeedBackIv7.setVisibility(View.GONE);
            if (showLargeImgListener != null) {
                lsFeedBackIv7.setOnClickListener(showLargeImgListener);
            }
            lsFeedBackIv7.setTag(position);
            lsFeedBackIv7.setTag(R.string.num_9, feedbackContent);

            WXNetworkImageView lsFeedBackIv8 = (WXNetworkImageView) inView.findViewById(R.id.ls_feed_back_iv8);
            lsFeedBackIv8.setVisibility(View.GONE);
            if (showLargeImgListener != null) {
                lsFeedBackIv8.setOnClickListener(showLargeImgListener);
            }
            lsFeedBackIv8.setTag(position);
            lsFeedBackIv8.setTag(R.string.num_9, feedbackContent);

            // The delete listener is attached only when given; the delete view's visibility is
            // left as inflated.
            TextView lsFeedBackDelete = (TextView) inView.findViewById(R.id.ls_feed_back_delete);
            if (deleteListener != null) {
                lsFeedBackDelete.setOnClickListener(deleteListener);
            }

            View dashLine = inView.findViewById(R.id.ls_dash_line);
            // INVISIBLE hides the divider under the last row but keeps its space, unlike GONE.
            if (isLastItem) {
                dashLine.setVisibility(View.INVISIBLE);
            } else {
                dashLine.setVisibility(View.VISIBLE);
            }
            // For the user's own feedback, the share action is shown and a fixed label replaces
            // the author name. Otherwise getName is shown and share is hidden.
            if (forOwn) {
                lsFeedBackShare.setVisibility(View.VISIBLE);
                lsFeedBackNameTv.setText("我");
                lsFeedBackShare.setOnClickListener(shareListener);
            } else {
                lsFeedBackNameTv.setText(feedbackContent.getName());
                lsFeedBackShare.setVisibility(View.GONE);
            }
            if (nameClickListener != null) {
                lsFeedBackNameTv.setOnClickListener(nameClickListener);
            }
            lsFeedBackNameTv.setTag(feedbackContent);
            // gmtCreate is parsed as a long timestamp and formatted relative to
            // account.getServerTime(). Any failure, including null or non-numeric text or a null
            // account, is caught and logged, and the time view keeps its inflated text.
            String timeStr = feedbackContent.getGmtCreate();
            try {
                long time = 0;
                time = Long.parseLong(timeStr);
                timeStr = CommonUtil.convertTime(time, account.getServerTime());
                lsFeedBackTimeTv.setText(timeStr);
            } catch (Exception e) {
                WxLog.e("test", e.getMessage(), e);
            }
            // The row is attached before the avatar and images are loaded, so delayed loads target
            // a view that is already in the hierarchy.
            viewGroup.addView(inView);

            String head = feedbackContent.getAvatar();
            // The avatar click uses nameClickListener and is tagged with feedbackContent, matching
            // the name view.
            lsHeadIv.setEnable(true);
            lsHeadIv.setDefaultImageResId(R.drawable.ls_default_head);
            lsHeadIv.setErrorImageResId(R.drawable.ls_default_head);
            lsHeadIv.setOnClickListener(nameClickListener);
            lsHeadIv.setTag(feedbackContent);
            // The avatar loads only for a non-empty URL; otherwise only the default and error
            // resources are set. URLs that Util.isCdnImage accepts get "_60x60.jpg" appended;
            // others are used unchanged.
            if (!TextUtils.isEmpty(head)) {
                if (Util.isCdnImage(head)) {
                    head = head + "_60x60.jpg";
                }
                final String urlstr = head;
                if (handler != null) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lsHeadIv.setImageUrl(urlstr, imageLoader);
                        }
                    }, 500);
                } else {
                    lsHeadIv.setImageUrl(head, imageLoader);
                }
            }
            // The activity title line is made visible only when showTitle is true and the title is
            // non-empty; otherwise its visibility stays as inflated.
            if (showTitle && !TextUtils.isEmpty(feedbackContent.getActivityTitle())) {
                lsFeedBackActivityName.setText("参与活动：" + feedbackContent.getActivityTitle());
                lsFeedBackActivityName.setVisibility(View.VISIBLE);
            }
            // If unpackContent returns null, the content text and all image slots are left
            // untouched.
            FeedbackContentItems feedbackContentItems = feedbackContent.unpackContent();
            if (feedbackContentItems != null) {
                String content = feedbackContentItems.getContent();
                lsFeedBackContentTv.setText(content);
                List<String> urls = feedbackContentItems.getUrls();
                // URLs fill the slots in list order, and any beyond the eighth are ignored.
                // Example: five URLs make slots 1 to 5 visible and leave 6 to 8 GONE.
                if (urls != null && urls.size() > 0) {
                    if (urls.size() > 0) {
                        setFeedbackImage(lsFeedBackIv1, imageLoader, urls.get(0), handler);
                    }
                    if (urls.size() > 1) {
                        setFeedbackImage(lsFeedBackIv2, imageLoader, urls.get(1), handler);
                    }
                    if (urls.size() > 2) {
                        setFeedbackImage(lsFeedBackIv3, imageLoader, urls.get(2), handler);
                    }
                    if (urls.size() > 3) {
                        setFeedbackImage(lsFeedBackIv4, imageLoader, urls.get(3), handler);
                    }
                    if (urls.size() > 4) {
                        setFeedbackImage(lsFeedBackIv5, imageLoader, urls.get(4), handler);
                    }
                    if (urls.size() > 5) {
                        setFeedbackImage(lsFeedBackIv6, imageLoader, urls.get(5), handler);
                    }
                    if (urls.size() > 6) {
                        setFeedbackImage(lsFeedBackIv7, imageLoader, urls.get(6), handler);
                    }
                    if (urls.size() > 7) {
                        setFeedbackImage(lsFeedBackIv8, imageLoader, urls.get(7), handler);
                    }
                }
            }
        }
    }

    /**
     * Makes a feedback image slot visible and assigns url + "_160x160.jpg", either at once or 500
     * ms later on the handler. Unlike the avatar path, the suffix is appended without an
     * isCdnImage check. Visibility is set immediately, so with a handler the slot is shown before
     * its URL is assigned.
     */
    private static void setFeedbackImage(final WXNetworkImageView networkImageView, final ImageLoader imageLoader, final String url, Handler handler) {
        networkImageView.setEnable(true);
        networkImageView.setPlaceHoldImageResId(R.drawable.pic_loading);
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    networkImageView.setImageUrl(url + "_160x160.jpg", imageLoader);
                }
            }, 500);
        } else {
            networkImageView.setImageUrl(url + "_160x160.jpg", imageLoader);
        }
        networkImageView.setVisibility(View.VISIBLE);
        networkImageView.setDefaultWidth(160);
    }

    /**
     * Inflates one question row, attaches it to viewGroup right away, then fills it;
     * queryQuestionItem is read without a null check. The name, avatar, reply and content views
     * are tagged with the row position, while the answer area and answer text are tagged with the
     * question item, so a long-click handler can read the item and the other listeners can read
     * the position. Listeners are set even when null.
     */
    public static void initQaItem(ViewGroup viewGroup, LayoutInflater inflate, QueryQuestionItem queryQuestionItem, final ImageLoader imageLoader, boolean isLastItem, int position, boolean showFeedback, View.OnClickListener userClickListener, View.OnClickListener answerClickListener, View.OnClickListener contentClickListener, View.OnLongClickListener replyLongClickListener, View.OnClickListener replyClickListener, IWangXinAccount account) {
        View inView = inflate.inflate(R.layout.ls_qa_item_layout, viewGroup, false);
        WxNetworkCircleImageView headView = (WxNetworkCircleImageView) inView.findViewById(R.id.ls_qa_head_iv);
        TextView timeTv = (TextView) inView.findViewById(R.id.ls_qa_time_tv);
        TextView nameTv = (TextView) inView.findViewById(R.id.ls_qa_name_tv);
        TextView replyTv = (TextView) inView.findViewById(R.id.ls_qa_reply_tv);
        TextView contentTv = (TextView) inView.findViewById(R.id.ls_qa_content_tv);
        View answerLayout = inView.findViewById(R.id.ls_qa_answer_layout);
        TextView answerTv = (TextView) inView.findViewById(R.id.ls_answer_content_tv);
        TextView answerTimeTv = (TextView) inView.findViewById(R.id.ls_answer_time_tv);
        View dashLine = inView.findViewById(R.id.ls_dash_line);
        viewGroup.addView(inView);

        nameTv.setTag(position);
        headView.setTag(position);
        replyTv.setTag(position);
        contentTv.setTag(position);

        nameTv.setOnClickListener(userClickListener);
        headView.setOnClickListener(userClickListener);
        answerTv.setOnClickListener(answerClickListener);
        answerLayout.setOnClickListener(answerClickListener);
        replyTv.setOnClickListener(replyClickListener);
        contentTv.setOnClickListener(contentClickListener);

        answerLayout.setOnLongClickListener(replyLongClickListener);
        answerLayout.setTag(queryQuestionItem);
        answerTv.setTag(queryQuestionItem);
        answerTv.setOnLongClickListener(replyLongClickListener);

        String head = queryQuestionItem.getAvatar();
        headView.setEnable(true);
        headView.setDefaultImageResId(R.drawable.ls_default_head);
        headView.setErrorImageResId(R.drawable.ls_default_head);
        // The avatar loads immediately, without the handler delay used elsewhere, from a URL built
        // by getCustomCdnThumbURL at size 80.
        headView.setImageUrl(CommonUtil.getCustomCdnThumbURL(headView, head, 80), imageLoader);
        nameTv.setText(queryQuestionItem.getName());
        // INVISIBLE keeps the reply action's space when feedback is off, so the row layout stays
        // the same.
        replyTv.setVisibility(showFeedback ? View.VISIBLE : View.INVISIBLE);
        contentTv.setText(queryQuestionItem.getContent());
        // A missing or non-numeric timestamp, or a null account, is logged and leaves the time
        // text as inflated.
        try {
            timeTv.setText(CommonUtil.convertTime(Long.parseLong(queryQuestionItem.getGmtCreate()), account.getServerTime()));
        } catch (Exception e) {
            WxLog.e("Exception", e.getMessage(), e);
        }
        // The last row hides its divider but keeps the space.
        if (isLastItem) {
            dashLine.setVisibility(View.INVISIBLE);
        } else {
            dashLine.setVisibility(View.VISIBLE);
        }

        // Only the first reply is shown. The sender's nick is wrapped in a coloured font tag for
        // Html.fromHtml, followed by a fixed label and the reply content. With no replies the
        // whole answer area is GONE.
        List<QueryQuestionReply> replyList = queryQuestionItem.getReplyList();
        if (replyList != null && replyList.size() > 0) {
            QueryQuestionReply reply = replyList.get(0);
            String content = reply.getContent();
            String sendUserNick = reply.getName();
            answerLayout.setVisibility(View.VISIBLE);
            answerTv.setText(Html.fromHtml("<font color='#1fb4fc'>" + sendUserNick + "</font>回复：" + content));
            // If parsing fails, the catch skips setText, so the answer time keeps its inflated
            // text rather than showing a time derived from 0.
            long sendTime = 0;
            try {
                sendTime = Long.parseLong(reply.getGmtCreate());
                answerTimeTv.setText(CommonUtil.convertTime(sendTime, account.getServerTime()));
            } catch (Exception e) {
                WxLog.e("Exception", e.getMessage(), e);
            }
        } else {
            answerLayout.setVisibility(View.GONE);
        }
    }
}
