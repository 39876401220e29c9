package app.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.chat.room2.SessionSync;
import app.res.ChatConfig;

/**
 * Encryption of stored columns, preferences and API payloads: AES/CBC/PKCS5Padding over the UTF-8
 * text, written as Base64 without line breaks. The key text is hashed with SHA-256; its first 16
 * bytes are the AES key and its last 16 bytes the IV. The same key and text therefore always give
 * the same result, so encrypted values can be matched in SQL. Null or empty text gives "", and
 * text that does not decrypt gives "".
 */
public class CryptoUtil {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Encrypts an API payload with the session key from the login.
     */
    public static String encrypt(String data) {
        return encryptText(sessionKey(), data);
    }

    /**
     * Decrypts an API response body with the session key from the login.
     */
    public static String decrypt(String data) {
        return decryptText(sessionKey(), data);
    }

    public static String encrypt(String key, String data) {
        return encryptText(keyBytes(key), data);
    }

    public static String decrypt(String key, String data) {
        return decryptText(keyBytes(key), data);
    }

    public static String encryptWithKey(String key, String data) {
        return encrypt(key, data);
    }

    public static String decryptWithKey(String key, String data) {
        return decrypt(key, data);
    }

    /**
     * The same as encrypt with the salt as key.
     */
    public static String encryptWithSalt(String data, String salt) {
        return encrypt(salt, data);
    }

    /**
     * Uses ChatConfig.cryptoKey, or the identifier while no key is set.
     */
    public static String encryptWithStoredKey(String data) {
        return encrypt(storedKey(), data);
    }

    public static String decryptWithStoredKey(String data) {
        return decrypt(storedKey(), data);
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    private static String storedKey() {
        return TextUtils.isEmpty(ChatConfig.cryptoKey) ? ChatConfig.getIdentifier() : ChatConfig.cryptoKey;
    }

    private static byte[] sessionKey() {
        byte[] key = SessionSync.getInstance().getSessionKey();
        return key == null ? new byte[0] : key;
    }

    private static byte[] keyBytes(String key) {
        return key == null ? new byte[0] : key.getBytes(UTF8);
    }

    private static String encryptText(byte[] key, String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        try {
            byte[] encrypted = createCipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(UTF8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    private static String decryptText(byte[] key, String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        try {
            byte[] decrypted = createCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(decrypted, UTF8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher createCipher(int mode, byte[] key) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOfRange(hash, 0, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32)));
        return cipher;
    }
}
