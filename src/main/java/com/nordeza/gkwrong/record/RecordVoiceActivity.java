/*
 * Records a voice clip up to a length limit, lets the user play it back, and uploads it to Qiniu
 * storage before reporting the result through EventBus. The record button toggles `onRecord`
 * through `isrecord`. A one-second `Timer` posts to the main `Handler` to advance
 * `recordTotalTime`, which drives the seconds label, the circular bar (polled every 100 ms by
 * `mAudioRunnable`) and the automatic stop at the limit. Playback uses a `MediaPlayer` with its
 * own timer and `mRunnable`. Sending fetches an upload token with the cookie, uploads
 * `recordFile`, then posts "post_record_f" with duration and URL and closes; failures post
 * "record_error" and leave the screen open. The static `recordFile` is shared by recording,
 * playback, deletion and upload.
 */
package com.nordeza.gkwrong.record;

import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.nordeza.gkwrong.Constants;
import com.nordeza.gkwrong.R;
import com.nordeza.gkwrong.cuotibensdk.netRequest.ObserverCallBack.DesCallBack;
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils;
import com.nordeza.gkwrong.view.LoadingDialog;
import com.nordeza.gkwrong.cuotibensdk.vm.MainVM;
import com.nordeza.gkwrong.utils.GkUtils;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One click listener serves all buttons and dispatches by view id in `onClick`.
 */
public class RecordVoiceActivity extends AppCompatActivity implements View.OnClickListener {
    private AudioRecordManager audioRecordManager;
    private Handler mainHandler;
    private Timer audioTimer;
    private TimerTask audioTimerTask;
    private Timer playTimer;
    private TimerTask playTimerTask;
    /**
     * True while recording; `onClick` passes it to `onRecord` as `start`, so `false` means begin
     * recording and `true` means try to stop.
     */
    private boolean isrecord = false;
    /**
     * True between `startPlaying` and `stopPlaying`; `onPlay` uses it to choose between starting
     * or resuming and stopping.
     */
    private boolean isPlaying = false;
    private LoadingDialog progressDialog;

    private MediaPlayer mMediaPlayer = null;
    /**
     * `mHandler` drives the playback bar through `mRunnable`, and `mAudioHandler` drives the
     * recording bar through `mAudioRunnable`; both are created with the activity, so they post to
     * the main thread.
     */
    private Handler mHandler = new Handler();
    private Handler mAudioHandler = new Handler();

    /**
     * Milliseconds of playback counted by the play timer in 1000 ms steps; `stopPlaying` sets it
     * back to 0.
     */
    private long playTotalTime;

    /**
     * Milliseconds of recording counted by the audio timer in 1000 ms steps, not read from the
     * recorder; only `reset` sets it back to 0.
     */
    private long recordTotalTime;

    private String audioFileName;

    /**
     * Static, so it outlives this activity instance; set each time a recording starts and deleted
     * on close or reset.
     */
    public static File recordFile;

    RecordingItem recordingItem;

    RelativeLayout rl_close;
    TextView cancel_play;
    TextView  send_record;
    TextView status_hint;
    ImageView record_img;
    ImageView play_img;
    LinearLayout ll_record_btn;
    View view_line;
    CircleseekbarView circle_play_bar;
    CircleseekbarView circle_audio_bar;
    String bucket;
    String cookie;
    public static String mFilePath;


    protected static final int DEFAULT_MIN_TIME_UPDATE_TIME = 1000;

    LineWaveVoiceView mHorVoiceView;
    ImageView mIvClose;
    FrameLayout record_audio_fab_record,play_audio_fab_record;
    /**
     * Joins the stored user id and the current time in milliseconds, e.g. user "42" at 1000 ms
     * gives "42-1000.mp3", so each recording gets a new name.
     */
    public String createAudioName() {
        long currentTime = System.currentTimeMillis();
        //文件名：用户id-时间戳
        return SPUtils.getInstance(this).getUserId()+"-"+currentTime + ".mp3";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_voice);
        setFinishOnTouchOutside(false);
        if(getIntent()!=null){
            // Falls back to 60 seconds when the caller passes no limit.
            VoiceLengthLimit = getIntent().getIntExtra("voiceLengthLimit",60);
            bucket = getIntent().getStringExtra("bucket");
            cookie = getIntent().getStringExtra("cookie");
        }
        // Runs after `setContentView` because `initData` looks up views from that layout.
        initData();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //获取上传Token
    private void getVoiceToken(String bucket, String cookie) {
        // Only a non-null token with `success` set starts the upload; every other answer, and a
        // failed request, ends in `uploadError`.
        MainVM.INSTANCE.getVoiceToken(bucket, cookie, new DesCallBack<VoiceToken>() {
            @Override
            public void success(VoiceToken voiceToken) {
                if (voiceToken != null && voiceToken.success) {
                    uploadFile(voiceToken.token,recordFile);
                } else if(voiceToken != null && voiceToken.error && voiceToken.message!=null){
                    uploadError();
                }else {
                    uploadError();
                }
            }

            @Override
            public void failed(Throwable error) {
                uploadError();
            }

        });
    }

    /**
     * A null file is reported and treated as a failed upload, so the loading dialog is hidden.
     */
    private void uploadFile(String token, File recordFile) {
        if (recordFile == null) {
            ToastUtils.showShort("上传失败，文件不存在！");
            uploadError();
            return;
        }

        //自定义配置
        Configuration config = new Configuration.Builder().chunkSize(256 * 1024).connectTimeout(30)//链接超时
                .responseTimeout(60)//服务器响应超时
                .zone(FixedZone.zone0)//设置区域
                .build();

        UploadManager uploadManager = new UploadManager(config);
        // The object key is the bucket key prefix, a separator and the file name, e.g. prefix "p"
        // and file "42-1000.mp3" give "p/42-1000.mp3". The final `null` means no extra upload
        // options.
        uploadManager.put(recordFile, Constants.Companion.getTIKUBUCKETKEY() + File.separator + recordFile.getName(), token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                try {
                    // Only an OK response that carries a "key" returns early; both other branches
                    // fall through to `uploadError` below.
                    if (info.isOK()) {
                        if (res != null && res.has("key")) {
                            String voicekey = res.getString("key");
                            postVoiceUrl(voicekey);
                            return;
                        } else {
                            ToastUtils.showShort("上传失败!1请重新上传");
                        }
                    } else {
                        ToastUtils.showShort("上传失败!2请重新上传!");
                    }
                    uploadError();
                } catch (JSONException e) {
                    ToastUtils.showShort("上传失败!3请重新上传!");
                    uploadError();
                }
            }

        }, null);
    }

    /**
     * With a null or empty key it only hides the dialog and returns, so nothing is posted and the
     * screen stays open.
     */
    private void postVoiceUrl(String voicekey) {
        hideLoading();
        if (voicekey == null || voicekey.isEmpty()) {
            return;
        }
        AudioInputBean audioInputBean = new AudioInputBean();
        // The duration is sent in whole seconds. It comes from the player when one exists with a
        // nonzero duration, otherwise from the counted recording time, e.g. 7000 ms gives 7.
        // `stopPlaying` nulls the player, so after a finished playback the counted time is used.
        if(mMediaPlayer!=null && mMediaPlayer.getDuration()!=0){
            audioInputBean.setTime(mMediaPlayer.getDuration() / 1000);
        }else{
            audioInputBean.setTime((int) recordTotalTime / 1000);
        }
        // The public URL is the storage domain joined to the key returned by the upload.
        audioInputBean.setKey(Constants.Companion.getTIKUBUCKETDOMAIN() + File.separator + voicekey);
        EventBus.getDefault().post(new Event.WebBean("post_record_f", GsonUtils.toJson(audioInputBean)));
        hideLoading();
        // `finish` also stops the recorder, timers and player.
        finish();
    }

    /**
     * The activity is not finished here, so the user can press send again.
     */
    private void uploadError() {
        EventBus.getDefault().post(new Event.WebBean("record_error", "上传失败"));
        hideLoading();
    }

    /**
     * Limit in seconds; `onCreate` replaces it with the caller's value.
     */
    int VoiceLengthLimit = 60;//60s

    /**
     * Looks up the views and wires the four buttons plus the close area to this listener.
     */
    protected void initData() {
        // Applies the custom enter and exit animations.
        overridePendingTransition(R.anim.pop_enter_anim, R.anim.pop_exit_anim);
        mainHandler = new Handler();
        audioRecordManager = AudioRecordManager.getInstance();
        mHorVoiceView = findViewById(R.id.horvoiceview);
        mIvClose = findViewById(R.id.record_audio_iv_close);
        rl_close = findViewById(R.id.rl_close);
        rl_close.setOnClickListener(this);
        record_audio_fab_record = findViewById(R.id.record_audio_fab_record);
        play_audio_fab_record = findViewById(R.id.play_audio_fab_record);
        status_hint = findViewById(R.id.status_hint);
        record_img = findViewById(R.id.record_img);
        play_img = findViewById(R.id.play_img);
        ll_record_btn = findViewById(R.id.ll_record_btn);
        cancel_play = findViewById(R.id.cancel_play);
        send_record = findViewById(R.id.send_record);
        view_line = findViewById(R.id.view_line);
        circle_play_bar = findViewById(R.id.circle_play_bar);
        circle_audio_bar = findViewById(R.id.circle_audio_bar);
        record_audio_fab_record.setOnClickListener(this);
        play_audio_fab_record.setOnClickListener(this);
        cancel_play.setOnClickListener(this);
        send_record.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_close) {
            // Closing discards the recording: the file is deleted and the recorder and timer are
            // stopped before finishing.
            deleteTempFile();
            if (audioRecordManager != null) audioRecordManager.stopRecord();
            if (audioTimerTask != null) audioTimerTask.cancel();
            finish();
        } else if (id == R.id.record_audio_fab_record) {
            onRecord(isrecord);
        } else if (id == R.id.play_audio_fab_record) {
            onPlay(isPlaying);
        } else if (id == R.id.cancel_play) {
            reset();
        } else if (id == R.id.send_record && recordFile.exists()) {
            if (cookie!=null && !cookie.isEmpty()){
                getVoiceToken(Constants.Companion.getTIKUUPLOADBUCKET(), cookie);
                showLoading("正在上传...");
            }else{
                ToastUtils.showShort("上传参数cookie为空");
            }
        }
    }

    /**
     * Sets the record icon to a square of `wxh` pixels: 50 while recording, 70 otherwise.
     */
    public void setRecordImgPara(int wxh){
        ViewGroup.LayoutParams para = record_img.getLayoutParams();
        para.width = wxh;
        para.height = wxh;
        record_img.setLayoutParams(para);
    }

    /**
     * Schedules a single run 100 ms later; `mAudioRunnable` schedules itself again until the limit
     * is reached.
     */
    private void updateAudioSeekBar() {
        mAudioHandler.postDelayed(mAudioRunnable, 100);
    }


    @Override
    public void finish() {
        super.finish();
        if (audioRecordManager != null) audioRecordManager.stopRecord();
        if (audioTimerTask != null) audioTimerTask.cancel();
        if (audioTimer != null) audioTimer.cancel();
        if (playTimer != null) playTimer.cancel();
        if (mAudioRunnable != null && mAudioHandler != null) {
            mAudioHandler.removeCallbacks(mAudioRunnable);
        }
        if (mRunnable != null && mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        if (mMediaPlayer != null) {
            circle_play_bar.setProgress(0);
            // The bar is reset before the player is released, because `getCurrentPosition` cannot
            // be read after `release`.
            circle_play_bar.setMax(mMediaPlayer.getCurrentPosition());
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            if (playTimer != null && playTimerTask != null) {
                playTimerTask.cancel();
            }
            mMediaPlayer = null;
        }
    }

    /**
     * `start` is the current recording flag. `false` starts a new recording. `true` stops only
     * once at least 2 s are counted, e.g. 1000 ms gives 1/1000 = 1, so the tap is ignored and
     * recording goes on. The two version branches run the same steps.
     */
    private void onRecord(boolean start) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!start) {
                    mHorVoiceView.setVisibility(View.VISIBLE);
                    circle_audio_bar.setProgress(0);
                    circle_audio_bar.setTotal(VoiceLengthLimit);
                    // A fresh `Timer` and task are needed because a cancelled `TimerTask` cannot
                    // be scheduled again; `Timer.schedule` would throw.
                    initAudioTimer();
                    File fileFolder = new File(GkUtils.getCachePath(this,"SoundRecorder"));
                    if (!fileFolder.exists()) {
                        fileFolder.mkdir();
                    }
                    // The first tick fires at once, so the counter reaches 1000 ms right after the
                    // start and 2000 ms after about one second.
                    audioTimer.schedule(audioTimerTask, 0, 1000);
                    audioFileName = GkUtils.getCachePath(this,"SoundRecorder") + createAudioName();
                    recordFile = new File(audioFileName);
                    mHorVoiceView.startRecord(0);
                    // The recorder must be given the output path before `startRecord`.
                    audioRecordManager.init(audioFileName);
                    audioRecordManager.startRecord();
                    status_hint.setVisibility(View.GONE);

                    record_img.setImageResource(R.drawable.record_pause);
                    setRecordImgPara(50);
                    updateAudioSeekBar();
                    isrecord = true;
                } else {
                    if (recordTotalTime / 1000 >= 2) {
                        mAudioHandler.removeCallbacks(mAudioRunnable);
                        play_img.setImageResource(R.drawable.record_play);
                        // Only the task is cancelled here; the old `Timer` is cancelled by
                        // `initAudioTimer` before the next recording.
                        audioTimerTask.cancel();
                        setRecordImgPara(70);
                        mHorVoiceView.stopRecord(1, recordTotalTime);
                        audioRecordManager.stopRecord();
                        ll_record_btn.setVisibility(View.VISIBLE);
                        view_line.setVisibility(View.VISIBLE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        isrecord = false;
                        // Swaps the record button for the play button and shows the cancel and
                        // send row, ending the recording phase.
                        play_audio_fab_record.setVisibility(View.VISIBLE);
                        record_audio_fab_record.setVisibility(View.GONE);
                    }
                }
        } else {
            if (!start) {
                mHorVoiceView.setVisibility(View.VISIBLE);
                circle_audio_bar.setProgress(0);
                circle_audio_bar.setTotal(VoiceLengthLimit);
                initAudioTimer();
                File fileFolder = new File(GkUtils.getCachePath(this,"SoundRecorder"));
                if (!fileFolder.exists()) {
                    fileFolder.mkdir();
                }
                audioTimer.schedule(audioTimerTask, 0, 1000);
                audioFileName = GkUtils.getCachePath(this,"SoundRecorder") + createAudioName();
                recordFile = new File(audioFileName);
                mHorVoiceView.startRecord(0);
                audioRecordManager.init(audioFileName);
                audioRecordManager.startRecord();
                status_hint.setVisibility(View.GONE);
                record_img.setImageResource(R.drawable.record_pause);
                setRecordImgPara(50);
                updateAudioSeekBar();
                isrecord = true;
            } else {
                if (recordTotalTime / 1000 >= 2) {
                    mAudioHandler.removeCallbacks(mAudioRunnable);
                    play_img.setImageResource(R.drawable.record_play);
                    audioTimerTask.cancel();
                    setRecordImgPara(70);
                    mHorVoiceView.stopRecord(1, recordTotalTime);
                    audioRecordManager.stopRecord();
                    ll_record_btn.setVisibility(View.VISIBLE);
                    view_line.setVisibility(View.VISIBLE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    isrecord = false;
                    play_audio_fab_record.setVisibility(View.VISIBLE);
                    record_audio_fab_record.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * A new `RecordingItem` is built from `audioFileName` on each tap. With `start` false it
     * starts a new player or resumes the current one; with `start` true it stops and releases
     * playback rather than pausing.
     */
    private void onPlay(boolean start) {
        recordingItem = new RecordingItem();
        if (recordFile.exists()) {
            recordingItem.setFilePath(audioFileName);
            recordingItem.setLength((int) AudioRecordManager.mElapsedMillis);
        }
        if (!start) {
            if (mMediaPlayer == null) {
                startPlaying();
            } else {
                resumePlaying();
            }
        } else {
            stopPlaying();
        }
    }

    /**
     * `prepare` is synchronous, so the duration can be read right after it. Both bar limits are in
     * milliseconds, while the recording bar counts seconds.
     */
    private void startPlaying() {
        isPlaying = true;
        play_img.setImageResource(R.drawable.record_stop);
        mMediaPlayer = new MediaPlayer();
        initPlayTimer();
        // Ticks once a second to update the seconds label during playback.
        playTimer.schedule(playTimerTask, 0, 1000);
        try {
            mMediaPlayer.setDataSource(recordingItem.getFilePath());
            mMediaPlayer.prepare();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mMediaPlayer.start();
                }
            });
            circle_play_bar.setMax(mMediaPlayer.getDuration());
            circle_play_bar.setTotal(mMediaPlayer.getDuration());

        } catch (IOException e) {
        }
        // At the end of the clip `stopPlaying` releases the player, so the next tap builds a new
        // one.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaying();
            }
        });
        // Starts the 100 ms position polling for the playback bar.
        updateSeekBar();
        // Keeps the screen on while playing; `stopPlaying` clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void pausePlaying() {
        play_img.setImageResource(R.drawable.record_play);
        mHandler.removeCallbacks(mRunnable);
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    /**
     * Only the file on disk is removed; `recordFile` still points to the deleted path.
     */
    private void deleteTempFile() {
        if (recordFile != null && recordFile.exists()) {
            recordFile.delete();
        }
    }

    private void resumePlaying() {
        record_img.setImageResource(R.drawable.record_stop);
        mHandler.removeCallbacks(mRunnable);
        // Continues the existing player from where it stopped and restarts bar polling.
        mMediaPlayer.start();
        updateSeekBar();
    }

    /**
     * Releases the player and nulls it, so `onPlay` will call `startPlaying` next time.
     * `playTimerTask` must already exist, which holds once `startPlaying` has run.
     */
    private void stopPlaying() {
        mHandler.removeCallbacks(mRunnable);
        play_img.setImageResource(R.drawable.record_play);
        playTimerTask.cancel();
        playTotalTime = 0;
        if (mMediaPlayer != null) {
            circle_play_bar.setProgress(0);
            circle_play_bar.setMax(mMediaPlayer.getCurrentPosition());
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        isPlaying = false;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * Any previous timer is cancelled so only one background thread ticks. The task runs on the
     * `Timer` thread, so each tick is posted to `mainHandler`, and `recordTotalTime` and the views
     * are only touched on the main thread.
     */
    private void initAudioTimer() {
        if (audioTimer != null) audioTimer.cancel();
        audioTimer = new Timer();
        audioTimerTask = new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        recordTotalTime += 1000;
                        updateAudioTimerUI();
                    }
                });
            }
        };
    }

    /**
     * Same pattern as `initAudioTimer`, applied to playback time.
     */
    private void initPlayTimer() {
        if (playTimer != null) playTimer.cancel();
        playTimer = new Timer();
        playTimerTask = new TimerTask() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        playTotalTime += 1000;
                        updatePlayTimerUI();
                    }
                });
            }
        };
    }

    /**
     * Called on each recording tick. Once the counted seconds reach the limit, it stops recording
     * the way `onRecord` does but without the 2 s minimum, e.g. with limit 60 it stops on the tick
     * that makes 60000 ms.
     */
    private void updateAudioTimerUI() {
        String time = formatRecordTime(recordTotalTime);
        mHorVoiceView.setText(time);
        if(recordTotalTime>=0 && recordTotalTime/1000>=VoiceLengthLimit){
            ToastUtils.showShort("录音最长"+VoiceLengthLimit+"秒");
            play_img.setImageResource(R.drawable.record_play);
            audioTimerTask.cancel();
            setRecordImgPara(70);
            mHorVoiceView.stopRecord(1, recordTotalTime);
            audioRecordManager.stopRecord();
            ll_record_btn.setVisibility(View.VISIBLE);
            view_line.setVisibility(View.VISIBLE);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            isrecord = false;
            play_audio_fab_record.setVisibility(View.VISIBLE);
            record_audio_fab_record.setVisibility(View.GONE);
        }
    }

    /**
     * Truncates to whole seconds, e.g. 2999 ms gives "2s".
     */
    private String formatRecordTime(long timeMillis) {
        long time = timeMillis / 1000;
       return time+"s";
    }

    private void updatePlayTimerUI() {
        String time = formatRecordTime(playTotalTime);
        mHorVoiceView.setText(time);
    }

    private void updateSeekBar() {
        mHandler.postDelayed(mRunnable, 100);
    }

    /**
     * Returns the screen to its pre-recording state: deletes the file, zeroes the recording count
     * and releases any player, so the next recording counts from zero.
     */
    public void reset() {
        status_hint.setVisibility(View.VISIBLE);
        setRecordImgPara(70);
        record_img.setImageResource(R.drawable.press_record);
        play_audio_fab_record.setVisibility(View.GONE);
        record_audio_fab_record.setVisibility(View.VISIBLE);
        ll_record_btn.setVisibility(View.GONE);
        view_line.setVisibility(View.GONE);
        mHorVoiceView.setVisibility(View.GONE);
        deleteTempFile();
        recordTotalTime = 0;
        circle_audio_bar.setProgress(0);
        // Only the task is cancelled; the `Timer` thread stays until `initAudioTimer` or `finish`
        // cancels it.
        if (audioTimer != null && audioTimerTask != null) {
            audioTimerTask.cancel();
        }
        if (mMediaPlayer != null) {
            circle_play_bar.setProgress(0);
            circle_play_bar.setMax(mMediaPlayer.getCurrentPosition());
            mMediaPlayer.stop();
            mMediaPlayer.reset();
            mMediaPlayer.release();
            if (playTimer != null && playTimerTask != null) {
                playTimerTask.cancel();
            }
            mMediaPlayer = null;
        }
    }

    /**
     * Shows progress in whole seconds against the total set in `onRecord`, and stops rescheduling
     * once it reaches the limit, e.g. limit 60 at 60000 ms gives 60, which is not below 60.
     */
    private Runnable mAudioRunnable = new Runnable() {
        @Override
        public void run() {
            if (audioRecordManager == null || circle_audio_bar == null) {
                return;
            }
            int seekTo = (int)recordTotalTime/1000;
            circle_audio_bar.setProgress(seekTo);
            if (seekTo < VoiceLengthLimit) {
                updateAudioSeekBar();
            }
        }
    };

    /**
     * Shows the playback position in milliseconds and reschedules every 100 ms until the position
     * reaches the duration or the player is gone.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if (mMediaPlayer == null || circle_play_bar == null) {
                return;
            }
            int seekTo = mMediaPlayer.getCurrentPosition();
            circle_play_bar.setProgress(seekTo);
            if (seekTo < mMediaPlayer.getDuration()) {
                updateSeekBar();
            }
        }
    };

    /**
     * Safe to call when no dialog was ever shown.
     */
    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Creates a new dialog on the UI thread on each call; `hideLoading` dismisses the most recent
     * one.
     */
    public void showLoading(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = new LoadingDialog(RecordVoiceActivity.this, "上传中...");
                progressDialog.show();
            }
        });
    }
}
