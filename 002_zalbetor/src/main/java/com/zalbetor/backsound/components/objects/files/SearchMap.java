/*
 * Keeps an in-memory index of audio files keyed by the upper-cased file name, so names that differ
 * only in case share one entry and a later file replaces an earlier one. refreshOld rebuilds the
 * index by scanning each direct subdirectory of Main.MUSIC_FOLDER through addFromGenreOld, while
 * addFile, addFiles and removeFile change single entries. getOfflineSearchResults matches the
 * stored keys against a keyword, and saveToJSON and loadFromJSON write the index out as absolute
 * paths and read it back.
 */
package com.zalbetor.backsound.components.objects.files;

import com.zalbetor.backsound.Main;
import org.json.JSONArray;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchMap {
    private final Map<String,File> map = new HashMap<>();
    
    public int getSize(){
        if (map != null) return map.size();
        return 0;
    }
    
    public void refreshOld(){
        // Clears first, so files that vanished from disk since the last scan drop out of the
        // index.
        map.clear();
        
        File[] musicDirs = new File(Main.MUSIC_FOLDER).listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory();
            }
        });
        
        // listFiles returns null when the folder is missing or unreadable, which leaves the index
        // empty.
        if (musicDirs != null && musicDirs.length > 0){
            for (File musicDir : musicDirs) {
                addFromGenreOld(musicDir);
            }
        }
    }
    
    public void addFromGenreOld(File fl){
        if (fl == null || !fl.exists() || !fl.isDirectory())
            return;
        
        File[] content = fl.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Compares the position of the last ".MPB" in the upper-cased name with the length
                // minus four: "song.mpb" gives 4 against 4 and is kept, while "song.mp3" gives -1
                // against 4 and is skipped.
                return pathname.isFile() && (pathname.getName().toUpperCase().lastIndexOf(".MPB") == (pathname.getName().length() - 4));
            }
        });
        
        if (content!=null){
            for (File song : content){
                addFile(song);
            }
        }
    }
    
    public void addFiles(File[] fls){
        if (fls != null){
            for (File fl : fls){
                addFile(fl);
            }
        }
    }
    public void addFile(File fl){
        // fl must not be null. Keys are upper-cased here and in every lookup and removal, so
        // "Song.mpb" and "SONG.MPB" address the same entry.
        if (map != null) map.put(fl.getName().toUpperCase(),fl);
    }
    
    public void removeFile(File fl){
        if (map != null) map.remove(fl.getName().toUpperCase());
    }
    
    public File getFile(String name){
        if (map != null && name != null && !name.isEmpty())
            return map.get(name.toUpperCase());
        return null;
    }
    
    public File getFile(File name){
        if (map != null && name != null)
            return map.get(name.getName().toUpperCase());
        return null;
    }
    
    public void clear(){
        if (map != null) map.clear();
    }
    
    public File[] popAllFiles(){
        // Copies the values into a new array without removing them; the order follows HashMap
        // iteration.
        if (map != null) return map.values().toArray(new File[map.size()]);
        return null;
    }
    
    /**
     * Returns matching keys (upper-cased file names), not paths. Unified mode needs the whole
     * keyword inside the key. Otherwise " - " becomes a space and each space-separated word must
     * appear, ignoring case, so "Artist - Song" matches both "ARTIST - SONG.MPB" and "SONG BY
     * ARTIST.MPB". The count is checked only after an add, so a maxResults of 0 or less still
     * returns one match.
     */
    public ArrayList<String> getOfflineSearchResults(String keyword, int maxResults, boolean unified) {
        ArrayList<String> res = new ArrayList<>();

        String search = keyword;
        if (!unified && keyword != null) search = keyword.replace(" - "," ");

        if (keyword == null || keyword.isEmpty()) return res;
        
        if (map != null && !map.isEmpty()){
            int counter = 0;

            String[] vals = search.split(" ");
            
            for (String key : map.keySet()){
                if (!unified){
                    boolean matches = true;
                    for (String val : vals){
                        if (!key.toLowerCase().contains(val.toLowerCase())){
                            matches = false;
                            break;
                        }
                    }
                    if (matches){
                        res.add(key);
                        counter++;
                        if (counter >= maxResults) return res;                        
                    }
                }else if (key.toLowerCase().contains(keyword.toLowerCase())) {
                    res.add(key);
                    counter++;
                    if (counter >= maxResults) return res;
                }
            }
            return res;
        }
        return res;
    }
    
    /**
     * Loads tracks search map from JSON array.
     * Array items must be full paths of audio files, existing at files system at the moment of loading.
     */
    public void loadFromJSON(JSONArray jsa){
        // Replaces the whole index. Paths that no longer exist are dropped, and an entry that
        // throws is printed and skipped so the rest still load.
        map.clear();
        for (int i=0; i<jsa.length(); i++){
            try{
                File fl = new File(jsa.getString(i));
                if (fl.exists()){
                    addFile(fl);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Saves tracks existing in search map to JSON array
     */
    public JSONArray saveToJSON(){
        JSONArray jsa = new JSONArray();
        File[] files = popAllFiles();
        if (files != null && files.length > 0){
            for (File file : files){
                jsa.put(file.getAbsolutePath());
            }
        }
        return jsa;
    }
}
