// Stand-in for the location SDK's open-city record carried in a location's extras (outside code, not served by any
// registry).
package com.meituan.android.common.locate.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OpenCity implements Parcelable {
    public long cityId;
    public String cityName;

    public OpenCity(long cityId, String cityName) {
        this.cityId = cityId;
        this.cityName = cityName;
    }

    protected OpenCity(Parcel in) {
        cityId = in.readLong();
        cityName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(cityId);
        dest.writeString(cityName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OpenCity> CREATOR = new Creator<OpenCity>() {
        @Override
        public OpenCity createFromParcel(Parcel in) {
            return new OpenCity(in);
        }

        @Override
        public OpenCity[] newArray(int size) {
            return new OpenCity[size];
        }
    };
}
