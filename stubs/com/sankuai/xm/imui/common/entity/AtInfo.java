// Stand-in for the IM SDK's mention of a group member (outside code, not served by any registry).
package com.sankuai.xm.imui.common.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class AtInfo implements Parcelable {
    private final long uid;
    private final String name;

    public AtInfo(long uid, String name) {
        this.uid = uid;
        this.name = name;
    }

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name + " (" + uid + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(uid);
        dest.writeString(name);
    }

    public static final Creator<AtInfo> CREATOR = new Creator<AtInfo>() {
        @Override
        public AtInfo createFromParcel(Parcel source) {
            return new AtInfo(source.readLong(), source.readString());
        }

        @Override
        public AtInfo[] newArray(int size) {
            return new AtInfo[size];
        }
    };
}
