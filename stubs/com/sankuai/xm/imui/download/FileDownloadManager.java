// Stand-in for the IM SDK's download listener registry (outside code, not served by any registry).
package com.sankuai.xm.imui.download;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileDownloadManager {
    private static final FileDownloadManager INSTANCE = new FileDownloadManager();
    private final Map<String, FileDownloadListener> listeners = new LinkedHashMap<>();

    public static FileDownloadManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(String key, FileDownloadListener listener) {
        listeners.put(key, listener);
    }

    public synchronized void removeListener(String key) {
        listeners.remove(key);
    }

    public synchronized List<FileDownloadListener> listeners() {
        return new ArrayList<>(listeners.values());
    }
}
