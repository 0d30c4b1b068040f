/*
 * encrypt and decrypt share one layout: the 12-byte IV, then the GCM ciphertext with its 128-bit
 * tag, all Base64 without line breaks; decrypt splits the decoded bytes at IV_LENGTH. Both take
 * their key from key(), so text encrypted here is read back only with the same Constants.APP_NAME.
 * Any failure is logged and returned as null, which callers cannot tell apart from a null input.
 */
package me.twig.twigme.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import me.twig.twigme.api.Constants;
import me.twig.twigme.logger.Log;

/**
 * Encrypts the values that StoredData keeps in plain SharedPreferences below API 23 (AES-GCM, a
 * random IV in front of the text, Base64). A null value stays null.
 */
public class CryptUtils {
    /**
     * decrypt relies on this same length to find where the ciphertext begins.
     */
    private static final int IV_LENGTH = 12;

    public static String encrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh random IV on every call, so the same value encrypts to different text each
            // time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            // E.g. a 5-byte value gives 5 ciphertext bytes plus the 16-byte tag, so out holds 12 +
            // 21 = 33 bytes before Base64.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("TwigMe", "Failed to encrypt a stored value", e);
            return null;
        }
    }

    public static String decrypt(String value) {
        if (value == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, in, 0, IV_LENGTH));
            // doFinal checks the tag, so altered text or text shorter than the IV throws and ends
            // as null below.
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e("TwigMe", "Failed to decrypt a stored value", e);
            return null;
        }
    }

    /**
     * The SHA-512 digest of the text as lower-case hex, as forms send passwords.
     */
    public static String encryptSHA512(String value) {
        try {
            // A null value throws inside the try and comes out as IllegalStateException, as does a
            // missing SHA-512 algorithm.
            byte[] digest = MessageDigest.getInstance("SHA-512").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros and prints each byte as two unsigned digits, so the
                // 64-byte digest always gives 128 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static SecretKeySpec key() throws Exception {
        // The 32-byte SHA-256 digest of the app name makes an AES-256 key, the same on every call.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(Constants.APP_NAME.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }
}
