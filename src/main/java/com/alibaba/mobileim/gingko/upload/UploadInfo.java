/*
 * Describes an upload source: its file path, progress listener and owner.
 */
package com.alibaba.mobileim.gingko.upload;

import mtopsdk.mtop.upload.FileUploadListener;

public interface UploadInfo {
    public String getFilePath();
    
    public FileUploadListener getListener();
    
    public String getOwner();
    
}
