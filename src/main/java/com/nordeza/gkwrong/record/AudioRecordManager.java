/*
 * Records through one MediaRecorder at a time, kept in recorder and output, which release() frees.
 * Call init first so startRecord has a path. startRecord frees any earlier session before opening
 * a new one. A failed start also frees everything, leaving recorder null, so a following
 * stopRecord returns without touching mElapsedMillis.
 */
package com.nordeza.gkwrong.record;

import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone into one file (AAC in an MPEG-4 container): init names the file,
 * startRecord opens (empties) the file and starts, stopRecord stops and sets mElapsedMillis to the
 * recorded time.
 */
public class AudioRecordManager {
    private static final String TAG = "AudioRecordManager";
    private static AudioRecordManager instance;

    /** Length of the last recording in milliseconds. */
    public static long mElapsedMillis = 0;

    private MediaRecorder recorder;
    private RandomAccessFile output;
    private String filePath;
    private long startTimeMillis;

    public static synchronized AudioRecordManager getInstance() {
        if (instance == null) {
            instance = new AudioRecordManager();
        }
        return instance;
    }

    public void init(String filePath) {
        this.filePath = filePath;
    }

    public void startRecord() {
        // Frees a recorder still running from an earlier start so its handle and file are not left
        // open.
        release();
        recorder = new MediaRecorder();
        // MediaRecorder needs source, then format, then encoder, in this order; other orders throw
        // IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioChannels(1);
        // Mono at 44.1 kHz and 96 kbit/s, which is about 12,000 bytes per second (96000 / 8).
        recorder.setAudioSamplingRate(44100);
        recorder.setAudioEncodingBitRate(96000);
        try {
            output = new RandomAccessFile(filePath, "rw");
            // Truncates an older, longer file so no stale tail follows the new recording.
            output.setLength(0);
            // The recorder writes through this descriptor, so output must stay open until
            // release().
            recorder.setOutputFile(output.getFD());
            recorder.prepare();
            recorder.start();
            startTimeMillis = SystemClock.elapsedRealtime();
            mElapsedMillis = 0;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startRecord failed: " + e.getMessage());
            release();
        }
    }

    public void stopRecord() {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "stopRecord failed: " + e.getMessage());
        }
        // Example: started at elapsedRealtime 10000 and stopped at 13500 gives 3500 ms.
        mElapsedMillis = SystemClock.elapsedRealtime() - startTimeMillis;
        release();
    }

    /**
     * Nulls both fields, so a second call does nothing.
     */
    private void release() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (output != null) {
            try {
                output.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed: " + e.getMessage());
            }
            output = null;
        }
    }
}
