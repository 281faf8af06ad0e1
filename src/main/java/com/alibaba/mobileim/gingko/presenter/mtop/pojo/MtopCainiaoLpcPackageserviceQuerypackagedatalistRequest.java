/*
 * Holds the inputs for the querypackagedatalist call. Every member is a public field with a
 * matching getter/setter pair, including API_NAME, VERSION and the two NEED_ flags. Both flags
 * start true, and all other inputs start null, false or 0L until a caller sets them. Because the
 * fields are public, a setter and a direct assignment change the same value.
 */
package com.alibaba.mobileim.gingko.presenter.mtop.pojo;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class MtopCainiaoLpcPackageserviceQuerypackagedatalistRequest implements IMTOPDataObject {


	public String API_NAME = "mtop.cainiao.lpc.packageservice.querypackagedatalist";


	public String VERSION = "1.0";


	public boolean NEED_ECODE = true;


	public boolean NEED_SESSION = true;


	public String appName = null;


	public boolean needStationInfo = false;


	/**
	 * Unlike needStationInfo and needTemporality, this input is a String, so it starts null rather
	 * than false.
	 */
	public String needDynInfo = null;


	public long pageSize = 0L;


	public boolean needTemporality = false;


	public long currentPage = 0L;

	public String getAPI_NAME() {
		return API_NAME;
	}

	/**
	 * Replaces the API name on this instance only; other instances keep the default.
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

	public boolean isNeedStationInfo() {
		return needStationInfo;
	}

	public void setNeedStationInfo(boolean needStationInfo) {
		this.needStationInfo = needStationInfo;
	}

	public String getNeedDynInfo() {
		return needDynInfo;
	}

	public void setNeedDynInfo(String needDynInfo) {
		this.needDynInfo = needDynInfo;
	}

	public long getPageSize() {
		return pageSize;
	}

	public void setPageSize(long pageSize) {
		this.pageSize = pageSize;
	}

	public boolean isNeedTemporality() {
		return needTemporality;
	}

	public void setNeedTemporality(boolean needTemporality) {
		this.needTemporality = needTemporality;
	}

	public long getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(long currentPage) {
		this.currentPage = currentPage;
	}


}
