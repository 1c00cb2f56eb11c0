/*
 * Hands the hashing and hex formatting to SignatureUtils.digestToHex with the algorithm name MD5,
 * and text must not be null.
 */
package app.sdk.util;

import java.nio.charset.StandardCharsets;

/**
 * MD5 of a UTF-8 string as 32 lower-case hex digits.
 */
public class MD5Tool {

    public static String getMD5Str(String text) {
        return SignatureUtils.digestToHex(text.getBytes(StandardCharsets.UTF_8), "MD5");
    }
}
