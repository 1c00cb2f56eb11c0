/*
 * Generates real RSA key pairs and signs a sample purchase JSON with SHA1withRSA. It then checks
 * that SignatureVerifier.verify accepts only the exact data signed by the matching key. Empty
 * inputs must give false, while a malformed non-empty key must throw IOException.
 */
package app.pay.callback;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

/** The store's signature of a purchase is checked against the game's public key. */
@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {

    @Test
    public void onlyThePurchaseSignedWithTheKeyPasses() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // 1024-bit keys keep generation quick, and the check only needs a matching pair, not a
        // strong one.
        generator.initialize(1024);
        KeyPair store = generator.generateKeyPair();
        KeyPair other = generator.generateKeyPair();
        // The public key goes in as Base64 of its standard encoded form. NO_WRAP avoids line
        // breaks inside the string.
        String key = Base64.encodeToString(store.getPublic().getEncoded(), Base64.NO_WRAP);
        String purchase = "{\"orderId\":\"GPA.1\",\"productId\":\"1\",\"purchaseToken\":\"t\"}";

        assertTrue(SignatureVerifier.verify(key, purchase, sign(store, purchase)));
        // Changing one character of the data, here the order id, makes the same signature fail.
        assertFalse(SignatureVerifier.verify(key, purchase.replace("GPA.1", "GPA.2"), sign(store, purchase)));
        assertFalse(SignatureVerifier.verify(key, purchase, sign(other, purchase)));
        // An empty signature and an empty key both return false rather than throwing.
        assertFalse(SignatureVerifier.verify(key, purchase, ""));
        assertFalse(SignatureVerifier.verify("", purchase, sign(store, purchase)));
        try {
            // A non-empty key that is not an RSA public key must throw, not return false, which is
            // what sets it apart from the empty key.
            SignatureVerifier.verify("bm90IGEga2V5", purchase, sign(store, purchase));
            throw new AssertionError("a key that is not an RSA public key was taken");
        } catch (IOException expected) {
            // GooglePayManager and PayClient count it as a failed check
        }
    }

    private static String sign(KeyPair keys, String data) throws Exception {
        // The algorithm and the UTF-8 encoding of the data must match what the verifier uses, or
        // even the valid case fails.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }
}
