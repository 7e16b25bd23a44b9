/*
 * Defines the sign and verify contract plus static entry points that choose an implementation
 * through IntegrityProtectorFactory. The signing helpers use the factory's configured default
 * algorithm, while the verifying helpers first read the algorithm name out of the signature, so a
 * signature is checked by the implementation it names. The shared parsing helpers give subclasses
 * positional access to the parts a signature carries.
 */
package org.briteria.crypt;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.briteria.a.c;

public abstract class IntegrityProtector {
    /**
     * Positions of the digest, algorithm name and key id in the list that FormatterV1 builds and
     * parses.
     */
    protected static final int PARAM_INDEX_HASH = 0;
    protected static final int PARAM_INDEX_ALGORITHM = 1;
    protected static final int PARAM_INDEX_ID = 2;

    public abstract String hash(String str) throws c;

    public abstract String hash(String str, String domain) throws c;

    public abstract String hash(InputStream is) throws c;

    public abstract String hash(InputStream is, String domain) throws c;

    public abstract boolean isIntegrated(String str, String sign) throws c;

    public abstract boolean isIntegrated(InputStream is, String sign) throws c;

    public static String hashString(String str) throws c {
        IntegrityProtector protector = IntegrityProtectorFactory.get();
        return protector.hash(str);
    }

    public static String hashString(String str, String domain) throws c {
        IntegrityProtector protector = IntegrityProtectorFactory.get();
        return protector.hash(str, domain);
    }

    public static String hashStream(InputStream is) throws c {
        IntegrityProtector protector = IntegrityProtectorFactory.get();
        return protector.hash(is);
    }

    public static String hashStream(InputStream is, String domain) throws c {
        IntegrityProtector protector = IntegrityProtectorFactory.get();
        return protector.hash(is, domain);
    }

    public static boolean isStringIntegrated(String str, String sign) throws c {
        // Unlike the instance isIntegrated methods, which return false on null, these static
        // helpers throw c.
        if (str == null || sign == null) throw new c("Wrong Param: null");
        List<byte[]> fs = getParams(sign);
        // An unparseable signature gives false before any implementation is looked up.
        if (fs == null) return false;
        String algorithm = getAlgorithm(fs);
        // Throws c if the signature names an algorithm the factory does not know.
        IntegrityProtector protector = IntegrityProtectorFactory.get(algorithm);
        return protector.isIntegrated(str, sign);
    }

    public static boolean isStreamIntegrated(InputStream is, String sign) throws c {
        if (is == null || sign == null) throw new c("Wrong Param: null");
        List<byte[]> fs = getParams(sign);
        if (fs == null) return false;
        String algorithm = getAlgorithm(fs);
        IntegrityProtector protector = IntegrityProtectorFactory.get(algorithm);
        return protector.isIntegrated(is, sign);
    }

    protected static List<byte[]> getParams(String sign) {
        FormatterV1 formatter = new FormatterV1();
        return formatter.parse(sign);
    }

    /**
     * Expects the list to hold at least two entries; the algorithm name is decoded as UTF-8.
     */
    protected static String getAlgorithm(List<byte[]> fs) {
        try {
            return new String(fs.get(PARAM_INDEX_ALGORITHM), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new c(e);
        }
    }
}
