/*
 * Stand-in, not part of Backsound: the AI playlist agent (agent.playlist-service.example/biz/api/agent).
 * A job takes the prompt and options, and over a few polls picks the songs of the stand-in music
 * catalogue (stubs/data/music/catalogue.json) whose artist, title or genre share a word with them;
 * then it proposes them. Accepting makes a playlist whose songs the music stand-in serves through
 * playlistSongs(id); cancelling drops the job.
 */
package stubs.ai;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONArray;
import org.json.JSONObject;
import stubs.StandIns;

public final class AgentService implements HttpHandler {
    public static final String HOST = "agent.playlist-service.example";
    private static final String BASE = "/biz/api/agent";
    /** Polls a job takes to pick its songs: one pass per poll. */
    private static final int PASSES = 3;
    private static final String[] OPTIONS = {"language", "era", "tempo", "familiarity", "vocals", "audience", "venue", "mood"};

    private static final Map<Integer, List<String>> PLAYLIST_SONGS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_PLAYLIST = new AtomicInteger(8001);

    private final JSONArray songs;
    private final Map<String, Job> jobs = new ConcurrentHashMap<>();
    private final AtomicInteger nextJob = new AtomicInteger(1);

    private static final class Job {
        String title;
        Set<String> words = new HashSet<>();
        List<JSONObject> matches = new ArrayList<>();
        int minTracks;
        int polls;
        String status = "pending";
        int playlistId;
    }

    public AgentService() throws IOException {
        File f = new File(StandIns.DATA, "music/catalogue.json");
        songs = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getJSONArray("songs");
    }

    /** The catalogue song ids of an accepted AI playlist (for the music stand-in's playlists/get_content), or null. */
    public static List<String> playlistSongs(String playlistId) {
        try {
            return PLAYLIST_SONGS.get(Integer.parseInt(playlistId));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        boolean post = "POST".equals(ex.getRequestMethod());
        if (!path.startsWith(BASE)) {
            answer(ex, 404, new JSONObject().put("error", "Not found"));
            return;
        }
        String[] rest = path.substring(BASE.length()).replaceFirst("^/", "").split("/");
        if (post && rest[0].isEmpty()) {
            start(ex, new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            return;
        }
        Job job = jobs.get(rest[0]);
        if (job == null) {
            answer(ex, 404, new JSONObject().put("error", "Job not found"));
        } else if (!post && rest.length == 1) {
            answer(ex, 200, poll(job));
        } else if (post && rest.length == 2 && rest[1].equals("accept") && job.status.equals("proposed")) {
            accept(job);
            answer(ex, 200, new JSONObject().put("mode", "background").put("result", result(job, "tracks").put("playlistId", job.playlistId)));
        } else if (post && rest.length == 2 && rest[1].equals("cancel")) {
            jobs.remove(rest[0]);
            answer(ex, 200, new JSONObject().put("status", "cancelled"));
        } else {
            answer(ex, 400, new JSONObject().put("error", "Job is " + job.status));
        }
    }

    private void start(HttpExchange ex, JSONObject body) throws IOException {
        String prompt = body.optString("prompt", "").trim();
        if (prompt.isEmpty()) {
            answer(ex, 400, new JSONObject().put("error", "Prompt is required"));
            return;
        }
        Job job = new Job();
        StringBuilder text = new StringBuilder(prompt);
        for (String o : OPTIONS) {
            text.append(' ').append(body.optString(o, ""));
        }
        for (String w : text.toString().toLowerCase().split("[^\\p{L}\\p{N}]+")) {
            if (w.length() > 2) {
                job.words.add(w);
            }
        }
        int max = body.optInt("maxTracks", Integer.MAX_VALUE);
        for (Object o : songs) {
            JSONObject s = (JSONObject) o;
            String about = (s.getString("artist") + " " + s.getString("title") + " " + s.getString("genre")).toLowerCase();
            for (String w : about.split("[^\\p{L}\\p{N}]+")) {
                if (job.words.contains(w) && job.matches.size() < max) {
                    job.matches.add(s);
                    break;
                }
            }
        }
        job.minTracks = Math.min(body.optInt("minTracks", job.matches.size()), job.matches.size());
        job.title = prompt.length() > 40 ? prompt.substring(0, 40) : prompt;
        String id = Integer.toString(nextJob.getAndIncrement());
        jobs.put(id, job);
        answer(ex, 200, new JSONObject().put("jobId", id));
    }

    /** Each poll is one pass that adds its share of the matching songs; after the last the job proposes them. */
    private JSONObject poll(Job job) {
        if (job.status.equals("pending") || job.status.equals("composing")) {
            job.polls++;
            job.status = job.polls < PASSES ? "composing" : (job.matches.isEmpty() ? "error" : "proposed");
        }
        int picked = Math.min(job.matches.size(), job.matches.size() * job.polls / PASSES);
        JSONObject out = new JSONObject().put("status", job.status)
                .put("progress", new JSONObject()
                        .put("iterations", job.polls)
                        .put("tokensUsed", job.polls * job.words.size())
                        .put("pushBacks", 0)
                        .put("accumulatorSize", picked)
                        .put("minTrackCount", job.minTracks)
                        .put("estimatedRemainingMs", Math.max(0, PASSES - job.polls) * 2000));
        if (job.status.equals("error")) {
            out.put("error", "No songs in the catalogue match: " + String.join(", ", job.words));
        } else if (job.status.equals("proposed")) {
            out.put("result", result(job, "proposedTracks").put("estimatedMs", job.matches.size() * 1000));
        } else if (job.status.equals("done")) {
            out.put("result", result(job, "tracks").put("playlistId", job.playlistId));
        }
        return out;
    }

    private JSONObject result(Job job, String key) {
        JSONArray tracks = new JSONArray();
        for (JSONObject s : job.matches) {
            tracks.put(new JSONObject().put("song_id", Integer.parseInt(s.getString("id")))
                    .put("artist", s.getString("artist")).put("title", s.getString("title")).put("duration", s.getInt("seconds")));
        }
        return new JSONObject().put("title", "AI " + job.title)
                .put("description", "Songs matching: " + String.join(", ", job.words))
                .put(key, tracks);
    }

    private void accept(Job job) {
        job.playlistId = NEXT_PLAYLIST.getAndIncrement();
        List<String> ids = new ArrayList<>();
        for (JSONObject s : job.matches) {
            ids.add(s.getString("id"));
        }
        PLAYLIST_SONGS.put(job.playlistId, ids);
        job.status = "done";
    }

    private static void answer(HttpExchange ex, int code, JSONObject body) throws IOException {
        StandIns.reply(ex, code, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }
}
