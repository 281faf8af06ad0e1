// Stand-in for the mtop SDK's network settings of one request.
package mtopsdk.mtop.common;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.domain.JsonTypeEnum;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.ProtocolEnum;

public class MtopNetworkProp {
    public ProtocolEnum protocol = ProtocolEnum.HTTPSECURE;
    public MethodEnum method = MethodEnum.GET;
    public JsonTypeEnum jsonType = JsonTypeEnum.JSON;
    public boolean wuaFlag;
    private final Map<String, String> requestHeaders = new HashMap<String, String>();

    public Map<String, String> getRequestHeaders() {
        return requestHeaders;
    }

    @Override
    public String toString() {
        return "protocol=" + protocol + ", method=" + method + ", jsonType=" + jsonType + ", wua=" + wuaFlag
                + ", headers=" + requestHeaders;
    }
}
