/*
 * Page transformer that shrinks a page as it moves off centre and shifts it sideways, keeping
 * alpha at 1. Scale falls linearly from 1 at position 0 to 0.85 at ±1 and stays there further out.
 * Every branch pivots at the view's centre and applies the same translation rule, with the sign
 * chosen by the side the page is on.
 */
package com.alibaba.mobileim.questions.home;

import android.view.View;

public class ZoomOutSlideTransformer extends ABaseTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    protected void onTransform(View view, float position) {
        // Beyond one page to the left, 1 - |position| is negative, so scale is pinned at
        // MIN_SCALE.
        if (position < -1) { //[-Infinity,-1)

            float height = view.getHeight();
            float width = view.getWidth();
            float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float vertMargin = height * (1 - scale) / 2;
            float horzMargin = width * (1 - scale) / 2;
            view.setPivotY(0.5f * height);
            view.setPivotX(0.5f * width);
            if (position < 0) {
                // Example: width 1000, height 1600 and scale 0.85 give horzMargin 75 and
                // vertMargin 120, so translationX = 75 - 60 = 15, pulling a left page toward the
                // centre.
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setAlpha(1f);


        } else if (position <= 1) { // [-1,1]
            float height = view.getHeight();
            float width = view.getWidth();
            // Both arms equal 1 - 0.15 * |position|: position -0.5 gives 0.925, and position 1
            // gives 0.85.
            float scale = Math.max(MIN_SCALE, (position > 0 ? ((-1 + MIN_SCALE) * position + 1) : ((1 - MIN_SCALE) * position + 1)));
            scale = Math.min(1f, scale);
            float vertMargin = height * (1 - scale) / 2;
            float horzMargin = width * (1 - scale) / 2;
            view.setPivotY(0.5f * height);
            view.setPivotX(0.5f * width);
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setAlpha(1f);

        } else { // (1,+Infinity]
            float height = view.getHeight();
            float width = view.getWidth();
            float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float vertMargin = height * (1 - scale) / 2;
            float horzMargin = width * (1 - scale) / 2;
            view.setPivotY(0.5f * height);
            view.setPivotX(0.5f * width);
            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                // Pages right of the centre get the mirrored shift, -15 for the same 1000 by 1600
                // view.
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setAlpha(1f);
        }

    }
}
