package com.nordeza.gkwrong

/**
 * Upload settings shared by the web pages' bridge calls (inputFile / inputVoice may replace the
 * bucket values) and the token requests. API_WORK ends with a slash: callers append paths to it.
 */
class Constants {
    companion object {
        var API_WORK = "https://work.example/"
        var TIKUUPLOADBUCKET = "tiku"
        var TIKUBUCKETDOMAIN = "https://upload-tiku.example"
        var TIKUBUCKETKEY = "voice"
    }
}
