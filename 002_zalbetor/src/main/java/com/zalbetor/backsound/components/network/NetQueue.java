/*
 * Runs a background thread that drains a first-in, first-out queue of JSONQueueItem commands. Each
 * command becomes an HTTP GET with its JSON URL-encoded as a query parameter, and the parsed reply
 * goes to the item's raiser. getHTML sends the request, sorts failures into per-thread
 * network-error and server-error flags, and feeds timing samples into a static rolling window that
 * the quality methods read under one lock. ExecuteCommand must run on the same thread as its
 * getHTML call, because it reads those thread-local flags right afterwards to decide whether to
 * report the NO_INTERNET marker. Callers queue work with addCommand, begin processing with Start
 * and end it with Stop.
 */
package com.zalbetor.backsound.components.network;

import com.zalbetor.backsound.Main;
import com.zalbetor.backsound.components.objects.graphics.JaMessage;
import com.zalbetor.backsound.components.objects.properties.PropertyItem;
import com.zalbetor.backsound.components.objects.properties.PropertyList;
import com.zalbetor.backsound.utils.Tools;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.Security;
import java.util.LinkedList;

/**
 * Handles communication with the website
 */
public class NetQueue implements Runnable {

    /**
     * Pause in milliseconds between queue iterations while switchedDelay holds this value;
     * hasInternet reports true whenever switchedDelay differs from LONG_DELAY.
     */
    private static final long SHORT_DELAY = 50; // millisecond
    private static final long LONG_DELAY = 1000; // millisecond
    /**
     * A connect or read stall past these limits surfaces as SocketTimeoutException, which getHTML
     * counts as a network error.
     */
    private static final int CONNECTION_TIMEOUT_MILLIS = 5000;
    private static final int READ_TIMEOUT_MILLIS = 10000;

    /** Tracks the most recent call: true if the server replied with HTTP >=
     *  400 or the call failed with a non-network error. Reset at the start of
     *  every getHTML() call so consumers can read it after the call returns to
     *  distinguish "internet dropped" from "server hiccup". */
    private static final ThreadLocal<Boolean> lastCallWasServerError = new ThreadLocal<Boolean>() {
        // Starting at FALSE means a thread that has never called getHTML reads "no failure"
        // instead of null.
        @Override
        protected Boolean initialValue() { return Boolean.FALSE; }
    };

    /** Tracks the most recent call: true if the request actually failed at
     *  the network level (UnknownHost / Connect / SocketTimeout / Socket).
     *  Reset at the start of every getHTML() call. */
    private static final ThreadLocal<Boolean> lastCallWasNetworkError = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() { return Boolean.FALSE; }
    };

    /**
     * Loop flag for run: set true when run begins and false by Stop; isRunning reports it.
     */
    private boolean alive;
    private Thread runner;

    /**
     * Pending commands in arrival order; if an iteration of run throws, this is replaced by a new
     * empty list, which drops everything queued.
     */
    private LinkedList<JSONQueueItem> commands;
    /**
     * Guards structural changes to commands; run can also swap the list reference itself under
     * this lock.
     */
    private final Object commandsLock = new Object();

    /**
     * Single-entry list holding the NO_INTERNET marker under the key --0000--, the form that
     * isInternet(PropertyList) recognises.
     */
    private final PropertyList noInternet;

    /**
     * Static latch shared by all instances. It is set after the first network-level failure so
     * later failures show no popup, and cleared when ExecuteCommand finishes processing a reply,
     * so the popup appears once per outage.
     */
    private static boolean internetToggler;

    /** Coarse classification of recent network quality. */
    public static enum InternetQuality { GOED, MATIG, SLECHT, ONBEKEND }

    // Rolling window of the last N network calls (written by recordSample).
    // qualityOk[i] = true means the call returned a body; server errors are not recorded.
    private static final int QUALITY_BUFFER_SIZE = 15;
    /**
     * Total request times in milliseconds, one slot per sample, overwritten circularly at
     * qualityIndex.
     */
    private static final long[] qualityTotals = new long[QUALITY_BUFFER_SIZE];
    private static final boolean[] qualityOk = new boolean[QUALITY_BUFFER_SIZE];
    /**
     * Slot the next sample goes into; the newest sample sits at qualityIndex - 1, modulo the
     * buffer size.
     */
    private static int qualityIndex = 0;
    /**
     * Number of valid slots, capped at QUALITY_BUFFER_SIZE; because filling starts at slot 0,
     * slots 0 to qualityFilled - 1 are the written ones.
     */
    private static int qualityFilled = 0;
    private static final Object qualityLock = new Object();
    private static final int CHUNK_LIMIT = 8192;

    /**
     * Once the window is full this overwrites the oldest slot: with qualityIndex 14 the sample
     * goes to slot 14 and the index wraps to 0.
     */
    private static void recordSample(long totalMs, boolean ok) {
        synchronized (qualityLock) {
            qualityTotals[qualityIndex] = totalMs;
            qualityOk[qualityIndex] = ok;
            qualityIndex = (qualityIndex + 1) % QUALITY_BUFFER_SIZE;
            if (qualityFilled < QUALITY_BUFFER_SIZE) qualityFilled++;
        }
    }

    /**
     * Fewer than 3 samples gives ONBEKEND; otherwise a clean recent streak can return GOED early,
     * and failing that the failure count and average success time over the whole window decide.
     */
    public static InternetQuality getInternetQuality() {
        synchronized (qualityLock) {
            if (qualityFilled < 3) {
                return InternetQuality.ONBEKEND;
            }

            // Streak check: the most recent 5 calls all succeeded AND their AVERAGE
            // total time is below 500ms.
            if (qualityFilled >= 5) {
                int last5Ok = 0;
                long last5Sum = 0;
                for (int k = 1; k <= 5; k++) {
                    // Walks backwards from the newest sample, adding the size before the modulo so
                    // the index never goes negative: with qualityIndex 2, k = 5 gives (2 - 5 + 15)
                    // % 15 = 12.
                    int idx = (qualityIndex - k + QUALITY_BUFFER_SIZE) % QUALITY_BUFFER_SIZE;
                    if (qualityOk[idx]) {
                        last5Ok++;
                        last5Sum += qualityTotals[idx];
                    }
                }
                // All five must have succeeded. For times of 300, 400, 450, 600 and 700 ms the sum
                // 2450 averages 490, so GOED is returned even if older slots hold failures.
                if (last5Ok == 5 && (last5Sum / 5) < 500) {
                    return InternetQuality.GOED;
                }
            }

            long sum = 0;
            int okCount = 0;
            int fails = 0;
            for (int i = 0; i < qualityFilled; i++) {
                if (qualityOk[i]) {
                    sum += qualityTotals[i];
                    okCount++;
                } else {
                    fails++;
                }
            }
            // Averages successful calls only; with no successes the average is 0, so the decision
            // rests on the failure count alone.
            long avg = okCount > 0 ? (sum / okCount) : 0;
            // Checked before the MATIG rule: 3 failures, or an average above 2000 ms, gives SLECHT
            // even when the other measure is fine. For 10 samples with 1 failure and a 400 ms
            // average, this test fails and the next one returns MATIG.
            if (fails > 2 || avg > 2000) return InternetQuality.SLECHT;
            if (fails >= 1 || avg > 500) return InternetQuality.MATIG;
            return InternetQuality.GOED;
        }
    }

    /** Returns {avgMs, failures, total} over the rolling window. */
    public static int[] getInternetStats() {
        // Uses the same tally as the full-window pass in getInternetQuality; the average covers
        // successful calls only and is truncated to int, and the third element is the number of
        // samples held, at most 15.
        synchronized (qualityLock) {
            if (qualityFilled == 0) return new int[]{0, 0, 0};
            long sum = 0;
            int okCount = 0;
            int fails = 0;
            for (int i = 0; i < qualityFilled; i++) {
                if (qualityOk[i]) {
                    sum += qualityTotals[i];
                    okCount++;
                } else {
                    fails++;
                }
            }
            int avg = okCount > 0 ? (int) (sum / okCount) : 0;
            return new int[]{avg, fails, qualityFilled};
        }
    }

    /** Human-readable one-line summary. */
    public static String getInternetQualitySummary() {
        // Builds text such as "avg 320ms, 2/15 errors", where the denominator is the number of
        // samples held rather than the window size.
        synchronized (qualityLock) {
            if (qualityFilled == 0) return "no data";
            long sum = 0;
            int okCount = 0;
            int fails = 0;
            for (int i = 0; i < qualityFilled; i++) {
                if (qualityOk[i]) {
                    sum += qualityTotals[i];
                    okCount++;
                } else {
                    fails++;
                }
            }
            long avg = okCount > 0 ? (sum / okCount) : 0;
            return "avg " + avg + "ms, " + fails + "/" + qualityFilled + " errors";
        }
    }

    /** Creates a new instance of NetQueue */
    public NetQueue() {
        commands = new LinkedList();
        noInternet = new PropertyList();
        // Same key and value that ExecuteCommand puts in its failure reply, so
        // isInternet(PropertyList) returns false for this list.
        noInternet.add(new PropertyItem("--0000--", "NO_INTERNET"));
        // Resets the static latch shared by every instance, so constructing a queue re-enables the
        // no-internet popup.
        internetToggler = false;
    }


    /**
     * Returns false only when --0000-- maps to a JSONArray whose first element reads NO_INTERNET,
     * the shape ExecuteCommand builds with append; null, empty or marker-free replies all count as
     * online.
     */
    public static boolean isInternet(JSONObject result){
        if (result != null){
            if (result.length() > 0){
                if (result.has("--0000--")){
                    JSONArray fourzero = result.getJSONArray("--0000--");
                    if (fourzero != null){
                        if (fourzero.length() > 0){
                            return !(fourzero.get(0).toString().equals("NO_INTERNET"));
                        }else{
                            return true;
                        }
                    }else{
                        return true;
                    }
                }else{
                    return true;
                }
            }else{
                return true;
            }
        }else{
            return true;
        }
    }
    /**
     * Returns false only when the --0000-- property equals NO_INTERNET; a null or empty list, or
     * one without the key, counts as online.
     */
    public static boolean isInternet(PropertyList result){
        if (result != null){
            if (!result.isEmpty()){
                if (result.containsKey("--0000--")){
                    String itp = result.getProperty("--0000--");
                    return !(itp.equals("NO_INTERNET"));
                }else{
                    return true;
                }
            }else{
                return true;
            }
        }else{
            return true;
        }
    }

    /** Starts the inner thread */
    public void Start(){

        // run is synchronized on this instance, so the new thread cannot enter run while an
        // earlier thread is still inside its loop.
        if (runner != null){
            runner.interrupt();
            runner = null;
        }
        runner = new Thread(this, "NetQueue");
        runner.start();

    }

    /** Stops the inner thread */
    public void Stop(){
        // Takes effect at the next loop check in run; because run sets alive to true on entry, a
        // Stop issued before the thread reaches run is overwritten.
        alive = false;
    }

    /** Clears all the commands in the buffer */
    public void clearAll(){
        synchronized (commandsLock) {
            if (commands != null){
                commands.clear();
            }
        }
    }

    /**
     * Reads the polling delay rather than any recent result: true unless switchedDelay equals
     * LONG_DELAY, which only ExecuteCommandOld sets.
     */
    public boolean hasInternet(){
        return (switchedDelay != LONG_DELAY);
    }

    /** Runs the queue */
    public synchronized void run(){
        alive = true;
        while (alive){
            try{
                if (commands != null){
                    if (!commands.isEmpty()){
                        // The command is only peeked, so it stays at the head of the list while it
                        // runs, and addCommand can still append behind it.
                        JSONQueueItem command = peekCommand();
                        // The command is removed whichever way ExecuteCommand returns, so a failed
                        // command is reported to its raiser but not retried; remove takes out the
                        // first equal element and does nothing if clearAll emptied the list
                        // meanwhile.
                        if (ExecuteCommand(command)){
                            synchronized (commandsLock) {
                                if (commands != null){
                                    if (commands.size()> 0){
                                        commands.remove(command);
                                    }
                                }
                            }
                        }else{
                            synchronized (commandsLock) {
                                if (commands != null){
                                    if (commands.size()> 0){
                                        commands.remove(command);
                                    }
                                }
                            }
                        }
                        // Pause between commands, 50 or 1000 ms depending on switchedDelay; the
                        // loop pauses again below, so each processed command is followed by two
                        // pauses.
                        Tools.Sleep(switchedDelay);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                Main.Logger(Main.MESSAGE_TYPE.ERROR, "NetQueue - run:" + e.toString(), 0);
                synchronized (commandsLock) {
                    // Any exception in an iteration discards every pending command by swapping in
                    // a new list.
                    commands = new LinkedList();
                }
            }
            // Idle wait when the queue is empty, so the thread polls every switchedDelay
            // milliseconds.
            Tools.Sleep(switchedDelay/1);
        }
    }

    /**
     * Adds a command to the queue
     * @param command The command you want to add
     */
    public void addCommand(JSONQueueItem command){
        synchronized (commandsLock) {
            // Null commands are ignored; commands go to the tail, so they run in the order they
            // were added.
            if (commands != null && command != null){
                commands.addLast(command);
            }
        }
    }

    private JSONQueueItem peekCommand() {
        synchronized (commandsLock) {
            // Returns null for an empty or missing list, where getFirst would throw.
            return (commands == null || commands.isEmpty()) ? null : commands.getFirst();
        }
    }

    /**
     * Sends a GET and returns the body with line breaks removed, or an empty string on any failure
     * or on an HTTP status of 400 or above. Callers tell these cases apart with the two
     * thread-local flags, which are reset first and so describe only this call.
     */
    public static String getHTML(String urlToRead) {
        // --- Diagnostic timestamps (always logged) ---
        System.out.println("Requesting:" + urlToRead);
        long _tStart = System.currentTimeMillis();
        long _tConnected = _tStart;
        long _tFirstByte = _tStart;
        // Strip query string for short URL in log
        String _dbgPath = urlToRead;
        // Only a '?' after position 0 is cut. For a URL whose path is /a/b followed by a query,
        // the log shows /a/b; a string without // is kept whole after the query cut.
        int _qMark = _dbgPath.indexOf('?');
        if (_qMark > 0) _dbgPath = _dbgPath.substring(0, _qMark);
        // Keep only the path after the host for display
        int _slash = _dbgPath.indexOf("//");
        if (_slash >= 0) {
            int _slash2 = _dbgPath.indexOf('/', _slash + 2);
            if (_slash2 > 0) _dbgPath = _dbgPath.substring(_slash2);
        }
        boolean _dbgOk = false;
        int _dbgSize = 0;

        String result = "";
        // Default the per-call flags to "no failure" before each round.
        lastCallWasServerError.set(Boolean.FALSE);
        lastCallWasNetworkError.set(Boolean.FALSE);
        try {
            URL url = new URL(urlToRead);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECTION_TIMEOUT_MILLIS);
            conn.setReadTimeout(READ_TIMEOUT_MILLIS);
            conn.setRequestMethod("GET");
            // Taken before getResponseCode, which is where HttpURLConnection actually connects and
            // sends the request, so the connect figure covers only setup and ttfb includes
            // connecting and the server's wait.
            _tConnected = System.currentTimeMillis();
            int responseCode = conn.getResponseCode();
            // Server-side error (HTTP 4xx/5xx): not treated as "no internet".
            if (responseCode >= 400) {
                lastCallWasServerError.set(Boolean.TRUE);
                System.err.println("[HTTP] server returned " + responseCode
                        + " for " + _dbgPath + " -- treated as transient, no 'no internet' popup");
                // This early return skips the timing output and recordSample, so HTTP errors leave
                // no trace in the quality window.
                return result;
            }
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            _tFirstByte = System.currentTimeMillis();
            String line;
            // readLine drops line terminators and the lines are joined without separators, so a
            // multi-line body arrives as one line.
            while ((line = rd.readLine()) != null) {
                result += line;
            }
            rd.close();
            _dbgOk = true;
            _dbgSize = result.length();
            Main.netOk();
        } catch (UnknownHostException e) {
            lastCallWasNetworkError.set(Boolean.TRUE);
            e.printStackTrace();
            // The four network exception branches share this handling: flag a network error, show
            // the popup only if the latch is clear and the main form exists, set the latch even
            // when no form is shown, and report the outage to Main.
            if (!internetToggler) {
                if (Main.jaMainForm != null) {
                    Main.popNoInternetMessage();
                }
                internetToggler = true;
            }
            Main.netNotOk();
        } catch (ConnectException e) {
            lastCallWasNetworkError.set(Boolean.TRUE);
            e.printStackTrace();
            if (!internetToggler) {
                if (Main.jaMainForm != null) {
                    Main.popNoInternetMessage();
                }
                internetToggler = true;
            }
            Main.netNotOk();
        } catch (SocketTimeoutException e) {
            lastCallWasNetworkError.set(Boolean.TRUE);
            e.printStackTrace();
            if (!internetToggler) {
                if (Main.jaMainForm != null) {
                    Main.popNoInternetMessage();
                }
                internetToggler = true;
            }
            Main.netNotOk();
        } catch (SocketException e) {
            lastCallWasNetworkError.set(Boolean.TRUE);
            e.printStackTrace();
            if (!internetToggler) {
                if (Main.jaMainForm != null) {
                    Main.popNoInternetMessage();
                }
                internetToggler = true;
            }
            Main.netNotOk();
        } catch (IOException e) {
            // Other I/O failures are flagged as server errors, without the popup.
            lastCallWasServerError.set(Boolean.TRUE);
            e.printStackTrace();
            Main.netNotOk();
        } catch (Exception e) {
            // Catch-all for anything odd (MalformedURLException, etc.): treat
            // as a server error so no "no internet" popup is triggered.
            lastCallWasServerError.set(Boolean.TRUE);
            // Unlike the IOException branch, this branch does not call Main.netNotOk.
            e.printStackTrace();
        }

        // --- Diagnostic timing output (always printed) ---
        long _tEnd = System.currentTimeMillis();
        // Splits the total into phases: connect runs from the start to _tConnected, ttfb from
        // there to the reader's creation, and body from then to now; timestamps not reached before
        // a failure still equal _tStart.
        long _total  = _tEnd - _tStart;
        long _connect = _tConnected - _tStart;
        long _ttfb   = _tFirstByte - _tConnected;
        long _body   = _tEnd - _tFirstByte;
        System.out.println("[HTTP] " + (_dbgOk ? "OK  " : "FAIL ") + _dbgPath
                + "  total=" + _total + "ms"
                + "  connect=" + _connect + "ms"
                + "  ttfb=" + _ttfb + "ms"
                + "  body=" + _body + "ms"
                + "  size=" + _dbgSize + "B");
        // Record this sample into the rolling buffer; server-side errors are skipped.
        if (!Boolean.TRUE.equals(lastCallWasServerError.get())) {
            // Only successes (ok true) and the four network exception types (ok false) reach the
            // window, because every other failure path sets the server-error flag first.
            recordSample(_total, _dbgOk);
        }
        return result;
    }

    /**
     * Executes one command
     * @param mp The command (JSON queue item)
     */
    public boolean ExecuteCommand(JSONQueueItem mp) {
        if (mp != null){
            try{
                // The section names the server path; the whole JSON payload travels URL-encoded in
                // the json query parameter of a GET.
                String server_root = "https://node2.music-service.example/" + mp.getSection();
                // URL-encode the JSON payload
                String link = server_root
                        + "?json=" + URLEncoder.encode(mp.getJSON().toString(), "UTF-8");
                String rezultat = getHTML(link);
                // Only treat as "no internet" when the request actually failed
                // at the network level (DNS/connect/socket/timeout).
                if (Boolean.TRUE.equals(lastCallWasNetworkError.get())) {
                    // The raiser receives a JSONObject whose --0000-- entry is an array holding
                    // NO_INTERNET, which isInternet(JSONObject) recognises; returning false here
                    // skips the latch reset below.
                    if (mp.getRaiser() != null) {
                        JSONObject nonet = new JSONObject();
                        nonet.append("--0000--", "NO_INTERNET");
                        mp.getRaiser().gotResult(nonet);
                    }
                    Main.netNotOk();
                    return false;
                }
                // Network failures have already returned above, so an empty body here comes from
                // an HTTP error or another flagged failure; the raiser then gets an empty
                // JSONObject, which isInternet treats as online.
                if (rezultat.length() > 0){
                    try{
                        JSONObject jso = new JSONObject(rezultat);
                            System.err.println("Got from server: " + jso.toString());
                            // An error key in a reply to a login section is fatal: the message
                            // shows for a time, the stored account user, password, app id and
                            // player id are blanked and saved, and the application shuts down. On
                            // other sections the reply goes to the raiser unchanged.
                            if (jso.has("error")) {
                                System.err.println(jso.get("error").toString());
                                if (mp.getSection().contains("login")){
                                    JaMessage.showMessageTimed(null, 2, jso.get("error").toString(), 5);
                                    if (Main.appConfig != null){
                                        Main.appConfig.setAccountPassword("");
                                        Main.appConfig.setAccountUser("");
                                        Main.appConfig.setAppId("");
                                        Main.appConfig.setPlayerId("");
                                        Main.appConfig.saveToFile(Main.NEW_PROPERTY_FILE);
                                    }
                                    Tools.Sleep(5);
                                    Main.coldshutDown(false);
                                }else{
                                    if (mp.getRaiser() != null) {
                                        mp.getRaiser().gotResult(jso);
                                    }
                                }
                            } else {
                                if (mp.getRaiser() != null) {
                                    mp.getRaiser().gotResult(jso);
                                }
                            }
                    } catch (Exception e) {
                        // Reached on unparsable JSON, and also when the raiser's own gotResult
                        // throws, in which case the raiser is called a second time with null.
                        if (mp.getRaiser() != null) {
                            mp.getRaiser().gotResult((JSONObject)null);
                        }
                    }
                }else{
                    if (mp.getRaiser() != null) {
                        mp.getRaiser().gotResult(new JSONObject());
                    }
                }
                // Clears the popup latch after any reply that got this far, including an empty one
                // from a server error.
                internetToggler = false;
            }catch (Exception e){
                // Distinguish a server hiccup from a genuine network failure:
                // only the latter reports "no internet".
                boolean serverHiccup = Boolean.TRUE.equals(lastCallWasServerError.get());
                if (serverHiccup) {
                    // Transient server-side error: report empty result, without
                    // the "no internet" marker.
                    if (mp.getRaiser() != null) {
                        mp.getRaiser().gotResult(new JSONObject());
                    }
                    return false;
                }
                if (mp.getRaiser() != null) {
                    JSONObject nonet = new JSONObject();
                    nonet.append("--0000--", "NO_INTERNET");
                    mp.getRaiser().gotResult(nonet);
                }
                Main.netNotOk();
                return false;
            }
        }
        // Only reset the aggregate "no internet" timestamp when the last call
        // had no server or network error.
        if (!Boolean.TRUE.equals(lastCallWasServerError.get())
                && !Boolean.TRUE.equals(lastCallWasNetworkError.get())) {
            // Also reached when mp is null, in which case the flags hold whatever the previous
            // getHTML call on this thread left.
            Main.noInternetTimestamp = System.currentTimeMillis();
            Main.netOk();
        }
        return true;
    }

    /**
     * Polling pause in milliseconds for run; it starts at SHORT_DELAY and changes only in
     * ExecuteCommandOld.
     */
    private long switchedDelay = SHORT_DELAY;

    /**
     * Older request path. It sends the GET without a proxy, uses the item's own connect timeout
     * and appends a newline to each line read. On IOException it raises switchedDelay to
     * LONG_DELAY and returns the original command with a --0000-- entry added; success resets
     * switchedDelay to SHORT_DELAY.
     */
    public boolean ExecuteCommandOld(JSONQueueItem mp) {
        if (mp == null) return false;

        String server_root = "http://www.music-service.example/biz/bizmusic.php";
        // This assignment replaces the value set on the line above, so only the second root is
        // used.
        server_root = "https://node2.music-service.example/";

        if (mp == null) return true;
        if (mp.getJSON() == null) return true;
        JSONObject originalCommand = mp.getJSON();
        String rezultat;
        try{

            String prms = "json=" + mp.getJSON().toString();
            Main.Logger(Main.MESSAGE_TYPE.INFO, "About to send to PHP: " + prms, 0);
            if (server_root.toLowerCase().contains("https")){
                System.setProperty("java.protocol.handler.pkgs",
                                                    "com.sun.net.ssl.internal.www.protocol");
                // JDK 17 has no com.sun.net.ssl provider: its own TLS serves https
            }

            URL url = new URL(server_root + mp.getSection() + "?json=" + URLEncoder.encode(mp.getJSON().toString(), "UTF-8"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            conn.setRequestMethod("GET");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(mp.getTimeout());

            // Asks the server to close the connection after the reply, and sets JVM-wide
            // properties for keep-alive and IPv4 preference.
            conn.setRequestProperty("Connection", "close");
            System.setProperty("http.keepAlive", "false");
            System.setProperty("java.net.preferIPv4Stack", "true");

            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.connect();

            rezultat = "";
            InputStreamReader isr;

            isr = new InputStreamReader(conn.getInputStream());
            BufferedReader in = new BufferedReader(isr);

            String inputLine;
            while ((inputLine = in.readLine()) != null) {
                rezultat += inputLine + "\n";
            }

            in.close();
            isr.close();

            // Just a test to see how efficient responses are
            long ms = System.currentTimeMillis() - mp.getTimestamp();
            Main.Logger(Main.MESSAGE_TYPE.STACKTRACE, "RECEIVED: " + rezultat + " (" + Long.toString(ms) + "ms)", 0);

            switchedDelay = SHORT_DELAY;

        }catch (IOException e){
            switchedDelay = LONG_DELAY;
            Main.Logger(Main.MESSAGE_TYPE.ERROR, "NetQueue - ExecuteCommand:" + e.toString(), 0);
            if (mp.getRaiser() != null) {
                // put stores a plain string here, unlike the single-element array that
                // ExecuteCommand appends.
                originalCommand.put("--0000--", "NO_INTERNET");
                mp.getRaiser().gotResult(originalCommand);
            }
            return false;
        }
        if (rezultat.length() > 0){
            try{
                JSONObject jso = new JSONObject(rezultat);
                if (mp.getRaiser() != null) {
                    mp.getRaiser().gotResult(jso);
                }
            }catch (Exception e){
                if (mp.getRaiser() != null) {
                    mp.getRaiser().gotResult((JSONObject)null);
                }
            }
        }else{
            if (mp.getRaiser() != null) {
                // Unlike ExecuteCommand, which passes an empty JSONObject, this path passes null
                // for an empty body.
                mp.getRaiser().gotResult((JSONObject)null);
            }
        }
        System.err.println("NQ size: " + commands.size());
        return true;
    }

    /** If the NetQueue thread is working or not */
    public boolean isRunning() {
        return alive;
    }
    
    /** Verifica daca lista de commands e goala sau nu
     * @return True pentru Da, listat gol
     */
    public boolean isEmpty() {
        return (commands == null || commands.isEmpty());
    }
}
