// Stand-in for the Agora video-call engine (video call: plain stand-in; no media server is reached
// from this build): the beauty filter of the local video, which does nothing here.
package io.agora.videoprp;

import android.content.Context;

public class AgoraYuvEnhancer {
    public AgoraYuvEnhancer(Context context) {
    }

    public int StartPreProcess() {
        return 0;
    }

    public int StopPreProcess() {
        return 0;
    }

    public void SetSmoothnessFactor(float factor) {
    }
}
