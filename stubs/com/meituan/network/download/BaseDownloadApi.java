// Stand-in for the MSI network module's download API base (outside code, not served by any registry).
package com.meituan.network.download;

public abstract class BaseDownloadApi {
}
