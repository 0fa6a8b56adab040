// Stand-in for the MSI network module's request API base (outside code, not served by any registry).
package com.meituan.network.request;

public abstract class BaseRequestApi {
}
