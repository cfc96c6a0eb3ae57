/*
 * Handles partner deep links and the auto-login they trigger. jump records the link's page
 * parameter and the calling activity in static fields. For a loginFromPartner link, it passes the
 * query string to autoLogin. autoLogin sends a request; on success it stores the returned
 * credentials and opens MainActivity, otherwise it shows a dialog with the server or network error
 * and closes the activity. context, page and errorMsg are static and shared, so the latest jump
 * decides which activity the callbacks start from and finish.
 */
package com.nordeza.gkwrong;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.archie.netlibrary.okhttp.listener.DisposeDataListener;
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils;
import com.nordeza.gkwrong.pojo.Userlogin;
import com.nordeza.gkwrong.utils.Api;
import com.nordeza.gkwrong.utils.GsonUtils;
import com.nordeza.gkwrong.utils.RequestCenter;
import com.nordeza.gkwrong.utils.UiUtils;
import com.nordeza.gkwrong.view.SweetAlertDialog;

/**
 *  Partner启动器
 */
public class LaunchUtilsPartner {

    /**
     * Set by jump and read by every autoLogin callback; calling autoLogin on its own relies on
     * this already holding an activity.
     */
    public static Activity context; //当前页面上下文
    static String errorMsg="无法获取用户信息"; //报错信息
    /**
     * Kept between calls: a link without a non-empty page parameter leaves the previous value in
     * place.
     */
    public static String page=""; //跳转到的页面（主页）

    /**
     *  跳转前的操作
     */
    public static boolean jump(Activity context,String url){

        Uri uri = Uri.parse(url);
        String str = uri.getQueryParameter("page");
        if (str != null && !"".equals(str))
            page = uri.getQueryParameter("page");
        boolean isJump=false;
        LaunchUtilsPartner.context =context;
        if(url.contains("gankaokouyu://")){
            //gankaokouyu://loginFromPartner?auth_token=&member_no=&auth_code=

            String jumpUrl="";
            if (url.contains("?")) {
                jumpUrl=url.substring(14,url.indexOf("?"));
            }else {
                jumpUrl=url.substring(14,url.length());
            }

            // Every loginFromPartner link returns true, even one with no query string, in which
            // case no request is sent; all other links return false.
            if ("loginFromPartner".equals(jumpUrl)){
                isJump=true;
                String  params=url.contains("?") ? url.substring(url.indexOf("?"),url.length()) : "";
                if (!"".equals(params))
                    autoLogin(params);
            }

        }
        return isJump;
    }

    /**
     *  token自动登录
     * @param params
     */
    public static void autoLogin(String  params){
        errorMsg="无法获取用户信息";
        // The request carries the query string plus the stored channel and device id; the outcome
        // arrives in onSuccess or onFailure.
        RequestCenter.requestGetAutoLoginRecommendData(new DisposeDataListener() {

            @Override
            public void onSuccess(Object reasonObj) {
                String s=(String)reasonObj;
                Log.i("logininfo","autoLogin answered");
                final Userlogin userlogin = GsonUtils.toObject(s,Userlogin.class);
                // The response is handled by status: 200, 400 and 201 each have a branch, while a
                // failed parse or any other status does nothing at all.
                if (userlogin!=null&&userlogin.status ==200){
                    // Success needs both auth_token and auth_code; user_id is turned into a string
                    // and stored beside them.
                    if(userlogin.data.auth_token!=null&&userlogin.data.auth_code!=null) {
                        //请求成功
                        SPUtils.getInstance(context).putCode(userlogin.data.auth_token,userlogin.data.user_id+"",userlogin.data.auth_code);

                        WEApplication.isLogin = true;
                        WEApplication.isExitLoginBtn = false;

                        // Both branches open MainActivity with Api.APP_HOME and finish the calling
                        // activity, so page does not change the outcome.
                        if ("home".equals(page)){
                            //跳转到首页
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.putExtra("url", Api.APP_HOME);
                            UiUtils.startActivity(context, intent);
                            context.finish();
                        }else {
                            //跳转到app默认首页
                            Intent intent = new Intent(context, MainActivity.class);
                            intent.putExtra("url", Api.APP_HOME);
                            UiUtils.startActivity(context, intent);
                            context.finish();
                        }

                    }else {
                        // errorMsg is static; each autoLogin starts it again from the default text.
                        if (userlogin.msg!=null&&!"".equals(userlogin.msg))
                            errorMsg=userlogin.msg;
                        SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
                        pDialog.setTitleText("温馨提示!")
                                .setContentText("无法获取用户信息（错误信息："+errorMsg+"）")
                                .setConfirmText("我知道了")
                                .showCancelButton(false)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.dismiss();
                                        context.finish();
                                    }
                                })
                                .show();
                    }
                }else if (userlogin!=null&&userlogin.status ==400){ //意外错误，弹框让用户知道原因
                    // The server msg replaces the default text only when non-empty, and the
                    // activity is finished only after the user confirms.
                    if (userlogin.msg!=null&&!"".equals(userlogin.msg))
                        errorMsg=userlogin.msg;
                    SweetAlertDialog pDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
                    pDialog.setTitleText("温馨提示!")
                            .setContentText("无法获取用户信息（错误信息："+errorMsg+"）")
                            .setConfirmText("我知道了")
                            .showCancelButton(false)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                    ActivityCompat.finishAfterTransition(context);
                                    context.finish();
                                }
                            })
                            .show();
                }else if (userlogin!=null&&userlogin.status==201){
                    //跳转到app默认首页
                    Intent intent = new Intent(context, MainActivity.class);
                    // Status 201 opens the home page without storing credentials and without
                    // finishing the calling activity.
                    intent.putExtra("url", Api.APP_HOME);
                    UiUtils.startActivity(context, intent);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                // The shown text comes from reasonObj.toString(). Example: a failure whose text
                // contains "netlibrary.okhttp" shows the no-network message, while any other text
                // is shown as it is.
                errorMsg=reasonObj.toString();
                if (errorMsg.contains("netlibrary.okhttp"))
                    errorMsg="无可用网络，请检查网络连接！";
                SweetAlertDialog pDialog = new SweetAlertDialog(context, 3);
                pDialog.setTitleText("警告!")
                        .setContentText("无法获取用户信息（错误信息："+errorMsg+"）")
                        .setConfirmText("我知道了")
                        .showCancelButton(false)
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                // Confirming dismisses the dialog and finishes the calling
                                // activity, as in the 400 branch.
                                sDialog.dismiss();
                                ActivityCompat.finishAfterTransition(context);
                                context.finish();
                            }
                        })
                        .show();
            }
        },params,SPUtils.getChannel(context),SPUtils.getDeviceId(context));


    }

}
