/*
 * Keeps one room's library of genre folders and playlist files, each wrapped in a GenreSection
 * stored under its upper-cased file name, and a play queue (PQ) built from the sections the user
 * selects. Sections are loaded from the cache folders when the object is built and reloaded on
 * demand. Selecting a section appends its songs to the queue and its key to genreSelectionOrder,
 * and deselecting removes them again; refreshPQ rebuilds the queue by walking that order.
 * Selections can be restored from a RoomConfig or from pipe-separated strings, and written back
 * out the same way. Downloads and additions rewrite playlist files, re-read the affected sections
 * and refresh the room's genre list.
 */
package com.zalbetor.backsound.components.objects.files;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.lists.JaSongItem;
import com.zalbetor.backsound.components.objects.GenreParser;
import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.components.objects.PlaylistObject;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.components.objects.configs.RoomConfig;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONArray;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;

public class RoomCacher
{
    /**
     * Keyed by the section file's name upper-cased, and every lookup builds its key the same way,
     * so two files whose names differ only in case share one entry.
     */
    private final Map<String, GenreSection> genres;
    /**
     * Owning room; when null, getRoomID reports -1 and LoadData leaves the map empty.
     */
    private final JaRoomInstance _room;
    /**
     * The play queue. Entries are new JaSongItem objects made by addSongItem, each given its queue
     * position as its index when added.
     */
    private final ArrayList<JaSongItem> playlistQueueItems;
    /**
     * Upper-cased section file names in the order they were selected; refreshPQ and
     * getSelectedGenreOrPlaylistSongs append songs in this order.
     */
    private final ArrayList<String> genreSelectionOrder;
    /**
     * Start index of the shuffle loop in checkForShuffle2; with 1, queue position 0 is never
     * swapped.
     */
    private final static int FIRST_UNSHUFFLED_ITEMS_SIZE = 1;
    /**
     * Static, so every RoomCacher instance shares it. Lookups depend on JaSongItem
     * equals/hashCode, because removeDownloadedFileIfPlayed probes with a freshly built item.
     */
    private final static Map<JaSongItem, Integer> downloadedFiles = new HashMap<>();
    public boolean toSortPQ = true;
    
    public RoomCacher(JaRoomInstance jri)
    {
	genres = new HashMap<>();
	_room = jri;
	playlistQueueItems = new ArrayList<>();
	genreSelectionOrder = new ArrayList<>();
	// Must run after genres is created, because it fills that map.
	LoadData();
    }

    public int getRoomID()
    {
	if(_room != null) return _room.getID();
	return -1;
    }
    
    public JaRoomInstance getRoomInstance()
    {
	return _room;
    }
    
    /**
     * Moves a section from an old playlist file to a new one. It re-keys the map entry, points the
     * section at the new file and re-reads its counter. A selected section is re-appended to
     * genreSelectionOrder, so it moves to the end of the refreshPQ order. For example, with [A,
     * OLD, B] the order becomes [A, B, NEW].
     */
    public void replacePlaylist(File oldpll, File newpll)
    {
	GenreSection gs = genres.get(oldpll.getName().toUpperCase());
	if(gs != null)
	{
	    // Runs before setFile, because the key is derived from the file name the section still
	    // holds.
	    boolean wasSelected = genreSelectionOrder.remove(gs.getGenreOrPlaylist().getSoundSource().getFile().getName().toUpperCase());
	    genres.remove(oldpll.getName().toUpperCase());
	    gs.getGenreOrPlaylist().getSoundSource().setFile(newpll);
	    gs.reReadCounter();
	    genres.put(newpll.getName().toUpperCase(), gs);
	    if(wasSelected) genreSelectionOrder.add(gs.getGenreOrPlaylist().getSoundSource().getFile().getName().toUpperCase());
	    // Starts processing only when a section existed for the old name; an unknown file changes
	    // nothing.
	    _room.genreList.startProcessing("RoomCacher - replacePlaylist");
	}
    }
    
    /**
     * Discards every current section, including its selection state, then builds one section per
     * cached genre or playlist file. genreSelectionOrder is not cleared, but any key that no
     * longer exists is skipped by refreshPQ, since genres.get returns null for it.
     */
    private void LoadData()
    {
	if(_room == null) return;
	
	genres.clear();
	File[] datas = Main.musicData.getAllGenresFromCache(); 
	File[] plls = Main.musicData.getAllPlaylistsFromCache();
	int sz = 0;
	// Either cache listing may be null, so the size counts only the arrays that exist; if both are
	// null or empty, nothing is loaded.
	if(datas != null) sz += datas.length;
	if(plls != null) sz += plls.length;
	if(sz > 0)
	{
	    File[] all = new File[sz];
	    int dl = 0;
	    if(datas != null && datas.length > 0) 
	    {
		System.arraycopy(datas, 0, all, 0, datas.length);
		dl = datas.length;
	    }
	    if(plls != null && plls.length > 0) System.arraycopy(plls, 0, all, dl, plls.length);
	    // The map does not keep this order; the sort only decides which file wins when two names
	    // collide after upper-casing, since the later put overwrites the earlier one.
	    Arrays.sort(all);
	    for(File fl : all)
	    {
		genres.put(fl.getName().toUpperCase(), new GenreSection(_room, fl));
	    }
	}
    }
    
    /**
     * Rebuilds the queue from nothing, following genreSelectionOrder. With forceShuffle, the whole
     * queue is shuffled after each section is appended. For order [ROCK, JAZZ], ROCK's songs are
     * added and shuffled, then JAZZ's are added and the combined queue is shuffled again.
     */
    public void refreshPQ(boolean forceShuffle)
    {
	playlistQueueItems.clear();
	for(String gnr : genreSelectionOrder)
	{
	    GenreSection gs = genres.get(gnr);
	    if(gs != null) addAllSongsFromGenreToPQ(gs, forceShuffle);
	}
    }
    
    /**
     * Returns true when at least one section's Sort returned true.
     */
    public boolean Sort()
    {
	boolean toRefreshPQ = false;
	if(genres != null)
	{
	    for(GenreSection gs : genres.values())
	    {
		if(gs.Sort()) toRefreshPQ = true;
	    }
	}
	
	return toRefreshPQ;
    }
    
    public void reLoadData()
    {
	LoadData();
    }
    
    /**
     * Returns a new list of queue items. It skips nulls, the item now playing and anything whose
     * key appears in the room's history. When the library shows only rated songs, unrated items
     * are left out as well. The list order follows the queue.
     */
    public ArrayList<JaSongItem> getPQSongsFiltered()
    {
	ArrayList<JaSongItem> rez = new ArrayList<>();
        ArrayList<SoundSource> hist = _room.getHistory();
        // Lookup set of history keys so each queue item is checked in constant time.
        HashSet<String> histKeys = new HashSet<>(hist.size() * 2);
        for(SoundSource ss : hist)
        {
            String key = soundSourceKey(ss);
            if(key != null) histKeys.add(key);
        }
	for(JaSongItem jsi : playlistQueueItems)
	{
	    if(jsi == null || jsi.getSoundSource() == null
                    || jsi.getSoundSource().equals(_room.playList.getCurrentSoundSource())) continue;
            // Equivalent to "not rated-only, or the item is rated": with rated-only off, every
            // item passes this test.
            if(_room.isLibraryShowingOnlyRated() && jsi.isRated()
                    || !_room.isLibraryShowingOnlyRated())
            {
                String key = soundSourceKey(jsi.getSoundSource());
                if(key != null && histKeys.contains(key)) continue;
                rez.add(jsi);
            }
            
	}
	return rez;
    }

    /** Returns a key used to compare history entries against PQ entries.
     * Streamed sources key off their URL string, local files off the
     * lower-cased path. Null for sources with no discriminating data. */
    private static String soundSourceKey(SoundSource ss)
    {
        if(ss == null) return null;
        if(ss.isSourceStreamed())
        {
            return ss.getUrl() != null ? "u:" + ss.getUrl().toString() : null;
        }
        // Lower-casing the path makes C:\Music\A.mp3 and c:\music\a.mp3 give the same key, so
        // history matches ignore case.
        return ss.getFile() != null ? "f:" + ss.getFile().getPath().toLowerCase() : null;
    }
    
    public ArrayList<JaSongItem> getPQSongs()
    {
        // Returns the internal list directly, without copying.
	return playlistQueueItems;
    }
    
    /**
     * Finds the section whose file equals the song's parent folder and returns that section item's
     * selected flag. It returns false for a null item, a path that is not an existing file, a
     * missing parent, or a folder that matches no section.
     */
    public boolean isSongsGenreSelected(JaSongItem jsi)
    {
	boolean rez = false;
	if((jsi == null) || (jsi.getSoundSource().getFile() == null) || (!jsi.getSoundSource().getFile().isFile())) return rez;
	File genre = jsi.getSoundSource().getFile().getParentFile();
	if((genre == null) || (!genre.exists())) return rez;
	for(GenreSection gs : genres.values())
	{
	    if(genre.equals(gs.getGenreOrPlaylist().getSoundSource().getFile()))
	    {
		return gs.getGenreOrPlaylist().isSelected();
	    }
	}
	
	return rez;
    }
    
    /**
     * Counts sections whose item flag is set, which is the flag that clearAllGenreSelections and
     * setGenreSelection change together with the section's own flag.
     */
    public int selectedGenresCount()
    {
	int cnt = 0;
	for(GenreSection gs : genres.values())
	{
	    if(gs.getGenreOrPlaylist().isSelected()) cnt++;
	}
	
	return cnt;
    }
    
    /**
     * Records the item with its current index. A second call with an equal item keeps the index
     * stored the first time.
     */
    public void addDownloadedFile(JaSongItem jsi)
    {
	if(jsi == null) return;
	if(!downloadedFiles.containsKey(jsi))
	{
            downloadedFiles.put(jsi, jsi.getIndex());
	}
    }
    
    /**
     * Updates the stored index of every downloaded item found in songs. Removing before putting
     * also swaps the key object for the new instance, because HashMap.put on an existing key
     * replaces only the value.
     */
    private void reOrderDownloadedFiles(ArrayList<JaSongItem> songs)
    {
	if(downloadedFiles.size() <= 0 || songs == null || songs.size() <= 0) return;
	
	for(JaSongItem jsi : songs)
	{
	    if(downloadedFiles.containsKey(jsi))
	    {
                downloadedFiles.remove(jsi);
                downloadedFiles.put(jsi, jsi.getIndex());
	    }
	}
    }
    
    /**
     * The probe item is built from ss so that a downloaded entry can be found by equality. Only
     * when such an entry exists is it dropped from the shared map and from the queue.
     */
    public void removeDownloadedFileIfPlayed(SoundSource ss)
    {
	if(downloadedFiles.size() <= 0 || ss == null) return;
	
        JaSongItem jsi = new JaSongItem(ss, 3);
	if(downloadedFiles.containsKey(jsi))
	{
            downloadedFiles.remove(jsi);
            playlistQueueItems.remove(jsi);
            playlistQueueItems.trimToSize();
	}
    }
    
    /**
     * Replaces the queue with the given items themselves, not with copies. A null list leaves the
     * queue unchanged.
     */
    public void playlistMirroring(ArrayList<JaSongItem> songs)
    {
	if(songs != null)
	{
	    playlistQueueItems.clear();
	    playlistQueueItems.addAll(songs);
	    
	    reOrderDownloadedFiles(songs);
	}
    }
    
    /**
     * Gives the new item the queue size before insertion as its index; with 5 queued items it gets
     * 5. It is marked rated when the file's stored rating is above 0.
     */
    private void addSongItem(File fl)
    {
	JaSongItem ni = new JaSongItem(fl, 3);
        ni.setIndex(playlistQueueItems.size());
	ni.setRated(Main.getFileRating(fl) > 0, "RoomCacher - addSongItem 1");
	playlistQueueItems.add(ni);
    }
    
    /**
     * Copies the section's item into a new queue entry with the same source and rating, so queue
     * indexes never change the section's own items.
     */
    private void addSongItem(JaSongItem jsi)
    {
	JaSongItem ni = new JaSongItem(jsi.getSoundSource(), 3);
        ni.setIndex(playlistQueueItems.size());
	ni.setRated(jsi.isRated(), "RoomCacher - addSongItem 2");
	playlistQueueItems.add(ni);
    }
    
    /**
     * Walks backwards so that removing an entry does not shift positions still to be visited, and
     * removes every entry for the file.
     */
    private void removeTotalSongItem(File fl)
    {
	for(int i = playlistQueueItems.size()-1; i >= 0; i--)
	{
	    if(playlistQueueItems.get(i).getSoundSource().getFile().equals(fl))
	    {
		playlistQueueItems.remove(i);
		playlistQueueItems.trimToSize();
	    }
	}
    }
    
    /**
     * Removes ss everywhere. It drops the first matching queue entry and the first matching
     * downloaded entry, then has every section remove it permanently.
     */
    public void deleteSoundSource(SoundSource ss)
    {
	if(ss == null) return;
	for(JaSongItem jsi : playlistQueueItems)
	{
	    if(jsi == null || jsi.getSoundSource() == null) continue;
	    if(ss.equals(jsi.getSoundSource()))
	    {
		playlistQueueItems.remove(jsi);
		playlistQueueItems.trimToSize();
		// Stopping right after the removal keeps the for-each from touching the list after it was
		// changed, which would throw ConcurrentModificationException. The same applies to the
		// break on the map below.
		break;
	    }
	}
	for(JaSongItem jsi : downloadedFiles.keySet())
	{
	    if(jsi.getSoundSource().equals(ss))
	    {
		downloadedFiles.remove(jsi);
		break;
	    }
	}
	if(genres != null) for(GenreSection gs : genres.values())
	{
	    gs.permaRemoveSoundSource(ss);
	}
    }
    
    /**
     * Removes a streamed song from every section that holds it. The genre list recounts each
     * section that reports a removal.
     */
    public void removeStreamedSong(SoundSource ss)
    {
        if(ss == null) return;
        if(genres != null)
        {
            for(GenreSection gs : genres.values())
            {
                if(gs.removeStreamedSong(ss)) _room.genreList.recountFilesInGenre(gs.getGenreOrPlaylist().getSoundSource().getFile());
            }
        }
    }
    
    /**
     * Scanning from the end and stopping at the first hit removes only the last queue entry for
     * ss. The downloaded map is scanned through a copy of its keys so that it can be changed
     * during the loop.
     */
    public void removeSongItem(SoundSource ss)
    {
	if(ss == null) return;
	for(int i = playlistQueueItems.size()-1; i >= 0; i--)
	{
	    if(ss.equals(playlistQueueItems.get(i).getSoundSource()))
	    {
		playlistQueueItems.remove(i);
		playlistQueueItems.trimToSize();
		break;
	    }
	}
	ArrayList<JaSongItem> copyOfDownloaded = new ArrayList<>(downloadedFiles.keySet());
	for(JaSongItem jsi : copyOfDownloaded)
	{
	    if(jsi.getSoundSource().equals(ss))
	    {
		downloadedFiles.remove(jsi);
		break;
	    }
	}
    }
    
    /**
     * Matches queue entries by URL alone, so a song that is now a local file but keeps its URL is
     * still found. Only the first match is removed, and a null ss or URL is ignored.
     */
    public void removeStreamedSongTurnedIntoLocalFromPQ(SoundSource ss)
    {
        if(ss == null || ss.getUrl() == null) return;
        for(JaSongItem jsi : playlistQueueItems)
        {
            if(jsi.getSoundSource() == null || jsi.getSoundSource().getUrl() == null) continue;
            if(jsi.getSoundSource().getUrl().equals(ss.getUrl()))
            {
                playlistQueueItems.remove(jsi);
                playlistQueueItems.trimToSize();
                break;
            }
        }
    }
    
    /**
     * The queue check compares absolute paths ignoring case, through asFile so every entry yields
     * a path. The downloaded map uses exact File equality and checks only non-streamed sources.
     */
    public void removeSongItem(File fl)
    {
	if(fl == null) return;
	for(int i = playlistQueueItems.size()-1; i >= 0; i--)
	{
	    if(fl.getAbsolutePath().equalsIgnoreCase(playlistQueueItems.get(i).getSoundSource().asFile().getAbsolutePath()))
	    {
		playlistQueueItems.remove(i);
		playlistQueueItems.trimToSize();
		break;
	    }
	}
	ArrayList<JaSongItem> copyOfDownloaded = new ArrayList<>(downloadedFiles.keySet());
	for(JaSongItem jsi : copyOfDownloaded)
	{
	    if(!jsi.getSoundSource().isSourceStreamed() && jsi.getSoundSource().getFile() != null
                    && jsi.getSoundSource().getFile().equals(fl))
	    {
		downloadedFiles.remove(jsi);
		break;
	    }
	}
    }
    
    /**
     * Removes the last queue entry with the same file as jsi, then drops jsi from the shared
     * downloaded map.
     */
    private void removeSongItem(JaSongItem jsi)
    {
	for(int i = playlistQueueItems.size()-1; i >= 0; i--)
	{
	    if(playlistQueueItems.get(i).getSoundSource().getFile().equals(jsi.getSoundSource().getFile()))
	    {
		playlistQueueItems.remove(i);
		playlistQueueItems.trimToSize();
		break;
	    }
	}
        downloadedFiles.remove(jsi);
    }
    
    private void checkForShuffle()
    {
    }
    
    /**
     * Shuffles only when the room's mustShuffleOrSort() is 0 and more than 3 items are queued. For
     * n items, rnd = 1 + nextInt(n) falls in 1..n, and n is lowered to n-1, so swaps stay within
     * 1..n-1. For example, with n = 5 a draw of 4 gives rnd 5, which becomes 4.
     */
    private void checkForShuffle2()
    {
	Random rand = new Random();
	if(_room.mustShuffleOrSort() == 0 && playlistQueueItems.size() > 3)
	{
	    for(int i = FIRST_UNSHUFFLED_ITEMS_SIZE; i < playlistQueueItems.size(); i++)
	    {
		int rnd = FIRST_UNSHUFFLED_ITEMS_SIZE + rand.nextInt(playlistQueueItems.size());
		if(rnd >= playlistQueueItems.size()) rnd--;
		if(i != rnd)
		{
		    Collections.swap(playlistQueueItems, i, rnd);
		}
	    }
	}
    }
    
    /**
     * Removes ss only from the section keyed by the playlist's file name; the queue and the
     * downloaded map are not changed.
     */
    public void removeSongFromPlaylist(File pll, SoundSource ss)
    {
	if(pll == null || ss == null || genres == null) return;
	
	GenreSection gs = genres.get(pll.getName().toUpperCase());
	if(gs != null) gs.removeStreamedSong(ss);
    }
    
    /**
     * Keeps the first occurrence of each item, as judged by JaSongItem equals/hashCode, and
     * preserves order: [A, B, A, C] becomes [A, B, C]. The queue is rebuilt only when something
     * was dropped.
     */
    private void removeDuplicatesInPQ() {
        HashSet<JaSongItem> seen = new HashSet<>(playlistQueueItems.size() * 2);
        ArrayList<JaSongItem> kept = new ArrayList<>(playlistQueueItems.size());
        for(JaSongItem s : playlistQueueItems) if(seen.add(s)) kept.add(s);
        if(kept.size() != playlistQueueItems.size()) { playlistQueueItems.clear(); playlistQueueItems.addAll(kept); }
    }
    
    /**
     * Appends a copy of every song in the section, removes duplicates, then shuffles when asked.
     * Because the shuffle runs on the whole queue, songs from earlier sections move too.
     */
    private void addAllSongsFromGenreToPQ(GenreSection gs, boolean toForceShuffle)
    {
        if(gs != null)
        {
            ArrayList<JaSongItem> gnrs = gs.getSongs(false);
            System.out.println("PQ_ADD_DBG: addAllSongs genre=" + gs.getGenreOrPlaylist().getTitle() + " songs=" + gnrs.size() + " pqBefore=" + playlistQueueItems.size());
            for(JaSongItem jsi : gnrs)
            {
                addSongItem(jsi);
            }
            removeDuplicatesInPQ();
            if(toForceShuffle) checkForShuffle2();
        }
    }
    
    /**
     * Removes this section's songs from the queue, except songs that another selected section also
     * holds. If ROCK and OLDIES are both selected and share song X, deselecting ROCK keeps X.
     * Other sections count as selected according to their own isSelected at the moment of the
     * call.
     */
    private void removeAllSongsOfGenreFromPQ(GenreSection gs)
    {
        if(gs != null)
        {
            ArrayList<JaSongItem> gsSongs = gs.getSongs(false);
            System.out.println("PQ_REMOVE_DBG: removing genre songs=" + gsSongs.size() + " pqSize=" + playlistQueueItems.size());
            // Build a set of songs that are still needed by other selected genres
            HashSet<JaSongItem> otherSelectedSongs = new HashSet<>();
            if(genres != null) {
                for(java.util.Map.Entry<String, GenreSection> entry : genres.entrySet()) {
                    GenreSection other = entry.getValue();
                    // Uses identity, so only this exact section object is excluded.
                    if(other != gs && other.isSelected()) {
                        System.out.println("PQ_REMOVE_DBG: still selected: " + entry.getKey() + " songs=" + other.getSongs(false).size());
                        otherSelectedSongs.addAll(other.getSongs(false));
                    }
                }
            }
            // Remove this genre's songs that aren't in any other selected genre
            HashSet<JaSongItem> toRemove = new HashSet<>(gsSongs.size() * 2);
            for(JaSongItem jsi : gsSongs) {
                if(!otherSelectedSongs.contains(jsi)) toRemove.add(jsi);
            }
            ArrayList<JaSongItem> kept = new ArrayList<>(playlistQueueItems.size());
            for(JaSongItem jsi : playlistQueueItems) if(!toRemove.contains(jsi)) kept.add(jsi);
            if(kept.size() != playlistQueueItems.size()) { playlistQueueItems.clear(); playlistQueueItems.addAll(kept); }
            removeDuplicatesInPQ();
            playlistQueueItems.trimToSize();
        }
    }
    
    /**
     * Clears the queue, then selects the config's genres and playlists in sorted title order. For
     * each title, only the first section whose title matches, ignoring case, either bare or with
     * ".BPL" is selected. Its songs are added shuffled and its key is appended to
     * genreSelectionOrder, which this method does not clear.
     */
    public void createGenreAndPlaylistParserFromConfig(RoomConfig roomcfg)
    {
	playlistQueueItems.clear();
	GenreParser gp = new GenreParser();
	gp.getItems().addAll(roomcfg.getSelectedGenres());
	gp.getItems().addAll(roomcfg.getSelectedPlaylists());
	Collections.sort(gp.getItems());
	
	if(genres != null)
	{
	    for(String ttl : gp.getItems())
	    {
		for(GenreSection gs : genres.values())
		{
		    // With title "Jazz", a section titled "JAZZ" or "jazz.bpl" matches.
		    if((gs.getGenreOrPlaylist().getTitle().equalsIgnoreCase(ttl.toUpperCase()))
			|| (gs.getGenreOrPlaylist().getTitle().equalsIgnoreCase(ttl.toUpperCase() + ".bpl".toUpperCase())))
		    {
			gs.getGenreOrPlaylist().setSelected(true);
			gs.setSelected(true);
			addAllSongsFromGenreToPQ(gs, true);
			genreSelectionOrder.add(gs.getGenreOrPlaylist().getSoundSource().getFile().getName().toUpperCase());
			break;
		    }
		}
	    }
	}
    }
    
    /**
     * Does the same as the config variant, but reads titles from two pipe-separated strings; a
     * null or empty string adds no titles. Matching is case-sensitive against the upper-cased
     * title, so "jazz" matches only "JAZZ" or "JAZZ.bpl".
     */
    public void createGenreAndPlaylistParserFromRaws(String genreRaw, String playlistRaw)
    {
	playlistQueueItems.clear();
	GenreParser gp = new GenreParser();
	if((genreRaw != null) && (!genreRaw.isEmpty())) gp.parseString(genreRaw, "|");
	GenreParser gpt = new GenreParser();
	if((playlistRaw != null) && (!playlistRaw.isEmpty())) gpt.parseString(playlistRaw, "|");
	if(gpt.getItems().size() > 0) gp.getItems().addAll(gpt.getItems());
	Collections.sort(gp.getItems());
	
	if(genres != null)
	{
	    for(String ttl : gp.getItems())
	    {
		for(GenreSection gs : genres.values())
		{
		    if((gs.getGenreOrPlaylist().getTitle().equals(ttl.toUpperCase()))
			|| (gs.getGenreOrPlaylist().getTitle().equals(ttl.toUpperCase() + ".bpl")))
		    {
			gs.getGenreOrPlaylist().setSelected(true);
			gs.setSelected(true);
			addAllSongsFromGenreToPQ(gs, true);
			genreSelectionOrder.add(gs.getGenreOrPlaylist().getSoundSource().getFile().getName().toUpperCase());
			break;
		    }
		}
	    }
	}
    }
    
    /**
     * Sets the selected flags of genre sections named in a pipe-separated string; the queue and
     * genreSelectionOrder are not changed.
     */
    public void createGenreParserFromRaw(String raw)
    {
	GenreParser gp = new GenreParser();
	gp.parseString(raw, "|");
	if(genres != null)
	{
	    for(String ttl : gp.getItems())
	    {
		for(GenreSection gs : genres.values())
		{
		    if((gs.isGenre()) && (gs.getGenreOrPlaylist().getTitle().equals(ttl.toUpperCase())))
		    {
			gs.getGenreOrPlaylist().setSelected(true);
			gs.setSelected(true);
			break;
		    }
		}
	    }
	}
    }
    
    /**
     * Does the same for playlist sections, also accepting the title with ".bpl" appended. The
     * queue and selection order are not changed.
     */
    public void createPlaylistParserFromRaw(String raw)
    {
	GenreParser gp = new GenreParser();
	gp.parseString(raw, "|");
	if(genres != null)
	{
	    for(String ttl : gp.getItems())
	    {
		for(GenreSection gs : genres.values())
		{
		    if((gs.isPlaylist()) && ((gs.getGenreOrPlaylist().getTitle().equals(ttl.toUpperCase()))
			|| (gs.getGenreOrPlaylist().getTitle().equals(ttl.toUpperCase() + ".bpl"))))
		    {
			gs.getGenreOrPlaylist().setSelected(true);
			gs.setSelected(true);
			break;
		    }
		}
	    }
	}
    }
    
    /**
     * Collects titles of selected genre sections through GenreParser.smartAdd, in the map's
     * iteration order.
     */
    public ArrayList<String> createGenreParserArray()
    {
	GenreParser gp = new GenreParser();
	if(genres != null)
	{
	    for(GenreSection gs : genres.values())
	    {
		if((gs.isGenre()) && gs.isSelected())
		{
		    gp.smartAdd(gs.getGenreOrPlaylist().getTitle());
		}
	    }
	}
	
	return gp.getItems();
    }
    
    /**
     * Builds the pipe-joined form of the same titles, which createGenreParserFromRaw reads back.
     */
    public String createGenreParserRaw()
    {
	GenreParser gp = new GenreParser();
	if(genres != null)
	{
	    for(GenreSection gs : genres.values())
	    {
		if((gs.isGenre()) && gs.isSelected())
		{
		    gp.smartAdd(gs.getGenreOrPlaylist().getTitle());
		}
	    }
	}
	return gp.toRaw("|");
    }
    
    public ArrayList<String> createPlaylistParserArray()
    {
	GenreParser gp = new GenreParser();
	if(genres != null)
	{
	    for(GenreSection gs : genres.values())
	    {
		if((gs.isPlaylist()) && gs.isSelected())
		{
		    gp.smartAdd(gs.getGenreOrPlaylist().getTitle());
		}
	    }
	}
	
	return gp.getItems();
    }
    
    /**
     * Builds the pipe-joined titles of selected playlist sections, which
     * createPlaylistParserFromRaw reads back.
     */
    public String createPlaylistParserRaw()
    {
	GenreParser gp = new GenreParser();
	if(genres != null)
	{
	    for(GenreSection gs : genres.values())
	    {
		if((gs.isPlaylist()) && gs.isSelected())
		{
		    gp.smartAdd(gs.getGenreOrPlaylist().getTitle());
		}
	    }
	}
	return gp.toRaw("|");
    }
    
    /**
     * Returns true only when fl was unknown and a new section was created for it. A known file has
     * its section re-read and returns false.
     */
    public boolean updateGenreOrPlaylist(File fl)
    {
	boolean rez = false;
	if((genres == null) || (fl == null)) return rez;
	
	GenreSection gs = genres.get(fl.getName().toUpperCase());
	if(gs == null) 
	{
	    addGenreOrPlaylist(fl);
	    return true;
	}
	else
	{
	    gs.reReadStructure();
	}
	
	return rez;
    }
    
    /**
     * The map is static, so this clears downloaded entries for every room.
     */
    public void clearDownloadedFiles()
    {
        downloadedFiles.clear();
    }
    
    /**
     * Empties this room's queue and the downloaded map shared by all rooms; section selections are
     * not changed.
     */
    public void CLRPressed()
    {
	playlistQueueItems.clear();
        downloadedFiles.clear();
    }
    
    /**
     * Clears both selected flags on every section, then empties the queue and the selection order.
     */
    public void clearAllGenreSelections()
    {
	if(genres != null)
	{
	    for(GenreSection gs : genres.values())
	    {
		gs.getGenreOrPlaylist().setSelected(false);
		gs.setSelected(false);
	    }
	    
	    playlistQueueItems.clear();
	    genreSelectionOrder.clear();
	}
    }
    
    /**
     * The upper-cased file name serves as both the map key and the entry in genreSelectionOrder.
     * Selecting appends that name once, re-reads the section first if it has no songs, then adds
     * its songs shuffled. Deselecting removes the name and the section's songs that no other
     * selected section holds.
     */
    public void setGenreSelection(File fl, boolean status, boolean rated, String who)
    {
	System.err.println("Genre selection by: " + who + " state: " + Boolean.toString(status));
	if((genres == null) || (fl == null)) return;
	
	GenreSection gs = genres.get(fl.getName().toUpperCase());
	if(gs != null) 
	{
	    boolean state = status;
	    gs.getGenreOrPlaylist().setSelected(state);
	    gs.setSelected(state);
	    String title = fl.getName().toUpperCase();
	    if(state)
	    {
		if(!genreSelectionOrder.contains(title)) genreSelectionOrder.add(title);
		if(gs.getSongs(false).isEmpty()) gs.reReadStructure();
		addAllSongsFromGenreToPQ(gs, true);
	    }
	    else
	    {
		genreSelectionOrder.remove(title);
		removeAllSongsOfGenreFromPQ(gs);
	    }
	}
    }
    
    /**
     * Sections are cleared one by one in map order, so a song shared by two sections is kept while
     * the first is processed and removed with the last. Only the section's own flag is cleared,
     * not its item's flag.
     */
    public void deselectAll()
    {
	if(genres != null)
	{
	    for(GenreSection gs : genres.values())
	    {
		if(gs != null)
		{
		    gs.setSelected(false);
		    removeAllSongsOfGenreFromPQ(gs);
		}
	    }
	    genreSelectionOrder.clear(); // the library follows the deselection
	}
    }
    
    public void updateCounter(File fl)
    {
	if((genres == null) || (fl == null)) return;
	
	GenreSection gs = genres.get(fl.getName().toUpperCase());
	if(gs != null) gs.reReadCounter();
    }
    
    /**
     * Returns null for a null file or one with no section; otherwise returns that section's songs.
     */
    public ArrayList<JaSongItem> getGenreOrPlaylistSongs(File fl, boolean rated)
    {
	if((genres == null) || (fl == null)) return null;
	
	GenreSection gs = genres.get(fl.getName().toUpperCase());
	if(gs != null) return gs.getSongs(rated);
	
	return null;
    }
    
    /**
     * The item stands for a section: its file name selects the section.
     */
    public ArrayList<JaSongItem> getGenreOrPlaylistSongs(JaSongItem fl, boolean rated)
    {
	if((genres == null) || (fl == null) || (fl.getSoundSource().getFile() == null)) return null;
	
	GenreSection gs = genres.get(fl.getSoundSource().getFile().getName().toUpperCase());
	if(gs != null) return gs.getSongs(rated);
	
	return null;
    }
    
    /**
     * Concatenates the songs of selected sections in selection order. Each section is sorted
     * first, which changes the section itself.
     */
    public ArrayList<JaSongItem> getSelectedGenreOrPlaylistSongs(boolean rated)
    {
	ArrayList<JaSongItem> rez = new ArrayList<>();
	if(genres != null)
	{
	    for(String genreTitle : genreSelectionOrder)
	    {
		GenreSection gs = genres.get(genreTitle);
		if(gs != null)
		{
		    gs.Sort();
		    rez.addAll(gs.getSongs(rated));
		}
	    }
	}
	
	return rez;
    }
    
    /**
     * Returns the first section item whose file, from asFile, equals fl, or null.
     */
    public JaSongItem getGenreItemOfFile(File fl)
    {
	if(genres != null)
	{
	    for(GenreSection gs : genres.values())
	    {
		JaSongItem jsi = gs.getGenreOrPlaylist();
		if((jsi != null) && (jsi.getSoundSource() != null) && (fl != null) && (jsi.getSoundSource().asFile().equals(fl))) return jsi;
	    }
	}

	return null;
    }
    
    public ArrayList<JaSongItem> getGenresList()
    {
	ArrayList<JaSongItem> rez = new ArrayList<>();
	if(genres != null)
	{
	    for(GenreSection gs : genres.values())
	    {
		if((gs != null) && (gs.isGenre())) rez.add(gs.getGenreOrPlaylist());
	    }
	}

	Collections.sort(rez);
	return rez;
    }
    
    /**
     * Concatenates in the map's iteration order, unsorted; a song held by two selected sections
     * appears twice.
     */
    public ArrayList<JaSongItem> getSelectedGenresSongsList()
    {
	ArrayList<JaSongItem> rez = new ArrayList<>();
	if(genres != null)
	{
	    for(GenreSection gs : genres.values())
	    {
		if((gs != null) && (gs.isSelected())) rez.addAll(gs.getSongs(false));
	    }
	}

	return rez;
    }
    
    public ArrayList<JaSongItem> getSelectedGenresLocalSongsList()
    {
	ArrayList<JaSongItem> rez = new ArrayList<>();
	if(genres != null)
	{
	    for(GenreSection gs : genres.values())
	    {
		if((gs != null) && (gs.isSelected())) rez.addAll(gs.getLocalSongs(false));
	    }
	}

	return rez;
    }
    
    public ArrayList<JaSongItem> getSelectedGenresList()
    {
	ArrayList<JaSongItem> rez = new ArrayList<>();
	if(genres != null)
	{
	    for(GenreSection gs : genres.values())
	    {
		if((gs != null) && (gs.isSelected())) rez.add(gs.getGenreOrPlaylist());
	    }
	}

	Collections.sort(rez);
	return rez;
    }
    
    /**
     * Returns the item flag of the first section whose file equals fl; false when none matches.
     */
    public boolean isGenreOrPlaylistSelected(File fl)
    {
	if(genres != null)
	{
	    for(GenreSection gs : genres.values())
	    {
		if((gs != null) && (gs.getGenreOrPlaylist().getSoundSource().getFile().equals(fl))) return gs.getGenreOrPlaylist().isSelected();
	    }
	}

	return false;
    }
    
    /**
     * Builds a PlaylistObject from each playlist file on every call and keeps only those reporting
     * isPrivate, sorted.
     */
    public ArrayList<JaSongItem> getOwnPlaylistsList()
    {
	ArrayList<JaSongItem> rez = new ArrayList<>();
	if(genres != null)
	{
	    for(GenreSection gs : genres.values())
	    {
		if((gs != null) && (gs.isPlaylist()))
		{
		    PlaylistObject po = new PlaylistObject(gs.getGenreOrPlaylist().getSoundSource().getFile());
		    if(po.isPrivate()) rez.add(gs.getGenreOrPlaylist());
		}
	    }
	}

	Collections.sort(rez);
	return rez;
    }
    
    public ArrayList<JaSongItem> getPlaylistsList()
    {
	ArrayList<JaSongItem> rez = new ArrayList<>();
	if(genres != null)
	{
	    for(GenreSection gs : genres.values())
	    {
		if((gs != null) && (gs.isPlaylist()) && (!gs.isHidden()))
		{
		    rez.add(gs.getGenreOrPlaylist());
		}
	    }
	}

	Collections.sort(rez);
	return rez;
    }
    
    /**
     * Does nothing if a section with the same upper-cased name exists; the new section is neither
     * selected nor added to the queue.
     */
    public void addGenreOrPlaylist(File fl)
    {
	if(!hasGenreOrPlaylist(fl)) genres.put(fl.getName().toUpperCase(), new GenreSection(_room, fl));
    }
    
    /**
     * Drops the section and returns its item, or null if none exists. The schedule check runs
     * before removal, so a playlist used by schedules is also removed from them, and the scheduler
     * restarts when it is on. The name leaves genreSelectionOrder only when the section is not
     * selected.
     */
    public JaSongItem removeGenreOrPlaylist(File fl)
    {
	if(fl == null) return null;
	
	if((genres != null) && (hasGenreOrPlaylist(fl)))
	{
	    GenreSection gs = genres.get(fl.getName().toUpperCase());
	    if(gs != null)
	    {
		boolean toRefreshSchedulesManager = false;
		if(gs.isPlaylist()) toRefreshSchedulesManager = Main.appConfig.isPlaylistUsedInSchedules(fl.getName());
		
		genres.remove(fl.getName().toUpperCase());
		if(!gs.isSelected()) 
		{
		    genreSelectionOrder.remove(fl.getName().toUpperCase());
		    genreSelectionOrder.trimToSize();
		}
		if(toRefreshSchedulesManager)
		{
		    Main.appConfig.removePlaylistFromSchedules(fl.getName());
		    if(Main.appConfig.isSchedulerOn()) Main.schedulesManager.restart();
		}
		return gs.getGenreOrPlaylist();
	    }
	}
	
	return null;
    }
    
    /**
     * Downloads streamed sources to local files and points every affected playlist at the new
     * files. It first collects each section holding any of the sources. A returned section's
     * structure has already been re-read, so callers can refresh it.
     */
    public ArrayList<GenreSection> downloadSongsToGenreOrPlaylist(ArrayList<SoundSource> sss, SoundSource gnrpl)
    {
	ArrayList<GenreSection> rez = new ArrayList<>();
	if(gnrpl == null || gnrpl.getFile() == null || !gnrpl.getFile().exists()) return rez;
	GenreSection gs = genres.get(gnrpl.getFile().getName().toUpperCase());
	
	if(genres != null)
	{
	    for(GenreSection gsi : genres.values())
	    {
		if(gsi == null || gsi.getGenreOrPlaylist() == null || gsi.getGenreOrPlaylist().getSoundSource() == null) continue;
		
		for(int i = 0; i < sss.size(); i++)
		{
		    if(gsi.hasSoundSource(sss.get(i)))
		    {
			rez.add(gsi);
			break;
		    }
		}
	    }
	}
	
	PlaylistObject tmppo = new PlaylistObject();
	for(SoundSource ss : sss)
	{
	    File dest;
	    if(gnrpl.getFile().isDirectory())
	    {
		// For a folder target, the file goes into that folder under its upper-cased name. The
		// isInsideFolder check skips any name that resolves outside the folder.
		dest =  new File(gnrpl.getFile().getAbsolutePath() + File.separator + ss.getFileName().toUpperCase());
		if(!isInsideFolder(gnrpl.getFile(), dest)) continue;
	    }
	    else
	    {
		// For a playlist target, the path comes from the URL: "/x/music/Rock/My%20Song.mp3"
		// becomes "Rock/My Song.mp3" (7 is the length of "/music/"), which is then placed under
		// MUSIC_FOLDER.
		String path = ss.getUrl().getPath();
		path = path.replace("%20", " ");
		if(path.contains("/music/")) path = path.substring(path.indexOf("/music/") + 7);
		path = Main.MUSIC_FOLDER + "/" + path;
		path = path.replace("/", File.separator);
		dest = new File(path);
		if(!isInsideFolder(new File((Main.MUSIC_FOLDER + "/").replace("/", File.separator)), dest)) continue;
		Tools.tryCreateDir(dest.getParentFile().getAbsolutePath(), "RoomCacher - downloadSongsToGenreOrPlaylist", true);
	    }
	    if(tmppo.downloadSongToFile(ss, dest))
	    {
		if(!gnrpl.getFile().isDirectory())
		{
		    // The section named after the destination's parent folder receives the new file. The
		    // target playlist is rewritten to list the local file in place of the streamed source.
		    GenreSection tgs = genres.get(dest.getParentFile().getName().toUpperCase());
		    if(tgs != null)
		    {
			if(!rez.contains(tgs)) rez.add(tgs);
			
			tmppo = new PlaylistObject(gnrpl.getFile());
			tmppo.getSongs().remove(ss);
			tmppo.getSongs().add(new SoundSource(dest, null));
			tmppo.savePlaylist();
		    }
		}
		
		for(GenreSection tpo : rez)
		{
		    if(tpo.isPlaylist())
		    {
			// Every playlist section touched by this source has its matching entries switched from
			// URL to the downloaded file and saved. Every affected section is then re-read, and
			// refreshed in the genre list when this is the current room.
			tmppo = new PlaylistObject(tpo.getGenreOrPlaylist().getSoundSource().getFile());
			for(int i = 0; i < tmppo.getSongs().size(); i++)
			{
			    if(tmppo.getSongs().get(i).equals(ss))
			    {
				tmppo.getSongs().get(i).setUrl(null);
				tmppo.getSongs().get(i).setFile(dest);
			    }
			}
			tmppo.savePlaylist();
		    }
		    
		    tpo.reReadStructure();
		    if(_room.getID() == Main.currentRoomId) _room.genreList.refreshGenre(tpo.getGenreOrPlaylist().getSoundSource());
		}
	    }
	}
	gs.reReadStructure();
	if(!rez.contains(gs)) rez.add(gs);
        
        // A room that is not on screen gets one full reprocessing of its genre list.
        if(_room.getID() != Main.currentRoomId) _room.genreList.startProcessing("RoomCacher - replacePlaylist");
	
	return rez;
    }
    
    /**
     * Compares canonical paths, so "..", "." and symlinks are resolved first. The appended
     * separator makes "/music2/a" not count as inside "/music", and the length check rejects the
     * folder itself. An IOException yields false.
     */
    private static boolean isInsideFolder(File base, File target)
    {
	try
	{
	    String b = base.getCanonicalPath();
	    String t = target.getCanonicalPath();
	    if(!b.endsWith(File.separator)) b = b + File.separator;
	    return t.startsWith(b) && t.length() > b.length();
	}
	catch(IOException e)
	{
	    return false;
	}
    }
    
    /**
     * Re-reads each of this room's sections whose source equals a given section's source,
     * refreshing it on screen for the current room. An empty list does nothing.
     */
    public void updateGenreSections(ArrayList<GenreSection> gnrs)
    {
	if(gnrs.size() > 0)
	{
	    if(!genres.isEmpty())
	    {
		for(GenreSection gs : gnrs)
		{
		    for(GenreSection tgs : genres.values())
		    {
			if(tgs.getGenreOrPlaylist().getSoundSource().equals(gs.getGenreOrPlaylist().getSoundSource()))
			{
			    tgs.reReadStructure();
			    if(_room.getID() == Main.currentRoomId) _room.genreList.refreshGenre(tgs.getGenreOrPlaylist().getSoundSource());
			    break;
			}
		    }
		}
	    }

	    if(_room.getID() != Main.currentRoomId) _room.genreList.startProcessing("RoomCacher - replacePlaylist");
	}
    }
    
    /**
     * Adds sources to a genre or playlist. A local file missing from the section is copied into a
     * genre folder under its upper-cased name and added only if the copy succeeds. In a playlist
     * it is appended and the file saved. Streamed sources go only into playlists. Nothing happens
     * when no section matches.
     */
    public void addSongsToGenreOrPlaylist(ArrayList<SoundSource> sss, SoundSource gnrpl)
    {
	if((gnrpl == null) || (gnrpl.getFile() == null) || (!gnrpl.getFile().exists())) return;
	
	GenreSection gs = genres.get(gnrpl.getFile().getName().toUpperCase());
	PlaylistObject po = null;
	if(gs != null)
	{
	    if(gs.isPlaylist()) po = new PlaylistObject(gs.getGenreOrPlaylist().getSoundSource().getFile());
	    
	    for(SoundSource ss : sss)
	    {
		if(ss == null) continue;
		
		if((ss.getFile() != null) && (ss.getFile().exists()))
		{
		    if(!gs.hasSoundSource(ss))
		    {
			if(gs.isGenre())
			{
			    File nfl = new File(gs.getGenreOrPlaylist().getSoundSource().getFile().getAbsolutePath() + File.separator + ss.getFile().getName().toUpperCase());
			    if(Tools.copyfile(ss.getFile().getAbsolutePath(), nfl.getAbsolutePath()))
			    {
				gs.addSong(nfl);
				gs.reReadStructure();
			    }
			}
			else if((gs.isPlaylist()) && (po != null))
			{
			    po.getSongs().add(ss);
			    po.savePlaylist();
			    gs.reReadStructure();
			}
		    }
		}
		else if(ss.isSourceStreamed() && gs.isPlaylist() && po != null)
		{
		    po.getSongs().add(ss);
		    po.savePlaylist();
		    gs.reReadStructure();
		}
		
	    }
	    refreshGenreSize(gnrpl);
	}
    }
    
    /**
     * Finds the genre-list entry equal to fl and re-reads its size. For the current room it
     * refreshes the open editor, falling back to the genre holder. It stops at the first match.
     */
    public void refreshGenreSize(SoundSource fl)
    {
	for(JaSongItem jsi : _room.genreList.getItems())
	{
	    if(!jsi.getSoundSource().equals(fl)) continue;
	    jsi.reReadGenreSize();
	    if(_room.getID() == Main.currentRoomId)
	    {
		if(!Main.jaMainForm.refreshEditorIfCase(fl)) Main.jaMainForm.refreshGenreHolder();
	    }
	    break;
	}
    }
    
    /**
     * Creates a section from the song's parent folder, keyed by the title rather than the folder
     * name, when the title is unknown. Otherwise it adds the file if the section lacks it. Returns
     * true when a section or song was added.
     */
    public boolean addSongToGenreOrPlaylist(String title, File fl)
    {
	boolean rez = false;
	if((genres == null) ||  (fl == null) || (title.isEmpty())) return rez;
	
	if(!hasGenreOrPlaylist(title.toUpperCase()))
	{
	    File parent = fl.getParentFile();
	    genres.put(title.toUpperCase(), new GenreSection(_room, parent));
	    rez = true;
	}
	else
	{
	    GenreSection gs = genres.get(title.toUpperCase());
	    if(gs != null)
	    {
		JaSongItem jsi = gs.getSong(fl);
		if(jsi == null)
		{
		    gs.addSong(fl);
                    gs.reReadCounter();
		    rez = true;
		}
	    }
	}
	genres.get(title.toUpperCase()).reReadCounter();

	return rez;
    }
    
    /**
     * Removes the song from the section named after its parent folder. If the parent is not a
     * directory, or no section has that name, every section is asked. The song is then removed
     * from the queue and the downloaded map.
     */
    public void removeSong(File fl)
    {
	if(genres == null) return;
	
	File parent = fl.getParentFile();
        if(parent != null)
        {
            if(parent.isDirectory())
            {
                GenreSection gs = genres.get(parent.getName().toUpperCase());
                if(gs != null) 
                {
                    gs.removeSong(fl);
                    gs.reReadCounter();
                }
                else
                {
                    for(GenreSection gns : genres.values()) gns.removeSong(fl);
                }
            }
            else for(GenreSection gs : genres.values()) gs.removeSong(fl);
        }
        else for(GenreSection gs : genres.values()) gs.removeSong(fl);
	
	removeSongItem(fl);
    }
    
    /**
     * Gathers keyword matches from every section, in map order.
     */
    public ArrayList<JaSongItem> getSongs(String keyword, boolean rated)
    {
	ArrayList<JaSongItem> rez = new ArrayList<>();
	if(genres != null)
	{
	    for(GenreSection gs : genres.values())
	    {
		rez.addAll(gs.getSongs(keyword, rated, true));
	    }
	}

	return rez;
    }
    
    /**
     * Returns the live values view of the map, so later loads and removals show through it.
     */
    public Collection<GenreSection> getAllData()
    {
	return genres.values();
    }
    
    public boolean hasGenreOrPlaylist(String genre)
    {
	if(genres != null) return genres.containsKey(genre.toUpperCase());

	return false;
    }
    
    public boolean hasGenreOrPlaylist(File genre)
    {
	if(genres != null) return genres.containsKey(genre.getName().toUpperCase());

	return false;
    }
    
    /**
     * When the parent is an existing directory, only the section with that folder's name is
     * checked, and null is returned if it is absent. Otherwise every section is searched and the
     * first hit wins.
     */
    public JaSongItem getSong(SoundSource ss)
    {
	if(ss == null) return null;
	
	File parent = ss.asFile().getParentFile();
        if(parent != null)
        {
            if(parent.isDirectory())
            {
                GenreSection gs = genres.get(parent.getName().toUpperCase());
                if(gs != null) return gs.getSong(ss);
            }
            else for(GenreSection gs : genres.values())
            {
                JaSongItem jsi = gs.getSong(ss);
                if(jsi != null) return jsi;
            }
        }
        else for(GenreSection gs : genres.values())
        {
            JaSongItem jsi = gs.getSong(ss);
            if(jsi != null) return jsi;
        }
	
	return null;
    }
    
    /**
     * Looks a file up the same way as the SoundSource variant: by its folder's section when the
     * folder exists, otherwise in every section.
     */
    public JaSongItem getSong(File fl)
    {
	if(fl == null) return null;
	
	File parent = fl.getParentFile();
        if(parent != null)
        {
            if(parent.isDirectory())
            {
                GenreSection gs = genres.get(parent.getName().toUpperCase());
                if(gs != null) return gs.getSong(fl);
            }
            else for(GenreSection gs : genres.values())
            {
                JaSongItem jsi = gs.getSong(fl);
                if(jsi != null) return jsi;
            }
        }
        else for(GenreSection gs : genres.values())
        {
            JaSongItem jsi = gs.getSong(fl);
            if(jsi != null) return jsi;
        }
	
	return null;
    }
    
    /**
     * Returns an empty array when no section has that name.
     */
    public JaSongItem[] getGenreSongs(String genre, boolean rated)
    {
	ArrayList<JaSongItem> rez = new ArrayList<>();
	GenreSection gs = genres.get(genre.toUpperCase());
	if(gs != null) rez = gs.getSongs(rated);
	return rez.toArray(new JaSongItem[0]);
    }
    
    /**
     * One JSON element per section, in the map's iteration order.
     */
    public JSONArray getJSONArray()
    {
	JSONArray jsa = new JSONArray();
	if(genres != null)
	{
	    for(GenreSection gs : genres.values())
	    {
                jsa.put(gs.getJSON());
	    }
	}
	return jsa;
    }
    
    /**
     * Recreates the image of the first section whose item source equals ss.
     */
    public void recreateImageForGenre(SoundSource ss)
    {
	if(genres != null)
	{
	    for(GenreSection gs : genres.values())
	    {
		if(gs.getGenreOrPlaylist().getSoundSource().equals(ss)) 
		{
                    gs.reCreateImage();
                    break;
                }
	    }
	}
    }
}
