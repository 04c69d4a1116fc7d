/*
 * Represents one genre folder or one .bpl playlist file as a header song item plus the song items
 * it contains, loaded from the music data cache when constructed. LoadData fills the list, sets
 * the header icon and counter, then calls Sort. Sort shuffles or orders the items by the room's
 * current mode and skips the work when that mode equals the last one applied. Removal methods edit
 * the in-memory list and, for playlists, rewrite the playlist file through PlaylistObject before
 * reloading. Query methods filter the items by keyword, rating, local file or streamed source.
 */
package com.zalbetor.backsound.components.objects.files;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.lists.JaSongItem;
import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.components.objects.PlaylistObject;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class GenreSection {
    /**
     * Level-1 item for the folder or playlist file itself; the file behind its sound source
     * decides whether the section is a genre or a playlist.
     */
    private final JaSongItem genreItem;
    /**
     * Level-2 song items. Sort may replace this list with a new one for playlists, so references
     * taken earlier can point to the old list.
     */
    private ArrayList<JaSongItem> items;
    private final JaRoomInstance _room;
    /**
     * Last mode applied by Sort. It is -2 at start and -1 after a playlist reload, so the next
     * Sort runs unless the room reports that same value.
     */
    private int lastSortingOperation;
    private boolean playlistHidden;

    public GenreSection(JaRoomInstance jri, File fl) {
        _room = jri;
        genreItem = new JaSongItem(fl, 1);
        items = new ArrayList<>();
        lastSortingOperation = -2;
        playlistHidden = false;
        LoadData();
    }

    /**
     * Acts only on files whose name contains ".bpl" in any case. It deletes the cached
     * PLL_<title>.png first, then builds the top image and falls back to the playlist image when
     * that yields null.
     */
    public void reCreateImage() {
        String imgpth;
        if (isPlaylist()) {
            imgpth = Main.musicData.getTopURI(genreItem.getTitle());
        } else {
            imgpth = Main.musicData.getGenreURI(genreItem.getTitle());
        }

        if (genreItem.getSoundSource().getFile() != null && genreItem.getSoundSource().getFile().isFile() && genreItem.getSoundSource().getFile().getName().toUpperCase().contains(".bpl".toUpperCase())) {
            File lf = new File(Main.IMAGE_FOLDER + File.separator + "PLL_" + genreItem.getTitle() + ".png");
            if (lf.exists()) lf.delete();
            genreItem.setIcon(Tools.getTopImage(genreItem.getTitle(), imgpth));
            if (genreItem.getIcon() == null) genreItem.setIcon(Tools.getPlaylistImage(genreItem.getTitle(), genreItem.getSoundSource().getFile()));
        }
    }

    private void LoadData() {
        items.clear();
        String imgpth;
        if (isPlaylist()) {
            imgpth = Main.musicData.getTopURI(genreItem.getTitle());
        } else {
            imgpth = Main.musicData.getGenreURI(genreItem.getTitle());
        }

        if (genreItem.getSoundSource().getFile() != null) {
            if (genreItem.getSoundSource().getFile().isDirectory()) {
                // An existing icon is kept; one is generated only when none is set.
                if (genreItem.getIcon() == null) {
                    BufferedImage bi = Tools.getGenreImage(genreItem.getTitle(), imgpth);
                    genreItem.setIcon(bi);
                }
                File[] filesb = Main.musicData.getFilesFromCacheOfGenre(genreItem.getSoundSource().getFile());
                if (filesb != null && filesb.length > 0) {
                    for (File fl : filesb) {
                        JaSongItem j = new JaSongItem(fl, 2);
                        // Marked rated when Main.getFileRating gives a positive value.
                        boolean rated = Main.getFileRating(fl) > 0;
                        j.setRated(rated, "GenreSection - LoadData1");
                        items.add(j);
                    }
                }
            } else {
                if (genreItem.getSoundSource().getFile().isFile() && genreItem.getSoundSource().getFile().getName().toUpperCase().contains(".bpl".toUpperCase())) {
                    if (genreItem.getIcon() == null) {
                        genreItem.setIcon(Tools.getTopImage(genreItem.getTitle(), imgpth));
                        if (genreItem.getIcon() == null) genreItem.setIcon(Tools.getPlaylistImage(genreItem.getTitle(), genreItem.getSoundSource().getFile()));
                    }

                    SoundSource[] filesb = Main.musicData.getSongsFromCacheOfPlaylist(genreItem.getSoundSource().getFile());
                    if (filesb != null && filesb.length > 0) {
                        for (SoundSource fl : filesb) {
                            // Null entries from the playlist cache are skipped.
                            if (fl != null) {
                                JaSongItem j = new JaSongItem(fl, 2);
                                boolean rated = Main.getFileRating(fl.asFile()) > 0;
                                j.setRated(rated, "GenreSection - LoadData2");
                                items.add(j);
                            }
                        }
                    }

                    playlistHidden = genreItem.checkForHidden();
                    // Hidden playlists are deselected.
                    if (playlistHidden) genreItem.setSelected(false);
                }
            }
        }
        reReadCounter();
        // For a playlist, resetting the mode makes Sort reload the order from the file. A genre
        // keeps its last mode, so a reload with an unchanged mode leaves the items in cache order.
        if (isPlaylist()) {
            lastSortingOperation = -1;
        }
        Sort();
    }

    public void reReadStructure() {
        LoadData();
        genreItem.checkForStreaming();
    }

    public boolean isHidden() {
        return playlistHidden;
    }

    /**
     * Returns true only when it acted; with no room nothing happens. Mode 0 shuffles. Any other
     * mode restores file order for playlists by reloading through PlaylistObject.loadToList, or
     * sorts genres by JaSongItem's natural order.
     */
    public boolean Sort() {
        boolean sorted = false;
        if (_room != null) {
            int sortingMode = _room.mustShuffleOrSort();
            if (sortingMode != lastSortingOperation) {
                switch (sortingMode) {
                    case 0:
                        Collections.shuffle(items);
                        break;
                    case 1:
                        if (isPlaylist()) {
                            items = PlaylistObject.loadToList(genreItem.getSoundSource().getFile(), false, 2);
                        } else {
                            Collections.sort(items);
                        }
                        break;
                    default:
                        if (isPlaylist()) {
                            items = PlaylistObject.loadToList(genreItem.getSoundSource().getFile(), false, 2);
                        } else {
                            Collections.sort(items);
                        }
                        break;
                }
                lastSortingOperation = sortingMode;
                sorted = true;
            }
        }
        return sorted;
    }

    public boolean isPlaylist() {
        boolean rez = false;
        // Compares the position of the first ".BPL" in the upper-cased name with the name's length
        // minus four. "mix.bpl" (7 characters, index 3) qualifies, while a name that has ".bpl"
        // only in the middle does not.
        if (genreItem != null && genreItem.getSoundSource().getFile() != null && genreItem.getSoundSource().getFile().isFile() && genreItem.getSoundSource().getFile().getName().toUpperCase().indexOf(".bpl".toUpperCase()) == genreItem.getSoundSource().getFile().getName().length() - 4) {
            rez = true;
        }
        return rez;
    }

    public boolean isGenre() {
        boolean rez = false;
        // A section is a genre when its file is a directory; a null file gives false.
        if (genreItem != null && genreItem.getSoundSource().getFile() != null) {
            rez = genreItem.getSoundSource().getFile().isDirectory();
        }
        return rez;
    }

    public JaSongItem getGenreOrPlaylist() {
        return genreItem;
    }

    public boolean isSelected() {
        return genreItem.isSelected();
    }

    public void setSelected(boolean st) {
        genreItem.setSelected(st);

        // Only selecting triggers the offline-song check, and only once the main form exists.
        if (st) {
            if (Main.jaMainForm != null) {
                Main.jaMainForm.checkSilentlyIfPlaylistHasOfflineSongs(genreItem);
            }
        }
    }

    public void reReadCounter() {
        genreItem.reReadGenreSize();
    }

    /**
     * Returns whether ss was found. For playlists, a match by equals or by case-insensitive file
     * name rewrites the playlist file and reloads. For genres, the first equal item is removed
     * from memory only.
     */
    public boolean removeStreamedSong(SoundSource ss) {
        boolean hasit = false;
        if (ss != null) {
            if (items != null) {
                if (isPlaylist()) {
                    for (JaSongItem jsi : items) {
                        if (jsi.getSoundSource().equals(ss) || jsi.getSoundSource().getFileName().equalsIgnoreCase(ss.getFileName())) {
                            hasit = true;
                            break;
                        }
                    }
                    if (hasit) {
                        PlaylistObject po = new PlaylistObject(genreItem.getSoundSource().getFile());
                        po.tryRemovingSoundSource(ss);
                        // An emptied playlist is not saved, so its file keeps its old contents.
                        if (!po.getSongs().isEmpty()) {
                            po.savePlaylist();
                        }
                        reReadStructure();
                        // After the reload the header index is set to the new song count.
                        genreItem.setIndex(items.size());
                    }
                } else {
                    for (JaSongItem jsi : items) {
                        if (jsi.getSoundSource().equals(ss)) {
                            // The break straight after removing inside the for-each keeps the
                            // iterator from running on a changed list and throwing
                            // ConcurrentModificationException.
                            items.remove(jsi);
                            items.trimToSize();
                            genreItem.setIndex(items.size());
                            hasit = true;
                            break;
                        }
                    }
                }
            }
        }
        return hasit;
    }

    /**
     * Removes the first item whose file equals fl, then reloads genres from the cache. Any other
     * section also removes every entry with the same file name, ignoring case, from its playlist
     * file.
     */
    public void removeSong(File fl) {
        if (items != null) {
            for (JaSongItem jsi : items) {
                if (jsi != null && jsi.getSoundSource().getFile() != null && jsi.getSoundSource().getFile().equals(fl)) {
                    items.remove(jsi);
                    if (isGenre()) {
                        reReadStructure();
                    }
                    break;
                }
            }
            if (!isGenre()) {
                //load playlist, remove music, save
                PlaylistObject po = new PlaylistObject(genreItem.getSoundSource().getFile());
                int i = 0;
                while (i < po.getSongs().size()) {
                    SoundSource ss = po.getSongs().get(i);
                    if (ss.asFile().getName().equalsIgnoreCase(fl.getName())) {
                        po.getSongs().remove(ss);
                        po.getSongs().trimToSize();
                        // The scan restarts from 0 after each removal so that every matching entry
                        // goes.
                        i = 0;
                    } else {
                        i++;
                    }
                }

                if (!po.getSongs().isEmpty()) {
                    po.savePlaylist();
                }
            }
        }
    }

    /**
     * Streamed sources without a file are ignored for genres. Otherwise it removes the first equal
     * item from memory and, for non-genres, every playlist entry whose file equals ss's, then
     * always reloads.
     */
    public void permaRemoveSoundSource(SoundSource ss) {
        if (items != null && ss != null) {
            if (ss.getFile() == null && isGenre()) {
                return;
            }

            for (JaSongItem jsi : items) {
                if (jsi != null && jsi.getSoundSource() != null && jsi.getSoundSource().equals(ss)) {
                    items.remove(jsi);
                    items.trimToSize();
                    break;
                }
            }

            if (!isGenre()) {
                //load playlist, remove music, save
                PlaylistObject po = new PlaylistObject(genreItem.getSoundSource().getFile());
                int i = 0;
                while (i < po.getSongs().size()) {
                    SoundSource s = po.getSongs().get(i);
                    if (s != null) {
                        if (s.asFile() != null) {
                            if (s.asFile().equals(ss.asFile())) {
                                po.getSongs().remove(s);
                                po.getSongs().trimToSize();
                                i = 0;
                                continue;
                            }
                            i++;
                        } else {
                            i++;
                        }
                    } else {
                        i++;
                    }
                }

                if (!po.getSongs().isEmpty()) {
                    po.savePlaylist();
                }
            }

            reReadStructure();
        }
    }

    /**
     * With rated false it returns the internal list itself, so changes by the caller alter this
     * section; with true it returns a new filtered list.
     */
    public ArrayList<JaSongItem> getSongs(boolean rated) {
        if (rated) {
            ArrayList<JaSongItem> rez = new ArrayList<>();
            for (JaSongItem jsi : items) {
                if (jsi != null) {
                    if (jsi.isRated()) {
                        rez.add(jsi);
                    }
                }
            }
            return rez;
        }
        return items;
    }

    /**
     * Keeps only items backed by a local file, limited to rated ones when asked.
     */
    public ArrayList<JaSongItem> getLocalSongs(boolean rated) {
        ArrayList<JaSongItem> rez = new ArrayList<>();
        for (JaSongItem jsi : items) {
            if (jsi != null) {
                if (jsi.getSoundSource() != null && jsi.getSoundSource().getFile() != null) {
                    if ((rated && jsi.isRated()) || !rated) {
                        rez.add(jsi);
                    }
                }
            }
        }
        return rez;
    }

    public ArrayList<JaSongItem> getSongs(String keyword, boolean rated, boolean includeOnline) {
        ArrayList<JaSongItem> rez = new ArrayList<>();
        if (items != null) {
            for (JaSongItem j : items) {
                if (j != null) {
                    boolean toadd = false;
                    // A null or empty keyword matches every item.
                    if (keyword != null && !keyword.isEmpty()) {
                        if (isFileSearched(j.getSoundSource().asFile(), keyword)) {
                            toadd = true;
                        }
                    } else {
                        toadd = true;
                    }

                    if (rated) {
                        toadd = toadd && j.isRated();
                    }

                    if (toadd) {
                        // Streamed items with a URL get a JSON description before the
                        // includeOnline filter runs, so excluded ones are updated too. Example: a
                        // URL path "/music/a.mp3" becomes the path "../music/a.mp3".
                        if (j.getSoundSource().isSourceStreamed()) {
                            if (j.getSoundSource().getUrl() != null) {
                                JSONObject jso = new JSONObject();
                                jso.put("id", "-1");
                                jso.put("name", j.getSoundSource().getFileName());
                                jso.put("free", "0");
                                jso.put("path", ".." + j.getSoundSource().getUrl().getPath());
                                j.setJson(jso);
                            }
                        }

                        if (!includeOnline) {
                            if (!j.getSoundSource().isSourceStreamed()) rez.add(j);
                        } else {
                            rez.add(j);
                        }
                    }
                }
            }
        }
        return rez;
    }

    /**
     * True when the whole phrase appears in the name, ignoring case, or when each space-separated
     * word does. "rock live" against "Live_Rock.mp3" fails as a phrase, but both words match, so
     * the result is true.
     */
    public static boolean isFileSearched(File fl, String keywords) {
        boolean rez = false;
        if (fl.getName().toLowerCase().contains(keywords.toLowerCase())) {
            rez = true;
        } else {
            //check for individual words
            String[] keys = keywords.split(" ");
            if (keys != null && keys.length > 0) {
                int j = 0;
                for (String key : keys) {
                    if (fl.getName().toLowerCase().contains(key.toLowerCase())) {
                        j++;
                    }
                }
                if (j == keys.length) {
                    return true;
                }
            }
        }
        return rez;
    }

    /**
     * The new item is appended at the end, without sorting or updating the counter.
     */
    public void addSong(File fl) {
        if (fl != null && items != null) {
            JaSongItem j = new JaSongItem(fl, 2);
            boolean rated = Main.getFileRating(fl) > 0;
            j.setRated(rated, "GenreSection - addSong");
            items.add(j);
        }
    }

    public JaSongItem getSong(SoundSource ss) {
        if (ss != null) {
            for (JaSongItem jsi : items) {
                if (jsi.getSoundSource().equals(ss)) {
                    return jsi;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Matches by file name, ignoring case, and refreshes the found item's rated flag from the
     * file's current rating.
     */
    public JaSongItem getSong(File fl) {
        if (fl != null) {
            for (JaSongItem jsi : items) {
                if (jsi.getSoundSource().getFileName().equalsIgnoreCase(fl.getName())) {
                    jsi.setRated(Main.getFileRating(fl) > 0, "GenreSection - getSong");
                    return jsi;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    public JSONObject getJSON() {
        JSONObject jso = new JSONObject();
        // JSONObject.append stores the value inside a JSONArray under "genre", so the result has
        // the form {"genre":[...]}.
        jso.append("genre", genreItem.getJson());
        return jso;
    }

    public boolean hasSoundSource(SoundSource ss) {
        boolean rez = false;
        if (ss != null && items != null) {
            if (items.size() > 0) {
                for (JaSongItem jsi : items) {
                    if (ss.equals(jsi.getSoundSource())) {
                        rez = true;
                        break;
                    }
                }
            }
        }
        return rez;
    }

    /**
     * Returns the genre directory or playlist file, or null when there is no sound source.
     */
    public File asFile() {
        if (genreItem != null && genreItem.getSoundSource() != null) {
            return genreItem.getSoundSource().getFile();
        } else {
            return null;
        }
    }
}
