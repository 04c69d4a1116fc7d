/*
 * Runs a background download queue, mostly for song files, and shows its progress in a small
 * window. Items enter through addItem or addItemPrio, and a thread started by Start works through
 * them. It handles only the head of the list, moving it through numbered states: a server lookup
 * fills in a missing url or destination, DownloadFile streams the file, and a finished or
 * abandoned item is dropped. Lookups go out through Main.SendServerCommand with this object as
 * listener, and the replies come back into gotResult, which rewrites the head item. The run
 * thread, the reply callbacks and the window's event-thread refresh all read and change the same
 * items list and its index 0. Items should be queued before Start, because the loop ends as soon
 * as the list is empty.
 */
package com.zalbetor.backsound.components.network;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.lists.JaList;
import com.zalbetor.backsound.components.lists.JaListItem;
import com.zalbetor.backsound.components.lists.JaSongItem;
import com.zalbetor.backsound.components.objects.GenreParser;
import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.components.objects.graphics.JaAdvancedWindow;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;
import com.zalbetor.backsound.components.objects.properties.PropertyList;
import com.zalbetor.backsound.components.uis.JaScrollBarUI;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

// <editor-fold defaultstate="collapsed" desc="Information">
/*
 * Will download and removes from list selected, if there is yet items from that download(s)
 */
// </editor-fold>
public class DownloadingQueue implements Runnable, NetQueueListener {

    //<editor-fold defaultstate="collapsed" desc="Variables">
    public final static int COPY_BUFFER = 1024 * 1024;
    /**
     * Failure limit per item: DownloadFile adds one try per failed attempt, and run drops the head
     * item once this count is reached while an internet connection is reported.
     */
    public final static int MAX_TRIES = 30;
    /**
     * The loop in run keeps going only while the running thread is this one, so setting this to
     * null or replacing it ends the old loop at its next check.
     */
    private Thread runner;
    /**
     * Only index 0 is ever worked on. States used in this class: 0 needs a url or path lookup, -2
     * waits for a server reply or a retry, 1 is ready to download, -3 is downloading, and -1 is
     * finished and will be removed.
     */
    private ArrayList<DownloadItem> items;
    private boolean alive;
    /**
     * Set to null in the constructor and passed as the raiser of new items built from server
     * replies; it is told of failures when a reply says a file is gone.
     */
    private DownloadListener targetRaiser;
    /**
     * Set by askForFileUrl to the file named in the url, so a later reply that carries no
     * "/music/" path can fall back to that file name as its destination.
     */
    private File targetFile;
    /**
     * True from just before DownloadFile opens its stream until it finishes; the run loop waits
     * while it is set.
     */
    private boolean downloading;
    /**
     * Raised by addItem for the length of an append, which makes the run loop sleep at its pause
     * check.
     */
    private boolean paused = false;
    private boolean playlistProcessing;
    private DownloadingWindow downloadingWindow;
    /**
     * Update id of the head item while a run of update items is being downloaded; null when the
     * head is not an update item.
     */
    private String currentUpdate = null;
    /**
     * Number of queued items that shared currentUpdate when that update was first seen;
     * DownloadFile adds songs to the playlist only while it is above zero.
     */
    private int currentUpdateSongsCount = 0;
    private final int itemsSize;
    /**
     * Largest queue size seen in this run. It is reset when run ends and stops songs being added
     * to the playlist once it reaches 15000.
     */
    private int initialSize = 0;
    /**
     * Holds the one pending event-thread task that refreshes genre counts for the current room;
     * while it is non-null, no new task is scheduled.
     */
    private Runnable genreCountRefresher;
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Constructor">
    public DownloadingQueue() {
        // The list is created here and never set to null elsewhere in this class, so most of the
        // null checks on items below never trigger.
        this.items = new ArrayList<>();
        targetRaiser = null;
        targetFile = null;
        itemsSize = 0;
        // The window is built at once but stays hidden until forceShowDownloadingPanel is called,
        // and it is kept above other windows.
        downloadingWindow = new DownloadingWindow();
        downloadingWindow.setAlwaysOnTop(true);
        this.playlistProcessing = false;
    }
//</editor-fold>

    public void forceShowDownloadingPanel() {
        if (downloadingWindow != null) {
            if (!downloadingWindow.isVisible()) {
                // Clearing the flag that closeWindow set lets the window be shown again after the
                // user closed it.
                if (downloadingWindow.isUserClosed()) {
                    downloadingWindow.setUserClosed(false);
                }
                downloadingWindow.setVisible(true);
            }
        } else {
            downloadingWindow = new DownloadingWindow();
            downloadingWindow.setVisible(true);
        }
    }

    //<editor-fold defaultstate="collapsed" desc="Prime functions">
    public void Start() {
        // Stop runs first so that an older thread leaves its loop before the new runner takes
        // over; without it, two loops could work on the same head item.
        Stop();
        runner = new Thread(this, "DownloadingQueue");
        runner.start();
    }

    /**
     * Clearing alive also ends an active DownloadFile read loop, which then deletes the partial
     * file and counts it as a failed try.
     */
    public void Stop() {
        alive = false;
        if (this.runner != null) {
            try {
                this.runner.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Once runner is null, the loop in the old thread fails its identity check on the next
            // pass and exits.
            this.runner = null;
        }
    }

    /**
     * Records a finished update only once. Null, empty and "[GNR]" ids (case-insensitive) are
     * ignored; a new id is added to the used-updates list, the config is saved, the main form is
     * asked to refresh, and a notice is shown if the queue is already empty.
     */
    private void raiseUpdateFinished(String updateId) {
        if (updateId == null) {
            return;
        }
        if (updateId.isEmpty()) {
            return;
        }
        // Ids containing "[GNR]" are never recorded as used, so they can be downloaded again.
        if (updateId.toUpperCase().contains("[GNR]")) {
            return;
        }
        if (Main.appConfig.getUsedUpdates() != null) {
            if (!Main.appConfig.getUsedUpdates().contains(updateId)) {
                // The contains check above keeps the list free of duplicates, so the config is
                // saved only the first time an update finishes.
                Main.appConfig.getUsedUpdates().add(updateId);
                Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
                if (Main.jaMainForm != null) {
                    Main.jaMainForm.tryRefreshUpdates(updateId, "DownloadingQueue");
                }
                if (items.size() < 1) {
                    Main.addNotification(Translator.TranslateString(PhrasesConstants.PHRASES[8]));
                }
            }
        }
    }

    @Override
    public void run() {
        // alive is set again here because Start calls Stop, which clears it, just before the
        // thread begins.
        alive = true;
        downloading = false;
        int counter = 0;
        // The loop ends when Stop or a later Start replaces runner, or when the queue is empty; an
        // empty queue at start means the body never runs.
        while (Thread.currentThread() == runner && items != null && !items.isEmpty()) {
            try {
                // DownloadFile runs on this thread and clears the flag when it finishes, so this
                // wait only matters if the flag is still set from an earlier pass.
                while (downloading) {
                    Tools.Sleep(100L);
                }
                while (paused) {
                    Tools.Sleep(500L);
                }

                // Waits 30 seconds at a time for free disk space; Stop ends the wait by clearing
                // alive.
                while (alive && !Tools.checkFreeSpace()) {
                    Tools.Sleep(30000L);
                }

                // The queue can be emptied during the waits above by stopAllDownloads or by the
                // error handler below.
                if (items == null || items.isEmpty()) {
                    break;
                }

                if (items != null) {
                    if (items.size() > 0) {
                        // Tracks which update is downloading. Starting a new update tells the main
                        // form its id and counts its queued items; switching to another update or
                        // to a non-update item first reports the previous update as finished.
                        if (items.get(0).isIsUpdate()) {
                            if (currentUpdate == null) {
                                currentUpdate = items.get(0).getUpdateId();
                                if (Main.jaMainForm != null) {
                                    // Polls every 10 ms with no time limit until the main form can
                                    // show the update panel.
                                    while (!Main.jaMainForm.isUpdatePanelReadyToShow()) {
                                        Tools.Sleep(10);
                                    }
                                    Main.jaMainForm.setDownloadingUpdateId(currentUpdate);
                                }
                                // Also must find how many files from this update download
                                currentUpdateSongsCount = 0;
                                // Example: queue [U1, U1, U2, plain] with U1 at the head gives a
                                // count of 2.
                                if (currentUpdate != null && !currentUpdate.isEmpty()) {
                                    for (int cnt = 0; cnt < items.size(); cnt++) {
                                        if (currentUpdate.equals(items.get(cnt).getUpdateId())) {
                                            currentUpdateSongsCount++;
                                        }
                                    }
                                }
                            } else {
                                // When the head moves to a different update the count is set to 0
                                // and not recounted, so DownloadFile adds no songs to the playlist
                                // for the new update.
                                if (!currentUpdate.equals(items.get(0).getUpdateId())) {
                                    currentUpdateSongsCount = 0;
                                    raiseUpdateFinished(currentUpdate);
                                    currentUpdate = items.get(0).getUpdateId();
                                    if (Main.jaMainForm != null) {
                                        while (!Main.jaMainForm.isUpdatePanelReadyToShow()) {
                                            Tools.Sleep(10L);
                                        }
                                        Main.jaMainForm.setDownloadingUpdateId(currentUpdate);
                                    }
                                }
                            }
                        } else {
                            // A non-update item at the head means the update run ended, so it is
                            // reported and the tracking is cleared.
                            if (currentUpdate != null) {
                                raiseUpdateFinished(currentUpdate);
                                currentUpdate = null;
                            }
                        }
                    }

                    // Tries at or above MAX_TRIES: without internet the count is reset to 0 and
                    // the item stays after a 5 second sleep, so items are not lost while offline;
                    // with internet the item is dropped.
                    if (items != null && items.size() > 0 && items.get(0).getTries() >= MAX_TRIES) {
                        // If max tries reached and we still have no connection
                        if (items.size() > 0 && items.get(0) != null) {
                            if (!Main.hasInternetBest("Download checker.")) {
                                items.get(0).setTries(0);
                                Tools.Sleep(5000);
                            } else {
                                try {
                                    if (items.size() > 0) {
                                        items.remove(0);
                                    }
                                } catch (Exception exp) {
                                    exp.printStackTrace();
                                }
                            }
                        }
                        // A reset counter gives the next item the full wait at state -2.
                        counter = 0;
                    } else {
                        if (items != null && items.size() > 0) {
                            // State machine for the head item; each pass does at most one step,
                            // then refreshes the window and sleeps.
                            switch (items.get(0).getState()) {
                                // removeItem only marks an item with -1, so the actual removal
                                // from the list happens here, when the item reaches the head.
                                case -1: {
                                    // Remove item
                                    if (items.size() > 0) {
                                        items.remove(0);
                                    }
                                    break;
                                }
                                case 0: {
                                    // Try to find download link
                                    if (items.get(0) == null || items.get(0).getUrl() == null || items.get(0).getUrl().isEmpty()) {
                                        // Items with no url cannot be resolved and are marked for
                                        // removal on the next pass.
                                        items.get(0).setState(-1);
                                    } else {
                                        // A url containing ".mpb" is a file name. With a
                                        // destination it goes straight to download, without one
                                        // the server is asked for its details by that name. Any
                                        // other url is sent as a song id to ask for its path.
                                        if (items.get(0).getUrl().toLowerCase().contains(".mpb")) {
                                            if (items.get(0).getDestination() == null || items.get(0).getDestination().isEmpty()) {
                                                items.get(0).setState(-2);
                                                counter = 0;
                                                askForFileUrl(items.get(0));
                                            } else {
                                                items.get(0).setState(1);
                                            }
                                        } else {
                                            // State -2 is set before the request so that the reply
                                            // handler, which sets state 1 or 0, is not overwritten
                                            // by this thread afterwards.
                                            items.get(0).setState(-2);
                                            counter = 0;
                                            askForFilePaths(items.get(0));
                                        }
                                    }
                                    break;
                                }
                                case 1: {
                                    // Direct download will be executed
                                    items.get(0).setState(-3);
                                    // State -3 marks the item as downloading before the call, so
                                    // the window lists it by destination and later passes do not
                                    // start it again.
                                    counter = 0;
                                    DownloadFile(items.get(0));
                                    break;
                                }
                                default: {
                                    // If no reply arrives in about 11 passes (each sleeps at least
                                    // 300 ms), the item returns to state 0 and the lookup is sent
                                    // again. Failed downloads also land here and are retried this
                                    // way.
                                    if (items.get(0).getState() == -2) {
                                        // Download will wait to find out download files
                                        counter++;
                                        // The counter is shared by all items and reset only at
                                        // state changes above, so it holds a count of passes
                                        // rather than an exact time.
                                        if (counter > 10) {
                                            items.get(0).setState(0);
                                        }
                                        Tools.Sleep(100L);
                                    } else {
                                        // If item state is not 1 or 0 or -1 or -2 then linker will sit
                                        Tools.Sleep(100L);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    // The loop waits for an ongoing refill of the window list to finish, then
                    // queues a new one.
                    if (downloadingWindow != null && downloadingWindow.isVisible()) {
                        while (downloadingWindow.onRefreshingThread()) {
                            Tools.Sleep(200L);
                        }
                        downloadingWindow.refresh();
                    }
                    // A short pause between passes, so a waiting item is not polled in a tight
                    // loop.
                    Tools.Sleep(200L);
                } else {
                    break;
                }
            } catch (Exception e) {
                // Any exception empties the whole queue; the loop then ends at its next condition
                // check.
                e.printStackTrace();
                Main.Logger(Main.MESSAGE_TYPE.ERROR, "DownloadQueue - run:" + e.toString(), 0);
                if (items != null) {
                    if (items.size() > 0) {
                        items.clear();
                    }
                } else {
                    items = new ArrayList<>();
                }
            }
        }
        // The size high-water mark is per run, so the next Start counts from zero.
        initialSize = 0;
        Main.Logger(Main.MESSAGE_TYPE.INFO, "Download ended!", 0);
        if (downloadingWindow != null && downloadingWindow.isVisible()) {
            while (downloadingWindow.onRefreshingThread()) {
                Tools.Sleep(200L);
            }
            downloadingWindow.refresh();
            downloadingWindow.checkToDispose();
        }
        // An update that was at the head when the queue emptied is reported here, since no later
        // item will trigger the switch check in the loop.
        if (currentUpdate != null) {
            raiseUpdateFinished(currentUpdate);
        }
        // A newer thread started by Start has already set alive, so only the current runner may
        // clear it.
        if (Thread.currentThread() == runner) {
            alive = false;
        }
    }

    /**
     * Puts the item ahead of the current head; the run loop then works on the new item and leaves
     * the old head in its current state.
     */
    public void addItemPrio(DownloadItem item) {
        if (items != null) {
            try {
                // add(0, item) on an empty list would work too, so both branches give the same
                // list; trimToSize only shrinks the backing array.
                if (items.size() < 1) {
                    items.add(item);
                } else {
                    items.add(0, item);
                }
                items.trimToSize();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends the item at the tail. The run thread is not started here, so Start is needed when
     * the queue was empty and its thread had ended.
     */
    public void addItem(DownloadItem item) {
        // The flag makes the run loop sleep at its pause check while the append is in progress.
        paused = true;
        if (items != null) {
            try {
                items.add(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        paused = false;
    }

    /**
     * Asks the server for the path of a song id; the reply reaches gotResult. Nothing is sent when
     * no room instance exists, so the item waits at -2 and is retried after the timeout in run.
     */
    private void askForFilePaths(DownloadItem item) {
        if (Main.jaRoomInstances != null && Main.jaRoomInstances.size() > 0) {
            JSONObject json = new JSONObject();
            // JSONObject.append stores the value in an array under "song_id", not as a plain
            // string.
            json.append("song_id", item.getUrl());
            JSONQueueItem dts = new JSONQueueItem(json, this, "songs/get_path");
            Main.SendServerCommand(dts);
        }
    }

    /**
     * Makes sure the url ends in a ".mpb" name, keeps that file in targetFile, and asks the server
     * for the song's details by its file name.
     */
    private void askForFileUrl(DownloadItem item) {
        if (Main.jaRoomInstances != null && Main.jaRoomInstances.size() > 0) {
            if (item.getUrl() != null && !item.getUrl().isEmpty()) {
                // The suffix is added to the item's url itself, so the lookup and any later retry
                // both see the ".mpb" name.
                if (!item.getUrl().toLowerCase().contains(".mpb")) {
                    item.setUrl(item.getUrl() + ".mpb");
                }
                // item.getUrl() should contain file name!
                targetFile = new File(item.getUrl());
                JSONObject json = new JSONObject();
                // Only the last path segment is sent: "rock/Song A.mpb" sends "Song A.mpb".
                json.append("naam", targetFile.getName());
                JSONQueueItem dts = new JSONQueueItem(json, this, "songs/get_song_details_by_naam");
                Main.SendServerCommand(dts);
            }
        }
    }
//</editor-fold>

    public boolean isRunning() {
        // Set by run at start and cleared by Stop or when run ends, so it turns false once the
        // queue has been drained.
        return alive;
    }

    //<editor-fold defaultstate="collapsed" desc="Personal download handles">
    public static int downloadFile(String location, String destination) {

        // Downloads one url to a file path on the calling thread. Returns 10 if a file of the same
        // length exists, 1 on a completed copy, 0 if the file could not be created, -2 on
        // FileNotFoundException and -1 on any other error.
        File file = new File(destination);
        try {
            URL url = new URL(location);
            HttpURLConnection httpconn = (HttpURLConnection) url.openConnection();
            httpconn.setConnectTimeout(5000);
            httpconn.setReadTimeout(30000);
            // getContentLength connects and returns -1 when the server sends no length; the value
            // is compared with the local file and used for progress.
            int cl = httpconn.getContentLength();
            // Check if file actually exist or need deletion
            // According to internal files length and reported length from server, or that can not be found
            boolean filehasMade;
            // An existing file with a different length is overwritten below, because filehasMade
            // is true and the stream opens with append set to false.
            if (file.exists()) {
                filehasMade = true;
                // The file length is cast to int, so sizes match only below 2 GiB.
                int flLen = (int) file.length();
                if (flLen == cl) {
                    // It has downloaded already
                    httpconn.disconnect();
                    // The notice with -2 and an empty text is sent on the early, failure and error
                    // exits; the loop above sets progress values instead.
                    Main.addAppNotification(-2, "", false);
                    // Notify when the existing file is a song
                    if (file.getName().toLowerCase().indexOf(".mpb") == file.getName().length() - 4) {
                        Main.addAppNotification(-3, Translator.TranslateString(PhrasesConstants.PHRASES[403]), true);
                    }
                    return 10;
                }
            } else {
                // The parent folder is made first so that createFile has a place to put the file.
                Tools.tryCreateDir(file.getParentFile().getAbsolutePath(), "Download create new file", true);
                filehasMade = Tools.createFile(file.getAbsolutePath());
            }
            // The bytes come from url.openStream(), a connection separate from httpconn; httpconn
            // only supplied the length above.
            if (filehasMade) {
                BufferedInputStream in = new BufferedInputStream(url.openStream());
                FileOutputStream fos = new FileOutputStream(file, false);
                BufferedOutputStream bout = new BufferedOutputStream(fos, COPY_BUFFER);
                byte[] data = new byte[COPY_BUFFER];
                int count;
                int pozz = 0;
                // The progress text shows the name in upper case without ".MPB": "song a.mpb"
                // gives "SONG A".
                String title = file.getName().toUpperCase();
                if (title.contains(".MPB")) {
                    title = title.substring(0, title.length() - 4);
                }
                // Each read takes up to COPY_BUFFER bytes, and a progress notice is sent after
                // each chunk.
                while ((count = in.read(data, 0, COPY_BUFFER)) != -1) {
                    pozz += count;
                    bout.write(data, 0, count);
                    // With no known length, -1 is sent as progress instead of a percentage.
                    if (cl == -1 || cl == 0) {
                        Main.addAppNotification(-1, Translator.TranslateString(PhrasesConstants.PHRASES[11]) + " " + title + ".", false);
                    } else {
                        Main.addAppNotification(Tools.computePercentIn64(pozz, cl),
                                Translator.TranslateString(PhrasesConstants.PHRASES[11]) + " " + title + ".", false);
                    }
                }
                in.close();
                httpconn.disconnect();
                bout.close();
                // The streams are closed only on this path, after the whole body was read.
                return 1;
            } else {
                // File can not be created
                Main.Logger(Main.MESSAGE_TYPE.ERROR, "Could not create file: " + file.getAbsolutePath(), 0);
                // A file that could not be created is deleted, and 0 tells the caller no copy was
                // tried.
                Main.addAppNotification(-2, "", false);
                file.delete();
                return 0;
            }
        } catch (Exception e) {
            Main.Logger(Main.MESSAGE_TYPE.ERROR, "DOWNLOAD FAIL: " + e.toString() + " ON " + location, 0);
            Main.addAppNotification(-2, "", false);
            file.delete();
            // Only FileNotFoundException, which HttpURLConnection throws for a missing resource,
            // is kept apart with -2; other errors also show a user notice.
            if (e instanceof FileNotFoundException) {
                return -2;
            } else {
                Main.addNotification(Translator.TranslateString(PhrasesConstants.PHRASES[61]));
            }
            return -1;
        }
    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Download Source Codes">
    private void prepareDownloadItem(DownloadItem item) {
        // Create file name based on current library
        String destination = item.getDestination().replace(File.separator, "\\");
        // Rebuilds a song's destination as MUSIC_FOLDER\genre\name, where the genre is the first
        // folder under the music folder and any further folders are folded into the name with "&".
        // Example with MUSIC_FOLDER "C:\M": "C:\M\ROCK\AC\DC - X.mpb" becomes "C:\M\ROCK\AC&DC -
        // X.mpb".
        String path = Main.MUSIC_FOLDER + "\\";
        // Removes the music folder prefix so only "\genre\rest" remains; all separators were
        // turned into backslashes first so the two strings compare alike.
        destination = destination.replace(Main.MUSIC_FOLDER.replace(File.separator, "\\"), "");
        // Drops the leading backslash left after the prefix was removed.
        if (destination.length() > 1) {
            destination = destination.substring(1);
        }
        String genre = "";
        // Without a backslash there is no genre folder, the genre stays empty and the path is just
        // MUSIC_FOLDER plus the name.
        int idx = destination.indexOf("\\");
        if (idx != -1) {
            genre = destination.substring(0, idx);
        }

        if (genre.length() > 0) {
            path += genre + "\\";
            // replace removes every copy of the genre text, not only the leading one, then the
            // next step drops the separator that followed it.
            destination = destination.replace(genre, "");
        }
        if (destination.length() > 1) {
            destination = destination.substring(1);
        }

        // Here we create custom file name, if original is not acceptable
        boolean changed = false;
        // A backslash still present means the name had more folders, as in "AC\DC"; "/" is checked
        // only when no backslash is left.
        if (destination.contains("\\")) {
            destination = destination.replace("\\", "&");
            changed = true;
        } else if (destination.contains("/")) {
            destination = destination.replace("/", "&");
            changed = true;
        }

        // Set new location, path
        path += destination;
        // The item is changed only when a separator was folded; otherwise it keeps its own
        // destination.
        if (changed) {
            item.setDestination(path);
        }
    }

    /**
     * Downloads the head item on the run thread. On success it registers a new song, may add it to
     * the current room's playlist and marks the item -1; on failure it adds one try and sets -2 so
     * run retries. The raiser hears of every success and of failures near the try limit.
     */
    private synchronized void DownloadFile(DownloadItem item) {
        // The return value is ignored here; run already waits for space before it calls this.
        Tools.checkFreeSpace();
        if (item == null) {
            return;
        }
        // Items with no destination or url are marked -1 and dropped by run without a download.
        if (item.getDestination() == null || item.getDestination().isEmpty()) {
            this.removeItem(item);
            return;
        } else {
            // Only song files get their destination folded into the genre layout.
            if (item.getDestination().toLowerCase().contains(".mpb")) {
                // We process songs. Create folder if needed, and other stuff!
                // Also, convert download url if needed! Genre path of file could not contain chars like @=?!-= (e.g. AC/DC)
                this.prepareDownloadItem(item);
            }
        }
        if (item.getUrl() == null || item.getUrl().isEmpty()) {
            this.removeItem(item);
            return;
        }
        try {
            // Re-encodes the last path segment while keeping "%20". Example: "A%20B.mpb" becomes
            // "A~B.mpb", URLEncoder turns "~" into "%7E", and that is changed back to "%20",
            // giving "A%20B.mpb". Spaces are encoded as "+".
            String parsing = item.getUrl();
            String root = parsing.substring(0, parsing.lastIndexOf("/") + 1);
            String ext = parsing.substring(parsing.lastIndexOf("/") + 1);
            // A url with no "/" gives an empty root and the whole url is encoded. Any failure
            // leaves the url as it was.
            ext = ext.replace("%20", "~");
            ext = URLEncoder.encode(ext, "UTF-8");
            ext = ext.replace("%7E", "%20");
            item.setUrl(root + ext);
        } catch (Exception exp) {
        }
        // Set only after the early removals above, so run is never left waiting for an item that
        // was dropped before its download started.
        downloading = true;
        File file = new File(item.getDestination().replace("\\", File.separator));
        boolean fileDownloaded = true;
        try {
            URL url = new URL(item.getUrl());
            HttpURLConnection httpconn = (HttpURLConnection) url.openConnection();
            httpconn.setConnectTimeout(5000);
            httpconn.setReadTimeout(30000);
            int cl = httpconn.getContentLength();
            // Check if file actually exist or need deletion
            // According to internal files length and reported length from server, or that can not be found
            boolean filehasMade;
            // A file of the same length as the server reports counts as already downloaded: the
            // raiser is told of success and the item is marked -1. A file of another length is
            // deleted and made again.
            if (file.exists()) {
                filehasMade = true;
                int flLen = (int) file.length();
                // A missing Content-Length (-1) never equals a file length, so such files are
                // always downloaded again.
                if (flLen == cl) {
                    // It has downloaded already
                    httpconn.disconnect();
                    Main.addAppNotification(-2, "", false);
                    // Notify when the existing file is a song
                    if (file.getName().toLowerCase().indexOf(".mpb") == file.getName().length() - 4) {
                        Main.addAppNotification(-3, Translator.TranslateString(PhrasesConstants.PHRASES[403]), true);
                    }
                    if (item.getRaiser() != null) {
                        item.getRaiser().downloadedFile(file, true, item.isSendToPQ());
                    }
                    this.removeItem(item);
                    downloading = false;
                    return;
                } else {
                    // The old file is deleted before being created again so that createFile starts
                    // from an empty file.
                    file.delete();
                    Tools.tryCreateDir(file.getParentFile().getAbsolutePath(), "Download create new file", true);
                    filehasMade = Tools.createFile(file.getAbsolutePath());
                }
            } else {
                Tools.tryCreateDir(file.getParentFile().getAbsolutePath(), "Download create new file", true);
                filehasMade = Tools.createFile(file.getAbsolutePath());
            }
            if (filehasMade) {
                // As in downloadFile, the data comes from url.openStream() and httpconn only
                // supplied the length.
                BufferedInputStream in = new BufferedInputStream(url.openStream());
                FileOutputStream fos = new FileOutputStream(file, false);
                BufferedOutputStream bout = new BufferedOutputStream(fos, COPY_BUFFER);
                byte[] data = new byte[COPY_BUFFER];
                int count;
                int pozz = 0;
                String title = file.getName().toUpperCase();
                if (title.contains(".MPB")) {
                    title = title.substring(0, title.length() - 4);
                }
                // Clearing alive in Stop breaks this loop between chunks, so the file is left
                // partly written and is deleted just below.
                while (((count = in.read(data, 0, COPY_BUFFER)) != -1) && alive) {
                    pozz += count;
                    bout.write(data, 0, count);
                    if (cl == -1 || cl == 0) {
                        Main.addAppNotification(-1, Translator.TranslateString(PhrasesConstants.PHRASES[11]) + " " + title + ".", false);
                    } else {
                        Main.addAppNotification(Tools.computePercentIn64(pozz, cl),
                                Translator.TranslateString(PhrasesConstants.PHRASES[11]) + " " + title + ".", false);
                    }
                    // A short sleep after each chunk.
                    Tools.nanoSleep(10);
                }
                in.close();
                httpconn.disconnect();
                bout.close();
                // count is -1 only when the stream ended normally; any other value means alive was
                // cleared mid-copy, so the partial file is deleted and the attempt counts as a
                // failure.
                if (count != -1) {
                    fileDownloaded = false;
                    file.delete();
                }
            } else {
                // File can not be created
                Main.Logger(Main.MESSAGE_TYPE.ERROR, "Could not create file: " + file.getAbsolutePath(), 0);
                fileDownloaded = false;
                Main.addAppNotification(-2, "", false);
                file.delete();
            }
        } catch (Exception e) {
            Main.Logger(Main.MESSAGE_TYPE.ERROR, "DOWNLOAD FAIL: " + e.toString() + " ON " + item.getUrl(), 0);
            Main.addAppNotification(-2, "", false);
            file.delete();
            fileDownloaded = false;
            // A missing resource is not retried: tries jump to MAX_TRIES, then the retry step
            // below adds one more, and run drops the item on its next pass if the internet is up.
            if (e instanceof FileNotFoundException) {
                item.setTries(MAX_TRIES);
                item.setState(-2);
            } else {
                Main.addNotification(Translator.TranslateString(PhrasesConstants.PHRASES[61]));
            }
        }
        // Only files that Tools.isFileASong accepts are added to the song cache and playlist; all
        // successful files are removed from the queue.
        if (fileDownloaded) {
            if (Tools.isFileASong(file)) {
                // When the cache reports a new song, other rooms check genres on this thread,
                // while the current room does it on the Swing event thread through one pending
                // task at a time.
                if (Main.addSongToCache(file)) {
                    // Some new song has beed downloaded! Check which room may get it and do the trick
                    for (JaRoomInstance jri : Main.jaRoomInstances) {
                        // Rooms are matched by comparing getID with Main.currentRoomId.
                        if (jri.getID() != Main.currentRoomId) {
                            jri.genreList.checkForChangingGenres(file);
                        } else {
                            // While a task is pending, later songs do not schedule another one, so
                            // they wait for the next refresh.
                            if (genreCountRefresher == null) {
                                final File finalFile = new File(file.getAbsolutePath());
                                final JaRoomInstance finalJri = jri;
                                genreCountRefresher = new Runnable() {
                                    @Override
                                    public void run() {
                                        finalJri.genreList.checkForChangingGenres(finalFile);
                                        genreCountRefresher = null;
                                    }
                                };
                                SwingUtilities.invokeLater(genreCountRefresher);
                            }
                        }
                    }
                } else {
                    // Update list with last cached song
                    if (Main.jaMainForm != null) {
                        Main.jaMainForm.notifyGenresForSong(file);
                    }
                }
                // Check if we should add song to playlist, won't do it if there is more than 15 K songs
                if (initialSize < items.size()) {
                    initialSize = items.size();
                }
                // Adding to the playlist needs a queue below 15000 items and a count of the
                // current update above zero.
                if (initialSize < 15000) {
                    // In case we have loaded more than 0 items from current update - song will be addeed
                    if (currentUpdateSongsCount > 0) {
                        // Update items and items raised by the main form are never added here.
                        if (!item.isIsUpdate() && (item.getRaiser() == null || !item.getRaiser().equals(Main.jaMainForm))) {
                            // A null song item, which the lookup may return for a file it does not
                            // know, skips the playlist step.
                            JaSongItem jsi = Main.musicData.getSongItem(Main.currentRoomId, file);
                            if (jsi != null) {
                                // If this is import playlist, we must do special handle here
                                if (item.isSendToPQ()) {
                                    // A song is selected only when nothing in the current room's
                                    // playlist is selected yet; adding, re-indexing and mirroring
                                    // then happen in that order.
                                    if (item.isIsUpdate()) {
                                        jsi.setSelected(true);
                                    } else {
                                        if (Main.jaRoomInstances.get(Main.currentRoomId).playList.getSongList().getSelectedItems().size() < 1) {
                                            jsi.setSelected(true);
                                        }
                                    }
                                    // Items flagged to be sent to the play queue go in whatever
                                    // their genre; others go in only when their genre is selected
                                    // in the current room.
                                    Main.jaRoomInstances.get(Main.currentRoomId).playList.addItem(jsi, true);
                                    Main.jaRoomInstances.get(Main.currentRoomId).playList.reIndexItems();
                                    Main.musicData.playlistMirroring(Main.jaRoomInstances.get(Main.currentRoomId));
                                } else if (Main.musicData.isSongsGenreSelected(Main.currentRoomId, jsi)) {
                                    // Same select, add, re-index and mirror steps as above, for a
                                    // song whose genre is selected.
                                    if (item.isIsUpdate()) {
                                        jsi.setSelected(true);
                                    } else {
                                        if (Main.jaRoomInstances.get(Main.currentRoomId).playList.getSongList().getSelectedItems().size() < 1) {
                                            jsi.setSelected(true);
                                        }
                                    }
                                    Main.jaRoomInstances.get(Main.currentRoomId).playList.addItem(jsi, true);
                                    Main.jaRoomInstances.get(Main.currentRoomId).playList.reIndexItems();
                                    Main.musicData.playlistMirroring(Main.jaRoomInstances.get(Main.currentRoomId));
                                }
                            }
                        }
                    }
                }
            }
            // Marks the item -1 so run removes it when it comes back to the head.
            this.removeItem(item);
        } else {
            // This the part for retries!
            item.setTries(item.getTries() + 1);
            // State -2 puts the item in run's wait branch, which sets state 0 after the timeout so
            // the url is looked up again before the next try.
            item.setState(-2);
        }
        if (item.getRaiser() != null) {
            // The raiser hears of a failure from try MAX_TRIES - 1 on. Example with 30: reaching
            // 29 tries reports once, and reaching 30 reports again before run drops the item.
            if (fileDownloaded || item.getTries() >= MAX_TRIES - 1) {
                item.getRaiser().downloadedFile(file, fileDownloaded, item.isSendToPQ());
            }
        }
        Main.addAppNotification(-2, "", false);
        downloading = false;
        // Shows the update-finished notice here as well when the queue is empty, except for
        // "[GNR]" updates.
        if (currentUpdate != null && !currentUpdate.isEmpty() && !currentUpdate.toUpperCase().contains("[GNR]")) {
            if (items == null || items.size() < 1) {
                Main.addNotification(Translator.TranslateString(PhrasesConstants.PHRASES[8]));
            }
        }
    }

    /**
     * Items are never taken out of the list here; state -1 hands the removal to the run loop.
     */
    private void removeItem(DownloadItem item) {
        // Removal is deferred so that only the run thread removes from the list, and only at index
        // 0.
        item.setState(-1);
    }

    @Override
    public void gotResult(JSONObject result) {
        // Handles server replies as JSON. A reply without "command" is a search result with a
        // "results" array; "0005" gives a path and a genre name; "0004" gives an id, name and
        // maybe a path. Each sets the head item's url and destination, or queues a new item
        // through Main.DownloadItem when the queue is empty.
        if (result == null || result.length() < 1) {
            return;
        }
        // This runs on the thread that delivers the reply, so the 1 second sleep holds that thread
        // and not the run loop.
        if (!NetQueue.isInternet(result)) {
            // No connection: reset the current item and rest for a second
            if (items != null && !items.isEmpty()) {
                // State 0 makes run send the lookup again on its next pass.
                items.get(0).setState(0);
                Tools.Sleep(1000L);
            }
            return;
        }
        if (!result.has("command")) {
            // Probably this is song search in room
            if (result.has("results") && result.get("results") instanceof JSONArray) {
                // Only the first result is used; a result without "path" leaves the head item
                // waiting, and run's timeout sends the lookup again.
                JSONArray resss = result.getJSONArray("results");
                if (resss.length() > 0) {
                    JSONObject jso = resss.getJSONObject(0);
                    if (jso != null && jso.has("path")) {
                        String path = jso.getString("path");
                        String target;
                        // targetFile is the file named by the last askForFileUrl, and its name is
                        // used as the destination when the path has no "/music/" part.
                        if (targetFile != null) {
                            target = targetFile.getName();
                        } else {
                            target = "";
                        }
                        if (path != null && !path.isEmpty()) {
                            // A leading "../" is stripped before the server base is prepended, so
                            // "../music/x.mpb" and "music/x.mpb" give the same url.
                            if (path.indexOf("../") == 0) {
                                path = path.substring(3, path.length());
                            }
                            // Spaces are written as %20 so the url can be opened; the destination
                            // built below turns them back into spaces.
                            path = "http://www.songvault.example/" + path;
                            path = path.replace(" ", "%20");
                            File music = new File(Main.MUSIC_FOLDER);
                            if (!music.exists() || !music.isDirectory()) {
                                Tools.tryCreateDir(music.getAbsolutePath(), "DownloadingQueue.gotResult01", false);
                            }


                            // Example: "music/ROCK/A%20B.mpb" gives "<MUSIC_FOLDER>\ROCK\A B.mpb",
                            // and the ROCK folder is created if missing. Forward slashes in
                            // MUSIC_FOLDER also turn into backslashes.
                            if (path.contains("/music/")) {
                                String pth = path.substring(path.indexOf("/music/") + 7);
                                pth = Main.MUSIC_FOLDER + "/" + pth;
                                pth = pth.replace("/", "\\");
                                target = pth.replace("%20", " ");
                                music = new File(target.replace("\\", File.separator));
                                Tools.tryCreateDir(music.getParentFile().getAbsolutePath(), "DownloadingQueue.gotResult02", true);
                            }

                            // With a head item present, the reply fills it and state 1 makes run
                            // download it on its next pass.
                            if (items != null) {
                                if (!items.isEmpty()) {
                                    items.get(0).setDestination(target);
                                    items.get(0).setUrl(path);
                                    items.get(0).setState(1);
                                } else {
                                    // With no head item, a new item is queued through
                                    // Main.DownloadItem and flagged to go to the play queue.
                                    DownloadItem ndi = new DownloadItem(path, target, false, targetRaiser);
                                    ndi.setSendToPQ(true);
                                    Main.DownloadItem(ndi);
                                }
                            } else {
                                DownloadItem ndi = new DownloadItem(path, target, false, targetRaiser);
                                ndi.setSendToPQ(true);
                                Main.DownloadItem(ndi);
                            }
                        }
                    }
                }
            }
            return;
        }
        // For "0005", the destination is MUSIC_FOLDER\GENRE\file name. Example: genrename "rock"
        // and path "files/A B.mpb" give "<MUSIC_FOLDER>\ROCK\A B.mpb" and a url ending
        // "files/A%20B.mpb".
        if (result.getString("command").equals("0005")) {
            //<editor-fold defaultstate="collapsed" desc="Response = 0005">
            result.remove("command");
            // The command key is removed first, so a reply holding nothing else is ignored.
            if (result.length() > 0) {
                if (NetQueue.isInternet(result)) {
                    String path = null;
                    if (result.has("path")) {
                        path = result.getString("path");
                    }
                    String genrename = null;
                    if (result.has("genrename")) {
                        genrename = result.getString("genrename");
                    }
                    if (path != null && genrename != null
                            && !path.isEmpty() && !genrename.isEmpty()) {

                        // Strips a leading "../" before the server base is added, as in the
                        // search-result branch.
                        if (path.indexOf("../") == 0) {
                            path = path.substring(3, path.length());
                        }

                        // Genre folders are always upper case, so "rock" and "Rock" end up in the
                        // same folder.
                        genrename = genrename.toUpperCase();
                        path = "http://www.songvault.example/" + path;
                        path = path.replace(" ", "%20");
                        File music = new File(Main.MUSIC_FOLDER);
                        if (!music.exists() || !music.isDirectory()) {
                            Tools.tryCreateDir(music.getAbsolutePath(), "DownloadingQueue.gotResult01", false);
                        }
                        // The genre folder is created before the download, since DownloadFile only
                        // creates the parent of a file it has to make.
                        File locc = new File(Main.MUSIC_FOLDER + "\\" + genrename);
                        if (!locc.exists() || !locc.isDirectory()) {
                            Tools.tryCreateDir(locc.getAbsolutePath(), "DownloadingQueue.gotResult02", true);
                        }
                        // The file name is the last url segment with %20 turned back into spaces.
                        String target = path.substring(path.lastIndexOf("/") + 1, path.length());
                        target = target.replace("%20", " ");
                        target = Main.MUSIC_FOLDER + "\\" + genrename + "\\" + target;
                        // The head item is filled and set to 1, or, with an empty queue, a new
                        // item is queued for the play queue.
                        if (items != null) {
                            if (!items.isEmpty()) {
                                items.get(0).setDestination(target);
                                items.get(0).setUrl(path);
                                items.get(0).setState(1);
                            } else {
                                DownloadItem ndi = new DownloadItem(path, target, false, targetRaiser);
                                ndi.setSendToPQ(true);
                                Main.DownloadItem(ndi);
                            }
                        } else {
                            DownloadItem ndi = new DownloadItem(path, target, false, targetRaiser);
                            ndi.setSendToPQ(true);
                            Main.DownloadItem(ndi);
                        }
                    }
                } else if (targetRaiser != null) {
                    // A reply that shows no connection tells the raiser that targetFile failed,
                    // using the head item's play-queue flag.
                    targetRaiser.downloadedFile(targetFile, false, items.get(0).isSendToPQ());
                }
            }
//</editor-fold>
        } else if (result.getString("command").equals("0004")) {
            //<editor-fold defaultstate="collapsed" desc="Server provided song path for download. = 0004">
            result.remove("command");
            if (result.length() > 0) {
                // Only the first entry of "results" is used.
                JSONArray resss = result.getJSONArray("results");
                JSONObject jso = resss.getJSONObject(0);
                if (jso != null) {
                    // The id is the fallback url and the name the fallback destination when the
                    // entry has no "path".
                    String path = jso.get("id").toString();
                    String target = jso.getString("name");
                    // With a path, the url and destination are built as in the search-result
                    // branch and the head item goes to state 1.
                    if (jso.has("path")) {
                        path = jso.getString("path");
                        if (path != null && !path.isEmpty()) {
                            if (path.indexOf("../") == 0) {
                                path = path.substring(3, path.length());
                            }
                            path = "http://www.songvault.example/" + path;
                            path = path.replace(" ", "%20");
                            File music = new File(Main.MUSIC_FOLDER);
                            if (!music.exists() || !music.isDirectory()) {
                                Tools.tryCreateDir(music.getAbsolutePath(), "DownloadingQueue.gotResult01", false);
                            }

                            if (path.contains("/music/")) {
                                String pth = path.substring(path.indexOf("/music/") + 7);
                                pth = Main.MUSIC_FOLDER + "/" + pth;
                                pth = pth.replace("/", "\\");
                                target = pth.replace("%20", " ");
                                music = new File(target.replace("\\", File.separator));
                                Tools.tryCreateDir(music.getParentFile().getAbsolutePath(), "DownloadingQueue.gotResult02", true);
                            }

                            if (items != null) {
                                if (!items.isEmpty()) {
                                    items.get(0).setDestination(target);
                                    items.get(0).setUrl(path);
                                    items.get(0).setState(1);
                                } else {
                                    DownloadItem ndi = new DownloadItem(path, target, false, targetRaiser);
                                    ndi.setSendToPQ(true);
                                    Main.DownloadItem(ndi);
                                }
                            } else {
                                DownloadItem ndi = new DownloadItem(path, target, false, targetRaiser);
                                ndi.setSendToPQ(true);
                                Main.DownloadItem(ndi);
                            }
                        }
                    } else if (items != null) {
                        // Without a path, the head item gets the id as its url and the name as its
                        // destination.
                        if (!items.isEmpty()) {
                            items.get(0).setDestination(target);
                            items.get(0).setUrl(path);
                            // State 0, not 1: run then checks the id again and either downloads it
                            // directly, when it is a ".mpb" name with a destination, or asks for
                            // its path.
                            items.get(0).setState(0);
                        } else {
                            DownloadItem ndi = new DownloadItem(path, target, false, targetRaiser);
                            ndi.setSendToPQ(true);
                            Main.DownloadItem(ndi);
                        }
                    } else {
                        DownloadItem ndi = new DownloadItem(path, target, false, targetRaiser);
                        ndi.setSendToPQ(true);
                        Main.DownloadItem(ndi);
                    }
                } else {
                    // File Has deleted
                    if (targetFile != null && targetRaiser != null) {
                        targetRaiser.downloadedFile(targetFile, false, items.get(0).isSendToPQ());
                    }
                }
            } else {
                // File Has deleted
                if (targetFile != null && targetRaiser != null) {
                    // An empty "0004" reply means the file is gone: the raiser hears of the
                    // failure and the head item is marked -1. Nothing happens when there is no
                    // targetFile or raiser.
                    targetRaiser.downloadedFile(targetFile, false, items.get(0).isSendToPQ());
                    if (items != null && !items.isEmpty()) {
                        items.get(0).setState(-1);
                    }
                }
            }
//</editor-fold>
        }

    }

    @Override
    public void gotResult(PropertyList result) {
        // The same commands as the JSON handler for replies that arrive as a PropertyList; replies
        // without "command" are ignored here.
        if (result == null || result.isEmpty() || !result.containsKey("command")) {
            return;
        }
        // Same steps as the JSON "0005" branch, but items queued here are not flagged for the play
        // queue.
        if (result.getProperty("command").equals("0005")) {
            //<editor-fold defaultstate="collapsed" desc="Response = 0005">
            result.remove("command");
            if (!result.isEmpty()) {
                if (NetQueue.isInternet(result)) {
                    String path = null;
                    if (result.containsKey("path")) {
                        path = result.getProperty("path");
                    }
                    String genrename = null;
                    if (result.containsKey("genrename")) {
                        genrename = result.getProperty("genrename");
                    }
                    if (path != null && genrename != null
                            && !path.isEmpty() && !genrename.isEmpty()) {

                        if (path.indexOf("../") == 0) {
                            path = path.substring(3, path.length());
                        }

                        // Upper-case genre gives one folder per genre whatever the case sent by
                        // the server.
                        genrename = genrename.toUpperCase();
                        path = "http://www.songvault.example/" + path;
                        path = path.replace(" ", "%20");
                        File music = new File(Main.MUSIC_FOLDER);
                        if (!music.exists() || !music.isDirectory()) {
                            Tools.tryCreateDir(music.getAbsolutePath(), "DownloadingQueue.gotResult01", false);
                        }
                        File locc = new File(Main.MUSIC_FOLDER + "\\" + genrename);
                        if (!locc.exists() || !locc.isDirectory()) {
                            Tools.tryCreateDir(locc.getAbsolutePath(), "DownloadingQueue.gotResult02", true);
                        }
                        String target = path.substring(path.lastIndexOf("/") + 1, path.length());
                        target = target.replace("%20", " ");
                        target = Main.MUSIC_FOLDER + "\\" + genrename + "\\" + target;
                        if (items != null) {
                            if (!items.isEmpty()) {
                                items.get(0).setDestination(target);
                                items.get(0).setUrl(path);
                                items.get(0).setState(1);
                            } else {
                                // A new item is queued only when no head item exists to take the
                                // reply.
                                Main.DownloadItem(new DownloadItem(path, target, false, targetRaiser));
                            }
                        } else {
                            Main.DownloadItem(new DownloadItem(path, target, false, targetRaiser));
                        }
                    }
                } else if (targetRaiser != null) {
                    // A reply that shows no connection reports the failure for targetFile.
                    targetRaiser.downloadedFile(targetFile, false, items.get(0).isSendToPQ());
                }
            }
//</editor-fold>
        } else if (result.getProperty("command").equals("0004")) {
            //<editor-fold defaultstate="collapsed" desc="Server provided song path for download. = 0004">
            result.remove("command");
            if (!result.isEmpty()) {
                // In a "0004" reply the first property name is the url and its value the
                // destination.
                String path = (String) result.stringPropertyNames().get(0);
                String target = result.getProperty(path);
                if (items != null) {
                    if (!items.isEmpty()) {
                        items.get(0).setDestination(target);
                        items.get(0).setUrl(path);
                        // State 0 sends the item back through run's check, which downloads it
                        // directly or asks for its path.
                        items.get(0).setState(0);
                    } else {
                        Main.DownloadItem(new DownloadItem(path, target, false, targetRaiser));
                    }
                } else {
                    Main.DownloadItem(new DownloadItem(path, target, false, targetRaiser));
                }
            } else {
                // File Has deleted
                if (targetFile != null && targetRaiser != null) {
                    targetRaiser.downloadedFile(targetFile, false, items.get(0).isSendToPQ());
                }
            }
//</editor-fold>
        }
    }
//</editor-fold>

    public ArrayList<String> getDownloadingUpdates() {
        // Collects the update ids of queued update items through GenreParser.smartAdd and returns
        // what the parser holds; an empty queue gives the parser's empty result.
        GenreParser gp = new GenreParser();
        if (items != null && items.size() > 0) {
            for (DownloadItem di : items) {
                if (di != null) {
                    // Check if this is update from which we need to process genres
                    if (di.isIsUpdate()) {
                        if (di.getUpdateId() != null) {
                            if (!di.getUpdateId().isEmpty()) {
                                // Null and empty ids are skipped.
                                gp.smartAdd(di.getUpdateId());
                            }
                        }
                    }
                }
            }
        }
        // The result comes from GenreParser, so entries can differ from the raw ids depending on
        // how smartAdd merges them.
        return gp.getItems();
    }

    public boolean isPlaylistYetProcessing() {
        return playlistProcessing;
    }

    public int getActiveDownloadingItems() {
        // The size counts every queued item, including ones marked -1 that run has not removed
        // yet.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    //<editor-fold defaultstate="collapsed" desc="Downloading Window File">
    /**
     * This class actually holds downloading list
     */
    class DownloadingWindow extends JaAdvancedWindow {

        /**
         * Rebuilt on every refresh from the queue's items.
         */
        private JaList lista;
        private JScrollPane holder;
        /**
         * True only while refillList runs on the event thread; both refresh and the run loop check
         * it.
         */
        private boolean isRefreshing;
        /**
         * Set when the user closes the window, so the code can tell a user close from a hide by
         * stopAllDownloads.
         */
        private boolean userClosed = false;
        private final static int WIND_WIDTH = 600;
        private final static int WIND_HEIGHT = 400;

        public DownloadingWindow() {
            // The title is fixed at creation; refillList later adds the item count to the header.
            super(
                    Translator.TranslateString(PhrasesConstants.PHRASES[427]),
                    null,
                    JaUtils.getInitialPointLocationForSize(new Dimension(WIND_WIDTH, WIND_HEIGHT)),
                    new Dimension(WIND_WIDTH, WIND_HEIGHT));
            // Content is built before isRefreshing is set; refresh does not need the content until
            // the window is shown.
            createContent();
            isRefreshing = false;
        }

        /**
         * Builds a scroll pane for the list with a themed vertical scroll bar and a single "Stop
         * All" button below it, laid out with GroupLayout.
         */
        private void createContent() {
            JPanel panoul = new JPanel();
            // The panel is 20 pixels narrower and 60 pixels shorter than the window, leaving room
            // for the frame's own parts.
            panoul.setSize(
                    getSize().width - 20,
                    getSize().height - 60);
            panoul.setPreferredSize(panoul.getSize());
            JaTheme.setPanelUI(panoul);
            lista = new JaList();
            // The vertical bar is always shown and the horizontal one never, so long titles do not
            // widen the view.
            holder = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            holder.setBorder(null);
            // The scroll bar is made JaTheme.itemHeight wide and given the themed UI.
            JScrollBar sb2 = new JScrollBar(JScrollBar.VERTICAL);
            sb2.setSize(JaTheme.itemHeight, 100);
            sb2.setPreferredSize(sb2.getSize());
            sb2.setUI(new JaScrollBarUI(1));
            sb2.setOpaque(false);
            sb2.setBorder(null);
            holder.setVerticalScrollBar(sb2);
            // One wheel or arrow step scrolls by one list row.
            holder.getVerticalScrollBar().setUnitIncrement(JaTheme.itemHeight);
            holder.setViewportView(lista);


            // A one-element array, so the layout code below refers to the button as buttons[0].
            JButton[] buttons = new JButton[1];
            for (int i = 0; i < buttons.length; i++) {
                buttons[i] = new JButton();
                buttons[i].setSize(120, JaTheme.itemHeight);
                buttons[i].setPreferredSize(buttons[i].getSize());
                JaTheme.setButtonUI(buttons[i]);
            }
            // A filter width of 10 or less is taken as not yet computed, and is computed before it
            // sizes the button.
            if (JaTheme.FILTER_BUTTON_WIDTH <= 10) {
                JaTheme.computeFilterWidth();
            }

            buttons[0].setSize(JaTheme.FILTER_BUTTON_WIDTH, JaTheme.itemHeight);
            buttons[0].setPreferredSize(buttons[0].getSize());
            buttons[0].setText("Stop All");
            // The button empties the whole queue; it does not stop a transfer already in its read
            // loop.
            buttons[0].addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    stopAllDownloads();
                }
            });

            // The list fills the width and stretches in height from 301 pixels up; the button
            // keeps its preferred size under it.
            GroupLayout layout = new GroupLayout(panoul);
            panoul.setLayout(layout);

            layout.setHorizontalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(holder)
                    .addGroup(layout.createSequentialGroup().addContainerGap()
                    .addComponent(buttons[0], GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

            // The button sits below the scroll pane with the related gap between them.
            layout.setVerticalGroup(
                    layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup()
                    .addComponent(holder, GroupLayout.DEFAULT_SIZE, 301, Short.MAX_VALUE)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(buttons[0], GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap()));

            getContainer().setViewportView(panoul);

        }

        @Override
        protected void closeWindow() {
            // Closing only hides the window and marks it user-closed; the queue keeps running.
            userClosed = true;
            setVisible(false);
        }

        public boolean isUserClosed() {
            return userClosed;
        }

        public void checkToDispose() {
        }

        /**
         * This method does a real work, just putting existing items to list
         * view!
         */
        private void refillList() {
            // Rebuilds the list from the queue and sets isRefreshing for the whole refill so that
            // run does not queue another refill at the same time.
            isRefreshing = true;
            try {
                if (items != null) {
                    // The header shows the queue count, e.g. "(3)" for three queued items, marked
                    // ones included.
                    setHeaderTitle(Translator.TranslateString(PhrasesConstants.PHRASES[427]) + " (" + Integer.toString(items.size()) + ")");
                } else {
                    setHeaderTitle(Translator.TranslateString(PhrasesConstants.PHRASES[427]));
                }
                // The list is cleared and refilled only when the queue has items; an empty queue
                // leaves the list as it is.
                if (items != null && items.size() > 0) {
                    lista.clear();
                    for (DownloadItem di : items) {
                        JaListItem jli = new JaListItem();
                        // Items at 1 or -3 are shown by destination file name. Example:
                        // "C:\M\ROCK\a b.mpb" gives "A B".
                        if (di != null && (di.getState() == -3 || di.getState() == 1)) {
                            // We have downloading items here, lets show them!
                            String val = di.getDestination();
                            if (val != null) {
                                // Both separators are checked because destinations can mix "/" and
                                // "\".
                                if (val.contains("/")) {
                                    val = val.substring(val.lastIndexOf("/") + 1);
                                }
                                if (val.contains("\\")) {
                                    val = val.substring(val.lastIndexOf("\\") + 1);
                                }
                                val = val.toUpperCase();
                                if (val.contains(".MPB")) {
                                    val = val.replace(".MPB", "");
                                }
                            } else {
                                val = "---";
                            }
                            jli.setTitle(val);
                        } else if (di != null && (di.getState() == -2 || di.getState() == 0)) {
                            // Get meta title
                            String vll;
                            // Waiting items at -2 or 0 are shown by info, else destination, else
                            // url, trimmed to the last segment only when the text has ".MPB";
                            // otherwise they show "Waiting paths...".
                            if (di.getInfo() != null && !di.getInfo().isEmpty()) {
                                vll = di.getInfo().toUpperCase();
                                if (vll.contains(".MPB")) {
                                    vll = vll.replace(".MPB", "");
                                    if (vll.contains("/")) {
                                        vll = vll.substring(vll.lastIndexOf("/") + 1);
                                    }
                                    if (vll.contains("\\")) {
                                        vll = vll.substring(vll.lastIndexOf("\\") + 1);
                                    }
                                }
                            } else {
                                // A destination without ".MPB" falls through to the url before the
                                // placeholder.
                                if (di.getDestination() != null && !di.getDestination().isEmpty()) {
                                    vll = di.getDestination().toUpperCase();
                                    if (vll.contains(".MPB")) {
                                        vll = vll.replace(".MPB", "");
                                        if (vll.contains("/")) {
                                            vll = vll.substring(vll.lastIndexOf("/") + 1);
                                        }
                                        if (vll.contains("\\")) {
                                            vll = vll.substring(vll.lastIndexOf("\\") + 1);
                                        }
                                    } else {
                                        if (di.getUrl() != null && !di.getUrl().isEmpty()) {
                                            vll = di.getUrl().toUpperCase();
                                            if (vll.contains(".MPB")) {
                                                vll = vll.replace(".MPB", "");
                                                if (vll.contains("/")) {
                                                    vll = vll.substring(vll.lastIndexOf("/") + 1);
                                                }
                                                if (vll.contains("\\")) {
                                                    vll = vll.substring(vll.lastIndexOf("\\") + 1);
                                                }
                                            } else {
                                                vll = "Waiting paths...";
                                            }
                                        } else {
                                            vll = "Waiting paths...";
                                        }
                                    }
                                } else {
                                    if (di.getUrl() != null && !di.getUrl().isEmpty()) {
                                        vll = di.getUrl().toUpperCase();
                                        if (vll.contains(".MPB")) {
                                            vll = vll.replace(".MPB", "");
                                            if (vll.contains("/")) {
                                                vll = vll.substring(vll.lastIndexOf("/") + 1);
                                            }
                                            if (vll.contains("\\")) {
                                                vll = vll.substring(vll.lastIndexOf("\\") + 1);
                                            }
                                        } else {
                                            vll = "Waiting paths...";
                                        }
                                    } else {
                                        vll = "Waiting paths...";
                                    }
                                }
                            }
                            jli.setTitle(vll);
                        }
                        // Put it to our list
                        if (jli.getTitle() != null && !lista.hasItem(jli) && !jli.getTitle().isEmpty()) {
                            // Items at -1 or other states get no title and are skipped, as are
                            // titles the list already holds, so equal names appear once.
                            lista.addItem(jli);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even after an exception, so run never waits forever for the flag.
            isRefreshing = false;
        }

        /**
         * This method is main public method from this class; the list is
         * refilled later on the Swing event thread.
         */
        public void refresh() {
            // A refill already in progress is left to finish; the next pass of run calls refresh
            // again.
            if (isRefreshing) {
                return;
            }
            // Swing components are changed only on the event thread, so the refill is queued there
            // and this method returns at once.
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    // The viewport is emptied while the list is rebuilt and handed back through
                    // lista.setLoading with holder.
                    holder.setViewportView(null);
                    refillList();
                    lista.setLoading(false, holder);
                }
            });
        }

        private void stopAllDownloads() {
            // Emptying the queue ends the run loop at its next check; a file already being copied
            // still finishes.
            if (items != null) {
                // currentUpdate is cleared first so that the end of run does not record a
                // cancelled update as finished.
                currentUpdate = null;
                items.clear();
                lista.clear();
                // Hidden without setting userClosed, so forceShowDownloadingPanel can show it
                // again.
                setVisible(false);
            }
        }

        public void setUserClosed(boolean st) {
            // forceShowDownloadingPanel clears this before showing the window again.
            userClosed = st;
        }

        public boolean onRefreshingThread() {
            // The run thread waits on this before queuing a refresh, both in the loop and after it
            // ends.
            return isRefreshing;
        }
    }
//</editor-fold>
}
