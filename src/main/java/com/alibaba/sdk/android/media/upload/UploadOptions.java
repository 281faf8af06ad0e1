/*
 * Options are made only through Builder, since the constructor is private. build copies the
 * builder's values into final fields, so changing the builder later leaves built options as they
 * were. The maps, however, are shared, not copied.
 */
package com.alibaba.sdk.android.media.upload;

import com.alibaba.sdk.android.media.Config;

import java.util.Map;

/**
 * How one upload is made: its block size, whether the server checks its MD5, whether it is
 * recorded so that it can be resumed, its tag and the meta and variable fields it carries.
 */
public class UploadOptions {

    final Builder builder;
    final int blockSize;
    final boolean checkMd5;
    final boolean needRecorder;
    final String tag;
    final Map<String, String> metaMap;
    final Map<String, String> varMap;
    final Map<String, String> extendMap;

    private UploadOptions(Builder builder) {
        // Keeps the builder itself, so its policyBuilder stays reachable from the built options.
        this.builder = builder;
        this.blockSize = builder.blockSize;
        this.checkMd5 = builder.checkMd5;
        this.needRecorder = builder.needRecorder;
        this.tag = builder.tag;
        this.metaMap = builder.metaMap;
        this.varMap = builder.varMap;
        this.extendMap = builder.extendMap;
    }

    /**
     * Default options: the block size from Config, the MD5 check off, recording on, no tag and no
     * maps.
     */
    public static UploadOptions createSimple() {
        return new Builder().build();
    }

    /**
     * Where the server reports a finished upload.
     */
    public static class CallBackRequest {
        /**
         * Plain public fields with no defaults; the array and the strings start null.
         */
        public String[] urls;
        public String body;
        public String bodyType;
        public String host;
    }

    public static class Builder {
        final UploadPolicy.Builder policyBuilder = new UploadPolicy.Builder();
        /**
         * Not checked, so a zero or negative size is kept as given.
         */
        private int blockSize = Config.UPLOAD_BLOCK_DEF_SIZE;
        private boolean checkMd5;
        /**
         * On by default.
         */
        private boolean needRecorder = true;
        private String tag;
        private Map<String, String> metaMap;
        private Map<String, String> varMap;
        private Map<String, String> extendMap;

        /**
         * Each setter returns this, so calls can be chained before build.
         */
        public Builder blockSize(int blockSize) {
            this.blockSize = blockSize;
            return this;
        }

        public Builder checkMd5sum(boolean checkMd5) {
            this.checkMd5 = checkMd5;
            return this;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder customMetaMap(Map<String, String> metaMap) {
            this.metaMap = metaMap;
            return this;
        }

        public Builder customVariableMap(Map<String, String> varMap) {
            this.varMap = varMap;
            return this;
        }

        public UploadOptions build() {
            return new UploadOptions(this);
        }
    }
}
