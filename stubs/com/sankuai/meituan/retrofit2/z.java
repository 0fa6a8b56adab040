// Stand-in for the Retrofit fork's media type (outside code, not served by any registry).
package com.sankuai.meituan.retrofit2;

public final class z {
    private final String value;

    private z(String value) {
        this.value = value;
    }

    public static z a(String value) {
        return new z(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
