/*
 * Static helpers for external storage, text encryption and hashing. The storage checks read
 * Environment's mounted state. Encrypt and Decrypt share one cipher setup, taking UTF-8 text to
 * Base64 and back. Like md5, both report any failure by printing the stack trace and returning
 * null.
 */
package com.galtevel.sdk.util;

import android.os.Environment;
import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Utils {

    public static boolean isSDCardExist() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns null when no external storage is mounted.
     */
    public static String getSDCardPath() {
        // Any state other than MEDIA_MOUNTED gives null here, and that includes read-only storage.
        if (!isSDCardExist()) {
            return null;
        }
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * AES with the 16-byte key, as one line of Base64 text.
     */
    public static String Encrypt(String text, String key) {
        try {
            // NO_WRAP keeps line breaks out of the output, and Decrypt decodes with the same flag.
            return Base64.encodeToString(aes(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null for text that is not Base64 of AES with this key.
     */
    public static String Decrypt(String text, String key) {
        try {
            return new String(aes(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The key's UTF-8 bytes become the AES key directly. The key must therefore encode to a length
     * AES accepts (16, 24 or 32 bytes), or init throws and the callers return null.
     */
    private static Cipher aes(int mode, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
        return cipher;
    }

    public static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // %02x pads each byte to two lowercase hex digits, so the 16-byte digest always
                // gives 32 characters. A negative byte such as -1 prints as ff.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
