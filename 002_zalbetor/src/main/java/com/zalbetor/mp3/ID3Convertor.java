package com.zalbetor.mp3;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Makes an MP3's ID3v2 tag readable by the tag reader (mp3spi), which does not undo unsynchronisation:
 * an ID3v2.2/2.3 tag flagged as unsynchronised gets its "FF 00" pairs back to "FF", in place. The tag
 * keeps its size (the freed bytes become padding), so the audio after it is not moved.
 */
public class ID3Convertor {

    public static void convertMP3Tags(File mp3) {
        try (RandomAccessFile f = new RandomAccessFile(mp3, "rw")) {
            byte[] head = new byte[10];
            if (f.length() < head.length) {
                return;
            }
            f.readFully(head);
            if (head[0] != 'I' || head[1] != 'D' || head[2] != '3' || head[3] > 3 || (head[5] & 0x80) == 0) {
                return;
            }
            int size = (head[6] & 0x7F) << 21 | (head[7] & 0x7F) << 14 | (head[8] & 0x7F) << 7 | (head[9] & 0x7F);
            byte[] tag = new byte[(int) Math.min(size, f.length() - head.length)];
            f.readFully(tag);
            byte[] plain = new byte[tag.length];
            for (int i = 0, n = 0; i < tag.length; i++) {
                plain[n++] = tag[i];
                if ((tag[i] & 0xFF) == 0xFF && i + 1 < tag.length && tag[i + 1] == 0) {
                    i++;
                }
            }
            head[5] &= 0x7F;
            f.seek(0);
            f.write(head);
            f.write(plain);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
