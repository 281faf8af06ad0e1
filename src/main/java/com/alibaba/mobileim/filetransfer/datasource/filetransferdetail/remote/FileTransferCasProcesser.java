/*
 * Wraps the site-app requests over the IM socket channel for a remote file area: trying and
 * committing an upload, deleting, listing, and getting download or preview URLs. Each public
 * method checks its arguments and builds a JSON request in a private req* helper, which sends it
 * through SocketChannel.reqCascSiteApp. The reply comes back to an anonymous IWxCallback that
 * parses the response text and calls the caller's callback. The handlers share one rule: code 0 is
 * success, any other code goes to onError with msg, and empty or unparseable text becomes
 * onError(0, ""). Uploads take two steps: tryUploadFileViaCas first, then commitUploadFileViaCas.
 */
package com.alibaba.mobileim.filetransfer.datasource.filetransferdetail.remote;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.SocketChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.channel.itf.mimsc.CascRspSiteApp;
import com.alibaba.mobileim.channel.util.AccountUtils;
import com.alibaba.mobileim.channel.util.WxLog;
import com.alibaba.wxlib.util.SysUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FileTransferCasProcesser {
    private String TAG = "FileTransferCasProtocalProcesser";

    /**
     * Log tag for every debug and error line written by the handlers below.
     */
    public static final String TAG_FILE_TRANSFER = "@ft";

    /**
     * 查看文件并发安全扫描的结果
     *
     * safe - 安全
     * warn,virus - 有风险
     */
    public interface ScanResult {

        // response scanResult
        String safe = "safe";
        String not_match_scan_cond = "not_match_scan_cond";
        String warn = "warn";
        String virus = "virus";

        // for ui
        String safe_tip = "";
        /**
         * UI tip texts matched by name to the status strings. getDownloadUrlViaCas only passes the
         * raw scanResult string to its callback, so pairing a status with a tip or code happens in
         * the caller.
         */
        String not_match_scan_cond_tip = "";
        String scanning_tip = "您下载的文件，正在进行安全扫描，请稍后下载";
        String unknow_tip = "您下载的文件，正在进行安全扫描，请稍后下载";
        String warn_tip = "您下载的文件，存在安全风险，是否确认下载？";
        String virus_tip = "您下载的文件，存在安全风险，是否确认下载？";

        // for ui
        int safe_code = -1002;
        /**
         * Negative codes from -1001 to -1006, one per status. scanning and unknow have their
         * string values here, not in the response group above.
         */
        int not_match_scan_cond_code = -1001;
        String scanning = "scanning";
        int scanning_code = -1003;
        int warn_code = -1004;
        int virus_code = -1005;
        String unknow = "unknow";
        int unknow_code = -1006;
    }


    /**
     * String constants for the request, among them the opType values written by the private req*
     * builders.
     */
    private interface OpTypeV {
        // opType
        public static final String tryUploadFile = "tryUploadFile";
        public static final String commitUploadFile = "commitUploadFile";
        public static final String deleteFile = "deleteFile";
        public static final String listFiles = "listFiles";
        public static final String getDownloadUrl = "getDownloadUrl";
        public static final String getPreviewUrl = "getPreviewUrl";
        public static final String nextkey = "nextkey";
        public static final String url = "url";
    }

    /**
     * Top-level keys of the request JSON. toIdType and toId are sent only by try-upload, commit
     * and list; index and size are sent only by list.
     */
    private interface ReqK {
        // req
        public static final String opType = "opType";

        public static final String toIdType = "toIdType";
        public static final String toId = "toId";

        public static final String fileMeta = "fileMeta";

        // for listFiles
        public static final String index = "index";
        public static final String size = "size";
    }

    // 涉及到：fileMeta, fileMetas, nextkey, url, degradeText, code, result, msg
    private interface RspK {
        // rsp
        public static final String fileMeta = "fileMeta";
        public static final String fileMetas = "fileMetas";
        public static final String nextkey = "nextkey";

        /**
         * The handlers below read code and msg at the top level and result under it. Only the URL
         * handlers open result as an object and read url and, for downloads, scanResult.
         */
        public static final String ossInfo = "ossInfo";
        public static final String url = "url";
        public static final String scanResult = "scanResult";

        // for ui
        public static final String degradeText = "degradeText";

        // code == 0
        public static final String result = "result";
        public static final String code = "code";  // success 0  or  error code
        // code != 0
        public static final String msg = "msg";
    }

    /**
     * Of these keys, only ossKey is used in this class: it names the storage-key field inside
     * fileMeta in the commit request.
     */
    private interface OssK{
        public static final String ossKey = "ossKey";
        public static final String endPoint = "endPoint";
        public static final String accessKeyId = "accessKeyId";
        public static final String accessKeySecret = "accessKeySecret";
        public static final String securityToken = "securityToken";
    }


    /**
     * First upload step. It sends the file's name, md5 and size, and reports one of two outcomes
     * through cb.onSuccess(code, text). With code 0, text is the raw result string, which by the
     * local name holds storage info for the upload. With code 1, text is an existing fileMeta with
     * the same md5, so the upload can be skipped.
     */
    public static void tryUploadFileViaCas(EgoAccount account, String toIdType, String toId,
                                           String nodeName, String md5, long nodeSize, final IWxCallback cb) {
        // toId goes through AccountUtils.hupanIdToTbId before it is checked or sent, so the
        // emptiness check in reqTryUploadFileCas applies to the value this call returns.
        String toIdTb = AccountUtils.hupanIdToTbId(toId);
        reqTryUploadFileCas(account, toIdType, toIdTb, nodeName, md5, nodeSize,new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                // Validation failures in the req* helper call this wrapper's onError, not
                // onSuccess. They are logged and forwarded just like server errors.
                if(result != null && result.length > 0&& result[0] instanceof CascRspSiteApp) {
                    String rspData = ((CascRspSiteApp) result[0]).getRspData();
                    if (IMChannel.DEBUG) {
                        WxLog.d(FileTransferCasProcesser.TAG_FILE_TRANSFER, "tryUploadFileViaCas onSuccess rspData=" + rspData);
                    }
                    if (!TextUtils.isEmpty(rspData)) {
                        try {
                            JSONObject jsonObject = new JSONObject(rspData);
                            // optInt returns 0 when code is missing or not numeric, so such a
                            // reply takes the success branch with whatever result holds.
                            int code =  jsonObject.optInt(RspK.code);
                            // Success hands result over as a string, with no parsing; optString
                            // gives "" if result is absent.
                            if (code == 0) {
                                String ossInfo = jsonObject.optString(RspK.result);
                                if (cb != null) {
                                    cb.onSuccess(code, ossInfo);
                                }
                                return;
                            }else if (code == 1) {
                                // file with the same md5 already exists
                                String fileMeta = jsonObject.optString(RspK.result);
                                // The second success case also passes the code first, so the
                                // caller can tell code 0 from code 1 by the first argument, e.g.
                                // onSuccess(1, "{...}").
                                if (cb != null) {
                                    cb.onSuccess(code, fileMeta);
                                }
                                return;
                            } else {
                                // Any other code, for example 3, goes to the caller as onError(3,
                                // msg). msg may be "" if the reply has none.
                                String err = jsonObject.optString(RspK.msg);
                                if (cb != null) {
                                    cb.onError(code, err);
                                }
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Reached only when rspData is empty or not valid JSON. It calls this
                    // wrapper's own onError, so the failure is logged and reaches cb as onError(0,
                    // "").
                    onError(0, "");
                }
            }

            @Override
            public void onError(int code, String info) {
                // Shared error path for channel failures, argument-check failures (code 0,
                // "emptyParam:name" or "wrongParam:name") and unparseable replies.
                WxLog.d(TAG_FILE_TRANSFER,"tryUploadFileViaCas onError code=" + code + " info="+info);
                if (cb != null) {
                    cb.onError(code,info);
                }
            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    /**
     * Second upload step. fileId, parentId, nodeType and ossKey are sent as well as the name, size
     * and md5. On code 0, cb.onSuccess receives the result string alone, with no code before it.
     */
    public static void commitUploadFileViaCas(EgoAccount account, String toIdType, String toId, long fileId, long parentId,
                                              String nodeName, long nodeSize, String nodeType, String ossKey, String md5, final IWxCallback cb) {
        String toIdTb = AccountUtils.hupanIdToTbId(toId);
        reqCommitUploadFileCas(account, toIdType, toIdTb, fileId, parentId, nodeName, nodeSize,nodeType, ossKey,md5, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                if(result != null && result.length > 0 && result[0] instanceof CascRspSiteApp) {
                    String rspData = ((CascRspSiteApp) result[0]).getRspData();
                    if (IMChannel.DEBUG) {
                        WxLog.d(FileTransferCasProcesser.TAG_FILE_TRANSFER, "commitUploadFileViaCas onSuccess rspData=" + rspData);
                    }
                    if (!TextUtils.isEmpty(rspData)) {
                        try {
                            JSONObject jsonObject = new JSONObject(rspData);
                            int code =  jsonObject.optInt(RspK.code);
                            // Unlike tryUploadFileViaCas, no second success code is handled here.
                            // Every nonzero code, 1 included, goes to onError.
                            if (code == 0) {
                                String fileMeta = jsonObject.optString(RspK.result);
                                if (cb != null) {
                                    cb.onSuccess(fileMeta);
                                }
                                return;
                            } else {
                                String err = jsonObject.optString(RspK.msg);
                                if (cb != null) {
                                    cb.onError(code, err);
                                }
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    onError(0, "");
                }
            }

            @Override
            public void onError(int code, String info) {
                WxLog.d(TAG_FILE_TRANSFER,"commitUploadFileViaCas onError code=" + code + " info="+info);
                if (cb != null) {
                    cb.onError(code,info);
                }
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /**
     * Deletes a file named by its fileMeta. This request and the two URL requests send no toIdType
     * or toId, so the file is named only by its id, parentId, name, size, type and md5.
     */
    public static void deleteFileViaCas(EgoAccount account, long id, long parentId, String nodeName, long nodeSize, String nodeType,
                                        String md5, final IWxCallback cb) {
        reqDeleteFileCas(account, id, parentId, nodeName, nodeSize, nodeType, md5, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                if(result != null && result.length > 0 && result[0] instanceof CascRspSiteApp) {
                    String rspData = ((CascRspSiteApp) result[0]).getRspData();
                    if (IMChannel.DEBUG) {
                        WxLog.d(FileTransferCasProcesser.TAG_FILE_TRANSFER, "deleteFileViaCas onSuccess rspData=" + rspData);
                    }
                    if (!TextUtils.isEmpty(rspData)) {
                        try {
                            JSONObject jsonObject = new JSONObject(rspData);
                            int code =  jsonObject.optInt(RspK.code);
                            if (code == 0) {
                                String fileMeta = jsonObject.optString(RspK.result);
                                if (cb != null) {
                                    cb.onSuccess(fileMeta);
                                }
                                return;
                            } else {
                                String err = jsonObject.optString(RspK.msg);
                                if (cb != null) {
                                    cb.onError(code, err);
                                }
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    onError(0, "");
                }
            }

            @Override
            public void onError(int code, String info) {
                WxLog.d(TAG_FILE_TRANSFER,"deleteFileViaCas onError code=" + code + " info="+info);
                if (cb != null) {
                    cb.onError(code,info);
                }
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /**
     * Lists files for a target in pages. index and size must both be at least 1, because
     * wrongParam rejects 0, so a page request starting at index 0 fails before sending.
     */
    public static void listFilesViaCas(EgoAccount account, String toIdType, String toId, long index, long size, final IWxCallback cb) {
        String toIdTb = AccountUtils.hupanIdToTbId(toId);

        reqListFilesCas(account, toIdType, toIdTb, index, size, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                if(result != null && result.length > 0 && result[0] instanceof CascRspSiteApp) {
                    String rspData = ((CascRspSiteApp) result[0]).getRspData();
                    if (IMChannel.DEBUG) {
                        WxLog.d(FileTransferCasProcesser.TAG_FILE_TRANSFER, "listFilesViaCas onSuccess rspData=" + rspData);
                    }
                    if (!TextUtils.isEmpty(rspData)) {
                        try {
                            JSONObject jsonObject = new JSONObject(rspData);
                            int code =  jsonObject.optInt(RspK.code);
                            if (code == 0) {
                                // The list comes back as the raw result string. Any JSON array or
                                // object inside it is left for the caller to parse.
                                String fileMetas = jsonObject.optString(RspK.result);
                                if (cb != null) {
                                    cb.onSuccess(fileMetas);
                                }
                                return;
                            } else {
                                String err = jsonObject.optString(RspK.msg);
                                if (cb != null) {
                                    cb.onError(code, err);
                                }
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    onError(0, "");
                }
            }

            @Override
            public void onError(int code, String info) {
                WxLog.d(TAG_FILE_TRANSFER,"listFilesViaCas onError code=" + code + " info="+info);
                if (cb != null) {
                    cb.onError(code,info);
                }
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /**
     * Gets a download link. On code 0, cb.onSuccess(url, scanResult) is called, and either value
     * is null when result is missing, is not an object, or lacks that key.
     */
    public static void getDownloadUrlViaCas(EgoAccount account, long id, long parentId, String nodeName, long nodeSize,
                                            String nodeType, String md5, final IWxCallback cb) {
        reqGetDownloadUrlCas(account, id, parentId, nodeName, nodeSize, nodeType, md5, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                if(result != null && result.length > 0 && result[0] instanceof CascRspSiteApp) {
                    String rspData = ((CascRspSiteApp) result[0]).getRspData();
                    if (IMChannel.DEBUG) {
                        WxLog.d(FileTransferCasProcesser.TAG_FILE_TRANSFER, "getDownloadUrlViaCas onSuccess rspData=" + rspData);
                    }
                    if (!TextUtils.isEmpty(rspData)) {
                        try {
                            JSONObject jsonObject = new JSONObject(rspData);
                            int code =  jsonObject.optInt(RspK.code);
                            if (code == 0) {
                                // optJSONObject returns null if result is absent or is a string
                                // rather than an object. The has() checks below then leave url and
                                // scanResult null instead of failing.
                                JSONObject jsonResultObject = jsonObject.optJSONObject(RspK.result);

                                String url = null;
                                if (jsonResultObject != null && jsonResultObject.has(RspK.url)) {
                                    url = jsonResultObject.optString(RspK.url);
                                }

                                String scanResult = null;
                                // scanResult is passed on unchanged, e.g. "warn". It is not mapped
                                // to ScanResult codes here.
                                if (jsonResultObject != null && jsonResultObject.has(RspK.scanResult)) {
                                    scanResult = jsonResultObject.optString(RspK.scanResult);
                                    if (SysUtil.isDebug()) {
                                        WxLog.d(TAG_FILE_TRANSFER, "scanResult:" + scanResult);
                                    }
                                }
                                if (cb != null) {
                                    // Success is reported even when both values are null. The
                                    // caller must check url before using it.
                                    cb.onSuccess(url, scanResult);
                                }
                                return;
                            } else {
                                String err = jsonObject.optString(RspK.msg);
                                if (cb != null) {
                                    cb.onError(code, err);
                                }
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    onError(0, "");
                }
            }

            @Override
            public void onError(int code, String info) {
                WxLog.d(TAG_FILE_TRANSFER,"getDownloadUrlViaCas onError code=" + code + " info="+info);
                if (cb != null) {
                    cb.onError(code,info);
                }
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /**
     * Same request fields and checks as the download call, but only url is read from result.
     * cb.onSuccess gets a single argument, which is null if the result object has no url.
     */
    public static void getPreviewUrlViaCas(EgoAccount account, long id, long parentId, String nodeName, long nodeSize,
                                           String nodeType, String md5, final IWxCallback cb) {
        reqGetPreviewUrlCas(account, id, parentId, nodeName, nodeSize, nodeType, md5, new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
                if(result != null && result.length > 0 && result[0] instanceof CascRspSiteApp) {
                    String rspData = ((CascRspSiteApp) result[0]).getRspData();
                    if (IMChannel.DEBUG) {
                        WxLog.d(FileTransferCasProcesser.TAG_FILE_TRANSFER, "getPreviewUrlViaCas onSuccess rspData=" + rspData);
                    }
                    if (!TextUtils.isEmpty(rspData)) {
                        try {
                            JSONObject jsonObject = new JSONObject(rspData);
                            int code =  jsonObject.optInt(RspK.code);
                            if (code == 0) {
                                JSONObject jsonResultObject = jsonObject.optJSONObject(RspK.result);
                                String url = null;
                                if (jsonResultObject != null && jsonResultObject.has(RspK.url)) {
                                    url = jsonResultObject.optString(RspK.url);
                                }
                                if (cb != null) {
                                    cb.onSuccess(url);
                                }
                                return;
                            } else {
                                String err = jsonObject.optString(RspK.msg);
                                if (cb != null) {
                                    cb.onError(code, err);
                                }
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    onError(0, "");
                }
            }

            @Override
            public void onError(int code, String info) {
                WxLog.d(TAG_FILE_TRANSFER,"getPreviewUrlViaCas onError code=" + code + " info="+info);
                if (cb != null) {
                    cb.onError(code,info);
                }
            }

            @Override
            public void onProgress(int progress) {
            }
        });
    }

    /**
     * Builds {opType, toIdType, toId, fileMeta:{nodeName, md5, nodeSize}} and sends it. The
     * argument checks run in order and stop at the first failure, so only one error is reported.
     * For example, an empty md5 with nodeSize 0 yields "emptyParam:md5".
     */
    private static void reqTryUploadFileCas(EgoAccount account, String toIdType, String toId,
                                            String nodeName, String md5, long nodeSize, IWxCallback callback) {
        if (emptyParam(callback, toIdType, "toIdType")) return;
        if (emptyParam(callback, toId, "toId")) return;
        if (emptyParam(callback, nodeName, "nodeName")) return;
        if (emptyParam(callback, md5, "md5")) return;
        // nodeSize must be positive, so an empty file with size 0 is rejected with
        // "wrongParam:nodeSize".
        if (wrongParam(callback, nodeSize, "nodeSize")) return;

        try {
            JSONObject root = new JSONObject();
            root.put(ReqK.opType, OpTypeV.tryUploadFile);

            root.put(ReqK.toIdType, toIdType);
            root.put(ReqK.toId, toId);

            JSONObject fileMeta = new JSONObject();
            fileMeta.put("nodeName", nodeName);
            fileMeta.put("md5", md5);
            fileMeta.put("nodeSize", nodeSize);

            root.put(ReqK.fileMeta, fileMeta);

            // The callback passed here is the wrapper from the public method, so its onSuccess
            // later receives the CascRspSiteApp reply.
            reqFileTransferCascSiteApp(account, callback, root);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks every fileMeta field before sending. Long ids must be positive and strings non-empty,
     * and the check order sets which name shows up in the error message.
     */
    private static void reqCommitUploadFileCas(EgoAccount account, String toIdType, String toId, long id, long parentId,
                                               String nodeName, long nodeSize, String nodeType,  String ossKey, String md5, IWxCallback callback) {
        if (emptyParam(callback, toIdType, "toIdType")) return;
        if (emptyParam(callback, toId, "toId")) return;
        if (wrongParam(callback, id, "id")) return;
        if (wrongParam(callback, parentId, "parentId")) return;
        if (emptyParam(callback, nodeName, "nodeName")) return;
        if (wrongParam(callback, nodeSize, "nodeSize")) return;
        if (emptyParam(callback, ossKey, "ossKey")) return;
        if (emptyParam(callback, nodeType, "nodeType")) return;
        if (emptyParam(callback, md5, "md5")) return;

        try {
            JSONObject root = new JSONObject();
            root.put(ReqK.opType, OpTypeV.commitUploadFile);

            root.put(ReqK.toIdType, toIdType);
            root.put(ReqK.toId, toId);

            JSONObject fileMeta = new JSONObject();
            fileMeta.put("id", id);
            fileMeta.put("parentId", parentId);
            fileMeta.put("nodeName", nodeName);
            fileMeta.put("nodeSize", nodeSize);
            // The storage key is written under OssK.ossKey inside fileMeta, next to the
            // plain-string field names.
            fileMeta.put(OssK.ossKey, ossKey);
            fileMeta.put("nodeType", nodeType);
            fileMeta.put("md5", md5);

            root.put(ReqK.fileMeta, fileMeta);

            reqFileTransferCascSiteApp(account, callback, root);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fileMeta shape as the URL requests, with opType deleteFile and no target fields at the
     * top level.
     */
    private static void reqDeleteFileCas(EgoAccount account, long id, long parentId, String nodeName, long nodeSize, String nodeType,
                                         String md5, IWxCallback callback) {
        if (wrongParam(callback, id, "id")) return;
        if (wrongParam(callback, parentId, "parentId")) return;
        if (emptyParam(callback, nodeName, "nodeName")) return;
        if (wrongParam(callback, nodeSize, "nodeSize")) return;
        if (emptyParam(callback, nodeType, "nodeType")) return;
        if (emptyParam(callback, md5, "md5")) return;

        try {
            JSONObject root = new JSONObject();
            root.put(ReqK.opType, OpTypeV.deleteFile);

            JSONObject fileMeta = new JSONObject();
            fileMeta.put("id", id);
            fileMeta.put("parentId", parentId);
            fileMeta.put("nodeName", nodeName);
            fileMeta.put("nodeSize", nodeSize);
            fileMeta.put("nodeType", nodeType);
            fileMeta.put("md5", md5);

            root.put(ReqK.fileMeta, fileMeta);

            reqFileTransferCascSiteApp(account, callback, root);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other builders, index and size go at the top level of the request, not inside a
     * fileMeta object.
     */
    private static void reqListFilesCas(EgoAccount account, String toIdType, String toId, long index, long size, IWxCallback callback) {
        if (emptyParam(callback, toIdType, "toIdType")) return;
        if (emptyParam(callback, toId, "toId")) return;
        if (wrongParam(callback, index, "index")) return;
        if (wrongParam(callback, size, "size")) return;

        try {
            JSONObject root = new JSONObject();
            root.put(ReqK.opType, OpTypeV.listFiles);

            root.put(ReqK.toIdType, toIdType);
            root.put(ReqK.toId, toId);
            // Both go in as longs, e.g. index 1 and size 20 become "index":1,"size":20 in the JSON
            // text.
            root.put(ReqK.index, index);
            root.put(ReqK.size, size);

            reqFileTransferCascSiteApp(account, callback, root);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only opType differs from reqGetPreviewUrlCas and reqDeleteFileCas. All three run the same
     * checks and build the same fileMeta.
     */
    private static void reqGetDownloadUrlCas(EgoAccount account, long id, long parentId, String nodeName, long nodeSize,
                                             String nodeType, String md5, IWxCallback callback) {
        if (wrongParam(callback, id, "id")) return;
        if (wrongParam(callback, parentId, "parentId")) return;
        if (emptyParam(callback, nodeName, "nodeName")) return;
        if (wrongParam(callback, nodeSize, "nodeSize")) return;
        if (emptyParam(callback, nodeType, "nodeType")) return;
        if (emptyParam(callback, md5, "md5")) return;

        try {
            JSONObject root = new JSONObject();
            root.put(ReqK.opType, OpTypeV.getDownloadUrl);

            JSONObject fileMeta = new JSONObject();
            fileMeta.put("id", id);
            fileMeta.put("parentId", parentId);
            fileMeta.put("nodeName", nodeName);
            fileMeta.put("nodeSize", nodeSize);
            fileMeta.put("nodeType", nodeType);
            fileMeta.put("md5", md5);

            root.put(ReqK.fileMeta, fileMeta);

            reqFileTransferCascSiteApp(account, callback, root);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the preview request with opType getPreviewUrl and the shared six-field fileMeta.
     */
    private static void reqGetPreviewUrlCas(EgoAccount account, long id, long parentId, String nodeName, long nodeSize,
                                            String nodeType, String md5, IWxCallback callback) {
        if (wrongParam(callback, id, "id")) return;
        if (wrongParam(callback, parentId, "parentId")) return;
        if (emptyParam(callback, nodeName, "nodeName")) return;
        if (wrongParam(callback, nodeSize, "nodeSize")) return;
        if (emptyParam(callback, nodeType, "nodeType")) return;
        if (emptyParam(callback, md5, "md5")) return;

        try {
            JSONObject root = new JSONObject();
            root.put(ReqK.opType, OpTypeV.getPreviewUrl);

            JSONObject fileMeta = new JSONObject();
            fileMeta.put("id", id);
            fileMeta.put("parentId", parentId);
            fileMeta.put("nodeName", nodeName);
            fileMeta.put("nodeSize", nodeSize);
            fileMeta.put("nodeType", nodeType);
            fileMeta.put("md5", md5);

            root.put(ReqK.fileMeta, fileMeta);

            reqFileTransferCascSiteApp(account, callback, root);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ================= private utils
    private static boolean emptyParam(IWxCallback callback, String value, String name) {
        // TextUtils.isEmpty treats both null and "" as empty. The error code is always 0, and the
        // message names the parameter, e.g. "emptyParam:nodeName". It returns true so the caller
        // can stop with a single return.
        if (TextUtils.isEmpty(value)) {
            if (callback != null) {
                callback.onError(0, "emptyParam:"+name);
            }
            return true;
        }
        return false;
    }

    /**
     * Rejects zero and negative longs. For example, parentId -1 gives onError(0,
     * "wrongParam:parentId") and returns true. A null callback only turns off the report; the
     * request is still blocked.
     */
    private static boolean wrongParam(IWxCallback callback, long value, String name) {
        if (value <= 0) {
            if (callback != null) {
                callback.onError(0, "wrongParam:"+name);
            }
            return true;
        }
        return false;
    }

    /**
     * The single path to the network for every request: the JSON is turned into a string and
     * handed to the shared SocketChannel instance, with the account and the callback that will
     * receive the reply.
     */
    private static void reqFileTransferCascSiteApp(EgoAccount account, IWxCallback callback, JSONObject sendData) {
        // The two string arguments and the trailing 10 are the same for every operation in this
        // class. Only the JSON body tells the operations apart, through its opType.
        SocketChannel.getInstance().reqCascSiteApp(account, callback, sendData.toString(), "fileupload", "cntaobao", 10);
    }
}
