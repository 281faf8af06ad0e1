// Stand-in for the mtop SDK's upload manager. Uploads go through the mtop gateway, which this
// build cannot reach: each task is started and then fails with the SDK's network error, on the
// manager's own thread.
package mtopsdk.mtop.upload;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.upload.domain.UploadFileInfo;

public class FileUploadMgr {
    private static final String TAG = "mtopsdk.FileUploadMgr";
    private static final String ERR_MSG = "mtop gateway unavailable";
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
        TBSdkLog.d(TAG, "upload " + fileInfo + ": no gateway");
        listener.onStart();
        if (listener instanceof FileUploadBaseListener) {
            ((FileUploadBaseListener) listener).onError(MtopResponse.ERRCODE_NETWORK_ERROR, ERR_MSG, fileInfo.getFilePath());
        } else {
            listener.onError(MtopResponse.ERRCODE_NETWORK_ERROR, ERR_MSG);
        }
    }
}
