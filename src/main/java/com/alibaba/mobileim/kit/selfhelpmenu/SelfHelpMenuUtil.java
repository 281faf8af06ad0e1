/*
 * Handles clicks on a chat's self-help menu bar. Each click is logged, counted, gets its click
 * count and item id written into the action's data JSON, and is handed to TaskReceiverMgr as a
 * task; goods-list actions go through a GoodsCardManager created on first use. While a task runs,
 * a centred popup under the bar shows progress, and the item's title sits in requestCache so
 * repeated clicks start no second task. Each task's runnable closes the popup and frees the title.
 * needRequest and needRequestChatBg decide refreshes from network state and cache age, and destroy
 * closes the popup and stops goods-card loading.
 */
package com.alibaba.mobileim.kit.selfhelpmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.chatbackground.ChatBackground;
import com.alibaba.mobileim.gingko.presenter.selfhelpmenu.ISelfHelpMenuManager;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.widget.SelfMenuViewManager;
import com.alibaba.mobileim.lib.model.selfhelpmenu.BaseMenuItem;
import com.alibaba.mobileim.lib.model.selfhelpmenu.SelfHelpMenu;
import com.alibaba.mobileim.ui.selfhelpmenu.SelfHelpMenuBar;
import com.alibaba.mobileim.utility.DensityUtil;
import com.alibaba.mobileim.utility.TaskReceiverMgr;
import com.alibaba.mobileim.utility.UserContext;
import com.alibaba.sdk.android.R;
import com.alibaba.wxlib.util.NetworkUtil;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自助菜单工具类
 */
public class SelfHelpMenuUtil implements SelfHelpMenuBar.OnMenuItemClickListener {

  /**
   * Default cache lifetime in milliseconds: 1000 * 60 * 5 = 300000, five minutes, used when the
   * menu gives no positive interval.
   */
  private static final long QUERY_MENU_INTERNAL = 1000 * 60 * 5;
  private static final String TAG = "SelfHelpMenuUtil";
  private static final String DIAL_ACTION = "wangwang://system/dial?num=";
  private static final String GOODS_LIST_ACTION = "wangx://recommendItems/show";
  private static final String GOODS_LIST_ACTION_WX = "wangx://mtop/request";
  private static final String H5_OPEN = "wangwang://h5/open?url=";

  private Activity context;
  private UserContext mUserContext;
  private SelfHelpMenuBar selfHelpMenuBar;
  private ISelfHelpMenuManager selfHelpMenuManager;
  /**
   * Titles of items whose task is still running. Entries are keyed by title, so two items sharing
   * a title block each other.
   */
  private Set<String> requestCache = new HashSet<String>();
  private LinearLayout progressLayout;
  private PopupWindow showProgressWindow;
  private int yOffset;
  private int width;
  /**该店铺的id*/
  private String shopId;
  private GoodsCardManager goodsCardManager;
  private SelfMenuViewManager mSelfMenuViewManager;
  private ChattingFragment chattingFragment;
  /**
   * Stays 0 when the constructor gets a negative id, and is written as itemId into each action's
   * eventBonding node.
   */
  private long itemId=0L;// 记录商品ID

  public SelfHelpMenuUtil(UserContext userContext, ChattingFragment chattingFragment,
      String shopId, long itemId, SelfHelpMenuBar selfHelpMenuBar) {
    mUserContext = userContext;
    this.chattingFragment = chattingFragment;
    this.context = chattingFragment.getActivity();
    this.shopId=shopId;
    if(itemId>=0){
      this.itemId=itemId;
    }
    this.selfHelpMenuBar = selfHelpMenuBar;
    selfHelpMenuManager = mUserContext.getIMCore().getSelfHelpMenuManager();
    // Popup drop offset and popup width, converted once from 20dp and 200dp to pixels for this
    // activity's density.
    yOffset = DensityUtil.dip2px(context, 20);
    width = DensityUtil.dip2px(context, 200);
  }

  public void setSelfHelpMenuViewManager(SelfMenuViewManager selfHelpMenuViewManager2){
    mSelfMenuViewManager=selfHelpMenuViewManager2;
  }

  /**
   * 获取商品卡片管理类
   */
  public GoodsCardManager getGoodsCardManager() {
    return goodsCardManager;
  }

  /**
   * The progress layout is inflated once and reused for every popup built later.
   */
  private void showProgressWindow() {
    if(progressLayout == null){
      progressLayout = (LinearLayout) LayoutInflater.from(context).inflate(
          R.layout.aliwx_self_help_menu_click_progress_layout, null);
    }
    // Dismissing any popup still showing before building a new one keeps at most one progress
    // popup open.
    hideProgressWindow();
    progressLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
    showProgressWindow = new PopupWindow(context);
    showProgressWindow.setContentView(progressLayout);
    showProgressWindow.setWidth(width);
    showProgressWindow.setHeight(progressLayout.getMeasuredHeight());
    showProgressWindow.setOutsideTouchable(false);
    showProgressWindow.setBackgroundDrawable(new BitmapDrawable());
    // The x offset centres the popup under the bar's parent: a 1080px parent and 600px popup give
    // (1080 - 600) / 2 = 240.
    showProgressWindow.showAsDropDown((ViewGroup) selfHelpMenuBar.getParent(), (((ViewGroup) selfHelpMenuBar.getParent()).getWidth() - showProgressWindow.getWidth()) / 2, yOffset);
  }
  
  private void hideProgressWindow(){
    if (showProgressWindow != null && showProgressWindow.isShowing()) {
      showProgressWindow.dismiss();
    }
  }
  
  /**
   * 根据点击次数给Action添加参数，便于在导航层得到相应信息
   */
  private void addClickNumToAction(BaseMenuItem menuItem){
    // Only actions that have a non-empty data query parameter are rewritten.
    if(!TextUtils.isEmpty(menuItem.getAction())){      
      Uri uri = Uri.parse(menuItem.getAction());
      String data = uri.getQueryParameter("data");
      if(!TextUtils.isEmpty(data)){
        JSONObject dataJson = null;
        try {
          // If data is not valid JSON, dataJson stays null and the action is left as is. If data
          // parses but has no params, the action is still rebuilt with the reserialized JSON.
          dataJson = new JSONObject(data);
          if(dataJson.has("params")){
            JSONObject params = dataJson.getJSONObject("params");
            //params下添加eventBonding节点，clickNum=点击次数，itemId=ItemId
            JSONObject eventBonding = new JSONObject();
            eventBonding.put("clickNum", menuItem.getClickNum());
            eventBonding.put("itemId", itemId);
            // put replaces any earlier eventBonding, so the node holds the latest count. With
            // itemId 0, data {"params":{}} on the first click becomes
            // {"params":{"eventBonding":{"clickNum":1,"itemId":0}}}.
            params.put("eventBonding", eventBonding);
          }
        } catch (JSONException e) {
          WxLog.e(TAG, "addClickNumToAction: "+e.toString());
        }
        if(dataJson != null){
          // The rebuilt action keeps every query parameter and replaces data with the URL-encoded JSON.
          Uri.Builder builder = uri.buildUpon().clearQuery();
          for (String name : uri.getQueryParameterNames()) {
            if ("data".equals(name)) {
              builder.appendQueryParameter(name, dataJson.toString());
            } else {
              for (String value : uri.getQueryParameters(name)) {
                builder.appendQueryParameter(name, value);
              }
            }
          }
          menuItem.setAction(builder.build().toString());
        }        
      }      
    }
  }
  
  /**
   * The tracking event sees the action before it is rewritten. The count is raised before being
   * embedded, so a first click writes clickNum 1.
   */
  @Override
  public void onClick(final BaseMenuItem menuItem) {
    hideProgressWindow();
    //隐藏输入法
    hideKeyboard();
    TBSMenuEvent.doMenuClickTBS(chattingFragment.getExtraUtPageName(), menuItem, shopId);
    //记录点击次数
    menuItem.setClickNum(menuItem.getClickNum()+1);
    //将点击次数添加到action
    addClickNumToAction(menuItem);
    
    String action = menuItem.getAction();
    
    //如果拨打电话或者跳转到webview，则不显示进度条
    if (!action.startsWith(DIAL_ACTION) && !action.startsWith(H5_OPEN)) {
      showProgressWindow();
    }
    
    // A title already in requestCache means its task is still running, so the click ends here.
    if(requestCache.contains(menuItem.getTitle()))
      return;

    Runnable dismissRunnable;
    if (action.startsWith(GOODS_LIST_ACTION) || action.startsWith(GOODS_LIST_ACTION_WX)) {
      // The manager is built once, from the first goods-list item clicked, and later goods-list
      // clicks reuse it.
      if (goodsCardManager == null) {
        goodsCardManager = new GoodsCardManager(shopId, menuItem, chattingFragment);
      }
      dismissRunnable = new Runnable() {

        @Override
        public void run() {
          // The popup is dismissed only when it is still showing and the activity is alive. The
          // title always leaves requestCache, so later clicks on it start a task again.
          if (showProgressWindow != null && showProgressWindow.isShowing() && !context.isFinishing()) {
            showProgressWindow.dismiss();
          }
          requestCache.remove(menuItem.getTitle());
        }
      };
      //推荐宝贝指令替换为mtop请求指令
      menuItem.setAction(action.replaceFirst(GOODS_LIST_ACTION, GOODS_LIST_ACTION_WX));
      
      // The title is cached before beginTask, so a click arriving while the task runs is dropped.
      requestCache.add(menuItem.getTitle());
      TaskReceiverMgr.getInstance().beginTask(context, 6, goodsCardManager, dismissRunnable);
    }else{
      
      dismissRunnable = new Runnable() {

        @Override
        public void run() {
          if (showProgressWindow != null && showProgressWindow.isShowing() && !context.isFinishing()) {
            showProgressWindow.dismiss();
          }
          requestCache.remove(menuItem.getTitle());
        }
      };
      
      // Titles are cached only while the popup shows, so dial and H5 clicks are never
      // deduplicated.
      if(showProgressWindow != null && showProgressWindow.isShowing()){
        requestCache.add(menuItem.getTitle());
      }
      TaskReceiverMgr.getInstance().beginTask(context, 6, menuItem, dismissRunnable);
      
    }
    
  }
  
  @SuppressWarnings("unused")
  private String decodePhoneNumFromAction(String action) {
    if (TextUtils.isEmpty(action)) {
      return null;
    } else {
      String num = "num";
      Uri uri = Uri.parse(action);
      return uri.getQueryParameter(num);
    }
  }

  
  /**
   * 判断本地key对应的value是否缓存到期
   */
  public boolean needRequest(SelfHelpMenu menu) {
    // Needs network. It then asks for a request when there is no menu, or when server time and
    // last update differ by more than the cache time in either direction. With interval 0 and a
    // 400000 ms gap, 400000 > 300000 gives true.
    return NetworkUtil.isNetworkAvailable(context) && (menu == null || Math.abs(mUserContext.getIMCore().getServerTime()-menu.getLastUpdateTime()) > getCacheTime(menu) );
  }
  
  /**
   * 判断是否需要请求聊天背景
   */
  public boolean needRequestChatBg(SelfHelpMenu menu) {
    // Gives false only when a menu exists and either the network is down or it already holds a
    // valid background. A null menu always gives true.
    boolean ret = menu != null && (!NetworkUtil.isNetworkAvailable(context) || menu.getChatBackground() != null && menu.getChatBackground().isValid());
    return !ret;
  }
  
  public void destroy() {
    hideProgressWindow();
    // The goods card manager exists only after a goods-list click, hence the null check.
    if (goodsCardManager != null) {
      goodsCardManager.stopLoadItemDetailTask();
    }
  }
  
  private void hideKeyboard(){
    InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
    // 获取当前焦点，隐藏相应的软键盘  
    View currentFocus=context.getCurrentFocus();
    // Without a focused view there is no window token to hide the keyboard from, so nothing is
    // done.
    if (currentFocus != null) {  
      // 隐藏软键盘  
      imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
      // clear Focus  
      currentFocus.clearFocus();
    }  
  }
  
  /**
   * 获取自助菜单缓存时间
   */
  private long getCacheTime(SelfHelpMenu menu){
      // A missing menu or a non-positive interval falls back to five minutes.
      return (menu != null && menu.getIntervalTime() > 0) ? menu.getIntervalTime() : QUERY_MENU_INTERNAL;
  }
  
}
