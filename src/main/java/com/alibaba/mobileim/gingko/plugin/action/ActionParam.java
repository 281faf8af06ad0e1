/*
 * Gathers the inputs of one action call; ActionUtils.callSingleAction fills each setter and passes
 * the param on to ActionProxy with the callback.
 */
package com.alibaba.mobileim.gingko.plugin.action;

import android.content.Context;

import com.alibaba.mobileim.channel.EgoAccount;

/**
 * One action call: the uri, where it runs and how its result comes back.
 */
public class ActionParam {

	private Context context;
	private String uri;
	private boolean async;
	/**
	 * Defaults to true, and the short overloads of callSingleAction keep that;
	 * PipelineActionExecutor then returns an intent to the callback, when one exists, instead of
	 * starting it.
	 */
	private boolean returnIntent = true;
	private EgoAccount egoAccount;
	private Object objectParam;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public boolean isAsync() {
		return async;
	}

	public void setAsync(boolean async) {
		this.async = async;
	}

	public boolean isReturnIntent() {
		return returnIntent;
	}

	public void setReturnIntent(boolean returnIntent) {
		this.returnIntent = returnIntent;
	}

	public EgoAccount getEgoAccount() {
		return egoAccount;
	}

	public void setEgoAccount(EgoAccount egoAccount) {
		this.egoAccount = egoAccount;
	}

	public Object getObjectParam() {
		return objectParam;
	}
}
