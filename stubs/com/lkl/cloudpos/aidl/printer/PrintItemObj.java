/*
 * Stand-in for the Lakala cloud-POS printer's PrintItemObj: one line to print and its font size,
 * Parcelable as the AIDL interface passes it.
 */
package com.lkl.cloudpos.aidl.printer;

import android.os.Parcel;
import android.os.Parcelable;

public class PrintItemObj implements Parcelable {

    /** The font size of a line made without one. */
    public static final int DEFAULT_FONT_SIZE = 8;

    private final String text;
    private final int fontSize;

    public PrintItemObj(String text) {
        this(text, DEFAULT_FONT_SIZE);
    }

    public PrintItemObj(String text, int fontSize) {
        this.text = text;
        this.fontSize = fontSize;
    }

    public String getText() {
        return text;
    }

    public int getFontSize() {
        return fontSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(fontSize);
    }

    public static final Creator<PrintItemObj> CREATOR = new Creator<PrintItemObj>() {
        @Override
        public PrintItemObj createFromParcel(Parcel in) {
            return new PrintItemObj(in.readString(), in.readInt());
        }

        @Override
        public PrintItemObj[] newArray(int size) {
            return new PrintItemObj[size];
        }
    };
}
