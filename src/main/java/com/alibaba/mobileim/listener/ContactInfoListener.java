/*
 * Callback interface delivering contact information as a string, optionally with a code.
 */
package com.alibaba.mobileim.listener;

/**
 * 联系人信息的接口
 *
 */
public interface ContactInfoListener {
    public void onContactInfo(String contactInfo);
    public void onContactInfoWithCode(String contactInfo, int code);
}
