// Stand-in for the HMS SDK (com.huawei.hms.core.aidl.IMessageEntity): marks a request or response
// body exchanged with HMS; its fields to carry are marked with @MessageField.
package com.huawei.hms.core.aidl;

public interface IMessageEntity {
}
