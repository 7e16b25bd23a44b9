// Stand-in for the HMS SDK: an account permission scope asked for when the client is built.
package com.huawei.hms.api;

/**
 * A permission the app asks of the account. The local account grants every scope, so it carries
 * nothing.
 */
public final class Scope {
}
