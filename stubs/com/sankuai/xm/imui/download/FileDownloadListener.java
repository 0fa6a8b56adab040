// Stand-in for the IM SDK's file download listener (outside code, not served by any registry).
package com.sankuai.xm.imui.download;

public interface FileDownloadListener {
    void onProgress(String url, int percent);

    void onSuccess(String url, String savePath);

    /** State 9 means the download was cancelled. */
    void onFailure(String url, int state, String message);
}
