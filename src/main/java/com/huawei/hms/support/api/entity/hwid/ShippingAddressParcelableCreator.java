/*
 * Lets the Parcelable mechanism rebuild ShippingAddressParcelable objects, with the untyped
 * interface methods forwarding to typed helpers.
 */
package com.huawei.hms.support.api.entity.hwid;

import android.os.Parcel;
import android.os.Parcelable;

final class ShippingAddressParcelableCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readShippingAddressParcelable(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newShippingAddressParcelableArray(i);
    }

    public ShippingAddressParcelable readShippingAddressParcelable(Parcel parcel) {
        // The ShippingAddressParcelable constructor that takes a Parcel does all the field
        // reading.
        return new ShippingAddressParcelable(parcel);
    }

    public ShippingAddressParcelable[] newShippingAddressParcelableArray(int i) {
        // Returns an array of i null slots for the framework to fill.
        return new ShippingAddressParcelable[i];
    }
}
