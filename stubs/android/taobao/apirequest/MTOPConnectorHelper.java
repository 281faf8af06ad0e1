// Stand-in for the old Taobao client SDK: the request object and answer class of one gateway call.
package android.taobao.apirequest;

public class MTOPConnectorHelper {
    private final Class<?> outClass;
    private Object inputObj;

    public MTOPConnectorHelper(Class<?> outClass) {
        this.outClass = outClass;
    }

    public void setInputObj(Object inputObj) {
        this.inputObj = inputObj;
    }

    public Object getInputObj() {
        return inputObj;
    }
}
