/*
 * Fingerprints app signing certificates and hashes bytes to hex. getSignatureHash digests an
 * installed package's first signature and formats it as uppercase colon-separated hex, with three
 * wrappers fixing the algorithm. getApkCertificate reads an APK file as a jar, drains its manifest
 * entry through loadCertificates so the entry's certificates become available, and returns the
 * first one. digestToHex is a separate lowercase, separator-free hex encoder.
 */
package app.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class SignatureUtils {
    public SignatureUtils() {
    }

    public static String getMd5Signature(Context context, String packageName) {
        return getSignatureHash(context, packageName, "MD5");
    }

    public static String getSha1Signature(Context context, String packageName) {
        return getSignatureHash(context, packageName, "SHA1");
    }

    public static String getSha256Signature(Context context, String packageName) {
        return getSignatureHash(context, packageName, "SHA256");
    }

    public static String getSignatureHash(Context context, String packageName, String type) {
        try {
            // Only the first signature, sigs[0], is hashed.
            Signature[] sigs = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            byte[] digest = sigs[0].toByteArray();
            digest = MessageDigest.getInstance(type).digest(digest);
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < digest.length; ++i) {
                // Masking with 0xff reads the byte as unsigned: byte -1 gives "FF", and 0x0A gives
                // "A", which is then padded to "0A".
                String str = Integer.toHexString(0xff & digest[i]).toUpperCase(Locale.US);
                if (str.length() == 1) {
                    hexString.append("0");
                }
                hexString.append(str).append(":");
            }
            String signature = hexString.toString();

            // Drops the trailing colon, so "AB:CD:" becomes "AB:CD".
            return signature.substring(0, signature.length() - 1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] getApkCertificate(String apkPath) throws IOException {
        File file = new File(apkPath);
        JarFile jarFile = new JarFile(file);
        try {
            JarEntry je = jarFile.getJarEntry("AndroidManifest.xml");
            byte[] readBuffer = new byte[8192];
            // The 8192-byte buffer is scratch space only; its contents are discarded.
            Certificate[] certs = loadCertificates(jarFile, je, readBuffer);
            if (certs != null && certs.length > 0) {
                // getEncoded returns the certificate's encoded (DER) bytes.
                return certs[0].getEncoded();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Certificate[] loadCertificates(JarFile jarFile, JarEntry je,
                                                 byte[] readBuffer) {
        try {
            InputStream is = jarFile.getInputStream(je);
            // A jar entry's certificates are only known after its data has been read to the end,
            // so the stream is drained with an empty loop body.
            while (is.read(readBuffer, 0, readBuffer.length) != -1) {
            }
            is.close();
            return je != null ? je.getCertificates() : null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String digestToHex(byte[] bytes, String method) {
        MessageDigest messagedigest;
        try {
            messagedigest = MessageDigest.getInstance(method);
        } catch (Exception e) {
            e.printStackTrace();
            // An unknown algorithm name returns an empty string instead of throwing.
            return "";
        }
        byte[] digest = messagedigest.digest(bytes);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            int v = digest[i] & 0xFF;
            // Pads single-digit values, so 0x0A becomes "0a" and each byte always adds two
            // lowercase characters.
            if (v < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(v));
        }
        return sb.toString();
    }
}
