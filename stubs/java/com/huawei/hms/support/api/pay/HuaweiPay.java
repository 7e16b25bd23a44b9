// Stand-in for the HMS pay SDK (com.huawei.hms.support.api.pay.HuaweiPay): paying through HUAWEI Pay.
package com.huawei.hms.support.api.pay;

import com.huawei.hms.api.Api;

public final class HuaweiPay {
    public static final Api PAY_API = new Api();

    public static final HuaweiPayApi HuaweiPayApi = new HuaweiPayApiImpl();

    private HuaweiPay() {
    }
}
