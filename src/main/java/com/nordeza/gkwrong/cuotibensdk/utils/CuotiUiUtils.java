package com.nordeza.gkwrong.cuotibensdk.utils;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signing and upload-key helpers of the notebook SDK.
 */
public class CuotiUiUtils {

    /** MD5 of the UTF-8 bytes, as 32 lower-case hex digits. */
    public static String MD5encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The storage key of a new upload: cuotiben/&lt;user id&gt;/&lt;package&gt;_&lt;time&gt;.jpg */
    public static String getUploadUrl(String userId, Context context) {
        String app = context == null ? "app" : context.getPackageName().replace('.', '_');
        return "cuotiben/" + userId + "/" + app + "_" + System.currentTimeMillis() + ".jpg";
    }
}
