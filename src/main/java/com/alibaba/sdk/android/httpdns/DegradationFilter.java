package com.alibaba.sdk.android.httpdns;

/**
 * Set on the {@link HttpDnsService} to pick the hosts that are resolved without HTTP DNS.
 */
public interface DegradationFilter {
}
