// Stand-in for the old Taobao client SDK: the listener of one request in a parallel batch.
package android.taobao.apirequest;

public interface MultiTaskAsyncDataListener {

    void onProgress(Object source, String progress, int progressValue, int totalValue);

    void onDataArrive(Object source, ApiResult result);
}
