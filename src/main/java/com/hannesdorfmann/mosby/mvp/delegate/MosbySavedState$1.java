package com.hannesdorfmann.mosby.mvp.delegate;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator behind the CREATOR field; it rebuilds saved states from a Parcel.
 */
final class MosbySavedState$1 implements Parcelable.Creator<MosbySavedState> {
    MosbySavedState$1() {
    }

    public MosbySavedState createFromParcel(Parcel in) {
        return new MosbySavedState(in);
    }

    public MosbySavedState[] newArray(int size) {
        return new MosbySavedState[size];
    }
}
