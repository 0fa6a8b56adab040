// Stand-in for the Retrofit fork's coded request failure (outside code, not served by any registry): a() is the code.
package com.sankuai.meituan.retrofit2.e;

import java.io.IOException;

public class c extends IOException {
    private final int code;

    public c(int code, String message) {
        super(message);
        this.code = code;
    }

    public int a() {
        return code;
    }
}
