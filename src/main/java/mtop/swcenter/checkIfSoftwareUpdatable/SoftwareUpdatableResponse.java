/*
 * Response object whose getData returns its MTOPData payload, typed only as Object.
 */
package mtop.swcenter.checkIfSoftwareUpdatable;

import android.taobao.apirequest.BaseOutDo;

public class SoftwareUpdatableResponse extends BaseOutDo {
    private MTOPData data;

	@Override
	public Object getData() {
		return this.data;
	}

	public void setData(MTOPData data) {
		this.data = data;
	}
    
}
