/*
 * View saved state that carries one int, mosbyViewId, after the parent's state. writeToParcel
 * writes it last, and the Parcel constructor reads it back in the same order. CREATOR rebuilds
 * instances from a Parcel.
 */
package com.hannesdorfmann.mosby.mvp.delegate;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public class MosbySavedState extends View.BaseSavedState {

    private int mosbyViewId = 0;

    public MosbySavedState(Parcelable parcelable) {
        super(parcelable);
    }

    protected MosbySavedState(Parcel in) {
        super(in);
        mosbyViewId = in.readInt();
    }

    public int getMosbyViewId() {
        return mosbyViewId;
    }

    public void setMosbyViewId(int mosbyViewId) {
        this.mosbyViewId = mosbyViewId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(mosbyViewId);
    }

    public static final Parcelable.Creator<MosbySavedState> CREATOR = new MosbySavedStateCreator();
}
