/*
 * Offers one static check that rejects empty input first, then parses the key, then verifies the
 * UTF-8 bytes of the data against the decoded signature.
 */
package app.pay.callback;

import android.text.TextUtils;

import app.sdk.net.Base64Coder;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the store's signature of a purchase: an RSA signature (SHA1withRSA) of the purchase JSON,
 * verified with the app's base64 X.509 public key from the store console.
 */
public class SignatureVerifier {

    /**
     * @return true only when the signature is that of signedData under the key; false when any of
     * them is empty or the signature doesn't match
     * @throws IOException when the key is not a base64 RSA public key
     */
    public static boolean verify(String base64PublicKey, String signedData, String signature) throws IOException {
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            return false;
        }
        PublicKey key;
        try {
            // A key that fails to decode or parse is treated as a setup error and thrown as
            // IOException. A bad signature, by contrast, only yields false.
            key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64Coder.decode(base64PublicKey)));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new IOException("invalid public key", e);
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // getBytes with a charset name can throw UnsupportedEncodingException, a subclass of
            // IOException, which leaves the method through its declared IOException.
            verifier.update(signedData.getBytes("UTF-8"));
            return verifier.verify(Base64Coder.decode(signature));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            // A malformed base64 signature or a verifier error counts as a mismatch.
            return false;
        }
    }
}
