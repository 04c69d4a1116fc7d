/*
 * Turns a list of content update ids into queued song downloads. DownloadUpdates sends one details
 * request per id, all answered to a single listener instance that holds no state. Each matching
 * reply carries its update id and a results array. Every entry with an id becomes a DownloadItem
 * tagged with that update and passed to Main.DownloadItem.
 */
package com.zalbetor.backsound.components.network;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.properties.PropertyList;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Downloads every song of the given content updates: asks the server for each update's songs and queues them
 */
public class AllUpdatesDownloader implements NetQueueListener {

    public static void DownloadUpdates(ArrayList<String> ids) {
        // A null list sends nothing; null or empty ids inside it are skipped one by one.
        if (ids == null) {
            return;
        }
        AllUpdatesDownloader aud = new AllUpdatesDownloader();
        for (String id : ids) {
            if (id != null && !id.isEmpty()) {
                Main.requestUpdateIdDetails(id, aud);
            }
        }
    }

    @Override
    public void gotResult(PropertyList result) {
    }

    @Override
    public void gotResult(JSONObject result) {
        // Only replies with internet access, command "0048" and an updateid are used; anything
        // else is dropped silently.
        if (result == null || !NetQueue.isInternet(result) || !result.has("command")
                || !result.getString("command").equals("0048") || !result.has("updateid")) {
            return;
        }
        String updateId = result.get("updateid").toString();
        JSONArray results = result.getJSONArray("results");
        for (int i = 0; i < results.length(); i++) {
            JSONObject jso = results.getJSONObject(i);
            if (jso == null || !jso.has("id")) {
                continue;
            }
            // The url starts as the song id and stays so unless the entry has a path; a null
            // destination is kept when the path is not under music/.
            DownloadItem di = new DownloadItem(jso.get("id").toString(), null, true, Main.jaMainForm);
            di.setUpdateId(updateId);
            if (jso.has("name")) {
                String songName = jso.getString("name");
                // Only the last extension is cut: "a.b.mp3" gives "a.b", while a name without a
                // dot is kept whole.
                if (songName.contains(".")) {
                    songName = songName.substring(0, songName.lastIndexOf("."));
                }
                di.setInfo(songName);
            }
            if (jso.has("path")) {
                String pth = jso.getString("path");
                // A single leading "../" is removed, so "../music/x.mp3" becomes "music/x.mp3".
                if (pth.indexOf("../") == 0) {
                    pth = pth.substring(3);
                }
                di.setUrl(("http://www.media-server.example/" + pth).replace(" ", "%20"));
                // Example: "music/Rock/a b.mp3" gives MUSIC_FOLDER + "/Rock/a b.mp3", and then
                // every slash, including those in MUSIC_FOLDER, becomes a backslash.
                if (pth.contains("music/")) {
                    pth = pth.substring(pth.indexOf("music/") + 6);
                    pth = Main.MUSIC_FOLDER + "/" + pth;
                    di.setDestination(pth.replace("/", "\\"));
                }
            }
            Main.DownloadItem(di);
        }
    }
}
