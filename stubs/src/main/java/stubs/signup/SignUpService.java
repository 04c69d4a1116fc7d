/*
 * Stand-in, not part of Backsound: the sign-up service (music-service.example/biz/bizmusic.php)
 * that the registration wizard bza.Main talks to. Reads the posted form (or query), answers
 * java.util.Properties text. Industries and genres come from stubs/data/signup; the accounts it
 * issues and what each user chose are kept in target/stubs/signup/accounts.properties.
 */
package stubs.signup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import stubs.StandIns;

public final class SignUpService implements HttpHandler {
    private static final File DATA = new File(StandIns.DATA, "signup");
    private static final File ACCOUNTS = new File(new File(StandIns.WORK, "signup"), "accounts.properties");
    private static final String CHARS = "abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private final SecureRandom random = new SecureRandom();

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!ex.getRequestURI().getPath().equals("/biz/bizmusic.php")) {
            StandIns.reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Map<String, String> in = StandIns.params(ex);
        String command = in.getOrDefault("command", "");
        Properties out = new Properties();
        synchronized (SignUpService.class) {
            Properties accounts = load(ACCOUNTS);
            String user = in.get("username");
            boolean known = user != null && accounts.getProperty(user + ".password", "\n").equals(in.get("password"));
            Properties industries = load(new File(DATA, "industries.properties"));
            Properties genres = load(new File(DATA, "genres.properties"));
            switch (command) {
                case "0012":
                    subscribe(in, accounts, out);
                    break;
                case "0002":
                    out.putAll(genres);
                    break;
                case "0014":
                    for (String id : industries.stringPropertyNames()) {
                        out.setProperty(id, industries.getProperty(id).split("\\|")[0]);
                    }
                    break;
                case "0015":
                    boolean ok = known && industries.containsKey(in.getOrDefault("brancheID", ""));
                    if (ok) {
                        accounts.setProperty(user + ".industry", in.get("brancheID"));
                    }
                    command = "0015=" + (ok ? "1" : "0");
                    break;
                case "0023":
                    String branch = in.getOrDefault("branchid", "");
                    String chosen = known ? accounts.getProperty(user + ".genres." + branch) : null;
                    if (chosen == null) {
                        String industry = industries.getProperty(branch, "|");
                        chosen = industry.substring(industry.indexOf('|') + 1).replace(',', '|');
                    }
                    for (String id : chosen.split("\\|")) {
                        if (genres.containsKey(id)) {
                            out.setProperty(id, genres.getProperty(id));
                        }
                    }
                    break;
                case "0013":
                    List<String> ids = Arrays.asList(in.getOrDefault("genreid", "").split("\\|"));
                    boolean valid = known && accounts.containsKey(user + ".industry") && ids.size() >= 6 && genres.keySet().containsAll(ids);
                    if (valid) {
                        accounts.setProperty(user + ".genres." + accounts.getProperty(user + ".industry"), in.get("genreid"));
                    }
                    out.setProperty("result", valid ? "1" : "0");
                    break;
                default:
                    out.setProperty("message", "Unknown command.");
            }
            out.setProperty("command", command);
            save(accounts);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        out.store(body, null);
        StandIns.reply(ex, 200, "text/plain; charset=ISO-8859-1", body.toByteArray());
    }

    /** Issues a new account: a user name made from the e-mail address, a random password. */
    private void subscribe(Map<String, String> in, Properties accounts, Properties out) {
        String email = in.getOrDefault("email", "").trim();
        if (email.indexOf('@') < 1) {
            out.setProperty("message", "A valid e-mail address is required.");
            return;
        }
        String user = email.substring(0, email.indexOf('@')).toLowerCase().replaceAll("[^a-z0-9]", "");
        int n = 1;
        while (accounts.containsKey(user + n + ".password")) {
            n++;
        }
        user += n;
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        accounts.setProperty(user + ".password", password.toString());
        accounts.setProperty(user + ".email", email);
        accounts.setProperty(user + ".company", in.getOrDefault("company", ""));
        accounts.setProperty(user + ".name", in.getOrDefault("name", ""));
        out.setProperty("username", user);
        out.setProperty("password", password.toString());
    }

    private static Properties load(File file) throws IOException {
        Properties p = new Properties();
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static void save(Properties accounts) throws IOException {
        ACCOUNTS.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(ACCOUNTS)) {
            accounts.store(out, "Stand-in, not part of Backsound: accounts issued by the sign-up stand-in");
        }
    }
}
