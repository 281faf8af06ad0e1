/*
 * A focusable popup that shows a horizontal row of images loaded over the network and reports
 * which one was tapped. The constructor builds one image loader from a Volley request queue and a
 * disk cache, inflates the fixed layout, and sizes every cell at 40dp square. setItem rebuilds the
 * row from a URL array and tags each cell with its index. onClick passes that index to the
 * listener and then dismisses the window, while onTouch disables the arrow view while a cell that
 * overlaps it is pressed.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.ImageLoader;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.DiskImageCache;

public class PopupWindowTips extends PopupWindow implements View.OnClickListener, View.OnTouchListener{

    /**
     * Shared by every cell that setItem adds, so all images load through the same request queue
     * and disk cache.
     */
    private ImageLoader mImageLoader;

    private LinearLayout mGallary; //表情panel

    private OnItemClickListener mOnClickListener;

    private Context mContext;

    /**
     * One LayoutParams instance is reused for every cell added to the gallery, so all cells get
     * the same square size.
     */
    private LinearLayout.LayoutParams mParams;

    private View mArrow;

    public PopupWindowTips(Context context) {
        super(context);
        mContext = context;
        // The queue is built on the application from IMChannel rather than on the passed context.
        RequestQueue rq = Volley.newRequestQueue(IMChannel.getApplication());
        DiskImageCache diskCache = DiskImageCache.findOrCreateCache(context,
                Constants.newImageRootPath);
        mImageLoader = new ImageLoader(rq, diskCache);
        // A zero delay hands each loaded image to its view at once instead of waiting to batch
        // responses.
        mImageLoader.setBatchedResponseDelay(0);

        // 加载弹出界面的布局,设置为PopupWindow的ContentView
        View contentView = View.inflate(context, R.layout.wq_select_window_layout, null);
        // Goes through super because this class overrides setContentView to throw.
        super.setContentView(contentView);
        super.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        super.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        super.setFocusable(true); // 设置PopupWindow可以获得焦点
        super.setOutsideTouchable(true); // 设置PopupWindow可以响应外部点击事件
        // A tap on the content view outside any cell also reaches onClick, where its tag is null,
        // so the window just dismisses without a callback.
        contentView.setOnClickListener(this);
        // Gives the window a non-null background, which PopupWindow relies on for touches outside
        // it to dismiss it.
        setBackgroundDrawable(new BitmapDrawable()); // 设置PopupWindow的背景

        mGallary = (LinearLayout) contentView.findViewById(R.id.gallery);

        mArrow = contentView.findViewById(R.id.arrow);

        // Converted from 40dp at the current density, for example 40 × 2.0 + 0.5 = 80.5, truncated
        // to 80px.
        mParams = new LinearLayout.LayoutParams(dip2px(mContext, 40), dip2px(mContext, 40));

    }

    /**
     * Replaces any previous cells and listener. A null array leaves the row empty but still
     * installs the new listener.
     */
    public void setItem(String[] urls, OnItemClickListener listener) {
        int ids[] = {R.drawable.ds_kisss_60, R.drawable.ds_hehe_60, R.drawable.ds_drugs_60};

        // Without this, repeated calls would append cells after the old ones.
        mGallary.removeAllViews(); //清除原有的view
        mOnClickListener = listener;
        if (urls != null) {
            int len = urls.length;
            for(int i = 0; i < len; i++) {
                WXNetworkImageView image = (WXNetworkImageView) View.inflate(mContext, R.layout.wq_select_window_image, null);
                image.setEnable(true);
                // The background depends on position. One URL gets the single background, and
                // three URLs get left, middle and right in that order.
                if(i == 0) { 
                    if(len == 1) {
                        image.setBackgroundResource(R.drawable.wq_popwindow_single_bg);
                    } else {
                        image.setBackgroundResource(R.drawable.wq_popwindow_left_bg);
                    }
                } else if(i == (len - 1)) {
                    image.setBackgroundResource(R.drawable.wq_popwindow_right_bg);
                } else {
                    image.setBackgroundResource(R.drawable.wq_popwindow_middle_bg);
                }
                
                // The tag is the index into urls that onClick later passes to the listener.
                image.setTag(i);
                image.setOnClickListener(this);
                image.setOnTouchListener(this);
                mGallary.addView(image, mParams);

                // Only these three fixed addresses get a bundled placeholder image. Any other URL
                // loads with no default resource set.
                if("http://img1.cdn.example/images/emoticon_1".equals(urls[i])) {
                    image.setDefaultImageResId(ids[1]);
                } else if("http://img1.cdn.example/images/emoticon_2".equals(urls[i])) {
                    image.setDefaultImageResId(ids[0]);
                } else if("http://img1.cdn.example/images/emoticon_3".equals(urls[i])) {
                    image.setDefaultImageResId(ids[2]);
                }
                image.setImageUrl(urls[i], mImageLoader);
            }
        }
    }


    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating, for example 40dp at density 1.5
     * gives 60.5, which becomes 60.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Rejects outside attempts to replace the layout. The constructor installs its own layout
     * through super.setContentView.
     */
    @Override
    public void setContentView(View contentView) {
        throw new UnsupportedOperationException("定制页面只需要调用setItem()即可，如果需要自定义页面，可以使用系统的popupwindow");
    }

    /**
     * Every click ends by dismissing the window, whether or not a listener was called.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.window:
            break;
        default:
            // A view without an Integer tag, or a missing listener, skips the callback.
            Integer i = (Integer) v.getTag();
            if (i != null && mOnClickListener != null) {
                mOnClickListener.onClick(i, v);
            }
            break;
        }

        dismiss();// 关闭PopupWindow
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event != null && v != null) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Disables the arrow when either horizontal edge of the arrow lies strictly
                // between the pressed cell's left and right edges.
                if ((mArrow.getLeft() > v.getLeft() && mArrow.getLeft() < v.getRight()) || (mArrow.getRight() > v.getLeft() && mArrow.getRight() < v.getRight())) {
                    mArrow.setEnabled(false);
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                mArrow.setEnabled(true);
            }
        }
        // Returning false leaves the event unconsumed, so the click still reaches onClick.
        return false;
    }

    /**
     * 表情点击监听
     */
    public interface OnItemClickListener {
        /**
         * position is the cell's index in the urls array given to setItem.
         */
        public void onClick(int position, View v);
    }
}
