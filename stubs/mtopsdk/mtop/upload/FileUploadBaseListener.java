// Stand-in for the mtop SDK's upload listener that also gets the error's detail.
package mtopsdk.mtop.upload;

public interface FileUploadBaseListener extends FileUploadListener {

    void onError(String errCode, String errMsg, String errDetail);
}
