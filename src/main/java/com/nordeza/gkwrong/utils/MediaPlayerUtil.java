/*
 * Plays audio through one MediaPlayer held in a static field and shared by every caller. Sources
 * are bundled assets or files in SPUtils.getAudioPath(), and a missing file is downloaded first
 * and played when the download finishes. getInstance creates the player, so it has to run before
 * any play call. release() frees the player and nulls the field, and after that the play methods
 * only show an init-failure toast until getInstance runs again. Each play resets the shared
 * player, so a new sound cuts off the one that is playing.
 */
package com.nordeza.gkwrong.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.widget.Toast;

import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils;

import java.io.File;

public class MediaPlayerUtil {
    private static MediaPlayerUtil mediaPlayerUtil;
    private static MediaPlayer player;

    public static MediaPlayerUtil getInstance(MediaPlayer.OnCompletionListener onCompletionListener) {
        // Each call replaces the completion listener on the shared player, so the last listener
        // passed wins.
        synchronized (MediaPlayerUtil.class) {
            if (mediaPlayerUtil == null) {
                mediaPlayerUtil = new MediaPlayerUtil();
            }
            if (player == null) {
                player = new MediaPlayer();
            }
            if (player != null) {
                player.setOnCompletionListener(onCompletionListener);
            }
            return mediaPlayerUtil;
        }
    }

    public static void playAsset(Context context, String fileName) {
        if (player == null) {
            UiUtils.makeText("播放器初始化失败", 8);
            return;
        }
        AssetManager assetManager = null;
        try {
            // openFd works only on assets stored uncompressed; a compressed or missing asset
            // throws and lands in the catch below.
            assetManager = context.getAssets();
            AssetFileDescriptor fileDescriptor = assetManager
                    .openFd(fileName);

            // reset returns the player to the idle state that setDataSource requires, whether it
            // was playing, stopped or completed. The descriptor may be closed as soon as
            // setDataSource returns.
            player.reset();
            player.setDataSource(fileDescriptor.getFileDescriptor(),
                    fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            fileDescriptor.close();
            player.setLooping(false);
            player.prepare();
            player.start();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "资源文件有误", Toast.LENGTH_SHORT).show();
        }
    }

    public static void stop() {
        // stop leaves the player in the stopped state, and the reset in the next play call makes
        // it usable again.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
        }
    }

    public static void release() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }

    public static void playLocal(Context context, String fileName, String downUrl) {
        if (player == null) {
            UiUtils.makeText("播放器初始化失败", 8);
            return;
        }
        // The existence check, the data source and the download target all use the same path, the
        // audio directory plus fileName. After one download, the next call with that name plays
        // from disk.
        if (SPUtils.isFileExists(new File(SPUtils.getAudioPath() + fileName))) {
            try {
                player.reset();
                player.setDataSource(SPUtils.getAudioPath() + fileName);
                player.setLooping(false);
                player.prepare();
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
                UiUtils.makeText("资源文件有误", 8);
            }
        } else {
            download(context, downUrl, fileName);
        }
    }

    private static void download(Context context, String downUrl, String fileName) {
        DUtil.init(context)
                .url(downUrl)
                .path(SPUtils.getAudioPath())
                .name(fileName)
                .childTaskCount(3)
                .build()
                .start(new SimpleDownloadCallback() {
                           @Override
                           public void onStart(long current, long total, float progress) {
                           }

                           @Override
                           public void onProgress(long current, long total, float progress) {
                           }

                           @Override
                           public void onFinish(final File file) {
                               // If release() has already nulled player by this point, the
                               // exception is caught and the same error toast shows.
                               try {
                                   player.reset();
                                   player.setDataSource(file.getPath());
                                   player.setLooping(false);
                                   player.prepare();
                                   player.start();
                               } catch (Exception e) {
                                   e.printStackTrace();
                                   UiUtils.makeText("资源文件有误", 8);
                               }
                           }

                           @Override
                           public void onWait() {
                               super.onWait();
                           }

                           @Override
                           public void onPause() {
                               super.onPause();
                           }

                           @Override
                           public void onError(String errorInfo) {
                               // Download errors go only to the superclass callback, and no toast
                               // or playback follows.
                               super.onError(errorInfo);
                           }
                       }
                );
    }
}
