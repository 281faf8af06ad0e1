/*
 * Submits mtop upload tasks to the shared FileUploadMgr after stamping each with the public_tfs
 * business code, either as a batch or as one task with its own listener, and removes tasks one at
 * a time.
 */
package com.alibaba.mobileim.gingko.upload;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.upload.FileUploadMgr;
import mtopsdk.mtop.upload.domain.UploadFileInfo;

public class FileUploadManager {
    
    private static final String PUBLIC_BIZ_CODE = "public_tfs";
    
    public static void uploadFiles(List<UploadFileInfo> taskList){
        if(taskList==null || taskList.isEmpty()){
            return;
        }
        // Tasks are changed in place, so callers see the new code; a null or empty list never
        // reaches addTask.
        List<UploadFileInfo> newTasks = new ArrayList<>();
        for(UploadFileInfo fileInfo : taskList){
            fileInfo.setBizCode(PUBLIC_BIZ_CODE);
            newTasks.add(fileInfo);
        }
        if(!newTasks.isEmpty()){
            FileUploadMgr.getInstance().addTask(newTasks);
        }
    }
    public static void uploadFile(UploadFileInfo uploadInfo){
        uploadInfo.setBizCode(PUBLIC_BIZ_CODE);
        FileUploadMgr.getInstance().addTask(uploadInfo, uploadInfo.getListener());
    }
    
    public static void removeTask(List<UploadFileInfo> taskList){
        for(UploadFileInfo fileInfo : taskList){
            FileUploadMgr.getInstance().removeTask(fileInfo);
        }
    }

}
