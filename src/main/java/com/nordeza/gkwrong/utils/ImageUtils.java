/*
 * Turns images from base64 text or an HTTP URL into bitmaps. It writes them as JPEG files under
 * external storage and asks the media scanner to index them, then either shows a saved toast or
 * passes the file to a share target. DownImgAsyncTask downloads on a worker thread and stores the
 * file name and share choices in static fields. On the main thread it calls saveBitmap(Bitmap,
 * String), which reads those fields to pick the target; the four-argument saveBitmap takes the
 * same choices as parameters instead. On its normal path, each share helper checks that its
 * package is installed and ends by dismissing MainActivity.loading if it is showing.
 */
package com.nordeza.gkwrong.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.nordeza.gkwrong.MainActivity;
import com.nordeza.gkwrong.MainFragment;
import com.nordeza.gkwrong.WEApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Image helpers: decode, download, save to external storage and hand to share targets. Several
 * settings live in static fields that DownImgAsyncTask writes and saveBitmap(Bitmap, String)
 * reads.
 */
public class ImageUtils {

    /**
     * isInstallApp checks these package names, and the share helpers use them to build explicit
     * component intents.
     */
    public static final String PACKAGE_WECHAT = "com.tencent.mm";
    public static final String PACKAGE_MOBILE_QQ = "com.tencent.mobileqq";
    public static final String PACKAGE_QZONE = "com.qzone";

    /**
     * 将base64图片数据转成Drawable
     */
    public static Drawable base64ToBitmap(String base64Data) {
        // Only the exact prefix "data:image/jpg;base64," is stripped; any other data-URL prefix
        // reaches the decoder unchanged. Any exception, such as a null argument or malformed
        // base64 that makes Base64.decode throw IllegalArgumentException, is printed and becomes a
        // null return.
        try {
            base64Data = base64Data.replace("data:image/jpg;base64,", "");
            byte[] bytes = Base64.decode(base64Data, Base64.NO_PADDING);
            // decodeByteArray returns null for bytes it cannot decode, and then the drawable wraps
            // a null bitmap instead of the method returning null.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            return new BitmapDrawable(bitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap getBitmapByUrl(String url) {
        // This is a blocking network call, so it has to run off the main thread, as
        // DownImgAsyncTask does. It returns null on any failure, including a response body that
        // BitmapFactory cannot decode.
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * The result ends with File.separator, and callers append a directory name to it.
     */
    public static String getSDCardPath() {
        //获取根目录
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    /**
     * This holds the last file name taken from a download URL by DownImgAsyncTask. It is kept
     * between tasks, so a URL without "/" reuses the previous name.
     */
    static String fileName;
    /**
     * This is set from params[1] of DownImgAsyncTask. The value "share" sends the saved image on
     * to a target, and any other value only saves the image and shows a toast. Like the other
     * static settings here, it keeps its last value when a later task passes fewer parameters.
     */
    static String type = "share";

    /**
     * 保存图片到SDCard,并触发图库更新
     *
     * @param b
     */
    public static void saveBitmap(Bitmap b, String str) {
        // If the directory cannot be created, the FileOutputStream below throws
        // FileNotFoundException, and the first catch reports it.
        File file = new File(getSDCardPath() + "/示例相册");
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(getSDCardPath() + "/示例相册", str);

        try {
            if (file.exists()) {
                file.createNewFile();
            }

            // FileOutputStream creates or truncates the file, so a second download with the same
            // name overwrites the earlier image. Quality 100 is the JPEG maximum, and the output
            // is JPEG whatever the source format was.
            FileOutputStream fos = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            // The scan broadcast is sent before any sharing, so the gallery lists the file even
            // when no share target runs.
            Intent media_intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            media_intent.setData(uri);
            WEApplication.getActivity().sendBroadcast(media_intent);
            // This compares the static type field left by the most recent DownImgAsyncTask.
            if ("share".equals(type)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                Uri shareUri;
                //android 7.0 需要使用FileProvider来解决
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    shareUri = FileProvider.getUriForFile(WEApplication.getActivity(), "com.nordeza.gkwrong.provider", file);
                } else {
                    shareUri = Uri.fromFile(file);
                }
                // appType is matched case-insensitively, so "sharetimeline" selects the timeline
                // branch. A non-empty value that matches none of the four does nothing after
                // saving. The intent built above is used only by the empty-appType chooser branch.
                if(!"".equals(appType)){
                    if("ShareAppMessage".equalsIgnoreCase(appType)){
                        shareWechatFriend(WEApplication.getContext(), shareUri);
                    }else if("ShareTimeline".equalsIgnoreCase(appType)){
                        shareWechatMoment(WEApplication.getContext(), shareUri, shareContent);
                    }else if("ShareQQ".equalsIgnoreCase(appType)){
                        // shareImageToQQ and shareImageToQQZone receive the bitmap rather than the
                        // file Uri, and each inserts a further copy into MediaStore.
                        shareImageToQQ(b);
                    }else if("ShareQZone".equalsIgnoreCase(appType)){
                        shareImageToQQZone(WEApplication.getContext(), b, shareContent);
                    }
                }else {
                    intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    intent.setType("image/*");
                    // The dialog is dismissed here because the chooser path calls no share helper
                    // that would dismiss it.
                    WEApplication.getActivity().startActivity(Intent.createChooser(intent, "分享到"));
                    if(MainFragment.loading != null && MainFragment.loading.isShowing()){
                        MainFragment.loading.dismiss();
                    }
                }
            }else{
                if(MainFragment.loading != null && MainFragment.loading.isShowing()){
                    MainFragment.loading.dismiss();
                }
                UiUtils.makeText("图片已保存至相册", 8);
            }
        } catch (FileNotFoundException e) {
            if(MainFragment.loading != null && MainFragment.loading.isShowing()){
                MainFragment.loading.dismiss();
            }
            UiUtils.makeText("图片获取失败", 8);
            e.printStackTrace();
        } catch (IOException e) {
            if(MainFragment.loading != null && MainFragment.loading.isShowing()){
                MainFragment.loading.dismiss();
            }
            UiUtils.makeText("图片获取失败", 8);
            e.printStackTrace();
        }
    }

    /**
     * These are filled from params[2] and params[3] of DownImgAsyncTask. An empty appType makes
     * saveBitmap(Bitmap, String) open the system chooser.
     */
    static String appType = "";
    static String shareContent = "";

    /**
     * This runs the same save and scan steps as saveBitmap(Bitmap, String), but the target and
     * caption come from the arguments, and the static fields are neither read nor changed. With an
     * empty or unmatched shareApp it only saves and scans: no chooser, no toast, and the loading
     * dialog is left as it is.
     */
    public static void saveBitmap(Bitmap b, String str, String shareApp, String content) {
        File file = new File(getSDCardPath() + "/示例相册");
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(getSDCardPath() + "/示例相册", str);

        try {
            if (file.exists()) {
                file.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(file);
            b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();

            Intent media_intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            media_intent.setData(uri);
            WEApplication.getActivity().sendBroadcast(media_intent);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            Uri shareUri;
            //android 7.0 需要使用FileProvider来解决
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareUri = FileProvider.getUriForFile(WEApplication.getActivity(), "com.nordeza.gkwrong.provider", file);
            } else {
                shareUri = Uri.fromFile(file);
            }
            if(!"".equals(shareApp)){
                if("ShareAppMessage".equalsIgnoreCase(shareApp)){
                    shareWechatFriend(WEApplication.getContext(), shareUri);
                }else if("ShareTimeline".equalsIgnoreCase(shareApp)){
                    shareWechatMoment(WEApplication.getContext(), shareUri, content);
                }else if("ShareQQ".equalsIgnoreCase(shareApp)){
                    shareImageToQQ(b);
                }else if("ShareQZone".equalsIgnoreCase(shareApp)){
                    shareImageToQQZone(WEApplication.getContext(), b, content);
                }
            }
        } catch (FileNotFoundException e) {
            if(MainFragment.loading != null && MainFragment.loading.isShowing()){
                MainFragment.loading.dismiss();
            }
            UiUtils.makeText("图片获取失败", 8);
            e.printStackTrace();
        } catch (IOException e) {
            if(MainFragment.loading != null && MainFragment.loading.isShowing()){
                MainFragment.loading.dismiss();
            }
            UiUtils.makeText("图片获取失败", 8);
            e.printStackTrace();
        }
    }

    /***
     * 下载图片的异步任务
     */
    public static class DownImgAsyncTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            if (params != null && params.length > 0) {
                Bitmap bitmap = ImageUtils.getBitmapByUrl(params[0]);
                if (params[0].lastIndexOf("/") >= 0) {
                    fileName = params[0].substring(params[0].lastIndexOf("/") + 1);
                }
                if (params != null && params.length > 1) {
                    type = params[1];
                }
                if (params != null && params.length > 2) {
                    appType = params[2];
                }
                if (params != null && params.length > 3) {
                    shareContent = params[3];
                }
                return bitmap;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // This runs on the main thread, which lets saveBitmap start activities and touch the
            // dialog. A name that contains a dot gets ".jpg" appended, so "pic.png" is saved as
            // "pic.png.jpg", while "pic" is saved unchanged as "pic".
            if (bitmap != null) {
                if (fileName.lastIndexOf(".") >= 0) {
                    saveBitmap(bitmap, fileName + ".jpg");
                } else {
                    saveBitmap(bitmap, fileName);
                }
            } else {
                // A null bitmap means the download or the decode failed, so the dialog is
                // dismissed and a toast reports that the image address is invalid.
                if(MainFragment.loading != null && MainFragment.loading.isShowing()){
                    MainFragment.loading.dismiss();
                }
                UiUtils.makeText("图片网络地址异常", 8);
            }
        }
    }

    /**
     * 检测应用是否安装
     */
    public static boolean isInstallApp(Context context, String packageName) {
        // This scans the list from getInstalledPackages one package at a time. It returns false
        // when the list is null or the package is not in it.
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (packageName.equals(pn)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void shareImageToQQ(Bitmap bitmap) {
        if (isInstallApp(WEApplication.getContext(), PACKAGE_MOBILE_QQ)) {
            try {
                // insertImage adds a new gallery entry on every call and returns its Uri as a
                // string. A null result makes Uri.parse throw, and the catch turns that into the
                // install-required toast.
                Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(WEApplication.getContext().getContentResolver(),
                        bitmap, null, null));

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("image/*");
                intent.setComponent(new ComponentName(PACKAGE_MOBILE_QQ, "com.tencent.mobileqq.activity.JumpActivity"));
                // FLAG_ACTIVITY_NEW_TASK on the chooser lets startActivity succeed when the
                // context is not an Activity.
                WEApplication.getContext().startActivity(Intent.createChooser(intent, "Share").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
                UiUtils.makeText("您需要安装qq客户端", 8);
            }
        }
        // If PACKAGE_MOBILE_QQ is not installed, nothing opens and only the dialog is dismissed.
        if(MainActivity.loading != null && MainActivity.loading.isShowing()){
            MainActivity.loading.dismiss();
        }
    }

    /**
     * 分享图片到qq空间
     *
     * @param context
     * @param bitmap
     * @param value
     */
    public static void shareImageToQQZone(Context context, Bitmap bitmap, String value) {
        if (isInstallApp(context, PACKAGE_QZONE)) {
            // There is no try block here, so an exception from insertImage or startActivity
            // reaches the caller and skips the dismissal below.
            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(WEApplication.getContext().getContentResolver(),
                    bitmap, null, null));
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(
                    PACKAGE_QZONE,
                    "com.qzonex.module.operation.ui.QZonePublishMoodActivity"));
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            // A caption that UiUtils.isEmpty rejects is sent as "".
            intent.putExtra(Intent.EXTRA_TEXT, UiUtils.isEmpty(value) ? "" : value);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            UiUtils.makeText("您需要安装qq空间客户端", 8);
        }
        if(MainActivity.loading != null && MainActivity.loading.isShowing()){
            MainActivity.loading.dismiss();
        }
    }

    //分享图片至微信朋友
    public static void shareWechatFriend(Context context, Uri shareUri) {
        // This shares the Uri the caller built, which on API 24 and later is a FileProvider
        // content Uri, and wraps the explicit component in a chooser.
        if (isInstallApp(context, PACKAGE_WECHAT)) {
            Intent wechatIntent = new Intent();
            wechatIntent.setComponent(new ComponentName(PACKAGE_WECHAT, "com.tencent.mm.ui.tools.ShareImgUI"));
            wechatIntent.setAction(Intent.ACTION_SEND);
            wechatIntent.setType("image/*");
            wechatIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
            wechatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(Intent.createChooser(wechatIntent, "Share").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            UiUtils.makeText("您需要安装微信客户端", 8);
        }
        if(MainActivity.loading != null && MainActivity.loading.isShowing()){
            MainActivity.loading.dismiss();
        }
    }

    /**
     * 分享图片到微信朋友圈
     *
     * @param context
     * @param value
     */
    public static void shareWechatMoment(Context context, Uri uri, String value) {
        if (isInstallApp(context, PACKAGE_WECHAT)) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(PACKAGE_WECHAT, "com.tencent.mm.ui.tools.ShareToTimeLineUI"));
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The caption goes under the extra key "Kdescription", and an empty caption becomes
            // "". Unlike shareWechatFriend, this starts the component directly, without a chooser.
            intent.putExtra("Kdescription", UiUtils.isEmpty(value) ? "" : value);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            UiUtils.makeText("您需要安装微信客户端", 8);
        }
        if(MainActivity.loading != null && MainActivity.loading.isShowing()){
            MainActivity.loading.dismiss();
        }
    }
}
