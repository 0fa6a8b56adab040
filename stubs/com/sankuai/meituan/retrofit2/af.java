// Stand-in for the Retrofit fork's request body factory (outside code, not served by any registry).
package com.sankuai.meituan.retrofit2;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public final class af {
    private af() {
    }

    /** A body that streams the file's bytes. */
    public static RequestBody a(final File file, final String contentType) {
        return new RequestBody() {
            @Override
            public String contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(OutputStream out) throws IOException {
                Files.copy(file.toPath(), out);
            }
        };
    }
}
