// Stand-in for the HMS SDK (com.huawei.hms.core.aidl.AbstractMessageEntity): base of the response
// bodies that HMS sends back.
package com.huawei.hms.core.aidl;

public abstract class AbstractMessageEntity implements IMessageEntity {
}
