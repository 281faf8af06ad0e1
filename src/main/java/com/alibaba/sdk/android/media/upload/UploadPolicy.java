/*
 * Builds the upload policy for an upload. A Builder collects namespace, directory, name, size
 * limit, callback settings and an optional map of extra entries, and build() copies them into
 * final fields. getEncodedPolicy() then turns them into a JSON object and encodes it with URL-safe
 * Base64. getJson is the one place the keys are chosen, so a new policy field has to be added
 * there to appear in the encoded policy.
 */
package com.alibaba.sdk.android.media.upload;

import android.util.Log;

import com.alibaba.sdk.android.media.utils.EncodeUtil;
import com.alibaba.sdk.android.media.utils.MediaLog;
import com.alibaba.sdk.android.media.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public
class UploadPolicy implements Key {

    public final String namespace;
    public final String dir;
    public final long limitSize;
    public final String name;
    public final String persistentOps;
    /**
     * Holds the same HashMap the builder received, not a copy; its entries are written into the
     * JSON before the fixed keys.
     */
    public final HashMap<String, Object> policyMap;
    public final UploadOptions.CallBackRequest callBackRequest;

    UploadPolicy(Builder builder) {
        this.namespace = builder.namespace;
        this.dir = builder.dir;
        this.name = builder.name;
        this.limitSize = builder.limitSize;
        this.callBackRequest = builder.callBackRequest;
        this.policyMap = builder.policyMap;
        this.persistentOps = builder.persistentOps;
    }

    /**
     * Returns null instead of a partial object if any put fails, so callers must handle null.
     */
    public JSONObject getJson() {

        JSONObject jsonPolicy = null;
        try {
            jsonPolicy = new JSONObject();
            if (policyMap != null) {
                // Map entries go in first, so namespace, sizeLimit, dir, name and the callback
                // keys, when written afterwards, replace any entry with the same key.
                for (Map.Entry entry:policyMap.entrySet()) {
                    jsonPolicy.put(((String) entry.getKey()), entry.getValue());
                }
            }
            jsonPolicy.put("namespace", namespace);

            // A limit of zero or less means no limit and leaves sizeLimit out.
            if (limitSize > 0) {
                jsonPolicy.put("sizeLimit", limitSize);
            }
            if (!StringUtils.isBlank(dir)) {
                jsonPolicy.put("dir", dir);
            }
            // Put even when name is null; org.json's put with a null value removes the key, so a
            // null name also drops any name entry from policyMap.
            jsonPolicy.put("name", name);

            // Callback body, body type and host are written only when a URL array is present, even
            // if that array yields no usable URL.
            if (callBackRequest != null && callBackRequest.urls != null) {
                StringBuilder urlBuilder = new StringBuilder();
                // Blank URLs are skipped and the rest are joined with semicolons, e.g. {"a", " ",
                // "b"} builds "a;b;", and the trailing separator is then cut to give "a;b".
                for(String url:callBackRequest.urls) {
                    if (!StringUtils.isBlank(url)) {
                        urlBuilder.append(url).append(";");
                    }
                }
                if (urlBuilder.length() > 0) {
                    jsonPolicy.put("callbackUrl",urlBuilder.substring(0,urlBuilder.length() - 1));
                }
                if (!StringUtils.isBlank(callBackRequest.body)) {
                    jsonPolicy.put("callbackBody",callBackRequest.body);
                }

                if (!StringUtils.isBlank(callBackRequest.bodyType)) {
                    jsonPolicy.put("callbackBodyType", callBackRequest.bodyType);
                }

                if (!StringUtils.isBlank(callBackRequest.host)) {
                    jsonPolicy.put("callbackHost", callBackRequest.host);
                }
            }

        } catch (Exception e) {
            MediaLog.printStack(e);
            jsonPolicy = null;
        }

        return jsonPolicy;
    }

    /**
     * Encodes the result of getJson; a null JSON gives null rather than an empty string.
     */
    public String getEncodedPolicy() {

        JSONObject jsonObject = getJson();

        if (jsonObject != null) {
            Log.e("tag", "**********" + jsonObject.toString());
        }

        return jsonObject != null ?  EncodeUtil.encodeWithURLSafeBase64(jsonObject.toString()) :  null;
    }

    static class Builder {

        private String namespace;
        private String dir;
        private long limitSize;
        private String name;
        private UploadOptions.CallBackRequest callBackRequest;
        private String persistentOps;
        private HashMap<String, Object> policyMap;

        UploadPolicy build() {

            return new UploadPolicy(this);
        }

        public Builder namespace(String namespace) {
            this.namespace = namespace;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public String getName() {
            return name;
        }

        /**
         * Prefixes a slash when it is missing, so "photos" becomes "/photos" while "/photos" is
         * kept. Blank or null values are stored unchanged and later left out of the JSON.
         */
        public Builder dir(String dir) {
            this.dir = dir;
            if (!StringUtils.isBlank(dir)) {
                if (!dir.startsWith("/")) {
                    this.dir = "/"+dir;
                }
            }
            return this;
        }

        public Builder limitSize(long limitSize) {
            this.limitSize = limitSize;
            return this;
        }

        public Builder callBackRequest(UploadOptions.CallBackRequest callBackRequest) {
            this.callBackRequest = callBackRequest;
            return this;
        }

        public Builder persistentOps(String persistentOps) {
            this.persistentOps = persistentOps;
            return this;
        }

        public Builder policyMap(HashMap<String, Object> policyMap) {
            this.policyMap = policyMap;
            return this;
        }

    }
}
