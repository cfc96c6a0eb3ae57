/*
 * Runs a password reset by SMS code. onCreate fills in the phone number from SPUtils and the title
 * from the intent, then routes the back, get_code and confirm taps to onClick. get_code starts the
 * shared 60-second timer and calls sendCode, which asks MainVM.sendRegCode for a code. confirm
 * checks the fields first, then calls forget(), which posts the reset through
 * MainVM.passportFindPwd.
 */
package com.nordeza.gkwrong

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils
import com.nordeza.gkwrong.pojo.BaseJson
import com.nordeza.gkwrong.pojo.SendSmsCodeBean
import com.nordeza.gkwrong.requestNet.DesCallBack
import com.nordeza.gkwrong.requestNet.MainVM
import com.nordeza.gkwrong.utils.UiUtils

class ForgetActivity : BaseActivity(), View.OnClickListener {

    /**
     * Sixty seconds, ticking once per second. It is started before the code request, so the button
     * stays locked even if that request fails.
     */
    private val timer: CountDownTimer = object : CountDownTimer(60_000L, 1_000L) {
        // The division drops any remainder, so 59_400 ms left shows as 59.
        override fun onTick(millisUntilFinished: Long) {
            // 每隔一秒执行的代码，参数是距离结束还有多少毫秒
            // 更新按钮内容，显示倒计时数值
            findViewById<Button>(R.id.get_code)
                .text = getString(R.string.forget_code_backward, millisUntilFinished/1000)
            findViewById<Button>(R.id.get_code).isEnabled = false
        }

        override fun onFinish() {
            //结束时执行的代码
            // 更新按钮内容为：获取验证码
            findViewById<Button>(R.id.get_code)
                .setText(R.string.forget_code_get)
            // 设置按钮为可点击
            findViewById<Button>(R.id.get_code).isEnabled = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget)

        // Without extras the layout's default title stays, and forget() later compares this title
        // with a literal.
        val extra = this.intent.extras
        if (extra != null) {
            findViewById<TextView>(R.id.tv_title).text =
                extra.getString("title")
        }
        // The phone is prefilled from the "phone" key in SPUtils. Both click branches below read
        // it back from this view.
        findViewById<TextView>(R.id.phone).text = SPUtils.getInstance(this)
            .getString("phone")
        findViewById<View>(R.id.back).setOnClickListener(this)
        findViewById<View>(R.id.get_code).setOnClickListener(this)
        findViewById<View>(R.id.confirm).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.back -> {
                onBackPressed()
            }
            R.id.get_code -> {
                val phone = findViewById<TextView>(R.id.phone)
                // The length check counts spaces, but the send strips them. So 11 digits with two
                // spaces make 13 characters, and the check rejects them.
                if (phone.text.length != 11) {
                    ToastUtils.showShort(R.string.forget_tips1)
                    return
                }
                timer.start()
                sendCode()
            }
            R.id.confirm -> {
                //确认
                val phone = findViewById<TextView>(R.id.phone)
                if (phone.text.length != 11) {
                    ToastUtils.showShort(R.string.forget_tips1)
                    return
                }
                val code = findViewById<EditText>(R.id.code)
                // The code must be exactly 6 characters, and the new password at least 6.
                if (code.text.length != 6) {
                    ToastUtils.showShort(R.string.forget_tips2)
                    return
                }
                val pwd1 = findViewById<EditText>(R.id.password1)
                if (pwd1.text.length < 6) {
                    ToastUtils.showShort(R.string.forget_tips3)
                    return
                }
                // pwd2 reads password1, so the next line checks password1 against password2.
                val pwd2 = findViewById<EditText>(R.id.password1)
                if (pwd2.text.toString() != findViewById<EditText>(R.id.password2).text.toString()) {
                    ToastUtils.showShort(R.string.forget_tips4)
                    return
                }
                forget()
            }
        }
    }
    /**
     * All whitespace is stripped before sending. The success result is ignored, and on failure
     * only a toast appears while the countdown keeps running.
     */
    private fun sendCode() {
        val mNewPhone =
            findViewById<TextView>(R.id.phone).text.toString().replace("\\s".toRegex(), "")

        MainVM.sendRegCode(mNewPhone,object :DesCallBack<SendSmsCodeBean>{
            override fun failed(e: Throwable) {
                ToastUtils.showShort(R.string.request_error)
            }

            override fun success(any: SendSmsCodeBean) {
            }

        })
    }

    private fun forget() {
        val mNewPhone =
            findViewById<TextView>(R.id.phone).text.toString().replace("\\s".toRegex(), "")
        // Whitespace is stripped here too, and the same value goes out as both password and
        // re_password because the two fields were already matched.
        val et_pwd = findViewById<EditText>(R.id.password1).text.toString().replace("\\s".toRegex(), "")

        val params = mutableMapOf<String, String>()
            // type "2" and businessCode "1" are fixed values sent with every reset.
            params["type"] = "2"
            params["mobile"] = mNewPhone
            params["code"] = findViewById<EditText>(R.id.code).text.toString().trim()
            params["password"] = et_pwd
            params["re_password"] = et_pwd
            params["businessCode"] = "1"
        MainVM.passportFindPwd(params,object :DesCallBack<BaseJson<Any>>{
            override fun success(any: BaseJson<Any>) {
                // Only status 200 counts as success. Any other status shows the server's msg and
                // leaves the screen open.
                if (any.status == 200) {
                    UiUtils.makeText(
                        getString(R.string.update_success),
                        8
                    )
                    // LoginActivity opens only when the title equals this literal, but every
                    // success finishes the screen.
                    if (findViewById<TextView>(R.id.tv_title).text == "修改密码") {
                        startActivity(
                            Intent(
                                this@ForgetActivity,
                                LoginActivity::class.java
                            )
                        )

                    }
                    finish()
                } else {
                    UiUtils.makeText( any.msg,  8)
                }
            }

            override fun failed(e: Throwable) {
            ToastUtils.showShort(R.string.request_error)
            }


        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // cancel stops further ticks, and onFinish is then called directly to restore the button
        // text and enable it.
        timer.cancel()
        timer.onFinish()
    }
}
