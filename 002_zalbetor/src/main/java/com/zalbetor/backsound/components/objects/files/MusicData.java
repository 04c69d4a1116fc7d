/*
 * Keeps an index of the local .mpb song files found one level deep inside the genre folders of the
 * music folder. It also keeps one RoomCacher per room and forwards most per-room queries and edits
 * to the cacher whose room ID matches. The constructor calls preLoadData. If the image folder
 * already holds enough files it scans at once; otherwise it asks the server for genre and top
 * images, and gotResult runs the scan when the reply comes. toContinue is set true only at the end
 * of init, so callers can poll isToContinue to learn when the first scan is done. Deletions work
 * through the search map, every cacher, the files on disk and then the room UI lists.
 */
package com.zalbetor.backsound.components.objects.files;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.lists.JaSongItem;
import com.zalbetor.backsound.components.network.JSONQueueItem;
import com.zalbetor.backsound.components.network.NetQueue;
import com.zalbetor.backsound.components.network.NetQueueListener;
import com.zalbetor.backsound.components.objects.JaRoomInstance;
import com.zalbetor.backsound.components.objects.PlaylistObject;
import com.zalbetor.backsound.components.objects.SoundSource;
import com.zalbetor.backsound.components.objects.configs.RoomConfig;
import com.zalbetor.backsound.components.objects.graphics.JaLoadingBar;
import com.zalbetor.backsound.components.objects.properties.PropertyList;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

public class MusicData implements NetQueueListener{
	/**
	 * Index of local song files. It is cleared and refilled by init, extended by addSongToGenre
	 * and refreshGenreOfSong, and pruned by the delete methods.
	 */
	private final SearchMap map;
	//All rooms caches for music
	private final ArrayList<RoomCacher> roomsCachers;
	/**
	 * Server entries whose "type" is "genre". getGenreURI looks them up by name, ignoring case.
	 */
	private final ArrayList<JSONObject> genresImages;
	/**
	 * Server entries for tops. getTopURI and isTitleATop read them.
	 */
	private final ArrayList<JSONObject> topsImages;
	/**
	 * False from preLoadData until init finishes a scan, so it reports whether the first scan is
	 * done.
	 */
	private boolean toContinue;

	public MusicData(){
		Main.setStatus(22, "Creating cache...");
		map = new SearchMap();
		roomsCachers = new ArrayList<RoomCacher>();
		genresImages = new ArrayList<JSONObject>();
		topsImages = new ArrayList<JSONObject>();
		preLoadData();

	}

	/**
	 * Moves the loader status up by one step but keeps it below limit_to. For example, with status
	 * 41 and limit 42, cval becomes 42, is not below the limit, and drops back to 41. A long scan
	 * therefore stalls just under the value set after it.
	 */
	private void addStatusToLoader(int limit_to, String msg){
		int cval = Main.getStatusValue()  + 1;
		if (cval >= limit_to) cval--;
		Main.setStatus(cval, msg);
	}

	/**
	 * Rescans the music folder first, then rebuilds one cacher per room. The new cachers are built
	 * after the search map is up to date.
	 */
	public void recreateCaches(boolean withRefreshGenres){
		init();
		roomsCachers.clear();
		if (Main.jaRoomInstances != null){
			for (JaRoomInstance jri : Main.jaRoomInstances){
				createRoomCache(jri);
				if (withRefreshGenres)
					jri.genreList.startProcessing("MusicData - recreateCaches");
			}
		}
	}

	/**
	 * The map is cleared before scanning, so files that have vanished from disk drop out of the
	 * index.
	 */
	private void init(){
		map.clear();
		Main.setStatus(24, "Scanning music folder...");

		File musicFolder = new File(Main.MUSIC_FOLDER);

		if (musicFolder.exists() && musicFolder.isDirectory()){
			// listFiles is called only for the filter's side effects: the inner filter adds each
			// matching file to the map, and the returned arrays are discarded.
			musicFolder.listFiles(new FileFilter() {

				@Override
				public boolean accept(File pathname) {
					//First level - genres
					boolean st = pathname.exists() && pathname.isDirectory();
					if (st){
						pathname.listFiles(new FileFilter() {

							@Override
							public boolean accept(File pathname) {
								//Second level - genre files
								boolean ext = pathname.isFile() && (pathname.getName().toUpperCase().lastIndexOf(".MPB") == (pathname.getName().length() - 4));
								if (ext){
									addStatusToLoader(42, "Scanning music folder...");
									map.addFile(pathname);
								}
								return ext;
							}
						});
					}
					return st;
				}
			});

		}

		// toContinue is raised only here, after the genre folders have been walked.
		Main.setStatus(43, "Scanning playlists...");
		toContinue = true;
	}

	/**
	 * Collects the .bpl files that sit directly in the playlists folder. If that path is not a
	 * directory, listFiles returns null, and so does this method.
	 */
	public File[] getAllPlaylistsFromCache(){
		File[] rez = (new File(Main.PLAYLISTS_FOLDER)).listFiles(new FileFilter() {			
			public boolean accept(File pathname) {
				return (pathname != null && pathname.isFile() && pathname.getName().toUpperCase().
						lastIndexOf((".bpl").toUpperCase()) == (pathname.getName().length() - 4));
			} 
		});
		return rez;
	}

	/**
	 * Every subdirectory of the music folder is a genre. The result is null when the music folder
	 * is not a directory.
	 */
	public File[] getAllGenresFromCache(){
		File[] rez = (new File(Main.MUSIC_FOLDER)).listFiles(new FileFilter() {			
			public boolean accept(File pathname) {
				return ( pathname.exists() && pathname.isDirectory());
			} 
		});
		return rez;
	}

	/**
	 * Parses the playlist file with PlaylistObject and returns its songs as an array. Returns null
	 * when the file is null, missing or not a regular file.
	 */
	public SoundSource[] getSongsFromCacheOfPlaylist(File fl){
		if (fl != null && fl.exists() && fl.isFile()){
			PlaylistObject po = new PlaylistObject(fl);
			return po.getSongs().toArray(new SoundSource[0]);
		}else return null;
	}

	/**
	 * Lists the .mpb files directly inside one genre folder, using the same suffix test as init.
	 * Returns null for anything that is not an existing directory.
	 */
	public File[] getFilesFromCacheOfGenre(File fl){
		if (fl != null && fl.exists() && fl.isDirectory()){
			File[] rez = fl.listFiles(new FileFilter() {			
				public boolean accept(File pathname) {
					return ( pathname.isFile() && pathname.getName().toUpperCase().
							lastIndexOf(".MPB") == (pathname.getName().length() - 4));
				} 
			});
			return rez;
		}
		return null;
	}

	/**
	 * Every room's cacher re-reads the playlist, but only when it is an existing regular file.
	 */
	public void updatePlaylist(File playlist){
		if (playlist != null && playlist.isFile() && playlist.exists()){
			for(RoomCacher rc : roomsCachers) rc.updateGenreOrPlaylist(playlist);
		}
	}

	/**
	 * Compares the number of genre folders with the number of regular files in the image folder.
	 * For example, 5 genres and 5 images give true, and 5 genres with 4 images give false. It is
	 * also false when there are no genre folders or no image folder, which sends preLoadData to
	 * the server.
	 */
	private static boolean areEnoughGenreImages(){
		File musicFolder = new File(Main.MUSIC_FOLDER);
		File imageFolder = new File(Main.IMAGE_FOLDER);
		if (musicFolder.exists() && musicFolder.isDirectory()){
			File[] datas = musicFolder.listFiles(new FileFilter(){
				public boolean accept(File pathname) {
					return (pathname.exists() && pathname.isDirectory());
				}
			});
			if (datas != null && datas.length > 0){
				int maxGenres = datas.length;
				if (imageFolder.exists() && imageFolder.isDirectory()){
					File[] imgs = imageFolder.listFiles(new FileFilter(){

						public boolean accept(File pathname) {
							return (pathname.exists() && pathname.isFile());
						}

					});
					if (imgs != null)
						return (imgs.length >= maxGenres);
				}
			}
		}
		return false;
	}

	private void preLoadData(){
		// Reset before anything else, so isToContinue reads false until one of the init calls
		// finishes.
		toContinue = false;		
		Main.setStatus(23, "Creating cache...");

		if (areEnoughGenreImages()) init();
		else{
			// If there aren't enough genre images created, then get them
			//Getting genre images
			JSONObject json = new JSONObject();
			//Getting tops too
			JSONQueueItem dts = new JSONQueueItem(json, this, "tops/get_images");
			// This object is passed as the listener, so the scan is deferred until gotResult
			// receives the reply.
			Main.SendServerCommand(dts);

		}

	}

	public boolean isToContinue(){
		return toContinue;
	}

	/**
	 * Returns the first top whose name matches, ignoring case. Its "icon" is preferred over its
	 * "image", and the result is null if neither key is present or no top matches.
	 */
	public String getTopURI(String genre){
		String rez = null;
		if (genre != null && topsImages != null)
			for(int i=0;i<topsImages.size();i++){
				if (topsImages.get(i).getString("name").equalsIgnoreCase(genre)){
					if (topsImages.get(i).has("icon")) rez = topsImages.get(i).getString("icon");
					else if (topsImages.get(i).has("image")) rez = topsImages.get(i).getString("image");
					break;
				}
			}
		return rez;
	}

	/**
	 * Returns the "image" of the first genre entry whose name matches, ignoring case, or null.
	 */
	public String getGenreURI(String genre){
		String rez = null;
		if (genre != null && genresImages != null)
			for(int i=0;i<genresImages.size();i++){
				if (genresImages.get(i).getString("name").equalsIgnoreCase(genre)){
					rez = genresImages.get(i).getString("image");
					break;
				}
			}
		return rez;
	}

	/**
	 * Any existing cacher for the same room is removed first, so calling this again for a room
	 * replaces its cacher instead of adding a second one.
	 */
	public void createRoomCache(JaRoomInstance jri){
		RoomCacher rcd = new RoomCacher(jri);
		if (roomsCachers != null){
			removeRoomCache(jri);
			roomsCachers.add(rcd);
		}
	}

	public void removeRoomCache(JaRoomInstance jri){
		// Drops every cacher whose room ID equals the room's ID.
		roomsCachers.removeIf(r -> r.getRoomID() == jri.getID());
	}

	/**
	 * Only the first cacher with the room's ID is asked. Returns null when no cacher matches.
	 */
	public ArrayList<JaSongItem> getAllSongsFromSelectedGenres(JaRoomInstance jri){
		if (roomsCachers != null)
			for(RoomCacher r : roomsCachers)
				if (r.getRoomID() == jri.getID()) return r.getSelectedGenresSongsList();
		return null;
	}

	public ArrayList<JaSongItem> getAllLocalSongsFromSelectedGenres(JaRoomInstance jri){
		if (roomsCachers != null)
			for(RoomCacher r : roomsCachers)
				if (r.getRoomID() == jri.getID()) return r.getSelectedGenresLocalSongsList();
		return null;
	}

	public File[] getAllFilesAsArray(){
		if (map != null) return map.popAllFiles();
		else return null;
	}

	/**
	 * Sorts a copy of the index newest first by lastModified, and treats null entries as time 0,
	 * so they sort last. It then takes up to max files that still exist. For example, mtimes 300,
	 * 100 and 200 with max 2 give the files with 300 and 200. A max of zero or less gives an empty
	 * list, never null.
	 */
	public ArrayList<File> getNewestOfflineSongs(int max){
		ArrayList<File> result = new ArrayList<File>();
		if (map != null && max > 0){
			File[] all = map.popAllFiles();
			if (all != null && all.length != 0){
				Arrays.sort(all, new Comparator<File>(){
					public int compare(File a, File b) {
						long la = (a == null ? 0 : a.lastModified());
						long lb = (b == null ? 0 : b.lastModified());
						if (lb > la) return 1;
						else if (lb < la) return -1;
						else return 0;
					}

				});
				for(int i=0;i<all.length && result.size() < max;i++){
					File f = all[i];
					if ( f != null && f.exists()) result.add(f);
				}
			}
		}
		return result;
	}

	/**
	 * Each cacher swaps oldf for newf in its own data. Nothing on disk changes here.
	 */
	public void replacePlaylist(File oldf, File newf){
		for(RoomCacher rcd : roomsCachers)
			rcd.replacePlaylist(oldf, newf);
	}

	public void removeAGenreOrPlaylist(File fl){
		if (fl != null && fl.exists()){
			if (fl.isDirectory()){

			}
		}
	}

	/**
	 * A streamed source is removed from each cacher's song items and streamed songs. A local one
	 * is removed from the search map and from each cacher's streamed songs only, and its file is
	 * not touched.
	 */
	public void removeAndDeleteSoundSource(SoundSource ss){
		if (ss == null) return;
		if (ss.isSourceStreamed()){
			for(RoomCacher rcd : roomsCachers){
				rcd.removeSongItem(ss);
				rcd.removeStreamedSong(ss);
			}
		}else{
			map.removeFile(ss.getFile());
			for(RoomCacher rcd : roomsCachers){
				rcd.removeStreamedSong(ss);
			}
		}

	}

	/**
	 * Only the first cacher with room ID rID is changed. The loop stops there.
	 */
	public void removeSongFromPQ(SoundSource ss, int rID){
		if (ss == null) return;
		for(RoomCacher rcd : roomsCachers)
			if (rcd.getRoomID() == rID){
				rcd.removeSongItem(ss);
				break;
			}
	}

	public void removeSongFromPQ(File fl, int rID){
		if (fl == null) return;
		for(RoomCacher rcd : roomsCachers)
			if (rcd.getRoomID() == rID){
				rcd.removeSongItem(fl);
				break;
			}
	}

	/**
	 * Returns the filtered queue of the first cacher for this room, or null if the room is null or
	 * has no cacher.
	 */
	public ArrayList<JaSongItem> getPQSongsFiltered(JaRoomInstance jri){
		if (jri == null) return null;
		for(RoomCacher rcd : roomsCachers) if (rcd.getRoomID() == jri.getID()) return rcd.getPQSongsFiltered();
		return null;
	}

	public ArrayList<JaSongItem> getPQSongs(JaRoomInstance jri){
		if (jri == null) return null;
		for(RoomCacher rcd : roomsCachers) if (rcd.getRoomID() == jri.getID()) return rcd.getPQSongs();
		return null;
	}

	public void removeStreamedSongTurnedIntoLocalFromPQ(SoundSource ss){
		if (ss == null) return;
		for(RoomCacher rcd : roomsCachers) rcd.removeStreamedSongTurnedIntoLocalFromPQ(ss);
	}

	/**
	 * The song is passed to every cacher whose room ID matches this room, not only the first.
	 */
	public void removeDownloadedFileIfPlayed(JaRoomInstance jri, SoundSource ss){
		if (jri == null || ss == null) return;
		for(RoomCacher rcd : roomsCachers) 
			if (rcd.getRoomID() == jri.getID())
				rcd.removeDownloadedFileIfPlayed(ss);
	}

	/**
	 * Returns an empty array rather than null when no cacher matches, so callers can iterate
	 * without a check.
	 */
	public JSONArray getAllRoomDataInJSON(int roomID){
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers){
				if (rcd.getRoomID() == roomID) return rcd.getJSONArray();
			}
		return new JSONArray();
	}

	public boolean isGenreOrPlaylistSelected(int roomID, File fl){
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers){
				if (rcd.getRoomID() == roomID) return rcd.isGenreOrPlaylistSelected(fl);
			}
		return false;
	}

	/**
	 * The result is null when there are no cachers and when no cacher matches.
	 */
	public ArrayList<JaSongItem> getSelectedGenres(int roomID){
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers){
				if (rcd.getRoomID() == roomID) return rcd.getSelectedGenresList();
			}
		else return null;
		return null;
	}

	public ArrayList<JaSongItem> getGenresList(int roomID){
		// A room whose config hides genre folders always gets null, even if its cacher holds
		// genres.
		if (!Main.appConfig.getRooms().get(roomID).isShowGenreDirs()) return null;
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers){
				if (rcd.getRoomID() == roomID) return rcd.getGenresList();
			}
		else return null;
		return null;
	}

	public ArrayList<JaSongItem> getOwnPlaylistsList(int roomID){
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers){
				if (rcd.getRoomID() == roomID) return rcd.getOwnPlaylistsList();
			}
		else return null;
		return null;
	}

	public ArrayList<JaSongItem> getPlaylistsList(int roomID){
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers){
				if (rcd.getRoomID() == roomID) return rcd.getPlaylistsList();
			}
		else return null;
		return null;
	}

	/**
	 * Refuses, returning false, when the target file already exists. Otherwise it writes the
	 * playlist's content under the new file, repoints every cacher, and only then deletes the old
	 * file, so the content is never held only in memory.
	 */
	public boolean renamePlaylist(File pll, File newPll){
		if (!newPll.exists()){
			PlaylistObject po = new PlaylistObject(pll);
			po.setSource(newPll);
			po.savePlaylist();
			// Clears the source after saving, so this PlaylistObject no longer refers to either
			// file.
			po.setSource(null);

			if (roomsCachers != null && roomsCachers.size() > 0)
				for(RoomCacher rcd : roomsCachers){
					rcd.replacePlaylist(pll, newPll);
				}
			pll.delete();
			return true;
		}else return false;
	}

	/**
	 * Each cacher is asked to add the file as a genre or playlist entry. addGenre makes the same
	 * call.
	 */
	public void addPlaylist(File fl){
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers){
				rcd.addGenreOrPlaylist(fl);
			}
	}

	/**
	 * Removes the entry from every cacher. The file on disk is left alone.
	 */
	public boolean removePlaylist(File fl){
		boolean rezz = false;
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers){
				rcd.removeGenreOrPlaylist(fl);
				
			}

		return rezz;
	}

	public void addGenre(File fl){
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers){
				rcd.addGenreOrPlaylist(fl);
			}
	}

	public void removeGenre(File fl){
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers){
				rcd.removeGenreOrPlaylist(fl);
			}
	}

	/**
	 * Only the first cacher with roomID builds its genre and playlist parsers from the config.
	 */
	public void createGenreAndPlaylistParsersFromRoomConfig(int roomID, RoomConfig roomcfg){
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers){
				if (rcd.getRoomID() == roomID){
					rcd.createGenreAndPlaylistParserFromConfig(roomcfg);
					break;
				}
			}
	}

	/**
	 * Same as above, but the parsers are built from the two raw strings.
	 */
	public void createGenreAndPlaylistParsersFromRaws(int roomID, String genreRaw, String playlistRaw){
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers){
				if (rcd.getRoomID() == roomID){
					rcd.createGenreAndPlaylistParserFromRaws(genreRaw, playlistRaw);
					break;
				}
			}
	}

	private void createGenreParserFromRaw(int roomID, String raw){
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers){
				if (rcd.getRoomID() == roomID){
					rcd.createGenreParserFromRaw(raw);
					break;
				}
			}
	}

	private void createPlaylistParserFromRaw(int roomID, String raw){
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers){
				if (rcd.getRoomID() == roomID){
					rcd.createPlaylistParserFromRaw(raw);
					break;
				}
			}
	}

	/**
	 * Returns the first matching cacher's genre parser list, or null when the room has no cacher.
	 * The three methods below follow the same pattern for the other parser forms.
	 */
	public ArrayList<String> createGenreParserArray(int roomID){
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers){
				if (rcd.getRoomID() == roomID){
					return rcd.createGenreParserArray();					
				}
			}
		return null;
	}

	public String createGenreParserRaw(int roomID){
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers){
				if (rcd.getRoomID() == roomID){
					return rcd.createGenreParserRaw();					
				}
			}
		return null;
	}

	public ArrayList<String> createPlaylistParserArray(int roomID){
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers){
				if (rcd.getRoomID() == roomID){
					return rcd.createPlaylistParserArray();					
				}
			}
		return null;
	}

	public String createPlaylistParserRaw(int roomID){
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers){
				if (rcd.getRoomID() == roomID){
					return rcd.createPlaylistParserRaw();					
				}
			}
		return null;
	}

	/**
	 * Clears the downloaded-file list of the first cacher for roomID only.
	 */
	public void clearAllDownloadedFilesCache(int roomID){
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers){
				if (rcd.getRoomID() == roomID){
					rcd.clearDownloadedFiles();
					break;
				}
			}
	}

	public void CLRPressed(int roomID){
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers){
				if (rcd.getRoomID() == roomID){
					rcd.CLRPressed();
					break;
				}
			}
	}

	public void clearAllGenreSelections(int roomID){
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers){
				if (rcd.getRoomID() == roomID){
					rcd.clearAllGenreSelections();
					break;
				}
			}
	}

	public void addDownloadedFile(int roomID, JaSongItem fl){
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers){
				if (rcd.getRoomID() == roomID){
					rcd.addDownloadedFile(fl);
					break;
				}
			}
	}

	/**
	 * Writes the cacher's toSortPQ field directly. It is read back by mustSortPQ.
	 */
	public void setSortPQ(int roomID, boolean st){
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers){
				if (rcd.getRoomID() == roomID){
					rcd.toSortPQ = st;
					break;
				}
			}
	}

	/**
	 * Defaults to true when the room has no cacher, so an unknown room is treated as needing a
	 * sort.
	 */
	public boolean mustSortPQ(int roomID){
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers){
				if (rcd.getRoomID() == roomID) return rcd.toSortPQ;
			}
		return true;
	}

	/**
	 * Marks the genre selected in the first matching cacher. The by string is passed through
	 * unchanged.
	 */
	public void selectGenre(int roomID, File fl, boolean rated, String by){
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers){
				if (rcd.getRoomID() == roomID){
					rcd.setGenreSelection(fl, true, rated, by);
					break;
				}
			}
	}

	/**
	 * Deselecting always passes false for rated.
	 */
	public void deselectGenre(int roomID, File fl, String by){
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers){
				if (rcd.getRoomID() == roomID){
					rcd.setGenreSelection(fl, false, false, by);
					break;
				}
			}
	}

	public void deselectAllGenres(int roomID){
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers){
				if (rcd.getRoomID() == roomID){
					rcd.deselectAll();
					break;
				}
			}
	}

	public void selectGenreOrPlaylist(File fl){
		if (fl == null) return;
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers){
			}
	}

	/**
	 * Re-registers a song after its genre may have changed. The file is always removed from the
	 * map and is added back only if its parent folder still exists.
	 */
	public void refreshGenreOfSong(File fl){
		if (fl == null) return;
		File genre = fl.getParentFile();
		map.removeFile(fl);
		if (genre.exists()){
			map.addFile(fl);
			if (roomsCachers != null && roomsCachers.size() > 0)
				for(RoomCacher rcd : roomsCachers){					
					// updateGenreOrPlaylist's result decides, below, whether the genre item is
					// pushed to the room lists.
					boolean torefr = rcd.updateGenreOrPlaylist(genre);
					// Only the first genre item whose file equals the folder re-reads its size and
					// streaming state.
					if (rcd.getGenresList() != null)
						for(JaSongItem j : rcd.getGenresList())
							if (j.getSoundSource().asFile().equals(genre)){
								j.reReadGenreSize();
								j.checkForStreaming();
								break;
							}
					// The item from this cacher is added to the genre list of every room that
					// shows genre folders, not only the cacher's own room.
					if (torefr && Main.jaRoomInstances != null){
						JaSongItem jsi = rcd.getGenreItemOfFile(genre);
						if (jsi != null)
							for(JaRoomInstance jri : Main.jaRoomInstances)
								if (Main.appConfig.getRooms().get(jri.getID()).isShowGenreDirs())
									jri.genreList.addItem(jsi, true);
					}
				}
		}else{
			if (roomsCachers != null && roomsCachers.size() > 0)
				for(RoomCacher rcd : roomsCachers){
					rcd.removeGenreOrPlaylist(fl);
					if (Main.jaRoomInstances != null){
						// Room IDs are used as indexes into Main.jaRoomInstances, so the range
						// check prevents an out-of-bounds get.
						if (rcd.getRoomID() >= 0 && rcd.getRoomID() < Main.jaRoomInstances.size()){
							JaSongItem jsi = rcd.getGenreItemOfFile(genre);
							if (jsi != null)
								Main.jaRoomInstances.get(rcd.getRoomID()).genreList.removeItem(jsi);
						}
					}
				}
		}
	}

	/**
	 * Concatenates each genre section's matching songs for the first cacher with rID, online songs
	 * included, so a song in two sections appears twice. Loader progress is i * 100 / sections.
	 * With 3 sections it reads 33, 66 and then 100.
	 */
	public ArrayList<JaSongItem> getSongs(int rID, String keyword, boolean rated, JaLoadingBar loader){
		ArrayList<JaSongItem> rezz = new ArrayList<JaSongItem>();
		for(RoomCacher rcd : roomsCachers)
			if (rcd.getRoomID() == rID){
				if (rcd.getAllData() != null && !rcd.getAllData().isEmpty()){
					int i = 0;
					ArrayList<JaSongItem> t;
					for(GenreSection genre : rcd.getAllData()){
						t = genre.getSongs(keyword, rated, true);
						if (t != null && !t.isEmpty()) rezz.addAll(t);
						i++;
						if (loader != null)
							loader.setValue((i * 100) / rcd.getAllData().size());
					}
				}
				break;
			}

		return rezz;
	}

	/**
	 * Like getSongs, but results pass through a HashSet, so duplicates by JaSongItem equality
	 * collapse and the list order follows the set, not the sections. includeOnline decides whether
	 * online songs are included.
	 */
	public ArrayList<JaSongItem> getDistinctSongs(int rID, String keyword, boolean rated, JaLoadingBar loader, boolean includeOnline){
		ArrayList<JaSongItem> rezz = new ArrayList<JaSongItem>();
		Set<JaSongItem> hs = new HashSet<JaSongItem>();
		for(RoomCacher rcd : roomsCachers)
			if (rcd.getRoomID() == rID){
				if (rcd.getAllData() != null && !rcd.getAllData().isEmpty()){
					int i = 0;
					ArrayList<JaSongItem> t;
					for(GenreSection genre : rcd.getAllData()){
						t = genre.getSongs(keyword, rated, includeOnline);
						if (t != null && !t.isEmpty()) hs.addAll(t);
						i++;
						if (loader != null)
							loader.setValue((i * 100) / rcd.getAllData().size());
					}
				}
				break;
			}
		rezz.addAll(hs);
		return rezz;
	}
	public JaSongItem[] getGenreSongs(int rID, String genre, boolean rated){
		for(RoomCacher rcd : roomsCachers)
			if (rcd.getRoomID() == rID){
				return rcd.getGenreSongs(genre, rated);
			}
		return null;
	}

	/**
	 * Each genre section of every cacher recounts its songs. removeSongFile relies on this after
	 * songs are removed.
	 */
	private void updatePlaylistsSize(){
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers){
				for(GenreSection gs : rcd.getAllData())
					gs.reReadCounter();
			}
	}

	public JaSongItem getSongItem(int rID, SoundSource ss){
		if (ss == null) return null;
		for(RoomCacher rcd : roomsCachers)
			if (rcd.getRoomID() == rID)
				return rcd.getSong(ss);
		return null;
	}

	public JaSongItem getSongItem(int rID, File song){
		if (song == null) return null;
		for(RoomCacher rcd : roomsCachers)
			if (rcd.getRoomID() == rID)
				return rcd.getSong(song);
		return null;
	}

	/**
	 * Returns true if at least one cacher accepted the song. The file goes into the search map
	 * either way.
	 */
	private boolean addSongToGenre(String genre, File song){
		boolean rez = false;
		for(RoomCacher rcd : roomsCachers){
			if (rcd.addSongToGenreOrPlaylist(genre, song)){
				if (!rez) rez = true;
			}
		}
		if (map != null) map.addFile(song);
		return rez;
	}

	public boolean addSongFile(File song){
		if (song == null) return false;
		// The genre is the name of the song's parent folder. For ".../Jazz/x.mpb" it is "Jazz".
		String genre = song.getParentFile().getName();
		return addSongToGenre(genre, song);
	}

	public void removeSongFile(File song){
		if (song == null) return;
		// The file on disk is not deleted here; only the cachers and the section counters are
		// updated.
		for(RoomCacher rcd : roomsCachers) rcd.removeSong(song);
		updatePlaylistsSize();
	}

	public File getSong(String name){
		if (map != null){
			return map.getFile(name);
		}
		return null;
	}

	public File getSong(File name){
		if (map != null){
			return map.getFile(name);
		}
		return null;
	}

	public void refreshPlaylistContent(File pll, int size){
		if (pll == null || !pll.exists()) return;

		// Each cacher recounts the playlist. The size argument is not passed on.
		if (roomsCachers != null && roomsCachers.size() > 0){
			for(RoomCacher rcd : roomsCachers)
				rcd.updateCounter(pll);
		}
	}

	/**
	 * A fuller refresh than the overload above: each cacher re-reads the playlist itself.
	 */
	public void refreshPlaylistContent(File pll){
		if (pll == null || !pll.exists()) return;

		if (roomsCachers != null && roomsCachers.size() > 0){
			for(RoomCacher rcd : roomsCachers){
				rcd.updateGenreOrPlaylist(pll);
			}
		}
	}

	public void playlistMirroring(JaRoomInstance jri){
		if (jri == null) return;
		for(RoomCacher rcd : roomsCachers)
			if (rcd.getRoomID() == jri.getID()){
				// The room's playlist items are copied into a new list before being handed over.
				// Nothing is sent when the playlist is empty.
				ArrayList<JaSongItem> songs = new ArrayList<JaSongItem>();
				songs.addAll(jri.playList.getItems());
				if (songs.size() > 0)
					rcd.playlistMirroring(songs);
				break;
			}
	}

	public ArrayList<String> getLocalSearchResults(String keyword, int max_results, boolean unified){
		if (map != null)
			return map.getOfflineSearchResults(keyword, max_results, unified);
		return null;
	}

	/**
	 * Same query as getPlaylistQueueSongs, but keyed by room ID instead of room instance.
	 */
	public ArrayList<JaSongItem> getLibrarySongs(int rID, boolean rated){
		for(RoomCacher rcd : roomsCachers)
			if (rcd.getRoomID() == rID)
				return rcd.getSelectedGenreOrPlaylistSongs(rated);
		return null;
	}

	public ArrayList<JaSongItem> getPlaylistQueueSongs(JaRoomInstance jri, boolean rated){
		if (jri == null) return null;
		for(RoomCacher rcd : roomsCachers)
			if (rcd.getRoomID() == jri.getID())
				return rcd.getSelectedGenreOrPlaylistSongs(rated);
		return null;
	}

	public void forceRefresh(int rID, boolean toRefreshPQ){
		for(RoomCacher rcd : roomsCachers)
			if (rcd.getRoomID() == rID){
				rcd.refreshPQ(toRefreshPQ);
				break;
			}
	}

	/**
	 * The queue is refreshed only when Sort reports that it did something.
	 */
	public void sortSongsInRoom(int rID, boolean toRefreshPQ){
		for(RoomCacher rcd : roomsCachers)
			if (rcd.getRoomID() == rID){
				if (rcd.Sort())
					rcd.refreshPQ(toRefreshPQ);
				break;
			}
	}

	/**
	 * Returns the first matching cacher's answer, or false when the room has no cacher.
	 */
	public boolean isSongsGenreSelected(int rID, JaSongItem jsi){
		boolean rez = false;
		for(RoomCacher rcd : roomsCachers)
			if (rcd.getRoomID() == rID){
				return rcd.isSongsGenreSelected(jsi);
			}
		return rez;
	}

	public int selectedGenresCount(int rID){
		for(RoomCacher rcd : roomsCachers)
			if (rcd.getRoomID() == rID){
				return rcd.selectedGenresCount();
			}
		return 0;
	}

	public void gotResult(PropertyList result) {

	}

	public void gotResult(JSONObject result) {
		// A null or empty reply still runs init at the end, so startup does not wait forever.
		if (result != null && result.length() > 0){
			if (!NetQueue.isInternet(result)){

				// When offline, the folder is scanned only if the index is still empty, so a later
				// offline reply does not rescan.
				if (map.getSize() == 0) init();

				return;
			}
			if (result.has("command")){			
				if (result.getString("command").equals("0006")){
					// The command key is removed before length() is read, so the loop counts only
					// the numbered entries.
					result.remove("command");
					genresImages.clear();
					topsImages.clear();
					Tools.clearGenreImages();
					for(int i=0;i<result.length(); i++){
						// Entries in this reply are keyed from "0". A missing key makes org.json's
						// getJSONObject throw.
						JSONObject jo = result.getJSONObject(Integer.toString(i));
						if (jo != null){
							// The entry's "type" decides whether it goes to the genre list or the
							// tops list. Any other type is dropped.
							if (jo.getString("type").equals("genre"))
								genresImages.add(jo);
							else if (jo.getString("type").equals("top"))
								topsImages.add(jo);
						}
					}					
					init();
				}else if (result.getString("command").equals("0003")){
					//Genres data only - updating it
					result.remove("command");
					genresImages.clear();
					Tools.clearGenreImages();
					for(int i=0;i<result.length();i++){
						JSONObject jso = result.getJSONObject(Integer.toString(i + 1));
						if (jso != null) genresImages.add(jso);
					}

					//Getting tops too
					JSONObject json = new JSONObject();
					JSONQueueItem dts = new JSONQueueItem(json, this, "tops/list");
					Main.SendServerCommand(dts);

				}else if (result.getString("command").equals("0065")){
					//Tops data only
					result.remove("command");
					topsImages.clear();
					for(int i=0;i<result.length();i++){
						try{
							// Tops are keyed from "1". Any exception for one entry is swallowed so
							// the remaining entries still load.
							JSONObject jso = result.getJSONObject(Integer.toString(i + 1));
							if (jso != null) topsImages.add(jso);
						}catch(Exception e){

						}
					}					
					// All done
					init();
				}
			}
		}else init();
	}


	/**
	 * Looks for the first top whose name matches st, ignoring case, and returns whether its "type"
	 * is "top". Returns false when no top matches.
	 */
	public boolean isTitleATop(String st){
		if (topsImages != null){
			for(JSONObject top : topsImages)
				if (top != null)
					if (top.getString("name").toUpperCase().equals(st.toUpperCase())) return top.getString("type").equals("top");
		}
		return false;		
	}

	/**
	 * Every cacher drops the source before its file is deleted. The boolean result of File.delete
	 * is ignored.
	 */
	public void permaDeleteSoundSource(JaSongItem ss){
		if (ss == null || ss.getSoundSource() == null) return;
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers)
				rcd.deleteSoundSource(ss.getSoundSource());
		if (ss.getSoundSource().getFile() != null){
			File del = ss.getSoundSource().getFile();
			del.delete();
		}
	}

	public void removeSoundSourceFromPlaylist(File pll, SoundSource ss){
		if (ss == null || pll == null) return;		
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers){
				rcd.removeSongFromPlaylist(pll, ss);
			}
		if (Main.jaRoomInstances != null)
			for(final JaRoomInstance jri : Main.jaRoomInstances){
				// A fresh item is wrapped around the source so the lists can find and remove their
				// matching entry.
				final JaSongItem jsi = new JaSongItem(ss, 3);
				// The list edits are posted to the Swing event thread. Mirroring runs after them
				// there, so each cacher sees the playlist without the song.
				SwingUtilities.invokeLater(new Runnable(){
					public void run(){					
						jri.playList.getSongList().removeItem(jsi);
						jri.playList.getSongList().reIndexItems();

						jri.libraryList.removeItem(jsi);
						jri.libraryList.reIndexItems();

						playlistMirroring(jri);
					}
				});

			}

	}

	public void deleteSoundSource(JaSongItem ss){
		if (ss == null || ss.getSoundSource() == null) return;
		System.out.println("Deleting " + ss.getSoundSource().toString());
		// A streamed source loses its map entry by asFile, and its file is not deleted.
		if (ss.getSoundSource().isSourceStreamed()){
			File del = ss.getSoundSource().asFile();
			map.removeFile(del);
			if (roomsCachers != null && roomsCachers.size() > 0)
				for(RoomCacher rcd : roomsCachers){

					if (ss.getSoundSource().isSourceStreamed()){
						rcd.removeStreamedSong(ss.getSoundSource());
					}else rcd.removeSongItem(ss.getSoundSource());

				}
		}else{
			if (ss.getSoundSource().getFile() == null) return;
			File del = ss.getSoundSource().getFile();
			map.removeFile(del);
			if (roomsCachers != null && roomsCachers.size() > 0)
				for(RoomCacher rcd : roomsCachers){

					if (ss.getSoundSource().isSourceStreamed()){
						rcd.removeStreamedSong(ss.getSoundSource());
					}else rcd.removeSongItem(ss.getSoundSource());

				}
			// The file is deleted only after the map and cachers have dropped it. The cachers then
			// also remove the song by file.
			del.delete();
			if (roomsCachers != null && roomsCachers.size() > 0)
				for(RoomCacher rcd : roomsCachers){

					rcd.removeSong(del);
				}

		}

		// Unlike removeSoundSourceFromPlaylist, these list edits run on the calling thread.
		if (Main.jaRoomInstances != null && Main.jaRoomInstances.size() > 0)
			for(final JaRoomInstance jri : Main.jaRoomInstances){
				jri.playList.getSongList().removeItem(ss);
				jri.playList.getSongList().reIndexItems();
				jri.genreList.startProcessing("MusicData - deleteSoundSource");
				
			}

	}

	public void deleteSoundSource(SoundSource ss){
		if (ss == null) return;
		System.out.println("Deleting " + ss.toString());

		File parent = null;
		// A streamed source is removed only from the cachers. The map and the disk are not
		// touched.
		if (ss.isSourceStreamed()){
			if (roomsCachers != null && roomsCachers.size() > 0)
				for(RoomCacher rcd : roomsCachers){

					rcd.removeSongItem(ss);
					rcd.removeStreamedSong(ss);

				}
		}else{
			if (ss.getFile() == null) return;
			File del = ss.getFile();
			map.removeFile(del);
			if (roomsCachers != null && roomsCachers.size() > 0)
				for(RoomCacher rcd : roomsCachers){

					rcd.removeSongItem(ss);
					rcd.removeStreamedSong(ss);

				}
			parent = del.getParentFile();
			del.delete();
			if (roomsCachers != null && roomsCachers.size() > 0)
				for(RoomCacher rcd : roomsCachers){

					rcd.removeSong(del);
				}

			// After the last song is deleted, an empty genre folder, or a playlist file with no
			// songs left, is deleted too through deleteGenre. For example, removing the only .mpb
			// in a folder leaves listFiles with length 0.
			if (parent.isDirectory()){
				if (parent.listFiles().length < 1)
					deleteGenre(new SoundSource(parent, null));
			}else if(parent.isFile() && parent.exists()){

				PlaylistObject po = new PlaylistObject(parent);
				if (po.getSongs().size() < 1)
					deleteGenre(new SoundSource(parent, null));

			}

		}

		if (Main.jaRoomInstances != null && Main.jaRoomInstances.size() > 0){
			for(final JaRoomInstance jri : Main.jaRoomInstances){
				jri.genreList.startProcessing("MusicData - deleteSoundSource");
				final JaSongItem jsi = new JaSongItem(ss, 3);
				jri.playList.getSongList().removeItem(jsi);
				jri.playList.getSongList().reIndexItems();
				// Each room's playlist is mirrored into its cacher after the item is removed from
				// the list.
				Main.musicData.playlistMirroring(jri);

			}

		}

	}


	/**
	 * Streamed sources and sources without a file are ignored.
	 */
	public void deleteGenre(SoundSource ss){
		if (ss == null ) return;
		if (ss.isSourceStreamed()) return;
		if (ss.getFile() == null) return;
		if (ss.getFile().isDirectory()){
			if (roomsCachers != null && roomsCachers.size() > 0)
				for(RoomCacher rcd : roomsCachers){
					// Each room deselects the genre before its entry is removed, so the selection
					// is never left pointing at a removed entry.
					deselectGenre(rcd.getRoomID(), ss.getFile(), "deleteGenre1");
					JaSongItem jsi = rcd.removeGenreOrPlaylist(ss.getFile());
					if (jsi != null)						
						rcd.getRoomInstance().genreList.removeItem(jsi);
				}
			// Songs inside are dropped from the cachers and the map, and deleted one by one before
			// the folder itself. File.delete does not remove a directory that still has files.
			for(File fl : ss.getFile().listFiles()){
				if (roomsCachers != null && roomsCachers.size() > 0)
					for(RoomCacher rcd : roomsCachers){
						rcd.removeSongItem(fl);						
						rcd.removeStreamedSong(new SoundSource(fl,null));
					}
				map.removeFile(fl);
				fl.delete();				
			}
		}else if (ss.getFile().isFile()){
			if (roomsCachers != null && roomsCachers.size() > 0)
				for(RoomCacher rcd : roomsCachers){
					deselectGenre(rcd.getRoomID(), ss.getFile(), "deleteGenre2");
					JaSongItem jsi = rcd.removeGenreOrPlaylist(ss.getFile());
					if (jsi != null)						
						rcd.getRoomInstance().genreList.removeItem(jsi);					
				}
		}

		// Deletes the genre folder or the playlist file itself.
		ss.getFile().delete();

		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers){
				rcd.getRoomInstance().genreList.startProcessing("MusicData deleteGenre");
				// A room that is left with no selected genre has its playlist cleared, unless the
				// room is in DJ mode.
				if (rcd.getRoomInstance().genreList.getSelectedItems().size() < 1){
					if (!Main.appConfig.getRooms().get(rcd.getRoomInstance().getID()).isDjMode()){
						rcd.getRoomInstance().playList.clear();
					}					
				}
			}

	}

	/**
	 * Does nothing unless the destination file exists and the list has songs. Every cacher
	 * registers the destination, but only the first cacher is given the songs. Each cacher then
	 * refreshes the destination's size.
	 */
	public void addSoundSourceToDestination(ArrayList<SoundSource> sss, SoundSource dest){
		if (dest == null || dest.getFile() == null || !dest.getFile().exists() || sss == null || sss.size() < 1) return;

		if (roomsCachers != null && roomsCachers.size() > 0){
			boolean frst = true;
			for(RoomCacher rcd : roomsCachers){
				rcd.addGenreOrPlaylist(dest.getFile());
				if (frst){
					rcd.addSongsToGenreOrPlaylist(sss, dest);
					frst = false;
				}				
				rcd.refreshGenreSize(dest);

			}
		}
	}

	/**
	 * The first cacher downloads the songs and returns the genre sections it changed. Every later
	 * cacher is updated from those same sections.
	 */
	public void downloadSoundSourceToDestination(ArrayList<SoundSource> sss, SoundSource dest){
		if (dest == null || dest.getFile() == null || !dest.getFile().exists() || sss == null || sss.size() < 1) return;

		ArrayList<GenreSection> genres = new ArrayList<GenreSection>();
		if (roomsCachers != null && roomsCachers.size() > 0){
			boolean frst = true;
			for(RoomCacher rcd : roomsCachers){
				if (frst){
					genres = rcd.downloadSongsToGenreOrPlaylist(sss, dest);
					frst = false;
				}else{
					rcd.updateGenreSections(genres);
				}
			}
		}

	}
	
	/**
	 * Each cacher rebuilds its image for the given genre or playlist.
	 */
	public void recreateGenreOrPlaylistImage(SoundSource ss){
		if (roomsCachers != null && roomsCachers.size() > 0)
			for(RoomCacher rcd : roomsCachers)
				rcd.recreateImageForGenre(ss);
	}
}
