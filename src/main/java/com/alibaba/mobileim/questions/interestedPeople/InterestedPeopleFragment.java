/*
 * Shows the users related to one account as a three-column grid of avatar, nick and follow-toggle
 * tiles, driven by a presenter through the contract's view callbacks. The presenter must be set
 * before the fragment is created: onCreate registers it on the event bus, and onCreateView uses it
 * without a null check to pass the own id and request the first page. The adapter keeps one footer
 * marker after all users, and a scroll listener asks the presenter for the next page when the
 * bottom is reached. Once showNoMore has armed it, a touch listener stretches the footer on upward
 * drags and animates it back to zero height on release.
 */
package com.alibaba.mobileim.questions.interestedPeople;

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

public class InterestedPeopleFragment extends Fragment implements View.OnClickListener, InterestedPeopleContract.View {

  /**
   * Argument key for the user whose list is loaded; newInstance never sets it, so mUserId stays 0
   * unless the caller adds this long to the arguments.
   */
  public static final String USER_ID = "userId";
  private static final String TAG = InterestedPeopleFragment.class.getSimpleName();
  /**
   * Matches the single RecyclerViewFooter item the adapter keeps at the end of its list.
   */
  private static final int FOOTER_COUNT = 1;
  /**
   * Cap for the stretched footer, converted to pixels with dip2px before each comparison.
   */
  private static final float MAX_FOOTER_HEIGHT_IN_DP = 80f;
  private RecyclerView recyclerView;
  private InterestedPeopleAdapter mAdapter;
  private CustomImageLoader mImageLoader;
  private TextView mTitleText, mTitleBack, mTitleButton;
  public static final int COLUMN_NUMBER = 3;
  private InterestedPeopleContract.Presenter mPresenter;
  private TextView mEmptyText;
  private View mEmptyLayout;
  /**
   * Filled in onAttach from preferences; stays 0 when there is no account or no stored value, and
   * is compared with each row's user id.
   */
  private long myselfId;
  private long mUserId = 0;
  private View footerView;
  /**
   * Set true only by showNoMore; nothing in this class sets it back to false.
   */
  private boolean canShowNoMore = false;
  private RequestQueue mRequestQueue;

  @Override
  public void setPresenter(InterestedPeopleContract.Presenter presenter) {
    mPresenter = presenter;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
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

  /**
   * An empty bundle makes getArguments non-null, so onCreateView reads USER_ID and gets the
   * default 0.
   */
  public static InterestedPeopleFragment newInstance() {
    Bundle args = new Bundle();
    InterestedPeopleFragment fragment = new InterestedPeopleFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The queue is built on the application context and kept in mRequestQueue, so onDetach can
    // stop it.
    final RequestQueue requestQueue = Volley.newRequestQueue(IMChannel.getApplication());
    mRequestQueue = requestQueue;
    IMImageCache mImageCache = IMImageCache.findOrCreateCache(IMChannel.getApplication(), Constants.imageRootPath);
    mImageLoader = new CustomImageLoader(requestQueue, mImageCache);
    mImageLoader.setBatchedResponseDelay(0);
    IWangXinAccount account = WangXinApi.getInstance().getAccount();
    if (account != null) {
      String userIdStr = AccountUtils.getShortUserID(account.getLid());
      // The preference key is built from the short form of the account's id, and the lookup falls
      // back to 0.
      myselfId = PrefsTools.getLongPrefs(IMChannel.getApplication(), "AccountLongId_" + userIdStr, 0L);
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Nulling the field makes a repeated onDetach skip the stop call.
    if (mRequestQueue != null) {
      mRequestQueue.stop();
      mRequestQueue = null;
    }
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_interested_people, container, false);
    recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
    mTitleBack = (TextView) rootView.findViewById(R.id.title_back);
    mTitleBack.setOnClickListener(this);
    mTitleButton = (TextView) rootView.findViewById(R.id.title_button);
    mTitleText = (TextView) rootView.findViewById(R.id.title_text);
    mEmptyLayout = rootView.findViewById(R.id.empty_layout);
    mEmptyText = (TextView) rootView.findViewById(R.id.empty_text);
    // The list is seeded with a footer marker, so addList and replaceList find it as the last
    // element and keep it there.
    List dataSet = new ArrayList();
    dataSet.add(new RecyclerViewFooter());
    mAdapter = new InterestedPeopleAdapter(dataSet);
    final GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), COLUMN_NUMBER);
    // Footer rows take all three spans, and user tiles take one. With seven users, the rows hold
    // 3, 3 and 1 tiles, and the footer gets a row of its own.
    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override
      public int getSpanSize(int position) {
        // the footer (view type 1001) spans the whole row
        return recyclerView.getAdapter().getItemViewType(position) == 1001 ? gridLayoutManager.getSpanCount() : 1;
      }
    });
    recyclerView.setLayoutManager(gridLayoutManager);
    recyclerView.setHasFixedSize(true);
    recyclerView.setAdapter(mAdapter);
    if (getArguments() != null) {
      mUserId = getArguments().getLong(USER_ID);
    }
    // onAttach runs before onCreateView, so myselfId is already loaded when it is handed on here.
    mPresenter.setMySelfId(myselfId);
    recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        int left = parent.getLeft() + (int) CommonUtil.dip2px(getActivity(), 5);
        int right = parent.getRight() - (int) CommonUtil.dip2px(getActivity(), 5);

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - 1; i++) {
          View v = parent.getChildAt(i);
          int top = v.getBottom();
          int bottom = top + (int) CommonUtil.dip2px(getActivity(), 1);
          Drawable mDivider = getResources().getDrawable(com.alibaba.mobileim.R.drawable.fans_item_decoration_bg);
          mDivider.setBounds(left, top, right, bottom);
          mDivider.draw(c);
        }
      }

      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.set(0, (int) CommonUtil.dip2px(getActivity(), 1), 0, 0);
      }
    });
    recyclerView.addOnScrollListener(new RecyclerViewBottomListener(FOOTER_COUNT) {
      @Override
      public void onBottom() {
        // No paging happens while the empty layout is visible, so an empty result does not trigger
        // repeated requests.
        if (mEmptyLayout != null && mEmptyLayout.getVisibility() != View.VISIBLE) {
          mPresenter.getMorePageInterested(mUserId);
        }
      }
    });
    recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
      // originY is the raw Y of the last ACTION_DOWN, and yChanged is the drag distance measured
      // from that point.
      float originY = 0, yChanged = 0;

      @Override
      public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        switch (e.getAction()) {
          case MotionEvent.ACTION_DOWN:
            originY = e.getRawY();
            break;
          case MotionEvent.ACTION_MOVE:
            yChanged = e.getRawY() - originY;
            if (canShowNoMore) {
              if (yChanged < 0 && footerView != null) {
                // Only upward drags (negative yChanged) grow the footer, by a third of the total
                // drag. yChanged is measured from the down point, not the previous move, so each
                // move event adds a third of the whole distance. A 90px drag therefore adds 30px
                // on every move event until the height passes the cap. The check comes before the
                // addition, so the last step can overshoot 80dp.
                float tmp = Math.abs(yChanged) / 3;
                ViewGroup.LayoutParams layoutParams = footerView.getLayoutParams();
                if (layoutParams.height < CommonUtil.dip2px(getActivity(), MAX_FOOTER_HEIGHT_IN_DP)) {
                  layoutParams.height += tmp;
                  footerView.setLayoutParams(layoutParams);
                }
              }
            }
            break;
          case MotionEvent.ACTION_UP:
            // Resetting here means the next gesture measures from its own ACTION_DOWN.
            originY = yChanged = 0;
            if (canShowNoMore && footerView != null) {
              ViewGroup.LayoutParams layoutParams = footerView.getLayoutParams();
              final int originHeight = layoutParams.height;
              if (footerView != null && originHeight > 0) {
                // The animator runs the offset from 0 to the stretched height and sets height =
                // originHeight - offset, shrinking the footer to zero. The duration is two thirds
                // of the height in milliseconds; for example, 120px gives 80ms.
                ValueAnimator animator = ValueAnimator.ofInt(0, layoutParams.height);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                  @Override
                  public void onAnimationUpdate(ValueAnimator animation) {
                    ViewGroup.LayoutParams layoutParams = footerView.getLayoutParams();
                    int offset = (int) animation.getAnimatedValue();
                    layoutParams.height = originHeight - offset;
                    footerView.setLayoutParams(layoutParams);
                  }
                });
                footerView.setLayoutParams(layoutParams);
                animator.setDuration(originHeight * 2 / 3);
                animator.start();
              }
            }
            break;
        }
        // Returning false means the gesture is never intercepted, so the RecyclerView still
        // scrolls normally while the footer is resized.
        return false;
      }

      @Override
      public void onTouchEvent(RecyclerView rv, MotionEvent e) {

      }

      @Override
      public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

      }
    });
    // The first page is requested as soon as the view exists; later pages come from the bottom
    // listener.
    mPresenter.getFirstPageInterested(mUserId);
    mPresenter.start();
    return rootView;
  }

  @Override
  public void setTitle(String name) {
    if (mTitleText != null) {
      mTitleText.setText(name);
    }
  }

  @Override
  public void addInterestedPeople(List userList) {
    if (userList != null && mAdapter != null) {
      mAdapter.addList(userList);
      mAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void replaceInterestedPeople(List userList) {
    if (userList != null && mAdapter != null) {
      mAdapter.replaceList(userList);
      mAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void showMsg(String msg) {
    NotificationUtils.showToast(msg);
  }

  @Override
  public void showMsg(@StringRes int strId) {
    // This overload needs the activity to resolve the string, so it does nothing once the activity
    // is gone or finishing.
    if (getActivity() != null && !getActivity().isFinishing()) {
      NotificationUtils.showToast(getActivity().getString(strId));
    }
  }


  @Override
  public void showEmptyView() {
    if (mEmptyLayout != null) {
      mEmptyLayout.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void showNoMore() {
    // The footer stretch is armed only when the first fully visible position is above 0, meaning
    // the list is scrolled past its first tile. If every tile fits on screen, position 0 stays
    // visible and no stretch is allowed.
    if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
      GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
      int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
      if (firstPosition > 0) {
        canShowNoMore = true;
      }
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.title_back:
        getActivity().onBackPressed();
        break;
    }
  }

  /**
   * One raw list holds User objects plus RecyclerViewHeader and RecyclerViewFooter markers; the
   * view type and binding are chosen by the element's class.
   */
  class InterestedPeopleAdapter extends RecyclerView.Adapter {
    private List interestedList = new ArrayList();

    public InterestedPeopleAdapter(List dataSet) {
      this.interestedList = dataSet;
    }

    public void addList(List questionDetailCommentList) {
      if (questionDetailCommentList != null) {
        // Users are inserted before a trailing footer. For example, [u1, u2, F] plus [u3] becomes
        // [u1, u2, u3, F].
        boolean containsFooter = !interestedList.isEmpty() && interestedList.get(interestedList.size() - 1) instanceof RecyclerViewFooter;
        if (containsFooter) {
          interestedList.addAll(interestedList.size() - 1, questionDetailCommentList);
        } else {
          interestedList.addAll(questionDetailCommentList);
        }
      }
    }

    public void replaceList(List questionDetailCommentList) {
      if (questionDetailCommentList != null && interestedList != null) {
        // Header and footer presence is recorded before clear(); fresh marker instances are then
        // put back at the front and end.
        boolean containsHeader = !interestedList.isEmpty() && interestedList.get(0) instanceof RecyclerViewHeader;
        boolean containsFooter = !interestedList.isEmpty() && interestedList.get(interestedList.size() - 1) instanceof RecyclerViewFooter;
        interestedList.clear();
        if (containsHeader) {
          interestedList.add(new RecyclerViewHeader());
        }
        interestedList.addAll(questionDetailCommentList);
        if (containsFooter) {
          interestedList.add(new RecyclerViewFooter());
        }
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      RecyclerView.ViewHolder viewHolder;
      if (viewType == 1001) {
        // footerView is overwritten on each footer inflation, so the touch listener resizes the
        // most recently created footer view.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_question_footer_item, parent, false);
        viewHolder = new InterestedPeopleFooterViewHolder(footerView);
      } else {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_interested_people_item, parent, false);
        viewHolder = new InterestedPeopleViewHolder(rootView);
      }
      return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      if (holder instanceof InterestedPeopleViewHolder) {
        // Every non-footer position is cast to User; a header marker at this position would fail
        // the cast.
        final User user = (User) interestedList.get(position);
        if (user != null) {
          holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              mPresenter.openUserDetail(getActivity(), user.getUserId());
            }
          });
          ((InterestedPeopleViewHolder) holder).icon.setImageUrlEnabled(user.getAvater(), mImageLoader);
          ((InterestedPeopleViewHolder) holder).icon.setDefaultImageResId(R.drawable.head_default);
          ((InterestedPeopleViewHolder) holder).nick.setText(user.getUserNick());
          // INVISIBLE rather than GONE keeps the tile's layout the same on the viewer's own row.
          if (user.getUserId().longValue() == myselfId) {
            ((InterestedPeopleViewHolder) holder).favorButton.setVisibility(View.INVISIBLE);
          } else {
            ((InterestedPeopleViewHolder) holder).favorButton.setVisibility(View.VISIBLE);
          }
          // The favor flag picks three things together: the icon ring, the button text and the
          // button background.
          if (user.getIsFavor()) {
            ((InterestedPeopleViewHolder) holder).iconBg.setVisibility(View.VISIBLE);
            ((InterestedPeopleViewHolder) holder).favorButton.setText(getString(R.string.question_favored));
            ((InterestedPeopleViewHolder) holder).favorButton.setBackgroundResource(R.drawable.fans_favored_bg);
          } else {
            ((InterestedPeopleViewHolder) holder).iconBg.setVisibility(View.GONE);
            ((InterestedPeopleViewHolder) holder).favorButton.setText(getString(R.string.question_favor_ta));
            ((InterestedPeopleViewHolder) holder).favorButton.setBackgroundResource(R.drawable.fans_favor_bg);
          }
          ((InterestedPeopleViewHolder) holder).favorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The flag is read when the click happens, so the presenter is asked for the
              // opposite of the currently bound state. The tile changes only when it is bound
              // again.
              if (user.getIsFavor()) {
                mPresenter.disfavorInterestedPeople(user.getUserId());
              } else {
                mPresenter.favorInterestedPeople(user.getUserId());
              }
            }
          });
        }
      }
    }

    @Override
    public int getItemCount() {
      // The list is created non-null and only reassigned in the constructor, so the null case is
      // reached only when a null list is passed in.
      return interestedList != null ? interestedList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
      // The value 1001 must match the span lookup and onCreateViewHolder. All other elements get
      // the default type from super.
      return interestedList.get(position) instanceof RecyclerViewFooter ? 1001 : super.getItemViewType(position);
    }

    class InterestedPeopleViewHolder extends RecyclerView.ViewHolder {
      ImageView iconBg;
      WxCustomNetworkImageView icon;
      TextView nick;
      TextView favorButton;

      public InterestedPeopleViewHolder(View itemView) {
        super(itemView);
        iconBg = (ImageView) itemView.findViewById(R.id.icon_bg);
        icon = (WxCustomNetworkImageView) itemView.findViewById(R.id.icon);
        nick = (TextView) itemView.findViewById(R.id.nick);
        favorButton = (TextView) itemView.findViewById(R.id.favor_button);
      }
    }

    class InterestedPeopleFooterViewHolder extends RecyclerView.ViewHolder {

      public InterestedPeopleFooterViewHolder(View itemView) {
        super(itemView);
      }
    }
  }
}
