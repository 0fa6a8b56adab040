// Stand-in for the image-loader facade's custom target (outside code, not served by any registry).
package com.sankuai.meituan.mtimageloader.utils;

public interface c {
    /** The loaded resource. */
    void a(Object resource);

    /** The load failed. */
    void a();
}
