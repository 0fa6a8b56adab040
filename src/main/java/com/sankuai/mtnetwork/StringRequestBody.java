/*
 * RequestBody holding a string encoded once as UTF-8 bytes; contentLength and writeTo both use
 * that byte count, so a character such as "é" counts as two.
 */
package com.sankuai.mtnetwork;

import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.z;

import java.io.IOException;
import java.io.OutputStream;

public class StringRequestBody implements RequestBody {

    private int length = 0;
    private z mediaType;
    private byte[] bytes;

    public StringRequestBody(z mediaType, String content) {
        this.mediaType = mediaType;
        try {
            bytes = content.getBytes("utf-8");
            length = bytes.length;
        } catch (IOException e) {
        }
    }

    @Override
    public String contentType() {
        return mediaType.toString();
    }

    @Override
    public long contentLength() {
        return length;
    }

    @Override
    public void writeTo(OutputStream outputStream) throws IOException {
        outputStream.write(bytes, 0, length);
    }

}
