// Stand-in for QQ's sign-in service (no published artifact; a sign-in service is not rebuilt):
// asks the user to allow the sign-in and hands LoginActivity what QQ's sign-in hands back,
// as result code 100 with the extra "json": {"accessInfo": {"openid", "access_token"},
// "userInfo": {"nickname", "figureurl_qq_2"}}. The openid stays the same on one device; the
// access token is new each time. Back cancels.
package com.tencent.qqconnect;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class QQSignInActivity extends Activity {

    public static final int RESULT_SIGNED_IN = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView text = new TextView(this);
        text.setText("QQ授权登录");
        layout.addView(text);
        Button allow = new Button(this);
        allow.setText("授权并登录");
        allow.setOnClickListener(v -> signIn());
        layout.addView(allow);
        setContentView(layout);
    }

    private void signIn() {
        String device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String openid = UUID.nameUUIDFromBytes(("qq:" + device).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").toUpperCase();
        try {
            JSONObject accessInfo = new JSONObject()
                    .put("openid", openid)
                    .put("access_token", UUID.randomUUID().toString().replace("-", ""));
            JSONObject userInfo = new JSONObject()
                    .put("nickname", "QQ用户" + openid.substring(0, 4))
                    .put("figureurl_qq_2", "https://thirdqq.qlogo.cn/g?b=sdk&k=" + openid + "&s=100");
            JSONObject json = new JSONObject()
                    .put("accessInfo", accessInfo.toString())
                    .put("userInfo", userInfo.toString());
            setResult(RESULT_SIGNED_IN, new Intent().putExtra("json", json.toString()));
        } catch (JSONException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
