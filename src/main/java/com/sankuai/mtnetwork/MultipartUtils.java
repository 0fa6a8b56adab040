package com.sankuai.mtnetwork;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.aa;
import com.sankuai.meituan.retrofit2.af;
import com.sankuai.meituan.retrofit2.z;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Turns the Flutter side's upload arguments into multipart parts.
 */
public class MultipartUtils {

    /**
     * Each non-null body entry becomes a text part under its key.
     */
    public static Map<String, RequestBody> createPartMap(Map<String, Object> body) {
        Map<String, RequestBody> parts = new HashMap<>();
        if (body == null) {
            return parts;
        }
        for (Map.Entry<String, Object> entry : body.entrySet()) {
            if (entry.getValue() != null) {
                parts.put(entry.getKey(), new StringRequestBody(z.a("text/plain; charset=utf-8"),
                        String.valueOf(entry.getValue())));
            }
        }
        return parts;
    }

    /**
     * fileItem: "path" (required), "name" (part name, default "file"), "fileName" (default the file's own
     * name) and "contentType" (default application/octet-stream).
     */
    public static aa.b createFilePart(Context context, Map<String, String> fileItem) {
        File file = new File(fileItem.get("path"));
        String name = fileItem.get("name");
        String fileName = fileItem.get("fileName");
        String contentType = fileItem.get("contentType");
        return aa.b.a(TextUtils.isEmpty(name) ? "file" : name,
                TextUtils.isEmpty(fileName) ? file.getName() : fileName,
                af.a(file, TextUtils.isEmpty(contentType) ? "application/octet-stream" : contentType));
    }
}
