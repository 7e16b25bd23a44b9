// Stand-in for the HMS push SDK (com.huawei.hms.support.api.push.HuaweiPush): HUAWEI Push.
package com.huawei.hms.support.api.push;

import com.huawei.hms.api.Api;

public final class HuaweiPush {
    public static final Api PUSH_API = new Api();

    public static final HuaweiPushApi HuaweiPushApi = new HuaweiPushApiImpl();

    private HuaweiPush() {
    }
}
