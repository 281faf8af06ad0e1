/*
 * Profile lookup hook that receives one parameter object instead of separate ids.
 */
package com.alibaba.mobileim.contact.callback;

import com.alibaba.mobileim.contact.IYWContact;

/**
 * 开发者提供的联系人资料（带请求参数）
 */
public interface IYWProfileCallbackEx {

    IYWContact onFetchProfileInfo(YWProfileCallbackParam param);
}
