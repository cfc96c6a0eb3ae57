/*
 * File-system helpers: recursively emptying a directory, creating a file inside a folder, and
 * building fixed external-storage paths under an Android/data tree.
 */
package com.nordeza.gkwrong.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

public class SDCardUtils {
    /**
     * 删除目录下的所有文件
     */

    public static void deleteAllFiles(File root) {
        //获取根目录下的所有子文件
        File files[] = root.listFiles();
        // root must be non-null. If it is not a directory or cannot be listed, listFiles returns
        // null and nothing happens. root itself is kept, and only its contents are removed.
        if (files != null)
            for (File f : files) { //遍历文件夹
                if (f.isDirectory()) { // 判断是否为文件夹
                    // Children are removed first because File.delete removes a directory only when
                    // it is empty.
                    deleteAllFiles(f);  //递归遍历
                    try {
                        f.delete();
                    } catch (Exception e) {
                    }
                } else {
                    if (f.exists()) {   //判断是否存在
                        // For a plain file listFiles returns null, so this call returns at once
                        // and the delete below does the work.
                        deleteAllFiles(f);
                        try {
                            f.delete();
                        } catch (Exception e) {
                        }
                    }
                }
            }

    }


    /**
     * Static synchronized, so concurrent calls lock on the class and only one exists-then-create
     * sequence runs at a time.
     */
    public static synchronized File createFile(String folderName, String fileName) {
        if (TextUtils.isEmpty(folderName) || TextUtils.isEmpty(fileName)) {
            return null;
        }
        File destDir = new File(folderName);
        if (!destDir.exists()) {
            // mkdir creates only the last level. If the parent is missing it fails and
            // createNewFile then throws; that exception is caught and printed, yet the File is
            // still returned.
            destDir.mkdir();
        }
        //如果文件不存在
        File file = new File(destDir, fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }


    /**
     * apk 路径
     *
     * @return
     */
    public static String getApkPath() {
        // Each path ends with a separator, so a file name can be appended directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + "Android/data/com.example.wrongbook/files/apk/";
    }

    /**
     * 音频文件夹
     *
     * @return
     */
    public static String getAudioPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + "Android/data/com.example.wrongbook/files/audio/";
    }

    /**
     * 大图图片存储路径
     */
    public static String getAdImgPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + "Android/data/com.example.wrongbook/files/imgs/";
    }

    /**
     * 下载文件存储路径
     *
     * @return
     */
    public static String getFMDownloadPath() {
        // Resolves to the same imgs folder as getAdImgPath.
        return Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + "Android/data/com.example.wrongbook/files/imgs/";
    }

}
