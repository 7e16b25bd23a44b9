package com.huawei.hms.support.api.hwid;

import java.util.TimerTask;

/**
 * Each run starts a new request with a new callback instance.
 */
class d_2 extends TimerTask {
    final HuaweiIdApiImpl a;

    d_2(HuaweiIdApiImpl huaweiIdApiImpl) {
        this.a = huaweiIdApiImpl;
    }

    @Override
    public void run() {
        com.huawei.hms.support.api.a.a_2.a(this.a.a, 1, "2.7.0.300").setResultCallback(this.a.new a_2());
    }
}
