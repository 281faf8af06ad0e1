package com.alibaba.sdk.android.media.upload;

/**
 * The app's own source of upload tokens (AK tokens), one for each upload's policy.
 */
public interface TokenGenerator {
    String generateToken(UploadPolicy policy);
}
