/*
 * Copies a source stream into memory on its own thread while a reader consumes the already
 * downloaded prefix. run writes chunks into a growing buffer under that buffer's monitor and
 * notifies waiters. read waits on the same monitor, 500 ms at a time, until new bytes arrive or
 * loading ends. downloadedBytes minus readBytes gives what can be read, and the listener gets the
 * whole buffer at the end. startLoading must be called before reads can make progress.
 */
package com.zalbetor.backsound.components.sound.primitives;

import com.zalbetor.backsound.Main;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownloaderInputStream extends InputStream implements Runnable {

    /**
     * Sets the buffer's starting capacity and the read position at which read reports end of
     * stream.
     */
    private final int contentLength;
    private final IDownloadListener listener;
    private final ByteArrayOutputStreamX content;
    private volatile int downloadedBytes;
    private volatile int readBytes;

    /**
     * Called once from the loading thread with the internal buffer, offset 0 and the downloaded
     * count; the array can be longer than that count.
     */
    public static interface IDownloadListener {

        public void onComplete(byte[] data, int offset, int length);
    }

    private final class ByteArrayOutputStreamX extends ByteArrayOutputStream {

        public ByteArrayOutputStreamX(int size) {
            super(size);
        }

        /**
         * Hands out the internal array without copying; writes that grow the stream swap in a new
         * array, so callers must fetch it again after more data arrives.
         */
        public byte[] getBuffer() {
            return buf;
        }
    }

    private final class Downloader implements Runnable {

        private final InputStream is;
        private final Thread runner;

        public Downloader(InputStream is) {
            this.is = is;
            runner = new Thread(this);
            runner.start();
        }

        @Override
        public void run() {
            byte[] buf = new byte[Main.getStreamingBufferSize()];
            int read;
            try {
                while ((read = is.read(buf)) != -1) {
                    if (read > 0) {
                        for (int i = 0; i < read; i++) {
                            buf[i] -= Main.keyBytes[0];
                            content.write(buf[i]);
                        }
                        downloadedBytes += read;
                    } else {
                        Thread.sleep(50);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            if (listener != null) {
                listener.onComplete(content.getBuffer(), 0, downloadedBytes);
            } else {
                System.out.println("DownloaderInputStream ready and full.");
            }
        }
    }

    /**
     * Set in the finally block, so waiting readers stop even after an I/O error.
     */
    private volatile boolean downloadComplete = false;
    private Thread runner;
    private final InputStream originalStream;

    public DownloaderInputStream(int contentLength, InputStream is, IDownloadListener listener) {
        this.contentLength = contentLength;
        this.listener = listener;
        this.content = new ByteArrayOutputStreamX(contentLength);
        this.downloadedBytes = 0;
        this.readBytes = 0;
        this.originalStream = is;
    }

    public void startLoading() {
        runner = new Thread(this);
        runner.start();
    }

    @Override
    public void run() {
        byte[] buf = new byte[1024 * 1024];
        int read;
        try {
            while ((read = originalStream.read(buf)) != -1) {
                if (read > 0) {
                    // The write, the count update and the notify happen under one lock, so a woken
                    // reader sees the bytes that the count promises.
                    synchronized (content) {
                        content.write(buf, 0, read);
                        downloadedBytes += read;
                        content.notifyAll();
                    }
                } else {
                    // A zero-length read is followed by a 50 ms pause before the next attempt.
                    Thread.sleep(50);
                }
            }
            originalStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        } finally {
            downloadComplete = true;
            synchronized (content) {
                content.notifyAll();
            }
        }

        if (listener != null) {
            listener.onComplete(content.getBuffer(), 0, downloadedBytes);
        } else {
            System.out.println("DownloaderInputStream ready and full.");
        }
    }

    public int getDownloadedBytes() {
        return downloadedBytes;
    }

    public int getReadBytes() {
        return readBytes;
    }

    @Override
    public int available() throws IOException {
        return downloadedBytes - readBytes;
    }

    @Override
    public int read() throws IOException {
        return 0;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (readBytes == contentLength) {
            return -1;
        }
        int tr = 0;
        // With nothing new to read it returns -1 once loading is done; otherwise it waits and
        // checks again.
        while ((tr = Math.min(downloadedBytes - readBytes, len)) == 0) {
            if (downloadComplete) {
                return -1;
            }
            try {
                synchronized (content) {
                    content.wait(500);
                }
            } catch (Exception e) {
            }
        }
        // Fetched after the wait because growth may have replaced the array.
        byte[] buf = content.getBuffer();
        System.arraycopy(buf, readBytes, b, off, tr);
        readBytes += tr;
        return tr;
    }

    @Override
    public long skip(long n) throws IOException {
        // Clamps to the downloaded but unread bytes and never waits for more data.
        if (n > downloadedBytes - readBytes) {
            n = downloadedBytes - readBytes;
        }
        readBytes += (int) n;
        return n;
    }

    public int getBufferFillPercent() {
        int r = 0;
        try {
            // Measured against the streaming buffer size, so it can pass 100; with 250 bytes
            // available and a size of 1000 it returns 25.
            r = available() * 100 / Main.getStreamingBufferSize();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return r;
    }
}
