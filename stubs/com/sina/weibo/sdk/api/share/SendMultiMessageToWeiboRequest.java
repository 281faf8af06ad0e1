// Stand-in for the Sina Weibo SDK (sharing: plain stand-in; no Weibo client is reached from this
// build): the request that carries a share to the Weibo client.
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {
    public String transaction;
    public WeiboMultiMessage multiMessage;
}
