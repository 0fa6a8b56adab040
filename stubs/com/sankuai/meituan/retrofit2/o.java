// Stand-in for the Retrofit fork's header (outside code, not served by any registry): a() name, b() value.
package com.sankuai.meituan.retrofit2;

public final class o {
    private final String name;
    private final String value;

    public o(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String a() {
        return name;
    }

    public String b() {
        return value;
    }
}
