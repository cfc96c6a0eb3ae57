/*
 * Hosts one WebView page in a fragment and acts as its native side: the page gets a "JsBridgeApp"
 * object whose share and startPay methods open the native share dialog or start an Alipay or
 * WeChat payment. Payment outcomes return by two routes. Alipay results go through a worker thread
 * and mHandler, and WeChat results arrive as JSON strings over EventBus. Both routes call the page
 * function named in payonResult or payonError by the most recent startPay. MyWebViewClient decides
 * at each navigation whether the bridge stays attached, toggles the back and share buttons, and
 * reads share data from the page. MyWebChromeClient drives the progress bar, the title and the
 * image picker, whose pending callback is answered in onActivityResult.
 */
package com.nordeza.gkwrong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.alipay.sdk.app.PayTask;
import com.nordeza.gkwrong.AlipayUtil.PayInfo;
import com.nordeza.gkwrong.AlipayUtil.PayResult;
import com.nordeza.gkwrong.permission.go.PermissionUtils;
import com.nordeza.gkwrong.pojo.ShareBean;
import com.nordeza.gkwrong.utils.AmbassadorUtils;
import com.nordeza.gkwrong.utils.Api;
import com.nordeza.gkwrong.utils.GsonUtils;
import com.nordeza.gkwrong.utils.ImageUtils;
import com.nordeza.gkwrong.utils.UiUtils;
import com.nordeza.gkwrong.view.LoadingDialog;
import com.nordeza.gkwrong.view.ProgressWebView;
import com.nordeza.gkwrong.view.Share;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class MainFragment extends Fragment implements View.OnClickListener {
    /**
     * Message.what tag that links the Alipay worker thread's result to its case in mHandler;
     * messages with any other what are ignored.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Set by newInstance to the instance it creates, so each call replaces the previous reference.
     */
    static MainFragment fragment;
    private View view;
    private ProgressWebView web_view;
    /**
     * Start address read from the arguments. Its host also decides bridge access in allowBridge,
     * and it is the fallback share link when the page gives none.
     */
    private String webUrl;
    private WebSettings webSettings;
    private static final String URL = "url";
    private TextView tv_title;
    /**
     * Fallback share title, kept by onReceivedTitle; it becomes the app name when a page reports
     * an empty title.
     */
    String pagetitle;

    private RelativeLayout iv_back;
    private TextView tv_back;
    private ImageView tv_close;

    private ImageView iv_right_1;

    /**
     * Names of page JavaScript functions supplied in startPay; they are spliced into
     * "javascript:name('json')" calls when a payment result arrives.
     */
    String payonError;
    String payonResult;

    /**
     * Static, so the image download started from a long-press can reach it; each long-press action
     * replaces it with a new dialog.
     */
    public static LoadingDialog loading;

    /**
     * Set in initViews so the static uploadShareResult can reach the page of the most recently
     * built view.
     */
    private static ProgressWebView shareWebView;
    /**
     * Pending file-picker callbacks: the single-Uri form from older WebViews and the array form
     * from onShowFileChooser. Each is answered at most once and then set back to null.
     */
    private ValueCallback<Uri> mUploadMessage = null;
    private ValueCallback<Uri[]> mValueCallback = null;

    /**
     * Share data filled from the page's getPageWXShareInfo after each load. shareUrl is also reset
     * to the new page's address in onPageStarted.
     */
    private String shareUrl;
    private String shareTitle;
    private String shareDesc;
    private String shareImg;

    //IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;

    /**
     * Stores url in the arguments Bundle under URL so the value survives fragment recreation;
     * onCreate reads it back into webUrl.
     */
    public static MainFragment newInstance(String url) {
        fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments webUrl stays null.
        if (getArguments() != null)
            webUrl = getArguments().getString(URL);
        // Registered here and unregistered in onDestroy, so events are received for the whole
        // fragment life, including while no view exists.
        EventBus.getDefault().register(this);
    }

    /**
     * Handles two kinds of string event: the literal "backPress", which steps the WebView back
     * when it has history, and otherwise a WeChat payment response as JSON. Because the
     * subscription is sticky, the last sticky string posted before registration is delivered at
     * once on register.
     */
    @Subscribe(sticky = true)
    public void getEventBus(String json) {
        if (json.equals("backPress")) {
            if (web_view.canGoBack())
                web_view.goBack();
            return;
        }
        // Only errCode of the parsed PayResp is read: 0 routes to payonResult, any other value to
        // payonError. For example, {"errCode":-2} calls payonError.
        BaseResp baseResp = (BaseResp) GsonUtils.toObject(json, PayResp.class);

        // Results are forwarded only after a startPay has stored a non-empty payonResult; before
        // that, every non-"backPress" event is dropped.
        if (payonResult != null && !payonResult.equals("")) {
            if (baseResp.errCode == 0) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The raw JSON becomes the single-quoted argument. With payonResult
                        // "onPay" and json {"errCode":0}, the page runs
                        // javascript:onPay('{"errCode":0}').
                        web_view.evaluateJavascript("javascript:" + payonResult + "('" + json + "')", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }
                });
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        web_view.evaluateJavascript("javascript:" + payonError + "('" + json + "')", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @SuppressLint({"ClickableViewAccessibility", "RestrictedApi"})
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The activity passed to initViews comes from WEApplication.getActivity(), not from this
        // fragment's getActivity().
        view = inflater.inflate(R.layout.activity_main, container, false);
        final Activity activity = WEApplication.getActivity();
        initViews(activity, view);
        return view;
    }

    @SuppressLint({"ObsoleteSdkInt", "AddJavascriptInterface", "SetJavaScriptEnabled", "JavascriptInterface", "ClickableViewAccessibility", "InvalidWakeLockTag"})
    public void initViews(final Activity activity, View view) {
        // From Android M on, the status bar uses dark icons on a light background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        iv_right_1 = view.findViewById(R.id.iv_right_1);
        tv_title = view.findViewById(R.id.tv_title);

        tv_back = view.findViewById(R.id.back_tv);
        tv_back.setVisibility(View.VISIBLE);
        iv_back = view.findViewById(R.id.iv_back);

        web_view = view.findViewById(R.id.web_view);
        view.findViewById(R.id.view);
        web_view.setWebChromeClient(new MyWebChromeClient());
        web_view.setWebViewClient(new MyWebViewClient());
        webSettings = web_view.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);

        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setBlockNetworkImage(false);
        // Pages are always fetched from the network instead of the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Turns off universal access from file URLs. Below Jelly Bean the setter is looked up by
        // reflection, and any failure is only printed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            web_view.getSettings().setAllowUniversalAccessFromFileURLs(false);
        } else {
            try {
                Method setAllowUniversalAccessFromURLs = web_view.getSettings().getClass().getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
                if (setAllowUniversalAccessFromURLs != null) {
                    setAllowUniversalAccessFromURLs.invoke(web_view.getSettings(), false);
                }
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        // Appends " nordezaAm/" plus the app's version name to the default user agent, so the
        // server and page scripts see the app marker and its version.
        String userAgent = webSettings.getUserAgentString();
        webSettings.setUserAgentString(userAgent + " nordezaAm/" + AmbassadorUtils.getVersionName(activity));
        // Attaches the bridge for the first load; allowBridge re-decides it at each later
        // navigation that passes through shouldOverrideUrlLoading.
        web_view.addJavascriptInterface(this, "JsBridgeApp");

        // Remote WebView debugging is on only when the app is built debuggable.
        ProgressWebView.setWebContentsDebuggingEnabled((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        web_view.requestFocus();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are accepted from Lollipop on; on older versions the platform
            // default applies.
            CookieManager.getInstance().setAcceptThirdPartyCookies(web_view, true);
        }
        web_view.loadUrl(webUrl);

        // The static reference follows the latest created view, so uploadShareResult reports to
        // that page.
        shareWebView = web_view;
        iv_back.setOnClickListener(this);
        tv_back.setOnClickListener(this);
        iv_right_1.setOnClickListener(this);

        // The WeChat API is created and registered here, before any "Weixin" startPay can send a
        // PayReq through it.
        api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID");
        api.registerApp("YOUR_WX_APP_ID");

        // A long-press on an image offers two items, "share to friends" and "save image". Each
        // asks for storage permission through PermissionUtils, and on grant shows a loading dialog
        // and starts DownImgAsyncTask with the image URL. A denial does nothing. Hits that are not
        // images show no dialog.
        web_view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                final WebView.HitTestResult result = ((WebView) v).getHitTestResult();
                if (null == result)
                    return false;
                int type = result.getType();
                if (type == WebView.HitTestResult.IMAGE_TYPE) // 处理长按
                {
                    // For IMAGE_TYPE hits, getExtra() holds the image's URL.
                    Log.e("webtrace", result.getExtra());
                    new AlertDialog.Builder(activity)
                            .setItems(new String[]{"分享朋友", "保存图片"}, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case 0:

                                            //分享朋友
                                            PermissionUtils.INSTANCE.externalStorage(activity, () -> {
                                                loading = new LoadingDialog(activity, "正在获取图片资源...");
                                                loading.show();
                                                // The second argument tells the task which action
                                                // was chosen: "share" here, "save" in the other
                                                // case.
                                                new ImageUtils.DownImgAsyncTask().execute(result.getExtra(), "share");
                                                return null;
                                            }, () -> {
                                                return null;
                                            });
                                            break;
                                        case 1:
                                            //保存图片
                                            PermissionUtils.INSTANCE.externalStorage(activity, () -> {
                                                loading = new LoadingDialog(activity, "正在保存图片...");
                                                loading.show();
                                                new ImageUtils.DownImgAsyncTask().execute(result.getExtra(), "save");
                                                return null;
                                            }, () -> {
                                                return null;
                                            });
                                            break;
                                    }
                                }
                            }).show();
                }
                // Returning false in every case leaves the event unconsumed, so the default
                // long-press handling still runs.
                return false;
            }
        });
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Both back controls only step through WebView history; on the first page they do nothing.
        switch (view.getId()) {
            case R.id.back_tv:
            case R.id.iv_back:
                if (web_view.canGoBack())
                    web_view.goBack();
                break;

            case R.id.iv_right_1:
                // A default image is used when the page supplied none. It is stored in the field,
                // so it stays until getPageWXShareInfo replaces it.
                if (shareImg == null) {
                    shareImg = "http://account.sample.example/avatar/100000";
                }
                // Link and title fall back to webUrl and pagetitle when the page gave none; the
                // description is passed as it is and may be null.
                Share.getShare().initDialog(getActivity(), getActivity(), MainFragment.this.view.findViewById(R.id.view),
                        TextUtils.isEmpty(shareUrl) ? webUrl : shareUrl,
                        TextUtils.isEmpty(shareTitle) ? pagetitle : shareTitle,
                        shareDesc, shareImg);
                break;
        }
    }

    @JavascriptInterface
    public void share(String url, String title, String desc, String imgUrl, String fxrefer
    ) {

        String link = url + "?fxrefer=" + fxrefer;
        Share.getShare().initDialog(getActivity(), getActivity(), view.findViewById(R.id.view), link, title, desc, imgUrl);

    }

    @SuppressLint("NewApi")
    @JavascriptInterface
    public void startPay(String jsonStr) {
        // Expects PayInfo JSON with payType, payParams, onResult and onError. It returns silently
        // on an empty string, a missing type or missing params. Callback names are stored before
        // the type is checked, so a type other than "Alipay" or "Weixin" only replaces the
        // callbacks.
        if (jsonStr.equals("")) return;
        PayInfo pay = GsonUtils.fromJson(jsonStr, PayInfo.class);
        if (pay.payType == null) return;
        if (pay.payParams == null) return;
        payonError = pay.onError;
        payonResult = pay.onResult;
        if (pay.payType.equals("Alipay")) {
            //支付宝支付
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    // payV2 blocks until the Alipay flow ends, which is why it runs on a new
                    // thread. The result map is handed to mHandler as an SDK_PAY_FLAG message.
                    PayTask alipay = new PayTask(MainFragment.this.getActivity());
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
            // Copies each payParams field into a PayReq for WeChat. The outcome is not returned
            // here; it arrives later as a JSON string in getEventBus.
            PayReq request = new PayReq();
            request.appId = pay.payParams.appid;
            request.partnerId = pay.payParams.partnerid;
            request.prepayId = pay.payParams.prepayid;
            request.nonceStr = pay.payParams.noncestr;
            request.timeStamp = pay.payParams.timestamp;
            request.packageValue = pay.payParams.packageValue;
            request.sign = pay.payParams.sign;
            api.sendReq(request);
        }


    }

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs the fragment. It wraps the Alipay map in PayResult, serialises it to JSON and
     * calls payonResult or payonError with it.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {

                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    // The return value of getResult is not used.
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    String jsonResp = GsonUtils.toJson(payResult);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // evaluateJavascript has to run on the UI thread, hence the post through
                        // runOnUiThread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                web_view.evaluateJavascript("javascript:" + payonResult + "('" + jsonResp + "')", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {

                                    }
                                });
                            }
                        });
                    } else {
                        // 判断resultStatus 为非9000则代表可能支付失败
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                web_view.evaluateJavascript("javascript:" + payonError + "('" + jsonResp + "')", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {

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


    private class MyWebViewClient extends WebViewClient {

        /**
         * Re-decides bridge access for the target URL first. Before Oreo the client loads the URL
         * itself and consumes the navigation; from Oreo on it returns false and lets the WebView
         * load it normally.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            allowBridge(view, request.getUrl().toString());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                view.loadUrl(request.getUrl().toString());
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return false;
            else view.loadUrl(request.toString());
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            allowBridge(view, url);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                view.loadUrl(url);
            else return false;
            return true;
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The back icon appears only when the WebView has history to go back to.
            if (web_view == null) return;
            if (!web_view.canGoBack()) {
                iv_back.setVisibility(View.GONE);
            } else {
                iv_back.setVisibility(View.VISIBLE);
            }

            //<meta name="nordeza_sharable" content="1" />

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                // The script yields '1' when there is no meta tag named nordeza_sharable, and
                // otherwise that tag's content. The value comes back JSON-encoded (for example
                // "\"1\""), so the check uses contains. The share button is shown when the result
                // is null or contains 1 and the URL has no "login". This callback never hides it,
                // so once shown it stays shown on later pages.
                web_view.evaluateJavascript("!document.getElementsByTagName('meta')['nordeza_sharable'] ? '1' : document.getElementsByTagName('meta')['nordeza_sharable'].content", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        if (s == null) {
                            if (!url.contains("login")) {
                                iv_right_1.setVisibility(View.VISIBLE);
                            }
                        } else {
                            try {
                                if (s != null && s.contains("1")) {
                                    if (!url.contains("login")) {
                                        iv_right_1.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (NullPointerException e) {

                            }
                        }
                    }
                });

                // Calls the page's getPageWXShareInfo function. A page without it yields "null",
                // which is skipped, so the earlier share fields remain.
                web_view.evaluateJavascript("javascript:getPageWXShareInfo()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        if (!TextUtils.isEmpty(s) && !"null".equals(s)) {
                            try {
                                Gson gson = new Gson();
                                // The result is a JSON-encoded string with escaped quotes. The
                                // code takes the text from the first "{" to the first "}", then
                                // strips every backslash: "{\"title\":\"T\"}" becomes
                                // {"title":"T"}. Any exception, such as missing braces, is
                                // swallowed and leaves the fields as they were.
                                String result = s.substring(s.indexOf("{"), s.indexOf("}") + 1);
                                ShareBean info = gson.fromJson(result.replaceAll("\\\\", ""), ShareBean.class);
                                shareTitle = info.getTitle();
                                shareDesc = info.getContent();
                                shareImg = info.getImgurl();
                                shareUrl = info.getLink();

                                Log.e("webtrace", "shareTitle===" + shareTitle + "=====shareDesc===" + shareDesc + "======shareImg===" + shareImg + "====shareUrl===" + shareUrl);
                            } catch (Exception ex) {

                            }
                        }
                    }
                });
            }
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, @Nullable Bitmap favicon) {
            // Each new page resets shareUrl to its own address, so a page without share info
            // shares where it is; getPageWXShareInfo may overwrite it after loading.
            shareUrl = url;
            super.onPageStarted(view, url, favicon);
        }
    }

    /** Only the app's own pages and those of the tab's own site get the "JsBridgeApp" calls: the page that url loads keeps or loses them. */
    private void allowBridge(WebView view, String url) {
        String host = Uri.parse(url).getHost();
        if (Api.isAppUrl(url) || host != null && host.equals(Uri.parse(webUrl).getHost())) view.addJavascriptInterface(this, "JsBridgeApp");
        else view.removeJavascriptInterface("JsBridgeApp");
    }

    @SuppressLint("ObsoleteSdkInt")
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden; at any lower value it is made visible again and updated,
            // so each new load shows it again.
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

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // pagetitle gets the app name for an empty title, but the title bar shows the title
            // exactly as received.
            if (TextUtils.isEmpty(title)) {
                pagetitle = getString(R.string.app_name);
            } else {
                pagetitle = title;
            }
            if (tv_title != null) {
                tv_title.setText(title);
            }
        }

        /**
         * Not overrides: older WebViews before Lollipop look up these openFileChooser overloads by
         * name. All three lead to openFileChooserCallBack; acceptType and capture are not used to
         * pick what is shown.
         */
        @Deprecated
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooserCallBack(uploadMsg, acceptType);
        }

        @Deprecated
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        @Deprecated
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser(uploadMsg, acceptType);
        }

        @SuppressLint("MissingPermission")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            return openFileChooserCallBackAndroid5(webView, filePathCallback, fileChooserParams);
        }
    }

    private void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        // Whatever acceptType the page requested, the image gallery is what opens.
        mUploadMessage = uploadMsg;
        goToPhotos();
    }

    boolean openFileChooserCallBackAndroid5(@SuppressLint("InvalidWakeLockTag") WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        mValueCallback = filePathCallback;
        goToPhotos();
        return true;
    }

    private void goToPhotos() {
        getImageFromAlbum();
    }

    /**
     * 从图库获取图片
     */
    private void getImageFromAlbum() {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        startActivityForResult(i, 102);
    }

    /**
     * 原生app分享结果回调给js
     */
    public static void uploadShareResult(String errorCode, String errorMessage) {
        // Static, so share code holding no fragment reference can report results; it does nothing
        // until some view has set shareWebView.
        if (shareWebView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // errorCode is inserted as a raw script expression, while errorMessage is quoted by
            // JSONObject.quote: ("0", "ok") gives __onUserDoShareResult(0,"ok"). Below KitKat,
            // evaluateJavascript does not exist, so loadUrl runs the javascript: URL instead.
            shareWebView.loadUrl("javascript:__onUserDoShareResult(" + errorCode + "," + JSONObject.quote(errorMessage) + ")");
        } else {
            shareWebView.evaluateJavascript("javascript:__onUserDoShareResult(" + errorCode + "," + JSONObject.quote(errorMessage) + ")", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 102 with RESULT_OK delivers the picked Uri. If no data came back, a "photo could
        // not be fetched" toast appears and null is delivered. Any other outcome, including a
        // cancel or another request code, answers both pending callbacks with null. Clearing them
        // lets the page open the picker again.
        if (102 == requestCode && Activity.RESULT_OK == resultCode) {
            if (null != data && null != data.getData()) {
                uploadImgFromSysPhotos(data.getData());
            } else {
                UiUtils.makeText("照片获取失败", 8);
                uploadImgFromSysPhotos(null);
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

    private void uploadImgFromSysPhotos(Uri uri) {
        // The single-Uri callback takes priority. The array callback receives a one-element array,
        // or null instead of an array holding null when no Uri was picked.
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(uri);
            mUploadMessage = null;
        } else if (mValueCallback != null) {
            Uri[] uris = new Uri[]{uri};
            mValueCallback.onReceiveValue(uris[0] != null ? uris : null);
            mValueCallback = null;
        }
    }

}
