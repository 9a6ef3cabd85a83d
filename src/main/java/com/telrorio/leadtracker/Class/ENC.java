package com.telrorio.leadtracker.Class;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encoding of the payloads exchanged with the subscription server: AES/CBC/PKCS5Padding with the
 * shared key and IV below, as Base64 text. The server uses the same scheme.
 */
public class ENC {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final byte[] KEY = "LeadTrackerKey16".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "LeadTrackerIv016".getBytes(StandardCharsets.UTF_8);

    /**
     * Standard Base64 on one line, for JSON bodies.
     */
    public static String encrypttext(String text) {
        return Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /**
     * URL-safe Base64 without padding, so it can be put into a URL query as it is.
     */
    public static String transaction_encrypttext(String text) {
        return Base64.encodeToString(crypt(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /**
     * Reverses encrypttext; null when the text is not such a payload.
     */
    public static String decrypttext(String text) {
        try {
            return new String(crypt(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] crypt(int mode, byte[] input) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
