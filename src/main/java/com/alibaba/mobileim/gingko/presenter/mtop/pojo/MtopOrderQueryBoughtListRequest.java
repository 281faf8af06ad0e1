/*
 * Holds the inputs for mtop.order.queryBoughtList at version 3.0 in private fields, each with a
 * getter/setter pair. Unlike most inputs, appName and appVersion start filled ("tborder" and
 * "1.0"), so a caller need not set them. page and testUserId start 0L, condition and tabCode start
 * null, and both NEED_ flags start true.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopOrderQueryBoughtListRequest implements IMTOPDataObject {
		    private String API_NAME = "mtop.order.queryBoughtList";
		    private String VERSION = "3.0";
		    private boolean NEED_ECODE = true;
		    private boolean NEED_SESSION = true;

			/**
			 * Keeps this default unless setAppName replaces it; passing null clears it.
			 */
			private String appName = "tborder";

			private String appVersion = "1.0";
			/**
			 * Starts at 0L; setPage stores any long without a check.
			 */
			private long page = 0L;
			private String condition = null;
			private long testUserId = 0L;
			private String tabCode = null;

			public String getAPI_NAME() {
				return API_NAME;
			}

			/**
			 * Changes the API name on this instance only; other instances keep the default.
			 */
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

			public void setNEED_SESSION(boolean nEED_SESSION) {
				NEED_SESSION = nEED_SESSION;
			}

			public String getAppName() {
				return appName;
			}

			public void setAppName(String appName) {
				this.appName = appName;
			}

			public String getAppVersion() {
				return appVersion;
			}

			public void setAppVersion(String appVersion) {
				this.appVersion = appVersion;
			}

			public long getPage() {
				return page;
			}

			public void setPage(long page) {
				this.page = page;
			}

			public String getCondition() {
				return condition;
			}

			public void setCondition(String condition) {
				this.condition = condition;
			}

			public long getTestUserId() {
				return testUserId;
			}

			public void setTestUserId(long testUserId) {
				this.testUserId = testUserId;
			}

			public String getTabCode() {
				return tabCode;
			}

			public void setTabCode(String tabCode) {
				this.tabCode = tabCode;
			}

			
			
}
