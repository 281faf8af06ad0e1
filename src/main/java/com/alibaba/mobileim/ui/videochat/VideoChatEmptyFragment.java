/*
 * Supplies a blank page for the video chat pager; when the channel app id is 8, creating its view
 * also calls VideoChatManager.handleVideoChatPushMessage with three null arguments.
 */
package com.alibaba.mobileim.ui.videochat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.mobileim.channel.IMChannel;

public class VideoChatEmptyFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View emptyView = new View(getActivity());
        emptyView.setBackgroundDrawable(null);
        if(IMChannel.getAppId() == 8){
            VideoChatManager.handleVideoChatPushMessage(null,null,null);
        }
        return emptyView;
    }
}
