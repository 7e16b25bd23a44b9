/*
 * Maps algorithm names to IntegrityProtector classes and builds a fresh instance by reflection on
 * every request; HmacSHA256 is the only registered name. The no-argument get takes its name from
 * b.a, given the property key and the HmacSHA256 default.
 */
package org.briteria.crypt;

import java.util.HashMap;
import java.util.Map;

import org.briteria.a.b;
import org.briteria.a.c;

public class IntegrityProtectorFactory {
    private static final String DEFAULT_ALGORITHM = "HmacSHA256";
    public static final String HMAC_SHA256 = "HmacSHA256";
    private static Map<String, Class<?>> implInstances = new HashMap<String, Class<?>>();
    private static final String PROP_ALGORITHM = "crypt_integrity_protect_algorithm";

    static {
        implInstances.put(HMAC_SHA256, HMACIntegrityProtector.class);
    }

    public static IntegrityProtector get() throws c {
        String algorithm = b.a(PROP_ALGORITHM, DEFAULT_ALGORITHM);
        return get(algorithm);
    }

    public static IntegrityProtector get(String algorithm) throws c {
        // Null, empty or unregistered names throw c instead of falling back to the default.
        if (algorithm == null || algorithm.isEmpty()) {
            throw new c("Wrong Param: algorithm is null or empty");
        }
        Class<?> implClass = implInstances.get(algorithm);
        if (implClass == null)
            throw new c("Unsupported IntegrityProtector Algorithm: " + algorithm);
        try {
            // Needs an accessible no-argument constructor; any reflection failure is wrapped in c.
            return (IntegrityProtector) implClass.asSubclass(IntegrityProtector.class).newInstance();
        } catch (Exception e) {
            throw new c(e);
        }
    }
}
