/*
 * Runs one screen that either registers a new account or resets a password, chosen by the int
 * extra "type" (0 registers, any other value resets). The mobile, password and code fields each
 * re-check all three lengths plus the agreement flag on every edit to enable or disable the submit
 * button, and enable the get-code button once the mobile holds 11 characters without separators. A
 * code request that succeeds starts a 60-second countdown on that button. Submitting runs local
 * checks, shows a loading dialog and calls RequestCenter, whose callbacks hide the dialog and act
 * on the status of the parsed reply. A successful registration stores login data through SPUtils
 * and opens the wrong-question screen, and leaving the screen through either back path cancels the
 * countdown first.
 */
package com.nordeza.gkwrong;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.archie.netlibrary.okhttp.listener.DisposeDataListener;
import com.nordeza.gkwrong.cuotibensdk.GKWrongquestionMainActivity;
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils;
import com.nordeza.gkwrong.pojo.FindPwdBean;
import com.nordeza.gkwrong.pojo.RegisterBean;
import com.nordeza.gkwrong.pojo.RegisterCodeBean;
import com.nordeza.gkwrong.utils.Api;
import com.nordeza.gkwrong.utils.GsonUtils;
import com.nordeza.gkwrong.utils.LogUtil;
import com.nordeza.gkwrong.utils.RequestCenter;
import com.nordeza.gkwrong.utils.UiUtils;
import com.nordeza.gkwrong.view.LoadingDialog;
import com.stomhong.library.KeyboardTouchListener;
import com.stomhong.library.KeyboardUtil;
import com.xw.repo.xedittext.XEditText;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
    private ImageView iv_back;
    Intent intent;
    private TextView commit_register_tv;
    private TextView get_code_tv;
    private XEditText et_code;
    private TextView tv_register;
    private XEditText et_pwd;
    /**
     * Whether the password is shown as plain text; flipped by each tap on iv_show_password.
     */
    private boolean isVisible = false;
    private ImageView iv_show_password;
    private XEditText et_mobile;
    private TextView login_title_tv;
    /**
     * 0 selects registration, any other value selects password reset; set from the "type" extra in
     * onCreate and read again when submit is tapped.
     */
    private int type = 0;
    TextView tv_text_xieyi;
    ImageView checkBox;
    /**
     * Mirrors the checkbox and starts false, so the submit button stays disabled until the
     * agreement is ticked.
     */
    private boolean isAgreed = false;
    /**
     * Holds the dialog most recently created by showLoading; hideLoading dismisses only this one.
     */
    private Dialog loading;
    private LinearLayout root_view;
    private KeyboardUtil keyboardUtil;
    private ScrollView scroll_view;
    /**
     * True only when the "from" extra equals "guide"; both back paths then open GuideActivity
     * before finishing.
     */
    private boolean gotohome;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The light status bar flag only exists from API 23 on, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = this.getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        // The extra is checked for null before equals is called, so a missing "from" leaves
        // gotohome false instead of throwing.
        if (getIntent()!=null && getIntent().getStringExtra("from")!=null
                && getIntent().getStringExtra("from").equals("guide")) {
            gotohome = true;
        }else{
            gotohome = false;
        }
        // 60000 ms in total with 1000 ms steps, so onTick runs about once per second for a minute.
        if(timeCount==null){
            timeCount = new TimeCount(60000,1000);
        }
        et_mobile = findViewById(R.id.et_mobile);
        // With no "type" extra the default 0 applies, so the screen opens in registration mode.
        type = getIntent().getIntExtra("type", 0);
        root_view = findViewById(R.id.root_view);
        scroll_view = findViewById(R.id.scroll_view);
        login_title_tv = findViewById(R.id.login_title_tv);
        tv_register = findViewById(R.id.tv_register);
        tv_register.setText(Html.fromHtml("已有账户，<font color='#feb029'>立即登录</font>"));
        et_pwd = findViewById(R.id.et_pwd);
        et_code = findViewById(R.id.et_code);
        iv_back =  findViewById(R.id.iv_back);
        commit_register_tv = findViewById(R.id.commit_register_tv);
        get_code_tv = findViewById(R.id.get_code_tv);
        iv_show_password = findViewById(R.id.iv_show_password);
        tv_text_xieyi = findViewById(R.id.tv_yonghuxieyi);
        checkBox = findViewById(R.id.checkbox);
        checkBox.setOnClickListener(this);
        // The checkbox starts unticked to match isAgreed being false.
        checkBox.setImageDrawable(getResources().getDrawable(R.drawable.register_uncheck));
        tv_text_xieyi.setText(Html.fromHtml("阅读并接受<font color='#feb029'>《" + getString(R.string.app_name) + "隐私政策》</font>"));
        tv_text_xieyi.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        et_mobile.setOnClickListener(this);
        et_pwd.setOnClickListener(this);
        et_code.setOnClickListener(this);
        commit_register_tv.setOnClickListener(this);
        get_code_tv.setOnClickListener(this);
        iv_show_password.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        // Must run after root_view, scroll_view and the three fields are looked up, because it
        // attaches touch listeners to them.
        initMoveKeyBoard();
        // Only the title, the button text and the password hint change between the two modes; the
        // fields and listeners are the same.
        if (type == 0) {
            login_title_tv.setText("注册账户");
            commit_register_tv.setText("立即注册");
            et_pwd.setHint("至少6位密码");
        } else {
            login_title_tv.setText("找回密码");
            commit_register_tv.setText("找回密码");
            et_pwd.setHint("请输入新密码，至少6位");
        }
        // 13 fits 11 digits plus the two spaces of the 3-4-4 pattern, for example "138 1234 5678".
        et_mobile.setMaxLength(13);
        et_mobile.setHasNoSeparator(false);
        et_mobile.setDisableEmoji(true);
        et_mobile.setOnMarkerClickListener(new XEditText.OnMarkerClickListener() {
            @Override
            public void onMarkerClick(float x, float y) {
                et_mobile.setText("");
            }
        });
        et_mobile.setOnXTextChangeListener(new XEditText.OnXTextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {

                // Text containing "kc" or "KC" drops the separators; anything else is regrouped as
                // 3-4-4 with spaces on each edit.
                if(s.toString().contains("kc") || s.toString().contains("KC")){
                    et_mobile.setMaxLength(13);
                    et_mobile.setHasNoSeparator(true);
                }else{
                    et_mobile.setHasNoSeparator(false);
                    et_mobile.setPattern(new int[]{3, 4, 4});
                    et_mobile.setSeparator(" ");
                }
                // The mobile length here includes separators. Submit is enabled only when the
                // password has 6 to 20 characters, the code has 6 and the agreement is ticked.
                if (s.length() > 8 && et_pwd.getText().length() >= 6 && et_pwd.getText().length() <= 20 && et_code.getText().length() == 6 && isAgreed) {
                    commit_register_tv.setEnabled(true);
                    commit_register_tv.setTextColor(Color.WHITE);
                } else {
                    commit_register_tv.setEnabled(false);
                    commit_register_tv.setTextColor(getResources().getColor(R.color.BBBBBB));
                }
                // The count ignores separators, so "138 1234 5678" counts as 11 and enables the
                // get-code button.
                if (et_mobile.getNonSeparatorText().length() == 11) {
                    get_code_tv.setTextColor(UiUtils.getColor(R.color.red_hint));
                    get_code_tv.setEnabled(true);
                } else {
                    get_code_tv.setTextColor(UiUtils.getColor(R.color.c_999999));
                    get_code_tv.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        et_pwd.setDisableEmoji(true);
        et_pwd.setOnMarkerClickListener(new XEditText.OnMarkerClickListener() {
            @Override
            public void onMarkerClick(float x, float y) {
                et_pwd.setText("");
            }
        });
        et_pwd.setOnXTextChangeListener(new XEditText.OnXTextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as in the mobile listener. The mobile check counts separators, so "138
                // 1234 5" (10 characters, 8 digits) already passes it.
                if (s.length() >= 6 && s.length() <= 20 && et_mobile.getText().length() > 8 && et_code.getText().length() == 6 && isAgreed) {
                    commit_register_tv.setEnabled(true);
                    commit_register_tv.setTextColor(Color.WHITE);
                } else {
                    commit_register_tv.setEnabled(false);
                    commit_register_tv.setTextColor(getResources().getColor(R.color.BBBBBB));
                }
                if (et_mobile.getNonSeparatorText().length() == 11) {
                    get_code_tv.setTextColor(UiUtils.getColor(R.color.red_hint));
                    get_code_tv.setEnabled(true);
                } else {
                    get_code_tv.setTextColor(UiUtils.getColor(R.color.c_999999));
                    get_code_tv.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        et_code.setDisableEmoji(true);
        et_code.setOnMarkerClickListener(new XEditText.OnMarkerClickListener() {
            @Override
            public void onMarkerClick(float x, float y) {
                et_code.setText("");
            }
        });
        et_code.setOnXTextChangeListener(new XEditText.OnXTextChangeListener() {
            @Override
            public void afterTextChanged(Editable s) {
                // Here s is the code text itself: the code must have exactly 6 characters and the
                // password 6 to 20.
                if (et_pwd.getText().length() >= 6 && et_pwd.getText().length() <= 20 && et_mobile.getText().length() > 8 && s.length() == 6 && isAgreed) {
                    commit_register_tv.setEnabled(true);
                    commit_register_tv.setTextColor(Color.WHITE);
                } else {
                    commit_register_tv.setEnabled(false);
                    commit_register_tv.setTextColor(getResources().getColor(R.color.BBBBBB));
                }
                if (et_mobile.getNonSeparatorText().length() == 11) {
                    get_code_tv.setTextColor(UiUtils.getColor(R.color.red_hint));
                    get_code_tv.setEnabled(true);
                } else {
                    get_code_tv.setTextColor(UiUtils.getColor(R.color.c_999999));
                    get_code_tv.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        // On the GO action the phone format, then the password length, then the code length are
        // checked in turn; the first failure shows a toast and consumes the action. When all pass
        // it returns true without submitting. Other actions return false so default handling runs.
        et_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                switch (actionId) {
                    case EditorInfo.IME_ACTION_GO:
                        handled = true;
                        if (!UiUtils.checkPhoneNumber(et_mobile.getNonSeparatorText())) {
                            UiUtils.makeText("请输入正确的手机号码",8);
                            return true;
                        }
                        // Only a minimum of 6 is checked here; the 20-character cap is checked in
                        // register and findPwd.
                        if (et_pwd.getNonSeparatorText().length() < 6) {
                            UiUtils.makeText("请输入正确的密码",8);
                            return true;
                        }
                        if (et_code.getNonSeparatorText().length() < 6) {
                            UiUtils.makeText("请输入正确的验证码",8);
                            return true;
                        }
                        break;
                }
                return handled;
            }
        });
    }
    /**
     * Builds KeyboardUtil over the root and scroll views and gives each field a
     * KeyboardTouchListener; the numeric arguments are passed through as they stand. Both
     * listeners set here have empty bodies, so keyboard state changes and input completion trigger
     * nothing.
     */
    private void initMoveKeyBoard() {
        keyboardUtil = new KeyboardUtil(this, root_view, scroll_view, getString(R.string.app_name));
        keyboardUtil.setKeyBoardStateChangeListener(new KeyBoardStateListener());
        keyboardUtil.setInputOverListener(new InputOverListener());
        et_pwd.setOnTouchListener(new KeyboardTouchListener(keyboardUtil, 6,-1));
        et_mobile.setOnTouchListener(new KeyboardTouchListener(keyboardUtil, 8,-1));
        et_code.setOnTouchListener(new KeyboardTouchListener(keyboardUtil, 1,-1));
    }
    /**
     * A new dialog is created on each call and any exception from building or showing it is
     * swallowed, so a failure just leaves the screen without a dialog.
     */
    public void showLoading(String message) {
        try {
            loading = new LoadingDialog(this, message);
            loading.show();
        }catch (Exception e){

        }
    }

    /**
     * Does nothing when no dialog was created or it is already gone, so callbacks can call it
     * unconditionally.
     */
    public void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Does the same as the hardware back key in onKeyDown.
            case R.id.iv_back:
                if(gotohome) {
                    intent = new Intent(this, GuideActivity.class);
                    startActivity(intent);
                }
              // The timer is stopped before finishing so it no longer updates get_code_tv after
              // the screen closes.
              cancel();
                finish();
                break;
            case R.id.checkbox:
                // Ticking the agreement is saved under "IS_AGREE". Ticking enables submit when the
                // fields pass the text listeners' checks; unticking disables it. The text
                // listeners set the state again on the next edit.
                isAgreed = !isAgreed;
                // onClick already runs on the UI thread, so the runnable runs at once rather than
                // being queued.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAgreed) {
                            SPUtils.getInstance(getApplicationContext()).put("IS_AGREE",true);
                            checkBox.setImageDrawable(getResources().getDrawable(R.drawable.register_checked));
                            // Ticking enables submit only when mobile has more than 8 characters,
                            // the password 6 to 20 and the code 6. The checked background and text
                            // color are applied even when the button stays disabled.
                            commit_register_tv.setEnabled(et_mobile.getText().length() > 8 && et_pwd.getText().length() >= 6 && et_pwd.getText().length() <= 20 && et_code.getText().length() == 6);
                            commit_register_tv.setBackgroundResource(R.drawable.login_button_bg1_two);
                            commit_register_tv.setTextColor(UiUtils.getColor(R.color.c_f));
                        } else {
                            SPUtils.getInstance(getApplicationContext()).put("IS_AGREE",false);
                            checkBox.setImageDrawable(getResources().getDrawable(R.drawable.register_uncheck));
                            commit_register_tv.setBackgroundResource(R.drawable.login_button_bg_two);
                            commit_register_tv.setTextColor(UiUtils.getColor(R.color.c_bd));
                            commit_register_tv.setEnabled(false);
                        }
                    }
                });
                break;
            // Opens MainActivity with the policy address passed under the "url" key; this screen
            // stays on the back stack.
            case R.id.tv_yonghuxieyi:
               Bundle bundle = new Bundle();
               bundle.putString("url", Api.REGISUSERPAGE);
               intent = new Intent(this, MainActivity.class);
               intent.putExtras(bundle);
               startActivity(intent);
                break;
            // Sends the digits without separators, for example "13812345678" from "138 1234 5678".
            case R.id.get_code_tv:
                sendRegCode(et_mobile.getNonSeparatorText());
                break;
            // The mode chosen in onCreate picks the request; all three values are read without
            // separators.
            case R.id.commit_register_tv:
                if (type == 0) {
                 register(et_mobile.getNonSeparatorText(), et_pwd.getNonSeparatorText(), et_code.getNonSeparatorText(),true);
                } else {
                   findPwd(et_mobile.getNonSeparatorText(), et_pwd.getNonSeparatorText(), et_code.getNonSeparatorText());
                }
                break;
            case R.id.iv_show_password:
                // After the input type changes, the cursor is moved back to the end of the
                // password text.
                if (isVisible == true) {
                    et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isVisible = false;
                    et_pwd.setSelection(et_pwd.getNonSeparatorText().length());
                    iv_show_password.setImageResource(R.drawable.hide);
                } else {
                    et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    isVisible = true;
                    et_pwd.setSelection(et_pwd.getNonSeparatorText().length());
                    iv_show_password.setImageResource(R.drawable.pwd_show);
                }
                break;
            // Opens LoginActivity without finishing this screen.
            case R.id.tv_register:
                intent = new Intent(this, LoginActivity.class);
                startActivity(intent);

                break;
        }
    }
    /**
     * Sends the mobile with the fixed argument "1". A null or empty reply is ignored. A parsed
     * status of 200 starts the countdown and shows a toast, 300 and 400 each show their own toast,
     * and any other status shows nothing.
     */
    public void sendRegCode(String mobile) {
        RequestCenter.requestSmsCodeData(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                if(responseObj!=null && !responseObj.toString().equals("")) {
                    RegisterCodeBean codeBean = GsonUtils.toObject(responseObj.toString(), RegisterCodeBean.class);
                    if (codeBean != null) {
                        switch (codeBean.status) {
                            case 200:
                                timeCount.start();
                                UiUtils.makeText("验证码已发送，请注意查收",8);
                                break;
                            case 300:
                                UiUtils.makeText("请检查你的网络连接",8);
                                break;
                            case 400:
                                UiUtils.makeText("发生错误",8);
                                break;
                        }
                    }
                }
            }
            @Override
            public void onFailure(Object reasonObj) {
                // Shows the failure reason as text without any parsing.
                UiUtils.makeText(reasonObj.toString(),8);
            }
        }, mobile, "1");
    }
    /**
     * Each tick disables the get-code button and shows whole seconds left; 59999 ms left gives
     * 59999 / 1000 = 59. When the countdown finishes, the button is enabled again, its text
     * changes and it turns red.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            get_code_tv.setEnabled(true);
            get_code_tv.setText("重新获取");
            get_code_tv.setTextColor(UiUtils.getColor(R.color.red_hint));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            get_code_tv.setEnabled(false);
            get_code_tv.setText(millisUntilFinished / 1000 + "s后可重新获取");
            get_code_tv.setTextColor(UiUtils.getColor(R.color.c_999999));
        }
    }
  /**
   * Created in onCreate only when null; cancel() stops it and clears it to null.
   */
  private TimeCount timeCount;
    /**
     * Checks the network, the phone format and a password length of 6 to 20 before any request;
     * the code is sent unchecked. goTohome controls whether a successful registration moves on to
     * the wrong-question screen.
     */
    public void register(String mobile, String password, String code,boolean goTohome) {
        if (!UiUtils.netIsConnected(this)) {
            UiUtils.makeText("没有网络,请检查网络连接",8);
            return;
        }
        if (!UiUtils.checkPhoneNumber(mobile)) {
            UiUtils.makeText("请输入正确的手机号码",8);
            return;
        }
        if(password.length()>20 || password.length()<6){
            UiUtils.makeText("密码长度6-20位字符",8);
            return;
        }
        showLoading("正在注册，请稍后...");
        RequestCenter.requestRegisterData(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // Logs the raw reply before parsing, so the JSON can be seen even when parsing
                // fails.
                LogUtil.i("json:" + responseObj.toString());
                // The dialog is hidden before the reply is parsed, so it closes whatever status
                // comes back.
                hideLoading();

                RegisterBean registerBean = GsonUtils.toObject(responseObj.toString(), RegisterBean.class);
                if (registerBean != null) {
                    switch (registerBean.status) {
                        case 200:
                            // If auth_code or auth_token is missing, a 200 reply stores nothing,
                            // shows no toast and leaves the screen open.
                            if(registerBean.data.auth_code!=null && registerBean.data.auth_token!=null){
                                // cookieStudent is optional and is only stored when present.
                                if(registerBean.data.cookieStudent!=null){
                                    SPUtils.getInstance(RegisterActivity.this).put("cookieStudent",registerBean.data.cookieStudent);
                                }
                                SPUtils.getInstance(RegisterActivity.this).put("userType","1");
                                SPUtils.getInstance(RegisterActivity.this).put("user_grade","1");
                                SPUtils.getInstance(RegisterActivity.this).put("mobile", mobile);
                                // Token, user id (turned into a string) and auth_code are stored
                                // together through putCode.
                                SPUtils.getInstance(RegisterActivity.this).putCode( registerBean.data.auth_token, registerBean.data.user_id+"", registerBean.data.auth_code);
                                UiUtils.makeText("注册成功",0);
                                // Sets both the in-memory flag and the persisted "is_login" flag.
                                WEApplication.isLogin = true;
                                SPUtils.getInstance(RegisterActivity.this).put("is_login", true);
                                 if(goTohome) {
                                     toCuotiben(registerBean.data);
                                 }
                            }

                            break;
                        case 300:
                            UiUtils.makeText("请检查你的网络连接",8);
                            break;

                        case 400:
                            // A 400 reply shows the server message only when it is non-empty;
                            // otherwise the user sees nothing.
                            if (registerBean.msg!=null&&!"".equals(registerBean.msg)) {
                                UiUtils.makeText(registerBean.msg,8);
                            }
                            return;
                    }

                }

            }

            @Override
            public void onFailure(Object reasonObj) {
                hideLoading();
               UiUtils.makeText(reasonObj.toString(),8);
            }
        }, mobile, code, password);

    }
    /**
     * Checks the network and a password length of 6 to 20, then sends mobile, code and new
     * password; unlike register, the phone format is not checked here.
     */
    public void findPwd(String mobile, String password, String code) {
        if (!UiUtils.netIsConnected(this)) {
            UiUtils.makeText("没有网络,请检查网络连接",8);
            return;
        }
        if(password.length()>20 || password.length()<6){
            UiUtils.makeText("密码长度6-20位字符",8);
            return;
        }
        showLoading("正在找回密码，请稍后...");
        RequestCenter.requestFindPwdData(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                hideLoading();
                FindPwdBean findPwdBean = GsonUtils.toObject(responseObj.toString(), FindPwdBean.class);

                if (findPwdBean != null) {

                    switch (findPwdBean.status) {
                        // On success the user goes to LoginActivity, and the countdown is
                        // cancelled before this screen finishes.
                        case 200:
                            UiUtils.makeText("修改成功,请重新登录",8);
                            Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                            startActivity(intent);
                            cancel();
                            finish();

                            break;
                        case 300:
                            UiUtils.makeText("请检查你的网络连接",8);
                            break;

                        case 400:
                            if (findPwdBean.msg!=null&&!"".equals(findPwdBean.msg)) {

                                // The current title text is put in front of the server message, so
                                // the toast names the mode that failed.
                                UiUtils.makeText(login_title_tv.getText()+"失败：" +findPwdBean.msg,8);

                            }
                            return;
                    }

                }

            }

            @Override
            public void onFailure(Object reasonObj) {
                hideLoading();
                UiUtils.makeText(reasonObj.toString(),8);

            }
        }, mobile, code, password);

    }
    /**
     * Null-safe and repeatable: after the first call timeCount is null, so later calls return at
     * once.
     */
    public void cancel(){
        if(timeCount==null){
            return;
        }
        timeCount.cancel();
        timeCount = null;
    }

    /**
     * Required by KeyboardUtil; the empty body means finished input triggers nothing.
     */
    class InputOverListener implements KeyboardUtil.InputFinishListener {

        @Override
        public void inputHasOver(int onclickType, EditText edittext) {
        }
    }

    /**
     * Required by KeyboardUtil; the empty body ignores keyboard show and hide changes.
     */
    class KeyBoardStateListener implements KeyboardUtil.KeyBoardStateChangeListener {

        @Override
        public void KeyBoardStateChange(int state, EditText editText) {
        }
    }
    /**
     * Handles the back key the same way as iv_back and returns true, so default back handling does
     * not also run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(gotohome) {
                intent = new Intent(this, GuideActivity.class);
                startActivity(intent);
            }
            cancel();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Stores auth_sdktoken as "cuoti_sdk_token", the icon flag 1 and the user id. The extra passed
     * under the same key carries auth_code, not the stored token. The target starts with
     * FLAG_ACTIVITY_NEW_TASK and this screen finishes.
     */
    private void toCuotiben(RegisterBean.Data data) {
        SPUtils.getInstance(this).put("cuoti_sdk_token", data.auth_sdktoken);
        SPUtils.getInstance(this).put("cuoti_sdk_icon", 1);
        SPUtils.getInstance(this).put("cuoti_user_id", data.user_id+"");
        Intent intent1 = new Intent(this, GKWrongquestionMainActivity.class);
        intent1.putExtra("cuoti_sdk_token",data.auth_code);
        intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent1);
        finish();
    }
}
