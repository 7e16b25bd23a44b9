/*
 * Lets the Parcelable mechanism rebuild ShippingAddressInfo objects, with the untyped interface
 * methods forwarding to typed helpers.
 */
package com.huawei.hms.support.api.entity.hwid;

import android.os.Parcel;
import android.os.Parcelable;

final class ShippingAddressInfoCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return readShippingAddressInfo(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newShippingAddressInfoArray(i);
    }

    public ShippingAddressInfo readShippingAddressInfo(Parcel parcel) {
        // The ShippingAddressInfo constructor does the field reading, so its read order must match
        // the order in which the object was written.
        return new ShippingAddressInfo(parcel);
    }

    public ShippingAddressInfo[] newShippingAddressInfoArray(int i) {
        return new ShippingAddressInfo[i];
    }
}
