package com.alibaba.mobileim.channel.cloud.itf;

/**
 * Asks whether cloud message sync is on for the account, and since when.
 */
public class CloudGetQStatRequest extends CloudBaseRequest {
}
