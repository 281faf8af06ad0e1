// Stand-in for the mtop SDK's request builder: one request, its protocol, and the call.
package mtopsdk.mtop.intf;

import mtopsdk.mtop.common.MtopNetworkProp;
import mtopsdk.mtop.domain.JsonTypeEnum;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.domain.ProtocolEnum;

public class MtopBuilder {
    public final MtopRequest request;
    public final MtopNetworkProp mtopProp = new MtopNetworkProp();
    private final Mtop mtop;
    private final String ttid;

    protected MtopBuilder(Mtop mtop, MtopRequest request, String ttid) {
        this.mtop = mtop;
        this.request = request;
        this.ttid = ttid;
    }

    public MtopBuilder protocol(ProtocolEnum protocol) {
        if (protocol != null) {
            mtopProp.protocol = protocol;
        }
        return this;
    }

    public MtopBuilder reqMethod(MethodEnum method) {
        if (method != null) {
            mtopProp.method = method;
        }
        return this;
    }

    public MtopBuilder setJsonType(JsonTypeEnum jsonType) {
        if (jsonType != null) {
            mtopProp.jsonType = jsonType;
        }
        return this;
    }

    /**
     * Asks for the security token to be sent along.
     */
    public MtopBuilder useWua() {
        mtopProp.wuaFlag = true;
        return this;
    }

    public MtopResponse syncRequest() {
        // The protocol, method, JSON type and wua flag set above are only logged by send here,
        // whereas the SDK builds the HTTP request from them.
        return mtop.send(request, mtopProp, ttid);
    }
}
