package com.alibaba.mobileim.channel.flow;

import com.alibaba.wxlib.log.flow.ProcessResult;

/**
 * 任务处理接口
 */
public interface TaskProcessor {
	/**处理任务，返回处理结果*/
	public ProcessResult process();
	/**任务描述信息，调试时使用*/
	public String getTaskDesc();
}
