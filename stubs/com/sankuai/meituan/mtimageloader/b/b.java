// Stand-in for the image-loader facade's loader (outside code, not served by any registry): the engine that
// carries out a request.
package com.sankuai.meituan.mtimageloader.b;

public interface b {
    void a(com.sankuai.meituan.mtimageloader.a.b request);
}
