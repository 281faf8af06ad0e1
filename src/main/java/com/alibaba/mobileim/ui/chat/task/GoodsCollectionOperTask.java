/*
 * Sends a request to add or remove one goods item from the user's collection off the main thread,
 * then reports the outcome to a callback. The constructor fixes the mode and callback.
 * doInBackground wraps the first item in a GoodsItemCollectionBiz and hands it to
 * MtopServiceManager, which uses getTopObject to build the request and onApiResponse to turn the
 * reply into a JSONObject. The task succeeds only when that object's "result" value reads as the
 * string "true". onPostExecute then calls onSuccess or onError on the UI thread.
 */
package com.alibaba.mobileim.ui.chat.task;

import android.os.AsyncTask;

import com.alibaba.mobileim.gingko.presenter.mtop.MtopServiceManager;
import com.taobao.cli.vo.ApiResponse;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTaobaoMercuryAddCollectRequest;
import com.alibaba.mobileim.gingko.presenter.mtop.pojo.MtopTaobaoMercuryDelCollectsRequest;
import com.alibaba.mobileim.lib.model.selfhelpmenu.GoodsItemBean;
import com.alibaba.mobileim.channel.event.IWxCallback;

import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品收藏操作任务
 *
 */
public class GoodsCollectionOperTask extends AsyncTask<GoodsItemBean, Void, Boolean> {

    /**
     * True selects the add request and false the delete request, both in this task and in the
     * GoodsItemCollectionBiz it creates.
     */
    private boolean isAdd = true;
    private IWxCallback callback;

    public GoodsCollectionOperTask(final boolean isAdd, final IWxCallback callback) {
        this.isAdd = isAdd;
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(GoodsItemBean... goodsItemBeans) {
        // execute must be given at least one bean; only the first is sent and any others are
        // ignored.
        GoodsItemCollectionBiz goodsItemCollectionBiz = new GoodsItemCollectionBiz(isAdd, goodsItemBeans[0]);
        JSONObject jsonObject = MtopServiceManager.getInstance().doMtopApi(goodsItemCollectionBiz);
        if (null != jsonObject) {
            try {
                // A missing key, any other value, or a JSONException from getString all fall
                // through to false, because the catch block is empty.
                if (jsonObject.has("result") && "true".equals(jsonObject.getString("result"))) {
                    return true;
                }
            } catch (JSONException e) {
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The callback is invoked without a null check, so it must be supplied to the constructor.
        if (result) {
            callback.onSuccess();
        } else {
            // Every failure reports the same code and message, whether there was no response, no
            // "result" key, or a parse error.
            callback.onError(-1, "Collect operation error");
        }
    }

    /**
     * 商品收藏与取消收藏
     *
     */
    private static class GoodsItemCollectionBiz implements MtopServiceManager.MTopBiz<JSONObject> {

        private boolean isAdd = true;
        private GoodsItemBean goodsItemBean;

        /**
         * isCollect has the same meaning as the task's isAdd.
         */
        public GoodsItemCollectionBiz(boolean isCollect, GoodsItemBean itemBean) {
            isAdd = isCollect;
            goodsItemBean = itemBean;
        }

        @Override
        public IMTOPDataObject getTopObject() {
            IMTOPDataObject mtopRequest = null;
            // The add request carries the single id directly, while the delete request takes its
            // ids as the text of a JSON array holding just this one id.
            if (isAdd) {
                mtopRequest = new MtopTaobaoMercuryAddCollectRequest();
                ((MtopTaobaoMercuryAddCollectRequest) mtopRequest).itemId = goodsItemBean.getGoodsItemId();
                ((MtopTaobaoMercuryAddCollectRequest) mtopRequest).appName = "wx_android";
            } else {
                mtopRequest = new MtopTaobaoMercuryDelCollectsRequest();
                JSONArray goodsItem = new JSONArray();
                goodsItem.put(goodsItemBean.getGoodsItemId());
                ((MtopTaobaoMercuryDelCollectsRequest) mtopRequest).itemIds = goodsItem.toString();
                ((MtopTaobaoMercuryDelCollectsRequest) mtopRequest).appName = "wx_android";
            }
            return mtopRequest;
        }

        @Override
        public JSONObject onApiResponse(int resultCode, ApiResponse response, MtopResponse mtopResponse) {
            // resultCode and the ApiResponse are not read; only the data object of the mtop
            // response is passed back to doInBackground.
            return mtopResponse.getDataJsonObject();
        }
    }

}
