// Stand-in for the Sina Weibo SDK (sharing: plain stand-in; no Weibo client is reached from this
// build): the text of a share.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
