// Stand-in for the HMS SDK (com.huawei.hms.support.api.client.ApiClient): the client type that
// HMS requests are sent through; HuaweiApiClient is one.
package com.huawei.hms.support.api.client;

public interface ApiClient {
}
