/*
 * Guesses a text file's charset from its first two bytes, falls back to GBK, and closes the stream
 * after reading.
 */
package com.sankuai.xm.integration.nativepage.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CharsetDetector {

    /**
     * Detect character set from the byte order mark of the stream
     *
     * @param in 数据源
     * @return charSet
     */
    public static String detect(InputStream in) throws IOException {
        if (in == null) {
            return "gb2312";
        }
        BufferedInputStream bis = new BufferedInputStream(in);
        int v;
        int b0 = bis.read();
        int b1 = bis.read();
        // The two bytes form a big-endian value, so 0xEF followed by 0xBB gives 0xEFBB; fewer than
        // two bytes gives -1, which falls to the default.
        v = (b0 < 0 || b1 < 0) ? -1 : (b0 << 8) + b1;
        String cs;
        switch (v) {
            case 0xFEFF:
                cs = "UTF-16BE";
                break;
            case 0xFFFE:
                cs = "Unicode";
                break;
            case 0xEFBB:
                cs = "UTF-8";
                break;
            default:
                cs = "GBK";
                break;
        }
        in.close();
        bis.close();
        return cs;
    }
}
