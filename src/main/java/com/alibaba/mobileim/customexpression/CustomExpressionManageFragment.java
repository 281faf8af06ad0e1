/*
 * Shows one expression package's custom expressions in a four-column grid and hands data,
 * selection, reordering and saving to a presenter built in onCreate. The adapter and presenter
 * share the presenter's expression list. A title-bar action toggles a management mode. In that
 * mode taps select items, and the bottom bar's move and delete actions act on the selection and
 * then leave the mode. Outside it, tapping position 0 opens a picture picker whose result returns
 * through onActivityResult, and a long press shows a preview popup and starts a drag. Stopping a
 * scroll at the end loads more, and onPause writes the sorted order to the database.
 */
package com.alibaba.mobileim.customexpression;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.expressionpkg.base.domain.model.Expression;
import com.alibaba.mobileim.expressionpkg.utils.ExpressionPkgManager;
import com.alibaba.mobileim.ui.multi.lightservice.MultiPickGalleryActivity;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.mobileim.xplugin.expressionpkg.XExpressionPkgKitImpl;
import com.alibaba.mobileim.xplugin.expressionpkg.interfacex.IXExpressionPreViewPopView;
import com.alibaba.sdk.android.expression.R;
import com.alibaba.wxlib.util.ut.UTWrapper;
import com.taobao.qui.component.titlebar.CoTitleBar;
import com.taobao.qui.component.titlebar.TextAction;

import java.util.ArrayList;

/**
 * Implements the presenter's ActivityView so the presenter can call back into
 * updateExpressionCount and dismissPopupWindow.
 */
public class CustomExpressionManageFragment extends Fragment implements View.OnClickListener,
		CustomExpressionManagePresenter.ActivityView, OnRecyclerViewItemClickListener, OnRecyclerViewItemLongClickListener {
	public static final String PAGE_NAME = "Expression_AddedPage";
	private RecyclerView mGridView;
	private TextView mMoveTextView;
	/**
	 * The title bar's right action. Its label switches between the manage and cancel strings, and
	 * it is enabled only while the expression count is above zero.
	 */
	TextAction textAction = new TextAction(R.string.manage_custom_expression);
	private TextView mDeleteTextView;

	private LinearLayout mHintLayout;
	private LinearLayout mManageLayout;
    private View mDivider;

	private CustomExpressionManagePresenter mPresenter;
	private CustomExpressionManageAdapter mAdapter;
	/**
	 * The one management-mode flag. Each assignment in this class is followed by updateManageMode,
	 * which copies it into the presenter and the adapter so all three agree.
	 */
	private boolean mIsManagementMode;
	private CoTitleBar coTitleBar;
	private View mView;
    private UserContext mUserContext;

	private ItemTouchHelper mItemTouchHelper;
	/**
	 * Created lazily on the first long press and null until then, so dismissPopupWindow and the
	 * touch listener check for null.
	 */
	private IXExpressionPreViewPopView mPreViewPopView;

	private ItemTouchHelper.Callback mItemTouchCallback;

    /**
     * The arguments bundle stays empty. The real inputs are read from the host activity's intent
     * in onCreate.
     */
    public static CustomExpressionManageFragment newInstance() {
        Bundle args = new Bundle();
        CustomExpressionManageFragment fragment = new CustomExpressionManageFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The user context and package id come from the activity intent, and packageId falls back
        // to 1001 when missing. The presenter is built first because the adapter is given the
        // presenter's list, and init then ties the presenter to this view and the adapter.
        mUserContext = getActivity().getIntent().getParcelableExtra("user_context");
        long packageId = getActivity().getIntent().getLongExtra("packageId", 1001L);
        mPresenter = new CustomExpressionManagePresenter(getActivity(), mUserContext, packageId);
        mAdapter = new CustomExpressionManageAdapter(getActivity(), mPresenter.getExpressionList());
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemLongClickListener(this);
        mPresenter.init(this, mAdapter);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.aliwx_expresssion_custom_expression_manage_activity, container, false);
        // initView runs findAllViews, which assigns mGridView, so it must come before
        // setupRecyclerView.
        initView();
        setupRecyclerView();
        return mView;
    }

    private void findAllViews() {
        coTitleBar = (CoTitleBar) mView.findViewById(R.id.cotitle);
        mGridView = (RecyclerView) mView.findViewById(R.id.grid_view_layout);
        mHintLayout = (LinearLayout) mView.findViewById(R.id.custom_expression_hint);
        mDivider = mView.findViewById(R.id.divider);
        mManageLayout = (LinearLayout) mView.findViewById(R.id.manage_layout);
        mMoveTextView = (TextView) mView.findViewById(R.id.move_to_first);
        mDeleteTextView = (TextView) mView.findViewById(R.id.delete);
    }

    private void initView() {
        findAllViews();
        updateTitleText();
        textAction.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsManagementMode = !mIsManagementMode;
                updateManageMode();
                // Analytics are logged only when entering management mode, not when cancelling it.
                if (mIsManagementMode)
                    UTWrapper.controlClick("", "Expression_AddedExpression_Manage");
            }
        });
        coTitleBar.addRightAction(textAction);
        // When the channel reports app id 3, the title bar gets a white background and the normal
        // line color for its divider.
        if (3 == IMChannel.getAppId()) {
            coTitleBar.setBackgroundColor(getResources().getColor(R.color.aliwx_white));
            coTitleBar.setDividerColor(getResources().getColor(R.color.qui_line_normal));
        }
        // Applies the initial mode, which is false, so the manage bar and divider are hidden and
        // the hint is shown.
        updateManageMode();
        mMoveTextView.setOnClickListener(this);
        mDeleteTextView.setOnClickListener(this);
    }

    private void setupRecyclerView() {
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
        mGridView.setLayoutManager(layoutManager);
        mGridView.addItemDecoration(new CustomExpressionItemDecoration());
        mGridView.setAdapter(mAdapter);
        ((SimpleItemAnimator) mGridView.getItemAnimator()).setSupportsChangeAnimations(false);
        mGridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Lifting the finger hides the preview opened by a long press. Returning false
                // leaves the event to the RecyclerView and the ItemTouchHelper.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (mPreViewPopView != null && mPreViewPopView.isShowing()) {
                        dismissPopupWindow();
                    }
                }
                return false;
            }
        });

        mGridView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //判断是否是加载更多
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && layoutManager.findLastVisibleItemPosition() >= layoutManager.getItemCount() - 1) {
                    mPresenter.loadMoreCustomExpressions();
                }
            }
        });

        // The presenter decides which items may move and performs each move. onSwiped does
        // nothing, so a swipe changes no data.
        mItemTouchCallback = new ItemTouchHelper.Callback() {

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return mPresenter.getMovementFlags(this, recyclerView);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return mPresenter.onMove(recyclerView, viewHolder, target);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }
        };
        // Attached once here. onItemLongClick relies on it through startDrag.
        mItemTouchHelper = new ItemTouchHelper(mItemTouchCallback);
        mItemTouchHelper.attachToRecyclerView(mGridView);
    }


	private void updateTitleText() {
		int number = mPresenter.getExpressionCount();
        // The package name is used as a format pattern, with the current count as its argument.
        coTitleBar.setTitle(String.format(mPresenter.getPackageName(), number));
		if (number > 0) {
			textAction.setEnabled(true);
		} else {
			textAction.setEnabled(false);
		}
	}

	/**
	 * With 3 selected, the label is delete_expression formatted with 3. With none selected, it is
	 * the plain delete string.
	 */
	private void updateDeleteText() {
		int number = mPresenter.getSelectedExpressions().size();
		if (number > 0) {
			mDeleteTextView.setText(String.format(getString(R.string.delete_expression), number));
		} else {
			mDeleteTextView.setText(getString(R.string.delete));
		}
	}

	private void updateManageMode() {
		// The flag is pushed into the presenter and the adapter before the layout changes, so the
		// grid and the selection logic switch together.
		mPresenter.setManagementMode(mIsManagementMode);
		mAdapter.setManagementMode(mIsManagementMode);
        if (mIsManagementMode) {
			mDivider.setVisibility(View.VISIBLE);
			mManageLayout.setVisibility(View.VISIBLE);
			mHintLayout.setVisibility(View.GONE);
			// The bottom bar is refreshed only on entering the mode, because it is hidden
			// otherwise.
			updateManageView();
			textAction.setText(getResources().getString(R.string.aliwx_cancel));
		} else {
			mDivider.setVisibility(View.GONE);
			mManageLayout.setVisibility(View.GONE);
			mHintLayout.setVisibility(View.VISIBLE);
			textAction.setText(getResources().getString(R.string.manage_custom_expression));
		}
	}

    private void updateManageView() {
        // With a selection, both actions take the customizer's text color and become clickable.
        // With none, they turn grey and stop taking clicks. The delete label is refreshed in both
        // cases.
        if (mPresenter.getSelectedExpressions().size() > 0) {
            mMoveTextView.setTextColor(getResources().getColor(ExpressionPkgManager.getInstance().getExpressionPkgCustomizer().getCustomExpressionManageTextColorResId()));
            updateDeleteText();
            mDeleteTextView.setTextColor(getResources().getColor(ExpressionPkgManager.getInstance().getExpressionPkgCustomizer().getCustomExpressionManageTextColorResId()));
            mMoveTextView.setClickable(true);
            mDeleteTextView.setClickable(true);
        } else {
            mMoveTextView.setTextColor(getResources().getColor(R.color.aliwx_cccccc));
            mDeleteTextView.setTextColor(getResources().getColor(R.color.aliwx_cccccc));
            updateDeleteText();
            mMoveTextView.setClickable(false);
            mDeleteTextView.setClickable(false);
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		UTWrapper.enterPage(getActivity(), PAGE_NAME);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		UTWrapper.leavePage(getActivity());
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.title_back) {
            getActivity().finish();

		} else if (i == R.id.title_right) {
			// Same toggle as the title action's listener in initView.
			mIsManagementMode = !mIsManagementMode;
			updateManageMode();
			if (mIsManagementMode)
				UTWrapper.controlClick("", "Expression_AddedExpression_Manage");

		} else if (i == R.id.move_to_first) {
			UTWrapper.controlClick("", "Expression_AddedExpression_MoveToFront");
			// The presenter reorders its cached list, and then management mode is left. The order
			// reaches the database in onPause.
			mPresenter.sortExpressionListInCache();
			mIsManagementMode = false;
			updateManageMode();

		} else if (i == R.id.delete) {
			UTWrapper.controlClick("", "Expression_AddedExpression_Delete");
			// Deleting changes the count, so the title is refreshed before leaving management
			// mode.
			mPresenter.deleteExpressions();
			updateTitleText();
			mIsManagementMode = false;
			updateManageMode();

		}
	}

	@Override
	public void updateExpressionCount() {
		updateTitleText();
	}

	@Override
	public void dismissPopupWindow() {
		if (mPreViewPopView != null)
			mPreViewPopView.dismiss();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 903 is the request code used when the picker is started in onItemClick, and the picker
        // returns its chosen paths under "result_list".
        if (requestCode == 903 && data != null) {
            ArrayList<String> picPaths = data.getStringArrayListExtra("result_list");
            mPresenter.saveLocalPicsAsExpressions(picPaths);
        }
	}

	@Override
	public void onPause() {
		// Saves the order before super.onPause, so reorders from dragging or move-to-first are
		// stored whenever the fragment pauses.
		mPresenter.saveSortedExpressionsToDB();
		super.onPause();
	}

	@Override
	public void onItemClick(View view, int position) {
		final CustomExpressionManageAdapter.ViewHolder viewHolder = (CustomExpressionManageAdapter.ViewHolder) view.getTag();
		// The position argument is replaced by the holder's current layout position taken from the
		// view's tag.
		position = viewHolder.getLayoutPosition();
		// 编辑状态下的点击
        if (mIsManagementMode) {
			mPresenter.setSelectState(position);
			updateManageView();
		} else {
			// Outside management mode, only position 0 reacts to a tap, acting as the add tile.
			// Below 1000 expressions it opens the picker for at most 9 pictures; at 1000 or more
			// it shows a toast instead.
			if (position == 0) {
				if (mPresenter.getExpressionCount() < 1000) {
                    Intent intent = new Intent(getActivity(), MultiPickGalleryActivity.class);
                    intent.putExtra("maxCount", 9);
                    intent.putExtra("max_toast", "最多选择" + 9 + "张图片");
                    intent.putExtra("user_context", mUserContext);
                    intent.setAction("add_custom_expression_action");
                    getActivity().startActivityForResult(intent, 903);
				} else {
					IMNotificationUtils.getInstance().showToast(getActivity(), "最多只能添加1000个表情");
				}
			}
		}
	}

	@Override
	public void onItemLongClick(View view, int position) {
        if (!mIsManagementMode) {
			// The popup is built on the first long press and reused after that.
			if (mPreViewPopView == null)
				mPreViewPopView = new XExpressionPkgKitImpl().getExpressionPreViewPopView(getActivity());
			final CustomExpressionManageAdapter.ViewHolder viewHolder = (CustomExpressionManageAdapter.ViewHolder) view.getTag();
			// The expression is looked up by layout position, and its dynamic path is passed as
			// both arguments to show. A null entry dismisses any open preview instead.
			Expression expression = mPresenter.getExpressionList().get(viewHolder.getLayoutPosition());
			if (expression != null) {
				mPreViewPopView.show(expression.getDynamicPath(), expression.getDynamicPath(), view);
			} else {
				mPreViewPopView.dismiss();
			}
			// A drag starts on every long press outside management mode, even when no preview was
			// shown.
			mItemTouchHelper.startDrag(viewHolder);
		}
	}

}
