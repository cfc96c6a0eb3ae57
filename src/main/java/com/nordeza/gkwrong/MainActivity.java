/*
 * Hosts a WebView page and exposes this activity to it as the JavaScript object JsBridgeApp, so
 * the page can ask the app to pay, share, download, play audio, record voice and pick and upload
 * files or photos. Most bridge calls first store the names of the page's JS callback functions in
 * fields such as payonResult, voiceonSuccess or fileonSelected. Results that arrive later, from
 * the pay Handler, EventBus events, activity results or media completion, are sent back by
 * evaluating "javascript:" plus a stored name plus arguments. A bridge call must therefore come
 * before its result, and a second call replaces the names the first one stored. Link navigation
 * goes through MyWebViewClient, while fullscreen video and file choosers go through
 * MyWebChromeClient.
 */
package com.nordeza.gkwrong;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.ToastUtils;
import com.nordeza.gkwrong.AlipayUtil.PayInfo;
import com.nordeza.gkwrong.AlipayUtil.PayResult;
import com.nordeza.gkwrong.cuotibensdk.GKWrongquestionDataFactory;
import com.nordeza.gkwrong.cuotibensdk.model.InputFile;
import com.nordeza.gkwrong.cuotibensdk.model.InputVoice;
import com.nordeza.gkwrong.cuotibensdk.ui.tackcamera.TakePhotoActivity;
import com.nordeza.gkwrong.cuotibensdk.utils.LogUtilH;
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils;
import com.nordeza.gkwrong.downloadFile.DownloadFileManager;
import com.nordeza.gkwrong.permission.go.PermissionUtils;
import com.nordeza.gkwrong.pojo.EventCenter;
import com.nordeza.gkwrong.pojo.FileInfoBean;
import com.nordeza.gkwrong.pojo.JsFileDownload;
import com.nordeza.gkwrong.pojo.JsShare;
import com.nordeza.gkwrong.pojo.PlayAudio;
import com.nordeza.gkwrong.pojo.ShareBean;
import com.nordeza.gkwrong.pojo.ShareImageBean;
import com.nordeza.gkwrong.record.AudioInputBean;
import com.nordeza.gkwrong.record.Event;
import com.nordeza.gkwrong.record.GkWebUtil;
import com.nordeza.gkwrong.record.RecordVoiceActivity;
import com.nordeza.gkwrong.utils.Api;
import com.nordeza.gkwrong.utils.AudioRecorderUtils;
import com.nordeza.gkwrong.utils.GsonUtils;
import com.nordeza.gkwrong.utils.ImageUtils;
import com.nordeza.gkwrong.utils.LaunchUtils;
import com.nordeza.gkwrong.utils.LogUtil;
import com.nordeza.gkwrong.utils.MediaPlayerUtil;
import com.nordeza.gkwrong.utils.RequestFileQINiu;
import com.nordeza.gkwrong.utils.StrUtils;
import com.nordeza.gkwrong.utils.StringWebUtils;
import com.nordeza.gkwrong.utils.UiUtils;
import com.nordeza.gkwrong.view.LoadingDialog;
import com.nordeza.gkwrong.view.ProgressWebView;
import com.nordeza.gkwrong.view.Share;
import com.nordeza.gkwrong.view.popup.SelectPopup;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vincent.filepicker.activity.ImagePickActivity;
import com.vincent.filepicker.activity.NormalFilePickActivity;
import com.vincent.filepicker.filter.entity.BaseFile;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.ex.DbException;

/**
 * Also serves as the click listener for the title-bar views registered in initViews; onClick
 * dispatches on the view id.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private ImageView tv_close;
    private ProgressWebView web_view;
    private WebSettings webSettings;
    /**
     * Static so that the static uploadShareResult can reach a page without an instance; initViews
     * assigns it, so it always points at the WebView of the instance that ran initViews last,
     * including pages opened by navigateWebPage.
     */
    private static ProgressWebView shareWebView;
    private TextView tv_back;
    private TextView tv_title;
    private RelativeLayout iv_back;
    private TextView tv_rigth_1;
    private View view;
    String pagetitle;
    private String shareTitle;
    private String shareDesc;
    private String shareImg;
    private String shareUrl;
    /**
     * Assigned in onCreate after initViews; refreshList, uploadFile and the share dialogs run
     * through it, so they act on the most recently created instance.
     */
    public static Activity mActivity;
    /**
     * Sent with the first load and with every link routed through Api.loadPage; it is built from
     * stored token values inside initViews, so a changed token only reaches requests after
     * initViews runs again.
     */
    HashMap<String, String> headers;

    /**
     * Shared fill-parent params, used both to place the video view inside its holder and to place
     * the holder over the decor view.
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Non-null exactly while a fullscreen custom view is showing; showCustomView and
     * hideCustomView use it as their guard.
     */
    private View customView;
    private FrameLayout fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Legacy single-Uri chooser callback; at most one of this and mValueCallback is set per
     * chooser request, and each is cleared after it has been answered once.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mValueCallback;
    private SelectPopup selectPopup;
    private IWXAPI api;
    /**
     * Starts as Api.APP_HOME, is replaced by the token login URL in initViews, and serves as the
     * fallback share link in onClick.
     */
    private String webUrl = Api.APP_HOME;
    public static LoadingDialog loading;
    private long firstTime;
    //callBack
    String playAudioSuccess;
    /**
     * Pay callback names set by startPay and read both by mHandler (Alipay) and by
     * getEventBus(BaseResp) (WeChat).
     */
    String payonError;
    String payonResult;
    AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initViews starts loading the page, so the bridge and headers are ready before mActivity
        // and the recorder are assigned.
        initViews();
        mActivity = this;
        mRecorderUtils = new AudioRecorderUtils();
        // Read by getCurrentVolume; onDestroy sets it back to null.
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
    }

    private AudioRecorderUtils mRecorderUtils;

    /**
     * Also re-run when a sticky "refresh" string event arrives, which rebuilds headers, reloads
     * the login URL, re-registers the WeChat API and re-attaches every listener.
     */
    public void  initViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Dark status-bar icons are only available from API 23, hence the version check.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//设置状态栏中字体及图标颜色
        }
        tv_rigth_1 = findViewById(R.id.tv_rigth_1);
        tv_close = findViewById(R.id.tv_close);
        tv_title = findViewById(R.id.tv_title);
        tv_back = findViewById(R.id.back_tv);
        tv_back.setVisibility(View.VISIBLE);
        iv_back = findViewById(R.id.iv_back);
        web_view = findViewById(R.id.web_view);
        view = findViewById(R.id.view);
        web_view.setWebChromeClient(new MyWebChromeClient());
        web_view.setWebViewClient(new MyWebViewClient());
        headers = new HashMap<>();
        // Both values come from SPUtils, so a user who is not logged in sends whatever those
        // getters return for missing keys.
        headers.put("sdk-token", SPUtils.getInstance(this).getString("cuoti_sdk_token"));
        headers.put("Authorization", "App " + SPUtils.getInstance(this).getAuth_token());
        //WebView的设置⬇️
        webSettings = web_view.getSettings();
        webSettings.setDomStorageEnabled(true);//设置开启DOM存储

        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBlockNetworkImage(false);
        //启用网络图片访问
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//设置缓存模式：不使用缓存
        webSettings.setJavaScriptEnabled(true);//   开启JavaScript支持。
        webSettings.setDatabaseEnabled(true);//启用数据库
        webSettings.setBuiltInZoomControls(false);//不显示内置缩放控件
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // Remote WebView debugging is turned on only when the app's flags include FLAG_DEBUGGABLE;
        // the bit test yields false for release builds.
        ProgressWebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // The setter exists from API 16; below that it is looked up by reflection, and any lookup
        // or call failure is only printed, leaving the WebView default in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            web_view.getSettings().setAllowUniversalAccessFromFileURLs(false);
        } else {
            try {
                Method m = web_view.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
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
        String currentUA = webSettings.getUserAgentString();
        // Appends the channel, fixed app tags and the version name to the stock user agent, so the
        // page can tell it is running inside this app.
        web_view.getSettings().setUserAgentString(currentUA + SPUtils.getChannel(this) + "nordeza/ " + "nordezaCuotiben/ " + "nordezaSDKModule/" + SPUtils.getVersionName(this) + " ");
        // Makes every @JavascriptInterface method of this activity callable from page script as
        // JsBridgeApp.method(...); these calls run on a WebView background thread, which is why
        // many of them post their view work with runOnUiThread.
        web_view.addJavascriptInterface(this, "JsBridgeApp");
        ProgressWebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        web_view.requestFocus();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(web_view, true);
        }
        // The target page from the "url" extra is passed through Uri.encode so its own query stays
        // inside the url parameter; for example "page?a=1" is sent as "page%3Fa%3D1".
        webUrl = "https://account.edu-app.example/loginfromapptoken?token=" + SPUtils.getInstance(this).getString("cuoti_sdk_token") + "&userId=" + SPUtils.getInstance(this).getString("cuoti_user_id") + "&url=" + Uri.encode(getIntent().getStringExtra("url"));
        web_view.loadUrl(webUrl, headers);
        shareWebView = web_view;
        iv_back.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        tv_title.setOnClickListener(this);
        tv_rigth_1.setOnClickListener(this);
        // The WeChat API must be created and registered before startPay can send a PayReq through
        // it.
        api = WXAPIFactory.createWXAPI(this, WEApplication._WX_APP_ID);
        api.registerApp(WEApplication._WX_APP_ID);
        tv_close.setOnClickListener(this);
        // Long-pressing an image offers a two-item dialog; the returned false lets the WebView's
        // default long-press handling continue.
        web_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // For IMAGE_TYPE hits, getExtra() holds the image's source URL, which the dialog
                // items pass to the download task.
                WebView.HitTestResult result = ((WebView) view).getHitTestResult();
                if (null == result)
                    return false;
                int type = result.getType();
                if (type == WebView.HitTestResult.IMAGE_TYPE) {
                    //添加响应图片内容操作
                    new AlertDialog.Builder(MainActivity.this).setItems(new String[]{"分享朋友", "保存图片"},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0: {
                                            // Each permission helper takes a granted lambda and a
                                            // second lambda; both return null to satisfy Kotlin's
                                            // Unit-returning Function0, and the second does
                                            // nothing here.
                                            PermissionUtils.INSTANCE.externalStorage(MainActivity.this, () -> {
                                                showLoading("在获取图片资源...");
                                                // The task receives the image URL and a mode string,
                                                // "share" for item 0 and "save" for item 1; the
                                                // loading dialog is shown first.
                                                new ImageUtils.DownImgAsyncTask().execute(result.getExtra(), "share");
                                                return null;
                                            }, () -> {
                                                return null;
                                            });
                                            break;
                                        }
                                        case 1: {
                                            PermissionUtils.INSTANCE.externalStorage(MainActivity.this, () -> {
                                                showLoading("正在保存图片...");
                                                new ImageUtils.DownImgAsyncTask().execute(result.getExtra(), "save");
                                                return null;
                                            }, () -> {
                                                return null;
                                            });
                                            break;
                                        }
                                    }
                                }
                            }).show();
                }
                return false;
            }
        });
        // Marks the app as logged in once the authenticated page load has been started.
        WEApplication.isLogin = true;
    }

    @JavascriptInterface
    public void closeCurrentWebview(String callback) {
        killmyself();
    }

    /**
     * The JSON is parsed inside the UI-thread runnable; a malformed string or a non-integer flag
     * is caught and printed, leaving the buttons as they were.
     */
    @JavascriptInterface
    public void setUIOptions(String webUi) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(webUi);
                    if (jsonObject.has("hiddenclosebutton")) {
                        if ((jsonObject.getInt("hiddenclosebutton")) == 1) {
                            tv_close.setVisibility(View.VISIBLE);
                        } else {
                            tv_close.setVisibility(View.VISIBLE);
                        }
                    }
                    if (jsonObject.has("hiddenbackbutton")) {
                        if ((jsonObject.getInt("hiddenbackbutton")) == 1) {
                            iv_back.setVisibility(View.VISIBLE);
                        } else {
                            iv_back.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Stores the completion callback name before playback, registers onCompletionListener with
     * MediaPlayerUtil, then plays the named local audio.
     */
    @JavascriptInterface
    public void playAudio(String playAudio) {
        PlayAudio p = GsonUtils.toObject(playAudio, PlayAudio.class);
        playAudioSuccess = p.onSuccess;
        MediaPlayerUtil.getInstance(onCompletionListener);
        MediaPlayerUtil.playLocal(this, p.name, p.uri);
    }

    /**
     * Opens a new MainActivity, which repeats the token login with this url as its target; JSON
     * without a "url" key does nothing, and malformed JSON throws JSONException back toward the
     * caller.
     */
    @JavascriptInterface
    public void navigateWebPage(String url) throws JSONException {
        JSONObject jsonObject = new JSONObject(url);
        if (jsonObject.has("url")) {
            Bundle bundle = new Bundle();
            bundle.putString("url", jsonObject.get("url").toString());
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtras(bundle);
            UiUtils.startActivity(this, intent);
        }
    }

    /**
     * An empty string is skipped; otherwise the JSON's url, title, des and imageUrl fill the share
     * dialog.
     */
    @JavascriptInterface
    public void webShare(String shareUrl) {
        if (!shareUrl.equals("")) {
            JsShare shareBean = GsonUtils.fromJson(shareUrl, JsShare.class);
            Share.getShare().initDialog(this, this, view.findViewById(R.id.view), shareBean.url, shareBean.title, shareBean.des, shareBean.imageUrl);
        }
    }

    /**
     * Adds the referrer as a query parameter with the right separator: url "p?x=1" with refer "r"
     * becomes "p?x=1&fxrefer=r", while "p" becomes "p?fxrefer=r". The result also overwrites the
     * shareUrl field.
     */
    @JavascriptInterface
    public void share(String url, String title, String des, String imgUrl, String refer) {
        if (url.contains("?")) {
            shareUrl = url + "&fxrefer=" + refer;
        } else {
            shareUrl = url + "?fxrefer=" + refer;
        }
//页面内容的分享

        Share.getShare().initDialog(this, this, findViewById(R.id.view), shareUrl, title, des, imgUrl);
    }

    /**
     * Returns the current music-stream volume on the device's own scale, not a percentage.
     */
    @JavascriptInterface
    public int getCurrentVolume() {
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Only logs the payload; no callback is triggered.
     */
    @JavascriptInterface
    public void onAppPayResult(String payinfo) {
        LogUtil.i("onAppPayResult payinfo:" + payinfo);
    }

    /**
     * An empty string returns early, and nothing happens unless both payType and payParams are
     * present. The callback names are saved before dispatch because results come back
     * asynchronously. "Alipay" runs PayTask.payV2 on a new thread, since that call blocks until
     * the payment UI finishes, and hands the result map to mHandler. "Weixin" copies the
     * server-signed fields into a PayReq and sends it; its response comes back as a BaseResp
     * through getEventBus. Any other payType is ignored.
     */
    @JavascriptInterface
    public void startPay(String payinfo) {
        LogUtil.i("startPay payinfo:" + payinfo);
        if (payinfo.equals(""))
            return;
        PayInfo pay = GsonUtils.fromJson(payinfo, PayInfo.class);
        if (pay.payType != null && pay.payParams != null) {
            payonError = pay.onError;
            payonResult = pay.onResult;
            if (pay.payType.equals("Alipay")) {
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(MainActivity.this);
                        Map<String, String> result = alipay.payV2(pay.payParams.orderInfo,
                                true);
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
    }

    /**
     * Message code that marks an Alipay result map in mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created while the activity is being constructed on the main thread, so it is bound to the
     * main looper and handleMessage already runs on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息
                    // The status is compared below, and the whole PayResult is serialized into the
                    // single-quoted string argument of the chosen page callback.
                    String resultStatus = payResult.getResultStatus();
                    final String jsonResp = GsonUtils.toJson(payResult);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                web_view.evaluateJavascript("javascript:" + payonResult + "('" + jsonResp + "')", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String value) {
                                    }
                                });
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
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
                default:
                    break;
            }
        }
    };


    /**
     * acceptType is ignored; every legacy chooser request opens the image album.
     */
    private void openFileChooserCallBack(android.webkit.ValueCallback<Uri> uploadMsg, String acceptType) {
        mUploadMessage = uploadMsg;
        goToPhotos();
    }

    /**
     * Returning true tells the WebView that the app now owns filePathCallback and will answer it,
     * which onActivityResult does for both the picked and the cancelled case.
     */
    boolean openFileChooserCallBackAndroid5(WebView webView, android.webkit.ValueCallback<Uri[]> uploadMsg,
                                            WebChromeClient.FileChooserParams fileChooserParams) {
        mValueCallback = uploadMsg;
        goToPhotos();
        return true;
    }

    private void goToPhotos() {
        getImageFromAlbum();
    }

    /**
     * Request code 102 is matched in onActivityResult, which hands the picked Uri back to
     * whichever chooser callback is pending.
     */
    private void getImageFromAlbum() {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        startActivityForResult(i, 102);
    }

    /**
     * Requires a non-empty fileUrl and file names that pass isPlainFileName. The save path is the
     * SD card path, a fixed folder name, the file name and its suffix joined directly, so the
     * suffix must carry its own dot if one is wanted. The URL is decoded with Uri.decode before
     * the download is queued.
     */
    @JavascriptInterface
    public void fileDownload(String fileInfoJson) throws DbException {
        JsFileDownload fileInfoBean = GsonUtils.toObject(fileInfoJson, JsFileDownload.class);
        UiUtils.makeText(fileInfoJson, 8);
        if (!UiUtils.isEmpty(fileInfoBean.fileUrl)) {
            if (!isPlainFileName(fileInfoBean.fileName) || !isPlainFileName(fileInfoBean.fileSuffixName)) {
                return;
            }
            String savePath = ImageUtils.getSDCardPath() + "大使文件目录" + fileInfoBean.fileName + fileInfoBean.fileSuffixName;
            UiUtils.makeText("文件已添加下载，请您至缓存中心查看下载详情！", 8);
            DownloadFileManager.getInstance().startDownload(Uri.decode(fileInfoBean.fileUrl), fileInfoBean.fileName, fileInfoBean.fileSize,
                    fileInfoBean.fileSuffixName, savePath, true, false, null);
        }
    }

    /**
     * Null counts as plain; otherwise a slash or a NUL character rejects the name, so "report"
     * passes and "a/b" fails, which keeps the joined save path inside the download folder.
     */
    private static boolean isPlainFileName(String name) {
        return name == null || (name.indexOf('/') < 0 && name.indexOf('\0') < 0);
    }

    /**
     * Forwards the raw event string unchanged to the SDK listener registered with
     * GKWrongquestionDataFactory.
     */
    @JavascriptInterface
    public void sendNordezaSdkEvent(String event) {
        GKWrongquestionDataFactory.getInstance().notifyGKWrongquestionSdkListener(event);
    }

    /**
     * Opens the camera screen only through the camera-permission helper; the refusal lambda does
     * nothing.
     */
    @JavascriptInterface
    public void uploadWrongQuestion() {
        PermissionUtils.INSTANCE.launchCamera(this, () -> {
            Intent intent = new Intent(this, TakePhotoActivity.class);
            startActivity(intent);
            return null;
        }, () -> {
            return null;
        });
    }

    /**
     * 分享图片到指定应用
     * share_image_to_specify_app
     */
    @JavascriptInterface
    public void shareImageToSpecifyApp(String message) {
        // Needs a non-empty message with imageUrl and shareType. An http or https URL is
        // downloaded and shared with the share type and content. Any other value is treated as a
        // data URI, and the text after the first comma is decoded as Base64, so
        // "data:image/png;base64,AAAA" yields "AAAA"; with no comma, indexOf returns -1 and the
        // whole string is decoded.
        if (!UiUtils.isEmpty(message)) {
            ShareImageBean info = GsonUtils.toObject(message, ShareImageBean.class);
            if (info != null && info.imageUrl != null && info.shareType != null) {
                if (info.imageUrl.startsWith("http") || info.imageUrl.startsWith("https")) {
                    PermissionUtils.INSTANCE.externalStorage(this, () -> {
                        showLoading("正在获取图片资源");
                        new ImageUtils.DownImgAsyncTask().execute(info.imageUrl, "share", info.shareType, info.shareContent);
                        return null;
                    }, () -> {
                        return null;
                    });
                } else {
                    String bitmapBase64 = info.imageUrl.substring(info.imageUrl.indexOf(",") + 1);
                    decodeImage(bitmapBase64, info.imageName, info.shareType, info.shareContent);
                }
            }
        }
    }


    /**
     * Any failure, such as invalid Base64, is caught and printed, and nothing is saved.
     */
    public void decodeImage(String bitmapBase64, String imagePath, String shareType, String shareContent) {
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(bitmapBase64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
            saveImageToGallery(imagePath, bitmap, shareType, shareContent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writing the bitmap happens only after the storage permission callback runs; the share type
     * and content are passed on to ImageUtils.saveBitmap.
     */
    public void saveImageToGallery(String name, Bitmap bmp, String shareType, String shareContent) {
        PermissionUtils.INSTANCE.externalStorage(this,()->{
            ImageUtils.saveBitmap(bmp, name, shareType, shareContent);
            return null;
        },()->{
            return null;
        });
    }

    /**
     * 显示加载可选中
     */
    public void showLoading(String s) {
        // Each call creates a new dialog and replaces the static reference, so after two calls
        // without a hide, hideLoading can only dismiss the newer dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loading = new LoadingDialog(MainActivity.this, s);
                loading.show();
            }
        });
    }

    /**
     * 隐藏加载  选中
     */
    public void hideLoading() {
        // Touches the dialog directly rather than posting, so it should be called from the UI
        // thread.
        if (loading != null && loading.isShowing())
            loading.dismiss();
    }


    /**
     * Both shouldOverrideUrlLoading overloads return true in every branch, so the WebView never
     * loads a link on its own. Only http, https and nordeza schemes are acted on; other schemes
     * are silently dropped. Login or create pages on the account host open LoginActivity, links
     * that LaunchUtils.jump accepts are handled by that method, and everything else is reloaded
     * through Api.loadPage with the auth headers.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                url = request.getUrl().toString();
            } else {
                url = request.toString();
            }
            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("nordeza://")) {
                // Plain substring matching, so any URL that contains the host text and either path
                // text anywhere counts as a login page.
                if (url.contains("edu-app.example") && (url.contains("/user/login") || url.contains("/user/create") || url.contains("www.edu-app.example/user/login"))) {
                    // Only this overload removes the stored "mobile" value before sending the user
                    // to LoginActivity; the String overload below goes to login without removing
                    // it.
                    SPUtils.getInstance(MainActivity.this).remove("mobile");
                    view.stopLoading();
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                    return true;
                } else if (LaunchUtils.jump(MainActivity.this, url)) {
                    view.stopLoading();
                    return true;
                }
                Api.loadPage(view, url, headers, MainActivity.this);
                return true;
            } else {
                return true;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("nordeza://")) {

                if (url.contains("edu-app.example") && (url.contains("/user/login") || url.contains("/user/create") || url.contains("www.edu-app.example/user/login"))) {

                    view.stopLoading();
                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(intent);
                    return true;
                } else if (LaunchUtils.jump(MainActivity.this, url)) {
                    view.stopLoading();
                    return true;
                }
                Api.loadPage(view, url, headers, MainActivity.this);
                return true;
            } else {
                return true;
            }
        }


        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The page can finish after the view field is gone, so nothing is evaluated then.
            if (web_view == null) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    // Runs from API 22 up and reads the content of the meta tag with that name;
                    // the JSON-encoded result is passed to showPrint, which turns the print button
                    // on or off for this page.
                    web_view.evaluateJavascript("document.getElementsByTagName('meta')['nordeza_showprintbutton'].content", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            showPrint(value);
                        }
                    });
                }
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Every page start replaces shareUrl with the new page's URL, discarding values set
            // earlier by share() or the share button.
            shareUrl = url;
            super.onPageStarted(view, url, favicon);
        }
    }

    private void showPrint(String value) {
        // The value arrives JSON-encoded, so content 1 comes back as "\"1\""; any value containing
        // the character 1 shows the print button, including "10", and null or anything else hides
        // it.
        if (value != null && value.contains("1"))
            tv_rigth_1.setVisibility(View.VISIBLE);
        else
            tv_rigth_1.setVisibility(View.GONE);
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public View getVideoLoadingProgressView() {
            FrameLayout frameLayout = new FrameLayout(MainActivity.this);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return frameLayout;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            showCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            hideCustomView();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; any lower value makes it visible again and sets its
            // progress, so a new page load brings it back.
            if (newProgress == 100) {
                // 网页加载完成
                if (web_view != null && web_view.getProgressbar() != null) {
                    web_view.getProgressbar().setVisibility(View.GONE);
                }
            } else {
                // 加载中

                if (web_view != null && web_view.getProgressbar() != null) {
                    if (web_view.getProgressbar() != null && web_view.getProgressbar().getVisibility() == View.GONE) {
                        web_view.getProgressbar().setVisibility(View.VISIBLE);
                    }
                    web_view.getProgressbar().setProgress(newProgress);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // An empty title falls back to the app name. pagetitle serves as the fallback share
            // title, and the shown title text forms part of the print job name.
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.app_name);
            }
            pagetitle = title;
            if (tv_title != null) tv_title.setText(title);
        }

        @Deprecated
        public void openFileChooser(android.webkit.ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooserCallBack(uploadMsg, acceptType);
        }

        @Deprecated
        public void openFileChooser(android.webkit.ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        @Deprecated
        @Override
        public void openFileChooser(android.webkit.ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            openFileChooser(valueCallback, acceptType);
        }

        @Override
        public boolean onShowFileChooser(WebView webView, android.webkit.ValueCallback<Uri[]> filePathCallback,
                                         WebChromeClient.FileChooserParams fileChooserParams) {
            // Lollipop and later chooser path; it stores the array callback and opens the album.
            return openFileChooserCallBackAndroid5(webView, filePathCallback, fileChooserParams);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back first walks the WebView history and finishes the activity only when there is
        // nothing to go back to.
        if (id == R.id.iv_back || id == R.id.back_tv) {
            if (web_view.canGoBack()) {
                web_view.goBack();
            } else {
                killmyself();
            }

        } else if (id == R.id.ivShare) {
            // The page returns its share data as a JSON-encoded string. The text from the first
            // "{" to the first "}" is cut out and its backslashes removed, so
            // "\"{\\\"title\\\":\\\"T\\\"}\"" becomes {"title":"T"}; only a flat object parses
            // this way. Any parse failure still opens the dialog with the fields as they were, and
            // an empty link or title falls back to webUrl or pagetitle.
            web_view.evaluateJavascript("javascript:getPageWXShareInfo()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (!TextUtils.isEmpty(value) && !"null".equals(value)) {
                        try {
                            String json = value.substring(value.indexOf("{"), value.indexOf("}") + 1);
                            ShareBean shareBean = new Gson().fromJson(json.replaceAll("\\\\", ""), ShareBean.class);
                            shareTitle = shareBean.getTitle();
                            shareDesc = shareBean.getContent();
                            shareImg = shareBean.getImgurl();
                            shareUrl = shareBean.getLink();
                            Share.getShare().initDialog(mActivity, mActivity, findViewById(R.id.view), TextUtils.isEmpty(shareUrl) ? webUrl : shareUrl, TextUtils.isEmpty(shareTitle) ? pagetitle : shareTitle, shareDesc, shareImg);
                        } catch (Exception e) {
                            Share.getShare().initDialog(mActivity, mActivity, findViewById(R.id.view), TextUtils.isEmpty(shareUrl) ? webUrl : shareUrl, TextUtils.isEmpty(shareTitle) ? pagetitle : shareTitle, shareDesc, shareImg);
                        }
                    }
                }
            });
        } else if (id == R.id.tv_rigth_1) {
            createWebPrintJob(web_view);
        } else if (id == R.id.tv_close) {
            killmyself();
        } else if (id == R.id.tv_title) {
            // The counter never times out; the tenth tap on the title, however spread out, shows
            // the current URL, copies it to the clipboard and resets the count to zero.
            clickNum++;
            if (clickNum == 10) {
                clickNum = 0;
                ToastUtils.showShort(web_view.getUrl());
                StrUtils.copyContentToClipboard(web_view.getUrl(), this);
            }
        }

    }

    private int clickNum = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key repeats the back-button logic and is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (web_view.canGoBack()) {
                web_view.goBack();
            } else {
                killmyself();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * errorCode is inserted as raw script text, so it must already be a JS literal, while the
     * message is quoted by JSONObject.quote; ("0", "ok") runs __onUserDoShareResult(0,"ok").
     * evaluateJavascript needs API 19, and older versions load the same call as a javascript: URL.
     */
    public static void uploadShareResult(String errorCode, String errorMessage) {
        if (shareWebView == null)
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            shareWebView.evaluateJavascript("javascript:__onUserDoShareResult(" + errorCode + "," + JSONObject.quote(errorMessage) + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            });
        else {
            shareWebView.loadUrl("javascript:__onUserDoShareResult(" + errorCode + "," + JSONObject.quote(errorMessage) + ")");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (audioManager != null) {
            audioManager = null;
        }
    }


    /**
     * Sticky, so a WeChat pay response posted before this subscriber registers is still delivered.
     * It acts only after startPay has stored a non-empty payonResult; errCode 0 calls the result
     * function and any other code calls the error function, each with the response as JSON inside
     * single quotes.
     */
    @Subscribe(sticky = true)
    public void getEventBus(BaseResp resp) {
        if (payonResult != null && !payonResult.equals("")) {
            int errorcode = resp.errCode;
            if (errorcode == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        web_view.evaluateJavascript("javascript:" + payonResult + "('" + GsonUtils.toJson(resp) + "')", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                            }
                        });
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        web_view.evaluateJavascript("javascript:" + payonError + "('" + GsonUtils.toJson(resp) + "')", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * A sticky "refresh" string re-runs initViews, which rebuilds the headers and reloads the
     * login URL.
     */
    @Subscribe(sticky = true)
    public void getEventBus(String message) {
        if (message.equals("refresh")) {
            initViews();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1024 and 256 are the file and image picker codes from getFilesFromSelector and
        // getImageFromSelector; each non-empty result goes to uploadFile.
        if (requestCode == 1024 && resultCode == Activity.RESULT_OK) {
            ArrayList<BaseFile> docPaths = data.getParcelableArrayListExtra("ResultPickFILE");
            if (null != docPaths && !docPaths.isEmpty())
                uploadFile(docPaths);
        } else if (requestCode == 256 && resultCode == Activity.RESULT_OK) {
            ArrayList<BaseFile> imgPaths = data.getParcelableArrayListExtra("ResultPickImage");
            if (null != imgPaths && !imgPaths.isEmpty())
                uploadFile(imgPaths);
        } else if (requestCode == 102 && resultCode == Activity.RESULT_OK) {//如果从系统相册获取照片
            // Missing data still answers the pending chooser, with null, so the WebView is not
            // left waiting.
            if (data == null || data.getData() == null) {
                UiUtils.makeText("照片获取失败", 8);
                uploadImgFromSysPhotos(null);
                return;
            }
            uploadImgFromSysPhotos(data.getData());
        } else {
            // Any other request code, or any cancelled result including a cancelled album pick,
            // answers pending chooser callbacks with null; a WebView left with an unanswered
            // chooser callback will not open another chooser.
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

    /**
     * 从相册获取图片上传
     */
    private void uploadImgFromSysPhotos(Uri uri) {
        // The legacy callback receives the Uri itself; the array callback receives a one-element
        // array, or null when no Uri was picked.
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(uri);
            mUploadMessage = null;
        } else if (mValueCallback != null) {
            Uri[] uris = {uri};
            mValueCallback.onReceiveValue(uris[0] != null ? uris : null);
            mValueCallback = null;
        }
    }

    /**
     * Clears the audio completion listener field before finishing; every close path in this class
     * goes through here.
     */
    public void killmyself() {
        if (onCompletionListener != null) {
            onCompletionListener = null;
        }
        finish();
    }

    @JavascriptInterface
    public void closeCurrentWebview() {
        System.out.println("调用了关闭按钮！");
        killmyself();
    }

    @JavascriptInterface
    public void currentExit() {
        killmyself();
    }

    /**
     * A request while one view is already shown is refused by telling the new callback it is
     * hidden at once. Otherwise the screen is forced to landscape and the video view is placed in
     * a black holder on top of the decor view with the status bar hidden.
     */
    private void showCustomView(View view,
                                WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        fullscreenContainer = new FullscreenHolder(this);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        customView = view;
        setStatusBarVisibility(false);
        customViewCallback = callback;
    }

    private void hideCustomView() {
        // Does nothing unless a custom view is showing. It forces portrait, restores the status
        // bar, removes the holder and then tells the WebView the view is gone.
        if (customView == null) {
            return;
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        web_view.setVisibility(View.VISIBLE);
    }


    /**
     * Black backdrop for fullscreen video; onTouchEvent returns true for every event, so touches
     * the video view leaves unhandled stop here instead of reaching the views beneath.
     */
    static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }
    }

    private void setStatusBarVisibility(boolean visible) {
        // setFlags changes only the bits in the mask, so passing 0 clears FLAG_FULLSCREEN and
        // passing the flag sets it.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    //创建一个打印任务
    private void createWebPrintJob(WebView webView) {
        // 获取打印管理类PrintManager
        PrintManager printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);
        // 打印信息的命名 job name ，会显示在打印列表及通知栏里
        String jobName = getString(R.string.app_name) + tv_title.getText();
        // 通过 webView.createPrintDocumentAdapter(jobName) 获取打印文档适配器 printAdapter
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The job name is the app name and the current title joined with no separator, so
            // "App" and "Page" give "AppPage".
            PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
            // printManager.print 开启打印任务
            if (printManager != null) {
                // Prints with default attributes, so the system print dialog lets the user choose
                // size and printer.
                printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
            }

        }
    }

    /**
     * Playback completion can arrive off the UI thread, so the call to the stored playAudioSuccess
     * function is posted to it and skipped when the view field is gone.
     */
    MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (web_view != null) {
                        web_view.evaluateJavascript("javascript:" + playAudioSuccess + "()", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                            }
                        });
                    }
                }
            });
        }
    };

    //callbackobject
    String voiceonError = "onError";
    String voiceonSuccess = "onSuccess";

    @JavascriptInterface
    public void inputVoice(final String voiceJson) {
        LogUtil.e("inputVoice : " + voiceJson.toString());
        // A rapid repeat call returns before anything is parsed, so the earlier request's callback
        // names stay in place.
        if (isFastClick()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback names are always replaced, even with null, while bucket settings
                // change only when the page sends non-empty values, so earlier settings persist
                // otherwise.
                final InputVoice voice = GsonUtils.fromJson(voiceJson, InputVoice.class);
                voiceonSuccess = voice.onSuccess;
                voiceonError = voice.onError;
                if (null != voice.uploadbucket && !"".equals(voice.uploadbucket)) {
                    Constants.Companion.setTIKUUPLOADBUCKET(voice.uploadbucket);
                }
                if (null != voice.bucketdomain && !"".equals(voice.bucketdomain)) {
                    Constants.Companion.setTIKUBUCKETDOMAIN(voice.bucketdomain);
                }
                if (null != voice.bucketkey && !"".equals(voice.bucketkey)) {
                    Constants.Companion.setTIKUBUCKETKEY(voice.bucketkey);
                }

                // Recording starts only once the page has a URL, because the cookie handed to
                // RecordVoiceActivity is taken from that URL; the result comes back through
                // onMessageEvent.
                if (null != web_view && null != web_view.getUrl() && !web_view.getUrl().isEmpty()) {
                    PermissionUtils.INSTANCE.launchAllPermissions(mActivity, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            Intent intent = new Intent(MainActivity.this, RecordVoiceActivity.class);
                            intent.putExtra("voiceLengthLimit", voice.voiceLengthLimit);
                            intent.putExtra("cookie", GkWebUtil.INSTANCE.uploadCookie(web_view.getUrl()));
                            startActivity(intent);
                            return null;
                        }
                    }, () -> {
                        return null;
                    });
                }
            }
        });
    }

    /**
     * Set by inputFile and read later by the selectors, uploadFile and refreshList; a second
     * inputFile call replaces them all.
     */
    String fileonSelected;
    String fileonUploading;
    String fileonUploadComplete;
    String fileonError;
    String fileTypes;
    int fileslimitNumber;

    @JavascriptInterface
    public void inputFile(final String fileJson) {
        // These fields are assigned on the bridge thread before the picker opens on the UI thread.
        final InputFile file = GsonUtils.fromJson(fileJson, InputFile.class);
        fileonSelected = file.onSelected;
        fileonUploading = file.onUploading;
        fileonUploadComplete = file.onUploadComplete;
        fileonError = file.onError;
        fileTypes = file.fileTypes;
        fileslimitNumber = file.filesLimit;
        if (null != file.uploadbucket && !"".equalsIgnoreCase(file.uploadbucket)) {
            Constants.Companion.setTIKUUPLOADBUCKET(file.uploadbucket);
        }
        if (null != file.bucketdomain && !"".equalsIgnoreCase(file.bucketdomain)) {
            Constants.Companion.setTIKUBUCKETDOMAIN(file.bucketdomain);
        }
        if (null != file.bucketkey && !"".equalsIgnoreCase(file.bucketkey)) {
            Constants.Companion.setTIKUBUCKETKEY(file.bucketkey);
        }
        //弹出两个选项
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One category opens its picker directly, "file" or "photo", and an unknown single
                // value does nothing. Two categories, or none at all, show the choice popup; three
                // or more do nothing.
                if (null != file.fileCategory && !file.fileCategory.isEmpty()) {
                    switch (file.fileCategory.size()) {
                        case 1:
                            if ("file".equals(file.fileCategory.get(0))) {
                                getFilesFromSelector();  //文件
                            } else if ("photo".equals(file.fileCategory.get(0))) {
                                getImageFromSelector(); //照片
                            }
                            break;
                        case 2:
                            showSelectPopup(); //照片 文件
                            break;
                        default:
                            break;
                    }
                } else {
                    showSelectPopup();
                }
            }
        });
    }

    private void showSelectPopup() {
        // A popup that is already showing is reused; otherwise a new one is built, where position
        // 1 opens images and 2 opens files.
        if (selectPopup == null || !selectPopup.isShowing()) {
            selectPopup = new SelectPopup(this).setBtnClick(position -> {
                if (position == 1) getImageFromSelector();
                if (position == 2) getFilesFromSelector();
            });
            selectPopup.showPopupWindow();
        }
    }


    private void getFilesFromSelector() {
        PermissionUtils.INSTANCE.externalStorage(this, () -> {
            Intent intent = new Intent(this, NormalFilePickActivity.class);
            intent.putExtra("MaxNumber", fileslimitNumber);
            // Image extensions followed by a comma are removed from the stored fileTypes before
            // splitting, so "png,jpg,pdf,doc" becomes ["pdf","doc"]. An image type at the end,
            // with no trailing comma, stays: "pdf,png" is kept as is. The field itself is changed,
            // so later calls see the trimmed list.
            if (fileTypes.contains("png,")) {
                fileTypes = fileTypes.replace("png,", "");
            }
            if (fileTypes.contains("jpg,")) {
                fileTypes = fileTypes.replace("jpg,", "");
            }
            if (fileTypes.contains("jpeg,")) {
                fileTypes = fileTypes.replace("jpeg,", "");
            }
            if (fileTypes.contains("gif,")) {
                fileTypes = fileTypes.replace("gif,", "");
            }
            String[] suffix = fileTypes.split(",");
            intent.putExtra("Suffix", suffix);
            startActivityForResult(intent, 1024);
            return null;
        }, () -> {
            return null;
        });
    }

    private void getImageFromSelector() {
        // Uses the camera permission helper because the picker is opened with its camera option;
        // results return under 256.
        PermissionUtils.INSTANCE.launchCamera(this, () -> {
            Intent intent = new Intent(this, ImagePickActivity.class);
            intent.putExtra("IsNeedCamera", true);
            intent.putExtra("MaxNumber", fileslimitNumber);
            startActivityForResult(intent, 256);
            return null;
        }, () -> {
            return null;
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event.WebBean webBean) {
        // The record result JSON arrives in the url field. A zero-length recording is dropped
        // without any callback; otherwise key "k" and time 5 call
        // onSuccess({voiceUrl:'k',voiceLength:5}).
        if ("post_record_f".equals(webBean.getType())) {
            AudioInputBean bean = GsonUtils.fromJson(webBean.getUrl(), AudioInputBean.class);
            if (bean.getTime() == 0) {
                return;
            }
            web_view.evaluateJavascript("javascript:" + voiceonSuccess + "({voiceUrl:'" + bean.getKey() + "',voiceLength:" + bean.getTime() + "})", value -> {
            });
        } else if ("record_error".equals(webBean.getType())) {
            // The error text is placed unescaped inside single quotes in the call to the stored
            // error function.
            web_view.evaluateJavascript("javascript:" + voiceonError + "('" + webBean.getUrl() + "')", value -> {
            });
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshList(EventCenter eventCenter){
        // "ierror" reports the error and then falls through into "progress_tiku". Its String data
        // makes the instanceof check break before the BaseFile cast, so only real progress events
        // reach the cast.
        switch (eventCenter.getEventCode()) {
            case "ierror":
                final String errormsg = (String) eventCenter.getData();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Inside try, "javascript:" parses as a JS statement label, and catch
                        // swallows the error when the callback function does not exist.
                        web_view.evaluateJavascript("try{javascript:" + fileonError + "('" + errormsg + "')}catch(e){}", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                LogUtilH.e(s);
                            }
                        });
                    }
                });
                // falls through
            case "progress_tiku":
                if(eventCenter.getData() instanceof String){
                    break;
                }
                final BaseFile processFile = (BaseFile) eventCenter.getData();
                LogUtil.e("eventCenter==" +processFile.getPercent());
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The percent is multiplied by 100.0, so a value of 0.5 is sent as
                        // proc:50.0.
                        web_view.evaluateJavascript(StringWebUtils.wrapJs("javascript:" + fileonUploading + "({filename:'" + processFile.getName() + "',proc:" + processFile.getPercent() * 100.0 + "})"), new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                LogUtilH.e(s);
                            }
                        });
                    }
                });
                break;
            case "post_ihash":
                final FileInfoBean filebean = (FileInfoBean) eventCenter.getData();
                LogUtilH.e("fileurl===" + filebean.getFileurl() + "==filename==" + filebean.getFilename());
                // Completion is reported only on API 20 and later; older devices get no
                // onUploadComplete call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                    //fileonUploadComplete
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            web_view.evaluateJavascript("try{javascript:" + fileonUploadComplete + "({filename:'" + filebean.getFilename() + "',fileurl:'" + filebean.getFileurl() + "',filesize:" + filebean.getFilesize() + "})}catch(e){}", new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {
                                    LogUtilH.e("动态跳转的方法名称 = javascript:" + fileonUploadComplete + "({filename:'" + filebean.getFilename() + "',fileurl:'" + filebean.getFileurl() + "',filesize:" + filebean.getFilesize() + "})");
                                    LogUtilH.e(s);

                                }
                            });

                        }
                    });
                }
                break;
            case "record_error":
                final String errorMsg = (String) eventCenter.getData();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Upload-path voice errors use the same voiceonError name that inputVoice
                        // stored.
                        web_view.evaluateJavascript("try{javascript:" + voiceonError + "('" + errorMsg + "')}catch(e){}", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                LogUtilH.e(s);
                            }
                        });
                    }
                });
                break;
        }
    }

    /**
     * Callers pass only non-empty lists. Each file's name gets the suffix RequestFileQINiu.suffix
     * returns for its path, and this changes the BaseFile objects themselves. The names and sizes
     * are built into a JS array literal, so files "a" and "b" of 10 and 20 bytes, given suffixes
     * ".pdf" and ".png", produce
     * fileonSelected([{filename:'a.pdf',filesize:10},{filename:'b.png',filesize:20}]).
     */
    private void uploadFile(ArrayList<BaseFile> fileList) {
        StringBuilder sb = new StringBuilder();
        sb.append("([");
        for (int i = 0; i < fileList.size(); i++) {
            String type = RequestFileQINiu.suffix(fileList.get(i).getPath());
            fileList.get(i).setName(fileList.get(i).getName() + type);
            if (i == fileList.size() - 1) {
                sb.append("{filename:'" + fileList.get(i).getName() + "',filesize:" + fileList.get(i).getSize() + "}");
            } else {
                sb.append("{filename:'" + fileList.get(i).getName() + "',filesize:" + fileList.get(i).getSize() + "},");
            }
        }
        sb.append("])");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                web_view.evaluateJavascript(StringWebUtils.wrapJs("javascript:" + fileonSelected + sb.toString()), new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        LogUtilH.e(s);
                    }
                });
            }
        });
        // Starts the token request with the first file and the stored user id; progress and
        // completion come back as EventCenter events handled in refreshList.
        new RequestFileQINiu().getToken(fileList.get(0), SPUtils.getInstance(mActivity).getUserId());
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reports 0 progress for the first file right away, before any progress event has
                // arrived.
                web_view.evaluateJavascript(StringWebUtils.wrapJs("javascript:" + fileonUploading + "({filename:'" + fileList.get(0).getName() + "',proc:" + 0 + "})"), new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        LogUtilH.e(s);
                    }
                });
            }
        });
    }
}
