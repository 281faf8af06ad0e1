// Stand-in for the mtop SDK's upload manager. Each task runs on the manager's own thread: the
// file goes to the gateway stand-in's file service (MtopGatewayServer.keep), whose URL the task
// finishes with; a file that cannot be read fails with the SDK's network error.
package mtopsdk.mtop.upload;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mtopsdk.common.util.TBSdkLog;
import mtopsdk.gateway.MtopGatewayServer;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.upload.domain.UploadFileInfo;

public class FileUploadMgr {
    private static final String TAG = "mtopsdk.FileUploadMgr";
    private static final String ERR_MSG = "file unreadable";
    private static final FileUploadMgr instance = new FileUploadMgr();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Set<UploadFileInfo> tasks = Collections.newSetFromMap(new WeakHashMap<UploadFileInfo, Boolean>());

    public static FileUploadMgr getInstance() {
        return instance;
    }

    public boolean addTask(UploadFileInfo fileInfo, FileUploadListener listener) {
        if (fileInfo == null || fileInfo.getFilePath() == null || listener == null) {
            return false;
        }
        fileInfo.setListener(listener);
        synchronized (tasks) {
            tasks.add(fileInfo);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                upload(fileInfo);
            }
        });
        return true;
    }

    public boolean addTask(List<UploadFileInfo> fileInfos) {
        if (fileInfos == null) {
            return false;
        }
        boolean added = false;
        for (UploadFileInfo fileInfo : fileInfos) {
            if (fileInfo != null) {
                added |= addTask(fileInfo, fileInfo.getListener());
            }
        }
        return added;
    }

    public boolean removeTask(UploadFileInfo fileInfo) {
        synchronized (tasks) {
            return fileInfo != null && tasks.remove(fileInfo);
        }
    }

    private void upload(UploadFileInfo fileInfo) {
        FileUploadListener listener = fileInfo.getListener();
        synchronized (tasks) {
            if (!tasks.remove(fileInfo) || listener == null) {
                return;
            }
        }
        listener.onStart();
        try {
            InputStream in = new FileInputStream(fileInfo.getFilePath());
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                    content.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            String url = MtopGatewayServer.keep(content.toByteArray());
            // Progress is reported once, as 100 after the whole file is kept, and bizCode is not
            // used; the SDK reports progress as the file's parts are sent.
            listener.onProgress(100);
            listener.onFinish(fileInfo, url);
        } catch (IOException e) {
            TBSdkLog.d(TAG, "upload " + fileInfo + ": " + e);
            if (listener instanceof FileUploadBaseListener) {
                ((FileUploadBaseListener) listener).onError(MtopResponse.ERRCODE_NETWORK_ERROR, ERR_MSG, fileInfo.getFilePath());
            } else {
                listener.onError(MtopResponse.ERRCODE_NETWORK_ERROR, ERR_MSG);
            }
        }
    }
}
