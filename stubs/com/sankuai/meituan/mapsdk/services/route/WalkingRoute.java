// Stand-in for the map SDK's route search WalkingRoute result (outside code, not served by any registry).
package com.sankuai.meituan.mapsdk.services.route;

import android.os.Parcel;
import android.os.Parcelable;

public class WalkingRoute implements Parcelable {
    public float distance;

    public WalkingRoute() {
    }

    protected WalkingRoute(Parcel in) {
        distance = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(distance);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "WalkingRoute{distance=" + distance + "}";
    }

    public static final Creator<WalkingRoute> CREATOR = new Creator<WalkingRoute>() {
        @Override
        public WalkingRoute createFromParcel(Parcel in) {
            return new WalkingRoute(in);
        }

        @Override
        public WalkingRoute[] newArray(int size) {
            return new WalkingRoute[size];
        }
    };
}
