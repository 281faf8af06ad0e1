/*
 * Fetches the tab configuration for a given timestamp and parses the reply into a
 * TabConfigResponse. When the reply has at least one tab entry, the reply JSON is also saved in
 * preferences under tab_config_content, so it outlives this call.
 */
package com.alibaba.mobileim.gingko.mtop.lightservice;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.tab.TabConfigData;
import com.alibaba.mobileim.gingko.mtop.lightservice.pojo.tab.TabConfigResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.utility.JSONUtil;
import com.alibaba.mobileim.utility.PrefsTools;

import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

class TabConfig implements MtopServiceManager.MTopBiz<TabConfigResponse> {
	private long timestamp;
	
	
	
	public TabConfig(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public IMTOPDataObject getTopObject() {
		MtopTaobaoWxpluginsTabConfigGetRequest request = new MtopTaobaoWxpluginsTabConfigGetRequest();
		// The timestamp is passed through unchanged.
		request.timestamp = timestamp;
		return request;
	}

	@Override
	public TabConfigResponse onApiResponse(int what, ApiResponse response,
			MtopResponse target) {
		// Returns null unless what is 1 and a payload exists.
		if (what == 1) {
			if (response == null || null == response.getData()) {
				return null;
			}
			String jsonStr = (String) response.getData();
			TabConfigResponse tabsConfigResponse=JSONUtil.make(jsonStr, TabConfigResponse.class);
			if (tabsConfigResponse !=null) {
				List<TabConfigData> tabConfigDatas = tabsConfigResponse.getDataList();
				// An empty or missing tab list skips the save, which leaves any previously stored
				// config in place. The parsed response is still returned.
				if (tabConfigDatas != null && tabConfigDatas.size() > 0) {
					PrefsTools.setStringPrefs(IMChannel.getApplication(), 
							"tab_config_content", jsonStr);
				}
				return tabsConfigResponse;
			}
		}
		// Also reached when JSONUtil.make gives null.
		return null;
	}

}
