// Stand-in for the network SDK's Retrofit fork media type (outside code, not served by any registry).
package com.sankuai.meituan.retrofit2;

public final class MediaType {
    private final String value;

    private MediaType(String value) {
        this.value = value;
    }

    public static MediaType parse(String value) {
        return value == null ? null : new MediaType(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
