/*
 * Sends an install request for one plugin, carrying its ID and an isInstall flag, and reports
 * whether the reply confirms it. The result is true only when the reply has a data field whose
 * string value equals true exactly.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo.pluginlist;

import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTaobaoWxpluginsInstallRequest;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONObject;

public class InstallPluginBiz implements MtopServiceManager.MTopBiz<Boolean> {

    private long pluginId;
    private boolean isInstall;

    public InstallPluginBiz(long pluginId, boolean isInstall) {
        this.pluginId = pluginId;
        this.isInstall = isInstall;
    }

    @Override
    public IMTOPDataObject getTopObject() {
        MtopTaobaoWxpluginsInstallRequest topRequest = new MtopTaobaoWxpluginsInstallRequest();
        topRequest.setIsInstall(isInstall);
        topRequest.setPluginId(pluginId);
        topRequest.setVersion(50L);
        return topRequest;
    }

    @Override
    public Boolean onApiResponse(int ret_code, ApiResponse response, MtopResponse mtopResponse) {
        // Any other outcome yields false: a ret_code other than 1, no data field, a data value
        // whose text differs from true (for example 1), or a reply that is not JSON.
        boolean retSuccess = false;
        if (ret_code == 1) {
            String resultStr = (String) response.getData();
            try {
                JSONObject jsonObject = new JSONObject(resultStr);
                if(jsonObject.has("data")){
                    retSuccess = "true".equals(jsonObject.getString("data"));
                }
            } catch (Exception e) {
                retSuccess = false;
            }
        }
        return retSuccess;
    }

}
