/*
 * Acts as an invisible go-between for publishing course feedback. After 400 ms it forwards its own
 * intent to LsCourseFeedbackExtActivity and waits for a result. On an OK result it takes the
 * returned ActivityVO and the first photo URL and posts a FeedbackFlushEvent with the card's trade
 * record id. It then opens a share popup anchored on its invisible view, and closing the popup
 * finishes with RESULT_OK. mLaunched is saved across recreation so the forward happens only once.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.mobileim.eventbus.lightservice.FeedbackFlushEvent;
import com.alibaba.mobileim.gingko.sharesdk.data.ShareData;
import com.alibaba.mobileim.ui.lightservice.adapter.PhotoChoosedAdapter;
import com.alibaba.mobileim.ui.lightservice.popupwindow.PopupMenuPresenter;
import com.alibaba.mobileim.ui.model.ActivityCardVO;
import com.alibaba.mobileim.ui.model.ActivityVO;

import de.greenrobot.event.EventBus;

import java.util.List;

public class LsCourseFeedbackActivity extends Activity {

    /**
     * Request code that matches the forwarded launch with its result.
     */
    public static final int ACTIVITY_FEEDBACK_PUBLISH = 100;

    /**
     * ACTIVITY_CARD_VO is read from this activity's own intent, while ACTIVITY_VO is read from the
     * returned result data.
     */
    public static final String ACTIVITY_CARD_VO = "ACTIVITY_CARD_VO";
    public static final String ACTIVITY_VO = "ACTIVITY_VO";
    public static final String SERVANT_ID = "SERVANT_ID";
    public static final String ACTIVITY_ID = "ACTIVITY_ID";
    public static final String TRADERECORD_ID = "TRADERECORD_ID";

    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * This invisible view is both the content view and the anchor for the share popup.
     */
    private TextView view;
    private boolean mLaunched;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        view = new TextView(this);
        view.setVisibility(View.INVISIBLE);
        setContentView(view);


        // After recreation following a launch, the forward is not posted again. The pending result
        // still arrives in onActivityResult.
        if (savedInstanceState != null && savedInstanceState.getBoolean("mLaunched")) {
            mLaunched = true;
            return;
        }
        // The same intent, extras included, is reused and only its target class changes.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLaunched = true;
                Intent i = getIntent();
                i.setClass(LsCourseFeedbackActivity.this, LsCourseFeedbackExtActivity.class);
                startActivityForResult(i, ACTIVITY_FEEDBACK_PUBLISH);
            }
        }, 400);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("mLaunched", mLaunched);
    }

    @Override
    protected void onDestroy() {
        // Removes the pending forward if the activity is destroyed within the 400 ms delay.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other outcome finishes without calling setResult, so the caller receives the default
        // RESULT_CANCELED.
        if (requestCode == ACTIVITY_FEEDBACK_PUBLISH && resultCode == Activity.RESULT_OK) {
            View shareView = LsCourseFeedbackExtActivity.getShareView(this, data);
            // If there is no share view or no ActivityVO, the activity finishes with RESULT_OK and
            // shows no popup.
            if (shareView == null) {
                setResult(Activity.RESULT_OK);
                finish();
                return;
            }
            ActivityVO activityVO = (ActivityVO) data.getSerializableExtra(ACTIVITY_VO);
            if (activityVO == null) {
                setResult(Activity.RESULT_OK);
                finish();
                return;
            }
            // The first photo's origin URL becomes the share image. It stays null for a missing or
            // empty list, or a null first item.
            List<PhotoChoosedAdapter.PhotoItem> picList = activityVO.picViewList;
            String url = null;
            if (picList != null && picList.size() > 0) {
                PhotoChoosedAdapter.PhotoItem item = picList.get(0);
                if (item != null) {
                    url = item.originPicUrl;
                }
            }
            Bundle extra = getIntent().getExtras();
            ActivityCardVO activityCardVO = null;
            if (extra != null) {
                activityCardVO = (ActivityCardVO) extra.getSerializable(ACTIVITY_CARD_VO);
            }
            String tradeRecordId = null;
            if (activityCardVO != null) {
                tradeRecordId = activityCardVO.tradeRecordId;
            }
            // The event is posted even when no card or trade record id was passed, and then it
            // carries null.
            EventBus.getDefault().post(new FeedbackFlushEvent(tradeRecordId));

            ShareData shareData = new ShareData(activityVO.content, null, null, null, shareView, activityVO.h5Url, url);

       		// The activity stays open while the popup shows and finishes only from onClose.
       		LsTransGate.popupShareWindowForFeedback(this, view, shareData, new PopupMenuPresenter.PopupWindowCloseListener() {
       			
   				@Override
   				public void onClose() {
   					setResult(Activity.RESULT_OK);
   	                finish();
   				}
   			}, 1, "Page_QFW_Lesson_Feedback", false);

        } else {
            finish();
        }
    }
}
