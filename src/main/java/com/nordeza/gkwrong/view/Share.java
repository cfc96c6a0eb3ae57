/*
 * Shows a share dialog anchored to a target view and sends the stored page to a WeChat chat or to
 * Moments, or copies its link to the clipboard. One lazily created instance is shared by all
 * callers. initDialog must run first: it stores the context, activity, url, title, description and
 * image URL in fields that the click handlers and share read later. initDialog resets
 * WEApplication.shareScene and shareResult, and share sets shareScene. share builds and sends the
 * request on a new thread. destroyShare drops the instance so the next getShare starts with empty
 * fields.
 */
package com.nordeza.gkwrong.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.nordeza.gkwrong.MainActivity;
import com.nordeza.gkwrong.R;
import com.nordeza.gkwrong.WEApplication;
import com.nordeza.gkwrong.utils.BitmapUtils;
import com.nordeza.gkwrong.utils.UiUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class Share {


    /**
     * Created on the first getShare call and set back to null by destroyShare.
     */
    private static Share share;
    /**
     * Dialog from the latest initDialog. close, each click handler and the share thread dismiss
     * it.
     */
    public EasyDialog easyDialog;
    private Activity mActivity;
    private Context mContext;
    private View view;
    private String url;
    private String description;
    private String imageUrl;
    private String title;
/**
 * Set to true when a share to a chat or to Moments starts from a MainActivity; nothing in this
 * file resets it.
 */
public static  boolean isShareFromWeb = false ;
    private Share() {

    }

    /**
     * Returns the stored instance, creating it when null, so every caller sees the fields set by
     * the most recent initDialog.
     */
    public static Share getShare() {

        if (share == null) {
            share = new Share();
        }

        return share;
    }


    /**
     * Each call overwrites the fields of any earlier call. It fills defaults, inflates and shows
     * the dialog, then wires three click handlers that read those fields.
     */
    public void initDialog(final Context context,
                           final Activity activity,
                           View targetView,
                           String url,
                           String title,
                           String description,
                           String imageUrl) {

        // Cleared before the new share so a scene or result from an earlier share does not carry
        // over.
        WEApplication.shareScene = "";
        WEApplication.shareResult = "";

        try {
            this.mContext = context;
            this.mActivity = activity;
            this.url = url;
            this.title = title;
            this.description = description;
            this.imageUrl = imageUrl;
            // A null or empty image URL falls back to a fixed logo address.
            if (TextUtils.isEmpty(this.imageUrl) || this.imageUrl.length() == 0) {
                this.imageUrl = "http://img.sharehost.example/assets/img/single_logo.png";
            }
            // A null or empty description is replaced by localized welcome text, taken from the
            // application's activity.
            if (TextUtils.isEmpty(this.description)) {
                this.description = WEApplication.getActivity().getString(R.string.nordeza_welcome_you);
            }

            view = activity.getLayoutInflater().inflate(R.layout.layout_share_dialog, null);
            // On show, the dialog slides 1000 px along Y over 500 ms and fades from 0.3 to 1.0. On
            // dismiss it slides back the same distance. A touch outside closes it.
            easyDialog = new EasyDialog(mContext)
                    .setLayout(view)
                    .setVisibility(View.INVISIBLE)
                    .setGravity(EasyDialog.GRAVITY_TOP)
                    .setBackgroundColor(mContext.getResources().getColor(R.color.c_00))
                    .setLocationByAttachedView(targetView)
                    .setAnimationTranslationShow(EasyDialog.DIRECTION_Y, 500, 1000f, 0f)
                    .setAnimationTranslationDismiss(EasyDialog.DIRECTION_Y, 500, 0f, 1000f)
                    .setAnimationAlphaShow(500, 0.3f, 1.0f)
                    .setTouchOutsideDismiss(true)
                    .setMatchParent(true)
                    .setMarginLeftAndRight(24, 24)
                    .setOutsideColor(mContext.getResources().getColor(R.color.c_50)).show();


            //分享到微信好友
            view.findViewById(R.id.wechat).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // When the package name contains "test", the handler only shows a notice and
                    // never shares.
                    if (mContext.getPackageName().contains("test")) {
                        UiUtils.makeText(activity.getString(R.string.test_version_cannot_user_wechat), 8);

                    } else {
                        // share returns at once because its work runs on a thread, so the dialog
                        // is dismissed before the request is sent.
                        if (UiUtils.isWeixinAvailable(mContext)) {

                            share("0");//分享到好友
                            easyDialog.dismiss();
                            // The null check comes after share, which has already called a method
                            // on the stored activity.
                            if (activity == null) {
                                return;
                            }
                            if (activity instanceof MainActivity) {

                                UiUtils.makeText("正在打开微信...", 8);
                                isShareFromWeb = true;
                            }

                        } else {
                            UiUtils.makeText("微信未安装", 8);
                        }
                    }


                }
            });
            //分享到微信朋友圈
            view.findViewById(R.id.wechatclub).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same flow as the chat handler, except that it passes "1" so the request
                    // targets Moments.
                    if (mContext.getPackageName().contains("test")) {
                        UiUtils.makeText(activity.getString(R.string.test_version_cannot_user_wechat), 8);

                    } else {
                        if (UiUtils.isWeixinAvailable(mContext)) {

                            share("1");//分享到朋友圈
                            easyDialog.dismiss();

                            if (activity == null) {
                                return;
                            }
                            if (activity instanceof MainActivity) {
                                UiUtils.makeText("正在打开微信...", 8);
                                isShareFromWeb = true;
                            }
                        } else {
                            UiUtils.makeText("微信未安装", 8);
                        }
                    }

                }
            });

            //复制到剪切板
            view.findViewById(R.id.ll_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies only the url field set by initDialog; the title and description are
                    // not included.
                    ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Activity.CLIPBOARD_SERVICE);
                    ClipData myClip = ClipData.newPlainText("Label", Share.this.url);
                    clipboardManager.setPrimaryClip(myClip);
                    UiUtils.makeText("已复制链接到剪贴板", 8);
                    easyDialog.dismiss();

                }
            });


        } catch (Exception e) {

        }

    }

    /**
     * Does nothing if initDialog has never built a dialog.
     */
    public void close() {
        if (easyDialog != null) easyDialog.dismiss();
    }


    /**
     * "1" posts to Moments and "0" to a chat. Any other value leaves shareScene unchanged and is
     * still sent as a chat.
     */
    private void share(final String sceneCode) {
        // mActivity must be non-null here, which means initDialog has to have run first.
        mActivity.getLocalClassName();

        // The scene name stored in WEApplication.shareScene is read by other code through the
        // application class.
        if (sceneCode.equals("1")) {
            WEApplication.shareScene = "onMenuShareTimeline";
        }
        if (sceneCode.equals("0")) {
            WEApplication.shareScene = "onMenuShareAppMessage";
        }
        // The bitmap load, the SDK setup and sendReq all run off the calling thread, so a click
        // handler does not wait for them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String appId = WEApplication._WX_APP_ID;
                    // A new API object is created and registered with the app id on every share.
                    IWXAPI api = WXAPIFactory.createWXAPI(mActivity, appId);
                    api.registerApp(appId);

                    final WXWebpageObject webpageObject = new WXWebpageObject();
                    webpageObject.webpageUrl = url;
                    final WXMediaMessage msg = new WXMediaMessage(webpageObject);
                    msg.title = title;
                    msg.description = description;

                    Bitmap bmp = BitmapUtils.getLocalOrNetBitmap(imageUrl);
                    // The thumbnail is scaled to 120×120. If the image cannot be loaded (null
                    // bitmap), the launcher icon is used instead.
                    Bitmap thumbBmp = bmp == null ? null : Bitmap.createScaledBitmap(bmp, 120, 120, true);
                    if (thumbBmp == null) {
                        Bitmap bmpDefault = ((BitmapDrawable) WEApplication.getActivity().getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();
                        // Both branches pass 1024 * 32 = 32768 as the second argument of
                        // bitmap2Bytes.
                        msg.thumbData = BitmapUtils.bitmap2Bytes(bmpDefault, 1024 * 32);
                    } else {
                        msg.thumbData = BitmapUtils.bitmap2Bytes(thumbBmp, 1024 * 32);
                    }
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // The current time in milliseconds serves as the transaction id.
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    // "1" selects the timeline; "0" or any other code sends to a single chat.
                    req.scene = sceneCode.equals("1") ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;//分享到朋友圈
                    api.sendReq(req);
                    easyDialog.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Log.e("jdoe", ex.getMessage());
                }
            }
        }).start();
    }





    /**
     * Drops the instance without dismissing its dialog; the next getShare creates a fresh one.
     */
    public static void destroyShare() {
        if (share != null) {
            share = null;
        }
    }




}
