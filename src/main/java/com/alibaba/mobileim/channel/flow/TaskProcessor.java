package com.alibaba.mobileim.channel.flow;

import com.alibaba.mobileim.log.LogRecord;

/**
 * 任务处理接口
 */
public interface TaskProcessor {
	/**处理任务，返回LogRecord对象*/
	public LogRecord process();
	/**任务描述信息，调试时使用*/
	public String getTaskDesc();
}
