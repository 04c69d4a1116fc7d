/*
 * Talks to a remote playlist agent over HTTP with JSON. It starts a job with a POST carrying the
 * prompt and any set options, then polls the job's status URL every two seconds until it sees a
 * terminal status or passes a deadline. The asynchronous entry points run this on daemon threads
 * and report through AIPlaylistCallback, while requestPlaylistSync runs a reduced loop on the
 * caller's thread and returns only tracks. A proposed job can then be accepted, which either
 * returns the finished playlist at once or polls the same status URL again, or it can be
 * cancelled. postJson and getJson share readResponse, parseTracks turns returned track arrays into
 * AIPlaylistTrack objects, and the only shared state is the static handle to the latest accept
 * thread.
 */
package com.zalbetor.backsound.ai;

import com.zalbetor.backsound.Main;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Client pro AI playlist generování přes server agent endpoint.
 * <p>
 * Odesílá prompt + volitelné parametry na server, polluje status jobu,
 * a vrací výsledek přes {@link AIPlaylistCallback}.
 * <p>
 * Tok:
 * <ol>
 *   <li>{@link #requestPlaylist} → POST na /api/agent</li>
 *   <li>Klient polluje status jobu každé 2s</li>
 *   <li>Přítomný progress → callback.onProgress()</li>
 *   <li>Stav {@code done} → callback.onComplete(title, tracks)</li>
 *   <li>Stav {@code proposed} → callback.onProposed(jobId, title, tracks)</li>
 *   <li>Stav {@code error} → callback.onError(msg)</li>
 * </ol>
 */
public class AIPlaylistClient {

    /**
     * The loops sleep before every status request, including the first, so a job is first polled
     * two seconds after it was started or accepted.
     */
    private static final int POLL_INTERVAL_MS = 2000;
    /**
     * This is the initial polling budget of 600000 ms. The generation loops can push the deadline
     * later when the server reports estimatedRemainingMs; the accept loop cannot.
     */
    private static final long TIMEOUT_MS = 10 * 60 * 1000; // 10 minut
    /**
     * These timeouts apply to every request made through postJson and getJson. Inside a polling
     * loop, a failed read only skips to the next poll.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    // Active accept thread — used to interrupt when a new accept arrives
    private static Thread acceptThread = null;

    /**
     * Synchronní generování playlistu. Blokuje - volejte z background threadu.
     * Odesílá prompt na server agent endpoint a čeká na výsledek.
     *
     * @param prompt  Přirozený jazyk popisující požadovaný seznam
     * @param options Volitelné parametry
     * @return Seznam písní (nebo prázdný seznam při chybě)
     */
    public static List<AIPlaylistTrack> requestPlaylistSync(String prompt,
                                                            AIPlaylistOptions options) {
        // Any exception, including a missing jobId or an interrupted sleep, reaches the outer
        // catch, is logged, and yields an empty list, so an empty list is the only failure signal
        // this method gives.
        try {
            JSONObject body = new JSONObject();
            body.put("prompt", prompt);

            // Options go into the body only when set: strings when non-null, counts when above
            // zero, so 0 (the int default) leaves the choice to the server. This block sends the
            // same keys as the one in execute, so the two should stay aligned.
            if (options != null) {
                if (options.getLanguage() != null) body.put("language", options.getLanguage());
                if (options.getEra() != null) body.put("era", options.getEra());
                if (options.getTempo() != null) body.put("tempo", options.getTempo());
                if (options.getFamiliarity() != null) body.put("familiarity", options.getFamiliarity());
                if (options.getVocals() != null) body.put("vocals", options.getVocals());
                if (options.getAudience() != null) body.put("audience", options.getAudience());
                if (options.getMaxTracks() > 0) body.put("maxTracks", options.getMaxTracks());
                if (options.getMinTracks() > 0) body.put("minTracks", options.getMinTracks());
                if (options.getMaxIterations() > 0) body.put("maxIterations", options.getMaxIterations());
                if (options.getVenue() != null) body.put("venue", options.getVenue());
                if (options.getMood() != null) body.put("mood", options.getMood());
            }

            String agentUrl = "http://agent.playlist-service.example/biz/api/agent";
            JSONObject startResp = postJson(agentUrl, body);

            // An error key in the start reply means no job was created. readResponse parses
            // non-2xx bodies as well, so a server error reply arrives here as JSON rather than as
            // an exception.
            if (startResp == null || startResp.has("error")) {
                return new ArrayList<>();
            }

            // getString throws if the reply has no jobId, and the outer catch turns that into an
            // empty list.
            String jobId = startResp.getString("jobId");
            String pollUrl = "http://agent.playlist-service.example/biz/api/agent/" + jobId;

            long deadline = System.currentTimeMillis() + TIMEOUT_MS;
            while (System.currentTimeMillis() < deadline) {
                Thread.sleep(POLL_INTERVAL_MS);

                JSONObject status;
                try {
                    // A network or parse failure on a single poll is ignored, and the loop tries
                    // again after the next sleep until the deadline passes.
                    status = getJson(pollUrl);
                } catch (Exception ex) {
                    continue; // retry
                }

                // A reply without a status ends with an empty list only if it carries an error;
                // otherwise polling continues.
                String st = status.optString("status", "");
                if (st.isEmpty()) {
                    if (status.has("error")) return new ArrayList<>();
                    continue;
                }

                if ("done".equals(st)) {
                    JSONObject result = status.optJSONObject("result");
                    if (result != null) {
                        return parseTracks(result.optJSONArray("tracks"));
                    }
                    return new ArrayList<>();

                } else if ("proposed".equals(st)) {
                    JSONObject result = status.optJSONObject("result");
                    if (result != null) {
                        return parseTracks(result.optJSONArray("proposedTracks"));
                    }
                    return new ArrayList<>();

                } else if ("error".equals(st)) {
                    return new ArrayList<>();
                }

                // Za běhu - ověř estimatedRemainingMs aby polling nepřestal předčasně
                JSONObject prog = status.optJSONObject("progress");
                // For example, with 60000 ms left and an estimatedRemainingMs of 120000, the new
                // deadline becomes now + 150000, which is the estimate plus a 30 s margin. An
                // estimate at or below the time left keeps the deadline. Here the check only runs
                // for non-terminal statuses.
                if (prog != null && prog.has("estimatedRemainingMs")) {
                    long needed = prog.getLong("estimatedRemainingMs");
                    long remaining = deadline - System.currentTimeMillis();
                    if (needed > remaining) {
                        deadline = System.currentTimeMillis() + needed + 30000;
                    }
                }
            }

            return new ArrayList<>();

        } catch (Exception e) {
            // Logs the exception's toString, so the exception class appears together with its
            // message.
            Main.Logger(Main.MESSAGE_TYPE.ERROR,
                    "AIPlaylistClient.sync: " + e, 0);
            return new ArrayList<>();
        }
    }

    /**
     * Generate a playlist from a text prompt. Callbacks run on a background thread.
     *
     * @param prompt   Natural language description of desired playlist
     * @param callback Callback for progress and result
     */
    public static void requestPlaylist(final String prompt,
                                      final AIPlaylistCallback callback) {
        // Delegates with null options, so only the prompt is sent.
        requestPlaylist(prompt, null, callback);
    }

    /**
     * Generate a playlist from a text prompt with optional parameters.
     *
     * @param prompt   Natural language description of desired playlist
     * @param options  Optional parameters (tempo, era, language, ...). May be null.
     * @param callback Callback for progress and result
     */
    public static void requestPlaylist(final String prompt,
                                      final AIPlaylistOptions options,
                                      final AIPlaylistCallback callback) {
        // Validation runs on the calling thread. For a null or blank prompt, onError fires
        // synchronously before this method returns, whereas all other callbacks come from the
        // worker thread.
        if (prompt == null || prompt.trim().length() == 0) {
            callback.onError("Prompt is required");
            return;
        }

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The prompt is trimmed before sending, so surrounding whitespace does not
                    // reach the server.
                    execute(prompt.trim(), options, callback);
                } catch (Exception e) {
                    // Anything thrown by execute, such as a failed start POST or a missing jobId,
                    // becomes a single onError. A null exception message is replaced, so the
                    // callback does not receive null from this path.
                    callback.onError(e.getMessage() != null ? e.getMessage() : "Unknown error");
                }
            }
        });
        // As a daemon, the thread does not keep the JVM alive while it polls. No reference is
        // kept, so a generation cannot be stopped from this class.
        t.setDaemon(true);
        t.start();
    }

    /**
     * Accept a server-proposed playlist.
     *
     * @param jobId    Server job ID from onProposed callback
     * @param username Current user (owner of the new playlist)
     * @param callback Callback for completion
     */
    public static void acceptPlaylist(final String jobId, final String username,
                                      final AIPlaylistCallback callback) {
        // Cancel any existing accept thread
        if (acceptThread != null && acceptThread.isAlive()) {
            // The interrupt takes effect when the previous thread reaches Thread.sleep, which
            // throws InterruptedException into that thread's catch block.
            acceptThread.interrupt();
        }
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Send accept request
                    JSONObject body = new JSONObject();
                    // The username is the only field in the accept body.
                    body.put("username", username);

                    String acceptUrl = "http://agent.playlist-service.example/biz/api/agent/" + jobId + "/accept";
                    // A non-2xx reply with a JSON body comes back here rather than being thrown.
                    // The error check below therefore handles server rejections, while transport
                    // failures go to the catch.
                    JSONObject resp = postJson(acceptUrl, body);

                    if (resp.has("error")) {
                        callback.onError(resp.optString("error", "Accept failed"));
                        return;
                    }

                    // "background" mode carries the result directly in the response
                    String mode = resp.optString("mode", "inline");
                    // A missing mode counts as inline, which falls through to polling the job
                    // status.
                    if ("background".equals(mode)) {
                        JSONObject result = resp.optJSONObject("result");
                        if (result == null) {
                            callback.onError("No result in background response");
                            return;
                        }
                        // Missing fields fall back to defaults: the title Playlist, an empty
                        // description, and a playlistId of 0 through optInt.
                        String title = result.optString("title", "Playlist");
                        String description = result.optString("description", "");
                        int playlistId = result.optInt("playlistId");
                        List<AIPlaylistTrack> tracks = parseTracks(result.optJSONArray("tracks"));
                        callback.onComplete(title, description, tracks, playlistId);
                        return;
                    }

                    // Otherwise poll via agent status endpoint until done
                    String pollUrl = "http://agent.playlist-service.example/biz/api/agent/" + jobId;
                    // The accept poll has a fixed ten-minute budget and reads no progress, so
                    // estimatedRemainingMs never extends it.
                    long deadline = System.currentTimeMillis() + TIMEOUT_MS;
                    // A single acquiring report with all counters at zero lets the caller show
                    // activity before the first poll, which comes two seconds later.
                    callback.onProgress("acquiring", 0, 0, 0, 0, 0);

                    while (System.currentTimeMillis() < deadline) {
                        Thread.sleep(POLL_INTERVAL_MS);

                        JSONObject status;
                        try {
                            status = getJson(pollUrl);
                        } catch (Exception ex) {
                            continue;
                        }

                        // Only done and error end this loop. Any other status, including an empty
                        // one or proposed, keeps polling until the deadline.
                        String st = status.optString("status", "");
                        if ("done".equals(st)) {
                            JSONObject result = status.optJSONObject("result");
                            if (result == null) {
                                callback.onError("No result");
                                return;
                            }
                            List<AIPlaylistTrack> tracks = parseTracks(result.optJSONArray("tracks"));
                            // Reports the finished playlist with the same field defaults as the
                            // background-mode branch.
                            callback.onComplete(result.optString("title", "Playlist"),
                                    result.optString("description", ""), tracks, result.optInt("playlistId"));
                            return;
                        } else if ("error".equals(st)) {
                            callback.onError(status.optString("error", "Acquisition error"));
                            return;
                        }
                    }

                    // Reached only when the deadline passes without a done or error status.
                    callback.onError("Timeout: download took too long");

                } catch (Exception e) {
                    // If thread was interrupted (new request came in), silently ignore
                    if (!Thread.currentThread().isInterrupted()) {
                        callback.onError(e.getMessage() != null ? e.getMessage() : "Accept failed");
                    }
                }
            }
        });
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /**
     * Cancel a pending proposal. Fire-and-forget — does not wait for response.
     */
    public static void cancelPlaylist(final String jobId) {
        // A null or blank id returns without starting a thread.
        if (jobId == null || jobId.trim().length() == 0) return;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Posts an empty JSON object. Both the reply and any failure are discarded, so
                    // the caller cannot learn whether the cancel took effect.
                    postJson("http://agent.playlist-service.example/biz/api/agent/" + jobId + "/cancel",
                            new JSONObject());
                } catch (Exception ignored) {}
            }
        });
        t.setDaemon(true);
        t.start();
    }

    // ========== Internal implementation ==========

    private static List<AIPlaylistTrack> parseTracks(JSONArray arr) {
        // A null array, such as optJSONArray returns for a missing key, gives an empty list.
        List<AIPlaylistTrack> list = new ArrayList<AIPlaylistTrack>();
        if (arr == null) return list;
        for (int i = 0; i < arr.length(); i++) {
            try {
                // getJSONObject throws for a non-object entry. The catch below skips it, so one
                // bad item does not drop the rest.
                JSONObject t = arr.getJSONObject(i);
                String artist = t.optString("artist", "");
                String title = t.optString("title", "");
                // An entry is dropped only when both artist and title are empty. For example,
                // {"title":"X"} is kept, with artist "" and title X.
                if (artist.isEmpty() && title.isEmpty()) continue;
                // An absent song_id or duration becomes 0 through optInt.
                list.add(new AIPlaylistTrack(
                        t.optInt("song_id"),
                        artist,
                        title,
                        t.optInt("duration")));
            } catch (Exception e) {
                // Skip malformed track and continue parsing rest
            }
        }
        return list;
    }

    private static JSONObject postJson(String urlStr, JSONObject body) throws Exception {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "application/json");
        conn.setRequestProperty("Accept", "application/json");
        // Output must be enabled before getOutputStream is called, otherwise the connection
        // refuses to send a body.
        conn.setDoOutput(true);

        // The body is encoded as UTF-8 bytes to match the Content-Type. The stream is closed
        // before readResponse asks for the status.
        byte[] bytes = body.toString().getBytes("UTF-8");
        OutputStream os = conn.getOutputStream();
        try { os.write(bytes); os.flush(); } finally { os.close(); }

        return readResponse(conn);
    }

    private static JSONObject getJson(String urlStr) throws Exception {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setRequestMethod("GET");
        conn.setRequestProperty("Accept", "application/json");

        return readResponse(conn);
    }

    private static JSONObject readResponse(HttpURLConnection conn) throws Exception {
        // getResponseCode blocks until the status arrives. 2xx bodies are read from getInputStream
        // and all other bodies from getErrorStream, so server error JSON can still be parsed by
        // the callers.
        int code = conn.getResponseCode();
        InputStream is = (code >= 200 && code < 300) ?
                conn.getInputStream() : conn.getErrorStream();

        // getErrorStream gives null when the server sent no error body, so a bare failure status
        // becomes an exception here.
        if (is == null) {
            throw new Exception("HTTP " + code + " with no response body");
        }

        // Lines are joined without separators, which JSON tolerates because newlines only appear
        // as whitespace between tokens.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder sb = new StringBuilder();
        try {
            String line;
            while ((line = reader.readLine()) != null) sb.append(line);
        } finally {
            reader.close();
        }

        String responseText = sb.toString().trim();
        // An empty body throws instead of producing an empty object. Text that is not a JSON
        // object makes the JSONObject constructor throw.
        if (responseText.length() == 0) {
            throw new Exception("HTTP " + code + " with empty response body");
        }
        return new JSONObject(responseText);
    }

    // ========== Core execution (runs on background thread) ==========

    private static void execute(String prompt, AIPlaylistOptions options,
                               AIPlaylistCallback callback) throws Exception {
        // Runs on the worker thread started by requestPlaylist. A failure of the start POST
        // propagates as an exception, while failures during polling are retried.
        JSONObject body = new JSONObject();
        body.put("prompt", prompt);

        if (options != null) {
            if (options.getLanguage() != null)       body.put("language", options.getLanguage());
            if (options.getEra() != null)             body.put("era", options.getEra());
            if (options.getTempo() != null)           body.put("tempo", options.getTempo());
            if (options.getFamiliarity() != null)     body.put("familiarity", options.getFamiliarity());
            if (options.getVocals() != null)          body.put("vocals", options.getVocals());
            if (options.getAudience() != null)        body.put("audience", options.getAudience());
            if (options.getMaxTracks() > 0)           body.put("maxTracks", options.getMaxTracks());
            if (options.getMinTracks() > 0)           body.put("minTracks", options.getMinTracks());
            if (options.getMaxIterations() > 0)       body.put("maxIterations", options.getMaxIterations());
            if (options.getVenue() != null)           body.put("venue", options.getVenue());
            if (options.getMood() != null)             body.put("mood", options.getMood());
        }

        String agentUrl = "http://agent.playlist-service.example/biz/api/agent";

        // Step 1: POST job
        JSONObject startResp = postJson(agentUrl, body);
        // A rejection in the start reply ends the job with its error text, or with Server error if
        // that value is unusable.
        if (startResp.has("error")) {
            callback.onError(startResp.optString("error", "Server error"));
            return;
        }

        String jobId = startResp.getString("jobId");
        String pollUrl = "http://agent.playlist-service.example/biz/api/agent/" + jobId;
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;

        // An initial pending report goes out before the first two-second sleep, so the caller sees
        // progress immediately.
        callback.onProgress("pending", 0, 0, 0, 0, 0);

        while (System.currentTimeMillis() < deadline) {
            Thread.sleep(POLL_INTERVAL_MS);

            JSONObject status;
            try {
                status = getJson(pollUrl);
            } catch (Exception ex) {
                continue; // retry on polling error
            }

            String jobStatus = status.optString("status", "");
            // A reply without a status ends the job only if it carries an error, such as for an
            // unknown job id. Otherwise it is skipped and polling continues.
            if (jobStatus.isEmpty()) {
                if (status.has("error")) {
                    callback.onError(status.optString("error", "Job not found"));
                    return;
                }
                continue;
            }

            // Report progress whenever the server sends it
            JSONObject progress = status.optJSONObject("progress");
            // Progress is reported before the terminal checks, so a done reply that includes
            // progress produces onProgress followed by onComplete. Missing counters arrive as 0.
            if (progress != null) {
                callback.onProgress(jobStatus,
                        progress.optInt("iterations"),
                        progress.optInt("tokensUsed"),
                        progress.optInt("pushBacks"),
                        progress.optInt("accumulatorSize"),
                        progress.optInt("minTrackCount"));

                // If server sends estimatedRemainingMs, dynamically adjust our
                // deadline so we don't time out before the server finishes.
                // Add a 30s margin on top.
                if (progress.has("estimatedRemainingMs")) {
                    // For example, 100000 ms left and an estimate of 300000 move the deadline to
                    // now + 330000, while an estimate of 50000 changes nothing. The deadline only
                    // ever moves later.
                    long needed = progress.getLong("estimatedRemainingMs");
                    long remaining = deadline - System.currentTimeMillis();
                    if (needed > remaining) {
                        deadline = System.currentTimeMillis() + needed + 30000;
                    }
                }
            }

            if ("done".equals(jobStatus)) {
                JSONObject result = status.optJSONObject("result");
                // A done status without a result is reported as an error rather than as an empty
                // playlist.
                if (result == null) {
                    callback.onError("Server returned done status with no result");
                    return;
                }
                String title = result.optString("title", "Playlist");
                String description = result.optString("description", "");
                int playlistId = result.optInt("playlistId");
                List<AIPlaylistTrack> tracks = parseTracks(result.optJSONArray("tracks"));
                callback.onComplete(title, description, tracks, playlistId);
                return;

            } else if ("proposed".equals(jobStatus)) {
                // Server sent a proposal for user review
                JSONObject result = status.optJSONObject("result");
                if (result == null) {
                    callback.onError("No proposed result");
                    return;
                }
                String title = result.optString("title", "Playlist");
                String description = result.optString("description", "");
                // estimatedMs defaults to 0 when absent. The jobId handed to onProposed is the id
                // that acceptPlaylist and cancelPlaylist take.
                long estimatedMs = result.optLong("estimatedMs", 0);
                List<AIPlaylistTrack> proposed = parseTracks(result.optJSONArray("proposedTracks"));
                callback.onProposed(jobId, title, description, proposed, estimatedMs);
                return;

            } else if ("error".equals(jobStatus)) {
                callback.onError(status.optString("error", "Agent error"));
                return;
            }

            // Any other status — continue polling
        }

        // Reached when the deadline, possibly extended by server estimates, passes without a done,
        // proposed or error status.
        callback.onError("Timeout: playlist generation took longer than 10 minutes");
    }
}
