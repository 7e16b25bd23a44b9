package com.huawei.ahdp.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Accepts every host name, like the default verifier HttpMethod sets for its connections; the
 * gateway certificate itself is checked by CertVerifyingSocketFactory.
 */
public class PermissiveHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return true;
    }
}
