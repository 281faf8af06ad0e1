package com.alibaba.mobileim;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

import com.alibaba.mobileim.aop.Advice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.kit.common.IMBaseActivity;
import com.alibaba.sdk.android.R;

/**
 * Base of the tribe screens.
 */
public class TribeBaseActivity extends IMBaseActivity implements Pointcut {

    /**
     * A screen keeps the advice that AdviceObjectInitUtil.initAdvice hands back.
     */
    @Override
    public void registerAdvice(Advice advice) {
    }

    /**
     * Called after setContentView: the status bar takes the colour of the title bar.
     */
    protected void setTitleTheme() {
        View title = findViewById(R.id.title);
        if (title == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Drawable background = title.getBackground();
        if (background instanceof ColorDrawable) {
            getWindow().setStatusBarColor(((ColorDrawable) background).getColor());
        }
    }
}
