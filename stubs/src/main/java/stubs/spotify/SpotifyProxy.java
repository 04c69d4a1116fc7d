/*
 * Stand-in, not part of Backsound: the Spotify proxy (node2.spots-proxy.example). The player asks
 * spots/get_link?json={"url":"https://api.spotify.com/v1/...","params":[...]} and gets the Spotify
 * API's JSON. This answers the user-playlists, playlist, playlist-search and artist-search queries
 * by filtering the users and playlists in stubs/data/spotify/users.json.
 */
package stubs.spotify;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import stubs.StandIns;

public final class SpotifyProxy implements HttpHandler {
    public static final String HOST = "node2.spots-proxy.example";
    private static final String API = "https://api.spotify.com/v1/";

    private final JSONArray users;

    public SpotifyProxy() throws IOException {
        File f = new File(StandIns.DATA, "spotify/users.json");
        users = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getJSONArray("users");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String json = StandIns.params(ex).get("json");
        if (!ex.getRequestURI().getPath().equals("/spots/get_link") || json == null) {
            answer(ex, 404, error(404, "Unknown proxy call"));
            return;
        }
        JSONObject req = new JSONObject(json);
        String url = req.getString("url");
        Map<String, String> q = new LinkedHashMap<>();
        JSONArray params = req.optJSONArray("params");
        for (int i = 0; params != null && i < params.length(); i++) {
            String[] kv = params.getString(i).split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        if (!url.startsWith(API)) {
            answer(ex, 400, error(400, "Only " + API + " is proxied"));
            return;
        }
        String[] path = url.substring(API.length()).split("/");
        JSONObject out = null;
        if (path.length == 3 && path[0].equals("users") && path[2].equals("playlists")) {
            JSONObject user = user(URLDecoder.decode(path[1], StandardCharsets.UTF_8));
            if (user != null) {
                JSONArray items = new JSONArray();
                for (Object p : user.getJSONArray("playlists")) {
                    items.put(simplePlaylist(user, (JSONObject) p));
                }
                // Every playlist of the user comes back in one answer and any limit or offset is
                // ignored, whereas the Spotify API pages this list, 20 by default, and adds next
                // and previous links.
                out = new JSONObject().put("items", items).put("total", items.length());
            }
        } else if (path.length == 2 && path[0].equals("playlists")) {
            out = fullPlaylist(path[1]);
        } else if (path.length == 1 && path[0].equals("search")) {
            out = search(q);
        }
        if (out == null) {
            answer(ex, 404, error(404, "Not found"));
        } else {
            answer(ex, 200, out);
        }
    }

    private JSONObject user(String id) {
        for (Object u : users) {
            if (((JSONObject) u).getString("id").equalsIgnoreCase(id)) {
                return (JSONObject) u;
            }
        }
        return null;
    }

    private JSONObject simplePlaylist(JSONObject user, JSONObject p) {
        String id = p.getString("id");
        // The images array is always empty in this stub, whereas Spotify can return cover images
        // for a playlist.
        return new JSONObject()
                .put("id", id)
                .put("name", p.getString("name"))
                .put("description", p.optString("description"))
                .put("href", API + "playlists/" + id)
                .put("external_urls", new JSONObject().put("spotify", "https://open.spotify.com/playlist/" + id))
                .put("owner", new JSONObject().put("id", user.getString("id")).put("display_name", user.getString("display_name")))
                .put("tracks", new JSONObject().put("href", API + "playlists/" + id + "/tracks").put("total", p.getJSONArray("tracks").length()))
                .put("images", new JSONArray());
    }

    private JSONObject fullPlaylist(String id) {
        for (Object u : users) {
            for (Object o : ((JSONObject) u).getJSONArray("playlists")) {
                JSONObject p = (JSONObject) o;
                if (p.getString("id").equals(id)) {
                    JSONArray items = new JSONArray();
                    for (Object t : p.getJSONArray("tracks")) {
                        JSONObject tr = (JSONObject) t;
                        items.put(new JSONObject().put("track", new JSONObject()
                                .put("id", tr.getString("id"))
                                .put("name", tr.getString("title"))
                                .put("artists", new JSONArray().put(new JSONObject().put("name", tr.getString("artist"))))));
                    }
                    JSONObject full = simplePlaylist((JSONObject) u, p);
                    // Every track is returned at once, unlike Spotify, which pages a playlist's
                    // tracks at up to 100 per response.
                    full.put("tracks", new JSONObject().put("items", items).put("total", items.length()));
                    return full;
                }
            }
        }
        return null;
    }

    /** type=playlist (by name, paged by offset/limit) or type=artist (by name). */
    private JSONObject search(Map<String, String> q) {
        String words = q.getOrDefault("q", "").toLowerCase();
        if ("artist".equals(q.get("type"))) {
            JSONArray items = new JSONArray();
            Map<String, Boolean> seen = new LinkedHashMap<>();
            for (Object u : users) {
                for (Object o : ((JSONObject) u).getJSONArray("playlists")) {
                    for (Object t : ((JSONObject) o).getJSONArray("tracks")) {
                        String artist = ((JSONObject) t).getString("artist");
                        if (artist.toLowerCase().contains(words) && seen.put(artist, true) == null) {
                            // The id is a hex hash of the artist name rather than a Spotify ID,
                            // and artist results are never paged, unlike Spotify's search.
                            items.put(new JSONObject().put("id", Integer.toHexString(artist.hashCode())).put("name", artist).put("images", new JSONArray()));
                        }
                    }
                }
            }
            return new JSONObject().put("artists", new JSONObject().put("items", items).put("total", items.length()));
        }
        // Only a single type is understood here, while Spotify also accepts comma-separated types
        // such as playlist,artist, which get a 404 in this stub.
        if (!"playlist".equals(q.get("type"))) {
            return null;
        }
        int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        int limit = Integer.parseInt(q.getOrDefault("limit", "20"));
        JSONArray found = new JSONArray();
        for (Object u : users) {
            for (Object o : ((JSONObject) u).getJSONArray("playlists")) {
                if (((JSONObject) o).getString("name").toLowerCase().contains(words)) {
                    found.put(simplePlaylist((JSONObject) u, (JSONObject) o));
                }
            }
        }
        JSONArray page = new JSONArray();
        for (int i = offset; i < found.length() && i < offset + limit; i++) {
            page.put(found.get(i));
        }
        Object next = offset + limit < found.length()
                ? API + "search?type=playlist&q=" + URLEncoder.encode(words, StandardCharsets.UTF_8) + "&offset=" + (offset + limit) + "&limit=" + limit
                : JSONObject.NULL;
        return new JSONObject().put("playlists", new JSONObject().put("items", page).put("next", next)
                .put("offset", offset).put("limit", limit).put("total", found.length()));
    }

    private static JSONObject error(int status, String message) {
        return new JSONObject().put("error", new JSONObject().put("status", status).put("message", message));
    }

    private static void answer(HttpExchange ex, int code, JSONObject body) throws IOException {
        StandIns.reply(ex, code, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
