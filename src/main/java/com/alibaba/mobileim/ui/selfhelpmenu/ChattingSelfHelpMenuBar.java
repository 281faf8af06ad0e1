/*
 * Builds a bottom bar for a chat screen that shows a row of self-service menu entries, each of
 * which either reports a click or opens a popup list of sub-entries. initView inflates the bar,
 * reads text sizes, colors and length limits from styled attributes, and leaves the bar GONE.
 * setMenuArrayList then creates one equal-width item view per menu, tagged with its menu object,
 * for MenuItemOnClickListener to read back. That listener builds a PopupWindow through
 * setSubMenuItems and caches it per menu in subMenuContainer, or calls OnMenuItemClickListener
 * directly. show() and hide() slide the bar along translationY using a shared duration and
 * interpolator, and isShow records the state that gates the keyboard button.
 */
package com.alibaba.mobileim.ui.selfhelpmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.mobileim.channel.util.TBSWrapper;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.lib.model.selfhelpmenu.MenuItem;
import com.alibaba.mobileim.lib.model.selfhelpmenu.SubMenuItem;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.sdk.android.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The click handlers cast the stored context to Activity, so menu and sub-menu clicks need the bar
 * to be created with an Activity context.
 */
@Deprecated
public class ChattingSelfHelpMenuBar extends LinearLayout {
    private static final String TAG = "ChattingSelfHelpMenuBar";
    /**
     * showAnimator is built on the first show() and rebuilt once if that first build used
     * defaultHeight; hideAnimator is built on the first hide() only.
     */
    private ObjectAnimator showAnimator ;
    private  ObjectAnimator hideAnimator ;
    /**
     * show() calls onAnimationStart before its slide starts; onAnimationEnd is called only from
     * HideAnimatorListener, at the end of a hide.
     */
    private OnAnimationListener onAnimationListener ;

    public void setOnKeyboardClickListener(OnKeyboardClickListener onKeyboardClickListener) {
        this.onKeyboardClickListener = onKeyboardClickListener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void setOnSubMenuItemClickListener(OnSubMenuItemClickListener onSubMenuItemClickListener) {
        this.onSubMenuItemClickListener = onSubMenuItemClickListener;
    }

    /**
     * Color resource id resolved in initView as the fallback for both menuTextColor and
     * subMenuTextColor.
     */
    private int defaultColor = R.color.aliwx_first_grade_color ;
    private OnKeyboardClickListener onKeyboardClickListener ;
    private OnMenuItemClickListener onMenuItemClickListener ;
    private OnSubMenuItemClickListener onSubMenuItemClickListener ;

    public void setOnAnimationListener(OnAnimationListener onAnimationListener) {
        this.onAnimationListener = onAnimationListener;
    }

    public OnAnimationListener getOnAnimationListener() {
        return onAnimationListener;
    }

    /**
     * Applied to both animators on every show() and hide(), so a new value takes effect on the
     * next animation.
     */
    private long duration = 100L;//默认时长100ms
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * A sub-item action with this prefix is parsed by decodePhoneNumFromAction, and the item is
     * disabled when no num value results.
     */
    private static final String DIAL_ACTION      = "wangwang://system/dial?num=";

    /**
     * Used for inflation and dp conversion, and cast to Activity when click events are logged.
     */
    private Context context ;

    public ChattingSelfHelpMenuBar(Context context) {
       this(context,null);
    }

    public ChattingSelfHelpMenuBar(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    /**
     * The other two constructors chain here with null attrs and a 0 default style.
     */
    public ChattingSelfHelpMenuBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context ;
        initView(context, attrs, defStyle);
    }

    /**
     * Created on the first menu click and holds at most one popup per menu; each click on a menu
     * with sub-items replaces its entry.
     */
    private HashMap<ChattingSelfHelpMenu,PopupWindow> subMenuContainer ;

    /**
     * 键盘图标
     */
    private View keyboard ;
    private View menuBarView ;
    /** 菜单文本的大小 */
    private int menuTextSize;
    /** 子菜单文本的大小 */
    private int subMenuTextSize;
    /** 菜单文本的颜色 */
    private int menuTextColor ;
    /** 子菜单文本颜色，未指定时使用默认颜色 */
    private int subMenuTextColor ;
    /** 菜单文本的字数限制 */
    private int menuMaxTextLength ;
    /** 子菜单文本的字数限制 */
    private int subMenuMaxTextLength ;
    /** 默认菜单项的布局 */
    private int menuItemId ;
    /** 菜单文本的id */
    private int menuTextId ;
    /** 菜单图标的id */
    private int menuIconId ;
    /**
     * One instance is reused: hide() adds it to hideAnimator and its onAnimationEnd removes it
     * again.
     */
    private HideAnimatorListener hideAnimatorListener ;
    /**
     * True when showAnimator was built from defaultHeight because the view had no height yet, so
     * the next show() rebuilds it from the real height.
     */
    private boolean needReNew ;

    /**
     * Set by show(), hide() and setVisibility; the keyboard button does nothing while it is false.
     */
    private boolean isShow ;

    private LinearLayout menuContainer ;

    /** 菜单栏的默认高度 */
    private int defaultHeight ;
    /** 菜单项有子菜单但没有图标的情况下显示的菜单图标 */
    private int defaultMenuIconResId ;


    /**
     * Created on demand as an AccelerateInterpolator and shared by the show and hide animators.
     */
    private Interpolator defaultInterpolator ;

    public void setDefaultInterpolator(Interpolator defaultInterpolator) {
        this.defaultInterpolator = defaultInterpolator;
    }

    /**
     * Text color for sub-items disabled because their action is empty or has no phone number.
     */
    private int disableColor ;
    /**
     * Kept so a clicked menu's position can be found with indexOf; destroy() clears it.
     */
    private ArrayList<ChattingSelfHelpMenu> menuArrayList ;

    private void initView(Context context,AttributeSet attrs,int defStyle){

        // defStyle is passed as the default style attribute, so a theme can supply the values too.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ChattingSelfHelpMenuBar, defStyle, 0);
        menuTextSize = ta.getDimensionPixelSize(R.styleable.ChattingSelfHelpMenuBar_menuTextSize, 15);
        subMenuTextSize = ta.getDimensionPixelSize(R.styleable.ChattingSelfHelpMenuBar_subMenuTextSize, 14);
        // Only an explicit attribute is converted from pixels back to sp, because
        // setTextSize(float) takes sp; for example 42px at scaledDensity 3 gives 14. The 14
        // fallback is already treated as sp.
        if (ta.hasValue(R.styleable.ChattingSelfHelpMenuBar_subMenuTextSize)) subMenuTextSize = Math.round(subMenuTextSize / context.getResources().getDisplayMetrics().scaledDensity);
        menuTextColor = ta.getColor(R.styleable.ChattingSelfHelpMenuBar_menuTextColor,
                context.getResources().getColor(defaultColor));
        subMenuTextColor = ta.getColor(R.styleable.ChattingSelfHelpMenuBar_subMenuTextColor,
                context.getResources().getColor(defaultColor));
        subMenuMaxTextLength = ta.getInteger(R.styleable.ChattingSelfHelpMenuBar_subMenuMaxTextLength,6);
        menuMaxTextLength = ta.getInteger(R.styleable.ChattingSelfHelpMenuBar_menuMaxTextLength,4);
        disableColor = context.getResources().getColor(R.color.aliwx_color_gray_02);

        // When the dimension read gave 0, the attribute is read again as a plain integer.
        if(menuTextSize==0){
            menuTextSize = ta.getInteger(R.styleable.ChattingSelfHelpMenuBar_menuTextSize,0);
        }
        if(subMenuTextSize==0){
            subMenuTextSize = ta.getInteger(R.styleable.ChattingSelfHelpMenuBar_subMenuTextSize,0);
        }
        ta.recycle();
        // Final fallback: any size still 0 after both reads becomes 15.
        if (menuTextSize == 0) menuTextSize = 15;
        if (subMenuTextSize == 0) subMenuTextSize = 15;
        if (menuBarView == null) {
            menuBarView = LayoutInflater.from(context).inflate(R.layout.chatting_selfhelp_menu_bar, null);
        }
        keyboard = menuBarView.findViewById(R.id.selfhelp_bar_keyboard_layout);
        menuContainer = (LinearLayout)menuBarView.findViewById(R.id.selfhelp_menu) ;
        // The keyboard button only acts while the bar is shown: it notifies the listener, logs the
        // switch event and slides the bar away.
        keyboard.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isShow){
                    if(onKeyboardClickListener!=null){
                        onKeyboardClickListener.onKeyboardClick();
                    }
                    TBSWrapper.commitTBSEvent("WxChatting", "Chat_Bmenu_Switch");
                    hide();
                }
            }
        });
        addView(menuBarView);
        // The bar starts hidden, so callers must call show() to display it.
        setVisibility(GONE);
        // Slide distance for the first show() when the view has not been laid out yet.
        defaultHeight = (int)context.getResources().getDimension(R.dimen.aliwx_chatting_reply_bar_height);
        defaultMenuIconResId = R.drawable.aliwx_self_help_menu_icon ;
    }

    /**
     * 对外提供接口设置菜单内容
     * @param menuArrayList
     */
    public void setMenuArrayList(ArrayList<ChattingSelfHelpMenu> menuArrayList){
        this.menuArrayList = menuArrayList ;
        // A null or empty list is stored but leaves the existing item views as they are.
        if(menuArrayList!=null&&menuArrayList.size()>0){
            // With weightSum equal to the item count and each item at width 0 and weight 1, the
            // items split the width equally; the same params object is shared by all items.
            menuContainer.setWeightSum(menuArrayList.size());
            menuContainer.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0
                    , ViewGroup.LayoutParams.MATCH_PARENT,1f);
            for(ChattingSelfHelpMenu chattingSelfHelpMenu:menuArrayList){
                // The default layout and view ids are filled in only while these fields are still
                // 0.
                if(menuItemId==0){
                    menuItemId = R.layout.aliwx_self_menu;//设置默认布局
                }
                if(menuTextId==0){
                    menuTextId = R.id.menu_text ;
                }
                if(menuIconId==0){
                    menuIconId = R.id.menu_icon ;
                }
                // The item layout's root must be a RelativeLayout for this cast and the setGravity
                // call.
                RelativeLayout view = (RelativeLayout)LayoutInflater.from(context).inflate(menuItemId,null);
                TextView menuTextView = (TextView)view.findViewById(menuTextId);
                ImageView menuImageView = (ImageView)view.findViewById(menuIconId);
                view.setGravity(Gravity.CENTER_VERTICAL);
                // getSubMenuItems() must be non-null here. A positive icon id with sub-items shows
                // that icon for orientation 0 or 1, and other orientations leave the icon as
                // inflated. Sub-items with no icon show the default icon. Without sub-items the
                // icon is INVISIBLE, which keeps its space so titles stay aligned.
                if(chattingSelfHelpMenu.getIconResId() > 0 && chattingSelfHelpMenu.getSubMenuItems().size() > 0){//有子菜单且设置了图标时显示该图标
                    switch (chattingSelfHelpMenu.getOrientation()){
                        case 0:
                            menuImageView.setVisibility(View.VISIBLE);
                            menuImageView.setImageResource(chattingSelfHelpMenu.getIconResId());
                            break;
                        case 1:
                            menuImageView.setVisibility(View.VISIBLE);
                            menuImageView.setImageResource(chattingSelfHelpMenu.getIconResId());
                            break;
                    }
                }else if(chattingSelfHelpMenu.getIconResId()==0 && chattingSelfHelpMenu.getSubMenuItems().size() > 0){//有子菜单但未设置图标时显示默认图标
                    menuImageView.setVisibility(View.VISIBLE);
                    menuImageView.setImageResource(defaultMenuIconResId);
                }else {
                    menuImageView.setVisibility(View.INVISIBLE);
                    menuImageView.setImageResource(defaultMenuIconResId);
                }
                // An over-long title is measured on its first menuMaxTextLength characters, and
                // that width plus 8dp becomes the max width, after which the full title is set.
                // With a limit of 4, "ABCDEF" is laid out within the width of "ABCD" plus 8dp.
                if(chattingSelfHelpMenu.getTitle().length()>menuMaxTextLength){
                    menuTextView.setText(chattingSelfHelpMenu.getTitle().substring(0,menuMaxTextLength));
                    menuTextView.setMaxWidth(getTextViewWidth(menuTextView) + DensityUtil.dip2px(context, 8));
                }
                menuTextView.setText(chattingSelfHelpMenu.getTitle());
                menuTextView.setTextColor(menuTextColor);
                menuTextView.setGravity(Gravity.CENTER);
                menuContainer.addView(view,params);
                // The tag lets MenuItemOnClickListener recover the menu for this view.
                view.setTag(chattingSelfHelpMenu);
                view.setOnClickListener(new MenuItemOnClickListener());
            }

        }
    }

    /**
     * 展示自助服务菜单
     */
    public void show() {
        // 定义底部栏的移动动画
        if (getVisibility() == GONE) {
            setVisibility(VISIBLE);
        }
        // Before layout getHeight() is 0, so the slide starts from defaultHeight and needReNew
        // asks the next show() to rebuild from the measured height; after that the animator is
        // reused.
        if(showAnimator==null){
            int height = getHeight() ;
            if(height==0){
                showAnimator = ObjectAnimator.ofFloat(this, "translationY", new float[]{defaultHeight, 0});
                needReNew = true ;
            } else {
                showAnimator = ObjectAnimator.ofFloat(this, "translationY", new float[]{height, 0});
            }
        }else {
            if(needReNew){
                //新建动画 动画效果才更精确
                showAnimator = ObjectAnimator.ofFloat(this, "translationY", new float[]{getHeight(), 0});
                needReNew = false ;
            }
        }

        if(defaultInterpolator==null){
            defaultInterpolator = new AccelerateInterpolator();
        }
        // Target, duration and interpolator are set again on each call so that setter changes
        // since the last show are picked up.
        showAnimator.setTarget(this);
        showAnimator.setDuration(duration);
        showAnimator.setInterpolator(defaultInterpolator );
        if(onAnimationListener!=null){
            onAnimationListener.onAnimationStart();
        }
        showAnimator.start();
        // The VISIBLE call above has already set isShow through setVisibility; this also covers a
        // bar that was still visible from an earlier hide().
        isShow = true ;

        keyboard.setClickable(true);
    }

    /**
     * 收起自助服务菜单
     */
    public void hide() {
        // Open sub-menu popups are dismissed before the bar slides away.
        hideSubMenuPopupWindow();
        // 定义底部标签页向下隐藏的动画
        if(hideAnimator==null){
            // The slide distance is fixed to the height at the first hide() because the animator
            // is reused after that.
            hideAnimator = ObjectAnimator.ofFloat(this, "translationY", new float[]{0,getHeight()});
        }

        if(hideAnimatorListener==null){
            hideAnimatorListener = new HideAnimatorListener();
        }
        if(defaultInterpolator==null){
            defaultInterpolator = new AccelerateInterpolator();
        }

        // The listener is re-added on each hide because its onAnimationEnd removes all listeners
        // from hideAnimator, which keeps it from piling up.
        hideAnimator.addListener(hideAnimatorListener);
        hideAnimator.setDuration(duration);
        hideAnimator.setTarget(this);
        hideAnimator.setInterpolator(defaultInterpolator);
        hideAnimator.start();
        // isShow turns false at once, while the view stays VISIBLE and only slides out, so
        // keyboard clicks are ignored from this point.
        isShow = false ;
    }

    /**
     * Fills the popup layout with one TextView per sub-item and sizes the layout to fit: temp
     * tracks the widest item and totalHeight sums the item heights. An empty or null list leaves
     * the layout untouched.
     */
    private void setSubMenuItems(LinearLayout linearLayout,ArrayList<SubMenuItem> subMenuItems){
        if(subMenuItems!=null&&subMenuItems.size()>0){
            // Each item gets height 0 and weight 1, and with weightSum set to the count the items
            // share the height equally.
            LayoutParams subMenuItemParams = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,0,1.0f);

            linearLayout.setWeightSum(subMenuItems.size());

            String action ;
            int temp = 0 ;
            int tempWidth = 0 ;
            int totalHeight = 0 ;
            for(int i=0;i<subMenuItems.size();i++){
                TextView view = new TextView(context);
                int padding = DensityUtil.dip2px(context,13);
                view.setPadding(padding,padding,padding,padding);
                view.setTextSize(subMenuTextSize);
                view.setText(subMenuItems.get(i).getTitle());
                action = subMenuItems.get(i).getAction();

                // Titles longer than subMenuMaxTextLength are cut to that many characters for both
                // display and width; with a limit of 6, an 8-character title shows its first 6.
                // temp keeps the largest width seen.
                if(subMenuItems.get(i).getTitle().length()<=subMenuMaxTextLength){
                    tempWidth = getTextViewWidth(view);
                    if(temp<tempWidth)
                        temp = tempWidth ;
                }else {
                    view.setText(view.getText().subSequence(0,subMenuMaxTextLength));
                    tempWidth = getTextViewWidth(view);
                    if(temp<tempWidth)
                        temp = tempWidth ;
                }
                // Text that is still too wide for one line is shortened in the middle.
                view.setSingleLine(true);
                view.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                view.setTag(subMenuItems.get(i));
                view.setTextColor(subMenuTextColor);

                // An empty action, or a dial action that yields no num value, disables the item
                // and grays its text, so its click listener does not fire.
                if(TextUtils.isEmpty(action)){
                    view.setEnabled(false);
                    view.setTextColor(disableColor);
                }else if(action.startsWith(DIAL_ACTION)){
                    String num = decodePhoneNumFromAction(action);
                    if(TextUtils.isEmpty(num)){
                        view.setEnabled(false);
                        view.setTextColor(disableColor);
                    }
                }
                // The sub-item's index in the list becomes the position reported on click.
                view.setOnClickListener(new SubMenuItemOnClickListener(i));
                // measure(0, 0) uses UNSPECIFIED in both directions and gives the item's natural
                // height for the total.
                view.measure(0,0);
                linearLayout.addView(view, subMenuItemParams);
                totalHeight += view.getMeasuredHeight()  ;
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            // Height = dividerPadding × (n−1) + summed heights + 5dp; for 3 items of 120px,
            // dividerPadding 2 and density 3 this is 4 + 360 + 15 = 379. Width is the widest item
            // plus 8dp.
            layoutParams.height = linearLayout.getDividerPadding()*(subMenuItems.size()-1)+totalHeight+DensityUtil.dip2px(context,5); //linearLayout.getDividerPadding() 得到单个分隔线的宽度或者高度
            layoutParams.width = DensityUtil.dip2px(context,8)+temp ;
            linearLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * 隐藏子菜单
     */
    private void hideSubMenuPopupWindow(){
        if(subMenuContainer!=null){
            for(Map.Entry<ChattingSelfHelpMenu,PopupWindow> entry:subMenuContainer.entrySet()){
                if(entry.getValue()!=null){
                    if(entry.getValue().isShowing()){
                        entry.getValue().dismiss();
                    }
                }
            }
        }
    }

    /**
     * onAnimationStart makes the bar visible for the slide; onAnimationEnd removes all listeners
     * from hideAnimator, itself included, then notifies onAnimationListener.
     */
    class HideAnimatorListener extends AnimatorListenerAdapter{

        @Override
        public void onAnimationStart(Animator animation) {
            if(getVisibility()!=VISIBLE){
                setVisibility(VISIBLE);
            }

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            if(hideAnimator!=null){
                hideAnimator.removeAllListeners();
            }
            if(onAnimationListener!=null){
                onAnimationListener.onAnimationEnd();
            }

        }
    }

    /**
     *  隐藏除了自身以外的子菜单
     * @param currentMenu
     */
    private void hideOtherSubMenuPopupWindow(ChattingSelfHelpMenu currentMenu) {
        for(Map.Entry<ChattingSelfHelpMenu,PopupWindow> entry:subMenuContainer.entrySet()){
            if(entry.getKey()!=currentMenu){
                if(entry.getValue()!=null&&entry.getValue().isShowing()){
                    entry.getValue().dismiss();
                }
            }
        }
    }

    /**
     * Reads the menu from the view tag, closes the other popups, then either opens a sub-menu
     * popup or reports the plain menu click, logging three events in both cases.
     */
    class MenuItemOnClickListener implements OnClickListener{
        @Override
        public void onClick(View v) {
            if(v!=null){
                ChattingSelfHelpMenu menuItem = (ChattingSelfHelpMenu)v.getTag();
                if(menuItem!=null){
                    if(subMenuContainer==null){
                        subMenuContainer = new HashMap<ChattingSelfHelpMenu,PopupWindow>();
                    }
                    hideOtherSubMenuPopupWindow(menuItem);
                    // pos is -1 when the list is null, as after destroy(), or does not contain the
                    // menu, and in that case a plain menu click is not reported.
                    int pos = menuArrayList != null ? menuArrayList.indexOf(menuItem) : -1;
                    PopupWindow temp = null;
                    // A new popup is built on every click of a menu with sub-items, replacing any
                    // cached one for that menu.
                    if(menuItem.getSubMenuItems() != null && menuItem.getSubMenuItems().size() > 0){
                        LinearLayout linearLayout = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.chatting_selfhelp_sub_menu_list,null);
                        temp =  new PopupWindow(context);
                        setSubMenuItems(linearLayout, menuItem.getSubMenuItems());
                        linearLayout.measure(0, 0);
                        temp.setContentView(linearLayout);
                        // The popup size comes from the layout params that setSubMenuItems
                        // assigned, not from the measurement above.
                        temp.setWidth(linearLayout.getLayoutParams().width);
                        temp.setHeight(linearLayout.getLayoutParams().height);
                        // Focusable, outside-touchable and a background drawable together let a
                        // touch outside the popup dismiss it.
                        temp.setFocusable(true);
                        temp.setOutsideTouchable(true);
                        temp.setBackgroundDrawable(new BitmapDrawable());
                        subMenuContainer.put(menuItem, temp);
                    }
                    TBSWrapper.commitTBSEvent(IMUtil.getActivityPageName((Activity)context), "Chat_Bmenu_ClickLV1",
                            new String[]{"name=" + menuItem.getMenuItem().getTitle() + "&pos=" + pos});
                    TBSWrapper.commitTBSEvent(IMUtil.getActivityPageName((Activity)context), "Chat_Bmenu_ClickLV1_" + menuItem.getMenuItem().getTitle(),
                            new String[]{"name=" + menuItem.getMenuItem().getTitle() + "&pos=" + pos});
                    // The first two events use the MenuItem's title, while this one uses the
                    // menu's own title in its parameters.
                    TBSWrapper.commitTBSEvent(IMUtil.getActivityPageName((Activity)context), "Chat_H_Bmenu_ClickLV1_" + menuItem.getMenuItem().getTitle(),
                            new String[]{"name=" + menuItem.getTitle() + "&pos=" + pos});
                    if(temp != null){
                        // The x offset centers the popup under the item; for a 200px item and a
                        // 140px popup it is 30. The popup sits 7dp below.
                        temp.showAsDropDown(v, ((v.getWidth()-temp.getWidth())/2), DensityUtil.dip2px(context,7));
                        ChattingSelfHelpMenuBar.this.setClickable(false);
                        if(onMenuItemClickListener!=null){
                            onMenuItemClickListener.onMenuItemClick() ;
                        }
                    }else {
                        // A menu without sub-items reports its MenuItem and index; otherwise an
                        // error is logged.
                        if(onMenuItemClickListener!=null&&pos>=0){
                            onMenuItemClickListener.onMenuItemClick(ChattingSelfHelpMenuBar.this,menuArrayList.get(pos).getMenuItem(),pos);
                        }else {
                            WxLog.e(TAG,"onMenuItemClickListener is null!");
                        }
                    }
                }
            }
        }
    }

    /**
     * index is the sub-item's position within its popup list. A click does nothing unless a
     * sub-menu listener is set. Otherwise all popups are dismissed, three events are logged with
     * the title, index and action, and the listener is called.
     */
    class SubMenuItemOnClickListener implements OnClickListener{
        private int index;
        public SubMenuItemOnClickListener(int index){
            this.index = index ;
        }
        @Override
        public void onClick(View v) {
            if(v instanceof TextView){
                if(onSubMenuItemClickListener!=null){
                    hideSubMenuPopupWindow();
                    SubMenuItem subMenuItem = (SubMenuItem)v.getTag() ;
                    TBSWrapper.commitTBSEvent(IMUtil.getActivityPageName((Activity)context), "Chat_Bmenu_ClickLV2",
                            new String[]{"name=" + subMenuItem.getTitle() + "&pos=" + index+"&url="+subMenuItem.getAction()});
                    TBSWrapper.commitTBSEvent(IMUtil.getActivityPageName((Activity)context), "Chat_Bmenu_ClickLV2_"+subMenuItem.getTitle(),
                            new String[]{"name=" + subMenuItem.getTitle() + "&pos=" + index+"&url="+subMenuItem.getAction()});
                    TBSWrapper.commitTBSEvent(IMUtil.getActivityPageName((Activity)context), "Chat_H_Bmenu_ClickLV2_"+subMenuItem.getTitle(),
                            new String[]{"name=" + subMenuItem.getTitle() + "&pos=" + index});
                    onSubMenuItemClickListener.onSubMenuItemClick(ChattingSelfHelpMenuBar.this,subMenuItem,index);
                }
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Keeps isShow in line with direct visibility changes, including the GONE set in initView.
        if(visibility== View.VISIBLE){
            isShow = true ;
        }
        if(visibility== View.GONE||visibility== View.INVISIBLE){
            isShow = false ;
        }
    }

    /**
     * 销毁
     */
    public void destroy(){
        // The stored list is the caller's own object, so clearing it here also empties the list
        // that was passed to setMenuArrayList.
        if(menuArrayList!=null){
            menuArrayList.clear();
            menuArrayList = null ;
        }
        if(subMenuContainer!=null){
            subMenuContainer.clear();
            subMenuContainer = null ;
        }
    }

    private int getTextViewWidth(TextView textView){
        // Text width rounded to the nearest pixel plus left and right padding; 41.3px of text with
        // 39px padding per side gives 41 + 78 = 119.
        return (int)(textView.getPaint().measureText(textView.getText().toString()) + 0.5) + textView.getPaddingLeft() + textView.getPaddingRight();

    }

    private String decodePhoneNumFromAction(String action) {
        if(TextUtils.isEmpty(action)){
            return null ;
        }
        Uri uri = Uri.parse(action);
        // Returns null when the action has no num parameter and an empty string when the parameter
        // has no value; the caller treats both as missing.
        return uri.getQueryParameter("num");
    }

    public interface OnKeyboardClickListener{
        void onKeyboardClick();
    }

    public interface OnMenuItemClickListener{
        /**
         * Called for a menu without sub-items, with its position in the menu list.
         */
        void onMenuItemClick(ChattingSelfHelpMenuBar menuBar, MenuItem item,int position);
        void onMenuItemClick();//展开子菜单时回调
    }

    public interface OnSubMenuItemClickListener{
        /**
         * position is the sub-item's index within its own menu's list.
         */
        void onSubMenuItemClick(ChattingSelfHelpMenuBar menuBar, SubMenuItem subMenuItem,int position);
    }

    public interface OnAnimationListener{
        /**
         * Start comes from show() and end from the hide animation.
         */
        void onAnimationStart();
        void onAnimationEnd();
    }
}
