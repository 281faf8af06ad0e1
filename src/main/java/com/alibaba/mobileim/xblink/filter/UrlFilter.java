/*
 * Base for URL filters: doFilter decides interception per URL, and setAvailable toggles the
 * available flag, which starts as true.
 */
package com.alibaba.mobileim.xblink.filter;

public abstract class UrlFilter {
    protected boolean available = true;
    
    /**
     * 设置URL过滤器可用
     * @param available
     */
    public void setAvailable(boolean available) {
        this.available = available;
    }
    
    /**
     * 通过URL计算出code，code大于0将会拦截URL，否则不会拦截
     * @param url
     * @return
     */
    public abstract boolean doFilter(String url);
}
