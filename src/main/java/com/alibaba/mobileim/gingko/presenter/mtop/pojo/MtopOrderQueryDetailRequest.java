/*
 * Holds the inputs for mtop.order.queryDetail at version 4.0 in private fields, each with a
 * getter/setter pair. Both NEED_ flags start true. appVersion and appName start null, bizOrderId
 * and testUserId start 0L, and archive starts false.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopOrderQueryDetailRequest implements IMTOPDataObject {
	
		private String API_NAME = "mtop.order.queryDetail";
	
	    private String VERSION = "4.0";
	
	    private boolean NEED_ECODE = true;
	
	    private boolean NEED_SESSION = true;
	    
		/**
		 * Unlike the bought-list request, appVersion and appName have no defaults here and start
		 * null.
		 */
		private String appVersion = null;
	    
	    /**
	     * The order id is a long here, so an unset request carries 0 rather than null.
	     */
	    private long bizOrderId = 0L;
	    
	    private String appName = null;
	
	    private long testUserId = 0L;
	
		private boolean archive = false;
		
	   public String getAPI_NAME() {
				return API_NAME;
			}
		
			public void setAPI_NAME(String aPI_NAME) {
				API_NAME = aPI_NAME;
			}
		
			public String getVERSION() {
				return VERSION;
			}
		
			public void setVERSION(String vERSION) {
				VERSION = vERSION;
			}
		
			public boolean isNEED_ECODE() {
				return NEED_ECODE;
			}
		
			public void setNEED_ECODE(boolean nEED_ECODE) {
				NEED_ECODE = nEED_ECODE;
			}
		
			public boolean isNEED_SESSION() {
				return NEED_SESSION;
			}
		
			/**
			 * Turns NEED_SESSION on or off for this instance only.
			 */
			public void setNEED_SESSION(boolean nEED_SESSION) {
				NEED_SESSION = nEED_SESSION;
			}
			public String getAppVersion() {
				return appVersion;
			}
		
			public void setAppVersion(String appVersion) {
				this.appVersion = appVersion;
			}
		
			public long getBizOrderId() {
				return bizOrderId;
			}
		
			public void setBizOrderId(long bizOrderId) {
				this.bizOrderId = bizOrderId;
			}
		
			public String getAppName() {
				return appName;
			}
		
			public void setAppName(String appName) {
				this.appName = appName;
			}
		
			public long getTestUserId() {
				return testUserId;
			}
		
			public void setTestUserId(long testUserId) {
				this.testUserId = testUserId;
			}
		
			public boolean isArchive() {
				return archive;
			}
		
			/**
			 * Stores the flag as given; it starts false.
			 */
			public void setArchive(boolean archive) {
				this.archive = archive;
			}
	
}
