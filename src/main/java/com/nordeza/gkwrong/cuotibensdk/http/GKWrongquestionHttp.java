/*
 * Starts the SDK through a single shared client. getSdkToken signs the login parameters with MD5
 * and passes them to MainVM.loginSdk. On success it stores the token, H5 value, icon flag and
 * partner code through SPUtils. If a grade is given, it first updates the user and only then
 * either launches GKWrongquestionMainActivity or hands the token to the caller. A failure in
 * either network call reaches callback.initFailure with code -1, and release cancels requests
 * filed under TAG.
 */
package com.nordeza.gkwrong.cuotibensdk.http;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.nordeza.gkwrong.cuotibensdk.GKWrongquestion;
import com.nordeza.gkwrong.cuotibensdk.GKWrongquestionMainActivity;
import com.nordeza.gkwrong.cuotibensdk.model.TokenBean;
import com.nordeza.gkwrong.cuotibensdk.netRequest.ObserverCallBack.DesCallBack;
import com.nordeza.gkwrong.cuotibensdk.utils.CuotiUiUtils;
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils;
import com.nordeza.gkwrong.cuotibensdk.vm.MainVM;

import java.net.URLEncoder;

public class GKWrongquestionHttp implements IGKWrongquestionHttpInterface {

    /**
     * Used both as a log tag and as the tag that release cancels in OkHttp3Manager.
     */
    public static final String TAG = "GKEnglishHttp";

    /**
     * Stays null until the first getInstance call creates it.
     */
    private static GKWrongquestionHttp instance = null;

    private GKWrongquestionHttp() {
    }

    public static GKWrongquestionHttp getInstance() {
        // The outer check skips locking once the instance exists. The inner check stops a second
        // thread that waited for the lock from creating another one.
        if (instance == null) {
            synchronized (GKWrongquestionHttp.class) {
                if (instance == null) {
                    instance = new GKWrongquestionHttp();
                }
            }
        }
        return instance;
    }


    // Signs the login parameters, logs in and then shows the UI as an activity (showType 1) or hands the token back
    @Override
    public void getSdkToken(Context context, String markID, String partnerCode,
                                   String h5module, String deviceID,
                                   String secret, int showType,int showIcon, int updateGrade, GKWrongquestion.GKWrongquestionCallback callback) {
        // Unix time in seconds. The same string goes into the signature and the request, so the
        // server can rebuild the sign.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        Log.i("GKWrong", "==========GKWrong开始初始化==========");
        try {
            // A null markID throws here. The catch below only prints it, so callback hears
            // nothing.
            String markIDEncoded = URLEncoder.encode(markID, "UTF-8");
            // Stays empty when deviceID is null or empty, and is passed to loginSdk that way.
            String deviceIDEncoded = "";
            if (!TextUtils.isEmpty(deviceID)) {
                deviceIDEncoded = URLEncoder.encode(deviceID, "UTF-8");
            }
            String str = "";
            // The extra pair sorts before h5module, so it leads the string. It is left out
            // entirely when there is no deviceID.
            if(!TextUtils.isEmpty(deviceID)){
                str = "extra=" + deviceIDEncoded + "&";
            }
            // Keys appear in alphabetical order, and secret is appended with no separator, e.g.
            // "h5module=T&mark_id=M&partner_id=P&timestamp=1234567890K". Any change to order or
            // encoding changes the MD5.
            String signString = str + "h5module=" + h5module + "&mark_id=" + markIDEncoded + "&partner_id=" + partnerCode +
                    "&timestamp=" + timestamp + secret;
            final String sign = CuotiUiUtils.MD5encode(signString);

            // Sends the encoded markID and deviceID, the same values that were signed.
            MainVM.INSTANCE.loginSdk(partnerCode, markIDEncoded, h5module, timestamp, deviceIDEncoded, sign, new DesCallBack<TokenBean>() {
                @Override
                public void success(TokenBean response) {
                    String sdktoken = response.getSdktoken();
                    String h5 = response.getH5();
                    // Values are saved before any UI starts, so they are in place before the
                    // activity is launched.
                    SPUtils.getInstance(context).put("cuoti_sdk_token", sdktoken);
                    SPUtils.getInstance(context).put("cuoti_sdk_h5", h5);
                    SPUtils.getInstance(context).put("cuoti_sdk_icon",showIcon);
                    SPUtils.getInstance(context).put("cuoti_sdk_channel",partnerCode);
                    Log.i("GKWrong","==========GKWrong初始化完成，正在加载界面==========");
                    // With a positive updateGrade, the UI is shown only after the user update
                    // succeeds. If that update fails, callback is told the failure.
                    if(updateGrade > 0){
                        updateGrade(updateGrade, sdktoken, showType, context,callback);
                    }else {
                        if(showType==1){
                            String appKey = null,secretKey = null;
                            if (response.getKouyuKey()!=null) {
                                appKey = response.getKouyuKey().getAppKey();
                                secretKey = response.getKouyuKey().getSecretKey();
                            }
                            Intent it = new Intent(context, GKWrongquestionMainActivity.class);
                            it.putExtra("cuoti_sdk_token",sdktoken);
                            // Android needs FLAG_ACTIVITY_NEW_TASK when an activity is started
                            // from a Context that is not an Activity, such as the application
                            // context.
                            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(it);
                            // The activity receives the token through the intent extra, so the
                            // caller gets the no-argument success callback.
                            callback.initSuccess();
                            Log.i("GKWrong","==========GKWrong 界面以activity形式加载==========");
                        }else{
                            // Any showType other than 1, such as 0 or 2, returns the token to the
                            // caller instead of opening the activity.
                            callback.initSuccess(sdktoken);
                            Log.i("GKWrong","==========GKWrong 界面以fragment形式加载==========");
                        }
                    }
                }

                @Override
                public void failed(Throwable e) {
                    Log.i("GKWrong","==========GKWrong初始化失败==========");
                    Log.d(TAG, "exception = " + (e == null ? "" : e.getMessage()));
                    if(callback != null){
                        // Every login failure reports the fixed code -1. A null throwable gives an
                        // empty message.
                        callback.initFailure(-1,e == null ? "" : e.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        OkHttp3Manager.getInstance().cancelTag(TAG);
    }



    // The user id is the part of the token before the first '.'
    private void updateGrade(int updateGrade, String sdkToken, int showType, Context context, GKWrongquestion.GKWrongquestionCallback callback){
        // A token such as "42.abc" gives the user id "42". A token without '.' makes indexOf
        // return -1, and substring then throws before any request is sent.
        MainVM.INSTANCE.updateUser(sdkToken, sdkToken.substring(0,sdkToken.indexOf(".")), updateGrade,new DesCallBack<Object>(){
            @Override
            public void success(Object response) {
                // The grade is saved only after the server accepts the update.
                SPUtils.getInstance(context).put("cuoti_grade_id", updateGrade);
                // Takes the same two display paths as getSdkToken when no grade update is needed.
                if (showType==1){
                    Intent it = new Intent(context, GKWrongquestionMainActivity.class);
                    it.putExtra("cuoti_sdk_token",sdkToken);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(it);
                    callback.initSuccess();
                    Log.i("GKWrong","==========GKWrong 界面以activity形式加载==========");
                }else{
                    callback.initSuccess(sdkToken);
                    Log.i("GKWrong","==========GKWrong 界面以fragment形式加载==========");
                }
            }

            @Override
            public void failed(Throwable e) {
                if(callback != null){
                    // Update failures reuse code -1, so the caller cannot tell them apart from
                    // login failures.
                    callback.initFailure(-1,e == null ? "" : e.getMessage());
                }
            }

        });
    }

}
