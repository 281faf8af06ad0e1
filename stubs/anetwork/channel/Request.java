// Stand-in for the ANet network library's request as the network layer sees it.
package anetwork.channel;

import java.net.URL;
import java.util.List;

public interface Request {

    URL getURL();

    String getMethod();

    List<Header> getHeaders();

    List<Param> getParams();

    BodyEntry getBodyEntry();

    String getSeqNo();

    boolean getFollowRedirects();

    String getCharset();

    int getConnectTimeout();

    int getReadTimeout();

    int getRetryTime();

    int getBizId();

    boolean isCookieEnabled();

    boolean isProtocolModifiable();
}
