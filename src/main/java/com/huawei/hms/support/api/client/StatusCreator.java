/*
 * Rebuilds Status objects from a Parcel; the untyped Parcelable.Creator methods forward to typed
 * helpers that read the fields and size arrays.
 */
package com.huawei.hms.support.api.client;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

final class StatusCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel parcel) {
        return readStatus(parcel);
    }

    @Override
    public Object[] newArray(int i) {
        return newStatusArray(i);
    }

    public Status readStatus(Parcel parcel) {
        // Reads an int, then a string, then a possibly null PendingIntent, so the writing side
        // must use this same order.
        return new Status(parcel.readInt(), parcel.readString(), PendingIntent.readPendingIntentOrNullFromParcel(parcel));
    }

    public Status[] newStatusArray(int i) {
        return new Status[i];
    }
}
