// Stand-in for the Retrofit fork's multipart body (outside code, not served by any registry): multipart/form-data.
package com.sankuai.meituan.retrofit2;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

public final class aa implements RequestBody {
    private final String boundary = UUID.randomUUID().toString();
    private final List<b> parts;

    aa(List<b> parts) {
        this.parts = parts;
    }

    @Override
    public String contentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public long contentLength() {
        return -1;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (b part : parts) {
            StringBuilder head = new StringBuilder("--").append(boundary)
                    .append("\r\nContent-Disposition: form-data; name=\"").append(part.name).append('"');
            if (part.filename != null) {
                head.append("; filename=\"").append(part.filename).append('"');
            }
            if (part.body.contentType() != null) {
                head.append("\r\nContent-Type: ").append(part.body.contentType());
            }
            out.write(head.append("\r\n\r\n").toString().getBytes(StandardCharsets.UTF_8));
            part.body.writeTo(out);
            out.write("\r\n".getBytes(StandardCharsets.UTF_8));
        }
        out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    }

    /** One part: a(name, filename, body) makes a form-data part (filename may be null). */
    public static final class b {
        final String name;
        final String filename;
        final RequestBody body;

        private b(String name, String filename, RequestBody body) {
            this.name = name;
            this.filename = filename;
            this.body = body;
        }

        public static b a(String name, String filename, RequestBody body) {
            return new b(name, filename, body);
        }
    }

}
