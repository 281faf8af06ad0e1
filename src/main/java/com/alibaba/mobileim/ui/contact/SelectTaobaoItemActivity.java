/*
 * Hosts the item picker: a ViewPager with four tabs (favorites, cart, purchased, footprints), each
 * a fragment that reports taps through SelectTaobaoItemInterface. The activity keeps the count and
 * list of chosen items and shows each as a thumbnail in a horizontal gallery. Tapping a thumbnail
 * deselects that item and posts a SelectTaobaoItemEvent so the tab lists redraw. The confirm
 * button turns the selection into item page links. It returns them as the activity result or posts
 * them as a SelectTaobaoItemResultEvent, depending on an intent extra.
 */
package com.alibaba.mobileim.ui.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.eventbus.SelectTaobaoItemEvent;
import com.alibaba.mobileim.eventbus.SelectTaobaoItemResultEvent;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.fundamental.widget.viewpagerindicator.TabPageIndicator;
import com.alibaba.mobileim.gingko.model.goods.TaobaoItem;
import com.alibaba.mobileim.ui.common.BaseFragmentActivity;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.utility.IMImageCache;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelectTaobaoItemActivity extends BaseFragmentActivity implements
        OnClickListener, SelectTaobaoItemInterface {

    /**
     * Tab titles by position; getItem maps the same positions to fragments, so the two orders must
     * stay aligned.
     */
    private static final String[] CONTENT = new String[]{"收藏夹",
            "购物车", "已购买", "我的足迹"};
    private SelectAdapter mAdapter;
    private LinearLayout gallery;
    private HorizontalScrollView scrollView;
    private Button mStartBtn;
    private View switchLayout;
    private LayoutInflater mInflater;
    private CustomImageLoader mImageLoader;
    /**
     * Kept in step with mSelectedTaobaoItem by addTaobaoItem and removeTaobaoItem; isMax and the
     * confirm label read it.
     */
    private int mCurrentSelectNum = 0;
    private List<TaobaoItem> mSelectedTaobaoItem = new ArrayList<TaobaoItem>();
    private int mMaxNum;
    /**
     * When true the links go back through setResult; when false they are broadcast on the
     * EventBus.
     */
    private boolean mNeedActResult;
    static public final String MAX_NUM = "maxNum";
    static public final String NEED_ACTIVITY_RESULT = "needActivityResult";
    static public final String SELECTED_RESULTS = "selectedResults";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_taobao_item);
        Intent intent = getIntent();
        // Without the extra only one item can be chosen.
        mMaxNum = intent.getIntExtra(MAX_NUM, 1);
        mNeedActResult = intent.getBooleanExtra(NEED_ACTIVITY_RESULT, false);
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RequestQueue queue = Volley.newRequestQueue(IMChannel.getApplication());
        IMImageCache imageCache = IMImageCache.findOrCreateCache(IMChannel.getApplication(), Constants.imageRootPath);
        mImageLoader = new CustomImageLoader(queue, imageCache);
        // A zero batching delay makes the loader deliver each image response as soon as it
        // arrives.
        mImageLoader.setBatchedResponseDelay(0);
        initViews();
    }

    private void initViews() {
        setTitle(R.string.select_taobao_item);
        View backBt = findViewById(R.id.title_back);
        if (backBt != null) {
            backBt.setVisibility(View.VISIBLE);
            // Back finishes with RESULT_OK and no data, so a caller that asked for a result
            // receives no link list.
            backBt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyBoard();
                    SelectTaobaoItemActivity.this.setResult(Activity.RESULT_OK);
                    SelectTaobaoItemActivity.this.finish();
                }
            });
        }
        mAdapter = new SelectAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // With four pages, a limit of four keeps every tab's fragment alive, so loaded lists and
        // their selected flags survive swiping between tabs.
        pager.setOffscreenPageLimit(4);
        pager.setAdapter(mAdapter);
        TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        initSelectionGallery();
    }

    private void initSelectionGallery() {
        switchLayout = findViewById(R.id.switcherLayout);
        switchLayout.setVisibility(View.VISIBLE);
        switchLayout.getBackground().setAlpha(230);
        mStartBtn = (Button) findViewById(R.id.start);
        mStartBtn.setOnClickListener(this);
        gallery = (LinearLayout) findViewById(R.id.gallery);
        scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
        scrollView.setSmoothScrollingEnabled(true);
        // setOverScrollMode exists only from API level 9, hence the SDK check.
        if (Build.VERSION.SDK_INT > 8) {
            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        setGallerySelection();
    }

    /**
     * With 2 of a maximum of 5 chosen the button reads "确定(2/5)" and is enabled. With none it is
     * disabled and shows the start string formatted with an empty argument. The bar stays visible
     * in both cases.
     */
    private void setGallerySelection() {
        int currentSelectNum = mCurrentSelectNum;
        if (currentSelectNum != 0) {
            mStartBtn.setEnabled(true);
            String start = String.format("确定(%1$s/%2$s)",
                    String.valueOf(currentSelectNum), String.valueOf(mMaxNum));
            mStartBtn.setText(start);
            switchLayout.setVisibility(View.VISIBLE);
        } else {
            mStartBtn.setEnabled(false);
            mStartBtn.setText(String.format(getResources()
                    .getString(R.string.start), ""));
            switchLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each thumbnail is a square of common_head_size with a right margin; the view is tagged with
     * the item itself so removeTaobaoItem can find it by identity.
     */
    private void addTaobaoItemToGalley(TaobaoItem item) {
        int sideLength = getResources().getDimensionPixelSize(
                R.dimen.common_head_size);
        int rightMargin = getResources().getDimensionPixelSize(
                R.dimen.column_up_unit_margin);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                sideLength, sideLength);
        params.setMargins(0, 0, rightMargin, 0);
        if (gallery != null) {
            View viewImg = mInflater.inflate(
                    R.layout.select_taobao_item_gallery_item_layout, null);
            viewImg.setTag(item);
            WXNetworkImageView roundImg = (WXNetworkImageView) viewImg
                    .findViewById(R.id.taobao_item_iv);
            gallery.addView(viewImg, params);
            String url = item.getPic();
            roundImg.setDefaultImageResId(R.drawable.pic_loading);
            roundImg.setIMErrorImageResId(R.drawable.pic_loading);
            roundImg.setEnable(true);
            if (!TextUtils.isEmpty(url)) {
                // scheme-relative picture urls get a scheme
                if (!url.startsWith("http:") && !url.startsWith("https:")) {
                    url = "http:" + url;
                }
                roundImg.setIMImageUrl(url);
            }
            // Tapping a thumbnail deselects the item here and posts SelectTaobaoItemEvent so every
            // registered tab fragment redraws its rows without the check mark.
            viewImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Object tag = v.getTag();
                    if (tag instanceof TaobaoItem) {
                        TaobaoItem item = (TaobaoItem) tag;
                        removeTaobaoItem(item);
                        SelectTaobaoItemEvent event = new SelectTaobaoItemEvent(
                                item);
                        EventBus.getDefault().post(event);
                    }
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (scrollView != null) {
                                scrollView.smoothScrollTo(gallery.getWidth(), 0);
                            }
                        }
                    });
                }
            });
            // The scroll is posted so it runs after the new child is laid out and gallery width
            // includes it, keeping the newest thumbnail in view.
            if (scrollView != null) {
                scrollView.post(new Runnable() {
                    public void run() {
                        scrollView.smoothScrollTo(gallery.getWidth(), 0);
                    }
                });
            }
        }
    }

    /**
     * True once the count reaches the limit; e.g. with maxNum 1 a single selection makes it true.
     */
    @Override
    public boolean isMax() {
        return mCurrentSelectNum >= mMaxNum;
    }

    @Override
    public int getMax() {
        return mMaxNum;
    }

    /**
     * The base fragment calls this only for an unselected item while isMax is false; it updates
     * count, list, gallery and button label in that order.
     */
    @Override
    public void addTaobaoItem(TaobaoItem item) {
        mCurrentSelectNum++;
        mSelectedTaobaoItem.add(item);
        addTaobaoItemToGalley(item);
        setGallerySelection();
    }

    /**
     * The list removal uses equals while the gallery lookup uses reference identity, and only the
     * first matching thumbnail is removed.
     */
    @Override
    public void removeTaobaoItem(TaobaoItem item) {
        mCurrentSelectNum--;
        setGallerySelection();
        item.setSelected(false);
        mSelectedTaobaoItem.remove(item);
        int count = gallery.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = gallery.getChildAt(i);
            Object tag = child.getTag();
            if (tag instanceof TaobaoItem) {
                if (tag == item) {
                    gallery.removeViewAt(i);
                    break;
                }
            }
        }
    }

    /**
     * Links are built in selection order, one per chosen item, from each item's id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.start) {
            ArrayList<String> results = new ArrayList<String>();
            for (TaobaoItem item : mSelectedTaobaoItem) {
                String link = "https://item.taobao.com/item.htm?id=" + item.getItemId();
                results.add(link);
            }
            if (mNeedActResult) {
                Intent actResult = new Intent();
                actResult.putStringArrayListExtra(SELECTED_RESULTS, results);
                setResult(Activity.RESULT_OK, actResult);
            } else {
                SelectTaobaoItemResultEvent resultEvent = new SelectTaobaoItemResultEvent(results);
                EventBus.getDefault().post(resultEvent);
            }
            finish();
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when no fragment exists yet for a position; any
     * position past 2 gets the footprints fragment.
     */
    class SelectAdapter extends FragmentPagerAdapter {


        public SelectAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new SelectCollectGoodsFragment();
            } else if (position == 1) {
                return new SelectTradeBagFragment();
            } else if (position == 2) {
                return new SelectOrderItemFragment();
            } else {
                return new SelectMyPathFragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside CONTENT for any position.
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getCount() {
            return CONTENT.length;
        }
    }

}
