/*
 * Holds the payment beans. Gson fills PayInfo and PayParams from the page's JSON. PayResult picks
 * three known keys out of the string map that a payment call returns. The beans only carry data;
 * nothing here starts a payment or checks a value.
 */
package com.nordeza.gkwrong;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * The pay beans of the bridge call startPay: PayInfo is the page's JSON, PayResult reads the map
 * that PayTask.payV2 returns.
 */
public class AlipayUtil {

    public static class PayInfo {
        public String payType;
        public PayParams payParams;
        public String onResult;
        public String onError;
    }

    public static class PayParams {
        public String orderInfo;
        public String appid;
        public String partnerid;
        public String prepayid;
        public String noncestr;
        public String timestamp;
        /**
         * Gson fills this field from the key packageValue or from package, which can't be a Java
         * field name.
         */
        @SerializedName(value = "packageValue", alternate = {"package"})
        public String packageValue;
        public String sign;
    }

    public static class PayResult {
        private String resultStatus;
        private String result;
        private String memo;

        /**
         * A null map leaves all three fields null, and keys other than the three are ignored, so a
         * map of resultStatus a and extra b gives status a with a null result and memo.
         */
        public PayResult(Map<String, String> rawResult) {
            if (rawResult == null) {
                return;
            }
            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                }
            }
        }

        public String getResultStatus() {
            return resultStatus;
        }

        public String getResult() {
            return result;
        }

        public String getMemo() {
            return memo;
        }
    }
}
