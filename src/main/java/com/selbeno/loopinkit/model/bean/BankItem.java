/*
 * Holds a text entry and a selection flag and can be passed through a Parcel; BankItemCreator
 * rebuilds it with the protected Parcel constructor.
 */
package com.selbeno.loopinkit.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BankItem implements Parcelable {

    private String content;
    private boolean select = false;

    public BankItem() {
    }

    /**
     * Reads fields in the order writeToParcel writes them: the string first, then the flag as one
     * byte where any nonzero value means selected.
     */
    protected BankItem(Parcel in) {
        content = in.readString();
        select = in.readByte() != 0;
    }

    public static final Creator<BankItem> CREATOR = new BankItemCreator();

    public String getContent() {
        return content;
    }

    public boolean isSelect() {
        return select;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeByte((byte) (select ? 1 : 0));
    }
}
