package bza.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/*
 * General helper tools
 * 
 */
public class Tools {

    /**
     * Save a Properties object to a specified path
     *
     * @param props
     * @param path
     */
    public static void SaveProperties(Properties props, String path) {
        try {
            File fll = new File(path);
            FileOutputStream fos = new FileOutputStream(fll);
            props.save(fos, "BZA save!");
            fos.close();
        } catch (IOException ee) {
            // Errors are printed, not thrown, so the caller cannot tell whether the save failed.
            ee.printStackTrace();
        }
    }

    /**
     * Load properties from a specified path
     *
     * @param path
     * @return
     */
    public static Properties LoadProperties(String path) {
        Properties rezz = new Properties();
        try {
            // load a properties file
            rezz.load(new FileInputStream(new File(path)) {
            });
        } catch (IOException ee) {
            // A missing or unreadable file is printed and yields an empty Properties.
            ee.printStackTrace();
        }
        return rezz;
    }

    /**
     * Turns a Map to a string param query
     *
     * @param mp
     * @return
     */
    public static String parseParams(Map mp) {
        String rezz = "";

        if (mp != null && !mp.isEmpty()) {
            Set chei = mp.keySet();
            Object[] ch = chei.toArray();

            if (ch != null && ch.length >= 1) {
                for (int i = 0; i < ch.length; i++) {

                    // Keys must be Strings, or this cast throws ClassCastException.
                    String cheia = (String) ch[i];
                    try {
                        rezz += URLEncoder.encode(cheia, "UTF-8") + "="
                                + URLEncoder.encode(mp.get(cheia).toString(), "UTF-8") + "&";
                    } catch (UnsupportedEncodingException ee) {
                        ee.printStackTrace();
                    }

                }

                // Every key adds a trailing "&", so the last one is cut off; for {a=1, b=x y} the
                // result is "a=1&b=x+y", in key set order.
                if (rezz.substring(rezz.length() - 1, rezz.length()).equals("&")) {
                    rezz = rezz.substring(0, rezz.length() - 1);
                }
            }

        }

        return rezz;
    }

    /**
     * Tests if a string is valid ( not null and not empty )
     *
     * @param vall
     * @return
     */
    public static boolean isValid(String vall) {

        return vall != null && !vall.isEmpty();
    }

    /**
     * Create the MD5 hex digest of a string
     *
     * @param vall
     * @return
     */
    public static String MD5(String vall) {

        // Stays null for null or empty input, and if MD5 is unavailable.
        String rezz = null;

        if (vall != null && !vall.equals("")) {

            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                // getBytes() uses the platform default charset, so non-ASCII input can hash
                // differently on other machines.
                byte[] bytes = vall.getBytes();
                digest.update(bytes, 0, bytes.length);
                // BigInteger drops leading zeros, so a digest starting with 0x0f gives fewer than
                // 32 hex digits; the loop pads it back to 32.
                rezz = new BigInteger(1, digest.digest()).toString(16);
                while (rezz.length() < 32) {
                    rezz = "0" + rezz;
                }

            } catch (NoSuchAlgorithmException ex) {
                ex.printStackTrace();
            }

        }

        return rezz;
    }

    /**
     * Reads the serial number of drive C: through a temporary VBScript
     * and returns it without dashes
     *
     * @return
     */
    public static String generateActivationNumber() {

        String result = "";
        try {
            //Create a temporary file
            File file = File.createTempFile("ActivationNumber", ".vbs");
            // Delete temp file when program exits
            file.deleteOnExit();
            FileWriter fw = new FileWriter(file);

            String vbs = "Set objFSO = CreateObject(\"Scripting.FileSystemObject\")\n"
                    + "Set colDrives = objFSO.Drives\n"
                    + "Set objDrive = colDrives.item(\"C:\")\n"
                    + "Wscript.Echo objDrive.SerialNumber";
            fw.write(vbs);
            fw.close();

            // //NoLogo suppresses the cscript banner, so the only output read is the echoed
            // serial.
            Process p = Runtime.getRuntime().exec("cscript //NoLogo " + file.getPath());
            InputStreamReader isr = new InputStreamReader(p.getInputStream());

            BufferedReader input = new BufferedReader(isr);

            String line;
            while ((line = input.readLine()) != null) {
                // Lines are joined without separators; on any failure the result stays empty.
                result += line;
            }
            input.close();
            isr.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        result = result.replace("-", "");

        return result.trim();
    }

    /**
     * Parse the string into its' components; the part after the last
     * delimiter is not included
     *
     * @param raw
     * @param del
     * @return
     */
    public static ArrayList<String> parseString(String raw, String del) {
        ArrayList<String> rezz = new ArrayList<>();

        if (raw != null && !raw.equals("")) {

            int start = 0;
            int stop = 0;

            rezz.clear();

            if (raw.indexOf(del) != -1) {
                // Text after the last delimiter is never added: "a/b/c" with "/" gives [a, b]. A
                // leading delimiter yields an empty first element.
                while ((stop = raw.indexOf(del, start)) != -1) {
                    rezz.add(raw.substring(start, stop));
                    start = stop + del.length();
                }

            } else {
                // With no delimiter at all, the whole input becomes the only element.
                rezz.add(raw);
            }

        }

        return rezz;
    }

    /**
     * Try to create a dir given by full path
     *
     * @param ddd
     */
    public static void tryCreateDir(String ddd) {
        File dr = new File(ddd);
        if (!dr.exists() || !dr.isDirectory()) {
            // mkdir creates one level only, so the parent must already exist; createFilesDir walks
            // the prefixes in order for this reason.
            dr.mkdir();
        }
    }

    /**
     * Create a directory tree, given a full path to a file or dir ( the
     * element after the last separator is not created )
     *
     * @param ptt
     */
    public static void createFilesDir(String ptt) {
        System.out.println("Verifying path:" + ptt);

        ptt = ptt.replace("\\", "/");

        ArrayList<String> subdirs = parseString(ptt, "/");

        if (subdirs != null && subdirs.size() > 0) {
            subdirs.trimToSize();

            // For "C:\data\out\f.txt" this creates C:, C:/data and C:/data/out in turn; f.txt is
            // left out.
            String path = subdirs.get(0);
            tryCreateDir(path);

            for (int i = 1; i < subdirs.size(); i++) {
                path += "/" + subdirs.get(i);
                tryCreateDir(path);
            }
        }
    }

    /**
     * Copy a file - from path srFile to the following dtFile
     *
     * @param srFile
     * @param dtFile
     */
    public static void copyFileLocally(String srFile, String dtFile) {

        System.out.println("Copying " + srFile + " to " + dtFile);

        File f1 = new File(srFile);
        File f2 = new File(dtFile);

        if (f2.exists() && f2.length() > 0) {
            f2.delete();
        }

        try {
            InputStream in = new FileInputStream(f1);

            OutputStream out = new FileOutputStream(f2);

            byte[] buf = new byte[1024];
            int len;
            long sz = f1.length();
            long copied = 0;

            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
                copied += len;
                // copied * 100 is done in long, so large files do not overflow; 2048 of 4096 bytes
                // prints 50.
                System.out.println("Copying " + f2.getName() + "..." + (int) ((copied * 100) / sz));

            }
            in.close();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Convert a string into an array of bytes null terminated ( like a string )
     *
     * @param str
     * @return
     */
    public static byte[] toCstr(String str) {
        if (str != null && !str.equals("")) {
            byte[] result = new byte[str.length() + 1];
            for (int i = 0; i < str.length(); i++) {
                // Only the low 8 bits of each char are kept, so characters above 0xFF are not
                // preserved.
                result[i] = (byte) str.charAt(i);
            }
            result[str.length()] = 0;
            return result;
        }

        // Null or empty input gives null, not a one-byte terminator.
        return null;
    }
}
