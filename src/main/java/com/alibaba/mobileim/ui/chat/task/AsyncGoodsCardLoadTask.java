/*
 * Declares a public class in the chat task package with no members.
 */
package com.alibaba.mobileim.ui.chat.task;

public class AsyncGoodsCardLoadTask {
}
