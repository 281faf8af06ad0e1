/*
 * Wraps AliUserRegisterChoiceRegionActivity for the region-choice list. onCreate inflates the
 * region layout, and the overridden setContentView then binds the letter index bar, the
 * pinned-header list and the title bar into inherited fields before calling init. Every
 * setContentView overload takes this same path, so init always runs after the views are assigned.
 * The nested IntentBuilder_ targets this subclass, so screens launched through it get the binding.
 */
package com.ali.user.mobile.register.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.widget.AUBladeView;
import com.ali.user.mobile.ui.widget.AUPinnedHeaderListView;
import com.ali.user.mobile.ui.widget.AUTitleBar;

public final class AliUserRegisterChoiceRegionActivity_
    extends AliUserRegisterChoiceRegionActivity
{

    /**
     * init_ is empty and runs before super.onCreate; the layout is set only after the parent's
     * onCreate returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alimember_register_region);
    }

    private void init_(Bundle savedInstanceState) {
    }

    /**
     * Assignments come first so that init can use the list and letter views; an id missing from
     * the layout leaves its field null.
     */
    private void afterSetContentView_() {
        mLetterView = ((AUBladeView) findViewById(R.id.contacts_letters_list));
        mListView = ((AUPinnedHeaderListView) findViewById(R.id.register_list));
        mRegisterTitle = ((AUTitleBar) findViewById(R.id.register_region_title));
        init();
    }

    /**
     * Calling any setContentView overload again rebinds the fields and runs init again.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view,params);
        afterSetContentView_();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        afterSetContentView_();
    }

    /**
     * Returns a fresh builder each time; nothing is started until start or startForResult is
     * called.
     */
    public static AliUserRegisterChoiceRegionActivity_.IntentBuilder_ intent(Context context) {
        return new AliUserRegisterChoiceRegionActivity_.IntentBuilder_(context);
    }

    public static class IntentBuilder_ {

        private Context context_;
        private final Intent intent_;

        public IntentBuilder_(Context context) {
            context_ = context;
            intent_ = new Intent(context_, AliUserRegisterChoiceRegionActivity_.class);
        }

        public Intent get() {
            return intent_;
        }

        public AliUserRegisterChoiceRegionActivity_.IntentBuilder_ flags(int flags) {
            intent_.setFlags(flags);
            return this;
        }

        public void start() {
            context_.startActivity(intent_);
        }

        /**
         * Only an Activity context can receive a result; any other context starts the screen
         * without one, and requestCode is lost.
         */
        public void startForResult(int requestCode) {
            if (context_ instanceof Activity) {
                ((Activity) context_).startActivityForResult(intent_, requestCode);
            } else {
                context_.startActivity(intent_);
            }
        }

   }

}
