package com.nordeza.gkwrong.downloadFile;

import com.nordeza.gkwrong.WEApplication;
import com.nordeza.gkwrong.download.callback.DownloadCallback;
import com.nordeza.gkwrong.download.data.DownloadData;
import com.nordeza.gkwrong.download.download.DownloadManager;

import java.io.File;

/**
 * The pages' file downloads (bridge call fileDownload): each file goes to savePath, a full file
 * path, through DownloadManager.
 */
public class DownloadFileManager {
    private static DownloadFileManager instance;

    public static synchronized DownloadFileManager getInstance() {
        if (instance == null) {
            instance = new DownloadFileManager();
        }
        return instance;
    }

    /**
     * autoResume goes on from a part file left by an earlier try, else starts from the first
     * byte; autoRename picks "name(1).suffix" when the file already exists, else overwrites it.
     */
    public DownloadData startDownload(String url, String label, String fileSize, String fileSuffixName, String savePath,
                                      boolean autoResume, boolean autoRename, DownloadCallback callback) {
        File file = new File(savePath);
        if (autoRename) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            String stem = dot > 0 ? name.substring(0, dot) : name;
            String ext = dot > 0 ? name.substring(dot) : "";
            for (int i = 1; file.exists(); i++) {
                file = new File(file.getParentFile(), stem + "(" + i + ")" + ext);
            }
        }
        DownloadData data = new DownloadData(url, file.getParent(), file.getName());
        DownloadManager manager = DownloadManager.getInstance(WEApplication.getContext());
        if (autoResume) {
            manager.start(data, callback);
        } else {
            manager.setOnDownloadCallback(data, callback);
            manager.restart(data);
        }
        return data;
    }
}
