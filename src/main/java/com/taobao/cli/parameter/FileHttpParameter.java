package com.taobao.cli.parameter;

import java.io.File;

/**
 * A file to upload, given as a File or a path. Its value is the file's name.
 */
public class FileHttpParameter extends AbstractHttpParameter {

    public File getFile() {
        if (sourceObj instanceof File) {
            return (File) sourceObj;
        }
        return sourceObj == null ? null : new File(sourceObj.toString());
    }

    @Override
    public String _render() {
        File file = getFile();
        return file == null ? null : file.getName();
    }
}
