/*
 * Feedback form: a text watcher updates an "n/500" counter and enables the submit button only
 * while text is present. Submitting stores the text and sends it with imagePathList, the stored
 * user id and auth token through MainVM.adviceIndex, with a loading dialog shown during the call.
 * On success a success dialog appears and a Timer finishes the screen after 2000 ms; on failure
 * only the loading dialog is hidden. It extends AppCompatActivity directly, so BaseActivity's eye
 * overlay, EventBus registration and logout dialog do not apply here.
 */
package com.nordeza.gkwrong;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils;
import com.nordeza.gkwrong.requestNet.DesCallBack;
import com.nordeza.gkwrong.requestNet.MainVM;
import com.nordeza.gkwrong.utils.UiUtils;
import com.nordeza.gkwrong.view.LoadingDialog;
import com.nordeza.gkwrong.view.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {
    TextView tvTitle;
    TextView tvNum;
    RelativeLayout iv_back;
    EditText etInput;
    TextView no_photos_tv;
    TextView tv_submit;
    LinearLayout add_photo_ll;
    RecyclerView photo_recycle;
    String token;
    private String feedbackText;
    private Dialog loading;
    private SweetAlertDialog sweetAlertDialog;
    /**
     * Sent to adviceIndex by feedBack.
     */
    List<String> imagePathList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        init();
        initData();
    }


    private void init() {
        tvTitle = findViewById(R.id.tv_title);
        iv_back = findViewById(R.id.iv_back);
        etInput = findViewById(R.id.et_input);
        tvNum = findViewById(R.id.tv_num);
        tv_submit = findViewById(R.id.tv_rigth_1);
        no_photos_tv = findViewById(R.id.no_photos_tv);
        add_photo_ll = findViewById(R.id.add_photo_ll);
        photo_recycle = findViewById(R.id.photo_recycle);
        iv_back.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        add_photo_ll.setOnClickListener(this);

        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing "ok" shows "2/500" and enables submit in the blue color;
                // deleting all text greys it out and disables it.
                int length = s.length();
                tvNum.setText(length + "/500");
                if (length > 0) {
                    tv_submit.setTextColor(getResources().getColor(R.color.c_00B7FA));
                    tv_submit.setEnabled(true);
                } else {
                    tv_submit.setTextColor(getResources().getColor(R.color.c_969696));
                    tv_submit.setEnabled(false);
                }
            }
        });
    }

    private void initData() {
        tvTitle.setText("意见反馈");

        tv_submit.setText("提交");
        // Submit starts disabled and grey until the watcher sees text.
        tv_submit.setTextColor(getResources().getColor(R.color.c_969696));
        tv_submit.setEnabled(false);
        tv_submit.setVisibility(View.VISIBLE);

        // Photo grid uses three columns.
        UiUtils.configRecycleView(photo_recycle, new GridLayoutManager(this, 3));

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            killMyself();
        } else if (id == R.id.tv_rigth_1) {
            getSearchList(etInput.getText().toString(), null);
        }
    }

    /**
     * Saves the text in feedbackText for feedBack to read; feedBack sends the imagePathList field
     * rather than this argument.
     */
    public void getSearchList(String feedbackText, List<String> imagePathList) {
        this.feedbackText = feedbackText;
        feedBack();
    }

    public void feedBack() {
        showLoading("提交中...");
        // The result arrives through the DesCallBack: failed or success.
        MainVM.INSTANCE.adviceIndex(feedbackText, imagePathList, SPUtils.getInstance(this).getUserId(), SPUtils.getInstance(this).getAuth_token(), new DesCallBack<Object>() {
            @Override
            public void failed(Throwable t) {
                // Failure only closes the loading dialog; the screen stays open with the text
                // kept, so the user can submit again.
                hideLoading();
            }

            @Override
            public void success(Object o) {
                hideLoading();
                // 2：成功样式
                sweetAlertDialog = new SweetAlertDialog(WEApplication.getActivity(), SweetAlertDialog.SUCCESS_TYPE)
                        .setTitleText("成功！")
                        .setContentText("感谢您的反馈！")
                        .showCancelButton(false)
                        .showConfirm1Button(false)
                        .setConfirmText("OK");
                sweetAlertDialog.show();
                // java.util.Timer runs this on its own background thread after 2000 ms. The
                // dismiss and finish calls run there, not on the main thread; the thread then ends.
                java.util.Timer timer = new java.util.Timer();
                TimerTask task = new TimerTask() {
                    public void run() {
                        if (sweetAlertDialog != null && sweetAlertDialog.isShowing()) {
                            sweetAlertDialog.dismiss();
                        }
                        // Finishes the screen whether or not the dialog was still showing.
                        killMyself();
                        timer.cancel();
                    }
                };
                timer.schedule(task, 2000);
            }
        });
    }

    public void showLoading(String content) {
        // Any exception while creating or showing the dialog is ignored, so submission still
        // proceeds.
        try {
            loading = new LoadingDialog(this, content);
            loading.show();
        } catch (Exception e) {
        }
    }

    public void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    /**
     * Drops the loading reference without dismissing it, then finishes.
     */
    public void killMyself() {
        if (loading != null) {
            loading = null;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
