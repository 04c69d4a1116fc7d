/*
 * Stand-in, not part of Backsound: a sound device for machines without a sound card.
 * A javax.sound.sampled mixer provider (registered in META-INF/services, on the stand-ins'
 * classpath only) offering the output mixers "Stand-in output 1".."4". Their SourceDataLines
 * take 16-bit PCM at real-time pace (write blocks while the line's buffer is full, as on a
 * real card) and keep what they were given: peak and RMS per channel, frames written and
 * frames played, readable by a run or a test through levels(name).
 */
package stubs.sound;

import java.util.ArrayList;
import java.util.List;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class StandInMixerProvider extends MixerProvider {

    public static final int OUTPUTS = 4;
    private static final StandInMixer[] MIXERS = new StandInMixer[OUTPUTS];

    static {
        for (int i = 0; i < OUTPUTS; i++) {
            MIXERS[i] = new StandInMixer("Stand-in output " + (i + 1));
        }
    }

    /** What an output received since its last reset: peak and RMS per channel (0..1), frames written and played. */
    public static final class Levels {
        public double peakL, peakR, rmsL, rmsR;
        public long framesWritten, framesPlayed;
        public int openLines;
    }

    public static Levels levels(String mixerName) {
        StandInMixer m = find(mixerName);
        Levels l = new Levels();
        List<StandInLine> open;
        synchronized (m) {
            l.peakL = m.peak[0] / 32768.0;
            l.peakR = m.peak[1] / 32768.0;
            l.rmsL = m.samples == 0 ? 0 : Math.sqrt(m.sumSq[0] / m.samples) / 32768.0;
            l.rmsR = m.samples == 0 ? 0 : Math.sqrt(m.sumSq[1] / m.samples) / 32768.0;
            l.framesWritten = m.samples;
            l.framesPlayed = m.playedByClosed;
            open = new ArrayList<>(m.lines);
        }
        // a line locks itself before its mixer, so its position is read outside the mixer's lock
        for (StandInLine line : open) {
            l.framesPlayed += line.getLongFramePosition();
        }
        l.openLines = open.size();
        return l;
    }

    /** Starts a new measuring window on an output. */
    public static void resetLevels(String mixerName) {
        StandInMixer m = find(mixerName);
        synchronized (m) {
            m.peak[0] = m.peak[1] = 0;
            m.sumSq[0] = m.sumSq[1] = 0;
            m.samples = 0;
        }
    }

    private static StandInMixer find(String name) {
        for (StandInMixer m : MIXERS) {
            if (m.getMixerInfo().getName().equals(name)) {
                return m;
            }
        }
        throw new IllegalArgumentException("No stand-in output named " + name);
    }

    @Override
    public Mixer.Info[] getMixerInfo() {
        Mixer.Info[] infos = new Mixer.Info[OUTPUTS];
        for (int i = 0; i < OUTPUTS; i++) {
            infos[i] = MIXERS[i].getMixerInfo();
        }
        return infos;
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        for (StandInMixer m : MIXERS) {
            if (info == null || m.getMixerInfo().equals(info)) {
                return m;
            }
        }
        throw new IllegalArgumentException("Not a stand-in output: " + info);
    }

    static final class StandInMixer implements Mixer {
        private final Mixer.Info info;
        private final DataLine.Info lineInfo = new DataLine.Info(SourceDataLine.class, new AudioFormat[]{
            new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16, 2, 4, AudioSystem.NOT_SPECIFIED, false),
            new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16, 1, 2, AudioSystem.NOT_SPECIFIED, false)},
            AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
        final List<StandInLine> lines = new ArrayList<>();
        final long[] peak = new long[2];
        final double[] sumSq = new double[2];
        long samples, playedByClosed;

        StandInMixer(String name) {
            info = new Mixer.Info(name, "Backsound stand-ins", "A paced output without a sound card", "1.0") { };
        }

        synchronized void measure(byte[] b, int off, int len, int channels) {
            for (int i = off; i + 2 * channels <= off + len; i += 2 * channels) {
                for (int c = 0; c < 2; c++) {
                    int j = i + 2 * Math.min(c, channels - 1);
                    int v = (short) ((b[j] & 0xFF) | (b[j + 1] << 8));
                    peak[c] = Math.max(peak[c], Math.abs(v));
                    sumSq[c] += (double) v * v;
                }
                samples++;
            }
        }

        @Override
        public Mixer.Info getMixerInfo() {
            return info;
        }

        @Override
        public Line.Info[] getSourceLineInfo() {
            return new Line.Info[]{lineInfo};
        }

        @Override
        public Line.Info[] getTargetLineInfo() {
            return new Line.Info[0];
        }

        @Override
        public Line.Info[] getSourceLineInfo(Line.Info i) {
            return isLineSupported(i) ? getSourceLineInfo() : new Line.Info[0];
        }

        @Override
        public Line.Info[] getTargetLineInfo(Line.Info i) {
            return new Line.Info[0];
        }

        @Override
        public boolean isLineSupported(Line.Info i) {
            return i.matches(lineInfo);
        }

        @Override
        public Line getLine(Line.Info i) throws LineUnavailableException {
            if (!isLineSupported(i)) {
                throw new IllegalArgumentException("Not supported by " + info.getName() + ": " + i);
            }
            return new StandInLine(this, lineInfo);
        }

        @Override
        public int getMaxLines(Line.Info i) {
            return isLineSupported(i) ? AudioSystem.NOT_SPECIFIED : 0;
        }

        @Override
        public synchronized Line[] getSourceLines() {
            return lines.toArray(new Line[0]);
        }

        @Override
        public Line[] getTargetLines() {
            return new Line[0];
        }

        @Override
        public void synchronize(Line[] l, boolean maintainSync) {
            throw new IllegalArgumentException("Synchronization is not supported");
        }

        @Override
        public void unsynchronize(Line[] l) {
            throw new IllegalArgumentException("Synchronization is not supported");
        }

        @Override
        public boolean isSynchronizationSupported(Line[] l, boolean maintainSync) {
            return false;
        }

        @Override
        public Line.Info getLineInfo() {
            return new Line.Info(Mixer.class);
        }

        /**
         * Open and close do nothing and isOpen always gives true, so this mixer counts as open
         * before open and after close, unlike a JDK Java Sound mixer, which reports false until
         * opened and again once closed.
         */
        @Override
        public void open() {
        }

        @Override
        public void close() {
        }

        @Override
        public boolean isOpen() {
            return true;
        }

        @Override
        public Control[] getControls() {
            return new Control[0];
        }

        @Override
        public boolean isControlSupported(Control.Type t) {
            return false;
        }

        @Override
        public Control getControl(Control.Type t) {
            throw new IllegalArgumentException("No controls on " + info.getName());
        }

        /**
         * Listeners on the mixer are dropped, so it never sends the OPEN or CLOSE events a JDK
         * mixer sends to its listeners.
         */
        @Override
        public void addLineListener(LineListener l) {
        }

        @Override
        public void removeLineListener(LineListener l) {
        }
    }

    /** A line whose sound is played by the clock: frames leave the buffer at the format's rate while it runs. */
    static final class StandInLine implements SourceDataLine {
        private final StandInMixer mixer;
        private final DataLine.Info info;
        private AudioFormat format;
        private int bufferFrames;
        private boolean open, running;
        private long written, lastTick;
        private double played;

        StandInLine(StandInMixer mixer, DataLine.Info info) {
            this.mixer = mixer;
            this.info = info;
        }

        private void advance() {
            long now = System.nanoTime();
            if (running) {
                played = Math.min(written, played + (now - lastTick) * (double) format.getFrameRate() / 1e9);
            }
            lastTick = now;
        }

        @Override
        public synchronized void open(AudioFormat fmt, int bufferSize) throws LineUnavailableException {
            if (!info.isFormatSupported(fmt)) {
                throw new IllegalArgumentException("Format not supported: " + fmt);
            }
            if (!open) {
                format = fmt;
                bufferFrames = Math.max(bufferSize > 0 ? bufferSize / fmt.getFrameSize() : (int) (fmt.getFrameRate() / 2), 256);
                open = true;
                synchronized (mixer) {
                    mixer.lines.add(this);
                }
            }
        }

        @Override
        public void open(AudioFormat fmt) throws LineUnavailableException {
            open(fmt, AudioSystem.NOT_SPECIFIED);
        }

        @Override
        public void open() throws LineUnavailableException {
            open(new AudioFormat(44100f, 16, 2, true, false));
        }

        /**
         * Bytes past the last whole frame are left unwritten and the count returned stops before
         * them, whereas the SourceDataLine contract throws IllegalArgumentException for a length
         * that is not a whole number of frames.
         */
        @Override
        public int write(byte[] b, int off, int len) {
            int frameSize = format.getFrameSize();
            int done = 0;
            synchronized (this) {
                while (open && done + frameSize <= len) {
                    advance();
                    int room = bufferFrames - (int) (written - (long) played);
                    if (room <= 0) {
                        try {
                            wait(5);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                        continue;
                    }
                    int n = Math.min(room, (len - done) / frameSize) * frameSize;
                    mixer.measure(b, off + done, n, format.getChannels());
                    written += n / frameSize;
                    done += n;
                }
            }
            return done;
        }

        @Override
        public synchronized void drain() {
            while (open && played < written) {
                try {
                    wait(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
                advance();
            }
        }

        @Override
        public synchronized void flush() {
            advance();
            written = (long) played;
            notifyAll();
        }

        @Override
        public synchronized void start() {
            advance();
            running = true;
        }

        @Override
        public synchronized void stop() {
            advance();
            running = false;
        }

        @Override
        public synchronized void close() {
            if (open) {
                advance();
                open = false;
                running = false;
                synchronized (mixer) {
                    mixer.lines.remove(this);
                    mixer.playedByClosed += (long) played;
                }
                notifyAll();
            }
        }

        @Override
        public synchronized boolean isRunning() {
            return running;
        }

        @Override
        public synchronized boolean isActive() {
            advance();
            return running && played < written;
        }

        @Override
        public boolean isOpen() {
            return open;
        }

        @Override
        public AudioFormat getFormat() {
            return format != null ? format : info.getFormats()[0];
        }

        @Override
        public int getBufferSize() {
            return bufferFrames * getFormat().getFrameSize();
        }

        @Override
        public synchronized int available() {
            advance();
            return (bufferFrames - (int) (written - (long) played)) * getFormat().getFrameSize();
        }

        @Override
        public int getFramePosition() {
            return (int) getLongFramePosition();
        }

        @Override
        public synchronized long getLongFramePosition() {
            if (format != null) {
                advance();
            }
            return (long) played;
        }

        @Override
        public long getMicrosecondPosition() {
            return format == null ? 0 : (long) (getLongFramePosition() * 1e6 / format.getFrameRate());
        }

        @Override
        public float getLevel() {
            return AudioSystem.NOT_SPECIFIED;
        }

        @Override
        public Line.Info getLineInfo() {
            return info;
        }

        @Override
        public Control[] getControls() {
            return new Control[0];
        }

        @Override
        public boolean isControlSupported(Control.Type t) {
            return false;
        }

        @Override
        public Control getControl(Control.Type t) {
            throw new IllegalArgumentException("No controls on a stand-in line");
        }

        /**
         * Listeners on a line are dropped too, so no OPEN, CLOSE, START or STOP event ever reaches
         * them, while the JDK's lines send these events to their listeners.
         */
        @Override
        public void addLineListener(LineListener l) {
        }

        @Override
        public void removeLineListener(LineListener l) {
        }
    }
}
