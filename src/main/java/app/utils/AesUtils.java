package app.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES decryption with a key derived from a text (its MD5, AES-128, ECB, PKCS5 padding).
 */
public final class AesUtils {
    private AesUtils() {
    }

    public static byte[] decrypt(byte[] data, String key) throws GeneralSecurityException {
        // MD5 yields 16 bytes, so the key is always AES-128; the key text is hashed as UTF-8.
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        // ECB takes no IV, so the data holds only ciphertext.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"));
        // A wrong key or a length not a multiple of 16 usually surfaces as a
        // GeneralSecurityException.
        return cipher.doFinal(data);
    }
}
