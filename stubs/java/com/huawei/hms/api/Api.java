// Stand-in for the HMS SDK (com.huawei.hms.api.Api): names a service the client connects to.
package com.huawei.hms.api;

/**
 * One HMS service (account, pay, push) that a client is built with. The local stand-ins need no
 * per-service setup, so it carries nothing.
 */
public final class Api {
}
