/*
 * Shows the settings screen and sends each row's tap to its own screen, passing the stored mobile
 * number to account deletion and a title to the reused password screen. The eye-protection switch
 * reads and writes the stored flag is_protect_eyes. Log-out asks the server first and only on
 * success clears the stored log-in, the shared flag and every tracked screen, then opens the
 * log-in screen.
 */
package com.nordeza.gkwrong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.archie.netlibrary.okhttp.listener.DisposeDataListener;
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils;
import com.nordeza.gkwrong.utils.RequestCenter;
import com.nordeza.gkwrong.utils.UiUtils;

/**
 * Settings, opened by the page link nordeza://setting: change password, account deletion,
 * devices, feedback, eye protection and log-out.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private Switch switch_protect_eyes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ((TextView) findViewById(R.id.tv_title)).setText("设置");
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_change_pwd).setOnClickListener(this);
        findViewById(R.id.rl_account_delete).setOnClickListener(this);
        findViewById(R.id.rl_equipment).setOnClickListener(this);
        findViewById(R.id.rl_feedback).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
        switch_protect_eyes = findViewById(R.id.switch_protect_eyes);
        // The stored state is set before the listener is attached, so showing it doesn't write the
        // flag back.
        switch_protect_eyes.setChecked(SPUtils.getInstance(this).getBoolean("is_protect_eyes"));
        // BaseActivity reads the switch when a screen opens, so it applies to the next screens.
        switch_protect_eyes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is stored at once; nothing here changes the screen that is already
                // showing.
                SPUtils.getInstance(SettingActivity.this).put("is_protect_eyes", isChecked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            finish();
        } else if (id == R.id.rl_change_pwd) {
            // The password change reuses the forgotten-password screen, which takes its title from
            // this extra.
            Intent intent = new Intent(this, ForgetActivity.class);
            intent.putExtra("title", "修改密码");
            startActivity(intent);
        } else if (id == R.id.rl_account_delete) {
            Intent intent = new Intent(this, AccountDeleteActivity.class);
            // The mobile number is read from storage at tap time and passed under the key MOBILE.
            intent.putExtra("MOBILE", SPUtils.getInstance(this).getString("mobile"));
            startActivity(intent);
        } else if (id == R.id.rl_equipment) {
            startActivity(new Intent(this, EquipmentActivity.class));
        } else if (id == R.id.rl_feedback) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else if (id == R.id.tv_logout) {
            logout();
        }
    }

    private void logout() {
        // The token and user id are read when the call is made and sent with the log-out request.
        RequestCenter.requestLogoutData(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Local state is cleared only after the server accepts the log-out: first the
                // stored flag and token, then the shared flag.
                SPUtils.getInstance(SettingActivity.this).put("is_login", false);
                SPUtils.getInstance(SettingActivity.this).clearToken();
                WEApplication.isLogin = false;
                // Every screen tracked by the application, this one included, is finished before
                // the log-in screen is started from it.
                WEApplication.getInstance().activityClear();
                startActivity(new Intent(SettingActivity.this, LoginActivity.class));
            }

            @Override
            public void onFailure(Object reasonObj) {
                // On failure the reason is only shown: the user stays logged in and every stored
                // value is kept.
                UiUtils.makeText(String.valueOf(reasonObj), 8);
            }
        }, SPUtils.getInstance(this).getAuth_token(), SPUtils.getInstance(this).getUserId());
    }
}
