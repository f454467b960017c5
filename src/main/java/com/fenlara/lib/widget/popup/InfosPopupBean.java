/*
 * Holds one info row, a text and a drawable resource id. It is Parcelable so that lists of rows
 * can travel in a fragment's argument Bundle.
 */
package com.fenlara.lib.widget.popup;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.DrawableRes;

public class InfosPopupBean implements Parcelable {

    public String text;

    @DrawableRes
    public int icon;

    public InfosPopupBean(String text, @DrawableRes int icon) {
        this.text = text;
        this.icon = icon;
    }

    /**
     * Reads the fields in the order writeToParcel writes them, text then icon. Changing one order
     * without the other would mix up the fields.
     */
    protected InfosPopupBean(Parcel in) {
        this.text = in.readString();
        this.icon = in.readInt();
    }

    public static final Creator<InfosPopupBean> CREATOR = new Creator<InfosPopupBean>() {
        @Override
        public InfosPopupBean createFromParcel(Parcel in) {
            return new InfosPopupBean(in);
        }

        @Override
        public InfosPopupBean[] newArray(int size) {
            return new InfosPopupBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.text);
        parcel.writeInt(this.icon);
    }

}
