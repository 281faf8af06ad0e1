package com.alibaba.mobileim.ui.lightservice;

import android.support.v4.app.Fragment;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * Base of the light service's main pages, with the "like" animation that its favour buttons play.
 */
public class LightServiceMainBaseFragment extends Fragment {

    private static final long LIKE_DURATION = 150;

    /**
     * The button swells and settles back when liked, and shrinks and settles back when unliked.
     */
    public static void doLsLikeAnimation(ImageView view, boolean like) {
        if (view == null) {
            return;
        }
        float to = like ? 1.3f : 0.7f;
        ScaleAnimation scale = new ScaleAnimation(1f, to, 1f, to, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(LIKE_DURATION);
        scale.setRepeatCount(1);
        scale.setRepeatMode(Animation.REVERSE);
        view.startAnimation(scale);
    }
}
