// Stand-in for the MSI network module's upload API base (outside code, not served by any registry).
package com.meituan.network.upload;

public abstract class BaseUploadApi {
}
