/*
 * Shows a floating preview of one expression image just above the grid cell the user is on. `show`
 * reads the anchor's on-screen bounds, centres the popup over the cell, keeps it inside the screen
 * padding, and works out where the arrow should point relative to the popup's left edge. One
 * `PopupWindow` is created lazily and reused for every call. While it is showing over the same
 * cell, only its content is swapped, and only when the image changes. Over a different cell it is
 * dismissed and shown again. `refreshView` loads either a remote URL or a local file into the
 * `GifView`, hiding the progress bar once loading ends.
 */
package com.alibaba.mobileim.expressionpkg.expressionpkgdetail;

import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.fundamental.widget.GifView;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.BaseImageLoadFeature;
import com.alibaba.mobileim.fundamental.widget.image.feature.load.IMImageViewConfig;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPreViewPopView;
import com.alibaba.sdk.android.expression.R;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.io.File;

/**
 * 表情包预览浮层    自定义
 */
public class ExpressionPreViewPopView implements  IXExpressionPreViewPopView {

    private PopupWindow popupWindow;
    private String url;
    private String path;
    /**
     * Global bounds of the anchor from the latest `show`; `oldRect` keeps the bounds from the call
     * before, so a repeat on the same cell can be detected.
     */
    private Rect rect = new Rect();
    private Rect oldRect = new Rect();
    /**
     * Popup width and height in pixels, read once from dimension resources; used both to size the
     * window and in the position maths.
     */
    private int w = SysUtil.getApplication().getResources().getDimensionPixelSize(R.dimen.expression_preview_pop_w);
    private int h = SysUtil.getApplication().getResources().getDimensionPixelSize(R.dimen.expression_preview_pop_h);
    private int expression_popup_padding = SysUtil.getApplication().getResources().getDimensionPixelSize(R.dimen.expression_popup_padding);

    @Override
    public void show(String url, String path,View anchor) {
        UTWrapper.controlClick(ActivityUtils.currentPage,"Expression_Preview");
        // Returns only when both `url` and `path` are null; either one alone is enough to
        // continue.
        if(!(url != null || path != null)) return;
        // 防止还没有加载，就拿了控件大小
        if(anchor == null || !anchor.isShown()) return;

        if (popupWindow == null) {
            initPopWindow();
        }

        // Copied before `rect` is overwritten, otherwise the same-cell comparison below would have
        // nothing to compare against.
        oldRect.set(rect);
        anchor.getGlobalVisibleRect(rect);

        // 预览图水平居中于格子、垂直位于格子上方半个浮层高度处，水平方向限制在屏幕内
        int offsetStartX = (rect.width() - w)/2 + rect.left;
        // Worked example: cell left=100, width=80, top=500, w=200, h=300 gives
        // startX=(80-200)/2+100=40, startY=500-150=350, arrow=100+40=140.
        int offsetStartY = rect.top - h/2;
        int arrawOffsetX = rect.left + rect.width()/2;

        // Clamps startX to [padding, screenWidth-padding-w]. With padding=10 and screen width 1080
        // the range is [10, 870], so 40 stays 40 and -30 would become 10.
        offsetStartX = offsetStartX < expression_popup_padding ? expression_popup_padding
                : offsetStartX > DensityUtil.getScreenWidth() - expression_popup_padding - w ? DensityUtil.getScreenWidth() - expression_popup_padding - w
                : offsetStartX;
        // Turns the arrow position into an offset from the popup's left edge, less the anchor's
        // left padding; continuing the example with padding 0, 140-0-40=100.
        arrawOffsetX = arrawOffsetX - anchor.getPaddingLeft() - offsetStartX;

        if(popupWindow.isShowing()){
            if(rect.equals(oldRect)){
                // Same cell and same `url` or same `path` as the last call: nothing to do. A match
                // on either one alone is enough to return.
                if((url != null && url.equals(this.url)) || (path != null && path .equals(this.path))) return;
                this.url = url;
                this.path = path;
                refreshView(popupWindow.getContentView(), url, path, arrawOffsetX);
                return;
            }else{
                popupWindow.dismiss();
            }
        }
        this.url = url;
        this.path = path;
        refreshView(popupWindow.getContentView(), url, path, arrawOffsetX);
        // With LEFT|TOP gravity the offsets are screen coordinates, matching the global rect they
        // were computed from.
        popupWindow.showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, offsetStartX, offsetStartY);

    }

    @Override
    public void dismiss() {
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Empty hook run from the window's dismiss listener; subclasses can override it to react to
     * any dismissal, including taps outside the popup.
     */
    protected void onDismiss() {

    }


    private void initPopWindow() {
        popupWindow = new PopupWindow(initView(), w, h);
        // Focusable plus outside-touchable, together with a non-null background drawable, lets a
        // touch outside the popup close it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ExpressionPreViewPopView.this.onDismiss();
            }
        });
    }

    /**
     * Builds a fresh holder from the shared content view on each call, shows the progress bar,
     * then picks a branch. An empty or network `path` loads `url` through the `GifView`. Any other
     * `path` is treated as a local file.
     */
    private void refreshView(View contentView, String url, String path, int arrowOffset) {
        final ViewHolder holder = new ViewHolder(contentView);
        ExpressionPopViewFrameLayout expressionPopViewFrameLayout = (ExpressionPopViewFrameLayout) contentView.findViewById(R.id.img_popup_frame);
        expressionPopViewFrameLayout.setRelativeLeft(arrowOffset);
        holder.progressBar.setIndeterminate(false);
        holder.progressBar.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(path) || URLUtil.isNetworkUrl(path)) {
            // The load listeners may be called off the UI thread, so hiding the bar is posted back
            // to the view.
            holder.gifImageView.setSuccListener(new BaseImageLoadFeature.LoadSuccListener() {
                @Override
                public void onSuccess(ImageView view, String url, Drawable drawable, boolean fromCache, Object... objs) {
                    holder.gifImageView.post(new Runnable() {
                        @Override
                        public void run() {
                            dimissProgressBar(holder);
                        }
                    });
                }
            });
            holder.gifImageView.setFailListener(new BaseImageLoadFeature.LoadFailListener() {
                @Override
                public void onFail(ImageView view, String url, int errorCode) {
                    holder.gifImageView.post(new Runnable() {
                        @Override
                        public void run() {
                            dimissProgressBar(holder);
                        }
                    });
                }
            });
            // A false return from `setImageUrl` means no load started and no listener will hide
            // the bar, so it is hidden here.
            if (!holder.gifImageView.setImageUrl(new IMImageViewConfig(url).setImageType(0))) {
                holder.gifImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        dimissProgressBar(holder);
                    }
                });
            }
        } else {
            File file = new File(path);
            // A missing local file clears the image rather than leaving the previous preview on
            // screen.
            if (file.exists()) {
                holder.gifImageView.setImageUrl(new IMImageViewConfig(path).setImageType(0));
                dimissProgressBar(holder);
            } else {
                holder.gifImageView.setImageDrawable(null);
                dimissProgressBar(holder);
            }
        }
    }

    private void dimissProgressBar(ViewHolder holder) {
        holder.progressBar.setIndeterminate(true);
        holder.progressBar.setVisibility(View.GONE);
    }

    private View initView() {

        View convertView = LayoutInflater.from(SysUtil.getApplication()).inflate(R.layout.content_expression_popview_layout, null);
        return convertView;
    }

    public static class ViewHolder {

        ProgressBar progressBar;
        GifView gifImageView;

        public ViewHolder(View itemView) {
            progressBar = (ProgressBar) itemView.findViewById(R.id.bar_loading);
            gifImageView = (GifView) itemView.findViewById(R.id.img_gif);
        }
    }

}
