/*
 * Parcelable.Creator for BankItem that calls its Parcel constructor; newArray returns an array of
 * the given length filled with nulls.
 */
package com.selbeno.loopinkit.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class BankItemCreator implements Parcelable.Creator<BankItem> {

    @Override
    public BankItem createFromParcel(Parcel parcel) {
        return new BankItem(parcel);
    }

    @Override
    public BankItem[] newArray(int i) {
        return new BankItem[i];
    }
}
