/*
 * Holds the views of one question video item: a network cover image, a TextureView, a progress bar
 * and a play icon.
 */
package com.alibaba.mobileim.questions.home;

import android.view.TextureView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alibaba.mobileim.fundamental.widget.WxCustomNetworkImageView;

public class QuestionVideoHolder {
    public WxCustomNetworkImageView questionVideoCoverIv;
    public TextureView questionVideoTv;
    public ProgressBar questionVideoProgress;
    public ImageView questionVideoPlayIv;
}
