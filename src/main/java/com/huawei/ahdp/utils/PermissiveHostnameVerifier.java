package com.huawei.ahdp.utils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Checks the host name against the peer certificate with the platform's verifier, whichever default
 * HttpMethod has set since; the gateway certificate itself is checked by CertVerifyingSocketFactory.
 */
public class PermissiveHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return HttpMethod.SYSTEM_HOSTNAME_VERIFIER.verify(hostname, session);
    }
}
