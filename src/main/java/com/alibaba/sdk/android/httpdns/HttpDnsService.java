/*
 * Declares a service that maps a host name to one IP string, with settings for degradation
 * filtering, expired IPs, pre-resolved hosts and logging.
 */
package com.alibaba.sdk.android.httpdns;

import java.util.ArrayList;

public interface HttpDnsService {

    void setDegradationFilter(DegradationFilter degradationFilter);

    void setExpiredIPEnabled(boolean enable);

    void setPreResolveHosts(ArrayList<String> hosts);

    void setLogEnabled(boolean enable);

    String getIpByHost(String hostName);

    String getIpByHostAsync(String hostName);
}
