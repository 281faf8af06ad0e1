/*
 * Sends self-help menu click statistics through UTWrapper.controlClick. doMenuClickTBS sends two
 * events per click that has a non-empty action: a level-one event, then one category event chosen
 * by substrings of the action. The doCustomClickEvent overloads build the "key=value" info string
 * and the key-value map each event carries.
 */
package com.alibaba.mobileim.kit.selfhelpmenu;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.lib.model.selfhelpmenu.BaseMenuItem;
import com.alibaba.wxlib.util.ut.UTWrapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * 自助菜单点击事件埋点
 * 
 */

public class TBSMenuEvent {

  private static final String DIAL_ACTION = "wangwang://system/dial?num=";
  
  public static void doCustomClickEvent(String pageName, String ctrlClass, String userId, BaseMenuItem menuItem) {
    // An empty userId sends nothing. Otherwise it becomes the main account id and then its short
    // form before being used as nick.
    if(!TextUtils.isEmpty(userId)){
      userId = AccountUtils.getMainAccouintId(userId);
      userId = AccountUtils.getShortUserID(userId);
      Map<String, String> kvs = new HashMap<String, String>();
      kvs.put("nick", userId);
      StringBuilder userInfo = new StringBuilder();
      userInfo.append("nick=").append(userId);
      if(menuItem != null){
        kvs.put("menuTitle", menuItem.getTitle());
        userInfo.append(",");
        userInfo.append("menuTitle=").append(menuItem.getTitle());
      }
      // The info string, such as "nick=abc,menuTitle=Coupons", is passed as both the third and the
      // fourth argument.
      UTWrapper.controlClick(pageName, ctrlClass, userInfo.toString(), userInfo.toString(), kvs);
    }
  }

  private static final String LEVEL1_EVENT_NAME = "Page_Message_Button-Bmenu-ClickLV1";
  private static final String CUSTOM_EVENT_NAME = "Page_Message_Button-Bmenu-Custom";
  private static final String RECENT_BUY_EVENT_NAME = "Page_Message_Button-Bmenu-RecentBuy";
  private static final String YOU_LIKE_EVENT_NAME = "Page_Message_Button-Bmenu-YouLike";
  private static final String PHONE_EVENT_NAME = "Page_Message_Button-Bmenu-Phone";
  private static final String MAI_JIA_XIU  ="Page_Message_Button-Bmenu-Maijiaxiu";
  private static final String QUANCHANG = "Page_Message_Button-Bmenu-Coupon";
  private static final String NEW_GOODS_EVENT_NAME = "Page_Message_Button-Bmenu-NewGoods";
  public static void doMenuClickTBS(String pageName, BaseMenuItem menuItem, String userId){
    if(menuItem != null){
      String action = menuItem.getAction();
      if(!TextUtils.isEmpty(action)){
        doCustomClickEvent(pageName, LEVEL1_EVENT_NAME, userId, menuItem);
        String eventName = "";
        // Checks run in order and the first matching substring wins. An action matching none of
        // the handler keys and not holding the dial prefix falls through to the custom event name.
        if(action.contains("\"handlerKey\":\"cbinteraction-coupon\"")){
          eventName = QUANCHANG;
        } else if(action.contains("\"handlerKey\":\"cbinteraction-trade\"")){
          eventName = RECENT_BUY_EVENT_NAME;
        } else if(action.contains("\"handlerKey\":\"cbinteraction-newItem\"")){
          eventName = NEW_GOODS_EVENT_NAME;
        } else if(action.contains("\"handlerKey\":\"cbinteraction-recommondItem\"")){
          eventName = YOU_LIKE_EVENT_NAME;
        } else if(action.contains("\"handlerKey\":\"cbinteraction-buyerShow\"")){
          eventName = MAI_JIA_XIU;
        } else if(action.contains(DIAL_ACTION)){
          eventName = PHONE_EVENT_NAME;
        } else{
          eventName = CUSTOM_EVENT_NAME;
        }
        doCustomClickEvent(pageName, eventName, userId, menuItem);
      }
    }
    
  }
  
  /**
   * Sends only the nick. userId is used unchanged and the fourth argument is empty.
   */
  public static void doCustomClickEvent(String pageName, String nextPageName, String userId){
    StringBuilder userInfo = new StringBuilder();
    userInfo.append("nick=").append(userId);
    Map<String, String> kvs = new HashMap<String, String>();
    kvs.put("nick", userId);
    UTWrapper.controlClick(pageName, nextPageName, userInfo.toString(),"", kvs);
  }
  
  public static void doCustomClickEvent(String pageName, String controlName, Properties properties) {
	  // Null or empty properties send nothing. Entries are joined as key=value in the key set's
	  // iteration order, with commas between them and none after the last, so two entries give
	  // "a=1,b=2".
	  if (properties != null && properties.size() > 0) {
		  StringBuilder userInfo = new StringBuilder();
		  Map<String, String> kvs = new HashMap<String, String>();
		  int index = 0;
		  Iterator<Object> iter = properties.keySet().iterator();
		  Object objKeyValue;
		  while(iter.hasNext()) {
			  objKeyValue = iter.next();
			  // Comparing index with size - 1 decides the separator: only the last entry gets no
			  // trailing comma.
			  if (index < properties.keySet().size() - 1) {
				  userInfo.append(objKeyValue + "=").append(properties.getProperty((String) objKeyValue)).append(",");
			  } else {
				  userInfo.append(objKeyValue + "=").append(properties.getProperty((String) objKeyValue));
			  }
			  index++;
			  kvs.put((String) objKeyValue, properties.getProperty((String)objKeyValue));
		  }
		  UTWrapper.controlClick(pageName, controlName, userInfo.toString(),"",kvs);
	  }
  } 
  
}
