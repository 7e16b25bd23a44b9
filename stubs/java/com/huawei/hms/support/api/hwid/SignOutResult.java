// Stand-in for the HMS account SDK (com.huawei.hms.support.api.hwid.SignOutResult): the answer to a
// sign-out.
package com.huawei.hms.support.api.hwid;

import com.huawei.hms.support.api.client.Result;

public class SignOutResult extends Result {
}
