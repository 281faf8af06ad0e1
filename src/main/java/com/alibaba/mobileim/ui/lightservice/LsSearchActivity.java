/*
 * Runs a search screen whose title bar slides in, then focuses the input and opens the keyboard.
 * Below the title, a navigation fragment stays in the container. A result fragment slides in on
 * top of it when a search runs, and slides out when the input is emptied, cleared or Back is
 * pressed. The right-hand button's label switches between the cancel and search strings, and that
 * label is the state that decides whether a tap closes the screen or runs a search; the text
 * watcher, the search path and Back all rewrite it. Each submitted query is also handed to the
 * navigation fragment to record in its history.
 */
package com.alibaba.mobileim.ui.lightservice;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.gingko.utils.CommonUtil;

public class LsSearchActivity extends FragmentActivity implements View.OnClickListener{
    /**
     * Appended to the account id to form the preference key under which the navigation fragment
     * stores its history JSON.
     */
    public static final String SEARCH_HISTORY_KEY = "search_history_key";//标识为搜索历史
    public static final String SEARCH_CONTENT_KEY = "search_content_key";
    /**
     * These tags let onCreate find fragments the manager restored after the activity was
     * recreated, instead of adding duplicates.
     */
    public static final String FRAGMENT_NAV = "navigation";
    public static final String FRAGMENT_RESULT = "result";

    private RelativeLayout mSearch_title;
    private EditText mSearch_input;
    private ImageView mClear_icon;
    private TextView mCancel_or_search;
    private LsSearchResultFragment lsSearchResultFragment;
    private LsSearchNavigationFragment lsSearchNavigationFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ls_search);
        bindViews();
        showAnimation();
        lsSearchResultFragment = (LsSearchResultFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_RESULT);
        if (lsSearchResultFragment == null) {
            lsSearchResultFragment = new LsSearchResultFragment();
        }
        lsSearchNavigationFragment = (LsSearchNavigationFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_NAV);
        // Both fragments are taken from the restored state when present, else created, and reused;
        // only the navigation one is added here, and the result one is added or removed on demand.
        if (lsSearchNavigationFragment == null) {
            lsSearchNavigationFragment = new LsSearchNavigationFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container,lsSearchNavigationFragment,FRAGMENT_NAV).commit();
        }
    }

    private void bindViews() {
        mSearch_title = (RelativeLayout) findViewById(R.id.search_title);
        mSearch_input = (EditText) findViewById(R.id.search_input);
        mClear_icon = (ImageView) findViewById(R.id.clear_icon);
        mCancel_or_search = (TextView) findViewById(R.id.cancel_or_search);
        mClear_icon.setOnClickListener(this);
        mCancel_or_search.setOnClickListener(this);
        mSearch_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text shows the clear icon and offers search. Emptying the text by
                // any route, including setText(""), offers cancel and takes the result fragment
                // away.
                if (s != null && s.length() > 0){
                    mClear_icon.setVisibility(View.VISIBLE);
                    mCancel_or_search.setText(getString(R.string.search));
                }else {
                    mClear_icon.setVisibility(View.GONE);
                    mCancel_or_search.setText(getString(R.string.cancel));
                    removeSearchResultFragment();
                }
            }
        });
        mSearch_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is consumed; other actions return false and
                // get default handling. An empty query still hides the keyboard but runs nothing
                // and records nothing.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!TextUtils.isEmpty(mSearch_input.getText())) {
                        showSearchResultFragment(mSearch_input.getText().toString());
                        lsSearchNavigationFragment.addSearchHistory(mSearch_input.getText().toString());
                    }
                    hideInputMethod();
                    handled = true;
                }
                return handled;
            }
        });
        
    }

    
    /**
     * 移除所搜索结果fragment
     */
    private void removeSearchResultFragment(){
        // Removal is skipped when the fragment is not attached, so callers may call this more than
        // once.
        if (lsSearchResultFragment.isAdded()){
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_slide_from_bottom_in, R.anim.fragment_slide_from_bottom_out, R.anim.fragment_slide_from_bottom_in, R.anim.fragment_slide_from_bottom_out).remove(lsSearchResultFragment).commit();
        }
    }
    
    private void showAnimation(){
        // Slides the title down from 45dp above its place over 750 ms; fill-after keeps it at the
        // end position.
        TranslateAnimation translateAnimation = new TranslateAnimation(0,0,- CommonUtil.dip2px(this,45),0);
        translateAnimation.setDuration(750);//动画时间
        translateAnimation.setFillAfter(true);//动画完成位置停留在结束处
        translateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());//加速器
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The keyboard is requested only after the slide ends, and only if the input
                // actually took focus.
                if (mSearch_input.requestFocus()) {
                    InputMethodManager imm = (InputMethodManager) LsSearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mSearch_input, InputMethodManager.SHOW_IMPLICIT);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mSearch_title.startAnimation(translateAnimation);
    }

    public void showSearchResultFragment(String string){
        // Arguments are set only while the fragment is not added. Once it is shown, later queries
        // go through refresh on the same instance.
        if (!lsSearchResultFragment.isAdded()){
            Bundle bundle = new Bundle();
            bundle.putString(SEARCH_CONTENT_KEY,string);
            lsSearchResultFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_slide_from_bottom_in,R.anim.fragment_slide_from_bottom_out,R.anim.fragment_slide_from_bottom_in,R.anim.fragment_slide_from_bottom_out).add(R.id.container,lsSearchResultFragment,FRAGMENT_RESULT).commit();
        }else {
            lsSearchResultFragment.refresh(string);
        }
        // Filling the input here covers queries that come from a history tap. setText fires the
        // watcher, which switches the label to search, so the label check below must run after it
        // to leave cancel showing. Example: tapping "a" with an empty input sets the text to "a",
        // the watcher shows search, then the check below restores cancel.
        if (!mSearch_input.getText().toString().equals(string)){
            mSearch_input.setText(string);
            if (!TextUtils.isEmpty(string)){
                mSearch_input.setSelection(string.length());
            }
        }
        if (mCancel_or_search.getText().toString().equals(getString(R.string.search))){
            mCancel_or_search.setText(getString(R.string.cancel));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.clear_icon:
                mSearch_input.setText("");
                if (lsSearchResultFragment.isAdded()){
                    removeSearchResultFragment();
                }
                hideInputMethod();
                break;
            case R.id.cancel_or_search:
                // The label text, compared with the string resources, decides the action. Cancel
                // closes the screen. Search runs the typed query, records it in history and hides
                // the keyboard.
                if (mCancel_or_search.getText().toString().equals(getString(R.string.cancel))){
                    finish();
                }else if (mCancel_or_search.getText().toString().equals(getString(R.string.search))){
                    showSearchResultFragment(mSearch_input.getText().toString());
                    lsSearchNavigationFragment.addSearchHistory(mSearch_input.getText().toString());
                    hideInputMethod();
                }
                break;
        }
    }

    public void hideInputMethod() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputManager.isActive())
            inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onBackPressed() {
        // The first Back only dismisses the results, and the label becomes search so the text
        // still in the input can be resubmitted with one tap. A second Back, with no results
        // shown, leaves the screen.
        if (lsSearchResultFragment.isAdded()){
            removeSearchResultFragment();
            mCancel_or_search.setText(getString(R.string.search));
        }else {
            super.onBackPressed();
        }
    }
}
