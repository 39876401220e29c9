package stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the chat servers (tests and the start command): the server side of the payload
 * encryption that app.util.CryptoUtil does in the app. Same scheme as CryptoUtil's header says:
 * AES/CBC/PKCS5Padding over the UTF-8 text, Base64 without line breaks; the key text is hashed
 * with SHA-256, its first 16 bytes are the AES key and its last 16 bytes the IV. Empty text and
 * text that does not decrypt give "".
 */
public final class PayloadCipher {

    private PayloadCipher() {
    }

    public static String encrypt(String key, String text) {
        if (text == null || text.isEmpty()) {
            return "";
        }
        try {
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            return "";
        }
    }

    public static String decrypt(String key, String data) {
        if (data == null || data.isEmpty()) {
            return "";
        }
        try {
            byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(data.trim()));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key == null ? new byte[0] : key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOfRange(hash, 0, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32)));
        return cipher;
    }
}
