/*
 * Lets the Parcelable mechanism rebuild LabelInfo objects, with the untyped interface methods
 * forwarding to typed helpers.
 */
package com.huawei.hms.support.api.entity.hwid;

import android.os.Parcel;
import android.os.Parcelable;

final class LabelInfoCreator implements Parcelable.Creator {

    @Override
    public Object createFromParcel(Parcel parcel) {
        return readLabelInfo(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newLabelInfoArray(i);
    }

    public LabelInfo readLabelInfo(Parcel parcel) {
        // The LabelInfo constructor that takes the Parcel does all the field reading.
        return new LabelInfo(parcel);
    }

    public LabelInfo[] newLabelInfoArray(int i) {
        return new LabelInfo[i];
    }
}
