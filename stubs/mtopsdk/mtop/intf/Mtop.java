// Stand-in for the mtop SDK's client: one instance per process, holding the environment and the
// session, and building requests (MtopBuilder) that it sends to the gateway.
package mtopsdk.mtop.intf;

import android.content.Context;

import mtopsdk.common.util.TBSdkLog;
import mtopsdk.gateway.MtopGateway;
import mtopsdk.mtop.common.MtopNetworkProp;
import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.global.SDKConfig;
import mtopsdk.mtop.util.ReflectUtil;
import mtopsdk.xstate.XState;

public class Mtop {
    private static final String TAG = "mtopsdk.Mtop";
    private static volatile Mtop instance;

    private volatile String ttid;
    private volatile EnvModeEnum envMode = EnvModeEnum.ONLINE;

    private Mtop(Context context, String ttid) {
        this.ttid = ttid;
        SDKConfig.getInstance().setGlobalContext(context != null ? context.getApplicationContext() : null).setGlobalTtid(ttid);
    }

    public static Mtop instance(Context context) {
        return instance(context, null);
    }

    public static Mtop instance(Context context, String ttid) {
        if (instance == null) {
            synchronized (Mtop.class) {
                if (instance == null) {
                    instance = new Mtop(context, ttid);
                }
            }
        }
        if (ttid != null) {
            instance.ttid = ttid;
            SDKConfig.getInstance().setGlobalTtid(ttid);
        }
        return instance;
    }

    public Mtop switchEnvMode(EnvModeEnum envMode) {
        if (envMode != null) {
            this.envMode = envMode;
        }
        return this;
    }

    public Mtop logSwitch(boolean open) {
        TBSdkLog.setPrintLog(open);
        return this;
    }

    public Mtop registerSessionInfo(String sid, String userId) {
        XState.setSessionInfo(sid, userId);
        return this;
    }

    public Mtop logout() {
        XState.setSessionInfo(null, null);
        return this;
    }

    public MtopBuilder build(MtopRequest request, String ttid) {
        return new MtopBuilder(this, request, ttid != null ? ttid : this.ttid);
    }

    public MtopBuilder build(IMTOPDataObject object, String ttid) {
        return build(ReflectUtil.convertToMtopRequest(object), ttid);
    }

    /**
     * Hands the request to the gateway stand-in in this process, as the user of the registered
     * session.
     */
    MtopResponse send(MtopRequest request, MtopNetworkProp prop, String ttid) {
        // envMode and prop reach only this log line, and no host, protocol or method is chosen
        // from them, unlike the SDK, where the environment mode selects the gateway host the
        // request goes to.
        TBSdkLog.d(TAG, "send " + request.getApiName() + " " + request.getVersion() + " (" + envMode + ", "
                + prop + ", ttid " + ttid + ")");
        return new MtopResponse(MtopGateway.getInstance().call(request.getApiName(), request.getVersion(),
                request.getData(), XState.getUserId()));
    }
}
