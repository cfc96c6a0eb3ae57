/*
 * One application-wide manager runs up to three downloads at a time. Each download is a Task held
 * in a url-keyed map for its lifetime. That map makes start do nothing for a url already present,
 * and it is what pause, cancel and restart act on. Callbacks live in a second url-keyed map that
 * is read only when a posted message runs on the main thread. The control methods only set a
 * task's volatile flags; the worker checks them between reads and does the matching cleanup
 * itself.
 */
package com.nordeza.gkwrong.download.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nordeza.gkwrong.download.callback.DownloadCallback;
import com.nordeza.gkwrong.download.data.DownloadData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads files over HTTP into data.getPath()/data.getName(). The bytes go to a ".tmp" file
 * beside it, renamed when complete; pause keeps the part file and resume goes on from it with a
 * Range request; cancel deletes it. Downloads are keyed by url; callbacks run on the main thread.
 */
public class DownloadManager {
    /**
     * A task starts RUNNING. Only pause, cancel and restart move it to PAUSE or CANCEL.
     */
    private static final int RUNNING = 0, PAUSE = 1, CANCEL = 2;
    private static DownloadManager instance;

    private final Context context;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * With three threads, a fourth started download gets onWait at once and then waits in the
     * pool's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Entries stay after a download ends. They are removed only by setOnDownloadCallback with a
     * null callback.
     */
    private final Map<String, DownloadCallback> callbacks = new ConcurrentHashMap<>();
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();

    private DownloadManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context fixes the instance. Only its application context is kept.
     */
    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager(context);
        }
        return instance;
    }

    public void setOnDownloadCallback(DownloadData data, DownloadCallback callback) {
        if (callback == null) {
            callbacks.remove(data.getUrl());
        } else {
            callbacks.put(data.getUrl(), callback);
        }
    }

    /**
     * A null callback leaves any already registered callback in place.
     */
    public void start(DownloadData data, DownloadCallback callback) {
        if (callback != null) {
            setOnDownloadCallback(data, callback);
        }
        start(data);
    }

    /**
     * Synchronized together with cancel, restart and the worker's removal of finished tasks, so
     * this check-then-insert cannot interleave with them.
     */
    public synchronized void start(DownloadData data) {
        if (tasks.containsKey(data.getUrl())) {
            return;
        }
        Task task = new Task(data);
        tasks.put(data.getUrl(), task);
        tell(data, c -> c.onWait());
        executor.execute(task);
    }

    /**
     * Not synchronized; it only sets the flag. The worker finishes its current chunk, keeps the
     * part file and posts onPause. With no task for the url, nothing happens and no callback is
     * posted.
     */
    public void pause(DownloadData data) {
        Task task = tasks.get(data.getUrl());
        if (task != null) {
            task.state = PAUSE;
        }
    }

    /**
     * Picks up where the download stopped: the new task sends a Range header from the part file's
     * length.
     */
    public void resume(DownloadData data) {
        start(data);
    }

    /**
     * With no running task, the part file is deleted here and onCancel is posted at once. With a
     * task, the worker deletes the part file after its loop stops.
     */
    public synchronized void cancel(DownloadData data) {
        Task task = tasks.get(data.getUrl());
        if (task != null) {
            task.state = CANCEL;
        } else {
            partFile(data).delete();
            tell(data, c -> c.onCancel());
        }
    }

    /** Drops what was downloaded so far and downloads again from the first byte. */
    public synchronized void restart(DownloadData data) {
        // The restart flag makes the worker skip onCancel, and its finally block starts a fresh
        // task.
        Task task = tasks.get(data.getUrl());
        if (task != null) {
            task.restart = true;
            task.state = CANCEL;
        } else {
            partFile(data).delete();
            start(data);
        }
    }

    /**
     * True from start until the worker's finally block, including tasks still queued for a thread.
     */
    public boolean isDownloading(DownloadData data) {
        return tasks.containsKey(data.getUrl());
    }

    private static File partFile(DownloadData data) {
        return new File(data.getPath(), data.getName() + ".tmp");
    }

    /**
     * Gives 0 to 100. For example, 512 of 2048 gives 25.0. A total of 0 or -1 (unknown length)
     * gives 0.
     */
    private static float percent(long current, long total) {
        return total > 0 ? current * 100f / total : 0f;
    }

    private interface Call {
        void on(DownloadCallback callback);
    }

    /**
     * The callback is looked up when the message runs, so one replaced or removed mid-download
     * applies from the next message on.
     */
    private void tell(DownloadData data, Call call) {
        handler.post(() -> {
            DownloadCallback callback = callbacks.get(data.getUrl());
            if (callback != null) {
                call.on(callback);
            }
        });
    }

    private class Task implements Runnable {
        final DownloadData data;
        /**
         * Volatile, because control methods on other threads write these fields while the worker
         * reads them.
         */
        volatile int state = RUNNING;
        volatile boolean restart;

        Task(DownloadData data) {
            this.data = data;
        }

        @Override
        public void run() {
            File target = new File(data.getPath(), data.getName());
            File part = partFile(data);
            try {
                File folder = part.getParentFile();
                if (folder != null && !folder.exists()) {
                    folder.mkdirs();
                }
                // Resumes from what is on disk. For example, a 1000-byte part file sends "Range:
                // bytes=1000-".
                long done = part.exists() ? part.length() : 0;
                Request.Builder request = new Request.Builder().url(data.getUrl());
                if (done > 0) {
                    request.header("Range", "bytes=" + done + "-");
                }
                try (Response response = client.newCall(request.build()).execute()) {
                    ResponseBody body = response.body();
                    // A non-2xx status, or a missing body, reports the status code and leaves the
                    // part file as it is.
                    if (!response.isSuccessful() || body == null) {
                        String error = "HTTP " + response.code();
                        tell(data, c -> c.onError(error));
                        return;
                    }
                    // Any success other than 206 means the whole file is coming. Counting restarts
                    // at 0, and the part file is opened without append, so it is overwritten.
                    if (response.code() != 206) {
                        done = 0;
                    }
                    long length = body.contentLength();
                    // The content length covers only the bytes being sent. With 1000 bytes on disk
                    // and 4000 sent, the total is 5000; an unknown length gives -1.
                    long total = length < 0 ? -1 : done + length;
                    data.setTotalLength(total);
                    data.setCurrentLength(done);
                    final long startAt = done;
                    tell(data, c -> c.onStart(startAt, total, percent(startAt, total)));
                    // Starting at 0 lets the first chunk post a progress update right away.
                    long lastTime = 0;
                    try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part, done > 0)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        // State is checked before each read, so pause or cancel takes effect
                        // within one 8 KB chunk once data arrives.
                        while (state == RUNNING && (n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            data.setCurrentLength(done);
                            long now = System.currentTimeMillis();
                            // Progress is posted at most once every 200 ms.
                            if (now - lastTime >= 200) {
                                lastTime = now;
                                final long current = done;
                                tell(data, c -> c.onProgress(current, total, percent(current, total)));
                            }
                        }
                    }
                    // The part file is kept, and the finally block frees the url, so a later start
                    // resumes from it.
                    if (state == PAUSE) {
                        tell(data, c -> c.onPause());
                        return;
                    }
                    if (state == CANCEL) {
                        part.delete();
                        // Restart suppresses onCancel because a new download follows.
                        if (!restart) {
                            tell(data, c -> c.onCancel());
                        }
                        return;
                    }
                    final long finalSize = done;
                    // An unknown total becomes the bytes written, so the final percentage is 100.
                    final long finalTotal = total < 0 ? done : total;
                    // The existing target is deleted so renameTo can take its name.
                    if (target.exists()) {
                        target.delete();
                    }
                    if (!part.renameTo(target)) {
                        tell(data, c -> c.onError("rename failed: " + target));
                        return;
                    }
                    // This final update is sent even when throttling skipped the last chunk. It
                    // reads 100, except for an empty file, which reads 0.
                    tell(data, c -> c.onProgress(finalSize, finalTotal, percent(finalSize, finalTotal)));
                    tell(data, c -> c.onFinish(target));
                }
            } catch (IOException | RuntimeException e) {
                // A missing message is sent as "null". The part file is kept unless a restart was
                // asked for.
                String error = String.valueOf(e.getMessage());
                tell(data, c -> c.onError(error));
            } finally {
                // Removal happens under the manager's lock, the same one start, cancel and restart
                // hold.
                synchronized (DownloadManager.this) {
                    tasks.remove(data.getUrl());
                }
                // The task has already left the map, so start registers a new task instead of
                // returning early. This also happens when the run ended by error or completion
                // before it saw the cancel.
                if (restart) {
                    part.delete();
                    start(data);
                }
            }
        }
    }
}
