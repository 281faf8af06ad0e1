/*
 * Shows one shared start-up dialog that either plays an intro animation and closes itself when it
 * ends, or shows a configurable layout until something closes it. newInstance keeps a single
 * static instance. The show overrides refuse to show it again while it is visible, and otherwise
 * first remove it from the transaction. KaKaLibConfig.needInitAnim decides both which view
 * onCreateView inflates and whether startAnimAndDismisDialog animates or just dismisses, so the
 * flag must keep the same value between showing and closing the dialog.
 */
package com.cyrarex.kakalib.views;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.alibaba.mobileim.R;
import com.cyrarex.kakalib.util.KaKaLibConfig;
import com.cyrarex.kakalib.util.KakaLibLog;
import com.cyrarex.kakalib.util.KakaLibResourceUtil;

public class KakaLibInitAnimDialogFragment extends KaDialogFragment {

    /**
     * Shared by all callers: newInstance creates it lazily, and show checks it so only one copy is
     * on screen.
     */
    private static KakaLibInitAnimDialogFragment kakaLibProductMsgDialogFragment;

    public static KakaLibInitAnimDialogFragment newInstance() {
        if (kakaLibProductMsgDialogFragment == null) {
            kakaLibProductMsgDialogFragment = new KakaLibInitAnimDialogFragment();
        }
        return kakaLibProductMsgDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * With needInitAnim set, this returns the animation layout. Otherwise it inflates
     * KaKaLibConfig.initLayoutId if that id is positive and logs any inflation failure. If the
     * flag is off and there is no positive id, or if inflation fails, it returns null and the
     * dialog has no content view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = null;
        if (KaKaLibConfig.needInitAnim) {
            view = (View) inflater.inflate(KakaLibResourceUtil.getLayoutIdByName(getActivity(), "kakalib_init_anim_dialog", R.layout.activity_transparent),
                    container, false);
        } else {
            if (KaKaLibConfig.initLayoutId > 0) {
                try {
                    view = inflater.inflate(KaKaLibConfig.initLayoutId, container, false);
                    if (view != null) {
                        return view;

                    }
                } catch (Exception ex) {

                    KakaLibLog.Loge("Init", ex.getLocalizedMessage());
                }
            }
        }
        return view;
    }

    @Override
    public synchronized void show(FragmentManager manager, String tag) {
        // A null manager makes this do nothing; otherwise a fresh transaction goes to the
        // transaction overload, which commits it.
        if (manager != null) {
            FragmentTransaction ft = manager.beginTransaction();
            show(ft, tag);
        }
    }

    @Override
    public synchronized int show(FragmentTransaction transaction, String tag) {
        KakaLibLog.Logd("TAG", "####### KakaLibInitAnimDialogFragment show");
        if (kakaLibProductMsgDialogFragment.isVisible()) {
            KakaLibLog.Logd("TAG", "####### kakaLibProductMsgDialogFragment 已存在");
            return -1;
        } else {
            remove(transaction, kakaLibProductMsgDialogFragment);
            return super.show(transaction, tag);
        }
    }


    public void startAnimAndDismisDialog() {
        // Without the intro animation there is nothing to play, so the dialog closes at once if it
        // is attached.
        if (!KaKaLibConfig.needInitAnim) {
            if (this != null && this.isAdded()) {

                this.dismiss();
            }
            return;
        }
        // The animated views live in the inflated layout, so a missing view or a detached fragment
        // ends the call and leaves the dialog open.
        if (getView() == null || this == null || this.isDetached()) {
            return;
        }
        // Clears the background of the animation root so whatever is behind the dialog shows
        // through while the parts move away.
        getView().findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "rlAnimBg", R.id.title)).setBackgroundColor(Color.TRANSPARENT);
        View viewInitDown = getView().findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "viewInitDown", R.id.listview));
        View viewInitUp = getView().findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "imageViewInitUp", R.id.chatting_group_list));

        // The up and down parts run their own animations; only the end of the icon animation
        // closes the dialog.
        viewInitUp.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                KakaLibResourceUtil.getAnimByName(getActivity(), "kakalib_anim_init_up", R.anim.aliwx_menu_in)));
        viewInitDown.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                KakaLibResourceUtil.getAnimByName(getActivity(), "kakalib_anim_init_down", R.anim.aliwx_alpha_fade_in)));
        Animation animationInitIcon = AnimationUtils.loadAnimation(getActivity(),
                KakaLibResourceUtil.getAnimByName(getActivity(), "kakalib_anim_init_icon", R.anim.aliwx_alpha_fade_out));
        View viewInitIcon = getView().findViewById(KakaLibResourceUtil.getIdByName(getActivity(), "imageViewInitIcon", R.id.top_line));
        viewInitIcon.startAnimation(animationInitIcon);
        // the dialog is closed once the icon animation has finished
        animationInitIcon.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dismiss();

            }
        });
    }

    private void remove(FragmentTransaction transaction, Fragment prev) {
        // A null transaction or fragment skips the removal; any exception from remove is logged
        // and swallowed so show can still go ahead.
        if (transaction != null && prev != null) {
            try {
                KakaLibLog.Logd("TAG", "#####remove  prev initDialog");
                transaction.remove(prev);
            } catch (Exception ex) {
                KakaLibLog.Loge("TAG", "#####remove  prev initDialog erro" + ex.getLocalizedMessage());
            }
        }


    }

}
