// Stand-in for the image-loader facade's request handler (outside code, not served by any registry): takes over a
// request before the loader does.
package com.sankuai.meituan.mtimageloader.b;

public interface a_2 {
    void a(com.sankuai.meituan.mtimageloader.a.b request, a_3 callback);

    interface a_3 {
    }
}
