/*
 * Shows the user's expression packages in a reorderable list and serves as the View half of a
 * presenter pair. onCreate reads a UserContext from the hosting activity's intent and builds the
 * presenter and an adapter over the presenter's package list; if the context is missing it
 * finishes the activity instead. onCreateView then inflates one of two layouts chosen by
 * Utils.isTB(), binds the matching views and connects their clicks to presenter handlers. It then
 * calls presenter.onCreate(). Drag reordering goes through an ItemTouchHelper whose callback hands
 * each decision to the presenter, and presenter-driven UI updates are posted to a main-looper
 * Handler.
 */
package com.alibaba.mobileim.expressionpkg.expressionpkgmanage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.expressionpkg.Injection;
import com.alibaba.mobileim.expressionpkg.utils.ActivityUtils;
import com.alibaba.mobileim.expressionpkg.utils.Utils;
import com.alibaba.mobileim.fundamental.widget.WXNetworkImageView;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.expression.R;
import com.alibaba.wxlib.util.SysUtil;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.qui.component.titlebar.CoTitleBar;
import com.taobao.qui.component.titlebar.TextAction;

public class ExpressionPkgsManagerFragment extends Fragment implements View.OnClickListener, ExpressionPkgsManagerPresenter.View{

    /**
     * Set in onAttach and cleared in onDestroy. getContext is overridden to return it, so
     * getContext, finish and the analytics calls all see null after onDestroy.
     */
    private Activity mContext;


    /**
     * Created in setupSortableRecyclerView, so startDrag only works once onCreateView has run with
     * a presenter present.
     */
    private ItemTouchHelper itemTouchHelper;
    private ItemTouchHelper.Callback mItemTouchHelperCallback;
    /**
     * Bound to the main looper, so posted view updates run on the UI thread whichever thread calls
     * the View methods below.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());


    /**
     * Which of these fields are set depends on Utils.isTB(): backBtn and sortBtn exist only in the
     * TB layout, while coTitleBar and textAction are used only in the other one.
     */
    private  ImageView backBtn;
    private  TextView sortBtn;
    RecyclerView sortableRecyclerView;

    private  TextView aliwxFirstTip;
    private  RelativeLayout loadingLayout;
    private  RelativeLayout noExpressionLayout;
    private  Button gotoDownloadBtn;
    private  ImageView emptyImage;


    private CoTitleBar coTitleBar;
    private TextAction textAction;

    /**
     * Stays null when no UserContext is found; onCreateView and onStop check for that case.
     */
    ExpressionPkgsManagerPresenter mExpressionPkgsManagerPresenter;
    ExpressionPkgsManagerAdapter expressionPkgsManagerAdapter;

    /**
     * Only read from the intent if still null, so a value set before onCreate is kept.
     */
    protected UserContext mUserContext;

    public ExpressionPkgsManagerFragment() {

    }


    public static ExpressionPkgsManagerFragment newInstance() {
        return new ExpressionPkgsManagerFragment();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // currentPage is a static field that onResume reads for the enterPage and controlClick
        // analytics calls.
        ActivityUtils.currentPage = "ExpressionPkgsManager";
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mContext = context;

    }

    @Override
    public void onStop() {
        super.onStop();
        if (mExpressionPkgsManagerPresenter != null) {
            mExpressionPkgsManagerPresenter.onStop();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Balances the enterPage call made in onResume; it is passed the activity.
        UTWrapper.leavePage(mContext);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume records a page enter plus a control click under the page name set in
        // onActivityCreated.
        UTWrapper.enterPage(mContext,ActivityUtils.currentPage);
        UTWrapper.controlClick(ActivityUtils.currentPage,"Button_管理表情");
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mUserContext == null) {
            mUserContext = getActivity().getIntent().getParcelableExtra("user_context");
        }
        if (mUserContext != null) {
            mExpressionPkgsManagerPresenter = new ExpressionPkgsManagerPresenter(Injection.provideUseCaseHandler(), mUserContext);
            expressionPkgsManagerAdapter = new ExpressionPkgsManagerAdapter(mExpressionPkgsManagerPresenter.getmExpressionPkgs(), mContext, mExpressionPkgsManagerPresenter);

            mExpressionPkgsManagerPresenter.initView(this,expressionPkgsManagerAdapter);
        }else{
            // Without a user context no presenter exists, so the activity is closed and
            // onCreateView returns null.
            getActivity().finish();
        }

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mExpressionPkgsManagerPresenter == null) {
            return null;
        }
        View root = null;
        // The TB layout carries its own back and sort buttons; the other layout uses a CoTitleBar.
        // Every later view lookup and listener branches the same way.
        if(Utils.isTB()) {
            root = inflater.inflate(R.layout.aliwx_expression_manager_fragment_st, container, false);
        }else{
            root = inflater.inflate(R.layout.aliwx_expression_manager_fragment, container, false);
        }

        // Views must be bound before the list setup and listeners below, since both read these
        // fields.
        allFindViewById(root);
        setupSortableRecyclerView();

        if(Utils.isTB()) {
            backBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    mExpressionPkgsManagerPresenter.handleBackBtnClick();
                }
            });
            sortBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    mExpressionPkgsManagerPresenter.handleSortBtnClick();
                }
            });
        }else{
            coTitleBar.setTitle("我的表情");
            coTitleBar.setBackActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mExpressionPkgsManagerPresenter.handleBackBtnClick();
                }
            });
            // In the non-TB layout the sort control is a title-bar text action. sortBtnSetText and
            // sortBtnSetTextColor later update this object instead of sortBtn.
            textAction = new TextAction("排序");
            textAction.setActionListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mExpressionPkgsManagerPresenter.handleSortBtnClick();
                }
            });
            coTitleBar.addRightAction(textAction);
        }
        // In the TB layout this button has id uik_errorButtonPos and otherwise
        // aliwx_goto_download; onClick accepts both.
        gotoDownloadBtn.setOnClickListener(this);

        if(!Utils.isTB()) {
            gotoDownloadBtn.setBackgroundColor(getResources().getColor(mExpressionPkgsManagerPresenter.getDownloadButtonBackgroundColorId()));
        }


        emptyImage.setImageResource(mExpressionPkgsManagerPresenter.getEmptyImageResId());
        // Called last, after the adapter is attached and all views are bound, so the View methods
        // it may reach find their fields set.
        mExpressionPkgsManagerPresenter.onCreate();


        return root;
    }

    private void allFindViewById(View root) {
        sortableRecyclerView = ((RecyclerView) root.findViewById(R.id.sort_recyclerView));
        aliwxFirstTip = ((TextView) root.findViewById(R.id.aliwx_first_tip));
        loadingLayout = ((RelativeLayout) root.findViewById(R.id.aliwx_loading_layout));
        noExpressionLayout = ((RelativeLayout) root.findViewById(R.id.aliwx_no_expression_layout));

        if(Utils.isTB()) {
            backBtn = ((ImageView) root.findViewById(R.id.back_btn));
            sortBtn = ((TextView) root.findViewById(R.id.sort_btn));
            gotoDownloadBtn = ((Button) root.findViewById(R.id.uik_errorButtonPos));

            TextView hintText = ((TextView) root.findViewById(R.id.hint_text));
            TextView hintText2 = ((TextView) root.findViewById(R.id.hint_text_2));
            TextView errorButton = ((TextView) root.findViewById(R.id.uik_errorButtonPos));
            emptyImage = ((WXNetworkImageView) root.findViewById(R.id.hint_image));

            // The TB empty-state texts are only replaced when all four views are found in the
            // inflated layout.
            if(hintText != null && hintText2 != null && errorButton!= null&&emptyImage !=null){
                hintText.setText(SysUtil.getApplication().getString(R.string.uik_error_title_3));
                hintText2.setText(SysUtil.getApplication().getString(R.string.uik_error_subtitle_3));
                errorButton.setText(SysUtil.getApplication().getString(R.string.uik_button_text_3));
            }
        }else{

            coTitleBar = ((CoTitleBar) root.findViewById(R.id.cotitle));
            gotoDownloadBtn = ((Button) root.findViewById(R.id.aliwx_goto_download));
            emptyImage = ((ImageView) root.findViewById(R.id.aliwx_expression_empty_face));

        }
    }


    private void setupSortableRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        sortableRecyclerView.setLayoutManager(layoutManager);
        sortableRecyclerView.setAdapter(expressionPkgsManagerAdapter);

        // Every drag decision is delegated to the presenter; this callback only adapts
        // ItemTouchHelper to it.
        mItemTouchHelperCallback = new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                // Long-press dragging is off, so a drag starts only when the presenter calls
                // startDrag with a holder.
                return false;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return mExpressionPkgsManagerPresenter.getgetMovementFlags(this, recyclerView, viewHolder);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                return mExpressionPkgsManagerPresenter.onMove(recyclerView, source, target);
            }

            // Swipes have no effect here; whether a swipe can start at all depends on the flags
            // the presenter returns.
            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // The base class runs first for selection handling, then the presenter reacts to
                // the new action state.
                super.onSelectedChanged(viewHolder, actionState);
                mExpressionPkgsManagerPresenter.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                mExpressionPkgsManagerPresenter.clearView(recyclerView, viewHolder);
            }
        };
        itemTouchHelper = new ItemTouchHelper(mItemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(sortableRecyclerView);
    }

    @Override
    public void vibrate(int milliseconds) {
        // Uses the overridden getContext, so this fails once mContext has been cleared in
        // onDestroy.
        Vibrator vib = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);

    }

    @Override
    public void startDrag(ExpressionPkgsManagerAdapter.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    public void finish() {
        mContext.finish();
    }

    @Override
    public void sortBtnSetText(final String text) {
        // The TB branch writes to sortBtn and the other to textAction, matching the layout picked
        // in onCreateView.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if(Utils.isTB()) {
                    sortBtn.setText(text);
                }else{
                    textAction.setText(text);
                }
            }
        });
    }

    @Override
    public Context getContext() {
        return mContext;
    }

    @Override
    public void firstTipSetText(final String text) {

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                aliwxFirstTip.setText(text);
            }
        });

    }

    @Override
    public void sortBtnSetTextColor(final int color) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                 if(Utils.isTB()) {
                     sortBtn.setTextColor(color);
                 }else{
                     textAction.setTextColor(color);
                 }
            }
        });
    }

    @Override
    public void showLoadingLayout() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });

    }

    @Override
    public void hideLoadingLayout() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        });

    }

    @Override
    public void showNoExpressionLayout() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Empty state: the list and first tip are hidden, and the sort control is disabled
                // and labelled with the same done text the presenter may set.
                noExpressionLayout.setVisibility(View.VISIBLE);
                sortableRecyclerView.setVisibility(View.GONE);
                aliwxFirstTip.setVisibility(View.GONE);

                if(Utils.isTB()) {
                    sortBtn.setEnabled(false);
                    sortBtn.setText("完成");
                }else{
                    textAction.setEnabled(false);
                    textAction.setText("完成");
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Library resource ids are not constant, so no switch here
        int id = v.getId();
        // Ids are compared rather than switched on, and both layouts' download button ids lead to
        // the same presenter handler.
        if (id == R.id.aliwx_goto_download || id == R.id.uik_errorButtonPos) {
            mExpressionPkgsManagerPresenter.handleGotoDownloadBtnClick();
        }
    }

}
