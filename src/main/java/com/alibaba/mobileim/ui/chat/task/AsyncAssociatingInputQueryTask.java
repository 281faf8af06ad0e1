/*
 * Fetches suggested questions for a keyword typed in a seller chat, caches the seller's feature
 * settings and reports the outcome to a callback on the main thread. doInBackground passes the
 * nested query object to MtopServiceManager, which gets the request from it and turns the response
 * into JSON. handleRspData parses that JSON and leaves the built bean, or the raw JSON on a parse
 * failure, in fields that onPostExecute reads afterwards. Results travel as integer codes: 0 for
 * success, -1 when the seller has the feature off, -2 for a null response and -3 for a JSON error.
 */
package com.alibaba.mobileim.ui.chat.task;

import android.os.AsyncTask;

import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.presenter.associatinginput.AssociatingInputDataCache;
import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTaobaoCbinteractionAssociationQueryRequest;
import com.alibaba.mobileim.lib.model.associatinginput.AssociatingInputBean;
import com.alibaba.mobileim.lib.model.associatinginput.AssociatingInputDBModel;
import com.alibaba.wxlib.util.AppMonitorWrapper;
import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联想输入的Task（根据关键词搜索推荐问题）
 */
public class AsyncAssociatingInputQueryTask extends AsyncTask<Void, Void, Integer> {
    private static final String TAG = "AsyncAssociatingInputQu";
    private final String sellerNick;
    private final String keyword;
    private final IWxCallback callback;
    /**
     * Set only when parsing fails, so that onPostExecute can attach the raw response to the -3
     * monitoring alarm.
     */
    private JSONObject jsonData;
    /**
     * Built by handleRspData before it returns 0 or -1, and passed to callback.onSuccess when the
     * code is 0.
     */
    private AssociatingInputBean associatingInputBean;

    public AsyncAssociatingInputQueryTask(String sellerNick, String keyword, IWxCallback callback) {
        this.sellerNick = sellerNick;
        this.keyword = keyword;
        this.callback = callback;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        AssociatingInputQueryBiz biz = new AssociatingInputQueryBiz(sellerNick, keyword);
        JSONObject result = MtopServiceManager.getInstance().doMtopApi(biz);
        if (result == null) return -2;//返回数据为空
        return handleRspData(result, sellerNick, keyword);
    }

    /**
     * The seller's cache entry is written before the enabled flag is checked, so a disabled seller
     * is still cached with enabled false and gets -1. Any missing required key or wrong type
     * throws JSONException and yields -3.
     */
    private int handleRspData(JSONObject data, String nick, String word) {
        try {
            // Missing "data" throws here, so the whole response counts as a -3 parse failure.
            JSONObject assoInputObj = data.getJSONObject("data");
            // The local clock is the fallback when no account is logged in; otherwise the
            // account's server time is used as the cache creation time.
            long cacheCreateTime = System.currentTimeMillis();
            //最终返回的时间按照服务器返回的，这里记录一下客户端缓存的时间
            if (WangXinApi.getInstance().getAccount() != null) {
                cacheCreateTime = WangXinApi.getInstance().getAccount().getServerTime();
            }
            // The default is one day in milliseconds (86,400,000). The server sends seconds, so
            // 3600 becomes 3,600,000 ms.
            int checkInterval = 24 * 3600 * 1000;//下次请求的时间周期
            if (assoInputObj.has("checkInterval")) {
                checkInterval = assoInputObj.getInt("checkInterval") * 1000;
            }
            // When the key is absent the seller is treated as disabled, which leads to the -1
            // code.
            boolean enabled = false;//是否开启
            if (assoInputObj.has("enabled")) {
                enabled = assoInputObj.getBoolean("enabled");
            }
            List<String> analysisList = new ArrayList<>();
            if (assoInputObj.has("analysis")) {//返回的用户分析
                JSONArray analysis = assoInputObj.getJSONArray("analysis");
                for (int i = 0; i < analysis.length(); i++) {
                    String analysisStr = analysis.getString(i);
                    analysisList.add(analysisStr);
                }
            }
            List<AssociatingInputBean.Question> questions = new ArrayList<>();
            if (assoInputObj.has("outputs")) {//返回的相似问题
                JSONArray outputs = assoInputObj.getJSONArray("outputs");
                // These are declared outside the loop, so an entry missing content or msgId
                // carries over the value from the previous entry.
                String content = "";
                int msgId = 0;
                for (int i = 0; i < outputs.length(); i++) {
                    JSONObject question = outputs.getJSONObject(i);
                    if (question.has("content")) {
                        content = question.getString("content");
                    }
                    if (question.has("msgId")) {
                        msgId = question.getInt("msgId");
                    }
                    questions.add(new AssociatingInputBean.Question(msgId, content));
                }
            }
            associatingInputBean = new AssociatingInputBean(nick, word, questions);
            associatingInputBean.setAnalysis(analysisList);
            AssociatingInputDBModel associatingInputDBModel = new AssociatingInputDBModel(nick, enabled, checkInterval, cacheCreateTime);
            AssociatingInputDataCache.getInstance().addItem(nick, associatingInputDBModel);
            return enabled ? 0 : -1;
        } catch (JSONException e) {
            WxLog.e(TAG, "handleRspData error");
            jsonData = data;
            return -3;
        }
    }

    @Override
    protected void onPostExecute(Integer integer) {
        super.onPostExecute(integer);
        // With no callback the parsed result is still cached, but nothing is reported or alarmed.
        if (callback != null) {
            switch (integer) {
                case 0:
                    callback.onSuccess(associatingInputBean);
                    break;
                case -1:
                    callback.onError(-1, "店铺没有开通联想输入功能");
                    break;
                case -2:
                    callback.onError(-2, "返回数据为空");
                    // Only -2 and -3 are sent to monitoring. A disabled seller (-1) is an expected
                    // outcome and is not reported.
                    AppMonitorWrapper.alarmCommitFail("SellerService", "AssociatingInput", "-2", sellerNick);
                    break;
                case -3:
                    callback.onError(-3, "Json解析异常");
                    AppMonitorWrapper.alarmCommitFail("SellerService", "AssociatingInput", "-3", jsonData == null ? "" : jsonData.toString());
                    break;
            }
        }
    }

    /**
     * Supplies the request object to MtopServiceManager and converts its raw response into the
     * JSON that handleRspData reads.
     */
    private static class AssociatingInputQueryBiz implements MtopServiceManager.MTopBiz<JSONObject> {
        private final String sellerNick;
        private final String keyword;

        AssociatingInputQueryBiz(String sellerNick, String keyword) {
            this.sellerNick = sellerNick;
            this.keyword = keyword;
        }

        @Override
        public IMTOPDataObject getTopObject() {
            MtopTaobaoCbinteractionAssociationQueryRequest assoRequest =
                    new MtopTaobaoCbinteractionAssociationQueryRequest();
            // The seller nick is reduced to its short user ID before it is sent.
            assoRequest.sellerNick = AccountUtils.getShortUserID(sellerNick);
            assoRequest.keywords = keyword;
            return assoRequest;
        }

        @Override
        public JSONObject onApiResponse(int id, ApiResponse requestParam, MtopResponse response) {
            // handleRspData expects this object to contain a "data" key.
            return response.getDataJsonObject();
        }
    }
}
