/*
 * Sends synchronous GET and POST requests through one anetwork Network implementation, chosen when
 * the object is constructed. Every public get/post variant funnels into sendRequest, which has
 * buildRequest assemble a RequestImpl and then calls syncSend on the held network. buildRequest
 * decodes the URL, turns the header map into Header objects and wraps the body array in a handler
 * that streams it out in chunks. It also applies the redirect, retry, method and SSL callback
 * settings. When syncSend returns null, the failure is reported to UT and null is passed back to
 * the caller.
 */
package mtopsdk.ncache;

import android.content.Context;

import anetwork.channel.IBodyHandler;
import anetwork.channel.Network;
import anetwork.channel.Request;
import anetwork.channel.Response;
import anetwork.channel.anet.AnetNetwork;
import anetwork.channel.degrade.DegradableNetwork;
import anetwork.channel.entity.RequestImpl;
import anetwork.channel.http.HttpNetwork;
import anetwork.channel.ssl.ISslCallback;
import anetwork.channel.stat.NetworkStatProvider;
import anetwork.channel.statist.StatistArgs;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import mtopsdk.common.ut.adapter.UtCommitter;
import mtopsdk.common.util.TBSdkLog;
import mtopsdk.ncache.util.UrlDecoder;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class CacheNetwork {

    
    public static enum NetworkType{http,spdy,degrage}
    
    Network network = null;
    
    public CacheNetwork(Context context, NetworkType netType){
        // A null type falls back to degrage, which is the same network the default branch builds.
        if (netType == null) {
            netType = NetworkType.degrage;
        }
        switch(netType){
            case degrage:
                network = new DegradableNetwork(context);
                break;
            case spdy:
                network = new AnetNetwork(context);
                break;
            case http:
                network = new HttpNetwork(context);
                break;
            default:
                network = new DegradableNetwork(context);
                break;
        }
    }
    public CacheNetwork(Context context){
        this(context, NetworkType.degrage);
    }
    
    public Response get(String url, Map<String, String> headers,
            boolean followRedirects,boolean isNeedCache, int retryTime) {
        return sendRequest(url, headers, null, followRedirects,isNeedCache,retryTime, "GET",null);
    }
    
    public Response gets(String url, Map<String, String> headers,
            boolean followRedirects,boolean isNeedCache, int retryTime,ISslCallback sslCallback) {
        return sendRequest(url, headers, null, followRedirects,isNeedCache,retryTime, "GET",sslCallback);
    }

    public Response post(String url, Map<String, String> headers, byte[] data,
            boolean followRedirects, boolean isNeedCache) {
        // POST variants take no retry argument and always ask for 3 retries.
        return sendRequest(url, headers, data, followRedirects,isNeedCache, 3, "POST",null);
    }

    public Response posts(String url, Map<String, String> headers, byte[] data,
            boolean followRedirects, boolean isNeedCache,ISslCallback sslCallback) {
        return sendRequest(url, headers, data, followRedirects,isNeedCache, 3, "POST",sslCallback);
    }
    
    private Response sendRequest(String url, Map<String, String> headers, final byte[] body,
            boolean followRedirects,boolean isNeedCache, int retryTime, String method,ISslCallback sslCallback) {
        Request request = buildRequest(url, headers,body, followRedirects, retryTime, method,sslCallback);
        Response response = null;
        if(network!=null){
            response = network.syncSend(request, null);
            // A null response is reported with the request host, or an empty host when the URL
            // could not be parsed.
            if(response==null){
                try{
                    String errorMsg = "Request returns null for url: "+url;
                    // The try block keeps a failure in UT reporting from escaping, so the caller
                    // still just gets null back.
                    UtCommitter.commit("Page_Net_Exception", 65114, 251,"rt", request.getURL()==null?"":request.getURL().getHost(),
                            StatistArgs.getArgsMap(errorMsg, null));//上报一条ut   
                }catch(Throwable ex){
                    TBSdkLog.e("NCache", "UT error.",ex);
                }
            }
        }else{
            TBSdkLog.e("NCache", "delegate network error");
        }
        return response;
    }
  
    private Request buildRequest(String url, 
            Map<String, String> headers,final byte[] body, 
            boolean followRedirects, int retryTime, 
            String method,ISslCallback sslCallback){
        RequestImpl requst = new RequestImpl();
        try {
            // If the decoded string is not a valid URL, the error is only logged and the request
            // is left without a URL.
            String decodeStr= UrlDecoder.tryDecodeUrl(url);
            URL _url = null;
                _url = new URL(decodeStr);
            requst.setUrL(_url);
        } catch (MalformedURLException e) {
            TBSdkLog.e("NCache", "url",e);
        }
        
        // Each map entry becomes one BasicHeader; a null map leaves the request's headers
        // untouched.
        if(headers!=null ){
            ArrayList<Header> headerList = new ArrayList<Header>();
            Set<String> keys = headers.keySet();
            for(String key:keys){
                headerList.add(new BasicHeader(key, headers.get(key)));
            }
            requst.setHeaders(headerList);
        }
        
        if(body!=null){
            // The handler is stateful: offset records how much of body has been copied, and
            // finished becomes true once a read has fewer bytes left than the buffer holds.
            requst.setBodyHandler(new IBodyHandler() {
                boolean finished = false;
                int offset = 0;
                @Override
                public int read(byte[] data) {
                    int ret = 0;
                    if(data!=null){
                        // With a 10-byte body and a 4-byte buffer, reads return 4, 4 and then 2;
                        // the last read has surplus 2 < 4, so it sets finished. With an 8-byte
                        // body, reads return 4 and 4, then one extra read returns 0 and sets
                        // finished.
                        int surplus = body.length-offset;
                        if(data.length>surplus){//last
                            ret = surplus;
                        }else{
                            ret = data.length;
                        }
                        System.arraycopy(body, offset, data, 0, ret);
                        
                        offset += ret;
                        
                        if(data.length>surplus){//已经拷贝完
                            finished = true;
                        }
                    }else{
                        // A null buffer ends the body at once with zero bytes read.
                        TBSdkLog.e("NCache", "IBodyHandler read() callback param data is null ");
                        finished = true;
                    }
                    return ret;
                }
                
                @Override
                public boolean isCompleted() {
                    return finished;
                }
                
            });
        
        }
        requst.setFollowRedirects(followRedirects);
        requst.setRetryTime(retryTime);
        requst.setMethod(method);
        requst.setSslCallback(sslCallback);
        
        
        return requst;
        
    }

    /**
     * Returns true for every URL; the argument is not read.
     */
    public static boolean isSupportSpdy(String url){
        return true;
        
    }
    
    /**
     * Clears the shared network statistics kept under the given sequence key.
     */
    public static void resetStat(String seq){
        NetworkStatProvider.getNetworkStat().reset(seq);
    }
}
