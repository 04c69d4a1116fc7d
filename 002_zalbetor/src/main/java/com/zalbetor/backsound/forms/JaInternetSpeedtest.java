/*
 * Runs an on-demand connection test in a window. A button starts a background daemon thread that
 * times SAMPLES HTTP requests, then downloads a test file and times it. It then shows the fastest,
 * average and slowest latency, the failures, the download speed and a GOOD/FAIR/POOR verdict.
 * Every Swing change made from that thread is posted to the event dispatch thread with
 * EventQueue.invokeLater, so the updates run in the order they were queued. Before any test, the
 * status line shows the passive rating read from NetQueue, and the final results are also handed
 * to Main.reportSpeedtest.
 */
package com.zalbetor.backsound.forms;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.network.NetQueue;
import com.zalbetor.backsound.components.network.NetQueue.InternetQuality;
import com.zalbetor.backsound.components.objects.graphics.JaAdvancedWindow;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaWifiIcon;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Internet-snelheidsmeter: meet de responstijd van een aantal HTTP-requests,
 * doet daarna een downloadtest en toont een oordeel (GOOD / FAIR / POOR).
 */
public class JaInternetSpeedtest extends JaAdvancedWindow {
    /**
     * Number of latency requests; it is also the progress bar maximum during the latency phase and
     * the denominator of the Failed line.
     */
    private static final int SAMPLES = 5;
    private static final String DOWNLOAD_URL = "http://www.speedhost.example/biz/speedtest-10mb.bin";
    /**
     * Expected size of the test file (10485760 bytes), used only to turn bytes read into a
     * percentage; the speed calculation uses the byte count actually read.
     */
    private static final long DOWNLOAD_SIZE = 10L * 1024L * 1024L;

    private final JaWifiIcon wifiIcon;
    private final JLabel statusLabel;
    private final JProgressBar progress;
    private final JLabel resultMin;
    private final JLabel resultAvg;
    private final JLabel resultMax;
    private final JLabel resultFails;
    private final JLabel resultDownload;
    private final JLabel verdict;
    private final JLabel advies;
    private final JButton startBtn;

    /**
     * Worker of the current or last test; startTest checks isAlive on it so a second click cannot
     * start a parallel run.
     */
    private Thread testRunner;

    public JaInternetSpeedtest() {
        super("INTERNET SPEED TEST", Main.jaMainForm, new Point(200, 150), new Dimension(440, 420));
        setAlwaysOnTop(true);

        final JPanel pane = new JPanel();
        JaTheme.setPanelUI(pane);

        wifiIcon = new JaWifiIcon(48);
        wifiIcon.setPreferredSize(new Dimension(60, 60));

        statusLabel = newLabel("Press START TEST to measure your internet connection.");
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);

        // The bar starts with SAMPLES as its maximum so each finished request advances it by one
        // step; runDownload switches it to 0..100 during the download.
        progress = new JProgressBar(0, SAMPLES);
        progress.setStringPainted(true);
        progress.setString("");
        progress.setValue(0);
        progress.setPreferredSize(new Dimension(360, 22));
        JaTheme.setProgressBarUI(progress);

        resultMin = newLabel("Fastest:        -");
        resultAvg = newLabel("Average:        -");
        resultMax = newLabel("Slowest:        -");
        resultFails = newLabel("Failed:         -");
        resultDownload = newLabel("Download:       -");
        verdict = newLabel(" ");
        verdict.setHorizontalAlignment(SwingConstants.CENTER);
        // Een beetje opvallender maken dan een normaal label.
        verdict.setFont(verdict.getFont().deriveFont(16f).deriveFont(Font.BOLD));
        advies = newLabel(" ");
        advies.setHorizontalAlignment(SwingConstants.CENTER);

        startBtn = new JButton("START TEST");
        JaTheme.setButtonUI(startBtn);
        startBtn.setRolloverEnabled(false);
        startBtn.setPreferredSize(new Dimension(200, JaTheme.itemHeight));
        startBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                startTest();
            }
        });

        final GroupLayout gl = new GroupLayout(pane);
        pane.setLayout(gl);
        gl.setAutoCreateGaps(true);
        gl.setAutoCreateContainerGaps(true);

        // All rows share one centred column: the labels and the bar prefer 380 pixels but may
        // stretch, while the icon (60) and the button (200) keep a fixed width.
        gl.setHorizontalGroup(
            gl.createParallelGroup(GroupLayout.Alignment.CENTER)
                .addComponent(wifiIcon, 60, 60, 60)
                .addComponent(statusLabel, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                .addComponent(progress, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                .addComponent(resultMin, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                .addComponent(resultAvg, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                .addComponent(resultMax, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                .addComponent(resultFails, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                .addComponent(resultDownload, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                .addComponent(verdict, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                .addComponent(advies, GroupLayout.DEFAULT_SIZE, 380, Short.MAX_VALUE)
                .addComponent(startBtn, 200, 200, 200)
        );
        // The sequential group fixes the top-to-bottom order; RELATED gaps keep the status and bar
        // close, and UNRELATED gaps set the verdict block and the button apart.
        gl.setVerticalGroup(
            gl.createSequentialGroup()
                .addComponent(wifiIcon, 60, 60, 60)
                .addComponent(statusLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(progress)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(resultMin)
                .addComponent(resultAvg)
                .addComponent(resultMax)
                .addComponent(resultFails)
                .addComponent(resultDownload)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(verdict)
                .addComponent(advies)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(startBtn, JaTheme.itemHeight, JaTheme.itemHeight, JaTheme.itemHeight)
        );

        getContainer().setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // The form panel becomes the container's viewport content; horizontal scrolling is
        // switched off just above, so the 380-pixel cap on labels is what keeps long rows inside
        // the window.
        getContainer().setViewportView(pane);

        // Fills the status line with the passive rating once, at construction; afterwards only a
        // running test changes that line.
        refreshFromBuffer();
    }

    private JLabel newLabel(String txt) {
        // Voorkeursbreedte begrensd op 380 zodat lange teksten het formulier
        // niet breder maken dan het venster.
        JLabel l = new JLabel(txt) {
            public Dimension getPreferredSize() {
                Dimension d = super.getPreferredSize();
                return new Dimension(Math.min(d.width, 380), d.height);
            }
        };
        // Falls back to a light grey when the theme provides no text colour.
        l.setForeground(JaTheme.itemTextColor != null ? JaTheme.itemTextColor : new Color(200, 200, 200));
        JaTheme.setLabelUI(l);
        return l;
    }

    private void refreshFromBuffer() {
        wifiIcon.repaint();
        // Toon wat de passieve achtergrondmeting al heeft berekend.
        InternetQuality q = NetQueue.getInternetQuality();
        String now = "Current measurement (passive): " + qualityName(q) + "  -  " + NetQueue.getInternetQualitySummary();
        statusLabel.setText(now);
    }

    /**
     * Maps the passive rating to the English words used by the verdict; any other value, including
     * null, gives UNKNOWN.
     */
    private String qualityName(InternetQuality q) {
        if (q == InternetQuality.GOED) return "GOOD";
        if (q == InternetQuality.MATIG) return "FAIR";
        if (q == InternetQuality.SLECHT) return "POOR";
        return "UNKNOWN";
    }

    private void startTest() {
        // Called on the event dispatch thread by the button listener; a still-living worker means
        // a test is in progress, so the click is ignored.
        if (testRunner != null && testRunner.isAlive()) return;
        startBtn.setEnabled(false);
        progress.setValue(0);
        progress.setString("0 / " + SAMPLES);
        // Clears the results of a previous run so stale numbers are not shown next to new
        // progress.
        resultMin.setText("Fastest:        -");
        resultAvg.setText("Average:        -");
        resultMax.setText("Slowest:        -");
        resultFails.setText("Failed:         -");
        resultDownload.setText("Download:       -");
        verdict.setText(" ");
        advies.setText(" ");
        statusLabel.setText("Test running...");

        testRunner = new Thread(new Runnable() {
            public void run() {
                runSamples();
            }
        }, "InternetSpeedtest");
        // A daemon thread does not keep the JVM alive if the application exits during a test.
        testRunner.setDaemon(true);
        testRunner.start();
    }

    /** Latency-metingen  ->  downloadtest  ->  uitkomst op de EDT. */
    private void runSamples() {
        // min starts at Long.MAX_VALUE and max at 0 so the first successful sample sets both.
        long min = Long.MAX_VALUE;
        long max = 0L;
        long sum = 0L;
        int ok = 0, fails = 0;

        final String url = "http://node2.speedhost.example/user/get_ads?json=%7B%7D";

        for (int i = 0; i < SAMPLES; i++) {
            long t0 = System.currentTimeMillis();
            String r = NetQueue.getHTML(url);
            long dt = System.currentTimeMillis() - t0;
            // Only non-null, non-empty responses count; a failed sample is timed but excluded from
            // min, max and the average.
            boolean success = (r != null && r.length() > 0);
            if (success) {
                ok++;
                sum += dt;
                if (dt < min) min = dt;
                if (dt > max) max = dt;
            } else {
                fails++;
            }
            // The anonymous Runnable can only capture final locals, so the loop values are copied;
            // each sample posts one progress update.
            final int done = i + 1;
            final long dtFinal = dt;
            final boolean okFinal = success;
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    progress.setValue(done);
                    progress.setString(done + " / " + SAMPLES + (okFinal ? "  (" + dtFinal + " ms)" : "  (failed)"));
                }
            });
        }

        // Worked example: samples of 120, 80, failed, 100 and 140 ms give ok=4, fails=1, sum=440,
        // avg=110, min=80, max=140. With no success min would still be Long.MAX_VALUE, so min, avg
        // and max become 0 instead.
        final long avg = (ok > 0) ? (sum / ok) : 0L;
        final long minF = (ok > 0) ? min : 0L;
        final long maxF = (ok > 0) ? max : 0L;
        final int failsF = fails;
        final int okF = ok;

        // Downloadtest na de latency-metingen.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                statusLabel.setText("Download test running...");
                progress.setValue(0);
                progress.setString("downloading...");
            }
        });

        // The download runs on this same worker thread, only after all latency samples have
        // finished.
        final long[] dl = runDownload();
        final long bytes = dl[0];
        final long ms = dl[1];

        // Posted after every download progress update, so the texts set by showResults are not
        // overwritten by a late progress step.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                showResults(okF, failsF, minF, avg, maxF, bytes, ms);
            }
        });
    }

    /** Downloadt het testbestand en meet de verstreken ms. Retourneert [0]=bytes,
     * [1]=ms, of [-1,-1] bij mislukking. Voortgangsupdates gaan via de EDT,
     * omdat dit buiten de EDT draait.
     */
    private long[] runDownload() {
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            URL u = new URL(DOWNLOAD_URL);
            conn = (HttpURLConnection) u.openConnection();
            // Connect timeout is 15 s; the 90 s read timeout applies to each read call, not to the
            // whole download.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(90000);
            conn.setRequestMethod("GET");
            // Caching is disabled on the connection and in the request headers so the file is
            // transferred rather than served from a cache.
            conn.setUseCaches(false);
            conn.setRequestProperty("Cache-Control", "no-cache, no-store");
            conn.setRequestProperty("Pragma", "no-cache");

            // The clock starts before getInputStream, so the measured time includes waiting for
            // the response, not just the transfer.
            long t0 = System.currentTimeMillis();
            is = conn.getInputStream();
            byte[] buf = new byte[16384];
            long total = 0L;
            int n;
            // read returns -1 at end of stream, and the loop also stops on 0. Each read posts one
            // progress update, for example 640 posts when 10485760 bytes arrive in full 16 KB
            // chunks.
            while ((n = is.read(buf)) > 0) {
                total += n;
                final long t = total;
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        // Voortgang als percentage van de bekende bestandsgrootte.
                        int pct = (int) ((t * 100L) / DOWNLOAD_SIZE);
                        // Caps the bar at 100 when the server sends more than DOWNLOAD_SIZE bytes.
                        // Example: 5242880 bytes give 5242880*100/10485760 = 50%.
                        if (pct > 100) pct = 100;
                        progress.setMaximum(100);
                        progress.setValue(pct);
                        progress.setString(pct + "%  (" + (t / 1024L) + " KB)");
                    }
                });
            }
            long dt = System.currentTimeMillis() - t0;
            // Herstel het progress-maximum voor de volgende latency-metingen.
            EventQueue.invokeLater(new Runnable() {
                public void run() { progress.setMaximum(SAMPLES); }
            });
            // Math.max(1, dt) keeps the elapsed time at 1 ms or more, so showResults never divides
            // by zero.
            return new long[]{ total, Math.max(1, dt) };
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during the connection or the reads yields [-1, -1], which showResults
            // treats as a failed download.
            return new long[]{ -1, -1 };
        } finally {
            // Runs on success and on failure; a close error is ignored so it cannot replace the
            // returned result.
            try { if (is != null) is.close(); } catch (Exception ignore) {}
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * Runs on the event dispatch thread; the latency arguments are already 0 when ok is 0, so ok
     * decides whether they are shown.
     */
    private void showResults(int ok, int fails, long min, long avg, long max, long dlBytes, long dlMs) {
        resultMin.setText("Fastest:        " + (ok > 0 ? (min + " ms") : "n/a"));
        resultAvg.setText("Average:        " + (ok > 0 ? (avg + " ms") : "n/a"));
        resultMax.setText("Slowest:        " + (ok > 0 ? (max + " ms") : "n/a"));
        resultFails.setText("Failed:         " + fails + " / " + SAMPLES);

        // Downloadsnelheid in MB/s (1024 * 1024 bytes) en in Mbps (1.000.000 bits).
        double dlMBs = -1.0, dlMbps = -1.0;
        // A zero-byte download also counts as failed and leaves both speeds at -1. Worked example:
        // 10485760 bytes in 4000 ms give 10/4 = 2.5 MB/s and 83886080/1000000/4 ≈ 20.97 Mbps.
        if (dlBytes > 0 && dlMs > 0) {
            dlMBs = (dlBytes / (1024.0 * 1024.0)) / (dlMs / 1000.0);
            dlMbps = ((double) dlBytes * 8.0) / 1_000_000.0 / (dlMs / 1000.0);
            resultDownload.setText("Download:       " + format1(dlMBs) + " MB/s  (" + format1(dlMbps) + " Mbps)");
        } else {
            resultDownload.setText("Download:       failed");
        }

        // Oordeel op basis van latency, mislukte requests en downloadsnelheid.
        boolean latencyBad = (ok == 0 || fails > 1 || avg > 2000);
        boolean latencyMatig = (fails == 1 || avg > 500);
        boolean downloadBad = (dlMBs > 0 && dlMBs < 1.0) || (dlMBs < 0); // < ~8 Mbps faalt
        // A download from 1 up to 5 MB/s means FAIR, while 5 MB/s or more adds no penalty; for
        // example, 2.5 MB/s gives FAIR even with perfect latency.
        boolean downloadMatig = (dlMBs >= 1.0 && dlMBs < 5.0);

        Color c;
        String v, tip;
        // POOR takes precedence over FAIR. The tip checks a failed download first, then a slow
        // download, then latency.
        if (latencyBad || downloadBad) {
            c = new Color(220, 60, 60);
            v = "POOR";
            if (downloadBad && dlMBs < 0) {
                tip = "Download failed — connection is not stable enough for streaming.";
            } else if (downloadBad) {
                tip = "Download below 1 MB/s. Streaming will be unreliable.";
            } else {
                tip = "High packet loss or very slow response — recommend contacting your provider.";
            }
        } else if (latencyMatig || downloadMatig) {
            c = new Color(255, 165, 0);
            v = "FAIR";
            tip = "Works for streaming but not ideal. Consider a wired connection or better Wi-Fi.";
        } else {
            c = new Color(0x1E, 0xD7, 0x60);
            v = "GOOD";
            tip = "Internet is fast and stable.";
        }
        verdict.setForeground(c);
        verdict.setText(v);
        advies.setText(tip);
        statusLabel.setText("Test completed.");
        progress.setString("done");

        // The button is re-enabled only here, so it stays disabled for the whole run. The report
        // that follows passes -1 for the latency values when no request succeeded and -1 for both
        // speeds when the download failed.
        startBtn.setEnabled(true);
        wifiIcon.repaint();

        // Geef de resultaten door aan Main.
        Main.reportSpeedtest(ok > 0 ? (int) min : -1,
                             ok > 0 ? (int) avg : -1,
                             ok > 0 ? (int) max : -1,
                             fails, SAMPLES,
                             dlMbps, dlMBs, v);
    }

    /**
     * Rounds to one decimal without String.format, carrying into the whole part when the fraction
     * rounds to 10. Example: 20.97 gives whole=20 and frac=round(9.7)=10, which becomes 21.0,
     * while 2.5 stays 2.5.
     */
    private String format1(double d) {
        // Afronden op één decimaal zonder String.format.
        long whole = (long) d;
        long frac = Math.round((d - whole) * 10.0);
        if (frac >= 10) { whole += 1; frac = 0; }
        return whole + "." + frac;
    }
}
