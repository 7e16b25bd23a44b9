package com.huawei.ahdp.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Keeps secrets (the session token) encrypted in memory: AES-256-GCM with a random key that is
 * made on first use and kept in a file under the folder given to initEncrypter. A cipher text is
 * Base64 (no wrap) of a 12-byte IV followed by the GCM output. Also signs texts with HMAC-SHA256.
 */
public class KmcEncrypter {
    private static final String TAG = "KmcEncrypter";

    private static final String KEY_FILE = "kmc_aes.key";

    private static final int IV_LEN = 12;

    private static final int TAG_BITS = 128;

    private static File keyFile;

    private static SecretKey key;

    /**
     * Sets the folder of the key file. The key itself is read, or made and stored, on first use.
     */
    public static synchronized void initEncrypter(String dir) {
        File file = new File(dir, KEY_FILE);
        if (!file.equals(keyFile)) {
            keyFile = file;
            key = null;
        }
    }

    /**
     * Null for null text or when there is no key (initEncrypter not called, key file unusable).
     */
    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LEN];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LEN + sealed.length];
            System.arraycopy(iv, 0, out, 0, IV_LEN);
            System.arraycopy(sealed, 0, out, IV_LEN, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException | IOException e) {
            Log.e(TAG, "encrypt failed: " + e);
            return null;
        }
    }

    /**
     * Null for null text, and for text that is not a cipher text of the current key.
     */
    public static String decrypt(String cipherText) {
        if (cipherText == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
            if (in.length <= IV_LEN) {
                throw new GeneralSecurityException("cipher text too short");
            }
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, getKey(), new GCMParameterSpec(TAG_BITS, in, 0, IV_LEN));
            return new String(cipher.doFinal(in, IV_LEN, in.length - IV_LEN), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            Log.e(TAG, "decrypt failed: " + e);
            return null;
        }
    }

    /**
     * The key-store password kept encrypted; null when it does not decrypt.
     */
    public static char[] decryptPassWord(String cipherText) {
        String plain = decrypt(cipherText);
        return plain == null ? null : plain.toCharArray();
    }

    /**
     * HMAC-SHA256 of the UTF-8 text under the UTF-8 key, as lower-case hex; null on failure.
     */
    public static String hmacSha256(String text, String hmacKey) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(hmacKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (GeneralSecurityException | RuntimeException e) {
            Log.e(TAG, "hmacSha256 failed: " + e);
            return null;
        }
    }

    private static synchronized SecretKey getKey() throws IOException, GeneralSecurityException {
        if (key != null) {
            return key;
        }
        if (keyFile == null) {
            throw new GeneralSecurityException("initEncrypter was not called");
        }
        if (keyFile.exists()) {
            byte[] raw = new byte[(int) keyFile.length()];
            try (FileInputStream in = new FileInputStream(keyFile)) {
                int read = 0;
                while (read < raw.length) {
                    int n = in.read(raw, read, raw.length - read);
                    if (n < 0) {
                        throw new IOException("key file ended early");
                    }
                    read += n;
                }
            }
            key = new SecretKeySpec(raw, "AES");
        } else {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            SecretKey made = generator.generateKey();
            File dir = keyFile.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot make " + dir);
            }
            try (FileOutputStream out = new FileOutputStream(keyFile)) {
                out.write(made.getEncoded());
            }
            key = made;
        }
        return key;
    }
}
