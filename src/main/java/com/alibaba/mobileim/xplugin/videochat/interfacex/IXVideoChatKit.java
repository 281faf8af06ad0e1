package com.alibaba.mobileim.xplugin.videochat.interfacex;

import android.content.Context;
import android.content.Intent;

public interface IXVideoChatKit {
    /**
     * The intent that opens the video chat screen.
     */
    Intent getVideoChatActivity(Context context);
}
