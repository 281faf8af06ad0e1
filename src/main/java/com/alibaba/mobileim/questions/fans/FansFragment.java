/*
 * Shows a three-column grid of one user's fans and sends paging, follow and navigation requests to
 * a FansContract.Presenter. onAttach prepares the image loader and reads the signed-in user's id;
 * onCreateView builds the grid and asks for the first page. onCreateView calls mPresenter without
 * a null check, so setPresenter must run before the view is created. The adapter keeps a footer
 * marker as its last item; a touch listener stretches that footer on upward drags once showNoMore
 * has allowed it, and shrinks it back on release.
 */
package com.alibaba.mobileim.questions.fans;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.alibaba.android.volley.toolbox.Volley;
import com.alibaba.mobileim.R;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.fundamental.widget.WxCustomNetworkImageView;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;
import com.alibaba.mobileim.gingko.utility.CommonUtil;
import com.alibaba.mobileim.gingko.utils.CustomImageLoader;
import com.alibaba.mobileim.questions.base.domain.entity.getfanlist.User;
import com.alibaba.mobileim.questions.recyclerview.RecyclerViewBottomListener;
import com.alibaba.mobileim.questions.recyclerview.RecyclerViewFooter;
import com.alibaba.mobileim.questions.recyclerview.RecyclerViewHeader;
import com.alibaba.mobileim.utility.Constants;
import com.alibaba.mobileim.utility.IMImageCache;
import com.alibaba.mobileim.utility.NotificationUtils;
import com.alibaba.mobileim.utility.PrefsTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays a grid of a user's fans.
 */
public class FansFragment extends Fragment implements View.OnClickListener, FansContract.View {

    /**
     * Argument key for the user whose fans are listed; onCreateView reads it, and an absent key
     * yields 0.
     */
    public static final String USER_ID = "userId";

	private TextView mTitleBack;
	private TextView mTitleText;
    private TextView mTitleButton;
    private RecyclerView recyclerView;
	private FansAdapter mAdapter;
    private View mEmptyLayout;
    private TextView mEmptyText;

    /**
     * Boxed so that null means no account was found in onAttach; compared with each fan's id to
     * hide the follow button on the user's own entry.
     */
    private Long myselfId;
    /**
     * Stays 0 when the fragment has no arguments.
     */
    private long mUserId = 0;
    private RequestQueue mQueue;
    private CustomImageLoader mImageLoader;

    /**
     * Set by the adapter each time it inflates a footer, so it refers to the most recent one; the
     * touch listener resizes it.
     */
    private View footerView;
    /**
     * One trailing footer item, matching the single RecyclerViewFooter added in onCreateView.
     */
    private static final int FOOTER_COUNT = 1;
    private static final float MAX_FOOTER_HEIGHT_IN_DP = 80.0f;
    /**
     * Set only by showNoMore and never cleared here; while false, drags leave the footer's height
     * untouched.
     */
    private boolean canShowNoMore = false;

    public static final int COLUMN_NUMBER = 3;
    private FansContract.Presenter mPresenter;

	@Override
	public void setPresenter(FansContract.Presenter presenter) {
		mPresenter = presenter;
	}

	public static FansFragment newInstance() {
        Bundle args = new Bundle();
		FansFragment fragment = new FansFragment();
        fragment.setArguments(args);
        return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Registers only when a presenter is already set; onDestroy unregisters under the same
        // condition.
        if (mPresenter != null) {
            mPresenter.registerEventBus();
        }
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.unregisterEventBus();
        }
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // A new Volley queue per attach, stopped and dropped in onDetach.
        RequestQueue queue = Volley.newRequestQueue(IMChannel.getApplication());
        mQueue = queue;
        IMImageCache cache = IMImageCache.findOrCreateCache(IMChannel.getApplication(), Constants.imageRootPath);
        mImageLoader = new CustomImageLoader(queue, cache);
        // With zero batching delay, the loader delivers image responses without waiting to group
        // them.
        mImageLoader.setBatchedResponseDelay(0);

        IWangXinAccount iWangXinAccount = WangXinApi.getInstance().getAccount();
        if (iWangXinAccount != null) {
            String valueSuffix = AccountUtils.getShortUserID(iWangXinAccount.getLid());
            // The id comes from preferences keyed by "AccountLongId_" plus the short user id,
            // defaulting to 0; with no account, myselfId keeps its earlier value, which is null
            // for a new fragment.
            myselfId = PrefsTools.getLongPrefs(IMChannel.getApplication(), "AccountLongId_" + valueSuffix, 0l);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every resume, not just the first, so the presenter restarts each time the screen
        // returns.
        if(mPresenter != null){
            mPresenter.start();
        }
    }

	@Nullable
	@Override
	public android.view.View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		android.view.View root = inflater.inflate(R.layout.fragment_fans, container, false);

		recyclerView = (RecyclerView) root.findViewById(R.id.list);

        mTitleBack = (TextView) root.findViewById(R.id.title_back);
        mTitleBack.setOnClickListener(this);

        mTitleButton = (TextView) root.findViewById(R.id.title_button);
		mTitleText = (TextView) root.findViewById(R.id.title_text);

        mEmptyLayout = root.findViewById(R.id.empty_layout);
        mEmptyText = (TextView) root.findViewById(R.id.empty_text);

		// The list starts with only the footer, so addList always inserts fans before it.
		List list = new ArrayList<>();
        list.add(new RecyclerViewFooter());
		mAdapter = new FansAdapter(list);
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), COLUMN_NUMBER);
        // With three columns, each fan takes one span and the footer (type 1001) takes all three,
        // giving it a full-width row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the footer row (view type 1001) spans the whole width
                if(recyclerView.getAdapter().getItemViewType(position) == 1001) {
                    return gridLayoutManager.getSpanCount();
                }
                return 1;
            }
        });
		recyclerView.setLayoutManager(gridLayoutManager);

		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
				super.onDrawOver(c, parent, state);

				// Dividers are inset 5dp from each side of the list.
				int left = parent.getLeft() + CommonUtil.dip2px(getActivity(), 5);
				int right = parent.getRight() - CommonUtil.dip2px(getActivity(), 5);

				// The loop stops one short, so the last attached child gets no divider; each other
				// child gets a 1dp line drawn just under its bottom edge.
				for (int i = 0; i < parent.getChildCount() - 1; i++) {
					View view = parent.getChildAt(i);

					int top = view.getBottom();
					int bottom = view.getBottom() + CommonUtil.dip2px(getActivity(), 1);

					Drawable divider = getResources().getDrawable(R.drawable.fans_item_decoration_bg);
					divider.setBounds(left, top, right, bottom);
					divider.draw(c);
				}
			}

			@Override
			public void getItemOffsets(Rect outRect, android.view.View view, RecyclerView parent, RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				// Each item gets 1dp of space above it.
				outRect.set(0, CommonUtil.dip2px(getActivity(), 1), 0, 0);
			}
		});

        // The listener only watches gestures; onInterceptTouchEvent always returns false, so
        // scrolling is never taken over.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            private float originY = 0;
            private float yChanged = 0;

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        originY = e.getRawY();
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        // Negative means the finger moved up since ACTION_DOWN.
                        yChanged = e.getRawY() - originY;
                        if (!canShowNoMore) {
                            break;
                        }
                        if (yChanged < 0 && footerView != null) {
                            // The growth is a third of the whole drag since ACTION_DOWN, added on
                            // every move event, so it speeds up: 30px up adds 10, then 60px up
                            // adds 20 more. The cap is checked before adding, so the final height
                            // can overshoot it.
                            float changed = Math.abs(yChanged) / 3.0f;
                            ViewGroup.LayoutParams params = footerView.getLayoutParams();
                            if (params.height < CommonUtil.dip2px(getActivity(), MAX_FOOTER_HEIGHT_IN_DP)) {
                                params.height += changed;
                                footerView.setLayoutParams(params);
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        originY = 0;
                        yChanged = 0;

                        if (!canShowNoMore || footerView == null) {
                            break;
                        }

                        final ViewGroup.LayoutParams params = footerView.getLayoutParams();
                        // Animates a value from 0 to the stretched height and sets height to
                        // originHeight minus it, shrinking the footer to 0; duration is two thirds
                        // of a millisecond per pixel, so 150px collapses over 100ms.
                        final int originHeight = params.height;
                        if (originHeight > 0) {
                            ValueAnimator animator = ValueAnimator.ofInt(0, params.height);
                            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator animation) {
                                    ViewGroup.LayoutParams params = footerView.getLayoutParams();
                                    Integer value = (Integer) animation.getAnimatedValue();
                                    params.height = originHeight - value;
                                    footerView.setLayoutParams(params);
                                }
                            });
                            footerView.setLayoutParams(params);
                            animator.setDuration(originHeight * 2 / 3);
                            animator.start();
                        }
                        break;
                    }
                    default:
                        break;
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

		// onAttach runs before this, so myselfId is already read here. It stays null when there
		// is no account, and the presenter then gets 0.
		mPresenter.setMySelfId(myselfId != null ? myselfId : 0L);
		// The adapter is set after the layout manager and decoration are in place.
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(mAdapter);

        // newInstance sets an empty Bundle, but the activity replaces it with the intent extras,
        // which may be null.
        if(getArguments() != null){
            mUserId = getArguments().getLong(USER_ID);
        }

        recyclerView.addOnScrollListener(new RecyclerViewBottomListener(FOOTER_COUNT) {
            @Override
            public void onBottom() {
                // Pages are requested only while the empty layout is GONE, so paging stops once
                // showEmptyView has shown it.
                if (mEmptyLayout != null && mEmptyLayout.getVisibility() == android.view.View.GONE) {
                    mPresenter.getMorePageFans(mUserId);
                }
            }
        });

        // The first page is requested each time the view is created, including after the view is
        // rebuilt.
        mPresenter.getFirstPageFans(mUserId);

		return root;
	}

    @Override
    public void setTitle(String titleText) {
        if (mTitleText != null) {
            mTitleText.setText(titleText);
        }
    }

    @Override
	public void addFanList(List fanList) {
		if (mAdapter != null) {
            mAdapter.addList(fanList);
			// Each change rebinds the whole grid, footer included.
			mAdapter.notifyDataSetChanged();
		}
	}

    @Override
    public void replaceFanList(List fanList) {
        if (mAdapter != null) {
            mAdapter.replaceList(fanList);
            mAdapter.notifyDataSetChanged();
        }
    }

	@Override
	public void showMsg(String msg) {
        NotificationUtils.showToast(msg);
	}

    @Override
    public void showMsg(@StringRes int id) {
        // Needs a live activity to resolve the string, unlike the String overload above.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        NotificationUtils.showToast(getActivity().getString(id));
    }

    @Override
    public void showEmptyView() {
        if (mEmptyLayout != null) {
            mEmptyLayout.setVisibility(android.view.View.VISIBLE);
        }
    }

    @Override
    public void showNoMore() {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager)recyclerView.getLayoutManager();
            int firstIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            // Stretching is enabled only when the grid is scrolled past its first item; at the top
            // (index 0), or when no item is fully visible (-1), the flag stays unchanged.
            if (firstIndex > 0) {
                canShowNoMore = true;
            }
        }
    }

    @Override
    public void onClick(android.view.View v) {
        switch (v.getId()) {
            case R.id.title_back: {
                getActivity().onBackPressed();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Holds User items and marker objects: a RecyclerViewFooter last and, if present, a
     * RecyclerViewHeader first.
     */
    class FansAdapter extends RecyclerView.Adapter {
		private List fanList = new ArrayList();

		public FansAdapter(List fanList) {
			// Keeps the caller's list object itself, so the list from onCreateView and this
			// adapter's data are the same object.
			this.fanList = fanList;
		}

		public void addList(List addList) {
			if (addList != null) {
                // Keeps the footer last: [footer] plus [a, b] becomes [a, b, footer]. A null list
                // is ignored.
                boolean isLoadViewShow = !fanList.isEmpty() && fanList.get(fanList.size() - 1) instanceof RecyclerViewFooter;
                if (isLoadViewShow) {
                    fanList.addAll(fanList.size() - 1, addList);
                } else {
                    fanList.addAll(addList);
                }
			}
		}

        public void replaceList(List replaceList) {
            if (replaceList != null && fanList != null) {
                // Markers are noted before clearing and re-added as new objects, so [header, a,
                // footer] replaced with [x] becomes [header, x, footer].
                boolean header = !fanList.isEmpty() && fanList.get(0) instanceof RecyclerViewHeader;
                boolean footer = !fanList.isEmpty() && fanList.get(fanList.size() - 1) instanceof RecyclerViewFooter;

                fanList.clear();
                if (header) {
                    fanList.add(new RecyclerViewHeader());
                }
                fanList.addAll(replaceList);
                if (footer) {
                    fanList.add(new RecyclerViewFooter());
                }
            }
        }

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder view;
            // Type 1001 marks the footer; any other type gets a fan cell.
            if (viewType == 1001) {
                footerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_question_footer_item, parent, false);
                view = new FansFooterViewHolder(footerView);
            } else {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_fans_item, parent, false);
                view = new FansViewHolder(v);
            }
			return view;
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof FansViewHolder) {
                final User user = (User) fanList.get(position);
                if (user != null) {

					android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
						@Override
						public void onClick(android.view.View arg0) {
							mPresenter.openUserDetail(getActivity(), user.getUserId());
						}
					};
					holder.itemView.setOnClickListener(clickListener);

                    // Compares the ids as numbers; INVISIBLE hides the button on the user's own
                    // entry but keeps its space, so cells stay aligned.
                    if (myselfId != null && user.getUserId() - myselfId == 0) {
                        ((FansViewHolder)holder).favorButton.setVisibility(android.view.View.INVISIBLE);
                    } else {
                        ((FansViewHolder)holder).favorButton.setVisibility(android.view.View.VISIBLE);
                    }

                    ((FansViewHolder)holder).icon.setImageUrlEnabled(user.getAvater(), mImageLoader);
                    ((FansViewHolder)holder).icon.setDefaultImageResId(R.drawable.head_default);

                    ((FansViewHolder)holder).iconBg.setImageResource(R.drawable.fans_icon_bg);

                    ((FansViewHolder)holder).nick.setText(user.getUserNick());

                    // A followed fan shows the icon background and the followed label; otherwise
                    // the background is removed from layout and the follow label is shown.
                    if (user.getIsFavor()) {
                        ((FansViewHolder)holder).iconBg.setVisibility(android.view.View.VISIBLE);
                        ((FansViewHolder)holder).favorButton.setText(getString(R.string.question_favored));
                        ((FansViewHolder)holder).favorButton.setBackgroundResource(R.drawable.fans_favored_bg);
                    } else {
                        ((FansViewHolder)holder).iconBg.setVisibility(android.view.View.GONE);
                        ((FansViewHolder)holder).favorButton.setText(getString(R.string.question_favor_ta));
                        ((FansViewHolder)holder).favorButton.setBackgroundResource(R.drawable.fans_favor_bg);
                    }

                    ((FansViewHolder)holder).favorButton.setOnClickListener(new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(android.view.View v) {
                            // The choice uses the flag on the User bound to this cell at click
                            // time, so the label only changes when new data is bound.
                            if (user.getIsFavor()) {
                                mPresenter.disfavorFans(user.getUserId());
                            } else {
                                mPresenter.favorFans(user.getUserId());
                            }
                        }
                    });
				}
			}
		}

		@Override
		public int getItemCount() {
			return fanList != null? fanList.size() : 0;
		}

        @Override
        public int getItemViewType(int position) {
            // Items other than the footer use the default view type, 0.
            return fanList.get(position) instanceof RecyclerViewFooter ? 1001 : super.getItemViewType(position);
        }

        /**
         * Looks the child views up once per cell so binding does not search the layout again.
         */
        class FansViewHolder extends RecyclerView.ViewHolder {
            ImageView iconBg;
			WxCustomNetworkImageView icon;
            TextView nick;
            TextView favorButton;
			public FansViewHolder(android.view.View itemView) {
				super(itemView);
                iconBg = (ImageView) itemView.findViewById(R.id.icon_bg);
				icon = (WxCustomNetworkImageView) itemView.findViewById(R.id.icon);
                nick = (TextView) itemView.findViewById(R.id.nick);
                favorButton = (TextView) itemView.findViewById(R.id.favor_button);
			}
		}

        class FansFooterViewHolder extends RecyclerView.ViewHolder {
            public FansFooterViewHolder(android.view.View itemView) {
                super(itemView);
            }
        }
	}
}
