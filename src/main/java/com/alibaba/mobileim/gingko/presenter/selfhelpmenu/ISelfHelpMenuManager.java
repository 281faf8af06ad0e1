package com.alibaba.mobileim.gingko.presenter.selfhelpmenu;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.lib.model.selfhelpmenu.SelfHelpMenu;

/**
 * The self-help menus of shops, kept in the database and fetched from the server.
 */
public interface ISelfHelpMenuManager {

	void getAllMenuJson(IWxCallback callback);

	/**
	 * The menu stored for the shop, or null.
	 */
	SelfHelpMenu getMenuForShop(String shopId);

	void getMenusFromServer(String shopId, IWxCallback callback);

	void addSelfMenu(String shopId, String menuJson, long lastUpdateTime);

	void addSelfMenu(SelfHelpMenu selfHelpMenu);

	void deleteSelfMenu(SelfHelpMenu selfHelpMenu);

	void deleteSelfMenu(String shopId);
}
