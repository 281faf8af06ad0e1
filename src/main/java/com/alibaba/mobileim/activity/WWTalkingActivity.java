/*
 * Talking screen that adds nothing, inheriting all behavior from TalkingActivity.
 */
package com.alibaba.mobileim.activity;

public class WWTalkingActivity extends TalkingActivity {
}
