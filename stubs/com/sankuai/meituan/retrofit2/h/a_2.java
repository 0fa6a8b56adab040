// Stand-in for the Retrofit fork's raw call (outside code, not served by any registry); a_3 is its factory.
package com.sankuai.meituan.retrofit2.h;

import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

public interface a_2 {
    RawResponse execute() throws IOException;

    interface a_3 {
        a_2 get(Request request);
    }
}
