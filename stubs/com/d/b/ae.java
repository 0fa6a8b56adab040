// Stand-in for the image library's load error callback (outside code, not served by any registry).
package com.d.b;

public interface ae {
    void a(String url, Throwable error);
}
