/*
 * Parcelable.Creator used as MosbySavedState.CREATOR: it rebuilds a state from a Parcel and
 * allocates arrays of the requested size.
 */
package com.hannesdorfmann.mosby.mvp.delegate;

import android.os.Parcel;
import android.os.Parcelable;

final class MosbySavedStateCreator implements Parcelable.Creator<MosbySavedState> {
    MosbySavedStateCreator() {
    }

    public MosbySavedState createFromParcel(Parcel in) {
        return new MosbySavedState(in);
    }

    public MosbySavedState[] newArray(int size) {
        return new MosbySavedState[size];
    }
}
