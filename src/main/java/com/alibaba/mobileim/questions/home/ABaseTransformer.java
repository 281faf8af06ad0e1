package com.alibaba.mobileim.questions.home;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transformer that hands each page and its position to onTransform.
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View page, float position) {
        onTransform(page, position);
    }
}
