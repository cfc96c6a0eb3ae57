/*
 * Entry point of the wrong-question SDK. The nested builder collects the settings, and the
 * constructor stores them, calls MyApp.init to choose the API endpoints and registers the listener
 * in the shared GKWrongquestionDataFactory. start() then branches on the isLocal flag: local mode
 * opens the main activity directly with the given token, and any other value requests a token over
 * HTTP. stop() unregisters the listener and releases HTTP work, and finish() also closes every
 * tracked activity.
 */
package com.nordeza.gkwrong.cuotibensdk;

import android.content.Context;
import android.content.Intent;

import com.nordeza.gkwrong.cuotibensdk.http.GKWrongquestionHttp;
import com.nordeza.gkwrong.cuotibensdk.listeners.GKWrongquestionSdkListener;
import com.nordeza.gkwrong.cuotibensdk.manager.GKWrongquestionActivityManager;
import com.nordeza.gkwrong.cuotibensdk.model.MessageEvent;
import com.nordeza.gkwrong.cuotibensdk.ui.tackcamera.TakePhotoActivity;
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 错题本入口类
 */
public class GKWrongquestion {

    private Context mContext;
    private String mPartnerId;
    private String mMarkId;
    private String mSecret;
    private String mH5module;
    private String mExtra;
    private String mToken;
    private int mShowType;
    private int mIsLocal;
    private int mShowIcon; // 0- 隐藏图标；1- 显示图标
    private int mGrade;
    private GKWrongquestionSdkListener mListener;

    /**
     * In local mode only the no-argument initSuccess is called here. In remote mode the callback
     * is handed to the HTTP request.
     */
    public interface GKWrongquestionCallback {
        void initSuccess();

        void initFailure(int code, String message);

        void initSuccess(String token);
    }

    public GKWrongquestion(Context context, String partnerId, String markId,
                           String h5module, String secret, String extra, int isLocal,
                           String token, int showType, int showIcon, int grade,
                           GKWrongquestionSdkListener listener) {
        mContext = context;
        mPartnerId = partnerId;
        mMarkId = markId;
        mSecret = secret;
        mH5module = h5module;
        mExtra = extra;
        mListener = listener;
        mIsLocal = isLocal;
        mShowType = showType;
        mToken = token;
        mShowIcon = showIcon;
        mGrade = grade;

        // Runs before any request, so CuotiApi already points at the chosen endpoints when start()
        // is called.
        MyApp.init(context);
        // The factory ignores a null listener and does not add the same listener twice.
        GKWrongquestionDataFactory.getInstance().addGKWrongquestionSdkListener(mListener);

    }

    public void start(final GKWrongquestionCallback callback) {
        // Only the value 1 selects local mode; every other value goes to the remote path.
        if (mIsLocal == 1) {
            Intent intent = new Intent(mContext, GKWrongquestionMainActivity.class);
            // The token is saved so that jump() can find it later. It is also passed to the
            // activity in the intent.
            SPUtils.getInstance(mContext).put("cuoti_sdk_token", mToken);
            SPUtils.getInstance(mContext).put("isCuotibenLocal", 1);
            intent.putExtra("cuoti_sdk_token", mToken);
            // NEW_TASK is needed when mContext is not an Activity, such as an application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            // Success is reported right after the launch request, without waiting for the
            // activity.
            callback.initSuccess();
        } else {
            SPUtils.getInstance(mContext).put("isCuotibenLocal", 0);
            // Tracked activities are cleared before the token request starts.
            GKWrongquestionActivityManager.getInstance().clear();
            // The outcome reaches the caller through the callback passed to this request.
            GKWrongquestionHttp.getInstance().getSdkToken(mContext, mMarkId, mPartnerId, mH5module, mExtra,
                    mSecret, mShowType, mShowIcon, mGrade, callback);
        }

    }

    /**
     * 已有token时跳转到拍照页面
     */
    public void jump() {
        if (mContext == null) {
            return;
        }
        // Launches the photo screen only when a stored token exists. The token itself is not put
        // in the intent.
        String token = SPUtils.getInstance(mContext).getString("cuoti_sdk_token");
        if (token != null) {
            Intent intent = new Intent(mContext, TakePhotoActivity.class);
            mContext.startActivity(intent);
        }
    }

    public void setGrade(int grade) {
        if (mContext == null) {
            return;
        }
        // Grades below 1 are dropped. Grades above 12 are still posted, but with an empty name,
        // for example 13 gives "".
        if (grade < 1) {
            return;
        }
        //更改年级
        MessageEvent event = new MessageEvent(getGradeName(grade), grade, 101);
        // The grade change is posted as an event with code 101 to any EventBus subscriber; nothing
        // is returned.
        EventBus.getDefault().post(event);
    }

    /**
     * 移除监听并释放网络请求
     */
    public void stop() {
        // The same listener instance given at construction must be removed. Activities stay open
        // unless finish() is used.
        GKWrongquestionDataFactory.getInstance().removeGKWrongquestionSdkListener(mListener);
        GKWrongquestionHttp.getInstance().release();
    }

    /**
     * 停止并关闭所有错题本页面
     */
    public void finish() {
        // stop() runs first, so no listener receives events while the activities are closing.
        stop();
        GKWrongquestionActivityManager.getInstance().finishAllActivity();
    }

    /**
     * Maps 1 to 6 to primary-school labels, 7 to 9 to junior-middle labels and 10 to 12 to senior
     * labels. Any other value returns an empty string.
     */
    private String getGradeName(int intGrade) {
        if (intGrade == 1) {
            return "一年级";
        } else if (intGrade == 2) {
            return "二年级";
        } else if (intGrade == 3) {
            return "三年级";
        } else if (intGrade == 4) {
            return "四年级";
        } else if (intGrade == 5) {
            return "五年级";
        } else if (intGrade == 6) {
            return "六年级";
        } else if (intGrade == 7) {
            return "初一";
        } else if (intGrade == 8) {
            return "初二";
        } else if (intGrade == 9) {
            return "初三";
        } else if (intGrade == 10) {
            return "高一";
        } else if (intGrade == 11) {
            return "高二";
        } else if (intGrade == 12) {
            return "高三";
        } else {
            return "";
        }
    }

    /**
     * Defaults: empty strings, remote mode, showType 1, icon shown, grade 0 and no listener.
     */
    public static class GKWrongquestionBuilder {

        private String mPartnerId;
        private String mMarkId;
        private String mSecret;
        private String mH5module;
        private String mExtra;
        private int mShowType;
        private int mIsLocal; // 1- 原生: 0- H5
        private int mShowIcon; // 0- 隐藏图标；1- 显示图标
        private String mToken;
        private int mGrade;
        private GKWrongquestionSdkListener mListener;

        public GKWrongquestionBuilder() {
            mPartnerId = "";
            mMarkId = "";
            mSecret = "";
            mH5module = "";
            mExtra = "";
            mIsLocal = 0;
            // mGrade is not set here, so it keeps the int default of 0.
            mShowType = 1;
            mToken = "";
            mShowIcon = 1;
        }

        public GKWrongquestionBuilder setPartnerId(String partnerId) {
            mPartnerId = partnerId;
            return this;
        }

        public GKWrongquestionBuilder setMarkId(String markId) {
            mMarkId = markId;
            return this;
        }

        public GKWrongquestionBuilder setSecret(String secret) {
            mSecret = secret;
            return this;
        }

        public GKWrongquestionBuilder setH5module(String h5module) {
            mH5module = h5module;
            return this;
        }

        public GKWrongquestionBuilder setExtra(String extra) {
            mExtra = extra;
            return this;
        }

        public GKWrongquestionBuilder setShowType(int showType) {
            mShowType = showType;
            return this;
        }

        public GKWrongquestionBuilder setIsLocal(int isLocal) {
            mIsLocal = isLocal;
            return this;
        }

        public GKWrongquestionBuilder setToken(String token) {
            mToken = token;
            return this;
        }

        public GKWrongquestionBuilder setShowIcon(int showIcon) {
            mShowIcon = showIcon;
            return this;
        }

        public GKWrongquestionBuilder setGrade(int grade) {
            mGrade = grade;
            return this;
        }

        public GKWrongquestionBuilder setSdkListener(GKWrongquestionSdkListener listener) {
            mListener = listener;
            return this;
        }

        public GKWrongquestion builder(Context context) {
            // Arguments follow the constructor's order, in which h5module comes before secret.
            // Each call creates a new instance that runs MyApp.init and registers the listener
            // again.
            return new GKWrongquestion(context, mPartnerId, mMarkId, mH5module, mSecret, mExtra,
                    mIsLocal, mToken, mShowType, mShowIcon, mGrade, mListener);
        }

    }
}
