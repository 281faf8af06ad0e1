/*
 * Builds a fixed local list of plugin entries and a separate list for the my-tab view, filling
 * both with hard-coded PluginItem values when the singleton is created. The constructor runs init
 * first and then initMyTabPluginList, and each item starts from a defaults factory before its
 * fields are overridden. Callers read the live lists through the getters and check ids with
 * hasPlugin. recycle drops the instance.
 */
package com.alibaba.mobileim.gingko.presenter.plugin;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.gingko.model.plugin.PluginItem;

import java.util.ArrayList;
import java.util.List;

public class LocalPluginItemConfig {

	/**
	 * Created eagerly when the class loads. After recycle sets it to null, getInstance returns
	 * null, and nothing here builds a new instance.
	 */
	private static LocalPluginItemConfig s_Instance = new LocalPluginItemConfig();
	private List<PluginItem> mPluginItems = new ArrayList<PluginItem>();
	private List<PluginItem> mMyTabConfigPluginList = new ArrayList<PluginItem>();
	
	public static LocalPluginItemConfig getInstance(){
		return s_Instance;
	}
	
	public static void recycle(){
		s_Instance = null;
	}
	
	private LocalPluginItemConfig(){
		init();
		initMyTabPluginList();
	}
	
	/**
	 * Returns the live list, not a copy, so any change a caller makes is seen by hasPlugin. The
	 * null branch recreates an empty list if the field is ever null.
	 */
	public List<PluginItem> getLocalPluginList(){
		if(mPluginItems == null){
			mPluginItems = new ArrayList<PluginItem>();
		}
		return mPluginItems;
	}
	
	/**
	 * Returns the live my-tab list, whose five entries hold taoWorld positions 1 to 5.
	 */
	public List<PluginItem> getLocalMyTabConfigPluginList(){
		return mMyTabConfigPluginList;
	}
	
	/**
	 * Scans only the plugin list, not the my-tab list. For example, hasPlugin(13) is true but
	 * hasPlugin(45) is false.
	 */
	public boolean hasPlugin(long pluginId){
		if(mPluginItems != null){
			for(PluginItem item : mPluginItems){
				if(item.getPluginId()==pluginId){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Called only from the constructor. Unlike init, it does not clear the list first. It appends
	 * five entries in order of taoWorld position 1 to 5, setting ids 5001 and 5002 to type 1 and
	 * ids 1, 45 and 46 to type 0.
	 */
	private void initMyTabPluginList(){
		// 物流
		PluginItem item =  getDefaultMyTabConfigPluginItem();
		item.setPluginType(0);                          
		item.setPluginId(1);
		item.setPluginName("物流助手");
		item.setPluginLogoId(R.drawable.plugin_logistics);
		item.setPluginTaoWorldPosition(1);
		mMyTabConfigPluginList.add(item);
		
		// 我的淘宝
		PluginItem item5 =  getDefaultMyTabConfigPluginItem();
		item5.setPluginType(1);
		item5.setPluginId(5001);
		item5.setPluginName("我的淘宝");
		item5.setPluginLogoId(R.drawable.plugin_my_taobao);
		item5.setPluginClickParam("http:// my.m.taobao.com");
		item5.setPluginTaoWorldPosition(2);
		mMyTabConfigPluginList.add(item5);

		// 已买宝贝
		PluginItem item6 =  getDefaultMyTabConfigPluginItem();
		item6.setPluginType(1);
		item6.setPluginId(5002);
		item6.setPluginName("已买宝贝");
		item6.setPluginLogoId(R.drawable.plugin_bought_items);
		item6.setPluginClickParam("");
		item6.setPluginTaoWorldPosition(3);
		mMyTabConfigPluginList.add(item6);

		// 购物车
		PluginItem item3 =  getDefaultMyTabConfigPluginItem();
		item3.setPluginType(0);
		item3.setPluginId(45);
		item3.setPluginName("购物车");
		item3.setPluginLogoId(R.drawable.plugin_shopping_cart);
        // Only the cart and favorites entries set a click type here. The other my-tab entries keep
        // PluginItem's own default.
        item3.setPluginClickType(16);
        item3.setPluginClickParam("wangwang://h5/autologinopen?url=http%3A%2F%2Fh5.m.taobao.com%2Fmlapp%2Fcart.html");
		item3.setPluginTaoWorldPosition(4);
		mMyTabConfigPluginList.add(item3);
		
		// 收藏夹
		PluginItem item4 =  getDefaultMyTabConfigPluginItem();
		item4.setPluginType(0);
		item4.setPluginId(46);
		item4.setPluginName("收藏夹");
		item4.setPluginLogoId(R.drawable.plugin_favorites);
        item4.setPluginClickType(16);
        item4.setPluginClickParam("wangwang://h5/autologinopen?url=http%3A%2F%2Fh5.m.taobao.com%2Ffav%2Findex.htm");
		item4.setPluginTaoWorldPosition(5);
		mMyTabConfigPluginList.add(item4);
	}
	
	private void init(){
		// Clearing first means a repeated call rebuilds the four entries instead of appending
		// duplicates.
		mPluginItems.clear();
		// 卖家中心
		PluginItem item1 = getDefaultPluginItem();
		// This entry keeps type 1 from the defaults and sets no priority or positions. It is the
		// only entry made non-uninstallable, with a value of 0.
		item1.setPluginId(5003);                                 
		item1.setPluginLogoId(R.drawable.myself_sellercenter);
		item1.setPluginName("卖家中心");
		item1.setPluginDescription("卖家中心可进行交易管理、物流管理、宝贝管理等。");
		item1.setPluginCanUninstall(0);
		item1.setPluginIsNew(0);
		mPluginItems.add(item1);
		
		// 系统通知
		
	    PluginItem item = getDefaultPluginItem();
		item.setPluginType(0);
		item.setPluginId(2);                                 
		item.setPluginName("淘宝系统通知");
		item.setPluginLogo("");
		item.setPluginLogoId(R.drawable.myself_taobaonotify);
		item.setPluginDescription("淘宝系统通知及时为您推送宝贝的重要动向：发货、收货、退货、评价等信息。掌握所有订单消息，购物更省心。");
		item.setPluginInstallStatus(1);
		// Across this entry and the next two, priority and taoWorld position rise together: 7, 8
		// and 9.
		item.setPluginPriority(7);
		item.setPluginMainTabPostion(0);
		item.setPluginTaoWorldPosition(7);
		item.setPluginClickType(8);
		item.setPluginIsNew(0);
		mPluginItems.add(item);
		
		
		// 免费试用
		PluginItem item2 = getDefaultPluginItem();
		item2.setPluginType(0);
		item2.setPluginId(13);                                 
		item2.setPluginLogoId(R.drawable.me_ico_sy);
		item2.setPluginName("免费试用");
		item2.setPluginDescription("全国最大的试用品派发平台，最专业的试客分享平台。试用中心聚集了上百万个试用机会，亿万消费者对各类商品最全面真实客观的试用体验报告，为消费者提供购买决策。");
		item2.setPluginInstallStatus(1);
		item2.setPluginMainTabPostion(0);
		item2.setPluginPriority(8);
		item2.setPluginTaoWorldPosition(8);
		item2.setPluginIsNew(0);
		item2.setPluginClickType(16);
		item2.setPluginClickParam("wangwang://h5/autologinopen?url=http%3A%2F%2Fh5.m.taobao.com%2Friji%2Flist.html&shownav=1");
		mPluginItems.add(item2);
		
		// 赚集分宝
		PluginItem item3 = getDefaultPluginItem();
		item3.setPluginType(0);
		item3.setPluginId(15);                                 
		item3.setPluginLogoId(R.drawable.me_ico_jfb);
		item3.setPluginName("赚集分宝");
		item3.setPluginDescription("玩淘宝哇哦，答题免费拿集分宝！");
		item3.setPluginInstallStatus(1);
		item3.setPluginMainTabPostion(0);
		item3.setPluginPriority(9);
		item3.setPluginTaoWorldPosition(9);
		item3.setPluginIsNew(0);
		item3.setPluginClickType(16);
		item3.setPluginClickParam("wangwang://h5/autologinopen?url=http%3A%2F%2Ftb.cn%2FrUCCSSy");
		mPluginItems.add(item3);
		
	}
	
	/**
	 * Shared defaults for the plugin list: installed (1), uninstallable (1), position flag 6, type
	 * 1 and not new (0). Callers override what differs. Setters in init that repeat these values
	 * change nothing.
	 */
	private PluginItem getDefaultPluginItem(){
		PluginItem item =  new PluginItem();
		item.setPluginInstallStatus(1);
		item.setPluginCanUninstall(1);
		item.setPluginPositionFlag(6);
		item.setPluginType(1);
		item.setPluginIsNew(0);
		return item;
	}
	/**
	 * Defaults for my-tab entries: the MY_TAB position type and install status 1. All other fields
	 * are left at PluginItem's own defaults.
	 */
	private PluginItem getDefaultMyTabConfigPluginItem(){
		PluginItem item =  new PluginItem();
		item.setPluginPositionType(PluginPositionType.MY_TAB.getValue());
		item.setPluginInstallStatus(1);
		return item;
	}
	
}
