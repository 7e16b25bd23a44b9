/*
 * Lets a component hand out its HuaweiApiClient instance to code that needs it.
 */
package com.huawei.ahdp.wi;

import com.huawei.hms.api.HuaweiApiClient;

public interface ISetHuaweiClient
{
    /**
     * 获取HuaweiApiClient
     */
	HuaweiApiClient getHuaweiClient();
}
