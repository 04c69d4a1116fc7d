/*
 * Stand-in, not part of Backsound: the music service the player talks to (its API on
 * node2.music-service.example, the song-file hosts, the playlist-backup host over https, the speed-test
 * and loader-image hosts, the application's update files). Every answer is computed from
 * stubs/data/music (catalogue.json, update/) and the request; uploads, guest requests and reports are kept
 * under StandIns.WORK/music. The licence check (user/login) is always refused.
 * A try can add a guest request: GET http://node2.music-service.example/requests/add?song=A%20-%20T&room_id=0
 * and read all requests with their status at /requests/list.
 */
package stubs.music;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import org.json.JSONArray;
import org.json.JSONObject;
import stubs.StandIns;

public final class MusicService implements HttpHandler {
    /** Every host the player reaches this service by. */
    public static final String[] HOSTS = {"node2.music-service.example", "node2.media-library.example",
        "www.songvault.example", "www.media-host.example", "www.tunestore.example", "www.media-library.example",
        "www.music-server.example", "www.music-portal.example", "www.media-server.example", "www.tops-server.example",
        "www.songs-host.example", "www.music-downloads.example", "www.music-host.example", "www.songstore.example",
        "node2.speedhost.example", "www.speedhost.example", "www.loader-images.example"};
    private static final String API = "http://node2.music-service.example";
    private static final int PAGE = 200;

    private final JSONObject cat;
    private final File songs;
    private final File reports;
    private final File backupsFile;
    private final JSONArray backups;
    private final JSONArray requests = new JSONArray();
    private byte[] speedBytes;

    private MusicService() throws IOException {
        cat = new JSONObject(Files.readString(new File(StandIns.DATA, "music/catalogue.json").toPath()));
        File work = new File(StandIns.WORK, "music");
        songs = new File(work, "songs");
        reports = new File(work, "reports.jsonl");
        backupsFile = new File(work, "backups.json");
        backups = backupsFile.isFile() ? new JSONArray(Files.readString(backupsFile.toPath())) : new JSONArray();
        for (JSONObject s : list("songs")) {
            SongMaker.makeSong(songFile(s), s.getDouble("tone"), s.getInt("seconds"));
        }
    }

    /** Makes the songs if absent and registers the service for its hosts. */
    public static void register() throws IOException {
        MusicService service = new MusicService();
        for (String host : HOSTS) {
            StandIns.register(host, service);
        }
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "").toLowerCase();
        String path = ex.getRequestURI().getPath();
        if (path.startsWith("/music/") || path.startsWith("/update/")) {
            // the songs made, or the application's update files (stubs/data/music/update)
            File dir = path.startsWith("/music/") ? songs : new File(StandIns.DATA, "music/update");
            File f = new File(dir, path.substring(path.indexOf('/', 1) + 1));
            if (f.isFile() && f.getCanonicalPath().startsWith(dir.getCanonicalPath())) {
                ex.getResponseHeaders().set("Content-Length", Long.toString(f.length())); // HEAD too
                StandIns.reply(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
            } else {
                StandIns.reply(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.startsWith("/images/") && path.endsWith(".png")) {
            StandIns.reply(ex, 200, "image/png", SongMaker.picture(path, 200, 200, "png"));
        } else if (path.matches("/login/screensavers/loader_\\d+\\.jpg")) {
            StandIns.reply(ex, 200, "image/jpeg", SongMaker.picture(path, 800, 450, "jpg"));
        } else if (path.equals("/biz/speedtest-10mb.bin")) {
            if (speedBytes == null) {
                speedBytes = new byte[10 * 1024 * 1024];
                new Random(10).nextBytes(speedBytes);
            }
            StandIns.reply(ex, 200, "application/octet-stream", speedBytes);
        } else if (host.equals("node2.media-library.example") && "POST".equals(ex.getRequestMethod())) {
            JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            json(ex, backup(path.substring(path.lastIndexOf('/') + 1), body));
        } else if (path.equals("/requests/add") || path.equals("/requests/list")) {
            Map<String, String> p = StandIns.params(ex);
            if (path.equals("/requests/add")) {
                requests.put(new JSONObject().put("id", Integer.toString(requests.length() + 1))
                        .put("song", p.getOrDefault("song", "")).put("room_id", p.getOrDefault("room_id", "0")).put("status", "0"));
            }
            json(ex, new JSONObject().put("requests", requests));
        } else {
            String raw = StandIns.params(ex).get("json");
            JSONObject in = unwrap(raw == null || raw.isEmpty() ? new JSONObject() : new JSONObject(raw));
            JSONObject out = api(path.substring(1), in);
            if (out == null) {
                StandIns.reply(ex, 404, "text/plain", ("no section " + path).getBytes(StandardCharsets.UTF_8));
            } else {
                json(ex, out);
            }
        }
    }

    /** The answer to one NetQueue section, or null for an unknown one. */
    private JSONObject api(String section, JSONObject in) throws IOException {
        switch (section) {
            case "user/login":
                return new JSONObject().put("error", "Login refused: the stand-in music service grants no licence.");
            case "tops/get_images": {
                JSONObject out = cmd("0006");
                int i = 0;
                for (JSONObject g : list("genres")) {
                    out.put(Integer.toString(i++), new JSONObject().put("type", "genre").put("name", g.getString("name")).put("image", image("genres", g.getString("name"))));
                }
                for (JSONObject t : list("tops")) {
                    out.put(Integer.toString(i++), new JSONObject().put("type", "top").put("name", t.getString("name")).put("icon", image("tops", t.getString("name"))));
                }
                return out;
            }
            case "genres/list": {
                JSONObject out = cmd("0003");
                int i = 1;
                for (JSONObject g : list("genres")) {
                    out.put(Integer.toString(i++), new JSONObject().put("id", g.getString("id")).put("name", g.getString("name"))
                            .put("active", g.getString("active")).put("image", image("genres", g.getString("name"))));
                }
                return out;
            }
            case "songs/get_genre_songs": {
                JSONObject g = find("genres", in.optString("genre_id"));
                JSONArray res = new JSONArray();
                for (JSONObject s : list("songs")) {
                    if (g != null && s.getString("genre").equalsIgnoreCase(g.getString("name"))) {
                        res.put(song(s).put("free", s.getString("free")));
                    }
                }
                return new JSONObject().put("results", res);
            }
            case "songs/get_path":
            case "songs/get_song_details_by_naam":
            case "backups/user_get_song_path": {
                String key = java.net.URLDecoder.decode(in.optString("song_id", in.optString("naam", in.optString("name"))).replace("+", "%2B"), StandardCharsets.UTF_8);
                JSONArray res = new JSONArray();
                for (JSONObject s : list("songs")) {
                    if (s.getString("id").equals(key) || fileName(s).equalsIgnoreCase(key.replaceFirst("(?i)(\\.mpb)?$", ".mpb"))) {
                        res.put(new JSONObject().put("path", path(s)));
                    }
                }
                return new JSONObject().put("results", res);
            }
            case "songs/fix_song": {
                JSONObject res = new JSONObject();
                String name = new File(in.optString("name")).getName();
                for (JSONObject s : list("songs")) {
                    if (fileName(s).equalsIgnoreCase(name)) {
                        res.put("path", path(s)).put("online", false);
                    }
                }
                return cmd("1337").put("results", res);
            }
            case "search/autocomplete":
            case "search/search": {
                JSONArray res = new JSONArray();
                String[] words = in.optString("text").toLowerCase().trim().split("\\s+");
                String genre = in.optString("genre", "0");
                for (JSONObject s : list("songs")) {
                    String hay = (fileName(s) + " " + s.getString("genre")).toLowerCase();
                    boolean ok = genre.matches("[0|]*") || find("genres", genre) != null
                            && find("genres", genre).getString("name").equalsIgnoreCase(s.getString("genre"));
                    for (String w : words) {
                        ok &= hay.contains(w);
                    }
                    if (ok) {
                        res.put(section.endsWith("autocomplete") ? new JSONObject().put("name", fileName(s)) : song(s));
                    }
                }
                return section.endsWith("autocomplete") ? cmd("6832").put("results", res)
                        : cmd("6835").put("results", new JSONObject().put("songs", res));
            }
            case "tops/list": {
                JSONArray res = new JSONArray();
                for (JSONObject t : list("tops")) {
                    res.put(new JSONObject().put("id", t.getString("id")).put("name", t.getString("name"))
                            .put("child", t.getString("child")).put("icon", image("tops", t.getString("name"))));
                }
                return cmd("0065").put("results", res);
            }
            case "tops/get_top_songs": {
                JSONObject t = find("tops", in.optString("top_id", in.optString("top_name")));
                return cmd("0056").put("topid", t == null ? "0" : t.getString("id")).put("results", songs(t));
            }
            case "updates/list": {
                JSONArray res = new JSONArray();
                for (JSONObject u : list("updates")) {
                    res.put(new JSONObject().put("id", u.getString("id")).put("name", u.getString("name"))
                            .put("date", u.getString("date")).put("playlist", u.getString("playlist")));
                }
                return cmd("0046").put("results", res);
            }
            case "updates/get_update": {
                JSONObject u = find("updates", in.optString("update_id"));
                return cmd("0048").put("updateid", u == null ? in.optString("update_id") : u.getString("id"))
                        .put("title", u == null ? "" : u.getString("name")).put("playlist", u == null ? "0" : u.getString("playlist"))
                        .put("results", songs(u));
            }
            case "playlists/list": {
                List<JSONObject> hits = new ArrayList<>();
                String search = in.optString("search").toLowerCase().trim();
                for (JSONObject p : list("playlists")) {
                    if (p.getString("name").toLowerCase().contains(search)) {
                        hits.add(p);
                    }
                }
                int from = Math.min(hits.size(), Integer.parseInt(in.optString("offset", "0")));
                int to = Math.min(hits.size(), from + PAGE);
                JSONArray res = new JSONArray();
                for (JSONObject p : hits.subList(from, to)) {
                    res.put(new JSONObject().put("id", p.getString("id")).put("name", p.getString("name"))
                            .put("date", p.getString("date")).put("songs", Integer.toString(p.getJSONArray("songs").length())));
                }
                return cmd("2010").put("total", hits.size()).put("hasMore", to < hits.size()).put("results", res);
            }
            case "playlists/get_content": {
                List<String> ai = stubs.ai.AgentService.playlistSongs(in.optString("playlist_id"));
                return cmd("2011").put("results", songs(ai != null ? new JSONObject().put("songs", ai) : find("playlists", in.optString("playlist_id"))));
            }
            case "streaming/channels": {
                JSONArray res = new JSONArray();
                for (JSONObject c : list("channels")) {
                    if (c.getJSONArray("rooms").toList().contains(in.optString("room_id", "0"))) {
                        res.put(new JSONObject().put("id", c.getString("id")).put("naam", c.getString("naam"))
                                .put("picture", image("channels", c.getString("id"))));
                    }
                }
                return cmd("3001").put("results", res);
            }
            case "streaming/channel_tracks": {
                JSONObject c = find("channels", in.optString("channel_id"));
                JSONArray res = new JSONArray();
                if (c != null) {
                    JSONArray ids = c.getJSONArray("songs");
                    int now = (int) (System.currentTimeMillis() / 60000 % ids.length()); // the channel moves on every minute
                    for (int i = 0; i < ids.length(); i++) {
                        JSONObject s = find("songs", ids.getString((now + i) % ids.length()));
                        res.put(new JSONObject().put("naam", fileName(s)).put("path", "http://www.music-portal.example/" + path(s).substring(3).replace(" ", "%20")));
                    }
                }
                return cmd("3002").put("results", res);
            }
            case "requests/player_status": {
                record(section, in);
                JSONArray pending = new JSONArray();
                for (int i = 0; i < requests.length(); i++) {
                    JSONObject r = requests.getJSONObject(i);
                    if (r.getString("status").equals("0")) {
                        pending.put(new JSONObject().put("id", r.getString("id")).put("song", r.getString("song")).put("room_id", r.getString("room_id")));
                    }
                }
                return cmd("8003").put("results", pending);
            }
            case "requests/request_status":
                for (int i = 0; i < requests.length(); i++) {
                    if (requests.getJSONObject(i).getString("id").equals(in.optString("request_id"))) {
                        requests.getJSONObject(i).put("status", in.optString("status"));
                    }
                }
                record(section, in);
                return cmd("8004");
            case "backups/user_list_playlists":
            case "backups/user_remove_playlist":
                return backup(section.substring(8), in);
            case "requests/song_request":
                return record(section, in).put("results", new JSONArray().put(in.optString("title")));
            case "reports/played_song":
                return record(section, in).put("command", "9001");
            case "reports/speedtest":
                return record(section, in).put("command", "9002");
            case "reports/internet":
                return record(section, in).put("command", "9003");
            case "reports/feedback":
                return record(section, in).put("command", "9004");
            case "reports/support_id":
                return record(section, in).put("command", "9006");
            case "songs/report":
                return record(section, in).put("command", "9009");
            case "user/update_activation":
                return record(section, in).put("command", "9007");
            case "reports/feedback_due": {
                boolean due = true;
                if (reports.isFile()) {
                    for (String line : Files.readAllLines(reports.toPath())) {
                        JSONObject r = new JSONObject(line);
                        due &= !(r.getString("section").equals("reports/feedback")
                                && r.getJSONObject("data").optString("username").equals(in.optString("username"))
                                && System.currentTimeMillis() - r.getLong("time") < 7L * 24 * 3600 * 1000);
                    }
                }
                return cmd("9005").put("due", due ? "1" : "0");
            }
            case "user/get_ads": {
                Map<String, String> ad = stubs.ads.AdsService.nextAd(in.optString("username"));
                Object sent = in.opt("updates"); // one used update arrives unwrapped, as its value
                List<Object> used = sent instanceof JSONArray ? ((JSONArray) sent).toList() : Collections.singletonList(sent);
                long unused = list("updates").stream().filter(u -> !used.contains(u.getString("id"))).count();
                return cmd("9008").put("image", ad.get("image")).put("link", ad.get("link"))
                        .put("new_updates", Long.toString(unused));
            }
            default:
                return null;
        }
    }

    /** The playlist backups: stored per user, listed without their content, restored and removed by id. */
    private JSONObject backup(String route, JSONObject in) throws IOException {
        JSONObject result = new JSONObject().put("evt", route);
        JSONArray status = new JSONArray();
        String user = in.optString("username");
        String id = in.optString("playlist_id");
        for (int i = backups.length() - 1; i >= 0; i--) {
            JSONObject b = backups.getJSONObject(i);
            if (route.equals("user_list_playlists") && b.getString("username").equals(user)) {
                status.put(new JSONObject().put("id", b.getLong("id")).put("in_dts", b.getString("in_dts")).put("playlist_file", b.getString("playlist_file")));
            } else if (route.equals("user_restore_playlist") && Long.toString(b.getLong("id")).equals(id)) {
                status.put(b);
            } else if (route.equals("user_remove_playlist") && Long.toString(b.getLong("id")).equals(id) && b.getString("username").equals(user)) {
                backups.remove(i);
                status.put(b.getLong("id"));
            }
        }
        if (route.equals("user_store_playlist")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            long newId = backups.isEmpty() ? 1 : backups.getJSONObject(backups.length() - 1).getLong("id") + 1;
            JSONObject b = new JSONObject().put("id", newId).put("in_dts", sdf.format(new Date())).put("username", user)
                    .put("playlist_file", in.getString("playlist_file")).put("playlist_content", in.getString("playlist_content"));
            backups.put(b);
            status.put(newId);
        } else if (route.equals("user_get_song_path")) {
            return new JSONObject().put("result", result.put("path", api("backups/user_get_song_path", in).getJSONArray("results")));
        } else if (route.equals("user_restore_playlist") && status.isEmpty()) {
            return new JSONObject().put("result", result.put("error", "No playlist " + id + "."));
        } else if (!route.equals("user_list_playlists") && !route.equals("user_restore_playlist") && !route.equals("user_remove_playlist")) {
            return new JSONObject().put("result", result.put("error", "Unknown route " + route + "."));
        }
        Files.writeString(backupsFile.toPath(), backups.toString());
        return new JSONObject().put("result", result.put("status", status));
    }

    /** Appends the report to StandIns.WORK/music/reports.jsonl and returns an empty answer. */
    private JSONObject record(String section, JSONObject in) throws IOException {
        String line = new JSONObject().put("time", System.currentTimeMillis()).put("section", section).put("data", in) + "\n";
        reports.getParentFile().mkdirs();
        Files.writeString(reports.toPath(), line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        return new JSONObject();
    }

    private static JSONObject cmd(String command) {
        return new JSONObject().put("command", command);
    }

    /** The catalogue entries of one kind. */
    private List<JSONObject> list(String kind) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = cat.getJSONArray(kind);
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getJSONObject(i));
        }
        return out;
    }

    /** The entry of a kind with this id or (any case) name, or null. */
    private JSONObject find(String kind, String idOrName) {
        for (JSONObject o : list(kind)) {
            if (o.getString("id").equals(idOrName) || o.optString("name", o.optString("naam")).equalsIgnoreCase(idOrName)) {
                return o;
            }
        }
        return null;
    }

    /** {id, name, path} of the songs listed by a top, update or playlist (none for null). */
    private JSONArray songs(JSONObject owner) {
        JSONArray res = new JSONArray();
        if (owner != null) {
            JSONArray ids = owner.getJSONArray("songs");
            for (int i = 0; i < ids.length(); i++) {
                res.put(song(find("songs", ids.getString(i))));
            }
        }
        return res;
    }

    private static JSONObject song(JSONObject s) {
        return new JSONObject().put("id", s.getString("id")).put("name", fileName(s)).put("path", path(s));
    }

    private static String fileName(JSONObject s) {
        return s.getString("artist") + " - " + s.getString("title") + ".mpb";
    }

    private static String path(JSONObject s) {
        return "../music/" + s.getString("genre").toUpperCase() + "/" + fileName(s);
    }

    private File songFile(JSONObject s) {
        return new File(songs, s.getString("genre").toUpperCase() + File.separator + fileName(s));
    }

    private static String image(String kind, String name) {
        return API + "/images/" + kind + "/" + name.replace(" ", "_") + ".png";
    }

    /** NetQueue sends values through JSONObject.append: one-element arrays become their value. */
    private static JSONObject unwrap(JSONObject in) {
        for (String k : new ArrayList<>(in.keySet())) {
            Object v = in.get(k);
            if (v instanceof JSONArray && ((JSONArray) v).length() == 1) {
                in.put(k, ((JSONArray) v).get(0));
            }
        }
        return in;
    }

    private static void json(HttpExchange ex, JSONObject out) throws IOException {
        StandIns.reply(ex, 200, "application/json; charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }
}
