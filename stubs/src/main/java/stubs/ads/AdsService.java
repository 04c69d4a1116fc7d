/*
 * Stand-in, not part of Backsound: the header-ad service. The music stand-in answers user/get_ads
 * with nextAd(user): the ads of stubs/data/ads/ads.json in turn, one per call and user. Each ad's
 * banner is a PNG drawn from its text and colours, served here at http://ads.music-service.example/ads/<name>.png.
 */
package stubs.ads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;
import stubs.StandIns;

public final class AdsService implements HttpHandler {
    public static final String HOST = "ads.music-service.example";
    private static final Map<String, Integer> TURN = new ConcurrentHashMap<>();

    /** The next ad for this user, in turn: {"image": banner URL, "link": the ad's link}. */
    public static Map<String, String> nextAd(String user) throws IOException {
        JSONArray ads = ads();
        int i = TURN.merge(user == null ? "" : user, 1, Integer::sum) - 1;
        JSONObject ad = ads.getJSONObject(i % ads.length());
        Map<String, String> out = new LinkedHashMap<>();
        out.put("image", "http://" + HOST + "/ads/" + ad.getString("name") + ".png");
        out.put("link", ad.getString("link"));
        return out;
    }

    private static JSONArray ads() throws IOException {
        File f = new File(StandIns.DATA, "ads/ads.json");
        return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getJSONArray("ads");
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        JSONArray ads = ads();
        for (int i = 0; i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            if (path.equals("/ads/" + ad.getString("name") + ".png")) {
                StandIns.reply(ex, 200, "image/png", banner(ad));
                return;
            }
        }
        StandIns.reply(ex, 404, "text/plain", ("no ad at " + path).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] banner(JSONObject ad) throws IOException {
        BufferedImage img = new BufferedImage(468, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.decode(ad.getString("background")));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.decode(ad.getString("foreground")));
        Font font = new Font(Font.SANS_SERIF, Font.BOLD, 16);
        while (g.getFontMetrics(font).stringWidth(ad.getString("text")) > img.getWidth() - 24) {
            font = font.deriveFont(font.getSize2D() - 1);
        }
        g.setFont(font);
        g.drawString(ad.getString("text"), 12, 36);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
