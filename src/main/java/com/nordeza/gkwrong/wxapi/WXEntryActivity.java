/*
 * Receives WeChat's callback intent and lets the SDK decode it into a request or a response. It
 * leaves the log-in outcome in two static WEApplication fields for another screen to read: on
 * success, the code with an empty error; otherwise an empty code with the error's absolute value.
 * The activity shows nothing and finishes after each callback, or at once when the SDK does not
 * recognise the intent.
 */
package com.nordeza.gkwrong.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nordeza.gkwrong.WEApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Takes WeChat's answer to the log-in request (SendAuth) that LoginActivity sent: the code, or
 * the error code ("2" when the user cancelled), which LoginActivity.onResume reads.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WEApplication._WX_APP_ID, false);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent() current when this instance is reused.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other kinds leave both fields as they were.
        if (resp instanceof SendAuth.Resp) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                WEApplication._WX_CODE = ((SendAuth.Resp) resp).code;
                WEApplication._WX_ERRCODE = "";
            } else {
                WEApplication._WX_CODE = "";
                // WeChat's codes are negative (-2 cancelled); LoginActivity reads "2".
                WEApplication._WX_ERRCODE = String.valueOf(Math.abs(resp.errCode));
            }
        }
        finish();
    }
}
