/*
 * Builds a plugin ID list request that carries a type filter, and parses the reply into
 * NonConfigPluginIDList. getTopObject and onApiResponse are the two halves of the MTopBiz
 * contract. The type given to the constructor is copied into each new request. On a reply, the
 * data object is pulled out of the JSON envelope and mapped onto the result class.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo.pluginlist;

import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTaobaoWxpluginsListRequest;
import com.alibaba.mobileim.gingko.utils.JSONWrapper;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONObject;

/**
 * 获取不在配置表中的插件ID列表
 * $type 0:全部 1：已安装；2：安装过的已卸载插件
 */
public class GetNonConfigPluginIDListBiz implements MtopServiceManager.MTopBiz<NonConfigPluginIDList> {
    private static final String TAG = "GetNonConfigPluginIDListBiz";

    public static final int TYPE_ALL = 0;
    public static final int TYPE_INSTALL = 1;
    public static final int TYPE_UNINSTALL = 2;

    /**
     * Sent unchanged as the request type; the constructor does not check it against the three
     * constants above.
     */
    private int type;


    public GetNonConfigPluginIDListBiz(int type) {
        this.type = type;
    }


    @Override
    public IMTOPDataObject getTopObject() {
        MtopTaobaoWxpluginsListRequest topRequest = new MtopTaobaoWxpluginsListRequest();
        topRequest.setVersion(50L);
        topRequest.setType(type);
        return topRequest;
    }

    @Override
    public NonConfigPluginIDList onApiResponse(int ret_code, ApiResponse response, MtopResponse mtopResponse) {
        // Stays null unless ret_code is 1 and parsing finishes, so callers must handle a null
        // result.
        NonConfigPluginIDList pluginIDList = null;
        if (ret_code == 1) {
            String resultStr = (String) response.getData();
            try {
                JSONObject jsonObject = new JSONObject(resultStr);
                // Only the nested data object is mapped. A reply without a data key throws here
                // and ends in the catch, which logs the error and returns null.
                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                pluginIDList = JSONWrapper.fromJson(jsonObjectData.toString(), NonConfigPluginIDList.class);
                WxLog.d(TAG, "finish parse plugin id list!");
            } catch (Exception e) {
                WxLog.e(TAG, e.toString());
            }
        }
        return pluginIDList;
    }
}
