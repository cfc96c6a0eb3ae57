/*
 * Exposes three inputVoice overloads to page JavaScript; each ignores any argument and only writes
 * a debug log line.
 */
package com.nordeza.gkwrong.record

import android.webkit.JavascriptInterface
import com.nordeza.gkwrong.utils.LogUtil

class JSApp {
    @JavascriptInterface
    fun inputVoice(voiceJson: String) {
        LogUtil.d("这是inputVoice")
    }
    @JavascriptInterface
    fun inputVoice() {
        LogUtil.d("这是inputVoice 2")
    }
    @JavascriptInterface
    fun inputVoice(voiceJson: Any) {
        LogUtil.d("这是inputVoice  3")
    }


}
