/*
 * RelativeLayout that infers from changes in its own height whether the soft keyboard appeared or
 * went away. The first size change from zero records the starting height and a threshold of that
 * height times Coefficient. A later change that keeps the same nonzero width and moves the height
 * by more than the threshold is passed to the listener: true when the layout shrank, false when it
 * grew. The call is made 50 ms later through a Handler.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * 获取输入法键盘弹出参考类
 */
public class InputMethodRelativeLayout extends RelativeLayout {
    
    private static final String sTAG = InputMethodRelativeLayout.class.getSimpleName();
    /**
     * 设置是否键盘弹出监听器
     */
    protected OnSizeChangedListener onSizeChangedListener;
    /**
     * 初始高度乘以系数后的阈值
     */
    private int initQuarterHeight = 0;
    /**
     * 初始高度
     */
    private int initHeight = 0;
    /**
     * 调整高度，过小/过大 都无法捕捉到键盘事件
     */
    protected float Coefficient = 0.15f;

    private int widthMeasureSpec;
    private int heightMeasureSpec;
    
    //用于记录当前屏幕分辨率
    private int displayWidth;
    private int displayHeight;
    /**
     * 用于延迟通知监听器
     */
    private Handler mHandler;
    /**
     * Casts the context to Activity to read the display size, so this constructor needs an
     * Activity context. new Handler() binds to the constructing thread's Looper, so the view must
     * be built on a thread that has one, normally the UI thread.
     */
    public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        WindowManager wm = ((Activity) context).getWindowManager();  
        Display display = wm.getDefaultDisplay(); 
        displayWidth = display.getWidth();
        displayHeight = display.getHeight();
        mHandler = new Handler();
    }

    public InputMethodRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHandler = new Handler();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        this.widthMeasureSpec = widthMeasureSpec;
        this.heightMeasureSpec = heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    /**
     * 监听高度判断键盘变化状态
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero previous size means first layout; e.g. h = 1200 gives a threshold of (int)(1200 *
        // 0.15) = 180 pixels.
        if (0 == oldw && 0 == oldh) {
            initHeight = h;
            initQuarterHeight = (int) (initHeight * Coefficient);
        }

        int diffHeight = Math.abs(h - oldh);
        
        // The width must stay the same, so a change that also alters width is ignored. E.g. a
        // height going from 1200 to 700 drops by 500, which is above 180, so true is reported.
        if (onSizeChangedListener != null && w == oldw && 0 != oldw && 0 != oldh &&
                diffHeight > initQuarterHeight) {
            if (h >= oldh) {
                notifyChangeListener(false);
            } else if(diffHeight <= initQuarterHeight) {
            	notifyChangeListener(false);
            } else {
                notifyChangeListener(true);
            }
        }
    }

	/**
	 * The listener is read again when the delayed run fires, so a listener cleared in the meantime
	 * is not called.
	 */
	private void notifyChangeListener(final boolean keyboardHasShown) {
		
		if(onSizeChangedListener != null){
			mHandler.postDelayed(new Runnable(){
				@Override
				public void run() {
					if (onSizeChangedListener != null) {
						onSizeChangedListener.onInputMethodChanged(keyboardHasShown);
					}
					
				}
				
			}, 50);
		}
	}


    public void setOnSizeChangedListener(OnSizeChangedListener l) {
        onSizeChangedListener = l;
    }

    public interface OnSizeChangedListener {
        void onInputMethodChanged(boolean keyboardHasShown);
    }
}
