// Stand-in for the Sina Weibo SDK (sharing: plain stand-in; no Weibo client is reached from this
// build): one share of text and picture.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
