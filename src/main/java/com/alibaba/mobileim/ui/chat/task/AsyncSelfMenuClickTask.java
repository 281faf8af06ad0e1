/*
 * Runs the action attached to a tapped self-help menu item and reacts to the outcome.
 * doInBackground hands the first item's action to ActionUtils together with a callback. An intent
 * result either launches an activity, or its "result" string is checked for an error code. That
 * string is then passed to GetGoodsCollectionStateTask when a goods-card callback was supplied, or
 * repacked into a template card message and pushed for the item's owner. Errors show a
 * server-error toast. The optional runnable is posted to the main looper after every outcome
 * except the goods-card hand-off.
 */
package com.alibaba.mobileim.ui.chat.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.R;
import com.alibaba.mobileim.callback.GoodsCardLoadCallback;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.message.MessageItem;
import com.alibaba.mobileim.channel.message.template.ITemplatePackerMsg;
import com.alibaba.mobileim.channel.message.template.TemplateMsg;
import com.alibaba.mobileim.channel.message.template.TemplateMsgPacker;
import com.alibaba.mobileim.channel.service.InetPush;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WXUtil;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.WangXinApi;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.gingko.plugin.action.IActionCallback;
import com.alibaba.mobileim.lib.model.selfhelpmenu.BaseMenuItem;
import com.alibaba.mobileim.utility.IMNotificationUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 自助菜单点击处理任务
 *
 */
public class AsyncSelfMenuClickTask extends AsyncTask<BaseMenuItem, Void, Void> {

    private static final String TAG = "AsyncSelfMenuClickTask";
    private boolean telResult;
    private Runnable runnable;
    /**
     * Null when built with the one-argument constructor; whether it is set decides between the
     * goods-card path and the template-message path.
     */
    private GoodsCardLoadCallback<BaseMenuItem, String> goodsCardLoadCallback;

    public AsyncSelfMenuClickTask(Runnable runnable){
        this.runnable = runnable;
    }

    public AsyncSelfMenuClickTask(Runnable runnable, GoodsCardLoadCallback<BaseMenuItem, String> goodsCardLoadCallback){
        this.runnable = runnable;
        this.goodsCardLoadCallback = goodsCardLoadCallback;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    @Override
    protected Void doInBackground(final BaseMenuItem... params) {

        // doInBackground returns null right after starting the action; outcomes arrive only
        // through this callback, and its UI work is posted to the main looper.
        ActionUtils.callSingleAction(IMChannel.getApplication(), params[0].getAction(), WangXinApi.getInstance().getAccount().getWXContext(), new IActionCallback() {

            @Override
            public void onSuccess(Map<String, Object> map) {
                if (runnable != null)
                    new Handler(Looper.getMainLooper()).post(runnable);
            }

            @Override
            public void onSuccessResultIntent(int i, Intent intent) {//成功回调
                // Three intent shapes are handled. An action means a system jump, started with
                // FLAG_ACTIVITY_NEW_TASK because the launch uses the application context. An
                // explicit component also gets the item title as the "title" extra. Otherwise the
                // intent carries a "result" payload string.
                if (!TextUtils.isEmpty(intent.getAction())){//系统跳转
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    IMChannel.getApplication().startActivity(intent);
                }else if (intent.getComponent() != null) {//本地代码跳转，获取intent的属性
                    intent.putExtra("title", params[0].getTitle());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    IMChannel.getApplication().startActivity(intent);
                }else {
                    String result = intent.getStringExtra("result");

                    if (!TextUtils.isEmpty(result)){
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A retCode containing ERROR or FAIL, such as "FAIL_SYS", counts as
                            // failure: the error path runs, the goods-card callback gets an empty
                            // failure, and the method returns before the card logic.
                            if (jsonObject.has("retCode") && (jsonObject.getString("retCode").contains("ERROR")
                                    || jsonObject.getString("retCode").contains("FAIL"))) {
                                onError(-1, "服务器出现异常");
                                if (runnable != null)
                                    new Handler(Looper.getMainLooper()).post(runnable);

                                if (goodsCardLoadCallback != null)
                                    goodsCardLoadCallback.onHandleGoodsCardLoadRspData("", false);

                                return;
                            }
                        } catch (JSONException e) {
                            // Result text that is not valid JSON is handled the same way as an
                            // error retCode.
                            onError(-1, "服务器出现异常");
                            if (runnable != null)
                                new Handler(Looper.getMainLooper()).post(runnable);

                            if (goodsCardLoadCallback != null)
                                goodsCardLoadCallback.onHandleGoodsCardLoadRspData("", false);

                            return;
                        }
                    }

                    // An empty result skips the checks above and still reaches this point. The
                    // goods-card branch returns without posting the runnable itself.
                    if (goodsCardLoadCallback != null) {
                        new GetGoodsCollectionStateTask(result, goodsCardLoadCallback).execute();
                        return;
                    } else {
                        // A card that fails to pack or unpack is dropped without notice, and the
                        // runnable is still posted below.
                        String templateCard = packH5CardRequestResult(result);
                        if (!TextUtils.isEmpty(templateCard)) {
                            MessageItem messageItem = buildTemplateMessage(templateCard, params[0].getOwner());
                            if (messageItem != null) {
                                List<MessageItem> messages = new ArrayList<MessageItem>();
                                messages.add(messageItem);
                                // The single card is pushed as a one-element list, keyed by the
                                // current login user's long id and the item owner.
                                InetPush.getInstance().onPushTemplateCardMessage(WangXinApi.getInstance().getAccount().getYWIMCore().getLongLoginUserId(), params[0].getOwner(), messages, "", true);
                            }
                        }
                    }
                }

                if (runnable != null)
                    new Handler(Looper.getMainLooper()).post(runnable);
            }

            @Override
            public void onError(int i, String s) {//失败回调
                if (runnable != null)
                    new Handler(Looper.getMainLooper()).post(runnable);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        IMNotificationUtils.getInstance().showToast(R.string.server_error, IMChannel.getApplication());
                    }
                });
            }
        });
        return null;
    }

    /**
     * 封装返回结果为json格式，用来作为模板消息处理
     */
    private String packH5CardRequestResult(String result){
        try {
            JSONObject jsonObject = new JSONObject(result);

            String text = null;
            String templateId = null;
            String title = null;
            String summary = null;

            // Without a top-level "module" key the method returns null.
            if (jsonObject.has("module")){
                jsonObject = jsonObject.optJSONObject("module");

                if (jsonObject.has("template")){
                    JSONObject templateJsonObject = jsonObject.optJSONObject("template");
                    if (templateJsonObject.has("data")){
                        JSONObject dataJsonObject = templateJsonObject.optJSONObject("data");
                        if (dataJsonObject.has("text")){
                            text = dataJsonObject.getString("text");
                        }
                    }

                    if (templateJsonObject.has("id")){
                        templateId = templateJsonObject.getString("id");
                    }
                }

                if (jsonObject.has("header")){
                    JSONObject headJsonObject = jsonObject.optJSONObject("header");
                    if (headJsonObject.has("title")){
                        title = headJsonObject.getString("title");
                    }
                    if (headJsonObject.has("summary")){
                        summary = headJsonObject.getString("summary");
                    }
                }

                // A missing template id gives null, and template 20002 additionally requires
                // non-empty text.
                if (TextUtils.isEmpty(templateId)){
                    return null;
                }
                if (Long.parseLong(templateId) == 20002 && TextUtils.isEmpty(text)){
                    return null;
                }

                JSONObject resultJsonObject = new JSONObject();
                JSONObject headJsonObject = new JSONObject();
                JSONObject templateJsonObject = new JSONObject();
                JSONObject userDataJsonObject = new JSONObject();
                JSONObject dataJsonObject = new JSONObject();
                // For template 20002 the card is rebuilt from scratch: the text with a centered
                // layout, an empty userData object, the id, and a header holding only the
                // non-empty title and summary. Any other id copies the module's template and
                // header objects as they are, and getJSONObject throws if either is missing, which
                // ends in null.
                if (Long.parseLong(templateId) == 20002) {
                    dataJsonObject.put("text", text);
                    dataJsonObject.put("layout", "center");
                    templateJsonObject.put("userData", userDataJsonObject);
                    templateJsonObject.put("data", dataJsonObject);
                    templateJsonObject.put("id", templateId);
                    resultJsonObject.put("template", templateJsonObject);
                    if (!TextUtils.isEmpty(summary))
                        headJsonObject.put("summary", summary);
                    if (!TextUtils.isEmpty(title))
                        headJsonObject.put("title", title);
                    resultJsonObject.put("header", headJsonObject);
                } else {
                    resultJsonObject.put("template", jsonObject.getJSONObject("template"));
                    resultJsonObject.put("header", jsonObject.getJSONObject("header"));
                }
                return resultJsonObject.toString();
            }
        } catch (JSONException e) {
            // Parse failures are logged and fall through to the null return.
            WxLog.e(TAG, "packH5CardRequestResult: " + e.toString());
        }
        return null;
    }

    /**
     * 构建模板消息，解析失败时返回null
     */
    private MessageItem buildTemplateMessage(String aData, String authorId) {
        MessageItem newMsg = null;
        long id = WXUtil.getUUID();
        newMsg = new TemplateMsg(id);
        newMsg.setTime(WangXinApi.getInstance().getAccount().getYWIMCore().getServerTime() / 1000);
        newMsg.setAuthorId(authorId);
        newMsg.setAuthorName(AccountUtils.getShortUserID(authorId));
        newMsg.setSubType(65);
        newMsg.setPreviewUrl(null);
        newMsg.setPlayTime(0);
        newMsg.setFileSize(0);
        newMsg.setContent(aData);
        newMsg.setSelfHelpMenuH5Card(true);
        ITemplatePackerMsg packerMsg = (ITemplatePackerMsg) newMsg;
        TemplateMsgPacker packer = new TemplateMsgPacker(packerMsg);
        // A return of 0 from unpackData is treated as success and clears the blob; any other code
        // discards the message, so the caller pushes nothing.
        if (packer.unpackData(aData) == 0) {
            newMsg.setBlob(null);
        } else {
            newMsg = null;
        }
        return newMsg;
    }

}
