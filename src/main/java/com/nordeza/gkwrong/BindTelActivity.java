/*
 * Lets a user who came in through a third-party login attach a phone number to that identity.
 * onCreate reads the identity from intent extras, binds the phone, password and SMS-code fields,
 * and gives each field a watcher that recomputes whether the submit and get-code buttons are
 * enabled. The get-code button requests an SMS through RequestCenter and, when the server answers
 * status 200, starts a 60-second TimeCount that relabels the button. The submit button calls
 * bindTel, which sends the fields along with the stored identity; on success it writes tokens and
 * user data to SPUtils, sets the login flag and hands off to toCuotiben, which opens
 * GKWrongquestionMainActivity and finishes this screen. register, findPwd and weixinSkip use the
 * same pattern: parse the JSON response with GsonUtils, then switch on its status.
 */
package com.nordeza.gkwrong;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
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
import com.nordeza.gkwrong.pojo.WXBindTelBean;
import com.nordeza.gkwrong.pojo.WXLoginSkipBean;
import com.nordeza.gkwrong.pojo.WXTokenBean;
import com.nordeza.gkwrong.pojo.WXUserInfoBean;
import com.nordeza.gkwrong.ui.MainV2Activity;
import com.nordeza.gkwrong.utils.GsonUtils;
import com.nordeza.gkwrong.utils.RequestCenter;
import com.nordeza.gkwrong.utils.UiUtils;
import com.nordeza.gkwrong.view.LoadingDialog;
import com.stomhong.library.KeyboardTouchListener;
import com.stomhong.library.KeyboardUtil;
import com.xw.repo.xedittext.XEditText;

/**
 * The activity is its own click listener, and onClick dispatches on the view id, so any view
 * registered in onCreate without a matching case falls into the empty default.
 */
public class BindTelActivity extends BaseActivity implements View.OnClickListener {

    /**
     * root_view and scroll_view are passed to KeyboardUtil in initMoveKeyBoard, so they must be
     * looked up before that call.
     */
    private LinearLayout root_view;
    private ScrollView scroll_view;
    private XEditText et_mobile;
    private TextView login_title_tv;
    private XEditText et_pwd;
    private XEditText et_code;
    private TextView commit_register_tv;
    private TextView get_code_tv;
    private Dialog loading;
    /**
     * Built once in initMoveKeyBoard and shared by the touch listeners of all three edit fields.
     */
    private KeyboardUtil keyboardUtil;

    /**
     * Countdown for the get-code button; created in onCreate, started only after a status-200 SMS
     * response, and stopped and cleared by cancel.
     */
    private TimeCount timeCount;
    private ImageView iv_back;

    /**
     * Records which input type onClick last gave et_pwd; because it starts false, the first tap
     * applies the visible-password type.
     */
    private boolean isVisible = false;
    private ImageView iv_show_password;

    /**
     * name, icon, openId and accessToken are copied from extras with the same names and stay null
     * when absent; only the "qq" branch of the bind click sends them.
     */
    private String name;
    private String icon;
    private boolean isWeixin = false;//false :qq  true :微信
    private String openId;
    private String accessToken;

    /**
     * Both beans are set only when their extras exist and are non-null, and the bind click takes
     * the "weixin" route only when both are set.
     */
    WXUserInfoBean wxUserInfoBean;
    WXTokenBean wxTokenBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindtel);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23 (M), so earlier versions skip the
        // call.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        // Total span 60 * 1000 = 60000 ms with a tick every 1000 ms; the null check keeps an
        // instance that already exists.
        if (timeCount == null) {
            timeCount = new TimeCount(60 * 1000, 1000);  //倒计时为60s，间隔为1秒

        }

        // isWeixin is false only when the "unionId" extra equals "nordeza" ignoring case; a missing
        // extra or any other value gives true.
        if (getIntent().hasExtra("unionId") && "nordeza".equalsIgnoreCase(getIntent().getStringExtra("unionId"))) {
            isWeixin = false;
        } else {
            isWeixin = true;
        }
        if (getIntent().hasExtra("name")) {
            name = getIntent().getStringExtra("name");
        }
        if (getIntent().hasExtra("icon")) {
            icon = getIntent().getStringExtra("icon");
        }
        if (getIntent().hasExtra("openId")) {
            openId = getIntent().getStringExtra("openId");
        }
        if (getIntent().hasExtra("accessToken")) {
            accessToken = getIntent().getStringExtra("accessToken");
        }
        // getSerializableExtra is read twice, once for the null test and once for the cast; the
        // cast throws ClassCastException if the extra holds a different type.
        if (getIntent().hasExtra("wxUserInfoBean")&&getIntent().getSerializableExtra("wxUserInfoBean")!=null) {
            wxUserInfoBean = (WXUserInfoBean) getIntent().getSerializableExtra("wxUserInfoBean");

        }
        if (getIntent().hasExtra("wxTokenBean")&& getIntent().getSerializableExtra("wxTokenBean")!=null) {
            wxTokenBean = (WXTokenBean) getIntent().getSerializableExtra("wxTokenBean");

        }

        // The views must be found before listeners are attached and before initMoveKeyBoard, which
        // reads root_view, scroll_view and the three edit fields.
        root_view = findViewById(R.id.root_view);
        scroll_view = findViewById(R.id.scroll_view);
        et_mobile = findViewById(R.id.et_mobile);
        login_title_tv = findViewById(R.id.login_title_tv);
        et_pwd = findViewById(R.id.et_pwd);
        et_code = findViewById(R.id.et_code);
        iv_back = findViewById(R.id.iv_back);
        commit_register_tv = findViewById(R.id.commit_register_tv);
        get_code_tv = findViewById(R.id.get_code_tv);
        iv_show_password = findViewById(R.id.iv_show_password);

        et_mobile.setOnClickListener(this);
        et_pwd.setOnClickListener(this);
        et_code.setOnClickListener(this);
        commit_register_tv.setOnClickListener(this);
        get_code_tv.setOnClickListener(this);
        iv_show_password.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        // Touch listeners from KeyboardUtil are installed here, before the text watchers and
        // markers below are configured.
        initMoveKeyBoard();

        // 13 characters hold 11 digits plus the two spaces of the 3-4-4 pattern set in the
        // watcher: "138 1234 5678" is 3 + 1 + 4 + 1 + 4 = 13.
        et_mobile.setMaxLength(13);//设置最大长度
        et_mobile.setHasNoSeparator(false);
        et_mobile.setDisableEmoji(true);
        // Tapping the marker clears the field, which fires afterTextChanged and so disables both
        // buttons.
        et_mobile.setOnMarkerClickListener(new XEditText.OnMarkerClickListener() {
            @Override
            public void onMarkerClick(float touchX, float touchY) {
                et_mobile.setText("");
            }
        });
        et_mobile.setOnXTextChangeListener(new XEditText.OnXTextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text containing "kc" or "KC" (mixed case such as "Kc" does not match) turns
                // separators off. Any other text gets the 3-4-4 pattern with a space separator,
                // reapplied on every change.
                if (s.toString().contains("kc") || s.toString().contains("KC")) {
                    et_mobile.setMaxLength(13);
                    et_mobile.setHasNoSeparator(true);
                } else {
                    et_mobile.setHasNoSeparator(false);

                    et_mobile.setPattern(new int[]{3, 4, 4});
                    et_mobile.setSeparator(" ");
                }
                // s.length() counts separators, so a phone typed as "138 1234 5" is already 10
                // characters. From this field the button enables only when the password has 6 to
                // 20 characters and the code exactly 6.
                if (s.length() > 8 && et_pwd.getText().length() >= 6 && et_pwd.getText().length() <= 20 && et_code.getText().length() == 6) {
                    commit_register_tv.setEnabled(true);
                    commit_register_tv.setTextColor(Color.WHITE);
                } else {
                    commit_register_tv.setEnabled(false);
                    commit_register_tv.setTextColor(getResources().getColor(R.color.BBBBBB));
                }
                // This check uses digits only: getNonSeparatorText drops the spaces, so "138 1234
                // 5678" counts as 11 and enables the button, while 10 or 12 digits disable it.
                if (et_mobile.getNonSeparatorText().length() == 11) {
                    get_code_tv.setTextColor(UiUtils.getColor(R.color.red_hint));
                    get_code_tv.setEnabled(true);
                } else {
                    get_code_tv.setTextColor(UiUtils.getColor(R.color.c_999999));
                    get_code_tv.setEnabled(false);
                }
            }
        });

        et_pwd.setDisableEmoji(true);
        et_pwd.setOnMarkerClickListener(new XEditText.OnMarkerClickListener() {
            @Override
            public void onMarkerClick(float touchX, float touchY) {
                et_pwd.setText("");
            }
        });
        et_pwd.setOnXTextChangeListener(new XEditText.OnXTextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the phone watcher, with s now the password. A 5-character password
                // keeps submit disabled even when phone and code are complete, and 21 characters
                // disable it again.
                if (s.length() >= 6 && s.length() <= 20 && et_mobile.getText().length() > 8 && et_code.getText().length() == 6) {
                    commit_register_tv.setEnabled(true);
                    commit_register_tv.setTextColor(Color.WHITE);
                } else {
                    commit_register_tv.setEnabled(false);
                    commit_register_tv.setTextColor(getResources().getColor(R.color.BBBBBB));
                }
                // Each of the three watchers recomputes both buttons, so the field edited last
                // decides both states.
                if (et_mobile.getNonSeparatorText().length() == 11) {
                    get_code_tv.setTextColor(UiUtils.getColor(R.color.red_hint));
                    get_code_tv.setEnabled(true);
                } else {
                    get_code_tv.setTextColor(UiUtils.getColor(R.color.c_999999));
                    get_code_tv.setEnabled(false);
                }
            }
        });
        et_code.setDisableEmoji(true);
        et_code.setOnMarkerClickListener(new XEditText.OnMarkerClickListener() {
            @Override
            public void onMarkerClick(float touchX, float touchY) {
                et_code.setText("");
            }
        });
        et_code.setOnXTextChangeListener(new XEditText.OnXTextChangeListener() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Here s is the code field itself: the button enables only for a code of exactly 6
                // characters and a password of 6 to 20.
                if (et_pwd.getText().length() >= 6 && et_pwd.getText().length() <= 20 && et_mobile.getText().length() > 8 && s.length() == 6) {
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
        });

        // Handles the keyboard's Go action on the code field.
        et_code.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only IME_ACTION_GO is processed; other actions return false so the editor's
                // default handling still runs. The checks go phone, password, code, and each
                // failure shows one toast and returns true to consume the action, so only the
                // first problem is reported.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    if (!UiUtils.checkPhoneNumber(et_mobile.getNonSeparatorText())) {
                        UiUtils.makeText("请输入正确的手机号码", 8);
                        return true;
                    }
                    // Only a lower bound is checked here, while the watchers also require at most
                    // 20 characters before enabling submit.
                    if (et_pwd.getNonSeparatorText().length() < 6) {
                        UiUtils.makeText("请输入正确的密码", 8);
                        return true;
                    }
                    if (et_code.getNonSeparatorText().length() < 6) {
                        UiUtils.makeText("请输入正确的验证码", 8);
                        return true;
                    }
                    handled = true;
                }
                return handled;
            }
        });

    }


    /**
     * 初始化自定义键盘
     */
    private void initMoveKeyBoard() {
        // One KeyboardUtil serves all three fields, and each KeyboardTouchListener ties one field
        // to it with its own integer arguments, passed as they stand.
        keyboardUtil = new KeyboardUtil(this, root_view, scroll_view, getString(R.string.app_name));
        keyboardUtil.setKeyBoardStateChangeListener(new KeyBoardStateListener());
        keyboardUtil.setInputOverListener(new InputOverListener());
        et_pwd.setOnTouchListener(new KeyboardTouchListener(keyboardUtil, 6, -1));
        et_mobile.setOnTouchListener(new KeyboardTouchListener(keyboardUtil, 8, -1));
        et_code.setOnTouchListener(new KeyboardTouchListener(keyboardUtil, 1, -1));
    }

    /**
     * 输入完成事件监听
     */
    class InputOverListener implements KeyboardUtil.InputFinishListener {
        /**
         * The body is empty, so finishing input triggers nothing beyond KeyboardUtil's own
         * handling.
         */
        @Override
        public void inputHasOver(int onFocusEditId, EditText editText) {
        }
    }

    /**
     * 键盘弹出收起事件监听
     */
    class KeyBoardStateListener implements KeyboardUtil.KeyBoardStateChangeListener {

        /**
         * The body is empty, so showing or hiding the keyboard changes nothing in this screen.
         */
        @Override
        public void KeyBoardStateChange(int state, EditText editText) {
        }
    }


    /**
     * Each call builds a new LoadingDialog and overwrites loading, so hideLoading can dismiss only
     * the most recent one. An exception while creating or showing it is swallowed, and then no
     * dialog appears.
     */
    public void showLoading(String message) {
        try {
            loading = new LoadingDialog(this, message);
            loading.show();
        } catch (Exception e) {

        }
    }

    /**
     * The null and isShowing checks make this a no-op when showLoading failed or was never called.
     */
    public void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commit_register_tv://绑定
                // The weixin route needs both beans to have arrived as extras; otherwise the qq
                // route sends the fixed unionId "nordeza" with the plain string extras, which stay
                // null when not passed.
                if(
                        wxTokenBean!=null&&wxUserInfoBean!=null
                )
                bindTel(et_mobile.getNonSeparatorText(),et_code.getNonSeparatorText(),et_pwd.getNonSeparatorText(),"weixin",wxUserInfoBean.unionid,wxUserInfoBean.openid,wxTokenBean.access_token,wxUserInfoBean.nickname,wxUserInfoBean.headimgurl);
else {
                    bindTel(et_mobile.getNonSeparatorText(),et_code.getNonSeparatorText(),et_pwd.getNonSeparatorText(),"qq","nordeza",openId,accessToken,name,icon);
                }
                break;
            // Sends the digits-only phone; the watchers enable this button only when that is 11
            // digits long.
            case R.id.get_code_tv://获取验证码
                sendRegCode(et_mobile.getNonSeparatorText());
                break;
            case R.id.iv_back://返回
                finish();
                break;
            // Each tap flips both the input type and isVisible, then setSelection puts the caret
            // after the last character so typing continues at the end.
            case R.id.iv_show_password://显示隐藏密码
                if (isVisible) {//密码显示
                    et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isVisible = false;
                    et_pwd.setSelection(et_pwd.getNonSeparatorText().length());
                } else {//密码隐藏
                    et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    isVisible = true;
                    et_pwd.setSelection(et_pwd.getNonSeparatorText().length());
                }
                break;
            default:

                break;
        }
    }

    /**
     * 微信跳过绑定
     *
     * @param unionId
     * @param openId
     * @param accessToken
     * @param nickname
     * @param headImg
     */
    public void weixinSkip(String unionId, String openId, String accessToken, String nickname, String headImg) {


        // The listener comes first, followed by the identity values in this method's own parameter
        // order.
        RequestCenter.requestWXloginSkipData(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                WXLoginSkipBean wxLoginSkipBean = GsonUtils.toObject(responseObj.toString(), WXLoginSkipBean.class);
                if (wxLoginSkipBean != null) {
                    switch (wxLoginSkipBean.status) {
                        case 200:
                            // Success needs two matching codes: the integer status 200 and the
                            // string data.code "200". Only when auth_code and auth_token are both
                            // non-null are the tokens stored, the login flag set both persistently
                            // and in memory, and MainV2Activity started. finish is not called, so
                            // this screen stays on the back stack.
                            if (wxLoginSkipBean.data != null && wxLoginSkipBean.data.code.equals("200")) {
                                if (wxLoginSkipBean.data.auth_code != null && wxLoginSkipBean.data.auth_token != null) {

                                    SPUtils.getInstance(BindTelActivity.this).putCode(wxLoginSkipBean.data.auth_token, "" + wxLoginSkipBean.data.user_id, wxLoginSkipBean.data.auth_code);

                                    UiUtils.makeText("微信登录成功", 0);
                                    SPUtils.getInstance(BindTelActivity.this).put("is_login", true);
                                    WEApplication.isLogin = true;
                                    Intent intent = new Intent(BindTelActivity.this, MainV2Activity.class);
                                    startActivity(intent);

                                }
                            }
                            break;
                        // Status 400 shows the server message only when it is non-empty, 300 shows
                        // the network toast, and any other status is ignored.
                        case 400://失败
                            if (wxLoginSkipBean.msg != null && !"".equals(wxLoginSkipBean.msg)) {
                                UiUtils.makeText("跳过失败：" + wxLoginSkipBean.msg, 8);
                            }
                            break;
                        case 300://网络连接错误
                            UiUtils.makeText("请检查你的网络连接", 8);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Object reasonObj) {

            }
        }, unionId, openId, accessToken, nickname, headImg);

    }

    /**
     * 第三方账号绑定手机号登录
     *
     * @param mobile
     * @param code
     * @param password
     * @param loginType
     * @param unionId
     * @param openId
     * @param accessToken
     * @param nickname
     * @param headImg
     */
    public void bindTel(String mobile, String code, String password, String loginType, String unionId, String openId, String accessToken, String nickname, String headImg) {

        // The dialog is shown before the request and hidden first in both callbacks, so it closes
        // whether or not the response parses.
        showLoading("正在绑定，请稍后...");
        // RequestCenter takes loginType through headImg first and mobile, code, password last,
        // which is a different order from this method's parameters.
        RequestCenter.requestWXloginBindTelData(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                hideLoading();
                WXBindTelBean bindTelBean = GsonUtils.toObject(responseObj.toString(), WXBindTelBean.class);
                if (bindTelBean != null) {
                    switch (bindTelBean.status) {
                        case 200:
                            // Inside the 200 branch, the cookie and user type are saved before the
                            // auth check, so they persist even when the auth values are null;
                            // user_grade is written only when grade_id is non-null.
                            if (bindTelBean.data != null && bindTelBean.data.code.equals("200")) {
                                //保存登录后的cookie值
                                SPUtils.getInstance(BindTelActivity.this).put("cookieStudent", bindTelBean.data.userinfo.cookieStudent);
                                //保存用户类型
                                SPUtils.getInstance(BindTelActivity.this).put("userType", bindTelBean.data.userinfo.user_type);
                                if (bindTelBean.data.userinfo.grade_id != null) {
                                    SPUtils.getInstance(BindTelActivity.this).put("user_grade", bindTelBean.data.userinfo.grade_id);
                                }
                                // With both auth values present, the tokens and the typed mobile
                                // are saved and is_login is set in SPUtils and WEApplication
                                // before toCuotiben, which finishes this activity.
                                if (bindTelBean.data.auth_code != null && bindTelBean.data.auth_token != null) {

                                    SPUtils.getInstance(BindTelActivity.this).putCode(bindTelBean.data.auth_token, "" + bindTelBean.data.user_id, bindTelBean.data.auth_code);
                                    SPUtils.getInstance(BindTelActivity.this).put("mobile", mobile);

                                    UiUtils.makeText("绑定成功", 0);
                                    SPUtils.getInstance(BindTelActivity.this).put("is_login", true);
                                    WEApplication.isLogin = true;
                                    toCuotiben(bindTelBean.data);
                                }
                            }
                            break;
                        case 400://失败
                            if (bindTelBean.msg != null && !"".equals(bindTelBean.msg)) {
                                UiUtils.makeText("绑定失败：" + bindTelBean.msg, 8);
                            }
                            break;
                        case 300://网络连接错误
                            UiUtils.makeText("请检查你的网络连接", 8);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Object reasonObj) {

                // On failure only the dialog is closed; no message is shown.
                hideLoading();
            }
        }, loginType, unionId, openId, accessToken, nickname, headImg, mobile, code, password);

    }

    /**
     * 手机号发送验证码
     *
     * @param mobile
     */
    public void sendRegCode(String mobile) {
        // The request carries the mobile and the literal "1".
        RequestCenter.requestSmsCodeData(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // A null or empty response is ignored. Only status 200 starts the countdown, so
                // after 400 or 300 the button stays enabled for another try, and statuses without
                // a case do nothing.
                if (responseObj != null && !responseObj.toString().equals("")) {
                    RegisterCodeBean registerCodeBean = GsonUtils.toObject(responseObj.toString(), RegisterCodeBean.class);
                    if (registerCodeBean != null) {
                        switch (registerCodeBean.status) {
                            case 200:
                                timeCount.start();
                                UiUtils.makeText("验证码已发送，请注意查收", 8);
                                break;
                            case 400://失败
                                UiUtils.makeText("发生错误", 8);
                                break;
                            case 300://网络连接错误
                                UiUtils.makeText("请检查你的网络连接", 8);
                                break;
                        }
                    }
                }

            }

            @Override
            public void onFailure(Object reasonObj) {

                // Network failures show reasonObj's text directly.
                UiUtils.makeText(reasonObj.toString(), 8);
            }
        }, mobile, "1");

    }


    /**
     * 手机号注册
     *
     * @param mobile
     * @param password
     * @param code
     */
    public void register(String mobile, String password, String code, boolean gotohome) {
        // Checks run in order (network, phone format, password length 6 to 20) and each failure
        // returns after one toast; the SMS code is not checked here. For example, "abc12" has
        // length 5 and stops at the length check.
        if (!UiUtils.netIsConnected(this)) {
            UiUtils.makeText("没有网络,请检查网络连接", 8);
            return;
        }
        if (!UiUtils.checkPhoneNumber(mobile)) {
            UiUtils.makeText("请输入正确的手机号码", 8);
            return;
        }
        if (password.length() > 20 || password.length() < 6) {
            UiUtils.makeText("密码长度6-20位字符", 8);
            return;
        }
        RequestCenter.requestRegisterData(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                RegisterBean registerBean = GsonUtils.toObject(responseObj.toString(), RegisterBean.class);
                if (registerBean != null) {
                    switch (registerBean.status) {
                        case 200:
                            // Only the in-memory login flag is set here; the persisted "is_login"
                            // entry is not written, unlike bindTel.
                            if (registerBean.data.auth_code != null && registerBean.data.auth_token != null) {
                                SPUtils.getInstance(BindTelActivity.this).putCode(registerBean.data.auth_token, "" + registerBean.data.user_id, registerBean.data.auth_code);
                                UiUtils.makeText("注册成功", 0);
                                WEApplication.isLogin = true;
                                // With gotohome false, a successful registration stores the tokens
                                // but leaves the user on this screen.
                                if (gotohome) {
                                    toCuotiben(registerBean.data);
                                }
                            }

                            break;
                        case 400://失败
                            if (registerBean.msg != null && !"".equals(registerBean.msg)) {
                                UiUtils.makeText(registerBean.msg, 8);
                            }
                            break;
                        case 300://网络连接错误
                            UiUtils.makeText("请检查你的网络连接", 8);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                UiUtils.makeText(reasonObj.toString(), 8);
            }
        }, mobile, code, password);
    }

    /**
     * 忘记密码，找回密码，重置密码根据手机号码（先通过发送验证码到手机上）
     *
     * @param mobile
     * @param password
     * @param code
     */
    public void findPwd(String mobile, String password, String code) {
        // Checks the network and the password length, but not the phone format.
        if (!UiUtils.netIsConnected(this)) {
            UiUtils.makeText("没有网络,请检查网络连接", 8);
            return;
        }
        if (password.length() > 20 || password.length() < 6) {
            UiUtils.makeText("密码长度6-20位字符", 8);
            return;
        }

        RequestCenter.requestFindPwdData(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                FindPwdBean findPwdBean = GsonUtils.toObject(responseObj.toString(), FindPwdBean.class);
                if (findPwdBean != null) {
                    switch (findPwdBean.status) {
                        case 200:
                            // On success it opens LoginActivity and finishes this screen so back
                            // does not return here.
                            UiUtils.makeText("修改成功,请重新登录", 8);

                            Intent intent = new Intent(BindTelActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();

                            break;
                        case 400://失败
                            if (findPwdBean.msg != null && !"".equals(findPwdBean.msg)) {
                                // The failure toast is prefixed with whatever text login_title_tv
                                // currently shows.
                                UiUtils.makeText(login_title_tv.getText() + "失败：" + findPwdBean.msg, 8);
                            }
                            break;
                        case 300://网络连接错误
                            UiUtils.makeText("请检查你的网络连接", 8);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                UiUtils.makeText(reasonObj.toString(), 8);
            }
        }, mobile, code, password);
    }

    /**
     * Drives get_code_tv directly from its callbacks, so the view must stay bound while the timer
     * runs.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            //参数依次为总时长,和计时的时间间隔
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Re-enables the button at the end whatever the phone field now holds.
            get_code_tv.setEnabled(true);
            get_code_tv.setText("重新获取");
            get_code_tv.setTextColor(UiUtils.getColor(R.color.red_hint));
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Each tick disables the button and shows whole seconds left; integer division turns
            // 42500 ms into "42s…".
            get_code_tv.setEnabled(false);
            get_code_tv.setText(millisUntilFinished / 1000 + "s后可重新获取");
            get_code_tv.setTextColor(UiUtils.getColor(R.color.c_999999));
        }
    }

    /**
     * Stops pending ticks so onTick and onFinish no longer touch get_code_tv; a second call
     * returns at the null check.
     */
    public void cancel() {
        if (timeCount == null) return;
        timeCount.cancel();
        timeCount = null;
    }

    /**
     * Overload used by bindTel.
     */
    private void toCuotiben(WXBindTelBean.Data registerBean) {

        //错题本token
        SPUtils.getInstance(BindTelActivity.this).put("cuoti_sdk_token",registerBean.cuoti_sdk_token);
        SPUtils.getInstance(BindTelActivity.this).put("cuoti_sdk_icon", 1);
        SPUtils.getInstance(BindTelActivity.this).put("cuoti_user_id", ""+registerBean.user_id);
        // A null or empty grade_id is stored as 7, otherwise it is parsed: "9" becomes 9.
        SPUtils.getInstance(BindTelActivity.this).put("cuoti_grade_id", registerBean.userinfo.grade_id == null || registerBean.userinfo.grade_id.isEmpty()?7:Integer.parseInt(registerBean.userinfo.grade_id));
        SPUtils.getInstance(BindTelActivity.this).put("cuoti_nice_name", registerBean.userinfo.nick_name);
        SPUtils.getInstance(BindTelActivity.this).put("cuoti_sdk_logo", registerBean.userinfo.logo);


        Intent intent = new Intent(this, GKWrongquestionMainActivity.class);
        // The extra named cuoti_sdk_token carries auth_code, while the preference saved under that
        // same key holds the cuoti_sdk_token field, so the two hold different values.
        intent.putExtra("cuoti_sdk_token", registerBean.auth_code);
        // The target starts in a new task and this activity finishes right after.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();

    }
    /**
     * Overload used by register. It stores auth_sdktoken, the icon flag and the user id only, with
     * no grade, nickname or logo, then opens the same activity with auth_code as the extra.
     */
    private void toCuotiben(RegisterBean.Data registerBean) {

        //错题本token
        SPUtils.getInstance(BindTelActivity.this).put("cuoti_sdk_token",registerBean.auth_sdktoken);
        SPUtils.getInstance(BindTelActivity.this).put("cuoti_sdk_icon", 1);
        SPUtils.getInstance(BindTelActivity.this).put("cuoti_user_id", ""+registerBean.user_id);


        Intent intent = new Intent(this, GKWrongquestionMainActivity.class);
        intent.putExtra("cuoti_sdk_token", registerBean.auth_code);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();

    }
}
