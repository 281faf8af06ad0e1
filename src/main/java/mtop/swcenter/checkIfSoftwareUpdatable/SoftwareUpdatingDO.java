/*
 * One software entry from the update check: its id and name, latest apk version and apk id,
 * package name and whether it can be updated. Fields are public, and all but packageName also have
 * getter and setter pairs.
 */
package mtop.swcenter.checkIfSoftwareUpdatable;

import android.taobao.common.i.IMTOPDataObject;

public class SoftwareUpdatingDO implements IMTOPDataObject {
    public long softwareId;
    public String softwareName;
    public String latestApkVersion;
    public long latestApkId;
    /**
     * Has no accessor pair, unlike the other fields, so it is read and written only through the
     * public field.
     */
    public String packageName;
    public boolean canUpdate;
    
	public long getSoftwareId() {
		return softwareId;
	}
	public void setSoftwareId(long softwareId) {
		this.softwareId = softwareId;
	}
	public String getSoftwareName() {
		return softwareName;
	}
	public void setSoftwareName(String softwareName) {
		this.softwareName = softwareName;
	}
	
	public String getLatestApkVersion() {
		return latestApkVersion;
	}
	public void setLatestApkVersion(String latestApkVersion) {
		this.latestApkVersion = latestApkVersion;
	}
	public long getLatestApkId() {
		return latestApkId;
	}
	public void setLatestApkId(long latestApkId) {
		this.latestApkId = latestApkId;
	}
	/**
	 * Bean-style getter for the update flag; the "is" prefix follows the boolean naming
	 * convention.
	 */
	public boolean isCanUpdate() {
		return canUpdate;
	}
	public void setCanUpdate(boolean canUpdate) {
		this.canUpdate = canUpdate;
	}
    
}
