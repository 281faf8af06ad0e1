/*
 * VideoView that ignores the video's own size when measuring and takes the size the parent offers.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class VideoViewFullScreen extends VideoView
{

    public VideoViewFullScreen(Context context)
    {
        super(context);
    }

    public VideoViewFullScreen(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public VideoViewFullScreen(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // getDefaultSize with 0 yields the spec size for EXACTLY and AT_MOST, and 0 for
        // UNSPECIFIED.
        setMeasuredDimension(
                getDefaultSize(0, widthMeasureSpec),
                getDefaultSize(0, heightMeasureSpec));
    }

	
}
