package com.taobao.qui.component.titlebar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taobao.qui.QuiUtils;

/**
 * Shows a clickable icon in a title bar panel, taken from either a resource id or a Drawable.
 * Settings are kept in fields until buildContentView creates the ImageView, which happens once.
 * After that, the setters also push changes to that view; before it, getView returns null.
 */
public class IconAction extends TitleBarAction {
    /**
     * -1 means no resource. buildContentView and setDrawable(int) treat only positive ids as set,
     * and a positive id wins over a drawable.
     */
    int resId = -1;

    Drawable drawable;
    ImageView imageView;
    View.OnClickListener clickListener;

    public IconAction(int resId) {
        this.resId = resId;
    }

    public IconAction(int resId, View.OnClickListener listener) {
        this.resId = resId;
        this.clickListener = listener;
    }

    public IconAction(Drawable drawable) {
        this.drawable = drawable;
    }

    public IconAction(Drawable drawable, View.OnClickListener listener) {
        this.drawable = drawable;
        this.clickListener = listener;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        // A null drawable is stored but leaves the shown image as it is.
        if (drawable != null && imageView != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    public void setDrawable(int resource) {
        this.resId = resource;
        if (resource > 0 && imageView != null) {
            imageView.setImageResource(resource);
        }
    }

    @Override
    public View getView() {
        return imageView;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (imageView != null) {
            imageView.setEnabled(enabled);
        }
    }

    @Override
    protected View buildContentView(Context context) {
        if (imageView == null) {
            imageView = new ImageView(context);
            // The padding helpers return dp values, 20 on tablets and 8 otherwise, which are
            // converted to pixels here.
            int leftPadding = QuiUtils.dp2px(context, leftPadding(context));
            int rightPadding = QuiUtils.dp2px(context, rightPadding(context));
            int height = QuiUtils.dp2px(context,8);
            imageView.setPadding(leftPadding, height, rightPadding, height);
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Fixed view height of 48 dp on tablets and 40 dp otherwise; the 8 dp top and bottom
            // padding comes out of it.
            int h = QuiUtils.dp2px(context,QuiUtils.isTabletDevice(context)?48:40);
            if (resId > 0) {
                imageView.setImageResource(resId);
            } else if (drawable != null) {
                int imgWidth = drawable.getIntrinsicWidth();
                int imgHeight = drawable.getIntrinsicHeight();
                if (imgHeight > 0 && imgWidth > 0) {
                    // Scales the drawable's width to the height left after vertical padding, then
                    // adds the side padding. Example in pixels: h 40, vertical padding 8, side
                    // padding 8 each and a 20x16 drawable give 20*(40-16)/16 + 16 = 46. A resource
                    // icon keeps wrap-content width instead.
                    width = imgWidth * (h - 2 * height) / imgHeight + leftPadding + rightPadding;
                }
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                imageView.setImageDrawable(drawable);
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, h);
            imageView.setLayoutParams(params);
            // CENTER_INSIDE shrinks a larger image to fit without cropping and never enlarges a
            // smaller one.
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setOnClickListener(clickListener);
        }
        return imageView;
    }

    @Override
    protected void setVisible(boolean visible) {
        // Before the view exists the call is dropped entirely, including the visible flag.
        if (imageView != null) {
            this.visible = visible;
            imageView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setActionListener(View.OnClickListener l) {
        this.clickListener = l;
        if (imageView != null) {
            imageView.setOnClickListener(clickListener);
        }
    }

}
