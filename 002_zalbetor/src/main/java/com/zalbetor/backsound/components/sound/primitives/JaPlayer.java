/*
 * Plays one audio source at a time through a BasicPlayer-style state machine and reports each
 * state change to its listeners as a JaPlayerEvent. openSource closes any previous Playback and
 * builds a Decoder, which undoes the byte shift, tells MP3 from WAV by the first bytes and
 * converts the audio to 16-bit little-endian stereo PCM. It then opens a SourceDataLine on the
 * configured card. play starts a Playback thread that reads chunks, runs them through the room's
 * DSP, applies gain and pan, writes them to the line and reports progress. The playback field
 * names the single current Playback; a thread that finds itself replaced stops reporting, and
 * endReported lets at most one EOM or STOPPED through per opening.
 */
package com.zalbetor.backsound.components.sound.primitives;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.RoomClass;
import com.zalbetor.backsound.components.sound.processing.DSPProcessor;
import javazoom.spi.PropertiesContainer;
import javazoom.spi.mpeg.sampled.convert.DecodedMpegAudioInputStream;
import javazoom.spi.mpeg.sampled.file.MpegAudioFileReader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import static com.zalbetor.backsound.components.sound.primitives.JaPlayerEvent.*;

/**
 * Plays one song at a time (a BasicPlayer-like lifecycle): the source is de-obfuscated (.MPB), told
 * by content (MP3 or WAV), decoded to 16-bit stereo PCM (MP3 through mp3spi, whose equalizer the
 * room's Equalizer drives), passed through the room's DSPProcessor, scaled by gain and pan and
 * written to a line of the sound card the room's config names.
 */
public class JaPlayer implements JaPlayerController {

    /**
     * Bytes decoded per loop pass: 9216 is 2304 frames of 4 bytes, about 52 ms at 44.1 kHz.
     */
    private static final int CHUNK = 9216;
    /**
     * Line buffer length in seconds; at 44100 Hz with 4-byte frames, openLine asks for 8820 frames
     * × 4 = 35280 bytes.
     */
    private static final float LINE_SECONDS = 0.2f;

    /**
     * dataSource is what play() reopens after a stop or the end of media; tags come from the last
     * open, and lastProps holds the properties of the last chunk written, reset to null at each
     * open.
     */
    public Object dataSource;
    public Map tags;
    public Map lastProps;

    protected final RoomClass room;
    private final List<JaPlayerListener> listeners = new CopyOnWriteArrayList<>();
    private String name;
    /**
     * Volatile because both the callers and the Playback thread write the status.
     */
    private volatile int status = UNKNOWN;
    private volatile double gain = 1.0, pan = 0.0;
    /**
     * Guarded by this; the first reported end sets it, so any later EOM or STOPPED for the same
     * opening is dropped.
     */
    private boolean endReported;
    /**
     * The current Playback, or null; an old playback is detached here before it is closed, so its
     * thread sees that it is no longer current.
     */
    private volatile Playback playback;

    public JaPlayer(RoomClass room) {
        this.room = room;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addJaPlayerListener(JaPlayerListener listener) {
        listeners.add(listener);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isPlayingStream() {
        return dataSource instanceof URL;
    }

    public int getBufferFillStatusPercent() {
        Playback p = playback;
        if (p == null) {
            return 0;
        }
        // URL sources report their download buffer fill; files and raw streams have no download
        // and count as full.
        return p.dec.download == null ? 100 : Math.min(100, p.dec.download.getBufferFillPercent());
    }

    /** The sound card this player plays on, read again at every open. */
    protected String soundCard() {
        // Read from the config on every call, so a changed card takes effect at the next open.
        return Main.appConfig.getRooms().get(room.getID()).getSoundCardUsed();
    }

    @Override
    public void open(File file) throws JaPlayerException {
        openSource(file);
    }

    @Override
    public void open(URL url) throws JaPlayerException {
        openSource(url);
    }

    @Override
    public void open(InputStream is) throws JaPlayerException {
        openSource(is);
    }

    private void openSource(Object src) throws JaPlayerException {
        // Detaching before closing means the old thread fails its current() check and reports
        // nothing.
        Playback old = playback;
        playback = null;
        if (old != null) {
            old.close();
        }
        dataSource = src;
        synchronized (this) {
            // A fresh opening may report its end again.
            endReported = false;
        }
        status = OPENING;
        fire(OPENING, -1, src);
        Decoder dec;
        try {
            dec = new Decoder(src);
        } catch (FileNotFoundException | RuntimeException e) {
            // a missing file or a fault of ours: not a broken song
            status = IDLE;
            throw new JaPlayerException("Cannot open " + src, e);
        } catch (IOException | UnsupportedAudioFileException e) {
            // Undecodable content is reported as an ERROR event rather than thrown, and no
            // playback is left; a later play() on a File or URL tries the open again.
            status = ERROR;
            fire(ERROR, -1, "Cannot decode " + src + ": " + e);
            return;
        }
        SourceDataLine line;
        try {
            // The line takes the decoder's output format, which is 16-bit stereo after the
            // conversions in Decoder.
            line = openLine(dec.pcm.getFormat());
        } catch (Exception e) {
            dec.close();
            status = IDLE;
            // The exception message names the card that failed, and the status returns to IDLE.
            throw new JaPlayerException("Sound device unavailable (" + soundCard() + "): " + e.getMessage(), e);
        }
        Playback p = new Playback(dec, line);
        // Resets the DSP so processing starts from its initial state; it locks the processor
        // because Playback threads lock it too.
        if (p.dsp != null) {
            synchronized (p.dsp) {
                p.dsp.Reset();
            }
        }
        tags = dec.tags;
        lastProps = null;
        // Becomes current before the listeners' opened() runs, so they can already query the
        // player or call play().
        playback = p;
        for (JaPlayerListener l : listeners) {
            try {
                l.opened(src, tags);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        // A listener may have stopped or reopened the player inside opened(); OPENED is reported
        // only if this playback is still current, and a status a listener already advanced (for
        // example PLAYING) is kept.
        if (playback == p) {
            if (status == OPENING) {
                status = OPENED;
            }
            fire(OPENED, -1, src);
        }
    }

    private SourceDataLine openLine(AudioFormat fmt) throws LineUnavailableException {
        DataLine.Info info = new DataLine.Info(SourceDataLine.class, fmt);
        SourceDataLine line = null;
        String card = soundCard();
        for (Mixer.Info mi : AudioSystem.getMixerInfo()) {
            // Takes the first mixer whose name equals the configured card and that supports the
            // format.
            if (line == null && mi.getName().equals(card) && AudioSystem.getMixer(mi).isLineSupported(info)) {
                line = (SourceDataLine) AudioSystem.getMixer(mi).getLine(info);
            }
        }
        if (line == null) {
            // With no matching mixer (for example when the card is unset or renamed), the system
            // default line is used.
            line = (SourceDataLine) AudioSystem.getLine(info);
        }
        // The buffer size is whole frames times the frame size, for example 8820 × 4 = 35280 bytes
        // for 44.1 kHz stereo.
        line.open(fmt, (int) (fmt.getFrameRate() * LINE_SECONDS) * fmt.getFrameSize());
        return line;
    }

    @Override
    public void play() throws JaPlayerException {
        Playback p = playback;
        // After a stop or the end of media, a File or URL is reopened from the start; an
        // InputStream cannot be reopened.
        if ((p == null || status == STOPPED || status == EOM) && (dataSource instanceof File || dataSource instanceof URL)) {
            openSource(dataSource);
            p = playback;
        }
        if (p == null) {
            throw new JaPlayerException("Nothing to play");
        }
        // Locking p means two racing play() calls create one thread, and a call while the thread
        // runs returns at once.
        synchronized (p) {
            if (p.thread != null) {
                return;
            }
            p.thread = new Thread(p, "JaPlayer " + name);
        }
        // The line is started before the thread writes, otherwise writes would block once the line
        // buffer is full.
        p.line.start();
        status = PLAYING;
        fire(PLAYING, -1, dataSource);
        p.thread.start();
    }

    @Override
    public void pause() throws JaPlayerException {
        Playback p = playback;
        if (p != null && (status == PLAYING || status == RESUMED)) {
            // The thread waits before its next chunk; stopping the line keeps its queued data,
            // which plays on resume.
            p.paused = true;
            p.line.stop();
            status = PAUSED;
            fire(PAUSED, -1, dataSource);
        }
    }

    @Override
    public void resume() throws JaPlayerException {
        Playback p = playback;
        if (p != null && status == PAUSED) {
            p.paused = false;
            p.line.start();
            status = RESUMED;
            fire(RESUMED, -1, dataSource);
        }
    }

    /**
     * Playing or resumed pauses, paused resumes, and any other status plays; failures are only
     * printed.
     */
    public void setPlayOrPause() {
        try {
            if (status == PLAYING || status == RESUMED) {
                pause();
            } else if (status == PAUSED) {
                resume();
            } else {
                play();
            }
        } catch (JaPlayerException e) {
            e.printStackTrace();
        }
    }

    /** Stops and releases the line; only with notify does a playing or paused player report STOPPED. */
    @Override
    public void stop(boolean notify) throws JaPlayerException {
        Playback p = playback;
        if (p == null) {
            return;
        }
        // Taken before the status becomes STOPPED.
        boolean active = status == PLAYING || status == PAUSED || status == RESUMED;
        // Cleared before close() so the thread's current() check fails and the thread reports
        // neither EOM nor STOPPED itself.
        playback = null;
        p.close();
        status = STOPPED;
        if (notify && active) {
            // Goes through reportEnd, so a STOPPED after an already reported end is dropped.
            reportEnd(STOPPED, -1);
        }
    }

    /** Lets this player report the end (EOM or STOPPED) of its media once more. */
    public void reactivateSkipVar() {
        synchronized (this) {
            endReported = false;
        }
    }

    private void reportEnd(int code, double value) {
        // The flag is tested and set under the lock, so of an EOM and a STOPPED racing at most one
        // fires; the event itself is fired outside the lock.
        synchronized (this) {
            if (endReported) {
                return;
            }
            endReported = true;
        }
        fire(code, value, dataSource);
    }

    @Override
    public long seek(long bytes) throws JaPlayerException {
        seekBytes(bytes);
        // Returns the requested position, not where the decoder landed.
        return bytes;
    }

    public void seekByPercent(int percent) {
        Playback p = playback;
        if (p != null && p.dec.length > 0) {
            try {
                // Percent is clamped to 0..100; for example, 25 percent of a 4,000,000-byte file
                // seeks to byte 1,000,000.
                seekBytes(p.dec.length * Math.max(0, Math.min(100, percent)) / 100);
            } catch (JaPlayerException e) {
                e.printStackTrace();
            }
        }
    }

    /** Moves to an encoded byte position; positions reported afterwards stay absolute. */
    public void seekBytes(long bytes) throws JaPlayerException {
        Playback p = playback;
        // Seeking needs a live playback with a known encoded length and frame count; otherwise the
        // call does nothing.
        if (p == null || !p.alive || p.dec.length <= 0 || p.dec.totalFrames <= 0) {
            return;
        }
        int previous = status;
        status = SEEKING;
        fire(SEEKING, -1, dataSource);
        try {
            // Holding p's lock keeps the playback thread out of dec.read while the decoder is
            // replaced or skipped.
            synchronized (p) {
                // Maps the byte position linearly onto frames and caps it at the length; for
                // example, byte 1,000,000 of 4,000,000 with 10,000 frames gives frame 2,500.
                long target = Math.min(bytes, p.dec.length) * p.dec.totalFrames / p.dec.length;
                if (target < p.dec.frame()) {
                    if (dataSource instanceof InputStream) {
                        target = p.dec.frame();
                    } else {
                        // Decoding only moves forward, so a backward seek builds a new Decoder
                        // from the start of the same File or URL and then skips forward from frame
                        // 0.
                        Decoder fresh = new Decoder(dataSource);
                        p.dec.close();
                        p.dec = fresh;
                    }
                }
                p.dec.skipFrames(target - p.dec.frame());
                // Drops the audio already queued from the old position.
                p.line.flush();
            }
        } catch (Exception e) {
            // A failed seek restores the status it had before SEEKING.
            status = previous;
            throw new JaPlayerException("Seek failed", e);
        }
        // Listeners see, for example, PLAYING → SEEKING → SEEKED → PLAYING, with the earlier
        // status restored last.
        status = SEEKED;
        fire(SEEKED, -1, dataSource);
        status = previous;
        fire(previous, -1, dataSource);
    }

    public void setGainByPercent(double percent) throws JaPlayerException {
        // For example, 80 percent gives a gain of 0.8.
        setGain(percent / 100.0);
    }

    @Override
    public void setGain(double value) throws JaPlayerException {
        // Clamped to 0..1, so the gain only attenuates; applyGainAndPan applies it to each sample.
        gain = Math.max(0.0, Math.min(1.0, value));
    }

    @Override
    public double getGain() {
        return gain;
    }

    /** -1 (left only) .. 0 (both) .. 1 (right only). */
    @Override
    public void setPan(double value) throws JaPlayerException {
        pan = Math.max(-1.0, Math.min(1.0, value));
    }

    @Override
    public double getPan() {
        return pan;
    }

    /**
     * A listener's exception is printed and skipped, so it does not stop the other listeners or
     * the playback thread.
     */
    private void fire(int code, double value, Object description) {
        JaPlayerEvent event = new JaPlayerEvent(this, code, value, description);
        for (JaPlayerListener l : listeners) {
            try {
                l.stateUpdated(event);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private void applyGainAndPan(byte[] b) {
        // Pan only lowers the far side; for example, gain 0.8 and pan 0.5 give left 0.8 × 0.5 =
        // 0.4 and right 0.8 × min(1, 1.5) = 0.8.
        double left = gain * Math.min(1.0, 1.0 - pan), right = gain * Math.min(1.0, 1.0 + pan);
        // At unity on both sides, the buffer is left untouched.
        if (left == 1.0 && right == 1.0) {
            return;
        }
        // Each 4-byte step is one frame, with the left sample at i and the right at i + 2; a
        // trailing partial frame is left as it is.
        for (int i = 0; i + 3 < b.length; i += 4) {
            scale(b, i, left);
            scale(b, i + 2, right);
        }
    }

    private static void scale(byte[] b, int i, double f) {
        // Rebuilds a signed 16-bit little-endian sample (low byte masked to unsigned, high byte
        // shifted with its sign); since f ≤ 1, the product fits back into 16 bits.
        int v = (int) Math.round((short) ((b[i] & 0xFF) | (b[i + 1] << 8)) * f);
        b[i] = (byte) v;
        b[i + 1] = (byte) (v >> 8);
    }

    /** The playing of one opened source, on its own thread and line. */
    private final class Playback implements Runnable {
        /**
         * Volatile because seekBytes may swap in a fresh Decoder.
         */
        volatile Decoder dec;
        final SourceDataLine line;
        final DSPProcessor dsp;
        volatile boolean alive = true, paused;
        /**
         * Lets the line and decoder be released only once, although stop, a reopen and the thread
         * itself may each call close().
         */
        final AtomicBoolean released = new AtomicBoolean();
        Thread thread;

        Playback(Decoder dec, SourceDataLine line) {
            this.dec = dec;
            this.line = line;
            // Null when the player has no room, as for the cue player, so no DSP runs.
            this.dsp = room != null && room.getCompressorLimiterPanel() != null ? room.getCompressorLimiterPanel().DSP1 : null;
        }

        void close() {
            // alive is cleared before the release check, so even a repeated close() ends the loop.
            alive = false;
            if (released.getAndSet(true)) {
                return;
            }
            line.stop();
            line.flush();
            line.close();
            dec.close();
        }

        private boolean current() {
            // Every status change and event from the thread is gated on this check.
            return alive && playback == this;
        }

        @Override
        public void run() {
            byte[] buf = new byte[CHUNK];
            try {
                while (alive) {
                    int n;
                    Map props;
                    try {
                        // Pausing and reading share this lock with seekBytes; the timed 50 ms wait
                        // polls paused and alive because resume() does not notify.
                        synchronized (this) {
                            while (paused && alive) {
                                wait(50);
                            }
                            n = dec.read(buf);
                            props = dec.props();
                        }
                    } catch (InterruptedException e) {
                        return;
                    } catch (IOException e) {
                        // Only the current playback reports ERROR; a replaced one exits quietly.
                        if (current()) {
                            close();
                            status = ERROR;
                            fire(ERROR, -1, "Decoding " + dataSource + " failed: " + e);
                        }
                        return;
                    }
                    // The end of the source, or a close during the read, ends the loop.
                    if (n <= 0 || !alive) {
                        break;
                    }
                    // A short last chunk is copied to its exact length, so the DSP and gain see
                    // only the bytes that were read.
                    byte[] pcm = n == buf.length ? buf : Arrays.copyOf(buf, n);
                    if (dsp != null) {
                        synchronized (dsp) {
                            dsp.processBytes(pcm);
                        }
                    }
                    applyGainAndPan(pcm);
                    // write blocks while the line buffer is full, which paces this loop to real
                    // time.
                    line.write(pcm, 0, n);
                    // A stop during the write ends the loop without reporting progress.
                    if (!current()) {
                        break;
                    }
                    lastProps = props;
                    // props() supplies these keys for WAV; for MP3 they come from mp3spi.
                    long micros = ((Number) props.get("mp3.position.microseconds")).longValue();
                    int bytes = ((Number) props.get("mp3.position.byte")).intValue();
                    for (JaPlayerListener l : listeners) {
                        try {
                            l.progress(name, bytes, micros, pcm, props);
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (current()) {
                    // drain waits until the line has played out; current() is checked again
                    // because a stop during the drain must suppress the EOM.
                    line.drain();
                    if (current()) {
                        // For example, 3,000,000 counted bytes of a 4,000,000-byte MP3 report
                        // 0.75.
                        double played = dec.fraction();
                        close();
                        status = EOM;
                        reportEnd(EOM, played);
                        return;
                    }
                }
                // Reached after a stop or a replacement; close() is idempotent.
                close();
            } catch (RuntimeException e) {
                // the line, the processing or a listener failed, not the song: stop without blaming the file
                e.printStackTrace();
                // Checked before close(), which clears alive and would make current() false.
                boolean mine = current();
                close();
                if (mine) {
                    status = STOPPED;
                    reportEnd(STOPPED, -1);
                }
            }
        }
    }

    /** One pass over a source: de-obfuscation, format told by content, decoding to 16-bit stereo PCM. */
    private final class Decoder {
        final Map tags = new HashMap();
        /**
         * Counts the bytes taken from the source, which fraction() uses for MP3.
         */
        final Shift counter;
        final DownloaderInputStream download;
        final InputStream raw;
        final AudioInputStream decoded, pcm;
        final boolean mp3;
        final long length;
        /**
         * totalFrames is -1 while unknown; wavFrame counts the frames read or skipped, which
         * props, frame and fraction use for WAV.
         */
        long totalFrames = -1, wavFrame;

        Decoder(Object src) throws IOException, UnsupportedAudioFileException {
            long len = -1;
            DownloaderInputStream dl = null;
            if (src instanceof File) {
                raw = new FileInputStream((File) src);
                len = ((File) src).length();
            } else if (src instanceof URL) {
                URLConnection c = ((URL) src).openConnection();
                // May be -1 when the server sends no length, which disables seeking and makes
                // fraction() report 1.0.
                len = c.getContentLengthLong();
                raw = c.getInputStream();
                dl = new DownloaderInputStream((int) len, raw, null);
                dl.startLoading();
            } else {
                raw = (InputStream) src;
            }
            download = dl;
            length = len;
            BufferedInputStream source = new BufferedInputStream(dl != null ? dl : raw);
            byte[] head = new byte[4];
            // Peeks at four bytes without consuming them; an ID3 tag, a RIFF header or an MPEG
            // frame sync means key 0, and anything else (including fewer than 4 bytes) uses the
            // first configured key byte.
            source.mark(4);
            int got = source.read(head);
            source.reset();
            byte key = got == 4 && isAudioHeader(head) ? 0 : Main.keyBytes[0];
            counter = new Shift(source, key);
            // mp3spi takes a stream whose available() equals the length for a FileInputStream
            BufferedInputStream in = new BufferedInputStream(counter, 65536) {
                @Override
                public int available() {
                    return 0;
                }
            };
            // This second peek sees the shifted-back bytes; anything not starting with RIFF is
            // taken as MP3.
            in.mark(4);
            in.read(head);
            in.reset();
            mp3 = !(head[0] == 'R' && head[1] == 'I' && head[2] == 'F' && head[3] == 'F');
            AudioInputStream enc;
            if (mp3) {
                // The 4 MiB mark limit lets the header parse read far ahead, for example past a
                // large ID3 tag, and still rewind.
                in.mark(1 << 22);
                AudioFileFormat aff = new MpegAudioFileReader().getAudioFileFormat(in, len);
                in.reset();
                tags.putAll(aff.properties());
                if (aff.getFrameLength() > 0) {
                    totalFrames = aff.getFrameLength();
                    tags.put("audio.length.frames", totalFrames);
                    tags.put("audio.framerate.fps", aff.getFormat().getFrameRate());
                }
                enc = new MpegAudioFileReader().getAudioInputStream(in);
            } else {
                enc = AudioSystem.getAudioInputStream(in);
                totalFrames = enc.getFrameLength();
                if (totalFrames > 0) {
                    // For example, 441,000 frames at 44,100 fps gives a duration of 10,000,000 µs.
                    tags.put("duration", (long) (totalFrames * 1e6 / enc.getFormat().getFrameRate()));
                    tags.put("audio.length.frames", totalFrames);
                    tags.put("audio.framerate.fps", enc.getFormat().getFrameRate());
                }
            }
            float rate = enc.getFormat().getSampleRate();
            int channels = enc.getFormat().getChannels();
            // First step: signed 16-bit little-endian at the source rate and channel count,
            // skipped when the stream already has that format.
            AudioFormat mine = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, rate, 16, channels, channels * 2, rate, false);
            decoded = mine.matches(enc.getFormat()) ? enc : AudioSystem.getAudioInputStream(mine, enc);
            AudioFormat stereo = new AudioFormat(rate, 16, 2, true, false);
            // Second step: any channel count other than 2 is converted to stereo, so each chunk
            // holds 4-byte frames.
            pcm = channels == 2 ? decoded : AudioSystem.getAudioInputStream(stereo, decoded);
        }

        /** Fills buf; mp3spi gives 0 bytes for a few reads after a skip, only -1 is the end. */
        int read(byte[] buf) throws IOException {
            // Stops when the buffer is full, at -1, or after 16 zero-byte reads in a row; for
            // example, three empty reads after a skip followed by data still fill the chunk.
            int n = 0, idle = 0;
            while (n < buf.length && idle < 16) {
                int r = pcm.read(buf, n, buf.length - n);
                if (r < 0) {
                    break;
                }
                idle = r == 0 ? idle + 1 : 0;
                n += r;
            }
            // One frame per 4 bytes.
            wavFrame += n / 4;
            // Zero bytes after the idle limit counts as the end.
            return n == 0 ? -1 : n;
        }

        /** The progress properties: mp3spi's own for MP3, the same keys computed for WAV. */
        Map props() {
            Map p = new HashMap();
            if (mp3) {
                p.putAll(((PropertiesContainer) decoded).properties());
            } else {
                p.put("mp3.frame", wavFrame);
                p.put("mp3.position.microseconds", (long) (wavFrame * 1e6 / pcm.getFormat().getFrameRate()));
            }
            // mp3spi's own byte position does not follow skipFrames; this one stays absolute after a seek
            p.put("mp3.position.byte", totalFrames > 0 ? frame() * length / totalFrames : frame() * 4);
            return p;
        }

        long frame() {
            // The MP3 frame comes from mp3spi's properties and defaults to 0 when it is missing.
            Object f = mp3 ? ((PropertiesContainer) decoded).properties().get("mp3.frame") : wavFrame;
            return f == null ? 0 : ((Number) f).longValue();
        }

        void skipFrames(long frames) throws IOException {
            if (frames <= 0) {
                return;
            }
            if (mp3) {
                ((DecodedMpegAudioInputStream) decoded).skipFrames(frames);
            } else {
                // skip works in bytes, so frames × 4 are skipped and the frames actually skipped
                // are added; for example, 1000 frames means 4000 bytes.
                wavFrame += pcm.skip(frames * 4) / 4;
            }
        }

        /** How much of the source was played at its end: encoded bytes for MP3, frames for WAV. */
        double fraction() {
            if (!mp3) {
                return totalFrames > 0 ? (double) wavFrame / totalFrames : 1.0;
            }
            // For example, 3,000,000 counted bytes of a 4,000,000-byte length give 0.75; an
            // unknown length gives 1.0.
            return length > 0 ? (double) counter.count / length : 1.0;
        }

        void close() {
            try {
                // Closes from the outermost stream inward; an I/O error is printed, and the
                // streams after it in this order stay open.
                pcm.close();
                decoded.close();
                raw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isAudioHeader(byte[] h) {
        // ID3 tag, RIFF header, or an MPEG frame sync: the byte 0xFF followed by a byte whose top
        // three bits are set.
        return (h[0] == 'I' && h[1] == 'D' && h[2] == '3') || (h[0] == 'R' && h[1] == 'I' && h[2] == 'F' && h[3] == 'F')
                || ((h[0] & 0xFF) == 0xFF && (h[1] & 0xE0) == 0xE0);
    }

    /** Undoes the .MPB byte shift (key 0 for a plain file) and counts the bytes taken from the source. */
    private static final class Shift extends FilterInputStream {
        private final byte key;
        long count;

        Shift(InputStream in, byte key) {
            super(in);
            this.key = key;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            // A single-byte read goes through the array read, so it is shifted and counted too.
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = in.read(b, off, len);
            for (int i = 0; i < n; i++) {
                // Subtracts the key from each byte, wrapping modulo 256; key 0 leaves the data
                // unchanged.
                b[off + i] -= key;
            }
            // A -1 at the end adds nothing to the count.
            count += Math.max(n, 0);
            return n;
        }

        @Override
        public long skip(long n) throws IOException {
            byte[] waste = new byte[8192];
            long done = 0;
            int r;
            // Skips by reading and discarding, so skipped bytes are shifted and counted as well;
            // it stops early at the end and returns the number actually skipped.
            while (done < n && (r = read(waste, 0, (int) Math.min(waste.length, n - done))) > 0) {
                done += r;
            }
            return done;
        }
    }
}
