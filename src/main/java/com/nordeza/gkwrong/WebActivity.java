/*
 * Hosts a WebView that loads the URL from the launching intent with an Authorization header,
 * routes page links through native checks, and gives page script bridge methods for paying,
 * sharing, recording voice, picking and uploading files, downloading files and closing the screen.
 * Most bridge calls first store the names of the page's callback functions in String fields, and
 * the later result is sent back by evaluateJavascript calls on those names. A bridge call must
 * therefore run before its result arrives. Results come back by several routes: Alipay through
 * mHandler, the WeChat response, recording results and upload progress through EventBus
 * subscribers, and the pickers through onActivityResult.
 */
package com.nordeza.gkwrong;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alipay.sdk.app.PayTask;
import com.nordeza.gkwrong.AlipayUtil.PayInfo;
import com.nordeza.gkwrong.AlipayUtil.PayResult;
import com.nordeza.gkwrong.cuotibensdk.model.InputFile;
import com.nordeza.gkwrong.cuotibensdk.model.InputVoice;
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils;
import com.nordeza.gkwrong.downloadFile.DownloadFileManager;
import com.nordeza.gkwrong.permission.go.PermissionUtils;
import com.nordeza.gkwrong.pojo.EventCenter;
import com.nordeza.gkwrong.pojo.FileInfoBean;
import com.nordeza.gkwrong.pojo.JsFileDownload;
import com.nordeza.gkwrong.pojo.QQBean;
import com.nordeza.gkwrong.pojo.ShareBean;
import com.nordeza.gkwrong.pojo.ShareImageBean;
import com.nordeza.gkwrong.record.AudioInputBean;
import com.nordeza.gkwrong.record.Event;
import com.nordeza.gkwrong.record.GkWebUtil;
import com.nordeza.gkwrong.record.RecordVoiceActivity;
import com.nordeza.gkwrong.utils.Api;
import com.nordeza.gkwrong.utils.GsonUtils;
import com.nordeza.gkwrong.utils.ImageUtils;
import com.nordeza.gkwrong.utils.LaunchUtils;
import com.nordeza.gkwrong.utils.LogUtil;
import com.nordeza.gkwrong.utils.MessageEvent;
import com.nordeza.gkwrong.utils.RequestFileQINiu;
import com.nordeza.gkwrong.utils.StringWebUtils;
import com.nordeza.gkwrong.utils.UiUtils;
import com.nordeza.gkwrong.view.LoadingDialog;
import com.nordeza.gkwrong.view.ProgressWebView;
import com.nordeza.gkwrong.view.Share;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vincent.filepicker.activity.ImagePickActivity;
import com.vincent.filepicker.activity.NormalFilePickActivity;
import com.vincent.filepicker.filter.entity.BaseFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.ex.DbException;

/**
 * The same onClick serves every title-bar control: back, share and close.
 */
public class WebActivity extends BaseActivity implements View.OnClickListener {

    /**
     * WeChat API handle, created in initViews and used only by the Weixin branch of startPay.
     */
    private IWXAPI api;
    /**
     * Marks a Message as an Alipay result. It is the only what value that mHandler acts on.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * shareUrl is reset to each new URL in onPageStarted and replaced by the page's own link when
     * getPageWXShareInfo returns one.
     */
    private String shareUrl;
    private String shareTitle;
    private String shareDesc;
    private String shareImg;
    /**
     * Static, so every instance shares one reference. Each showLoading call replaces it, and
     * hideLoading dismisses only the dialog it currently points to.
     */
    public static LoadingDialog loading;
    Bundle bundle;
    String webUrl;
    /**
     * Built once in initWebview and passed to every Api.loadPage call, including the loads for
     * intercepted links, so every page request carries the same headers.
     */
    HashMap<String, String> headers;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, the
     * main thread. The background pay thread can post here, and the evaluateJavascript calls below
     * run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the Map returned by PayTask.payV2 in startPay.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // The JSON is placed inside single quotes in the script. If payonResult is
                    // "payDone", the page runs payDone('{...}').
                    final String jsonResp = GsonUtils.toJson(payResult);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //成功后的回调
                                web_view.evaluateJavascript("javascript:" + payonResult + "('" + jsonResp + "')", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                    }
                                });
                            }
                        });
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //失败后的回调
                                web_view.evaluateJavascript("javascript:" + payonError + "('" + jsonResp + "')", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                    }
                                });
                            }
                        });
                    }
                    break;
                }
            }
        }
    };
    //language
    String payonResult, payonError;
    //record bridge
    String voiceonError = "onError", voiceonSuccess = "onSuccess";
    //file recorde bridge
    String fileonSelected, fileonUploading, fileonUploadComplete, fileonError;
    String fileTypes;
    int fileslimitNumber;
    //pageTitle
    String pagetitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The launching intent must carry extras. If the "url" key is absent, webUrl stays null
        // and that null is what initWebview loads.
        bundle = getIntent().getExtras();
        if (bundle.containsKey("url")) {
            webUrl = bundle.getString("url");
        }
        initViews();

    }

    private RelativeLayout iv_back;
    private TextView tv_title;
    private TextView tv_back;
    private ImageView iv_right_1, tv_close;
    private View view;
    /**
     * Static, so it holds the WebView of whichever instance last ran initViews.
     */
    private static ProgressWebView shareWebView;

    /**
     * Also re-run by getEventBus on a "refresh" event. That sets new clients, re-registers the
     * WeChat API and, through initWebview, rebuilds the headers from the current token and reloads
     * webUrl.
     */
    public void initViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        iv_right_1 = findViewById(R.id.iv_right_1);
        tv_title = findViewById(R.id.tv_title_name);
        tv_back = findViewById(R.id.back_tv);
        tv_back.setVisibility(View.VISIBLE);
        tv_close = findViewById(R.id.tv_close);
        iv_back = findViewById(R.id.iv_back);
        web_view = findViewById(R.id.web_view);
        view = findViewById(R.id.view);
        // Both clients must be set before initWebview starts the first load, so that progress,
        // titles and link interception apply to it.
        web_view.setWebChromeClient(new MyWebChromeClient());
        web_view.setWebViewClient(new MyWebViewClient());
        shareWebView = web_view;
        iv_back.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        iv_right_1.setOnClickListener(this);
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, WEApplication._WX_APP_ID);
        // 将该app注册到微信
        api.registerApp(WEApplication._WX_APP_ID);
        tv_close.setOnClickListener(this);
        initWebview();
    }

    private ProgressWebView web_view;

    private WebSettings webSettings;

    /**
     * Drives the progress bar and title bar, and sends the page's file-input requests to the album
     * picker.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden. Any lower value shows it again and sets it, so 40 leaves a
            // visible bar at 40.
            if (newProgress == 100) {
                if (web_view != null && web_view.getProgressbar() != null) {
                    web_view.getProgressbar().setVisibility(View.GONE);
                }
            } else {
                if (web_view != null && web_view.getProgressbar() != null) {
                    if (web_view.getProgressbar().getVisibility() == View.GONE) {
                        web_view.getProgressbar().setVisibility(View.VISIBLE);
                    }
                    web_view.getProgressbar().setProgress(newProgress);
                }
            }
        }

        /**
         * 获取出标题
         *
         * @param view
         * @param pagetitle
         */
        @Override
        public void onReceivedTitle(WebView view, String pagetitle) {
            // An empty title falls back to the app name. Whatever title arrives is also kept in
            // pagetitle, and the close button is shown from then on.
            if (TextUtils.isEmpty(pagetitle)) {
                pagetitle = getString(R.string.app_name);
            }
            WebActivity.this.pagetitle = pagetitle;
            if (tv_title != null) {
                tv_title.setText(pagetitle);
            }
            if (tv_close != null) {
                tv_close.setVisibility(View.VISIBLE);
            }

        }

        /******************
         * Android系统较低版本(2.2~4.4)的打开文件API
         **************************/
        /**
         * Java层打开文件选择器供WebView回调的方法
         */
        @SuppressWarnings("unused")
        @Deprecated
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            // The acceptType is passed along, but goToPhotos always opens the image picker.
            WebActivity.this.openFileChooserCallBack(uploadMsg, acceptType);
        }

        @SuppressWarnings("unused")
        @Deprecated
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            this.openFileChooser(uploadMsg, "");
        }

        @SuppressWarnings("unused")
        @Deprecated()
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            this.openFileChooser(uploadMsg, acceptType);
        }

        /**
         * Android系统5.0及以上版本(5.0、5.1、6.0、7.0等)的打开文件API
         */
        @SuppressWarnings("unused")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // Returning true tells the WebView this code will answer filePathCallback.
            // onActivityResult does that, through uploadImgFromSysPhotos or with null.
            WebActivity.this.openFileChooserCallBackAndroid5(webView, filePathCallback, fileChooserParams);
            return true;
        }
    }

    /**
     * Takes over every link the page follows, so that native login, app jumps and the extra
     * headers can be applied.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The method always returns true, so the WebView never loads a URL itself. Allowed
            // URLs are reloaded through Api.loadPage with headers.
            String url = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                url = request.getUrl().toString();
            } else {
                url = request.toString();
            }
            // Any other scheme is consumed and dropped. A "tel:" or "intent:" link, for example,
            // does nothing.
            if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("nordeza://")) {
                return true;
            }
            // Login and sign-up pages are replaced by the native LoginActivity. The web view stays
            // on its current page.
            if (url.contains("sample-host.example") && (url.contains("/user/login") || url.contains("/user/create") || url.contains("www.sample-host.example/user/login"))) {// 登录或注册页改为打开原生登录页
                view.stopLoading();
                Intent intent = new Intent(WebActivity.this, LoginActivity.class);
                startActivity(intent);
                return true;
            }
            // When the user is not logged in, this posts a sticky "autologin" event and closes the
            // screen. The sticky event is still delivered to a subscriber that registers later.
            if (url.contains("user/appLoginRedirect") && !WEApplication.isLogin) {
                view.stopLoading();
                EventBus.getDefault().postSticky(new MessageEvent("autologin"));
                finish();
                return true;
            }
            // A true result means LaunchUtils handled the URL itself, so the WebView only stops
            // loading.
            if (LaunchUtils.jump(WebActivity.this, url)) {
                view.stopLoading();
                return true;
            }
            Api.loadPage(view, url, headers, WebActivity.this);
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith("nordeza://")) {
                return true;
            }
            if (url.contains("sample-host.example") && (url.contains("/user/login") || url.contains("/user/create") || url.contains("www.sample-host.example/user/login"))) {// 登录或注册页改为打开原生登录页
                view.stopLoading();
                Intent intent = new Intent(WebActivity.this, LoginActivity.class);
                startActivity(intent);
                return true;
            }
            if (LaunchUtils.jump(WebActivity.this, url)) {
                view.stopLoading();
                return true;
            }
            Api.loadPage(view, url, headers, WebActivity.this);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        /**
         * 加载完才获取分享的信息
         *
         * @param view
         * @param url
         */
        @Override
        public void onPageFinished(WebView view, final String url) {
            if (web_view == null) {
                return;
            }
            // Runs only strictly above API 21. Both scripts return asynchronously, after
            // onPageFinished has already returned.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                web_view.evaluateJavascript("!document.getElementsByTagName('meta')['nordeza_sharable'] ? '1' : document.getElementsByTagName('meta')['nordeza_sharable'].content", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        if (s == null) {
                            url.contains("login");
                            return;
                        }
                        try {
                            if (s != null && s.contains("1")) {
                                url.contains("login");
                            }
                        } catch (NullPointerException e) {
                        }
                    }
                });
                // The page function's result arrives JSON-encoded, with its quotes escaped. The
                // substring from the first "{" to the first "}" is taken and the backslashes are
                // removed, so "{\"title\":\"A\"}" becomes {"title":"A"}. Only a flat object
                // survives this cut. Parse failures are swallowed and leave the previous values in
                // place.
                web_view.evaluateJavascript("javascript:getPageWXShareInfo()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        if (!TextUtils.isEmpty(s) && !"null".equals(s)) {
                            try {
                                String value = s.substring(s.indexOf("{"), s.indexOf("}") + 1);
                                Gson gson = new Gson();
                                ShareBean shareBean = gson.fromJson(value.replaceAll("\\\\", ""), ShareBean.class);
                                shareTitle = shareBean.getTitle();
                                shareDesc = shareBean.getContent();
                                shareImg = shareBean.getImgurl();
                                shareUrl = shareBean.getLink();
                            } catch (Exception e) {
                            }
                        }
                    }
                });
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Only the URL is reset here. Title, description and image keep their last values
            // until the next successful read of getPageWXShareInfo.
            WebActivity.this.shareUrl = url;
            super.onPageStarted(view, url, favicon);
        }

    }

    private void initWebview() {
        headers = new HashMap<String, String>();
        // The token is read once, at this point. A later login is seen only when initViews runs
        // again on "refresh".
        headers.put("Authorization", "App " + SPUtils.getInstance(this).getAuth_token());
        headers.put("gchannel", "nordeza");
        headers.put("macaddr", "00:00:00:00:00:00");
        webSettings = web_view.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBlockNetworkImage(false);
        // Every load goes to the network and ignores the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Remote debugging of page content is on only when the app was built as debuggable.
        web_view.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        web_view.requestFocus();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Devices below API 16 lack this setter at compile level, so it is looked up by
        // reflection. Any lookup or invoke failure is logged and the default is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            web_view.getSettings().setAllowUniversalAccessFromFileURLs(false);
        } else {
            try {
                Method m = web_view.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", new Class[]{
                        boolean.class
                });
                if (m != null) {
                    m.invoke(web_view.getSettings(), false);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets pages from other domains set cookies inside this WebView on API 21 and above.
            CookieManager.getInstance().setAcceptThirdPartyCookies(web_view, true);
        }
        web_view.setNetworkAvailable(true);
        String userAgentString = webSettings.getUserAgentString();
        // 登录令牌只放在发给本应用页面的 Authorization 头里，UA 会发给页面请求的每个站点
        String userAgent = userAgentString + " nordezaHD/ GKChannel/ " + "nordeza" + "/ ";
        web_view.getSettings().setUserAgentString(userAgent);
        // 只记录原始UA，不把登录令牌写进日志
        Log.i("mmmmmmmmm", userAgentString);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // First load, with the headers built above.
        Api.loadPage(web_view, webUrl, headers, this);
        // A long press on an image offers sharing or saving. The listener returns false, so the
        // WebView's own long-press handling still runs.
        web_view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                WebView.HitTestResult result = ((WebView) v).getHitTestResult();
                if (null == result)
                    return false;
                int type = result.getType();
                if (type == WebView.HitTestResult.IMAGE_TYPE) {
                    new AlertDialog.Builder(WebActivity.this).setItems(new String[]{"分享朋友", "保存图片"}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // Both choices need storage permission. When granted,
                                    // DownImgAsyncTask receives the image URL from the hit test
                                    // and a mode of "share" or "save". A denial does nothing.
                                    PermissionUtils.INSTANCE.externalStorage(WebActivity.this, () -> {
                                                        showLoading("在获取图片资源...");
                                                        // 开始执行异步线程
                                                        new ImageUtils.DownImgAsyncTask().execute(result.getExtra(), "share");
                                                        return null;
                                                    },
                                            () -> {
                                                return null;
                                            });
                                    break;
                                case 1:
                                    PermissionUtils.INSTANCE.externalStorage(WebActivity.this, () -> {
                                                        showLoading("正在保存图片...");
                                                        // 开始执行异步线程
                                                        new ImageUtils.DownImgAsyncTask().execute(result.getExtra(), "save");
                                                        return null;
                                                    },
                                            () -> {
                                                return null;
                                            });

                                    break;
                            }
                        }
                    }).show();
                }
                return false;
            }
        });

    }

    @JavascriptInterface
    public void share(String url, String title, String desc, String imgUrl, String fxrefer) {
        String shareurl = url + "?fxrefer=" + fxrefer;
        Share.getShare().initDialog(this, WebActivity.this,

                findViewById(R.id.view), shareurl, title, desc, imgUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (web_view.canGoBack())
                web_view.goBack();
            else
                finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @JavascriptInterface
    public void closeCurrentWebview(String string) {
        finish();
    }

    // 设置拿到的登录信息
    @JavascriptInterface
    public void setLoginInfo(String jsondata) {
        // The screen closes only when both status is 200 and data.code is "200". Destroy and
        // finish run on the UI thread because bridge calls arrive on another thread. Any other
        // payload is ignored.
        QQBean qqBean = new Gson().fromJson(jsondata, QQBean.class);
        if (qqBean != null && qqBean.getStatus() == 200 && qqBean.getData() != null && "200".equals(qqBean.getData().getCode())) {
            runOnUiThread(() -> {
                web_view.destroy();
                finish();
            });
        }
    }

    // js根据jsondata数值启动支付
    @JavascriptInterface
    public void startPay(String jsondata) {//调用支付
        if (jsondata.equals("")) {
            return;
        }
        final PayInfo pay = GsonUtils.fromJson(jsondata, PayInfo.class);
        if (pay.payType == null || pay.payParams == null) {
            return;
        }
        payonError = pay.onError;
        payonResult = pay.onResult;
        if (pay.payType.equals("Alipay")) {
            // payV2 blocks until the user finishes paying, so it runs on its own thread. Its
            // result map is handed to mHandler as an SDK_PAY_FLAG message.
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(WebActivity.this);
                    Map<String, String> result = alipay.payV2(pay.payParams.orderInfo, true);
                    Log.i("paymap", result.toString());
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else if (pay.payType.equals("Weixin")) {
            // The request is built from the page's parameters. The WeChat response later comes
            // back as a BaseResp through getEventBus.
            PayReq req = new PayReq();
            req.appId = pay.payParams.appid;
            req.partnerId = pay.payParams.partnerid;
            req.prepayId = pay.payParams.prepayid;
            req.nonceStr = pay.payParams.noncestr;
            req.timeStamp = pay.payParams.timestamp;
            req.packageValue = pay.payParams.packageValue;
            req.sign = pay.payParams.sign;
            api.sendReq(req);
        }
    }

    // js进行文件上传
    private ValueCallback<Uri> mUploadMessage;// 表单的数据信息
    /**
     * Only one of the two callbacks is expected to be pending at a time. Each is cleared after it
     * is answered, so the WebView can open a new chooser.
     */
    private ValueCallback<Uri[]> mValueCallback; // 表单的数据信息

    // 低版本系统的
    private void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        mUploadMessage = uploadMsg;
        goToPhotos();
    }

    // 5.0以上的
    boolean openFileChooserCallBackAndroid5(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        mValueCallback = filePathCallback;
        goToPhotos();
        return true;
    }

    /**
     * Both callback paths end here, so any file input opens the album image picker.
     */
    private void goToPhotos() {
        getImageFromAlbum();
    }

    private static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 102;

    // 从相册获取图片
    private void getImageFromAlbum() {
        // The result returns to onActivityResult under REQUEST_CODE_GETIMAGE_BYSDCARD.
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        startActivityForResult(i, REQUEST_CODE_GETIMAGE_BYSDCARD);
    }

    /**
     * webview下载文件
     */
    @JavascriptInterface
    public void fileDownload(String data) throws DbException {
        JsFileDownload fileDownload = GsonUtils.toObject(data, JsFileDownload.class);
        UiUtils.makeText(data, 8);
        if (!UiUtils.isEmpty(fileDownload.fileUrl)) {
            // The folder name and file name are joined with no separator. With base "/sdcard/",
            // name "a" and suffix ".pdf", the path is "/sdcard/大使文件目录a.pdf".
            String downLoadPath = ImageUtils.getSDCardPath() + "大使文件目录" + fileDownload.fileName + fileDownload.fileSuffixName;
            // A name such as "../../x" resolves outside the SD card path and is refused without
            // any message.
            if (!isInsideFolder(ImageUtils.getSDCardPath(), downLoadPath)) {
                return;
            }
            UiUtils.makeText("文件已添加下载，请您至缓存中心查看下载详情！", 8);
            DownloadFileManager.getInstance().startDownload(Uri.decode(fileDownload.fileUrl), fileDownload.fileName, fileDownload.fileSize, fileDownload.fileSuffixName,
                    downLoadPath, true, false, null);
        }
    }

    /**
     * Both paths are canonicalised so that ".." and links are resolved before comparing. The
     * separator added to the base stops "/sdcard" from matching "/sdcardX/f". A path equal to the
     * base, or any IOException, gives false.
     */
    private static boolean isInsideFolder(String base, String path) {
        try {
            String baseCanonical = new File(base).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = baseCanonical.endsWith(File.separator) ? baseCanonical : baseCanonical + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    @JavascriptInterface
    public void shareImageToSpecifyApp(String data) {
        if (UiUtils.isEmpty(data)) {
            return;
        }
        ShareImageBean shareImageBean = GsonUtils.toObject(data, ShareImageBean.class);
        if (shareImageBean == null || shareImageBean.imageUrl == null || shareImageBean.shareType == null) {
            return;
        }
        // Links are downloaded by DownImgAsyncTask in share mode, along with the share type and
        // content. Anything else is read as a data URI, and only the text after the first comma is
        // decoded, so "data:image/png;base64,iVBOR" yields "iVBOR". Without a comma, indexOf gives
        // -1 and the whole string is decoded.
        if (shareImageBean.imageUrl.startsWith("http") || shareImageBean.imageUrl.startsWith("https")) {
            PermissionUtils.INSTANCE.externalStorage(WebActivity.this, () -> {
                        showLoading("正在获取图片资源");
                        // 开始执行异步线程
                        new ImageUtils.DownImgAsyncTask().execute(shareImageBean.imageUrl, "share", shareImageBean.shareType, shareImageBean.shareContent);
                        return null;
                    },
                    () -> {
                        return null;
                    });
        } else {
            decodeImage(shareImageBean.imageUrl.substring(shareImageBean.imageUrl.indexOf(",") + 1), shareImageBean.imageName, shareImageBean.shareType, shareImageBean.shareContent);
        }

    }

    // 解码base64字符串
    public void decodeImage(String imageStr, String imageName, String shareType, String shareContent) {
        byte[] outPutStream;
        try {
            outPutStream = Base64.decode(imageStr, Base64.DEFAULT);
            Bitmap bmpout = BitmapFactory.decodeByteArray(outPutStream, 0, outPutStream.length);
            // 保存图片
            saveImageToGallery(imageName, bmpout, shareType, shareContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The write happens only after storage permission is granted. A denial drops the image.
     */
    public void saveImageToGallery(String imageName, Bitmap bmp, String shareType, String shareContent) {
        PermissionUtils.INSTANCE.externalStorage(WebActivity.this, () -> {
                    ImageUtils.saveBitmap(bmp, imageName, shareType, shareContent);
                    return null;
                },
                () -> {
                    return null;
                });

    }

    /**
     * 录音POST_RECORD_F 录音结束回调 RECORD_ERROR 录音失败回调
     *
     * @param event 录音事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event.WebBean event) {
        if ("post_record_f".equals(event.getType())) {
            AudioInputBean bean = GsonUtils.fromJson(event.getUrl(), AudioInputBean.class);
            if (bean.getTime() == 0) {
                return;
            }
            // 录音成功回调
            web_view.evaluateJavascript("javascript:" + voiceonSuccess + "({voiceUrl:'" + bean.getKey() + "',voiceLength:" + bean.getTime() + "})", value -> {
            });
        } else if ("record_error".equals(event.getType())) {
            // 录音失败回调
            web_view.evaluateJavascript("javascript:" + voiceonError + "('" + event.getUrl() + "')", value -> {
            });
        }
    }

    /**
     * Posted to the UI thread because callers include permission callbacks and bridge calls. A new
     * dialog is made every time.
     */
    public void showLoading(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading = new LoadingDialog(WebActivity.this, text);
                loading.show();
            }
        });
    }

    public void hideLoading() {
        if (loading != null && loading.isShowing()) {
            loading.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_tv:
            case R.id.iv_back:
                if (web_view.canGoBack()) {
                    web_view.goBack();
                }
                finish();
                break;
            case R.id.iv_right_1:
                // Fallback image used when no page has supplied one.
                if (shareImg == null) {
                    shareImg = "http://account.sample-host.example/avater/921302";
                }
                // The read is asynchronous. The dialog below is built at once from the current
                // fields, and this result updates them only afterwards, for the next tap. The URL
                // falls back to webUrl and the title to pagetitle.
                web_view.evaluateJavascript("javascript:getPageWXShareInfo()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        if (!TextUtils.isEmpty(s) && !"null".equals(s)) {
                            try {
                                String value = s.substring(s.indexOf("{"), s.indexOf("}") + 1);
                                Gson gson = new Gson();
                                ShareBean shareBean = gson.fromJson(value.replaceAll("\\\\", ""), ShareBean.class);
                                shareTitle = shareBean.getTitle();
                                shareDesc = shareBean.getContent();
                                shareImg = shareBean.getImgurl();
                                shareUrl = shareBean.getLink();
                            } catch (Exception e) {
                            }
                        }
                    }
                });
                Share.getShare().initDialog(this, WebActivity.this,
                        view.findViewById(R.id.view), TextUtils.isEmpty(shareUrl) ? webUrl : shareUrl, TextUtils.isEmpty(shareTitle) ? pagetitle : shareTitle, shareDesc, shareImg);
                break;
            case R.id.tv_close:
                finish();
                break;
        }
    }

    // js录音
    @JavascriptInterface
    public void inputVoice(String voiceJson) {
        LogUtil.e("inputVoice : " + voiceJson.toString());
        if (isFastClick()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final InputVoice inputVoice = GsonUtils.fromJson(voiceJson, InputVoice.class);
                voiceonSuccess = inputVoice.onSuccess;
                voiceonError = inputVoice.onError;
                if (inputVoice.uploadbucket != null && !"".equals(inputVoice.uploadbucket)) {
                    Constants.Companion.setTIKUUPLOADBUCKET(inputVoice.uploadbucket);
                }
                if (inputVoice.bucketdomain != null && !"".equals(inputVoice.bucketdomain)) {
                    Constants.Companion.setTIKUBUCKETDOMAIN(inputVoice.bucketdomain);
                }
                if (inputVoice.bucketkey != null && !"".equals(inputVoice.bucketkey)) {
                    Constants.Companion.setTIKUBUCKETKEY(inputVoice.bucketkey);
                }

                // Recording starts only once the page has a URL, because the cookie passed to
                // RecordVoiceActivity is taken for that URL. After all permissions are granted,
                // results come back through onMessageEvent.
                if (web_view != null && web_view.getUrl() != null && !web_view.getUrl().isEmpty()) {
                    PermissionUtils.INSTANCE.launchAllPermissions(WebActivity.this, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            Intent intent = new Intent(WebActivity.this, RecordVoiceActivity.class);
                            intent.putExtra("voiceLengthLimit", inputVoice.voiceLengthLimit);
                            intent.putExtra("cookie", GkWebUtil.INSTANCE.uploadCookie(web_view.getUrl()));
                            WebActivity.this.startActivity(intent);
                            return null;
                        }
                    }, () -> null);


                }
            }
        });
    }

    //文件上传
    @JavascriptInterface
    public void inputFile(String fileJson) {
        // Stores the callback names, type list and count limit for the picker result and upload
        // reports. Non-empty bucket values replace the shared upload settings.
        final InputFile input = GsonUtils.fromJson(fileJson, InputFile.class);
        fileonSelected = input.onSelected;
        fileonUploading = input.onUploading;
        fileonUploadComplete = input.onUploadComplete;
        fileonError = input.onError;
        fileTypes = input.fileTypes;
        fileslimitNumber = input.filesLimit;
        if (input.uploadbucket != null && !"".equalsIgnoreCase(input.uploadbucket)) {
            Constants.Companion.setTIKUUPLOADBUCKET(input.uploadbucket);
        }
        if (input.bucketdomain != null && !"".equalsIgnoreCase(input.bucketdomain)) {
            Constants.Companion.setTIKUBUCKETDOMAIN(input.bucketdomain);
        }
        if (input.bucketkey != null && !"".equalsIgnoreCase(input.bucketkey)) {
            Constants.Companion.setTIKUBUCKETKEY(input.bucketkey);
        }
        // A picker opens only when exactly one category is given, either "file" or "photo". Two
        // categories, or any other value, do nothing.
        if (input.fileCategory != null && input.fileCategory.size() > 0 && input.fileCategory.size() == 1) {
            if ("file".equals(input.fileCategory.get(0))) {
                getFilesFromSelector();
            } else if ("photo".equals(input.fileCategory.get(0))) {
                getImageFromSelector();
            }
        }
    }

    private void getFilesFromSelector() {
        Intent intent = new Intent(WebActivity.this, NormalFilePickActivity.class);
        intent.putExtra("MaxNumber", fileslimitNumber);
        // Image extensions are removed only where a comma follows them: "png,pdf,doc" becomes
        // ["pdf","doc"], but "pdf,png" keeps "png". fileTypes must be non-null here.
        if (fileTypes.contains("png,"))
            fileTypes = fileTypes.replace("png,", "");
        if (fileTypes.contains("jpg,"))
            fileTypes = fileTypes.replace("jpg,", "");
        if (fileTypes.contains("jpeg,"))
            fileTypes = fileTypes.replace("jpeg,", "");
        if (fileTypes.contains("gif,"))
            fileTypes = fileTypes.replace("gif,", "");
        String[] fileTypeString = fileTypes.split(",");
        intent.putExtra("Suffix", fileTypeString);
        startActivityForResult(intent, 1024);
    }

    private void getImageFromSelector() {
        // Camera permission is needed first because the picker offers the camera. The result
        // returns under request code 256.
        PermissionUtils.INSTANCE.launchCamera(this,
                () -> {
                    Intent intent1 = new Intent(WebActivity.this, ImagePickActivity.class);
                    intent1.putExtra("IsNeedCamera", true);
                    intent1.putExtra("MaxNumber", fileslimitNumber);
                    startActivityForResult(intent1, 256);
                    return null;
                },
                () -> null);

    }

    /**
     * 打开课程视频，目前只记录日志
     *
     * @param jsonString
     */
    @JavascriptInterface
    public void openCourseVideo(String jsonString) {
        LogUtil.e("openCourseVideo  :" + jsonString);
    }

    /**
     * Sticky subscriber on the posting thread, so it also receives events posted before
     * registration. "refresh" rebuilds the whole screen.
     */
    @Subscribe(sticky = true)
    public void getEventBus(Object msg) {
        if (msg.equals("refresh")) {
            initViews();
        } else if (msg instanceof BaseResp) {
            final BaseResp baseResp = (BaseResp) msg;
            // A WeChat response is reported only after startPay has stored a result callback.
            // ERR_OK goes to payonResult, and any other code goes to payonError.
            if (payonResult != null && !payonResult.equals("")) {
                //成功
                if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            web_view.evaluateJavascript("javascript:" + payonResult + "('" + GsonUtils.toJson(baseResp) + "')", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                }
                            });
                        }
                    });
                } else {
                    //失败
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            web_view.evaluateJavascript("javascript:" + payonError + "('" + GsonUtils.toJson(baseResp) + "')", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == REQUEST_CODE_GETIMAGE_BYSDCARD && resultCode == RESULT_OK) {
            if (intent != null && intent.getData() != null) {
                uploadImgFromSysPhotos(intent.getData());
            } else {
                UiUtils.makeText("照片获取失败", 8);
                uploadImgFromSysPhotos(null);
            }
        } else if ((requestCode == 1024 || requestCode == 256) && resultCode == RESULT_OK) {
            // The pickers of inputFile: the chosen files go up as in MainActivity.
            ArrayList<BaseFile> files = intent.getParcelableArrayListExtra(requestCode == 1024 ? "ResultPickFILE" : "ResultPickImage");
            if (files != null && !files.isEmpty()) {
                uploadFile(files);
            }
        } else {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
            if (mValueCallback != null) {
                mValueCallback.onReceiveValue(null);
                mValueCallback = null;
            }
        }
    }

    /** Tells the page the picked files, then uploads the first one; refreshList reports its progress. */
    private void uploadFile(ArrayList<BaseFile> fileList) {
        // Builds a JS array literal from every picked file, each name with its suffix appended.
        // Two files give "([{filename:'a',filesize:10},{filename:'b',filesize:20}])", appended to
        // the fileonSelected name.
        StringBuilder sb = new StringBuilder("([");
        for (int i = 0; i < fileList.size(); i++) {
            BaseFile file = fileList.get(i);
            file.setName(file.getName() + RequestFileQINiu.suffix(file.getPath()));
            sb.append(i == 0 ? "" : ",").append("{filename:'").append(file.getName()).append("',filesize:").append(file.getSize()).append("}");
        }
        web_view.evaluateJavascript(StringWebUtils.wrapJs("javascript:" + fileonSelected + sb + "])"), null);
        // The upload of the first file starts here, under the user id. Progress at 0 is reported
        // at once, and later stages arrive in refreshList.
        new RequestFileQINiu().getToken(fileList.get(0), SPUtils.getInstance(this).getUserId());
        web_view.evaluateJavascript(StringWebUtils.wrapJs("javascript:" + fileonUploading + "({filename:'" + fileList.get(0).getName() + "',proc:0})"), null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshList(EventCenter eventCenter) {
        if ("ierror".equals(eventCenter.getEventCode())) {
            web_view.evaluateJavascript(StringWebUtils.wrapJs("javascript:" + fileonError + "('" + eventCenter.getData() + "')"), null);
        } else if ("progress_tiku".equals(eventCenter.getEventCode()) && eventCenter.getData() instanceof BaseFile) {
            BaseFile file = (BaseFile) eventCenter.getData();
            web_view.evaluateJavascript(StringWebUtils.wrapJs("javascript:" + fileonUploading + "({filename:'" + file.getName() + "',proc:" + file.getPercent() * 100.0 + "})"), null);
        } else if ("post_ihash".equals(eventCenter.getEventCode())) {
            FileInfoBean bean = (FileInfoBean) eventCenter.getData();
            web_view.evaluateJavascript(StringWebUtils.wrapJs("javascript:" + fileonUploadComplete + "({filename:'" + bean.getFilename() + "',fileurl:'" + bean.getFileurl() + "',filesize:" + bean.getFilesize() + "})"), null);
        }
    }

    /**
     * A null Uri tells the WebView that no file was chosen. The old single-Uri callback receives
     * the Uri as it is, while the newer one receives a one-element array.
     */
    private void uploadImgFromSysPhotos(Uri uri) {
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(uri);
            mUploadMessage = null;
        } else if (mValueCallback != null) {
            Uri[] results = new Uri[1];
            if (uri != null) {
                results[0] = uri;
                if (results[0] != null) {
                    mValueCallback.onReceiveValue(results);
                }
            } else {
                mValueCallback.onReceiveValue(null);
            }
            mValueCallback = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
}
