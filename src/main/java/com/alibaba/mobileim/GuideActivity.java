/*
 * Runs a swipeable intro made of image pages, with a page indicator bound to the scroller. It
 * decodes the page bitmaps in init and recycles them in onDestroy. It also gives the indicator a
 * scroll callback that knows the index of the last page. The enter button and the back key both go
 * through enterMainPage, which opens the main tab screen, stores a version value and closes this
 * screen.
 */
package com.alibaba.mobileim;

import com.alibaba.mobileim.ui.tab.MainTabActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.mobileim.fundamental.widget.PageControlView;
import com.alibaba.mobileim.fundamental.widget.ViewScroller;

import unnamed.EnterClickListener;
import unnamed.PageScrollCallback;
import unnamed.SettingPrefs;

/**
 * 引导页
 */
public class GuideActivity extends TBSActivity {

    public int flg = 0;

    /**
     * The decoded bitmaps are kept in fields so that onDestroy can recycle them; the views only
     * get a reference to them.
     */
    private Bitmap guide1 = null;

    private Bitmap guide2 = null;

    private Bitmap guide3 = null;

    private Bitmap back = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        init();
        Log.d("debug", "oncreate GuideActivity");
    }

    private void init() {
        ViewScroller viewScroller = (ViewScroller) findViewById(R.id.viewscroller);
        PageControlView pageControl = (PageControlView) findViewById(R.id.pageControl);
        // Each drawable is decoded at full size with no sampling options, so all four bitmaps stay
        // in memory until onDestroy runs.
        guide1 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_1);
        guide2 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_2);
        guide3 = BitmapFactory.decodeResource(getResources(), R.drawable.guide_3);
        back = BitmapFactory.decodeResource(getResources(), R.drawable.guide_4);
        ((ImageView) findViewById(R.id.guide1)).setImageBitmap(guide1);
        ((ImageView) findViewById(R.id.guide2)).setImageBitmap(guide2);
        ((ImageView) findViewById(R.id.guide3)).setImageBitmap(guide3);
        ((ImageView) findViewById(R.id.guide_enter)).setImageBitmap(back);
        Button enter = (Button)findViewById(R.id.experiencenow);
        // The indicator is bound to the scroller before the callback is set, so page changes on
        // the scroller reach the indicator.
        pageControl.bindScrollViewGroup(viewScroller);
        // The index of the last page comes from the number of indicator children; with four
        // children, lastPage is 3.
        int lastPage = pageControl.getChildCount() - 1;
        pageControl.setScrollToScreenCallback(new PageScrollCallback(this, lastPage));
        enter.setOnClickListener(new EnterClickListener(this));
    }

    /**
     * 启动主页
     */
    public final void enterMainPage() {
        int appVer = SettingPrefs.getLastVersion(this);
        if (appVer > 0) {
            Intent intent = new Intent(this, MainTabActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, MainTabActivity.class);
            intent.putExtra("isGuideEnter", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        // After this write, any later call reads 4, which takes the branch without the extra.
        SettingPrefs.setLastVersion(this, 4);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key does not simply leave this screen; it takes the same path as the enter
        // button.
        enterMainPage();
    }

    @Override
    protected void onDestroy() {
        // Each bitmap is recycled and then set to null, so a second pass through this method skips
        // it.
        super.onDestroy();
        if (guide1 != null) {
            guide1.recycle();
            guide1 = null;
        }
        if (guide2 != null) {
            guide2.recycle();
            guide2 = null;
        }
        if (guide3 != null) {
            guide3.recycle();
            guide3 = null;
        }
        if (back != null) {
            back.recycle();
            back = null;
        }
    }
}
