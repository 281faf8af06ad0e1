// Stand-in for the native methods of VoipIO (the voice engine's native library, a device): each
// goes to a VoipEngine for the account that VoipIO registers, whose events come back through the
// account's onCallback, as the native library would call it.
package com.alibaba.mobileim.voipengine;

import com.alibaba.mobileim.ui.voip.service.VoipAccount;
import com.alibaba.mobileim.ui.voip.service.VoipIO;
import com.alibaba.mobileim.ui.voip.service.VoipParam;
import com.alibaba.mobileim.ui.voip.service.VoipStatistic;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(VoipIO.class)
public class ShadowVoipIO {

    private VoipEngine mEngine;

    @Implementation
    protected int native_Init(Object param, final Object callback) {
        VoipParam voipParam = (VoipParam) param;
        mEngine = new VoipEngine(voipParam.getUserID(), voipParam.getUserDspName(), voipParam.getDomain(),
                new VoipEngine.Listener() {
                    @Override
                    public void onEvent(int type, Object data) {
                        ((VoipAccount) callback).onCallback(type, data);
                    }
                });
        mEngine.register();
        return 0;
    }

    @Implementation
    protected int[] native_Call(String to) {
        return mEngine == null ? new int[] {-1, -1} : mEngine.call(to);
    }

    @Implementation
    protected void native_Answer(int callID) {
        if (mEngine != null) {
            mEngine.answer(callID);
        }
    }

    @Implementation
    protected void native_Reject(int callID) {
        if (mEngine != null) {
            mEngine.reject(callID);
        }
    }

    @Implementation
    protected int native_Hungup(int callID, int code) {
        return mEngine == null ? -1 : mEngine.hangup(callID);
    }

    @Implementation
    protected int native_TransactMsg(String txData) {
        if (mEngine != null) {
            mEngine.transact(txData);
        }
        return 0;
    }

    @Implementation
    protected int native_GetStatistic(int callID, Object obj) {
        if (mEngine != null) {
            mEngine.statistic(callID, (VoipStatistic) obj);
        }
        return 0;
    }

    @Implementation
    protected void native_Destroy() {
        if (mEngine != null) {
            mEngine.destroy();
            mEngine = null;
        }
    }

    /** sip ids and display names are written as they are */
    @Implementation
    public String native_Convert(int iscall, String to) {
        return to;
    }
}
