/*
 * Polls for the header ad on a daemon thread. Every 20 seconds, while
 * Main.toRequestAdsAndLocalCommands is set, it sends user/get_ads with the account and its used
 * updates. The reply reaches gotResult, which loads and caches the ad image, keeps its link for
 * adwareAreaHitted and recounts new updates. Header changes are then passed to the Swing event
 * thread with invokeLater. Selecting a playlist feeds the shared PlaylistCorrector separately.
 */
package com.zalbetor.backsound.components.objects.adware;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.lists.JaSongItem;
import com.zalbetor.backsound.components.network.JSONQueueItem;
import com.zalbetor.backsound.components.network.NetQueue;
import com.zalbetor.backsound.components.network.NetQueueListener;
import com.zalbetor.backsound.components.objects.PlaylistObject;
import com.zalbetor.backsound.components.objects.properties.PropertyList;
import com.zalbetor.backsound.panels.JaHeader;
import com.zalbetor.backsound.utils.PlaylistCorrector;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

/**
 * Header ads: asks the server for the current ad (user/get_ads) while
 * Main.toRequestAdsAndLocalCommands, shows it in the header (no ad: the clock),
 * opens its link on a click and keeps the header's new-updates count.
 */
public class AWHandler implements Runnable, NetQueueListener {

    /**
     * Static and public, so it is shared by all instances; markAllUpdatesSeen resets it to 0 and
     * countUpdates only adds to it or caps it.
     */
    public static int TOTAL_NEW_UPDATES = 0;
    private static final long POLL_INTERVAL = 20 * 1000;

    private final JaHeader header;
    private final PlaylistCorrector corrector = new PlaylistCorrector();
    /**
     * Keyed by image link, and only images that decoded are stored, so a failed link is fetched
     * again on the next reply.
     */
    private final Map<String, Image> images = new HashMap<>();
    private Thread runner;
    /**
     * Volatile so the poll loop sees a Stop made from another thread.
     */
    private volatile boolean alive = false;
    private String adLink = null;
    /**
     * -1 means no server count has been seen yet; the first reply then sets the total directly.
     */
    private int lastServerUpdates = -1;

    public AWHandler(JaHeader header) {
        this.header = header;
    }

    public void Start() {
        // Stopping first interrupts and forgets any earlier thread before a new one is made.
        Stop();
        alive = true;
        runner = new Thread(this, "AWHandler");
        // As a daemon, the thread does not keep the JVM running on exit.
        runner.setDaemon(true);
        runner.start();
    }

    public void Stop() {
        alive = false;
        if (runner != null) {
            runner.interrupt();
            runner = null;
        }
    }

    public boolean isAlive() {
        return alive;
    }

    @Override
    public void run() {
        while (alive) {
            if (Main.toRequestAdsAndLocalCommands) {
                JSONObject json = new JSONObject();
                json.append("username", Main.appConfig.getAccountUser());
                // The first request goes out as soon as the thread starts. org.json's append
                // stores username as a one-element array.
                json.put("updates", new JSONArray(Main.appConfig.getUsedUpdates())); // the server counts the others
                Main.SendServerCommand(new JSONQueueItem(json, this, "user/get_ads"));
            }
            Tools.Sleep(POLL_INTERVAL);
        }
    }

    /** A playlist was selected: check silently that its songs are here, else ask their paths online. */
    public void aPlaylistHasBeenSelected(JaSongItem pll) {
        // Only playlist items backed by a file are checked; other selections do nothing.
        if (pll != null && pll.isItemPlaylist() && pll.getSoundSource() != null && pll.getSoundSource().asFile() != null) {
            PlaylistObject po = new PlaylistObject();
            po.setSource(pll.getSoundSource().asFile());
            corrector.addPlaylistToQueue(po);
            corrector.start();
        }
    }

    public void adwareAreaHitted() {
        if (adLink != null && !adLink.isEmpty()) {
            Tools.openURL(adLink);
        }
    }

    public static void markAllUpdatesSeen() {
        TOTAL_NEW_UPDATES = 0;
        if (Main.jaMainForm != null && Main.jaMainForm.headerPanel != null) {
            Main.jaMainForm.headerPanel.clearUpdatesDisplay();
        }
    }

    @Override
    public void gotResult(PropertyList result) {
    }

    @Override
    public void gotResult(JSONObject result) {
        Image ad = null;
        // The link is cleared on every reply, so after a failed or ad-less reply a header click
        // opens nothing.
        adLink = null;
        if (result != null && NetQueue.isInternet(result) && "9008".equals(result.optString("command"))) {
            String image = result.optString("image", "");
            if (!image.isEmpty()) {
                // The image is fetched on the thread that delivered the reply, waiting up to 5 s
                // to connect and 10 s to read.
                ad = loadImage(image);
                adLink = result.optString("link", null);
            }
            countUpdates(result.optString("new_updates", "0"));
        }
        // The header is updated even when shown is null, so it always follows the latest reply.
        final Image shown = ad;
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                header.setAdObject(shown);
                header.repaint();
            }
        });
    }

    /** The server's count of unused updates; the ones that appeared since the last poll are new. */
    private void countUpdates(String value) {
        int n;
        try {
            // A value that is not a number leaves both the total and lastServerUpdates unchanged.
            n = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return;
        }
        // Example: first n=3 gives 3; n=5 adds 2, giving 5; markAllUpdatesSeen sets 0; n=6 adds 1,
        // giving 1; if the total is 4 and n drops to 2, the cap gives 2.
        int before = TOTAL_NEW_UPDATES;
        if (lastServerUpdates < 0) {
            TOTAL_NEW_UPDATES = n;
        } else if (n > lastServerUpdates) {
            TOTAL_NEW_UPDATES += n - lastServerUpdates;
        }
        TOTAL_NEW_UPDATES = Math.min(TOTAL_NEW_UPDATES, n); // used updates leave the server's count
        lastServerUpdates = n;
        // The header is touched only when the total changed; count copies it for the runnable.
        if (TOTAL_NEW_UPDATES != before) {
            final int count = TOTAL_NEW_UPDATES;
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    header.setUpdatesCount(count);
                }
            });
        }
    }

    private Image loadImage(String link) {
        if (images.containsKey(link)) {
            return images.get(link);
        }
        try {
            // Any failure here, including a timeout or a bad link, is logged and yields null, so
            // no ad is shown.
            URLConnection con = new URL(link).openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(10000);
            try (InputStream in = con.getInputStream()) {
                Image img = ImageIO.read(in);
                if (img != null) {
                    images.put(link, img);
                }
                return img;
            }
        } catch (Exception e) {
            Main.Logger(Main.MESSAGE_TYPE.ERROR, "AWHandler - ad image " + link + ": " + e, 0);
            return null;
        }
    }
}
