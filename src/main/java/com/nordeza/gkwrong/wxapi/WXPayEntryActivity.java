/*
 * Receives WeChat pay's callback intent. For a pay response only, it posts the response as sticky
 * EventBus events, so a screen that registers later still gets the latest one. Every response
 * closes this screen, and requests are ignored.
 */
package com.nordeza.gkwrong.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.nordeza.gkwrong.WEApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat pay's answer. The pay result goes to the pages waiting for it, as a sticky EventBus event
 * twice: the BaseResp itself (MainActivity, WebActivity) and its JSON (gkwrong.MainFragment).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WEApplication._WX_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent() current for a reused instance.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().postSticky(resp);
            // Gson writes the response's fields as a JSON string. Because this post has type
            // String, it reaches String subscribers, separately from the BaseResp post.
            EventBus.getDefault().postSticky(new Gson().toJson(resp));
        }
        finish();
    }
}
