// Stand-in for the HMS pay SDK (com.huawei.hms.support.api.pay.PayResult): the answer to a pay or
// withholding request; its status carries the pay screen to start.
package com.huawei.hms.support.api.pay;

import com.huawei.hms.support.api.client.Result;

public class PayResult extends Result {
}
