/*
 * Looks up delivery status for a batch of trade ids with one blocking HTTP GET. The constructor
 * builds a base URL from the logistics domain, the account id and a web token;
 * queryLogisticsStatusMap appends the ids, sends the request through HttpChannel and reads the
 * result from an inner callback that fills an id-to-status map or sets an error flag. The call
 * blocks its thread until the request ends, so it belongs off the main thread.
 */
package com.alibaba.mobileim.gingko.presenter.plugin;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.http.HttpTokenManager;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.presenter.account.IWangXinAccount;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 快递状态查询的工具类
 */

public class PluginLogisticsStatusQuery {
    private static final String TAG="PluginLogisticsStatusQuery";
    private String queryUrl;  //  查询数据跟http链接

    //类初始化函数
    public PluginLogisticsStatusQuery(IWangXinAccount account){
        String userId = account.getLid();
        // Id and token are fixed at construction, so a later token change needs a new instance.
        String token = HttpTokenManager.getInstance().getWxWebToken(account.getWXContext());

        // E.g. id u1 and token t1 give the domain followed by ?nick=u1&wx_web_token=t1.
        StringBuffer rUrl = new StringBuffer(HttpChannel.getLogisticsDomain());
        rUrl.append("?nick=")
            .append(userId)
            .append("&wx_web_token=")
            .append(token);
        queryUrl = rUrl.toString();
    }

    /**
     * 获取快递的状态
     * @param tids  查询的快递的trade_id的列表
     * @return  顺序查询各个交易订单，返回map<trade_id，status>
     */
    public Map<String,Integer> queryLogisticsStatusMap(List<String> tids) {
        //若参数为空，直接返回空
        if(tids == null||tids.isEmpty())
            return Collections.emptyMap();

        String url = generateQueryUrl(tids);    //给定参数得到查询的链接

        //请求数据，并是使用同步请求的HttpChanne形式获取到请求结果
        PluginLogisticsStatusJson callback = new PluginLogisticsStatusJson();
        HttpChannel.getInstance().syncGetRequest(url,callback);

        // On error the result is an immutable empty map; otherwise it is the callback's own map,
        // which stays empty when retCode is not 200.
        return callback.isRetError()?Collections.<String,Integer>emptyMap() :callback.getStatusMap();
    }

    private String generateQueryUrl(List<String> tids){
        // Ids are comma-joined after tradeIds: [a, b, c] gives &tradeIds=a,b,c, and a single id
        // adds no comma.
        StringBuilder builder = new StringBuilder(queryUrl);
        builder.append("&tradeIds=");

        for(int i = 0;i < tids.size();i++){
            builder.append(tids.get(i));
            if(i < tids.size() - 1)
                builder.append(",");
        }
        return builder.toString();
    }

    /**
     * A new instance is created for each query, so its map and error flag are never shared between
     * calls.
     */
    private class PluginLogisticsStatusJson implements IWxCallback {
        private static final String RETCODE="retCode";
        private static final String DATA="data";
        private Map<String,Integer> statusMap = new HashMap<>();  //返回的map
        private boolean retError=false;  //请求的遇到的错误

        public boolean isRetError() {
            return retError;
        }
        public Map<String,Integer> getStatusMap(){
            return statusMap;
        }

        @Override
        public void onSuccess(Object... result) {
            try {
                JSONObject o = new JSONObject((String) result[0]);
                WxLog.d(TAG, o.toString());
                // A retCode other than 200 is not treated as an error: the map stays empty and
                // retError stays false.
                int retCode = o.getInt(RETCODE);
                if(retCode == 200) {
                    JSONObject data = o.getJSONObject(DATA);
                    Iterator<String> iter = data.keys();
                    while(iter.hasNext()) {
                        String tid = iter.next();
                        // Each status must already be an Integer; any other type throws
                        // ClassCastException, caught below, which sets retError so the query
                        // returns an empty map.
                        Integer status = (Integer) data.get(tid);
                        statusMap.put(tid, status);
                    }
                }
            } catch (Exception e) {
                retError = true;
            }
        }

        @Override
        public void onError(int code, String info) {
            retError = true;
        }

        @Override
        public void onProgress(int progress) {
        }
    }
}
