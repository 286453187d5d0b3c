/*
 * Guesses a file's charset from a sample of at most 64 KiB. A UTF-8 or UTF-16 byte order mark
 * decides at once; otherwise the sample is strictly decoded as UTF-8 and the answer is "UTF-8" on
 * success, "GBK" on failure. An unreadable file gives "UTF-8".
 */
package com.quarotro.oa.common;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * 文件编码识别: a byte order mark names the charset; otherwise text that is valid UTF-8 is
 * "UTF-8", anything else is taken as "GBK".
 */
public class Encoding {

    private static final int SAMPLE_SIZE = 64 * 1024;

    public static String getCharset(String path) {
        byte[] head = new byte[SAMPLE_SIZE];
        int length = 0;
        boolean complete = false;
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            int read;
            // read may return fewer bytes than asked, so the loop continues until the buffer is
            // full or the file ends.
            while (length < head.length && (read = in.read(head, length, head.length - length)) != -1) {
                length += read;
            }
            // One extra read tells whether the sample holds the whole file; an empty file gives
            // length 0 and complete true, hence "UTF-8".
            complete = in.read() == -1;
        } catch (IOException e) {
            // A file that cannot be opened or read counts as UTF-8.
            return "UTF-8";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }

        // EF BB BF is the UTF-8 byte order mark.
        if (length >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB && (head[2] & 0xFF) == 0xBF) {
            return "UTF-8";
        }
        if (length >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE) {
            return "UTF-16LE";
        }
        if (length >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF) {
            return "UTF-16BE";
        }
        return isUtf8(head, length, complete) ? "UTF-8" : "GBK";
    }

    /**
     * @param complete false when the sample is cut from a longer file, so a sequence cut at its end
     *                 still counts as valid
     */
    private static boolean isUtf8(byte[] bytes, int length, boolean complete) {
        // REPORT turns bad or unmappable bytes into an error result instead of silent replacement.
        CharsetDecoder decoder = StandardCharsets.UTF_8.newDecoder()
                .onMalformedInput(CodingErrorAction.REPORT)
                .onUnmappableCharacter(CodingErrorAction.REPORT);
        ByteBuffer in = ByteBuffer.wrap(bytes, 0, length);
        // Each input byte yields at most one char, so this buffer cannot overflow.
        CharBuffer out = CharBuffer.allocate(length + 1);
        // endOfInput equals complete, so a multi-byte sequence cut at the sample's end is only an
        // error when the file really ends there.
        CoderResult result = decoder.decode(in, out, complete);
        if (result.isError()) {
            return false;
        }
        if (complete) {
            return !decoder.flush(out).isError();
        }
        return true;
    }
}
