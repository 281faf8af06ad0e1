// Stand-in for the old Taobao client SDK's marker of typed request and answer objects.
package android.taobao.common.i;

import java.io.Serializable;

public interface IMTOPDataObject extends Serializable {
}
