// Stand-in for the IM SDK's file crypto (outside code, not served by any registry): files the SDK stores
// encrypted begin with a marker and are XOR-scrambled after it; decrypt writes the plain copy.
package com.sankuai.xm.integration.crypto;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class CryptoProxy {
    private static final byte[] MARKER = "XMENC1".getBytes(StandardCharsets.US_ASCII);
    private static final byte KEY = 0x5A;
    private static final CryptoProxy INSTANCE = new CryptoProxy();

    public static CryptoProxy getInstance() {
        return INSTANCE;
    }

    public boolean isEncrypted(String path) {
        byte[] head = new byte[MARKER.length];
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            return file.read(head) == head.length && Arrays.equals(head, MARKER);
        } catch (IOException e) {
            return false;
        }
    }

    public String getDecryptPath(String path) {
        return path + ".plain";
    }

    /** 0 on success, -1 when the file cannot be read or written. */
    public int decrypt(String source, String target, int mode) {
        try {
            byte[] data = Files.readAllBytes(new File(source).toPath());
            byte[] plain = Arrays.copyOfRange(data, MARKER.length, data.length);
            for (int i = 0; i < plain.length; i++) {
                plain[i] ^= KEY;
            }
            Files.write(new File(target).toPath(), plain);
            return 0;
        } catch (IOException | IllegalArgumentException e) {
            return -1;
        }
    }
}
