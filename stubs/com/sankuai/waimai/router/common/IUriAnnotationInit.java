// Stand-in for the router SDK's generated-table interface (outside code, not served by any registry).
package com.sankuai.waimai.router.common;

public interface IUriAnnotationInit {
    void init(i handler);
}
