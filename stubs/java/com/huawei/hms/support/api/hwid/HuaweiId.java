// Stand-in for the HMS account SDK (com.huawei.hms.support.api.hwid.HuaweiId): signing in with a
// HUAWEI ID.
package com.huawei.hms.support.api.hwid;

import com.huawei.hms.api.Api;
import com.huawei.hms.api.Scope;

public final class HuaweiId {
    public static final Api SIGN_IN_API = new Api();

    public static final Scope HUAEWEIID_BASE_SCOPE = new Scope();

    public static final HuaweiIdApi HuaweiIdApi = new HuaweiIdApiImpl();

    private HuaweiId() {
    }
}
