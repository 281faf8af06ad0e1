// Stand-in for the old Taobao client SDK's typed answer: a subclass names the class of its "data" object.
package android.taobao.apirequest;

import android.taobao.common.i.IMTOPDataObject;

public abstract class BaseOutDo implements IMTOPDataObject {

    public abstract Object getData();
}
