package com.alibaba.mobileim.questions.player;

/**
 * Cache policy that the HLS data source is given together with the video cache folder.
 */
public class WxHlsCachePolicy {
}
