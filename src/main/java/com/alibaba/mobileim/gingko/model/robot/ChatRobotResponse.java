/*
 * Carries one chat-robot reply as a mutable data object: scalar fields, three lists of Result,
 * Content and Action entries, a message string, and a map of extra name/value pairs. Callers fill
 * it through plain setters or the chaining with-setters, which return this, and read it back
 * through getters; no method validates or transforms a value. Every field except the
 * extra-properties map starts out null, so readers have to check for null before use. Nothing here
 * is synchronized.
 */
package com.alibaba.mobileim.gingko.model.robot;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatRobotResponse {

	/**
	 * Long wrapper, not long: it stays null until set, and unboxing an unset value into a
	 * primitive long throws NullPointerException; the same holds for version, actionId, solutionid
	 * and timeUsed.
	 */
	private Long nextPage;
	private String solutionHost;
	private Long version;
	private String tppTrace;
	/**
	 * Starts null rather than empty, so a response whose result was never set gives null from
	 * getResult; contents and action behave the same way.
	 */
	private List<Result> result = null;
	private String solutionCluster;
	private List<Content> contents = null;
	private String pvid;
	private List<Action> action = null;
	private Long actionId;
	private String debuginfo;
	private Long solutionid;
	private String scm;
	private Long timeUsed;
	/**
	 * The only field with a starting value, so getAdditionalProperties never returns null.
	 */
	private Map<java.lang.String, Object> additionalProperties = new HashMap<java.lang.String, Object>();
	
	/**
	 * Has a plain getter and setter but, unlike the other fields, no chaining with-method.
	 */
	private String message;

	/**
	 * 
	 * @return The nextPage
	 */
	public Long getNextPage() {
		return nextPage;
	}

	/**
	 * 
	 * @param nextPage
	 *            The nextPage
	 */
	public void setNextPage(Long nextPage) {
		this.nextPage = nextPage;
	}

	public ChatRobotResponse withNextPage(Long nextPage) {
		this.nextPage = nextPage;
		return this;
	}

	/**
	 * 
	 * @return The solutionHost
	 */
	public String getSolutionHost() {
		return solutionHost;
	}

	/**
	 * 
	 * @param solutionHost
	 *            The solutionHost
	 */
	public void setSolutionHost(String solutionHost) {
		this.solutionHost = solutionHost;
	}

	public ChatRobotResponse withSolutionHost(String solutionHost) {
		this.solutionHost = solutionHost;
		return this;
	}

	/**
	 * 
	 * @return The version
	 */
	public Long getVersion() {
		return version;
	}

	/**
	 * 
	 * @param version
	 *            The version
	 */
	public void setVersion(Long version) {
		this.version = version;
	}

	public ChatRobotResponse withVersion(Long version) {
		this.version = version;
		return this;
	}

	/**
	 * 
	 * @return The tppTrace
	 */
	public String getTppTrace() {
		return tppTrace;
	}

	/**
	 * 
	 * @param tppTrace
	 *            The tppTrace
	 */
	public void setTppTrace(String tppTrace) {
		this.tppTrace = tppTrace;
	}

	public ChatRobotResponse withTppTrace(String tppTrace) {
		this.tppTrace = tppTrace;
		return this;
	}

	/**
	 * 
	 * @return The result
	 */
	public List<Result> getResult() {
		return result;
	}

	/**
	 * 
	 * @param result
	 *            The result
	 */
	public void setResult(List<Result> result) {
		// Stores the caller's list itself, not a copy, so later changes the caller makes to that
		// list show up through getResult.
		this.result = result;
	}

	/**
	 * Same assignment as setResult, but returns this so several with-calls can be chained in one
	 * expression.
	 */
	public ChatRobotResponse withResult(List<Result> result) {
		this.result = result;
		return this;
	}

	/**
	 * 
	 * @return The solutionCluster
	 */
	public String getSolutionCluster() {
		return solutionCluster;
	}

	/**
	 * 
	 * @param solutionCluster
	 *            The solutionCluster
	 */
	public void setSolutionCluster(String solutionCluster) {
		this.solutionCluster = solutionCluster;
	}

	public ChatRobotResponse withSolutionCluster(String solutionCluster) {
		this.solutionCluster = solutionCluster;
		return this;
	}

	/**
	 * 
	 * @return The contents
	 */
	public List<Content> getContents() {
		return contents;
	}

	/**
	 * 
	 * @param contents
	 *            The contents
	 */
	public void setContents(List<Content> contents) {
		// Like the other list setters, keeps the caller's list rather than a copy.
		this.contents = contents;
	}

	public ChatRobotResponse withContents(List<Content> contents) {
		this.contents = contents;
		return this;
	}

	/**
	 * 
	 * @return The pvid
	 */
	public String getPvid() {
		return pvid;
	}

	/**
	 * 
	 * @param pvid
	 *            The pvid
	 */
	public void setPvid(String pvid) {
		this.pvid = pvid;
	}

	public ChatRobotResponse withPvid(String pvid) {
		this.pvid = pvid;
		return this;
	}

	/**
	 * 
	 * @return The action
	 */
	public List<Action> getAction() {
		return action;
	}

	/**
	 * 
	 * @param action
	 *            The action
	 */
	public void setAction(List<Action> action) {
		// Stores the given reference as is; passing null puts the action list back in its starting
		// state.
		this.action = action;
	}

	public ChatRobotResponse withAction(List<Action> action) {
		this.action = action;
		return this;
	}

	/**
	 * 
	 * @return The actionId
	 */
	public Long getActionId() {
		return actionId;
	}

	/**
	 * 
	 * @param actionId
	 *            The actionId
	 */
	public void setActionId(Long actionId) {
		this.actionId = actionId;
	}

	public ChatRobotResponse withActionId(Long actionId) {
		this.actionId = actionId;
		return this;
	}

	/**
	 * 
	 * @return The debuginfo
	 */
	public String getDebuginfo() {
		return debuginfo;
	}

	/**
	 * 
	 * @param debuginfo
	 *            The debuginfo
	 */
	public void setDebuginfo(String debuginfo) {
		this.debuginfo = debuginfo;
	}

	public ChatRobotResponse withDebuginfo(String debuginfo) {
		this.debuginfo = debuginfo;
		return this;
	}

	/**
	 * 
	 * @return The solutionid
	 */
	public Long getSolutionid() {
		return solutionid;
	}

	/**
	 * 
	 * @param solutionid
	 *            The solutionid
	 */
	public void setSolutionid(Long solutionid) {
		this.solutionid = solutionid;
	}

	public ChatRobotResponse withSolutionid(Long solutionid) {
		this.solutionid = solutionid;
		return this;
	}

	/**
	 * 
	 * @return The scm
	 */
	public String getScm() {
		return scm;
	}

	/**
	 * 
	 * @param scm
	 *            The scm
	 */
	public void setScm(String scm) {
		this.scm = scm;
	}

	public ChatRobotResponse withScm(String scm) {
		this.scm = scm;
		return this;
	}

	/**
	 * 
	 * @return The timeUsed
	 */
	public Long getTimeUsed() {
		return timeUsed;
	}

	/**
	 * 
	 * @param timeUsed
	 *            The timeUsed
	 */
	public void setTimeUsed(Long timeUsed) {
		this.timeUsed = timeUsed;
	}

	public ChatRobotResponse withTimeUsed(Long timeUsed) {
		this.timeUsed = timeUsed;
		return this;
	}

	/**
	 * Returns the live map, so puts or removes made through it change this response directly.
	 */
	public Map<java.lang.String, Object> getAdditionalProperties() {
		return this.additionalProperties;
	}

	/**
	 * HashMap semantics: a repeated name replaces the earlier value, and a null name or value is
	 * accepted.
	 */
	public void setAdditionalProperty(java.lang.String name, Object value) {
		this.additionalProperties.put(name, value);
	}

	/**
	 * Same put as setAdditionalProperty, returning this for chaining.
	 */
	public ChatRobotResponse withAdditionalProperty(java.lang.String name,
			Object value) {
		this.additionalProperties.put(name, value);
		return this;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	
}
