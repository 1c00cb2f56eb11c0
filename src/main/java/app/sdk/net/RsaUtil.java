/*
 * RSA helpers that take keys as Base64 text decoded by Base64Coder. They cover key-pair
 * generation, signing with a PKCS#8 private key, and public-key encryption of data of any length.
 * Encryption splits the input into blocks small enough for PKCS#1 padding, encrypts each block
 * separately and joins the results. The output is therefore a run of fixed-size cipher blocks.
 */
package app.sdk.net;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * <p>
 * 非对称加密算法RSA算法组件
 * </p>
 */
public class RsaUtil
{

    /**
     * 加密算法RSA
     */
    public static final String ALGORITHM = "RSA";

    /**
     * 签名算法
     */
    public static final String SIGN_ALGORITHM = "MD5withRSA";

    /**
     * 获取公钥的key
     */
    public static final String PUBLIC_KEY = "RSAPublicKey";

    /**
     * 获取私钥的key
     */
    public static final String PRIVATE_KEY = "RSAPrivateKey";

    /**
     * RSA最大加密明文大小
     */
    public static final int MAX_ENCRYPT_BLOCK = 117;

    /**
     * RSA最大解密密文大小
     */
    public static final int MAX_DECRYPT_BLOCK = 128;

    /**
     * <P>
     * 随机生成密钥对
     * </p>
     *
     * @throws Exception 抛出异常信息
     */
    public static Map<String, Object> generateKeyPair() throws Exception
    {
        // 生成密钥对
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(ALGORITHM);
        // A 1024-bit key gives 128-byte cipher blocks, which MAX_ENCRYPT_BLOCK's 117 bytes of
        // plaintext plus 11 bytes of padding fill.
        keyPairGen.initialize(1024);
        KeyPair keyPair = keyPairGen.generateKeyPair();
        // 公钥
        RSAPublicKey publicKey = (RSAPublicKey)keyPair.getPublic();

        // 私钥
        RSAPrivateKey privateKey = (RSAPrivateKey)keyPair.getPrivate();

        // Entries are keyed by the PUBLIC_KEY and PRIVATE_KEY name strings and hold the key
        // objects themselves, not Base64 text.
        Map<String, Object> keyMap = new HashMap<>(2);
        keyMap.put(PUBLIC_KEY, publicKey);
        keyMap.put(PRIVATE_KEY, privateKey);
        return keyMap;
    }

    /**
     * <p>
     * 用base64编码的私钥对信息生成数字签名
     * </p>
     *
     * @param data 待签名数据
     * @param privateKeyStr base64编码的私钥
     * @return base64编码的签名
     */
    public static String signData(byte[] data, String privateKeyStr) throws Exception
    {
        // 解密由base64编码的私钥
        byte[] keyBytes = Base64Coder.decode(privateKeyStr);

        // 构造PKCS8EncodedKeySpec对象
        PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);

        // ALGORITHM 指定的加密算法
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);

        // 取私钥匙对象
        PrivateKey privateKey = keyFactory.generatePrivate(pkcs8KeySpec);

        // 用私钥对信息生成数字签名
        Signature signature = Signature.getInstance(SIGN_ALGORITHM);
        // The key text must decode to a PKCS#8 encoding; otherwise generatePrivate throws and the
        // exception propagates to the caller.
        signature.initSign(privateKey);
        signature.update(data);
        return Base64Coder.encode(signature.sign());
    }

    /**
     * <P>
     * 加密<br>
     * 公钥加密
     * </p>
     *
     * @param data 加密数据
     * @param key  base64编码的公钥
     * @return 加密后的数据
     */
    public static byte[] encryptData(byte[] data, String key) throws Exception
    {
        byte[] keyBytes = Base64Coder.decode(key);
        // The key text must decode to an X.509 SubjectPublicKeyInfo encoding.
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM);
        PublicKey publicKey = keyFactory.generatePublic(x509KeySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // 对数据加密
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // Empty input skips the loop and returns an empty array.
        int inputLen = data.length;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offSet = 0;
        byte[] cache;
        int i = 0;
        // 对数据分段加密
        while (inputLen - offSet > 0)
        {
            // Example with 300 bytes: chunks of 117, 117 and 66 bytes are encrypted, giving three
            // 128-byte blocks, 384 bytes in all, under a 1024-bit key.
            if (inputLen - offSet > MAX_ENCRYPT_BLOCK)
            {
                cache = cipher.doFinal(data, offSet, MAX_ENCRYPT_BLOCK);
            }
            else
            {
                cache = cipher.doFinal(data, offSet, inputLen - offSet);
            }
            out.write(cache, 0, cache.length);
            i++;
            // The offset is recomputed from the block count instead of being added to, which gives
            // the same 117-byte steps.
            offSet = i * MAX_ENCRYPT_BLOCK;
        }
        byte[] encryptedData = out.toByteArray();
        out.close();
        return encryptedData;
    }

}
