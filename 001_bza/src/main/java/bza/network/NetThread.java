/*
 * Posts the map it is given to Main.SERVER_ROOT as a UTF-8 form body on its own thread and reads
 * the reply as a Properties text. A reply that loads goes to Main.CommandsFromNet. Any exception
 * while connecting, writing or reading hands the same map to Main.retrySend, and the reply is
 * dropped.
 */
package bza.network;

import bza.Main;
import bza.utils.Tools;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

/*
 * Sends one command to the server as a posted form and hands the
 * Properties it answers to Main; a failed try goes to Main.retrySend
 */
public class NetThread extends Thread {

    private Map data;

    public NetThread(Map mp) {
        super("NetThread");
        data = mp;
    }

    public void run() {
        Properties rezz = new Properties();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(Main.SERVER_ROOT).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(Tools.parseParams(data).getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getInputStream();
            rezz.load(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            Main.retrySend(data);
            return;
        }
        // This line is reached only when no exception was thrown, so a reply that failed halfway
        // through loading is never passed on.
        Main.CommandsFromNet(rezz);
    }
}
