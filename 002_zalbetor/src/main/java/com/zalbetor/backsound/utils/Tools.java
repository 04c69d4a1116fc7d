package com.zalbetor.backsound.utils;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.Main.MESSAGE_TYPE;
import com.zalbetor.backsound.components.lists.JaList;
import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.components.objects.PlaylistObject;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.components.objects.configs.RoomConfig;
import com.zalbetor.backsound.components.objects.graphics.JaTheme;
import com.zalbetor.backsound.components.objects.graphics.JaUtils;
import com.zalbetor.backsound.language.PhrasesConstants;
import com.zalbetor.backsound.language.Translator;
import com.zalbetor.winmixer.Winmm;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import javazoom.spi.mpeg.sampled.file.MpegAudioFileReader;

/*
 * The player's helper tools: bza's Tools (MD5, parseString, ...) plus what the player needs
 */
public class Tools extends bza.utils.Tools {

    private static final long MIN_FREE_SPACE = 200L * 1024 * 1024;
    private static final int EQ_RANGE_DB = 6;
    private static final int[] FILTER_PHRASES = {31, 210, 211, 212, 396, 397, 398, 217};
    private static final int[] FILTER_COUNTS = {0, 10, 25, 50, 175, 350, 700, Integer.MAX_VALUE};
    private static HashMap<String, File> songsIndex = new HashMap<>();

    //<editor-fold defaultstate="collapsed" desc="Files / system">
    /**
     * Load a properties file; with createIfMissing an absent file is created empty first
     */
    public static Properties LoadProperties(String path, boolean createIfMissing) {
        File f = new File(path).getAbsoluteFile();
        if (createIfMissing && !f.exists()) {
            tryCreateDir(f.getParent(), "LoadProperties", true);
            try {
                f.createNewFile();
            } catch (IOException e) {
                sendError(e, 0);
            }
        }
        return LoadProperties(f.getPath());
    }

    public static String[] parseStringArray(String raw, String del) {
        return parseString(raw, del).toArray(new String[0]);
    }

    public static void Sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    public static void nanoSleep(long ns) {
        try {
            Thread.sleep(ns / 1000000, (int) (ns % 1000000));
        } catch (InterruptedException e) {
        }
    }

    /**
     * Create a folder; withParents also creates the missing folders above it
     */
    public static void tryCreateDir(String path, String caller, boolean withParents) {
        File dir = new File(path);
        if (withParents) {
            dir.mkdirs();
        } else {
            tryCreateDir(path);
        }
        if (!dir.isDirectory()) {
            Main.Logger(MESSAGE_TYPE.ERROR, caller + ": could not create folder " + path, 0);
        }
    }

    public static boolean createFile(String path) {
        File f = new File(path);
        try {
            return f.createNewFile() || f.isFile();
        } catch (IOException e) {
            sendError(e, 0);
            return false;
        }
    }

    public static boolean copyfile(String src, String dst) {
        copyFileLocally(src, dst);
        File d = new File(dst);
        return d.isFile() && d.length() == new File(src).length();
    }

    /**
     * A new temporary file (in the temporary folder) for decoded songs
     */
    public static File generateStableBuffedFile() {
        tryCreateDir(Main.TEMPORARY_FOLDER, "generateStableBuffedFile", true);
        try {
            File f = File.createTempFile("buff", ".tmp", new File(Main.TEMPORARY_FOLDER));
            f.deleteOnExit();
            return f;
        } catch (IOException e) {
            sendError(e, 0);
            return null;
        }
    }

    /**
     * True when the drive of the music folder has room for more songs; warns otherwise
     */
    public static boolean checkFreeSpace() {
        File f = new File(Main.MUSIC_FOLDER).getAbsoluteFile();
        while (f != null && !f.exists()) {
            f = f.getParentFile();
        }
        if (f != null && f.getUsableSpace() < MIN_FREE_SPACE) {
            Main.Logger(MESSAGE_TYPE.ERROR, "Free space left: " + f.getUsableSpace() / (1024 * 1024) + " MB", 0);
            Main.addNotification(Translator.TranslateString(PhrasesConstants.PHRASES[612]));
            return false;
        }
        return true;
    }

    /**
     * Keep only the newest nr log files
     */
    public static void cleanLogsBy(int nr) {
        File[] logs = new File(Main.LOG_FOLDER).listFiles(File::isFile);
        if (logs != null && logs.length > nr) {
            Arrays.sort(logs, Comparator.comparingLong(File::lastModified).reversed());
            for (int i = Math.max(nr, 0); i < logs.length; i++) {
                logs[i].delete();
            }
        }
    }

    public static void SimpleExecute(String exe) {
        try {
            Runtime.getRuntime().exec(new String[]{exe});
        } catch (Exception e) {
            sendError(e, 0);
        }
    }

    public static void openURL(String url) {
        try {
            Desktop.getDesktop().browse(new URI(url));
        } catch (Exception e) {
            sendError(e, 0);
        }
    }

    public static void sendError(Exception e, int roomId) {
        Main.Logger(MESSAGE_TYPE.ERROR, e.toString(), roomId);
        for (StackTraceElement st : e.getStackTrace()) {
            Main.Logger(MESSAGE_TYPE.STACKTRACE, "    at " + st, roomId);
        }
    }

    public static Locale getDefaultLocale() {
        return Locale.getDefault();
    }

    public static Calendar getCurrentCalendar() {
        return Calendar.getInstance(getDefaultLocale());
    }

    /**
     * The song key: the RGB bytes of the key image, row by row
     */
    public static byte[] createKeyBytes(URL keyImage) {
        try {
            BufferedImage bi = ImageIO.read(keyImage);
            byte[] key = new byte[bi.getWidth() * bi.getHeight() * 3];
            int k = 0;
            for (int y = 0; y < bi.getHeight(); y++) {
                for (int x = 0; x < bi.getWidth(); x++) {
                    int rgb = bi.getRGB(x, y);
                    key[k++] = (byte) (rgb >> 16);
                    key[k++] = (byte) (rgb >> 8);
                    key[k++] = (byte) rgb;
                }
            }
            return key;
        } catch (Exception e) {
            sendError(e, 0);
            return null;
        }
    }

    public static boolean isStringNumeric(String s) {
        try {
            Long.parseLong(s.trim());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isStringFloat(String s) {
        try {
            Double.parseDouble(s.trim());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static String leadingZero(String s) {
        return s.length() < 2 ? "0" + s : s;
    }

    /**
     * Microseconds to "mm:ss"
     */
    public static String computeDuration(String microseconds) {
        long sec = microseconds != null && isStringNumeric(microseconds) ? Long.parseLong(microseconds.trim()) / 1000000 : 0;
        return leadingZero(Long.toString(sec / 60)) + ":" + leadingZero(Long.toString(sec % 60));
    }

    /**
     * Percentage of pos in total, computed in 64 bits
     */
    public static int computePercentIn64(int pos, int total) {
        return total > 0 ? (int) ((long) pos * 100 / total) : 0;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Strings">
    public static String capitalizeString(String s) {
        char[] chars = s.toLowerCase().toCharArray();
        boolean wordStart = true;
        for (int i = 0; i < chars.length; i++) {
            if (wordStart && Character.isLetter(chars[i])) {
                chars[i] = Character.toUpperCase(chars[i]);
            }
            wordStart = !Character.isLetterOrDigit(chars[i]) && chars[i] != '\'';
        }
        return new String(chars);
    }

    public static String deAccent(String s) {
        return removeDiacriticalMarks(s);
    }

    public static String removeDiacriticalMarks(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /**
     * Mend UTF-8 text that was read as Latin-1 ("Ã©" -> "é"), then normalize it to the given form
     */
    public static String decodeDiacritics1(String s, Normalizer.Form form) {
        if (StandardCharsets.ISO_8859_1.newEncoder().canEncode(s)) {
            String utf = new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            if (!utf.contains("\uFFFD")) {
                s = utf;
            }
        }
        return Normalizer.normalize(s, form);
    }

    public static String decodeDiacriticsUTF8Composite(String s) {
        return decodeDiacritics1(s, Normalizer.Form.NFC);
    }

    public static String removeSupplementaryChars(String s) {
        StringBuilder sb = new StringBuilder();
        s.codePoints().filter(cp -> !Character.isSupplementaryCodePoint(cp)).forEach(sb::appendCodePoint);
        return sb.toString();
    }

    /**
     * "/MUSIC/POP/ARTIST%20-%20TITLE.MPB" -> "ARTIST - TITLE.MPB"
     */
    public static String URLFileNameToFileName(String urlFile) {
        String name = urlFile.substring(urlFile.lastIndexOf('/') + 1);
        try {
            return URLDecoder.decode(name.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return name.replace("%20", " ");
        }
    }

    /**
     * The key of a song in the ratings and BPM files: its name without extension
     */
    public static String getFileNameParsed(File f) {
        String name = f.getName().toUpperCase();
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Library">
    /**
     * Index the songs of the genre folders by file name
     */
    public static synchronized void ScanMusicFolder() {
        HashMap<String, File> index = new HashMap<>();
        File[] genres = new File(Main.MUSIC_FOLDER).listFiles(File::isDirectory);
        if (genres != null) {
            for (File genre : genres) {
                File[] songs = genre.listFiles(Tools::isFileASong);
                if (songs != null) {
                    for (File song : songs) {
                        index.put(song.getName().toUpperCase(), song);
                    }
                }
            }
        }
        songsIndex = index;
        Main.Logger(MESSAGE_TYPE.INFO, "Music folder scanned: " + index.size() + " songs.", 0);
    }

    /**
     * Find a song of the music folder by its file name; rescan signals that the folder may have changed
     * since the last scan, so a miss rescans it
     */
    public static File findSongByFileNameFast(String name, boolean rescan) {
        File song = songsIndex.get(name.toUpperCase());
        if ((song == null || !song.exists()) && rescan) {
            ScanMusicFolder();
            song = songsIndex.get(name.toUpperCase());
        }
        return song;
    }

    public static int getSongsCount(SoundSource ss) {
        return ss != null && ss.getFile() != null ? getSongsCount(ss.getFile()) : 0;
    }

    /**
     * Songs of a genre folder or of a playlist file
     */
    public static int getSongsCount(File f) {
        Object[] songs = null;
        if (f.isDirectory()) {
            songs = Main.musicData.getFilesFromCacheOfGenre(f);
        } else if (PlaylistObject.isFileAPlaylist(f)) {
            songs = Main.musicData.getSongsFromCacheOfPlaylist(f);
        }
        return songs != null ? songs.length : 0;
    }

    public static boolean isFileASong(File f) {
        return f.isFile() && f.getName().toUpperCase().endsWith(".MPB");
    }

    /**
     * The mp3spi properties of an MP3: level 0 those of the stream (bitrate, vbr), level 1 also
     * those of the file (ID3 tags: author, title, mp3.id3tag.genre...; header: mp3.frequency.hz, duration...)
     */
    public static Map getMP3Tags(File f, int level) {
        try {
            AudioFileFormat aff = new MpegAudioFileReader().getAudioFileFormat(f);
            Map<String, Object> tags = new HashMap<>(aff.getFormat().properties());
            if (level > 0) {
                tags.putAll(aff.properties());
            }
            return tags;
        } catch (Exception e) {
            Main.Logger(MESSAGE_TYPE.ERROR, "MP3 tags of " + f.getName() + ": " + e, 0);
            return null;
        }
    }

    /**
     * All the properties of an MP3 that carries ID3 tags, or null when it has none
     */
    public static Map getDeepMP3Tags(File f) {
        Map tags = getMP3Tags(f, 1);
        return tags != null && (tags.containsKey("author") || tags.containsKey("title")) ? tags : null;
    }

    /**
     * Forget the cached genre and top images (not the playlist ones), so they get downloaded again
     */
    public static void clearGenreImages() {
        File[] images = new File(Main.IMAGE_FOLDER).listFiles(f -> f.getName().toLowerCase().endsWith(".png") && !f.getName().toUpperCase().startsWith("PLL_"));
        if (images != null) {
            for (File image : images) {
                image.delete();
            }
        }
    }

    public static String[] getFilteringItems() {
        String[] items = new String[FILTER_PHRASES.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = Translator.TranslateString(PhrasesConstants.PHRASES[FILTER_PHRASES[i]]);
        }
        return items;
    }

    /**
     * Select the first N items of the list, as the filtering item says (none, first 10...all)
     */
    public static void makeSelectionForListWithFilterValue(JaList list, String value) {
        String[] items = getFilteringItems();
        int count = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(value)) {
                count = FILTER_COUNTS[i];
            }
        }
        list.clearSelection();
        for (int i = 0; i < Math.min(count, list.getItemsSize()); i++) {
            list.setSelectionFor(i, true);
        }
        list.repaint();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Rooms / sound">
    /**
     * Rooms to start: those configured, at most one per sound card (one room always fits the default)
     */
    public static int MaxRooms() {
        return Math.min(Main.appConfig.getRooms().size(), Math.max(1, getSoundCards().length - 1));
    }

    /**
     * Start a new room on a sound card no other room uses
     */
    public static JaRoomInstance createNewRoomInstance() {
        int id = Main.jaRoomInstances.size();
        if (id >= Main.appConfig.getRooms().size()) {
            Main.appConfig.getRooms().add(new RoomConfig());
        }
        RoomConfig rc = Main.appConfig.getRooms().get(id);
        int n = id;
        while (Arrays.stream(getRoomNames()).anyMatch(("DEFAULT" + n)::equalsIgnoreCase)) { // a name no room has yet, for the header to find it
            n++;
        }
        rc.setRoomName("DEFAULT" + n);
        ArrayList<String> used = new ArrayList<>();
        used.add(Main.getCueSoundCard()); // the CUE player's card is not free either
        for (JaRoomInstance jri : Main.jaRoomInstances) {
            used.add(Main.appConfig.getRooms().get(jri.getID()).getSoundCardUsed());
        }
        String[] cards = getSoundCards();
        for (int i = 1; i < cards.length; i++) {
            if (!used.contains(cards[i])) {
                rc.setSoundCardUsed(cards[i]);
                break;
            }
        }
        JaRoomInstance jri = new JaRoomInstance(id);
        while (!jri.isDone && !javax.swing.SwingUtilities.isEventDispatchThread()) { // its queue loads on the EDT: the OPTIONS window's + must not wait for it there
            Sleep(100);
        }
        Main.jaRoomInstances.add(jri);
        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
        return jri;
    }

    public static String[] getRoomNames() {
        String[] names = new String[Main.jaRoomInstances.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = Main.jaRoomInstances.get(i).getRoomName();
        }
        return names;
    }

    /**
     * The output mixers of Java Sound; the system's default comes first
     */
    public static String[] getSoundCards() {
        ArrayList<String> cards = new ArrayList<>();
        for (Mixer.Info mi : AudioSystem.getMixerInfo()) {
            if (AudioSystem.getMixer(mi).isLineSupported(new Line.Info(SourceDataLine.class))) {
                cards.add(mi.getName());
            }
        }
        return cards.toArray(new String[0]);
    }

    /**
     * "Speakers (Realtek High Definition Audio)" -> "realtekhighdefinitionaudio", the card as Winmm compares it
     */
    public static String getSoundCardNameFromDescription(String description) {
        String name = description;
        if (name.contains("(") && name.indexOf(')') > name.indexOf('(')) {
            name = name.substring(name.indexOf('(') + 1, name.indexOf(')'));
        }
        return name.replace(" ", "").toLowerCase();
    }

    /**
     * Unmute the Windows mixer line of the room's sound card, and raise it when it is at zero
     */
    public static void checkOriginalWinmmVolume(int roomId, JaRoomInstance room) {
        if (!Main.linkedLib) {
            return;
        }
        try {
            int dev = Winmm.getDeviceIDByName(Main.appConfig.getRooms().get(roomId).getSoundCardUsed());
            if (dev >= 0) {
                if (Winmm.getDeviceIDMuteStatus(dev) == 1) {
                    Winmm.setDeviceIDMuteStatus(dev, 0);
                }
                int vol = Winmm.getVolumeValueScaledToPercent(Winmm.getDeviceIDVolumeStatus(dev));
                Main.Logger(MESSAGE_TYPE.INFO, "Sound card volume: " + vol + "%", roomId);
                if (vol == 0) {
                    Winmm.setDeviceIDVolumeStatus(dev, Winmm.getVolumeValueScaledFromPercent(room.getVolumeLevel()));
                }
            }
        } catch (UnsatisfiedLinkError e) {
            Main.linkedLib = false;
        }
    }

    /**
     * EQ level: -6..+6 dB -> 0..100 %, 0 dB being 50 %
     */
    public static int getPercentFromdB(int dB) {
        return Math.round((dB + EQ_RANGE_DB) * 100f / (2 * EQ_RANGE_DB));
    }

    public static int getdBFromPercent(int percent) {
        return Math.round(percent * (2 * EQ_RANGE_DB) / 100f) - EQ_RANGE_DB;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Images">
    public static Icon ResizeIconWithAspect(ImageIcon icon, Dimension size) {
        if (size.width <= 0 || size.height <= 0) {
            return icon;
        }
        double ratio = Math.min((double) size.width / icon.getIconWidth(), (double) size.height / icon.getIconHeight());
        return new ImageIcon(icon.getImage().getScaledInstance(Math.max(1, (int) (icon.getIconWidth() * ratio)),
                Math.max(1, (int) (icon.getIconHeight() * ratio)), Image.SCALE_SMOOTH));
    }

    public static BufferedImage resize(BufferedImage img, int width, int height) {
        // a component smaller than its padding (JaMenuButton in a restored window) asks for <= 0
        BufferedImage bi = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = bi.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.drawImage(img, 0, 0, width, height, null);
        g2.dispose();
        return bi;
    }

    public static BufferedImage resizeImage(BufferedImage img, int width, int height, int hint) {
        return convertToBufferedImage(img.getScaledInstance(width, height, hint));
    }

    public static BufferedImage convertToBufferedImage(Image img) {
        if (img instanceof BufferedImage) {
            return (BufferedImage) img;
        }
        return paintIcon(new ImageIcon(img));
    }

    public static Image iconToImage(Icon icon) {
        if (icon instanceof ImageIcon) {
            return ((ImageIcon) icon).getImage();
        }
        return paintIcon(icon);
    }

    private static BufferedImage paintIcon(Icon icon) {
        BufferedImage bi = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = bi.createGraphics();
        icon.paintIcon(null, g2, 0, 0);
        g2.dispose();
        return bi;
    }

    public static BufferedImage safelyLoadImageFromURL(String url, BufferedImage fallback, String name, String kind) {
        try {
            BufferedImage bi = ImageIO.read(new URL(url));
            if (bi != null) {
                return bi;
            }
        } catch (Exception e) {
        }
        Main.Logger(MESSAGE_TYPE.INFO, "No " + kind + " image for " + name + " at " + url, 0);
        return fallback;
    }

    /**
     * A genre's image, from the image folder or else downloaded there, at list item size
     */
    public static BufferedImage getGenreImage(String genre, String url) {
        BufferedImage bi = getCachedImage(genre, url);
        return bi != null ? resize(bi, JaTheme.itemHeight, JaTheme.itemHeight) : null;
    }

    /**
     * A top's image, from the image folder or else downloaded there
     */
    public static BufferedImage getTopImage(String top, String url) {
        return getCachedImage(top, url);
    }

    private static BufferedImage getCachedImage(String title, String url) {
        File cached = new File(Main.IMAGE_FOLDER + File.separator + title.toLowerCase() + ".png");
        try {
            if (cached.exists()) {
                return ImageIO.read(cached);
            }
            if (url == null || url.isEmpty()) {
                return null;
            }
            BufferedImage bi = ImageIO.read(new URL(url));
            if (bi != null) {
                tryCreateDir(Main.IMAGE_FOLDER, "getCachedImage", true);
                ImageIO.write(bi, "png", cached);
            }
            return bi;
        } catch (Exception e) {
            Main.Logger(MESSAGE_TYPE.INFO, "No image for " + title + ": " + e, 0);
            return null;
        }
    }

    /**
     * A playlist's image: the one made from its artists (JaUtils.createImageForPlaylistFile), made when missing
     */
    public static BufferedImage getPlaylistImage(String title, File playlist) {
        // the same path JaUtils.createImageForPlaylistFile writes to
        File img = new File(Main.IMAGE_FOLDER + File.separator + "PLL_" + playlist.getName().toUpperCase().replace(".BPL", "") + ".PNG");
        if (!img.exists()) {
            img = JaUtils.createImageForPlaylistFile(playlist, new Dimension(JaTheme.itemHeight, JaTheme.itemHeight));
        }
        try {
            return img.exists() ? ImageIO.read(img) : null;
        } catch (IOException e) {
            Main.Logger(MESSAGE_TYPE.INFO, "No image for playlist " + title + ": " + e, 0);
            return null;
        }
    }

    /**
     * The points (x0, y0, x1, y1...) of a star of n arms centred on x, y
     */
    public static int[] createStar(int x, int y, int outerRadius, int innerRadius, int n) {
        int[] points = new int[4 * n];
        for (int i = 0; i < 2 * n; i++) {
            double r = i % 2 == 0 ? outerRadius : innerRadius;
            double angle = -Math.PI / 2 + i * Math.PI / n;
            points[2 * i] = x + (int) Math.round(r * Math.cos(angle));
            points[2 * i + 1] = y + (int) Math.round(r * Math.sin(angle));
        }
        return points;
    }
    //</editor-fold>
}
