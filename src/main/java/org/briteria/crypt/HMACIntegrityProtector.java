/*
 * Computes and checks HMAC-SHA256 signatures over strings and streams. Signing asks KeyManager for
 * the current key of a domain, streams the input through a Mac keyed with that key's plain value,
 * and packs the digest, the algorithm name and the key id into one string with FormatterV1.
 * Checking parses that string back into those three parts, finds the key by its stored id,
 * recomputes the digest over the new input and compares the bytes. String inputs are turned into
 * UTF-8 bytes first, so a string and a stream of its UTF-8 bytes get the same signature.
 */
package org.briteria.crypt;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.briteria.a.c;

class HMACIntegrityProtector extends IntegrityProtector {
    private static final String ALGORITHM = "HmacSHA256";
    private static final int BUFFER_LENGTH = 1024;
    private static final int EOF = -1;

    @Override
    public String hash(String str) throws c {
        // Signs under a fixed default domain name, so every caller that omits a domain shares that
        // domain's key.
        return hash(str, "WCC_CRYPT_DEFAULT_DOMAIN");
    }

    @Override
    public String hash(String str, String domain) throws c {
        if (str == null) return null;
        // A null input, or a null or empty domain, yields null rather than an exception.
        if (domain == null || domain.isEmpty()) return null;
        ByteArrayInputStream is = null;
        try {
            is = new ByteArrayInputStream(str.getBytes("UTF-8"));
            return hash(is, domain);
        } catch (Exception e) {
            // Any failure, including a c thrown deeper down, is wrapped in a new c.
            throw new c(e);
        } finally {
            EncryptHelper.close(is);
        }

    }

    @Override
    public String hash(InputStream is) throws c {
        return hash(is, "WCC_CRYPT_DEFAULT_DOMAIN");
    }

    @Override
    public String hash(InputStream is, String domain) throws c {
        if (is == null) return null;
        if (domain == null || domain.isEmpty()) return null;
        KeyManager myKeyManager = KeyManager.getInstance();
        // Key type 1 is always requested; KeyManager creates and saves a key for the domain if it
        // has none yet.
        WorkKey key = myKeyManager.getKey(domain, 1);
        byte[] hash = hash(is, key);
        return format(hash, key);
    }

    @Override
    public boolean isIntegrated(String str, String sign) throws c {
        if (str == null || sign == null) return false;
        if (sign.isEmpty()) return false;
        ByteArrayInputStream is = null;
        try {
            is = new ByteArrayInputStream(str.getBytes("UTF-8"));
            return isIntegrated(is, sign);
        } catch (Exception e) {
            throw new c(e);
        } finally {
            EncryptHelper.close(is);
        }
    }

    @Override
    public boolean isIntegrated(InputStream is, String sign) throws c {
        if (is == null || sign == null) return false;
        if (sign.isEmpty()) return false;
        List<byte[]> fs = getParams(sign);
        if (fs == null) return false;
        String algorithm = getAlgorithm(fs);
        // A signature that names another algorithm is rejected with false rather than reported as
        // an error.
        if (!algorithm.equals(ALGORITHM)) return false;
        String keyID = getKeyID(fs);
        // getKey throws c when no key with this id exists even after a store reload, so an unknown
        // id fails loudly instead of returning false.
        WorkKey key = KeyManager.getInstance().getKey(keyID);
        byte[] hash = hash(is, key);
        // Compares the stored digest with the recomputed one byte by byte; a different length
        // gives false.
        return Arrays.equals(getHashBytes(fs), hash);
    }

    private byte[] hash(InputStream is, WorkKey key) {
        // Returns an empty digest instead of throwing; format turns an empty digest into a null
        // signature.
        if (is == null) return new byte[0];
        if (key == null) return new byte[0];
        char[] plainKey = null;
        try {
            plainKey = key.getPlainKey();
            Mac mac = getMacInstance(plainKey);
            byte[] buffer = new byte[BUFFER_LENGTH];
            int readBytesNum = is.read(buffer, 0, BUFFER_LENGTH);
            if (readBytesNum < EOF) {
                throw new c("read from InputStream error, readBytesNum = " + readBytesNum);
            }
            // Feeds each chunk to the Mac until read returns -1 at end of stream; a 2500-byte
            // stream that fills the buffer each time is read as 1024, 1024 and 452 bytes.
            while (readBytesNum >= 0) {
                mac.update(buffer, 0, readBytesNum);
                readBytesNum = is.read(buffer, 0, BUFFER_LENGTH);
            }
            return mac.doFinal();
        } catch (Exception e) {
            throw new c(e);
        } finally {
            // The plain key chars are wiped whether hashing succeeds or fails.
            Crypter.erase(plainKey);
        }
    }

    private String format(byte[] hash, WorkKey key) {
        if (hash == null) return null;
        if (hash.length == 0) return null;
        if (key == null) return null;
        // The order digest, algorithm, id must match PARAM_INDEX_HASH, PARAM_INDEX_ALGORITHM and
        // PARAM_INDEX_ID, because the checking side reads the parsed parts by position.
        List<byte[]> params = new LinkedList<byte[]>();
        params.add(hash);
        try {
            params.add(ALGORITHM.getBytes("UTF-8"));
            String id = key.getId();
            if (id == null) throw new c("key id is null");
            params.add(id.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new c(e);
        }
        FormatterV1 formatter = new FormatterV1();
        return formatter.format(params);
    }

    private byte[] getHashBytes(List<byte[]> fs) {
        return fs.get(PARAM_INDEX_HASH);
    }

    private String getKeyID(List<byte[]> fs) {
        try {
            return new String(fs.get(PARAM_INDEX_ID), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new c(e);
        }
    }

    private Mac getMacInstance(char[] plainKey) {
        try {
            byte[] bytes = EncryptHelper.getBytesByUTF8(plainKey);
            // The plain key's UTF-8 bytes are used directly as the HMAC key, so two keys with the
            // same characters give the same MAC.
            SecretKey key = new SecretKeySpec(bytes, ALGORITHM);
            Mac mac = Mac.getInstance(key.getAlgorithm());
            mac.init(key);
            return mac;
        } catch (Exception e) {
            throw new c(e);
        }
    }
}
