/*
 * Thin wrappers over android.util.Base64. encode uses NO_WRAP, so its output is a single line with
 * no line breaks.
 */
package app.sdk.net;

import android.util.Base64;

/**
 * Base64 for the RSA keys and signatures; decoding skips line breaks inside the key text.
 */
public class Base64Coder {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
