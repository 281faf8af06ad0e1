// Stand-in for the old Taobao client SDK: the handle of one started API request.
package android.taobao.apirequest;

public class ApiID {
    private final String apiName;

    public ApiID(String apiName) {
        this.apiName = apiName;
    }
}
