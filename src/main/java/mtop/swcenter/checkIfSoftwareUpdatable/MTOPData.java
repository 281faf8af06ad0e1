/*
 * Holds the list of per-software update entries carried as the payload of the update-check
 * response.
 */
package mtop.swcenter.checkIfSoftwareUpdatable;

import android.taobao.common.i.IMTOPDataObject;

import java.util.List;

public class MTOPData implements IMTOPDataObject {
    private List<SoftwareUpdatingDO> result;
	

	public List<SoftwareUpdatingDO> getResult() {
		return result;
	}

	public void setResult(List<SoftwareUpdatingDO> result) {
		this.result = result;
	}
    
}
