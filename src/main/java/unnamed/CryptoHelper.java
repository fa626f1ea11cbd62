/*
 * encrypt builds a new cipher on each call, so calls share no state. The output is the IV followed
 * by the cipher text, so the receiver must split off the first 16 bytes as the IV before
 * decrypting.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts credentials for the server: AES/CBC/PKCS5Padding under the key shared with it, a
 * random IV before the cipher text, all in Base64.
 */
public class CryptoHelper {
    /**
     * The key bytes shared with the server; AES accepts only 16, 24 or 32 of them.
     */
    private static final byte[] KEY = "CtsMobileKey2024".getBytes(StandardCharsets.UTF_8);
    private static final String CLIENT_KEY = "cts-android";

    public String encrypt(String text) throws Exception {
        // A fresh random IV is made on each call, so the same text encrypts differently every
        // time.
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // For example, a 5-byte text pads to one 16-byte block, giving 32 bytes in all and 44
        // Base64 characters.
        byte[] out = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
        // NO_WRAP keeps the string on one line with no line breaks.
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public String getClientKey() {
        return CLIENT_KEY;
    }
}
