/*
 * Shows an app update prompt whose text fields are filled through chained setters, which may be
 * called before or after the dialog is created. Each setter stores its value and writes it to the
 * view only once onCreate has found the views, and onCreate then replays the stored values. The
 * update button's label doubles as its state: the first label fires the update listeners, and
 * after setUpdateText it fires the install listener. The host switches between the button row and
 * the download progress row and feeds progress through setProgress.
 */
package com.nordeza.gkwrong.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.nordeza.gkwrong.R;
import com.nordeza.gkwrong.download.Utils.Utils;

public class UpdateVersionDialog extends Dialog implements View.OnClickListener {

    /**
     * All view fields stay null until onCreate runs, which is why every setter checks its view
     * before writing to it.
     */
    private TextView tvVersionName,tvAppSize,tvUpdateTime,tvVersion,tvContent,  tvSize;
    private Button btUpdate, btNext;
    private LinearLayout llDownload, llBtn ;
    private NumberProgressBar npProgress;
    private onClickListenerNoForce onClickListenerNoForce;
    private onClickListenerForce onClickListenerForce;
    private onClickListenerInstall onClickListenerInstall;
    /**
     * Values cached by the setters so that onCreate can apply them when the views exist.
     */
    private String content, versionName, updateTime,appSize;
    /**
     * Read only in onCreate, so setForce has to be called before the dialog is first shown.
     */
    private boolean isForcedUpdate = false;
    public UpdateVersionDialog(Context context) {
        this(context, 0);
    }

    public UpdateVersionDialog(Context context, int themeResId) {
        super(context, R.style.alert_dialog);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_version_dialog);
        tvVersionName = findViewById(R.id.tv_version_name);
        tvAppSize = findViewById(R.id.tv_app_size);
        tvUpdateTime = findViewById(R.id.tv_update_time);
        tvVersion = findViewById(R.id.tv_now_version);
        tvContent = findViewById(R.id.tv_content);
        btNext = findViewById(R.id.bt_next);
        btUpdate = findViewById(R.id.bt_update);
        llDownload = findViewById(R.id.ll_download);
        llBtn = findViewById(R.id.ll_btn);
        npProgress = findViewById(R.id.np_progress);
        tvSize = findViewById(R.id.tv_size);
        btNext.setOnClickListener(this);
        btUpdate.setOnClickListener(this);
        // Replays values from setters called before the dialog was created, when the view fields
        // were still null and the text could not be written.
        setVersionName(versionName);
        setVersion(versionName);
        setAppSize(appSize);
        setUpdateTime(updateTime);
        setContent(content);
        // The back key and touches outside cannot close the dialog; in this class only the next
        // button calls dismiss.
        setCancelable(false);
        // In forced mode the next button is removed, and with it the only control here that
        // dismisses the dialog.
        if (isForcedUpdate){
            btNext.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_next:
                if (this.onClickListenerNoForce != null) {
                    this.onClickListenerNoForce.next();
                }
                dismiss();
                break;
            case R.id.bt_update:
                // The button label selects the action. With the update label, the non-forced and
                // forced listeners both run if both are set, so a host that registered both gets
                // two update calls. With the install label, only the install listener runs. Any
                // other label does nothing, and neither branch dismisses the dialog.
                if ("立即升级新版".equals(btUpdate.getText().toString())) {
                    if (this.onClickListenerNoForce != null) {
                        this.onClickListenerNoForce.update();
                    }
                    if (this.onClickListenerForce != null) {
                        this.onClickListenerForce.update();
                    }
                } else if ("马上安装".equals(btUpdate.getText().toString())) {
                    if (this.onClickListenerInstall != null) {
                        this.onClickListenerInstall.install();
                    }
                }
                break;
        }
    }

    /**
     * Relabels the update button so that later clicks reach the install listener instead of the
     * update listeners; btUpdate is null until onCreate has run.
     */
    public void setUpdateText() {
        btUpdate.setText("马上安装");
    }

    /**
     * 设置升级进度
     */
    public void setProgress(long total, long downloads, float progress) {
        // Fractional progress is truncated, so 42.9 is shown as 42; the size line is rebuilt on
        // every call.
        npProgress.setProgress((int) progress);
        tvSize.setText(Utils.formatSize(total) + " / " + Utils.formatSize(downloads));
    }

    /**
     * 设置下载进度UI显示
     */
    public void showDownloadLayout() {
        // The two rows exclude each other: showing the download row hides the buttons, so no click
        // reaches onClick until showInstallLayout brings them back.
        llDownload.setVisibility(View.VISIBLE);
        llBtn.setVisibility(View.GONE);
    }

    /**
     * 设置安装更新按钮UI显示
     */
    public void showInstallLayout() {
        llDownload.setVisibility(View.GONE);
        llBtn.setVisibility(View.VISIBLE);
    }

    /**
     * 非强制升级的点击监听
     */
    public UpdateVersionDialog setOnClickListenerNoForce(onClickListenerNoForce listener) {
        this.onClickListenerNoForce = listener;
        return this;
    }

    /**
     * 强制升级的监听
     */
    public UpdateVersionDialog setOnClickListenerForce(onClickListenerForce listener) {
        this.onClickListenerForce = listener;
        return this;
    }

    /**
     * 安装更新监听
     */
    public UpdateVersionDialog setOnClickListenerInstall(onClickListenerInstall listener) {
        this.onClickListenerInstall = listener;
        return this;
    }

    public UpdateVersionDialog setVersionName(String versionName) {
        this.versionName = versionName;
        // A null or empty value is still stored but leaves the layout's text as it is, the same
        // rule the other text setters follow.
        if (tvVersionName != null && !TextUtils.isEmpty(versionName)) {
            tvVersionName.setText(this.versionName);
        }
        return this;
    }
    public UpdateVersionDialog setAppSize(String appSize) {
        this.appSize = appSize;
        if (tvAppSize != null && !TextUtils.isEmpty(appSize)) {
            tvAppSize.setText(this.appSize);
        }
        return this;
    }

    public UpdateVersionDialog setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
        if (tvUpdateTime != null && !TextUtils.isEmpty(updateTime)) {
            tvUpdateTime.setText(this.updateTime);
        }
        return this;
    }

    public UpdateVersionDialog setContent(String content) {
        this.content = content;
        if (tvContent != null && !TextUtils.isEmpty(content)) {
            tvContent.setText(this.content);
        }
        return this;
    }



    /**
     * Unlike the other setters, this one does not store its argument; onCreate rebuilds the line
     * from versionName. The current version always comes from AppUtils.getAppVersionName().
     */
    public UpdateVersionDialog setVersion(String version) {

        if (tvVersion != null) {
            if (!TextUtils.isEmpty(content)) {
                tvVersion.setText("当前版本：" + AppUtils.getAppVersionName() + " 升级版本:" + version);
            } else {
                tvVersion.setText("当前版本：" + AppUtils.getAppVersionName());
            }
        }
        return this;
    }

    /**
     * Takes effect only before onCreate runs, because the next button is hidden there and nowhere
     * else.
     */
    public UpdateVersionDialog setForce(boolean force){
        this.isForcedUpdate = force;
        return this;
    }

    /**
     * Callbacks for the optional update: update is fired from the update button, and next fires
     * just before the dialog dismisses itself.
     */
    public interface onClickListenerNoForce {
        void update();

        void next();
    }

    public interface onClickListenerForce {
        void update();
    }

    public interface onClickListenerInstall {
        void install();
    }
}
