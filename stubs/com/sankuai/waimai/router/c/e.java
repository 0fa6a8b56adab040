// Stand-in for the router SDK's completion listener (outside code, not served by any registry).
package com.sankuai.waimai.router.c;

public interface e {
    void a(j request);

    void a(j request, int code);
}
