// Stand-in for the map SDK's uuid rule of its base-map config (outside code, not served by any registry): the
// devices (by uuid) that get one base-map type.
package com.sankuai.meituan.mapsdk.mapcore.config;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UUID implements Parcelable {
    @SerializedName("type")
    private int type;
    @SerializedName("values")
    private List<String> values = new ArrayList<>();

    public UUID(int type, List<String> values) {
        this.type = type;
        this.values = values;
    }

    protected UUID(Parcel in) {
        type = in.readInt();
        values = in.createStringArrayList();
    }

    public int getType() {
        return type;
    }

    public boolean isInclude(String uuid) {
        return values != null && values.contains(uuid);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeStringList(values);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UUID> CREATOR = new Creator<UUID>() {
        @Override
        public UUID createFromParcel(Parcel in) {
            return new UUID(in);
        }

        @Override
        public UUID[] newArray(int size) {
            return new UUID[size];
        }
    };
}
