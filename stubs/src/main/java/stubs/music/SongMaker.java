/*
 * Stand-in, not part of Backsound: makes the stand-in music service's media on this machine.
 * Songs: a tone pattern per catalogue song, encoded to MP3 by jump3r (a Java LAME port from Maven
 * Central) and then to .mpb by the player's own Codec with the player's key (Main.keyBytes from
 * /resources/key.png through Tools.createKeyBytes). Images: drawn from a name.
 */
package stubs.music;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.codec.Codec;
import com.zalbetor.backsound.utils.Tools;
import de.sciss.jump3r.lowlevel.LameEncoder;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFormat;

public final class SongMaker {
    private static final int RATE = 44100;

    private SongMaker() {
    }

    /** Writes {@code mpb} (if absent): {@code seconds} of a root/fifth/octave pattern on {@code tone} Hz. */
    public static void makeSong(File mpb, double tone, int seconds) throws IOException {
        if (mpb.isFile()) {
            return;
        }
        if (Main.keyBytes == null) {
            Main.keyBytes = Tools.createKeyBytes(SongMaker.class.getResource("/resources/key.png"));
        }
        double[] steps = {1.0, 1.5, 2.0, 1.5};
        byte[] pcm = new byte[RATE * seconds * 2];
        for (int i = 0; i < RATE * seconds; i++) {
            double t = (double) i / RATE;
            double f = tone * steps[(int) (t * 2) % steps.length];
            double env = Math.min(1.0, (t * 2) % 1.0 * 20) * 0.4;
            short s = (short) (Math.sin(2 * Math.PI * f * t) * env * Short.MAX_VALUE);
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        LameEncoder enc = new LameEncoder(new AudioFormat(RATE, 16, 1, true, false), 64,
                LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_LOW, false);
        ByteArrayOutputStream mp3 = new ByteArrayOutputStream();
        byte[] buf = new byte[enc.getMP3BufferSize()];
        int chunk = enc.getPCMBufferSize();
        for (int off = 0; off < pcm.length; off += chunk) {
            int n = enc.encodeBuffer(pcm, off, Math.min(chunk, pcm.length - off), buf);
            mp3.write(buf, 0, n);
        }
        mp3.write(buf, 0, enc.encodeFinish(buf));
        enc.close();
        File tmp = File.createTempFile("standin-song", ".mp3");
        Files.write(tmp.toPath(), mp3.toByteArray());
        mpb.getParentFile().mkdirs();
        Codec.EncodeBuffed(tmp, mpb.getPath());
        tmp.delete();
    }

    /** A picture of {@code name}: colour and rings chosen by the name, as png or jpg bytes. */
    static byte[] picture(String name, int w, int h, String format) throws IOException {
        int hash = name.hashCode();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((hash & 0xff) / 255f, 0.6f, 0.8f));
        g.fillRect(0, 0, w, h);
        g.setColor(Color.getHSBColor(((hash >> 8) & 0xff) / 255f, 0.5f, 0.4f));
        for (int r = 2 + (hash >>> 16) % 5; r > 0; r--) {
            int d = Math.min(w, h) * r / 7;
            g.fillOval((w - d) / 2, (h - d) / 2, d, d);
            g.setColor(g.getColor().brighter());
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }
}
