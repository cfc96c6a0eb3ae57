/*
 * Drives the sign-in screen, where a user logs in with a phone number and password, through
 * WeChat, or through QQ, and then enters the wrong-question notebook screen. Every path first
 * needs the privacy-policy box ticked, and that choice is kept in SPUtils under IS_AGREE and
 * reloaded in onResume. Each route ends in a backend request through RequestCenter, whose callback
 * stores the token and user fields in SPUtils and calls the matching toCuotiben overload. WeChat
 * runs in stages: a click sends the auth request and sets isWX, then onResume reads the returned
 * code and chains token, user-info and backend-login requests. QQ returns its result through
 * onActivityResult before QQLogin runs.
 */
package com.nordeza.gkwrong;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.archie.netlibrary.okhttp.listener.DisposeDataListener;
import com.blankj.utilcode.util.ToastUtils;
import com.nordeza.gkwrong.cuotibensdk.GKWrongquestionMainActivity;
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils;
import com.nordeza.gkwrong.pojo.AdDicBean;
import com.nordeza.gkwrong.pojo.LoginNewInfoBean;
import com.nordeza.gkwrong.pojo.QqLoginBean;
import com.nordeza.gkwrong.pojo.WXLoginBean;
import com.nordeza.gkwrong.pojo.WXTokenBean;
import com.nordeza.gkwrong.pojo.WXUserInfoBean;
import com.nordeza.gkwrong.utils.Api;
import com.nordeza.gkwrong.utils.GsonUtils;
import com.nordeza.gkwrong.utils.MessageEvent;
import com.nordeza.gkwrong.utils.RequestCenter;
import com.nordeza.gkwrong.utils.UiUtils;
import com.nordeza.gkwrong.view.LoadingDialog;
import com.stomhong.library.KeyboardTouchListener;
import com.stomhong.library.KeyboardUtil;
import com.tencent.qqconnect.QQSignInActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.xw.repo.xedittext.XEditText;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

/**
 * Acts as the single click listener for all of its tappable views; onClick branches on the view
 * id.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private Bundle bundle;
    private Intent intent;
    TextView tv_text_xieyi;
    ImageView checkBox;
    private TextView login_commit_tv;
    private TextView forgot_pwd_tv;
    private TextView register_tv;
    private XEditText et_mobile;
    private XEditText et_pwd;
    private Dialog loading;
    /**
     * Mirrors the IS_AGREE preference; onResume overwrites it from storage, and every login path
     * checks it first.
     */
    private boolean isAgreed = false;
    private LinearLayout ll_other;
    private LinearLayout root_view;
    private ScrollView scroll_view;
    private RelativeLayout rl_threepart_login;
    private KeyboardUtil keyboardUtil;
    private IWXAPI api;
    private ImageView wechat_iv;
    private ImageView qq_iv;
    /**
     * Holds the extra message from a successful phone login; it is assigned only when the server
     * sends one.
     */
    private String extMessage;
    /**
     * True while the password is shown as plain text; it picks which input type the eye icon
     * switches to next.
     */
    private boolean isVisible = false;
    private ImageView iv_show_password;
    private ImageView iv_back;
    /**
     * Set when a WeChat auth request is sent, so the next onResume knows it is returning from
     * WeChat; onResume clears it right away so the work runs only once.
     */
    private boolean isWX = false;
    /**
     * True only when this screen was opened with extra "from" equal to "guide"; back then reopens
     * GuideActivity before finishing.
     */
    private boolean gotohome =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tellogin);
        // From API 23 (M), the light-status-bar flag draws dark status icons over the light
        // background of this layout.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR); //状态栏
        }
        // Both null checks matter: getStringExtra returns null when the extra is absent, and
        // calling equals on it would throw.
        if (getIntent()!=null){
            if (getIntent().getStringExtra("from")!=null&&getIntent().getStringExtra("from").equals("guide")){
                gotohome=true;
            }
        }



        //全局清除webview的cookie
        CookieSyncManager.createInstance(this);
        // CookieSyncManager.getInstance works only after createInstance on the line above has run.
        // The order start, remove session cookies, remove all cookies, then sync clears and
        // flushes every WebView cookie, so web pages opened later do not see an earlier account's
        // session.
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
        CookieManager.getInstance().removeAllCookie();
        CookieSyncManager.getInstance().sync();

        //清除webview的存储与缓存
        WebStorage.getInstance().deleteAllData();
        // onCreate already runs on the UI thread, so the runnable runs at once. A throwaway
        // WebView is built only to call clearCache(true), which clears the shared WebView cache
        // including files on disk.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebView webView = new WebView(getApplicationContext());
                webView.clearCache(true);
            }
        });

        // Every view below must be found before initMoveKeyBoard and the listeners use it; a
        // missing id would give null and fail on the first setOnClickListener.
        root_view = (LinearLayout) findViewById(R.id.root_view);
        ll_other = (LinearLayout) findViewById(R.id.ll_other);
        rl_threepart_login = (RelativeLayout) findViewById(R.id.rl_threepart_login);
        scroll_view = (ScrollView) findViewById(R.id.scroll_view);
        et_mobile = (XEditText) findViewById(R.id.et_mobile);
        et_pwd = (XEditText) findViewById(R.id.et_pwd);
        login_commit_tv = (TextView) findViewById(R.id.login_commit_tv);
        forgot_pwd_tv = (TextView) findViewById(R.id.forgot_pwd_tv);
        register_tv = (TextView) findViewById(R.id.register_tv);
        tv_text_xieyi = (TextView) findViewById(R.id.tv_yonghuxieyi);
        checkBox = (ImageView) findViewById(R.id.checkbox);
        iv_show_password = (ImageView) findViewById(R.id.iv_show_password);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        wechat_iv = (ImageView) findViewById(R.id.wechat_iv);
        qq_iv = (ImageView) findViewById(R.id.qq_iv);

        wechat_iv.setOnClickListener(this);
        qq_iv.setOnClickListener(this);
        login_commit_tv.setOnClickListener(this);
        forgot_pwd_tv.setOnClickListener(this);
        iv_show_password.setOnClickListener(this);
        register_tv.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_text_xieyi.setOnClickListener(this);
        checkBox.setOnClickListener(this);
        // Html.fromHtml renders the font tag, so only the bracketed policy title takes the
        // highlight colour; the whole TextView opens the policy page through onClick.
        tv_text_xieyi.setText(Html.fromHtml("阅读并接受<font color='#feb029'>《" + getString(R.string.app_name) + "隐私政策》</font>"));


        // For two named distribution channels, registration, password recovery and both
        // third-party buttons are hidden, which leaves phone login as the only route.
        if ("aihui".equals(SPUtils.getChannel(this))||"jiaodian".equals(SPUtils.getChannel(this))) {//这些渠道隐藏注册、找回密码和第三方登陆
            ll_other.setVisibility(View.GONE);
            register_tv.setVisibility(View.GONE);
            forgot_pwd_tv.setVisibility(View.GONE);
            rl_threepart_login.setVisibility(View.GONE);
        }
        // Must run after root_view and scroll_view are found, because KeyboardUtil is built with
        // those two views.
        initMoveKeyBoard();

        // Thirteen characters fit an 11-digit number plus the two spaces added by the 3-4-4
        // pattern, for example "138 1234 5678".
        et_mobile.setMaxLength(13);
        et_mobile.setHasNoSeparator(false);
        et_mobile.setDisableEmoji(true);
        // Tapping the field's marker icon empties the field.
        et_mobile.setOnMarkerClickListener(new XEditText.OnMarkerClickListener() {
            @Override
            public void onMarkerClick(float x, float y) {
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
                // Input containing "kc" or "KC" is treated as a plain string with no separator,
                // still limited to 13 characters; any other input is grouped as a phone number.
                if (s.toString().contains("kc") || s.toString().contains("KC")) {
                    et_mobile.setMaxLength(13);
                    et_mobile.setHasNoSeparator(true);
                } else {
                    et_mobile.setHasNoSeparator(false);
                    // With pattern {3, 4, 4} and a single-space separator, "13812345678" is shown
                    // as "138 1234 5678", while getNonSeparatorText still yields the bare digits
                    // used for login.
                    et_mobile.setPattern(new int[]{3, 4, 4});
                    et_mobile.setSeparator(" ");
                }
            }
        });

        /**
         * 处理密码输入框
         */
        et_pwd.setDisableEmoji(true);
        // Same clear-on-marker behaviour as the mobile field.
        et_pwd.setOnMarkerClickListener(new XEditText.OnMarkerClickListener() {
            @Override
            public void onMarkerClick(float x, float y) {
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

            }
        });
        // Lets the keyboard's Go action submit the form. It checks less than the login button
        // does: a strict phone-number check, and only a minimum password length with no upper
        // bound.
        et_pwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Returning true marks the action as handled, even when a check fails and a toast
                // is shown; any other action id returns false and falls through to default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    flag = true;
                    if (!isAgreed) {
                        ToastUtils.showShort("请勾选同意隐私政策");
                        return true;
                    }
                    // The separator-free text is checked, so "138 1234 5678" is tested as
                    // "13812345678".
                    if (!UiUtils.checkPhoneNumber(et_mobile.getNonSeparatorText())) {//验证手机号码
                        UiUtils.makeText("请输入正确的手机号码", 8);
                        return true;
                    }

                    // A 5-character password stops here; 6 or more goes on to login.
                    if (et_pwd.getNonSeparatorText().length() < 6) {
                        UiUtils.makeText("请输入正确的密码", 8);
                        return true;
                    }
                    login(et_mobile.getNonSeparatorText(), et_pwd.getNonSeparatorText());
                }
                return flag;
            }
        });
        // Resets the application-wide loginStatus flag each time this screen is created.
        WEApplication.loginStatus=false;
    }

    /**
     * Attaches the library's custom keyboard to both input fields; the two listener classes at the
     * end of the class are empty implementations it requires.
     */
    private void initMoveKeyBoard() {
        keyboardUtil = new KeyboardUtil(this, root_view, scroll_view, getString(R.string.app_name));
        keyboardUtil.setKeyBoardStateChangeListener(new KeyBoardStateListener());
        keyboardUtil.setInputOverListener(new InputOverListener());
        // Each field gets its own touch listener carrying a different numeric argument, which
        // KeyboardUtil uses when the field is touched.
        et_pwd.setOnTouchListener(new KeyboardTouchListener(keyboardUtil, 6, -1));
        et_mobile.setOnTouchListener(new KeyboardTouchListener(keyboardUtil, 8, -1));
    }

    /**
     * Builds a new dialog on every call and keeps only the newest in loading, so hideLoading
     * dismisses only the most recent one. Any exception while building or showing it is swallowed,
     * and login goes ahead with no dialog.
     */
    public void showLoginLoading(String message) {
        try {
            loading = new LoadingDialog(LoginActivity.this, message);
            loading.show();
        } catch (Exception e) {

        }
    }

    /**
     * Does nothing when no dialog was created or it is already closed, so callbacks can call it
     * more than once.
     */
    public void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    /**
     * Sends the phone and password through RequestCenter; the callback handles a popup ad, the
     * status code, saving the session and moving to the notebook screen.
     */
    public void login(String mobile, String pwd) {
        showLoginLoading("正在登录,请稍后...");
        RequestCenter.requestLoginData(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                // The dialog is closed before the response is checked, so it goes away even on an
                // empty reply.
                hideLoading();
                // An empty or null response ends the callback with no message to the user.
                if (responseObj == null || responseObj.toString().equals("")) {
                    return;
                }
                LoginNewInfoBean loginBean = GsonUtils.fromJson(responseObj.toString(), LoginNewInfoBean.class);
                // Only the first ad entry is used. Its popup screen opens when no addicId is
                // stored yet or the stored id differs from this entry's id; a matching id skips
                // the popup.
                if (loginBean.get_adDic() != null && loginBean.get_adDic().size() > 0) {
                    if (!SPUtils.getInstance(WEApplication.getContext()).contains("addicId") ||
                            !SPUtils.getInstance(WEApplication.getContext()).getString("addicId").equals(loginBean.get_adDic().get(0).getId())) {
                        AdDicBean bean = new AdDicBean();
                        bean.setId(loginBean.get_adDic().get(0).getId());
                        bean.setName(loginBean.get_adDic().get(0).getName());
                        bean.setImg(loginBean.get_adDic().get(0).getImg());
                        bean.setLink(loginBean.get_adDic().get(0).getLink());
                        bean.setNeedLogin(loginBean.get_adDic().get(0).getNeedLogin());
                        bean.setForceView(loginBean.get_adDic().get(0).getForceView());
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("putAddicBean", bean);
                        Intent intent = new Intent(LoginActivity.this, AddicDialogActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
                // Status 200 is success, 300 shows a network hint and 400 shows the server's msg
                // if there is one; any other status does nothing.
                switch (loginBean.getStatus()) {
                    case 200:
                        // The mobile, cookie, user-type and grade values stored here are the
                        // session fields the rest of the app reads from SPUtils.
                        if (loginBean.data.getUserinfo() != null) {
                            SPUtils.getInstance(LoginActivity.this).put("mobile", loginBean.data.getUserinfo().getMobile());
                        }
                        LoginNewInfoBean.LoginBean dataBean = loginBean.getData();
                        if (dataBean.getUserinfo() != null) {
                            SPUtils.getInstance(LoginActivity.this).put("cookieStudent", dataBean.getUserinfo().getCookieStudent());
                            SPUtils.getInstance(LoginActivity.this).put("userType", dataBean.getUserinfo().getUser_type());
                            if (dataBean.getUserinfo().getGrade_id() != null) {
                                SPUtils.getInstance(LoginActivity.this).put("user_grade", dataBean.getUserinfo().getGrade_id());
                            }
                        }
                        // The user id is turned into a string with the empty-string prefix before
                        // being stored with the auth token and auth code.
                        SPUtils.getInstance(LoginActivity.this).putCode(dataBean.getAuth_token(), "" + dataBean.getUser_id(), dataBean.getAuth_code());//存储token
                        UiUtils.makeText("登录成功", 0);
                        SPUtils.getInstance(LoginActivity.this).put("is_login", true);
                        // Links later Umeng analytics events to this user id.
                        MobclickAgent.onProfileSignIn("" + dataBean.getUser_id());
                        WEApplication.isLogin = true;
                        if (dataBean.getExtMessage() != null) {
                            extMessage = dataBean.getExtMessage();
                        }

                        // toCuotiben starts the notebook screen and finishes this one; the finish
                        // call after it does the same.
                        toCuotiben(loginBean.data);
                        finish();
                        break;
                    case 300:
                        UiUtils.makeText("请检查你的网络连接", 8);
                        break;
                    case 400:
                        // A null or empty msg means a 400 reply shows no toast.
                        if (loginBean.getMsg() != null && !"".equals(loginBean.getMsg())) {
                            UiUtils.makeText("登录失败：" + loginBean.getMsg(), 8);
                        }
                        break;
                }

            }


            @Override
            public void onFailure(Object reasonObj) {
                hideLoading();
                // Shows the failure object's text straight to the user after closing the dialog.
                UiUtils.makeText(reasonObj.toString(), 8);
            }
        }, mobile, pwd);
    }

    @Override
    public void onClick(View v) {
        // The bundle and intent fields are reused by every branch and hold only the values of the
        // last click.
        switch (v.getId()) {
            case R.id.forgot_pwd_tv:
                // Forgot-password and register open the same RegisterActivity; the "type" extra
                // tells them apart, 1 here and 0 for register.
                bundle = new Bundle();
                bundle.putInt("type",1);
                intent = new Intent(this, RegisterActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.login_commit_tv://普通登录
                // Without the agreement tick the click ends here with a toast and no request.
                if (!isAgreed) {
                    ToastUtils.showShort("请勾选同意隐私政策");
                    return;
                }
                // Bounds are password length 6 to 20 and raw mobile length over 8, counting
                // separator spaces. For example "138 1234" has 8 characters and fails, while "138
                // 1234 5" has 10 and passes. The password is sent as typed, not through
                // getNonSeparatorText.
                if (et_pwd.getText().length() >= 6 && et_pwd.getText().length() <= 20 && et_mobile.getText().length() > 8) {
                    login(et_mobile.getNonSeparatorText(), et_pwd.getText().toString());
                } else {
                    ToastUtils.showShort("请输入正确的手机号及密码");
                }
                break;
            case R.id.register_tv:
                bundle = new Bundle();
                bundle.putInt("type",0);
                intent = new Intent(this, RegisterActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.iv_back:
                // When opened from the guide, back reopens GuideActivity first; in every case this
                // screen finishes.
                if (gotohome){
                    intent = new Intent(this, GuideActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.checkbox:
            // Both the checkbox image and the ll_checked id toggle agreement, though only the
            // checkbox has this listener set in onCreate.
            case R.id.ll_checked:
                // The toggle is saved to IS_AGREE right away, so the choice outlives this screen
                // and is reloaded by onResume.
                isAgreed = !isAgreed;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAgreed) {
                            SPUtils.getInstance(getApplicationContext()).put("IS_AGREE", true);
                            checkBox.setImageDrawable(getResources().getDrawable(R.drawable.register_checked));
                        } else {
                            SPUtils.getInstance(getApplicationContext()).put("IS_AGREE", false);
                            checkBox.setImageDrawable(getResources().getDrawable(R.drawable.register_uncheck));
                        }
                    }
                });
                break;
            case R.id.wechat_iv:
                if (!isAgreed) {
                    ToastUtils.showShort("请勾选同意隐私政策");
                    return;
                }
                //微信登录
                if (api == null) {
                    // The WeChat API object is built and registered with the app id once, on the
                    // first WeChat click, and reused afterwards.
                    api = WXAPIFactory.createWXAPI(this, WEApplication._WX_APP_ID, false);
                    api.registerApp(WEApplication._WX_APP_ID);
                }
                try {
                    showLoginLoading("正在获取微信授权...");
                    SendAuth.Req req = new SendAuth.Req();
                    // snsapi_userinfo asks for permission to read the user's profile; state is
                    // sent along with the request.
                    req.scope = "snsapi_userinfo";
                    req.state = "gkwrong";
                    api.sendReq(req);
                    // Both flags are set only after sendReq returns without throwing; onResume
                    // depends on isWX to go on with the WeChat flow.
                    isWX = true;
                    WEApplication.IS_WX_LOGIN = true;
                } catch (Exception e) {
                    // If building or sending the request throws, the dialog is closed and an error
                    // toast is shown.
                    hideLoading();
                    UiUtils.makeText("跳转微信失败", 8);
                }
                break;
            case R.id.qq_iv:
                if (!isAgreed) {
                    ToastUtils.showShort("请勾选同意隐私政策");
                    return;
                }
                // Request code 100 starts the QQ sign-in screen; its result comes back to
                // onActivityResult.
                startActivityForResult(new Intent(this, QQSignInActivity.class), 100);
                break;
            case R.id.iv_show_password:
                // Switching between the password and visible-password input types flips isVisible
                // and swaps the eye icon to match.
                if (isVisible) {
                    et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    isVisible = false;
                    // Keeps the cursor at the end of the password after the input type changes.
                    et_pwd.setSelection(et_pwd.getNonSeparatorText().length());
                    iv_show_password.setImageResource(R.drawable.pwd_show);
                } else {
                    et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    isVisible = true;
                    et_pwd.setSelection(et_pwd.getNonSeparatorText().length());
                    iv_show_password.setImageResource(R.drawable.hide);
                }
                break;
            case R.id.tv_yonghuxieyi:
                bundle=new Bundle();
                // The privacy-policy page opens in MainActivity, with its address passed as the
                // "url" extra.
                bundle.putString("url", Api.REGISUSERPAGE);
                intent=new Intent(this,MainActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Signs in to the backend with the QQ openId and accessToken; the nickname and avatar URL are
     * used only when the account must first be bound to a phone number.
     */
    public void QQLogin(String nickName, String figureUrl, String openId, String accessToken) {
        RequestCenter.requestQQloginData(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                hideLoading();

                // Parsing is guarded by a null check before any field is read, so a reply that
                // cannot be parsed ends in the last else branch.
                QqLoginBean bean = GsonUtils.toObject(responseObj.toString(), QqLoginBean.class);
                if (bean != null && bean.getData() != null) {
                    // Code "200" is a bound account, so the session is saved and the notebook
                    // screen opens.
                    if (bean.getData().getCode() != null && bean.getData().getCode().equals("200")) {
                        SPUtils.getInstance(LoginActivity.this).put("cookieStudent", bean.getData().getUserinfo().getCookieStudent());
                        SPUtils.getInstance(LoginActivity.this).put("userType", bean.getData().getUserinfo().getUser_type());
                        if (bean.getData().getUserinfo().getGrade_id() != null) {
                            SPUtils.getInstance(LoginActivity.this).put("user_grade", bean.getData().getUserinfo().getGrade_id());
                        }
                        SPUtils.getInstance(LoginActivity.this).putCode(bean.getData().getAuth_token(), "" + bean.getData().getUser_id(), bean.getData().getAuth_code());//存储token
                        SPUtils.getInstance(LoginActivity.this).put("mobile", bean.getData().getUserinfo().getMobile());

                        WEApplication.isLogin = true;
                        SPUtils.getInstance(LoginActivity.this).put("is_login", true);
                        SPUtils.getInstance(LoginActivity.this).put("last_login", "qq");
                        MobclickAgent.onProfileSignIn("QQ", "" + bean.getData().getUser_id());
                        UiUtils.makeText("登录成功", 8);

                        toCuotiben(bean.getData());
                        finish();
                    } else if (bean.getData().getCode() != null && bean.getData().getCode().equals("400")) {
                        // Code "400" sends the QQ profile and credentials to BindTelActivity, with
                        // the fixed "nordeza" string as unionId.
                        Intent intent1 = new Intent(LoginActivity.this, BindTelActivity.class);
                        intent1.putExtra("name", nickName);
                        intent1.putExtra("icon", figureUrl);
                        intent1.putExtra("unionId", "nordeza");
                        intent1.putExtra("openId", openId);
                        intent1.putExtra("accessToken", accessToken);
                        startActivity(intent1);
                    }
                } else if (bean != null && bean.getData() != null && bean.getData().getCode() != null && bean.getData().getCode().equals("400")) {
                    Intent intent1 = new Intent(LoginActivity.this, BindTelActivity.class);
                    intent1.putExtra("name", nickName);
                    intent1.putExtra("icon", figureUrl);
                    intent1.putExtra("unionId", "nordeza");
                    intent1.putExtra("openId", openId);
                    intent1.putExtra("accessToken", accessToken);
                    startActivity(intent1);
                } else {
                    // Any other reply is shown to the user as raw response text.
                    UiUtils.makeText(responseObj.toString(), 8);
                }


            }

            @Override
            public void onFailure(Object reasonObj) {
                // A failed request is only logged.
                LogUtil.i("mmmm" + reasonObj.toString());
            }
        }, openId, accessToken);
    }

    /**
     * 第三方登陆回调
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode alone; a result without RESULT_SIGNED_IN is ignored with no
        // message.
        if (resultCode == QQSignInActivity.RESULT_SIGNED_IN) {
            if (data.getExtras().containsKey("json")) {
                String json = data.getExtras().getString("json");
                if (!TextUtils.isEmpty(json)) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // accessInfo and userInfo are JSON text nested inside the outer object, so
                        // each is parsed a second time; a missing key makes getString throw
                        // JSONException.
                        JSONObject access_info = new JSONObject(jsonObject.getString("accessInfo"));
                        String openId = access_info.getString("openid");
                        String accessToken = access_info.getString("access_token");
                        JSONObject user_info = new JSONObject(jsonObject.getString("userInfo"));
                        String nickName = user_info.getString("nickname");
                        String figureUrl = user_info.getString("figureurl_qq_2");
                        // All four values must be non-empty; an account with no nickname or avatar
                        // URL gets the retry toast instead of a login.
                        if (!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(figureUrl) &&
                                !TextUtils.isEmpty(openId) && !TextUtils.isEmpty(accessToken)) {
                            QQLogin(nickName, figureUrl, openId, accessToken);
                        } else {
                            UiUtils.makeText("登录失败，请重试！", 8);
                        }
                    } catch (JSONException e) {
                        // Any parsing failure, including a missing key, gets the same retry toast.
                        UiUtils.makeText("登录失败，请重试！", 8);
                    }
                }
            } else {
                UiUtils.makeText("登录失败，请重试！", 8);
            }
        }

    }

    /**
     * First of three chained WeChat requests, started from onResume with the auth code. A token
     * reply with both access_token and openid goes on to getWXUserInfo; otherwise the chain stops
     * here with an error.
     */
    public void getWXToken(String appid, String secret, String code) {
        RequestCenter.getRequestWXToken(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {

                WXTokenBean wxTokenBean = GsonUtils.toObject(responseObj.toString(), WXTokenBean.class);

                // The dialog stays open on the success path because the next request in the chain
                // still has to run.
                if (wxTokenBean != null && wxTokenBean.access_token != null && wxTokenBean.openid != null) {
                    getWXUserInfo(wxTokenBean.access_token, wxTokenBean.openid, wxTokenBean);
                } else {
                    hideLoading();
                    UiUtils.makeText("获取第三方授权失败,请重试!", 8);
                }

            }

            @Override
            public void onFailure(Object reasonObj) {
                hideLoading();
            }
        }, appid, secret, code);
    }

    /**
     * Second step: fetches the WeChat profile with the access token and openid.
     */
    public void getWXUserInfo(String accessToken, String openid, WXTokenBean wxTokenBean) {
        RequestCenter.getRequestWXUserInfo(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {

                WXUserInfoBean wxUserInfoBean = GsonUtils.toObject(responseObj.toString(), WXUserInfoBean.class);
                // The token bean is passed along so that weixinLogin can forward it to
                // BindTelActivity.
                weixinLogin(wxUserInfoBean, wxTokenBean);

            }

            @Override
            public void onFailure(Object reasonObj) {
                hideLoading();

            }
        }, accessToken, openid);

    }

    /**
     * Final step: logs in to the backend using the profile's unionid, then saves the session or
     * sends the user to phone binding.
     */
    public void weixinLogin(WXUserInfoBean wxUserInfoBean, WXTokenBean wxTokenBean) {
        RequestCenter.requestWXloginData(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                hideLoading();

                WXLoginBean bean = GsonUtils.toObject(responseObj.toString(), WXLoginBean.class);
                if (bean != null) {
                    // Same status meaning as phone login: 200 goes on, 300 is a network hint and
                    // 400 shows the server msg.
                    switch (bean.getStatus()) {
                        case 200:
                            // Inside status 200, data code "200" is a bound account and "400"
                            // means the account must first be bound to a phone number.
                            if (bean.getData() != null && bean.getData().getCode().equals("200")) {
                                SPUtils.getInstance(LoginActivity.this).put("cookieStudent", bean.getData().getUserinfo().getCookieStudent());
                                SPUtils.getInstance(LoginActivity.this).put("userType", bean.getData().getUserinfo().getUser_type());
                                if (bean.getData().getUserinfo().getGrade_id() != null) {
                                    SPUtils.getInstance(LoginActivity.this).put("user_grade", bean.getData().getUserinfo().getGrade_id());
                                }
                                // The session is saved and the screen changes only when auth_code
                                // is present; without it the screen stays as it is with no
                                // message.
                                if (bean.getData().getAuth_code() != null) {
                                    SPUtils.getInstance(LoginActivity.this).putCode(bean.getData().getAuth_token(), "" + bean.getData().getUser_id(), bean.getData().getAuth_code());//存储token
                                    UiUtils.makeText("微信登录成功", 0);
                                    SPUtils.getInstance(LoginActivity.this).put("is_login", true);
                                    SPUtils.getInstance(LoginActivity.this).put("last_login", "wx");
                                    SPUtils.getInstance(LoginActivity.this).put("mobile", bean.getData().getUserinfo().getMobile());
                                    WEApplication.isLogin = true;

                                    toCuotiben(bean.getData());
                                    finish();
                                }
                            } else if (bean.getData() != null && bean.getData().getCode().equals("400")) {
                                // Both WeChat beans go to BindTelActivity as extras.
                                Intent intent = new Intent(LoginActivity.this, BindTelActivity.class);
                                intent.putExtra("wxUserInfoBean", wxUserInfoBean);
                                intent.putExtra("wxTokenBean", wxTokenBean);
                                startActivity(intent);
                            }
                            break;
                        case 300:
                            UiUtils.makeText("请检查你的网络连接", 8);
                            break;
                        case 400:
                            if (bean.getMsg() != null && !"".equals(bean.getMsg())) {
                                UiUtils.makeText("登录失败：" + bean.getMsg(), 8);
                            }
                            break;
                    }
                }

            }

            @Override
            public void onFailure(Object reasonObj) {
                hideLoading();
            }
        }, wxUserInfoBean.unionid);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The agreement tick is reloaded on every resume, so a change saved while another screen
        // was open shows up here. A missing key counts as not agreed.
        if (SPUtils.getInstance(getApplicationContext()).contains("IS_AGREE")
                && SPUtils.getInstance(getApplicationContext()).getBoolean("IS_AGREE")) {
            checkBox.setImageDrawable(getResources().getDrawable(R.drawable.register_checked));
            isAgreed = true;
        } else {
            checkBox.setImageDrawable(getResources().getDrawable(R.drawable.register_uncheck));
            isAgreed = false;
        }
        // Runs once after returning from WeChat. An empty _WX_CODE means no auth code came back;
        // otherwise a new dialog covers the token, user-info and login chain.
        if (isWX) {
            hideLoading();
            isWX = false;
            if (TextUtils.isEmpty(WEApplication._WX_CODE)) {
                // Error code "2" gets the cancellation message; any other empty-code case gets the
                // generic authorization failure.
                if ("2".equals(WEApplication._WX_ERRCODE)) {
                    UiUtils.makeText("登录取消!", 8);
                } else {
                    UiUtils.makeText("获取第三方授权失败,请重试!", 8);
                }
                hideLoading();
            } else {

                showLoginLoading("正在登录，请稍等...");
                getWXToken(WEApplication._WX_APP_ID, WEApplication._WX_APP_SECRET, WEApplication._WX_CODE);
                // The code is cleared after use so a later resume cannot send the same code twice.
                WEApplication._WX_CODE = "";
            }
        }
    }

    /**
     * Sticky delivery on the main thread means a MessageEvent posted before this subscriber
     * registered is still delivered. Each event starts a login with whatever the two fields hold
     * at that moment.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void update(MessageEvent messageEvent) {
        // The fields are null until onCreate has found them, so an event that arrives earlier is
        // ignored.
        if (et_mobile!=null&&et_pwd!=null){
            login(et_mobile.getNonSeparatorText(), et_pwd.getText().toString());
        }
    }

    /**
     * Back is consumed here and behaves like the back icon: it reopens GuideActivity when opened
     * from the guide, then finishes. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (gotohome) {
                intent = new Intent(this, GuideActivity.class);
                startActivity(intent);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Empty listener; KeyboardUtil needs one set but this screen does not react to keyboard state
     * changes.
     */
    class KeyBoardStateListener implements KeyboardUtil.KeyBoardStateChangeListener {

        @Override
        public void KeyBoardStateChange(int state, EditText editText) {
        }
    }

    /**
     * Empty listener for the custom keyboard's input-finished event.
     */
    class InputOverListener implements KeyboardUtil.InputFinishListener {
        @Override
        public void inputHasOver(int onclickType, EditText editText) {
        }
    }


    /**
     * 保存错题本所需的用户信息并跳转到错题本界面
     */
    private void toCuotiben(LoginNewInfoBean.LoginBean dataBean) {
        // Copies the session values that the notebook screen reads from SPUtils. Grade falls back
        // to 7 when userinfo is null or its grade is empty: "" gives 7 and "9" gives 9. A
        // non-numeric grade would make Integer.parseInt throw NumberFormatException. The name and
        // logo fall back to "" when userinfo is null.
        SPUtils.getInstance(this).put("cuoti_sdk_token", dataBean.getAuth_sdktoken());
        SPUtils.getInstance(this).put("cuoti_sdk_icon", 1);
        SPUtils.getInstance(this).put("cuoti_user_id", dataBean.getUser_id()+"");//user_id
        //没有年级时默认为7
        SPUtils.getInstance(this).put("cuoti_grade_id", dataBean.getUserinfo() == null || TextUtils.isEmpty(dataBean.getUserinfo().getGrade_id())?7:Integer.parseInt(dataBean.getUserinfo().getGrade_id()));//grade_id

        SPUtils.getInstance(this).put("cuoti_nice_name", dataBean.getUserinfo() == null ? "" : dataBean.getUserinfo().getNick_name());
        SPUtils.getInstance(this).put("cuoti_sdk_logo", dataBean.getUserinfo() == null ? "" : dataBean.getUserinfo().getLogo());

        //登录接口调用成功后，跳转到错题本界面即可
        Intent intent = new Intent(this, GKWrongquestionMainActivity.class);
        // Only this overload also passes the SDK token as an intent extra; the QQ and WeChat
        // overloads rely on the stored value.
        intent.putExtra("cuoti_sdk_token", dataBean.getAuth_sdktoken());
        // The notebook screen is started in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        // RESULT_OK tells a screen that started this one for a result that login worked; the
        // screen then finishes itself.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Unlike the phone-login overload, this reads getUserinfo() with no null check. QQLogin has
     * already read it before calling this, so it is non-null here.
     */
    private void toCuotiben(QqLoginBean.DataBean dataBean) {
        SPUtils.getInstance(this).put("cuoti_sdk_token", dataBean.getAuth_sdktoken());
        SPUtils.getInstance(this).put("cuoti_sdk_icon", 1);
        SPUtils.getInstance(this).put("cuoti_user_id", dataBean.getUser_id()+"");//user_id
        //没有年级时默认为7
        SPUtils.getInstance(this).put("cuoti_grade_id", TextUtils.isEmpty(dataBean.getUserinfo().getGrade_id())?7:Integer.parseInt(dataBean.getUserinfo().getGrade_id()));//grade_id

        // Name and logo are stored as returned, without the empty-string fallback the phone-login
        // overload uses.
        SPUtils.getInstance(this).put("cuoti_nice_name", dataBean.getUserinfo().getNick_name());
        SPUtils.getInstance(this).put("cuoti_sdk_logo", dataBean.getUserinfo().getLogo());

        //登录接口调用成功后，跳转到错题本界面即可
        Intent intent = new Intent(this, GKWrongquestionMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * WeChat counterpart of the QQ overload; weixinLogin also reads getUserinfo() before calling
     * it.
     */
    private void toCuotiben(WXLoginBean.DataBean dataBean) {
        SPUtils.getInstance(this).put("cuoti_sdk_token", dataBean.getAuth_sdktoken());
        SPUtils.getInstance(this).put("cuoti_sdk_icon", 1);
        SPUtils.getInstance(this).put("cuoti_user_id", dataBean.getUser_id()+"");//user_id
        //没有年级时默认为7
        SPUtils.getInstance(this).put("cuoti_grade_id", TextUtils.isEmpty(dataBean.getUserinfo().getGrade_id())?7:Integer.parseInt(dataBean.getUserinfo().getGrade_id()));//grade_id

        // As with QQ, name and logo are stored unchanged, and no token extra is added to the
        // intent.
        SPUtils.getInstance(this).put("cuoti_nice_name", dataBean.getUserinfo().getNick_name());
        SPUtils.getInstance(this).put("cuoti_sdk_logo", dataBean.getUserinfo().getLogo());

        //登录接口调用成功后，跳转到错题本界面即可
        Intent intent = new Intent(this, GKWrongquestionMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Adds nothing to the default teardown; loading dialogs and the WeChat API object are not
        // released here.
        super.onDestroy();
    }
}
