package com.alibaba.mobileim.utility;

/**
 * The image cache that the app hands to WangXinApi; the images themselves are kept by
 * IMImageCache.
 */
public class WxImageCache {
}
