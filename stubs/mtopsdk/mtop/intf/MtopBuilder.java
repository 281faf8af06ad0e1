// Stand-in for the mtop SDK's request builder: one request, its protocol, and the call.
package mtopsdk.mtop.intf;

import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.domain.ProtocolEnum;

public class MtopBuilder {
    public final MtopRequest request;
    private final Mtop mtop;
    private final String ttid;
    private ProtocolEnum protocol = ProtocolEnum.HTTPSECURE;

    MtopBuilder(Mtop mtop, MtopRequest request, String ttid) {
        this.mtop = mtop;
        this.request = request;
        this.ttid = ttid;
    }

    public MtopBuilder protocol(ProtocolEnum protocol) {
        if (protocol != null) {
            this.protocol = protocol;
        }
        return this;
    }

    public MtopResponse syncRequest() {
        return mtop.send(request, protocol, ttid);
    }
}
