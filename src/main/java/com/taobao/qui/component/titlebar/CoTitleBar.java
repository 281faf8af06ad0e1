/*
 * Provides a title bar with left, center and right panels of actions, plus a separately placed
 * title and a divider. The constructor inflates qui_title_bar and reads styled attributes for the
 * title text and color, the back button, the divider color, immersive padding and the action text
 * color. Each add method sets the action's location, applies the current action text color,
 * records the action in mActions and puts the view from buildContentView into the matching panel.
 * The remove methods undo both the list entry and the panel view. The title sits outside mActions
 * and the panels, directly in the root container, and is managed by setTitle and
 * replaceTitleAction.
 */
package com.taobao.qui.component.titlebar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taobao.qui.QuiUtils;
import com.taobao.qui.R;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * titlebar 组件
 *
 */
public class CoTitleBar extends RelativeLayout {
    /**
     * Stored in TitleBarAction.location; removeAction and removeAllActions use these values to
     * pick the panel.
     */
    public final static int LOCATION_LEFT = 1;
    public final static int LOCATION_RIGHT = 2;
    public final static int LOCATION_CENTER = 3;

    public final static int TITLE_TEXT_COLOR = Color.parseColor("#3d4145");
    public final static int ACTION_TEXT_COLOR = Color.parseColor("#5F646E");
    public final static int DIVIDER_DEF_COLOR = Color.parseColor("#dcdde3");
    public final static float DEFAULT_TITLE_SIZE = 16.f;

    /**
     * Applied to each action as it is added; setActionTextColor updates it along with every action
     * already present.
     */
    int mActionTextColor = ACTION_TEXT_COLOR;
    int mTitleTextColor = TITLE_TEXT_COLOR;

    private ViewGroup rootView;
    /**
     * Holds every action added to a panel. The title action is never in it, so action-wide color
     * changes skip the title.
     */
    private ArrayList<TitleBarAction> mActions = new ArrayList<TitleBarAction>(4);
    private LinearLayout leftPanel;
    private LinearLayout centerPanel;
    private LinearLayout rightPanel;

    /**
     * Built by buildDefaultBackAction and used by the setBackAction methods. It is cleared when
     * the action is removed, so those setters then affect nothing.
     */
    private IconAction mBackAction;
    private TitleBarAction mTitleAction;
    private View divider;

    public CoTitleBar(Context context) {
        this(context, null);
    }

    public CoTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.qui_title_bar, this, true);
        rootView = (ViewGroup) findViewById(R.id.titlebar_container);
        leftPanel = (LinearLayout) rootView.findViewById(R.id.left_panel);
        centerPanel = (LinearLayout) rootView.findViewById(R.id.center_panel);
        rightPanel = (LinearLayout) rootView.findViewById(R.id.right_panel);
        divider = rootView.findViewById(R.id.divider);
        // Uses QUI_Component_TitleBar as the fallback style, so unset attributes take that style's
        // values before the code defaults below apply.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CoTitleBar, defStyle, R.style.QUI_Component_TitleBar);
        // Keeps any background set by XML or style; only a bar without one gets the default
        // drawable.
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.qui_titlebar_bg);
        }
        String title = ta.getString(R.styleable.CoTitleBar_title_text);
        // Read before setTitle so the title TextAction is created with this color.
        mTitleTextColor = ta.getColor(R.styleable.CoTitleBar_title_text_color, TITLE_TEXT_COLOR);
        setTitle(title);
        // The back button is present by default; setting the attribute to false leaves mBackAction
        // null.
        boolean hasBack = ta.getBoolean(R.styleable.CoTitleBar_back_action, true);
        if (hasBack) {
            buildDefaultBackAction(ta.getDrawable(R.styleable.CoTitleBar_back_action_drawable), true);
        }
        divider.setBackgroundColor(ta.getColor(R.styleable.CoTitleBar_qui_divider_color, DIVIDER_DEF_COLOR));
        boolean pad = ta.getBoolean(R.styleable.CoTitleBar_use_immersive_padding, false);
        if (pad) {
            useImmersivePadding();
        }
        // Read after the back action was added. IconAction does not override the empty
        // setTextColor, so this order does not affect the back icon.
        mActionTextColor = ta.getColor(R.styleable.CoTitleBar_action_text_color, ACTION_TEXT_COLOR);
        ta.recycle();
    }

    /**
     * 添加沉浸式pad
     */
    public void useImmersivePadding() {
        // Below KitKat nothing changes. Otherwise only the top padding is replaced with the status
        // bar height, so repeated calls do not stack padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int statusBarHeight = QuiUtils.getStatusBarHeight(getContext());
            setPadding(getPaddingLeft(), statusBarHeight,
                    getPaddingRight(), getPaddingBottom());
        }
    }

    public void setTitle(String text) {
        // The first call creates the title, and later calls only change its text. If the title was
        // replaced with a non-TextAction, a later call does nothing. After
        // replaceTitleAction(null), the next call builds a new title.
        if (mTitleAction == null) {
            TextAction titleAction = new TextAction(text);
            titleAction.setTextSize(DEFAULT_TITLE_SIZE);
            titleAction.setTextColor(mTitleTextColor);
            mTitleAction = titleAction;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    getResources().getDimensionPixelSize(R.dimen.qw_title_bar_height));
            // Leaves 80 dp on each side, which limits how wide a long title can grow before
            // TextAction ellipsizes it.
            int horMargin = QuiUtils.dp2px(getContext(), 80);
            params.leftMargin = horMargin;
            params.rightMargin = horMargin;
            params.addRule(CENTER_IN_PARENT, TRUE);
            View contentView = mTitleAction.buildContentView(getContext());
            contentView.setLayoutParams(params);
            rootView.addView(contentView);
        } else {
            if (mTitleAction instanceof TextAction) {
                ((TextAction) mTitleAction).setText(text);
            }
        }
    }

    public TitleBarAction getTitleAction() {
        return mTitleAction;
    }

    /**
     * Swaps the centered title view and returns the previous action, which may be null. Passing
     * the current action changes nothing, and passing null removes the title. The new view gets
     * wrap-content size with no side margins, unlike the one setTitle builds.
     */
    public TitleBarAction replaceTitleAction(TitleBarAction titleAction) {
        TitleBarAction tmp;
        if (mTitleAction == titleAction) {
            tmp = mTitleAction;
        } else {
            tmp = mTitleAction;
            if (mTitleAction != null) {
                rootView.removeView(mTitleAction.getView());
            }
            mTitleAction = titleAction;
            if (mTitleAction != null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.addRule(CENTER_IN_PARENT,TRUE);
                View contentView = mTitleAction.buildContentView(getContext());
                contentView.setLayoutParams(params);
                rootView.addView(contentView);
            }
        }

        return tmp;
    }

    public void setTitleTextColor(int textColor) {
        if (mTitleAction != null) {
            mTitleAction.setTextColor(textColor);
        }
    }

    public void setTitleActionListener(OnClickListener listener) {
        if (mTitleAction != null) {
            mTitleAction.setActionListener(listener);
        }
    }

    /**
     * Stored first so that actions added later pick up the same color.
     */
    public void setActionTextColor(int textColor) {
        mActionTextColor = textColor;
        if (mActions != null) {
            for (TitleBarAction action : mActions) {
                action.setTextColor(textColor);
            }
        }
    }

    /**
     * 设置分割线
     *
     * @param color the color number
     */
    public void setDividerColor(int color) {
        divider.setBackgroundColor(color);
    }

    /**
     * Only one back action can exist; a second call logs and returns. A null drawable selects the
     * bundled ic_mxdc_return resource. The default listener finishes the hosting Activity and does
     * nothing when the context is not an Activity.
     */
    private void buildDefaultBackAction(Drawable drawable, boolean visible) {
        if (mBackAction == null) {
            if (drawable == null) {
                mBackAction = new IconAction(R.drawable.ic_mxdc_return);
            } else {
                mBackAction = new IconAction(drawable);
            }
            mBackAction.setActionListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext()).finish();
                    }
                }
            });
            addLeftAction(mBackAction);
            // Called after addLeftAction because IconAction.setVisible only takes effect once its
            // view is built.
            mBackAction.setVisible(visible);
        } else {
            Log.e("TitleBar", "already has back action, set invalidate");
        }
    }

    public void setBackActionVisible(boolean visible) {
        if (mBackAction != null) {
            mBackAction.setVisible(visible);
        }
    }

    public void setBackActionDrawable(Drawable drawable) {
        // Creates the back action on demand, so this also re-adds one after it was removed.
        if (mBackAction == null) {
            buildDefaultBackAction(drawable, true);
        }

        // A null drawable is stored but leaves the shown image unchanged.
        mBackAction.setDrawable(drawable);
    }

    public void setBackActionListener(OnClickListener listener) {
        if (mBackAction != null) {
            mBackAction.setActionListener(listener);
        }
    }


    /**
     * Matches by identity, not equals, and never finds the title action.
     */
    public boolean contains(TitleBarAction action) {
        for (TitleBarAction iterator : mActions) {
            if (iterator == action) {
                return true;
            }
        }
        return false;
    }

    public void addLeftAction(TitleBarAction action) {
        if (action != null) {
            action.location = LOCATION_LEFT;
            action.setTextColor(mActionTextColor);
            mActions.add(action);
            leftPanel.addView(action.buildContentView(getContext()));
        }
    }

    public void addRightAction(TitleBarAction action) {
        if (action != null) {
            action.location = LOCATION_RIGHT;
            action.setTextColor(mActionTextColor);
            // Inserted at index 0 in both the list and the right panel, so the most recently added
            // right action appears leftmost in that panel.
            mActions.add(0, action);
            rightPanel.addView(action.buildContentView(getContext()), 0);
        }
    }

    public void addCenterAction(TitleBarAction action) {
        if (action != null) {
            action.location = LOCATION_CENTER;
            action.setTextColor(mActionTextColor);
            mActions.add(action);
            centerPanel.addView(action.buildContentView(getContext()));
        }
    }

    public void showAction(TitleBarAction action) {
        if (action != null) {
            action.setVisible(true);
        }
    }

    public void hideAction(TitleBarAction action) {
        if (action != null) {
            action.setVisible(false);
        }
    }

    /**
     * Removes only the list entry, matched by identity, and returns it, or returns null if it is
     * absent. Clearing mBackAction here makes later setBackActionVisible and setBackActionListener
     * calls no-ops.
     */
    private TitleBarAction remove(TitleBarAction action) {
        for (int i = 0; i < mActions.size(); i++) {
            TitleBarAction iterator = mActions.get(i);
            if (iterator == action) {
                mActions.remove(i);
                if (mBackAction == action) {
                    mBackAction = null;
                }
                return iterator;
            }
        }
        return null;
    }

    /**
     * Uses the iterator's own remove, so entries can be dropped during the walk without a
     * ConcurrentModificationException. Panel views are left to the caller.
     */
    private void removeAll(int location) {
        ListIterator<TitleBarAction> listIterator = mActions.listIterator();
        while (listIterator.hasNext()) {
            TitleBarAction action = listIterator.next();
            if (action.getLocation() == location) {
                listIterator.remove();
                if (mBackAction == action) {
                    mBackAction = null;
                }
            }
        }
    }


    /**
     * 移除Action, 当该Action是返回按钮的时候，再次设置返回按钮事件无效
     *
     * @param action
     */
    public void removeAction(TitleBarAction action) {
        if (action != null) {
            // The view is removed only if the action was found in mActions. The panel is chosen
            // from the location set when the action was added.
            TitleBarAction item = remove(action);
            if (item != null) {
                switch (action.getLocation()) {
                    case LOCATION_LEFT:
                        leftPanel.removeView(action.getView());
                        break;

                    case LOCATION_RIGHT:
                        rightPanel.removeView(action.getView());
                        break;

                    case LOCATION_CENTER:
                        centerPanel.removeView(action.getView());
                        break;

                }
            }
        }
    }

    /**
     * 移除指定位置的所有Action
     */
    public void removeAllActions(int location) {
        // List entries are dropped first, then every view in the matching panel. A value other
        // than the three location constants matches no entry and clears no panel.
        removeAll(location);
        switch (location) {
            case LOCATION_LEFT:
                leftPanel.removeAllViews();
                break;

            case LOCATION_RIGHT:
                rightPanel.removeAllViews();
                break;

            case LOCATION_CENTER:
                centerPanel.removeAllViews();
                break;
        }
    }
}
