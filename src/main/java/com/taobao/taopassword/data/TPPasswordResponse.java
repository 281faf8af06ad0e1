/*
 * Result of a password request: key, text and URL, or an error code and message.
 */
package com.taobao.taopassword.data;

public class TPPasswordResponse {
    public String passwordKey;
    public String passwordText;
    public String passwordUrl;
    public String errorCode;
    public String errorMsg;
    public TPInputContent inputContent;
}
