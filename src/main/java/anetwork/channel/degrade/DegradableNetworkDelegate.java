/*
 * Sends each request over either the plain HTTP delegate or the ANetworkDelegate channel, and
 * falls back to HTTP when that channel reports a degrade. asyncSend first attaches cached DNS info
 * to the request. It then chooses HTTP when the degrade policy says so, when a proxy is active or
 * when the SPDY switch is off. Otherwise sendBySpdy wraps the caller's listener so that onDegrade
 * leads through degrade into degradeSpdyToHttp. The FutureResult handed back for that path first
 * delegates to the channel's future and is later repointed to the HTTP future, so the caller keeps
 * a single handle across the fallback. syncSend is asyncSend with no listener plus a bounded wait.
 */
package anetwork.channel.degrade;

import android.content.Context;
import android.os.RemoteException;
import android.webkit.URLUtil;

import anetwork.channel.aidl.NetworkResponse;
import anetwork.channel.aidl.ParcelableFuture;
import anetwork.channel.aidl.ParcelableHeader;
import anetwork.channel.aidl.ParcelableNetworkListener;
import anetwork.channel.aidl.ParcelableObject;
import anetwork.channel.aidl.ParcelableRequest;
import anetwork.channel.aidl.RemoteNetwork;
import anetwork.channel.anet.ANetworkDelegate;
import anetwork.channel.config.SpdyConfig;
import anetwork.channel.degrade.policy.DegradePolicy;
import anetwork.channel.dns.DnsCache;
import anetwork.channel.error.ErrorStore;
import anetwork.channel.http.HttpNetworkDelegate;
import anetwork.channel.http.NetworkStatusHelper;
import anetwork.channel.util.CommonNetworkListener;
import anetwork.channel.util.HttpUtils;

import mtopsdk.common.util.TBSdkLog;

public class DegradableNetworkDelegate extends RemoteNetwork.Stub {
    protected static final String TAG = "ANet.DegradableNetworkDegate";
    /**
     * Fixed slots: index 0 holds the HTTP delegate and index 1 the ANetworkDelegate.
     * getHttpNetwork and getANetwork read them by index.
     */
    RemoteNetwork.Stub[] networks = new RemoteNetwork.Stub[2];

    public DegradableNetworkDelegate(Context context) {
        this.networks[0] = new HttpNetworkDelegate(context);
        this.networks[1] = new ANetworkDelegate(context);
    }

    @Override
    public NetworkResponse syncSend(ParcelableRequest request) {
        NetworkResponse response = null;
        // With no listener, the response reaches the caller only through the future.
        ParcelableFuture future = this.asyncSend(request, null);

        try {
            // Waits at most 20000 ms. A timeout or any other exception is printed and leaves
            // response null. If asyncSend returned a null future, the resulting exception is
            // caught here too, so the method also returns null.
            response = future.get(20000L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    @Override
    public ParcelableFuture asyncSend(ParcelableRequest request, ParcelableNetworkListener listener) {
        boolean httpsUrl = HttpUtils.isHttpsUrl(request.getURL().toString());
        // The DNS lookup is keyed by host and stored on the request before either branch, so both
        // transports receive it.
        DnsCache.DnsInfo dnsInfo = DnsCache.getDnsInfo(request.getURL().getHost());
        request.setDnsInfo(dnsInfo);
        ParcelableFuture future;
        if(DegradePolicy.isSpdyNeedDegrade(request.getURL(), httpsUrl, dnsInfo)) {
            TBSdkLog.i("ANet.DegradableNetworkDegate", request.getSeqNo(), "[asyncSend]SPDY to HTTP");
            future = this.sendByHttp(request, listener);
        } else {
            // Even when the degrade policy allows the channel, an active proxy or a disabled SPDY
            // switch forces HTTP.
            if(NetworkStatusHelper.isProxy() || !SpdyConfig.getIsSpdyEnable()) {
                TBSdkLog.i("ANet.DegradableNetworkDegate", request.getSeqNo(), "[asyncSend]当前网络存在Proxy或spdy开关被关闭, 直接走HTTP");
                return this.sendByHttp(request, listener);
            }

            future = this.sendBySpdy(request, listener, httpsUrl);
        }

        return future;
    }

    /**
     * Any Throwable from the HTTP delegate is logged and swallowed, so callers of this method may
     * receive a null future.
     */
    private ParcelableFuture sendByHttp(ParcelableRequest request, ParcelableNetworkListener listener) {
        ParcelableFuture future = null;

        try {
            future = this.getHttpNetwork().asyncSend(request, listener);
        } catch (Throwable e) {
            TBSdkLog.w("ANet.DegradableNetworkDegate", "http asyncSend failed:", e);
        }

        return future;
    }

    /**
     * Returns a FutureResult rather than the raw future, so that degradeSpdyToHttp can later swap
     * in the HTTP future behind the same object.
     */
    private FutureResult sendBySpdy(final ParcelableRequest request, final ParcelableNetworkListener listener, boolean isSsl) {
        TBSdkLog.i("ANet.DegradableNetworkDegate", request.getSeqNo(), "send request by SPDY. isSsl=" + isSsl);
        final FutureResult result = new FutureResult(null);
        // Only initState and onDegrade are overridden here. All other callbacks keep
        // CommonNetworkListener's behaviour for the caller's listener.
        CommonNetworkListener spdyListener = new CommonNetworkListener(listener) {
            @Override
            protected void initState() {
                super.initState();
                // ORs flag value 8 into the state set by the base initState. Its meaning is
                // defined in CommonNetworkListener.
                this.state |= 8;
            }

            @Override
            public boolean onDegrade(int errorCode, String host, String ip, int port) throws RemoteException {
                TBSdkLog.i("ANet.DegradableNetworkDegate", "[sendBySpdy]onDegrade errorCode=" + errorCode);
                // Passes the caller's original listener, not this wrapper, so the HTTP retry
                // reports to the caller directly. The returned value is always true.
                return DegradableNetworkDelegate.this.degrade(errorCode, host, ip, port, request, listener, result);
            }
        };

        ParcelableFuture future;
        try {
            future = this.getANetwork().asyncSend(request, spdyListener);
        } catch (Throwable e) {
            TBSdkLog.w("ANet.DegradableNetworkDegate", "[sendBySpdy]spdy asyncSend failed:", e);
            // After a failed send, the FutureResult wraps null until a degrade replaces it.
            future = null;
        }

        result.setDelegate(future);
        return result;
    }

    /**
     * Records the error code against the host in ErrorStore, then resends over HTTP. It always
     * reports the degrade as handled.
     */
    private boolean degrade(int errorCode, String host, String ip, int port, ParcelableRequest request, ParcelableNetworkListener listener, FutureResult result) {
        String url = String.valueOf(request.getURL());
        TBSdkLog.i("ANet.DegradableNetworkDegate", request.getSeqNo(), "执行降级逻辑，errorCode=" + errorCode + ", ip=" + ip + ", port=" + port + ", url=" + url);
        boolean isSsl = URLUtil.isHttpsUrl(request.getURL().toString());
        ErrorStore.setError(host, errorCode);
        this.degradeSpdyToHttp(request, listener, result, host, ip, port, isSsl, errorCode);
        return true;
    }

    private void degradeSpdyToHttp(ParcelableRequest request, ParcelableNetworkListener listener, FutureResult result, final String host, String ip, int port, boolean isSsl, int errorCode) {
        TBSdkLog.i("ANet.DegradableNetworkDegate", request.getSeqNo(), "SPDY => HTTP");
        // these error codes degrade SPDY at once; otherwise only after a successful HTTP retry
        boolean directDegrade;
        if(errorCode != -2030 && errorCode != -2031) {
            directDegrade = false;
        } else {
            directDegrade = true;
        }

        // Example: errorCode -2030 caches the host as degraded and sets the global switch before
        // the retry. Any other code, for example -1, skips both here and leaves caching to the
        // HTTP response.
        if(directDegrade) {
            TBSdkLog.i("ANet.DegradableNetworkDegate", "SPDY直接降级，不允许恢复");
            DegradePolicy.saveSpdyDegradeCache(host);
            DegradePolicy.setSpdyDegradeSwitch(true);
        }

        // Marks the request as degraded before resending, so the HTTP path sees the flag.
        request.setIsRequestDegrade(true);
        ParcelableNetworkListener httpListener = listener;
        if(!directDegrade) {
            // The host is cached as degraded only once HTTP returns a non-negative code. Negative
            // codes leave the cache untouched, and every code is still forwarded to the caller.
            httpListener = new CommonNetworkListener(listener) {
                @Override
                public boolean onResponseCode(int code, ParcelableHeader header, ParcelableObject object) throws RemoteException {
                    if(code >= 0) {
                        TBSdkLog.i("ANet.DegradableNetworkDegate", "HTTP重试成功，降级");
                        DegradePolicy.saveSpdyDegradeCache(host);
                    }

                    return super.onResponseCode(code, header, object);
                }
            };
        }

        ParcelableFuture future = this.sendByHttp(request, httpListener);
        // Repoints the FutureResult already returned to the caller at the HTTP future. That future
        // is null if sendByHttp failed.
        result.refreshDelegate(future);
    }

    private RemoteNetwork.Stub getHttpNetwork() {
        return this.networks[0];
    }

    private RemoteNetwork.Stub getANetwork() {
        return this.networks[1];
    }
}
