/*
 * Static façade that forwards each directory, zip and SD-card file operation unchanged to
 * WXFileTools. Callers in this package, such as the native-library downloader, can then depend on
 * one local class. Results, nulls and IOExceptions are whatever WXFileTools produces.
 */
package com.alibaba.mobileim.ui.videochat.sodownload;

import com.alibaba.wxlib.util.WXFileTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 文件相关工具类
 * @see WXFileTools
 */
public class FileUtils {
    public static String checkDirectoryPath(String localDirectoryPath){
        return WXFileTools.checkDirectoryPath(localDirectoryPath);
    }
    /**
     * Used by the downloader to extract the library archive into its version-specific directory.
     */
    public static ArrayList<File> unZipFile(File saveFile, String saveDirPath) throws IOException {
        return WXFileTools.unZipFile(saveFile,saveDirPath);
    }
    public static String checkEntryName(String entry) {
        return WXFileTools.checkEntryName(entry);
    }
    public static File write2SDFromInput(String path, String fileName, InputStream input){
        return WXFileTools.write2SDFromInput(path,fileName,input);
    }
    public static File createSDFile(String fileName){
        return WXFileTools.createSDFile(fileName);
    }
}
