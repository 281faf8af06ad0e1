package com.alibaba.mobileim.utility.download;

/**
 * A file to fetch once: where from, where it goes (folder and name), and the MD5 it must have
 * (null to skip the check).
 */
public class FileDownloadParam {

    private final String url;
    private final String targetDir;
    private final String fileName;
    private final String md5;

    public FileDownloadParam(String url, String targetDir, String fileName, String md5) {
        this.url = url;
        this.targetDir = targetDir;
        this.fileName = fileName;
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public String getTargetDir() {
        return targetDir;
    }

    public String getFileName() {
        return fileName;
    }

    public String getMd5() {
        return md5;
    }
}
