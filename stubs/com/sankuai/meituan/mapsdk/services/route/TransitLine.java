// Stand-in for the map SDK's route search TransitLine result (outside code, not served by any registry).
package com.sankuai.meituan.mapsdk.services.route;

import android.os.Parcel;
import android.os.Parcelable;

public class TransitLine implements Parcelable {
    public String name;

    public TransitLine() {
    }

    protected TransitLine(Parcel in) {
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "TransitLine{name=" + name + "}";
    }

    public static final Creator<TransitLine> CREATOR = new Creator<TransitLine>() {
        @Override
        public TransitLine createFromParcel(Parcel in) {
            return new TransitLine(in);
        }

        @Override
        public TransitLine[] newArray(int size) {
            return new TransitLine[size];
        }
    };
}
