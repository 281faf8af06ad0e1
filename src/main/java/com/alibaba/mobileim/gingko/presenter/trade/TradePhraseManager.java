/*
 * Supplies quick-reply phrase lists for a trade chat, chosen by order stage: before an order,
 * while it is open, and after payment. init() downloads a phrase JSON file in the background and
 * saves it under the app's commonfiles folder, but only when the configured timestamp is newer
 * than the stored one. The first getTradePhrases call fills six shared lists with built-in
 * defaults and then loads that file with an AsyncTask. Every later call merges a stage's common
 * phrases with the extra phrases that match the caller's category, sub-category and identity.
 * Clothing, pants and shoe phrases get their text from the stored body measurements, and the
 * result goes to the callback.
 */
package com.alibaba.mobileim.gingko.presenter.trade;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.HttpChannel;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.WXType;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.mobileim.gingko.model.message.FastReplyMessage;
import com.alibaba.mobileim.gingko.model.trade.ITradeClothingSize;
import com.alibaba.mobileim.gingko.presenter.account.IConfig;
import com.alibaba.mobileim.utility.PrefsTools;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.WXFileTools;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one common list and one extra list per order stage. These lists are created lazily on the
 * first lookup, and the same objects are reused by every later lookup.
 */
public class TradePhraseManager implements ITradePhraseManager {
    private static final String TAG = "TradePhraseManager";

    /**
     * Six built-in pre-order phrases, used until the downloaded file has been parsed or whenever
     * it is missing.
     */
    private static class CommonPre {
        private static final String COMMON_PRE_PHRASE1 = "你好，掌柜在吗？";
        private static final String COMMON_PRE_PHRASE2 = "这件现在有货吗？";
        private static final String COMMON_PRE_PHRASE3 = "能包邮吗？";
        private static final String COMMON_PRE_PHRASE4 = "什么时候发货？";
        private static final String COMMON_PRE_PHRASE5 = "发哪家快递？";
        private static final String COMMON_PRE_PHRASE6 = "好的！/:^_^";
    }

    private static class CommonOngo {
        private static final String COMMON_ONGO_PHRASE1 = "已经拍下了，请改下价格吧。";
        private static final String COMMON_ONGO_PHRASE2 = "一共多少钱啊？";
        private static final String COMMON_ONGO_PHRASE3 = "什么时候发货？";
        private static final String COMMON_ONGO_PHRASE4 = "发什么快递呢？";
        private static final String COMMON_ONGO_PHRASE5 = "就怕不适合，能退换吗？";
        private static final String COMMON_ONGO_PHRASE6 = "好的！/:^_^";
    }

    private static class CommonAfter {
        private static final String COMMON_AFTER_PHRASE1 = "已经付款了，请尽快发货哦。";
        private static final String COMMON_AFTER_PHRASE2 = "老板，发货了没，请赶快发货哦。";
        private static final String COMMON_AFTER_PHRASE3 = "什么时候发货？";
        private static final String COMMON_AFTER_PHRASE4 = "发的是什么快递？";
        private static final String COMMON_AFTER_PHRASE5 = "货收到了，能退换吗？";
        private static final String COMMON_AFTER_PHRASE6 = "好的！/:^_^";
    }

    /**
     * FILENAME and COMMONFILES together locate the downloaded file: init() writes it there and
     * getTradePhrases reads it back from the same path.
     */
    private static final String FILENAME = "tradePhrase";
    private static final String COMMONFILES = "/commonfiles";
    /**
     * Preference key for the timestamp of the last download. It is reset to 0 when the stored JSON
     * fails to parse, so the next init() fetches again.
     */
    private static final String TIMESTAMP = "phraseTimestamp1";
    private final Context mContext;
    /**
     * Common lists hold unconditional phrases. Extra lists hold phrases that may carry category,
     * sub-category and identity filters, and their messages are edited in place when size text is
     * filled in.
     */
    private List<FastReplyMessage> mPreList;
    private List<FastReplyMessage> mPreExtraList;
    private List<FastReplyMessage> mAfterList;
    private List<FastReplyMessage> mAfterExtraList;
    private List<FastReplyMessage> mOngoList;
    private List<FastReplyMessage> mOngoExtraList;
    /**
     * Set before the background load finishes. Any call made while that load is still running is
     * served from the default lists.
     */
    private boolean mInit;

    private final IConfig mConfig;
    private ITradeClothingSize mClothingSize;

    public TradePhraseManager(Context context, IConfig config, ITradeClothingSize tradeClothingSize) {
        mContext = context;
        mConfig = config;
        mClothingSize = tradeClothingSize;
    }

    /**
     * Each call reaches cb through getTradePhrasesMainThread. On the first call this happens in
     * onPostExecute, after the file load; on later calls it happens at once.
     */
    @Override
    public void getTradePhrases(int identity, int category, int subCategory,
            int orderState, IWxCallback cb) {
        if (mInit) {
            getTradePhrasesMainThread(identity, category, subCategory, orderState, cb);
        } else {
            // Defaults go in first so that a lookup made before the load completes still has
            // phrases to show.
            mPreList = getPreDefault();
            mPreExtraList = new ArrayList<FastReplyMessage>();
            mOngoList = getOngoDefault();
            mOngoExtraList = new ArrayList<FastReplyMessage>();
            mAfterList = getAfterDefault();
            mAfterExtraList = new ArrayList<FastReplyMessage>();
            mInit = true;
            // Parsing happens in the background into the task's own lists. The shared fields are
            // touched only in onPostExecute, so no other code sees a half-filled list.
            new AsyncTask<Void, Void, Boolean>() {
                private List<FastReplyMessage> preList;
                private List<FastReplyMessage> preExtraList;
                private List<FastReplyMessage> afterList;
                private List<FastReplyMessage> afterExtraList;
                private List<FastReplyMessage> ongoList;
                private List<FastReplyMessage> ongoExtraList;

                @Override
                protected Boolean doInBackground(Void... params) {
                    // The same path init() writes to. If the file is missing or empty, the result
                    // is false and the defaults stay in place.
                    String path = WXFileTools.getAppPath(mContext) + COMMONFILES + File.separator
                            + FILENAME;
                    String json = WXFileTools.readTextFile(path);
                    preList = new ArrayList<FastReplyMessage>();
                    preExtraList = new ArrayList<FastReplyMessage>();
                    afterList = new ArrayList<FastReplyMessage>();
                    afterExtraList = new ArrayList<FastReplyMessage>();
                    ongoList = new ArrayList<FastReplyMessage>();
                    ongoExtraList = new ArrayList<FastReplyMessage>();
                    if (!TextUtils.isEmpty(json)) {
                        try {
                            JSONObject object = new JSONObject(json);
                            // getJSONObject throws if any of the pre, after or ongoing sections is
                            // missing. That jumps to the catch, so nothing from the file is used.
                            initFromJson(object.getJSONObject("pre"), preList, preExtraList);
                            initFromJson(object.getJSONObject("after"), afterList, afterExtraList);
                            initFromJson(object.getJSONObject("ongoing"), ongoList, ongoExtraList);
                            return true;
                        } catch (JSONException e) {
                            // A zero stored timestamp is lower than any timestamp init() uses (at
                            // least 1), so the file is downloaded again next time.
                            PrefsTools.setIntPrefs(mContext, TIMESTAMP, 0);
                        }
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // On success the common lists are replaced outright, while the extra lists are
                    // appended to. The extra lists are still empty at this point, having just been
                    // created on the first call.
                    if (result) {
                        mPreList.clear();
                        mPreList.addAll(preList);
                        mPreExtraList.addAll(preExtraList);
                        mAfterList.clear();
                        mAfterList.addAll(afterList);
                        mAfterExtraList.addAll(afterExtraList);
                        mOngoList.clear();
                        mOngoList.addAll(ongoList);
                        mOngoExtraList.addAll(ongoExtraList);
                    }
                    getTradePhrasesMainThread(identity, category, subCategory, orderState, cb);
                }
            }.execute();
        }
    }

    /**
     * The common array is required, and the extra array is optional. A JSONException here is only
     * logged, so whatever was added before the failure is kept and the caller still sees success.
     */
    private void initFromJson(JSONObject object, List<FastReplyMessage> commonList,
            List<FastReplyMessage> extraList) {
        try {
            addCommon(object.getJSONArray("common"), commonList);
            if (object.has("extra")) {
                addExtra(object.getJSONArray("extra"), extraList);
            }
        } catch (JSONException e) {
            WxLog.w(TAG, "initFromJson", e);
        }
    }

    /**
     * Reads index and content from each entry, then sorts the list by index. A missing key throws
     * to initFromJson.
     */
    private void addCommon(JSONArray array, List<FastReplyMessage> list) throws JSONException {
        int size = array.length();
        for (int i = 0; i < size; i++) {
            JSONObject object = array.optJSONObject(i);
            int index = object.getInt("index");
            String content = object.getString("content");
            FastReplyMessage message = new FastReplyMessage(content);
            message.setIndex(index);
            list.add(message);
        }
        sortList(list);
    }

    /**
     * Sorts in ascending index order. Collections.sort is stable, so entries with equal indices
     * keep their file order.
     */
    private void sortList(List<FastReplyMessage> list) {
        Collections.sort(list, new Comparator<FastReplyMessage>() {
            @Override
            public int compare(FastReplyMessage lhs, FastReplyMessage rhs) {
                return lhs.getIndex() < rhs.getIndex() ? -1
                        : lhs.getIndex() > rhs.getIndex() ? 1 : 0;
            }
        });
    }

    /**
     * Extra entries are left unsorted. getTradePhraseCategory places them among the common phrases
     * by index instead.
     */
    private void addExtra(JSONArray array, List<FastReplyMessage> list) throws JSONException {
        int size = array.length();
        for (int i = 0; i < size; i++) {
            JSONObject object = array.optJSONObject(i);
            int index = object.getInt("index");
            // Content is optional. Without it the text stays empty until a size phrase type fills
            // it in.
            FastReplyMessage message = new FastReplyMessage("");
            message.setIndex(index);
            if (object.has("content")) {
                String content = object.getString("content");
                message.setMessage(content);
            }
            if (object.has("category")) {
                String category = object.getString("category");
                if (!TextUtils.isEmpty(category)) {
                    Set<String> set = new HashSet<String>();
                    // The comma-separated values become a set of strings that the lookup compares
                    // against, using String.valueOf of the caller's int. For example, "3,16"
                    // matches a category of 16. An empty value never calls setCategory, and in
                    // that case the entry is not filtered on category.
                    String[] arr = category.split(",");
                    if (arr != null) {
                        for (String one : arr) {
                            set.add(one);
                        }
                    }
                    message.setCategory(set);
                }
            }
            if (object.has("subCategory")) {
                String subCategory = object.getString("subCategory");
                if (!TextUtils.isEmpty(subCategory)) {
                    Set<String> set = new HashSet<String>();
                    String[] arr = subCategory.split(",");
                    if (arr != null) {
                        for (String one : arr) {
                            set.add(one);
                        }
                    }
                    message.setSubCategory(set);
                }
            }

            // The user_identity key feeds the identity filter in the same way as category and
            // subCategory.
            if (object.has("user_identity")) {
                String identity = object.getString("user_identity");
                if (!TextUtils.isEmpty(identity)) {
                    Set<String> set = new HashSet<String>();
                    String[] arr = identity.split(",");
                    if (arr != null) {
                        for (String one : arr) {
                            set.add(one);
                        }
                    }
                    message.setIdentity(set);
                }
            }

            // The contentType key is stored with setMsgType; this class does not read it back.
            if (object.has("contentType")) {
                String contentType = object.getString("contentType");
                message.setMsgType(contentType);
            }

            list.add(message);
        }
    }

    /**
     * Returns a new list on each call. The objects are created with the content-only constructor,
     * so index is never set on them here.
     */
    private List<FastReplyMessage> getPreDefault() {
        List<FastReplyMessage> common = new ArrayList<FastReplyMessage>();
        common.add(new FastReplyMessage(CommonPre.COMMON_PRE_PHRASE1));
        common.add(new FastReplyMessage(CommonPre.COMMON_PRE_PHRASE2));
        common.add(new FastReplyMessage(CommonPre.COMMON_PRE_PHRASE3));
        common.add(new FastReplyMessage(CommonPre.COMMON_PRE_PHRASE4));
        common.add(new FastReplyMessage(CommonPre.COMMON_PRE_PHRASE5));
        common.add(new FastReplyMessage(CommonPre.COMMON_PRE_PHRASE6));

        return common;
    }

    private List<FastReplyMessage> getOngoDefault() {
        List<FastReplyMessage> common = new ArrayList<FastReplyMessage>();
        common.add(new FastReplyMessage(CommonOngo.COMMON_ONGO_PHRASE1));
        common.add(new FastReplyMessage(CommonOngo.COMMON_ONGO_PHRASE2));
        common.add(new FastReplyMessage(CommonOngo.COMMON_ONGO_PHRASE3));
        common.add(new FastReplyMessage(CommonOngo.COMMON_ONGO_PHRASE4));
        common.add(new FastReplyMessage(CommonOngo.COMMON_ONGO_PHRASE5));
        common.add(new FastReplyMessage(CommonOngo.COMMON_ONGO_PHRASE6));
        return common;
    }

    private List<FastReplyMessage> getAfterDefault() {
        List<FastReplyMessage> common = new ArrayList<FastReplyMessage>();
        common.add(new FastReplyMessage(CommonAfter.COMMON_AFTER_PHRASE1));
        common.add(new FastReplyMessage(CommonAfter.COMMON_AFTER_PHRASE2));
        common.add(new FastReplyMessage(CommonAfter.COMMON_AFTER_PHRASE3));
        common.add(new FastReplyMessage(CommonAfter.COMMON_AFTER_PHRASE4));
        common.add(new FastReplyMessage(CommonAfter.COMMON_AFTER_PHRASE5));
        common.add(new FastReplyMessage(CommonAfter.COMMON_AFTER_PHRASE6));

        return common;
    }

    /**
     * Only order states 0 (pre), 1 (ongoing) and 2 (after) have lists. Any other value reports an
     * error with code 0. A null callback skips the lookup entirely.
     */
    private void getTradePhrasesMainThread(int identity, int category, int subCategory,
            int orderState, IWxCallback cb) {
        if (cb != null) {
            if (orderState == 2) {
                getTradePhraseCategory(identity, category, subCategory, mAfterList,
                        mAfterExtraList, cb);
            } else if (orderState == 1) {
                getTradePhraseCategory(identity, category, subCategory, mOngoList,
                        mOngoExtraList, cb);
            } else if (orderState == 0) {
                getTradePhraseCategory(identity, category, subCategory, mPreList,
                        mPreExtraList, cb);
            } else {
                cb.onError(0, "");
            }
        }
    }

    /**
     * Builds a new result list: all common phrases first, then each extra phrase that passes all
     * three filters, inserted by index. The stored lists themselves are never reordered.
     */
    private void getTradePhraseCategory(int identity, int category, int subCategory,
            List<FastReplyMessage> commonList,
            List<FastReplyMessage> extraList, IWxCallback cb) {
        List<FastReplyMessage> list = new ArrayList<FastReplyMessage>();
        for (FastReplyMessage message : commonList) {
            list.add(message);
        }
        for (FastReplyMessage message : extraList) {
            // An extra phrase with none of the three filters is appended straight to the end, with
            // no index-based insertion.
            if (message.getCategory() == null && message.getIdentity() == null && message.getSubCategory() == null) {
                list.add(message);
            } else {
                // Each filter passes when the phrase does not set it or when its set contains the
                // caller's value. A phrase needs all three to pass before it is added.
                boolean match1 = false;
                if (message.getCategory() == null) {
                    match1 = true;
                } else if (message.getCategory() != null
                        && message.getCategory().contains(String.valueOf(category))) {
                    match1 = true;
                }
                boolean match2 = false;
                if (message.getSubCategory() == null) {
                    match2 = true;
                } else if (message.getSubCategory().contains(String.valueOf(subCategory)) ){
                    match2 = true;
                    // Size text is written into the stored message, so it persists across calls
                    // until the next rewrite. This happens only when the sub-category matches,
                    // even if another filter later rejects the phrase.
                    if ("clothes".equals(message.getPhraseType())) {
                        // The text is blanked when height or weight is not positive, or when the
                        // clothingSizeFirstShow preference is true, which is its default when
                        // unset.
                        if (mClothingSize.getHeight() <= 0
                                || mClothingSize.getWeight() <= 0
                                || mConfig.getBooleanPrefs(mContext, "clothingSizeFirstShow", true)) {
                            message.setMessage("");
                        } else {
                            StringBuilder builder = new StringBuilder(64);
                            // For example, a height of 170 and a weight of 60 build the text
                            // "我身高170cm，体重60kg", followed by the optional bust and shoulder values
                            // and then the closing question.
                            builder.append("我身高").append(mClothingSize.getHeight()).append("cm，")
                                    .append("体重").append(mClothingSize.getWeight()).append("kg");
                            if (mClothingSize.getBust() > 0) {
                                builder.append("，胸围").append(mClothingSize.getBust()).append("cm");
                            }
                            if (mClothingSize.getShoulder() > 0) {
                                builder.append("，肩宽").append(mClothingSize.getShoulder())
                                        .append("cm");
                            }
                            builder.append("，请问适合穿多大？");
                            message.setMessage(builder.toString());
                        }
                    } else if ("pants".equals(message.getPhraseType())) {
                        if (mClothingSize.getHeight() <= 0
                                || mClothingSize.getWeight() <= 0
                                || mConfig.getBooleanPrefs(mContext, "clothingSizeFirstShow", true)) {
                            message.setMessage("");
                        } else {
                            StringBuilder builder = new StringBuilder(64);
                            builder.append("我身高").append(mClothingSize.getHeight()).append("cm，")
                                    .append("体重").append(mClothingSize.getWeight()).append("kg");
                            if (mClothingSize.getWaistline() > 0
                                    && !TextUtils.isEmpty(mClothingSize.getWaistlineUnit())) {
                                builder.append("，腰围");
                                // A waistline given in cm is truncated to an int. Any other unit
                                // is printed with one decimal, so a value of 30.25 prints as
                                // "30.3".
                                if ("cm".equals(mClothingSize.getWaistlineUnit())) {
                                    builder.append((int) mClothingSize.getWaistline());
                                } else {
                                    builder.append(String.format("%.1f", mClothingSize.getWaistline()));
                                }
                                builder.append(mClothingSize.getWaistlineUnit());
                            }
                            if (mClothingSize.getHips() > 0
                                    && !TextUtils.isEmpty(mClothingSize.getHipsUnit())) {
                                builder.append("，臀围");
                                if ("cm".equals(mClothingSize.getHipsUnit())) {
                                    builder.append((int) mClothingSize.getHips());
                                } else {
                                    builder.append(String.format("%.1f", mClothingSize.getHips()));
                                }
                                builder.append(mClothingSize.getHipsUnit());
                            }
                            builder.append("，请问适合穿多大？");
                            message.setMessage(builder.toString());
                        }
                    } else if ("shoes".equals(message.getPhraseType())) {
                        // The text is blanked only when the leather size is not positive and
                        // either the sneaker size is not positive or the first-show flag is true.
                        // A positive leather size therefore shows text even while the flag is
                        // true.
                        if (mClothingSize.getLeatherSize() <= 0
                                && (mClothingSize.getSneakerSize() <= 0 || mConfig
                                        .getBooleanPrefs(mContext, "clothingSizeFirstShow",
                                                true))) {
                            message.setMessage("");
                        } else {
                            StringBuilder builder = new StringBuilder(64);
                            // Sneaker size comes first. The leather clause uses a joining prefix
                            // only when sneaker text already exists, so the sentence reads
                            // correctly with either size or both.
                            if (mClothingSize.getSneakerSize() > 0) {
                                builder.append("我常穿运动鞋尺码是")
                                        .append(mClothingSize.getSneakerSize());
                            }
                            if (mClothingSize.getLeatherSize() > 0) {
                                if (builder.length() > 0) {
                                    builder.append("，常穿皮鞋尺码是");
                                } else {
                                    builder.append("我常穿皮鞋尺码是");
                                }
                                builder.append(mClothingSize.getLeatherSize());
                            }
                            builder.append("，请问这双适合穿多大？");
                            message.setMessage(builder.toString());
                        }
                    }
                }
                boolean match3 = false;
                if (message.getIdentity() == null) {
                    match3 = true;
                } else if (message.getIdentity() != null
                        && message.getIdentity().contains(String.valueOf(identity))) {
                    match3 = true;
                }
                // For example, given indices 1, 2, 3 and 5, a phrase with index 4 goes in before
                // 5. A phrase whose index equals an existing one goes after it, because the
                // comparison is strict.
                if (match1 && match3 && match2) {
                    // insert before the first phrase with a greater index, otherwise append
                    int size = list.size();
                    boolean insert = false;
                    // The list size is read before the loop and the loop stops at the first
                    // insert, so the growing list never shifts the scan.
                    for (int i = 0; i < size; i++) {
                        if (message.getIndex() < list.get(i).getIndex()) {
                            list.add(i, message);
                            insert = true;
                            break;
                        }
                    }
                    // No phrase has a larger index, so this one goes at the end.
                    if (!insert) {
                        list.add(message);
                    }
                }
            }
        }
        if (cb != null) {
            cb.onSuccess(list);
        }
    }

    /**
     * Only starts the download. It does not reload the lists of an instance whose first lookup has
     * already happened.
     */
    public void init() {
        int timestamp = mConfig.getCommonIntPrefs(mContext,
                "ShortcutPhraseTimestamp");
        // A missing config timestamp is treated as 1. A fresh install with a stored value of 0
        // therefore still downloads once.
        if (timestamp == 0) {
            timestamp = 1;
        }
        // Debug builds always download. Otherwise the file is fetched only when the configured
        // timestamp is newer than the last one saved.
        if (IMChannel.DEBUG
                || timestamp > PrefsTools.getIntPrefs(mContext, TIMESTAMP)) {
            final int phraseTimeStamp = timestamp;
            WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {

                @Override
                public void run() {
                    String acdUrl = HttpChannel.getWxapiDomain() + "common/shortcutPhraseV2.htm";
                    // In the daily environment a fixed endpoint replaces the one built from the
                    // API domain.
                    if (IMChannel.getEnvType() == WXType.WXEnvType.daily) {
                        acdUrl = "http://im-api.daily.example/common/shortcutPhraseV2.htm";
                    }

                    int timestamp = phraseTimeStamp;
                    byte[] data = HttpChannel.getInstance().syncRequestResource(acdUrl);
                    // The timestamp is saved only when data came back, so a failed request is
                    // retried on the next init(). Content that is saved but unparsable is handled
                    // by the reset in the reader.
                    if (data != null) {
                        PrefsTools.setIntPrefs(mContext, TIMESTAMP, timestamp);
                        String temp = WXFileTools.getAppPath(mContext) + COMMONFILES;
                        WXFileTools.writeFile(temp, FILENAME, data);
                        if (IMChannel.DEBUG) {
                            WxLog.d(TAG, "asyncUpdateConfig:" + new String(data));
                        }
                    }
                }
            });
        }
    }

}
