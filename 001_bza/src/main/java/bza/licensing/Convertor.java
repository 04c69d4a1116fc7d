package bza.licensing;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Random;

/*
 * Hides the parts of a serial: HH swaps each letter or digit for another
 * one (1 char gives 1 char, so a serial can be cut at fixed offsets), Matrix
 * writes every byte of a text as its row and column letters. No output holds
 * the '-' that separates the serial's blocks.
 */
public class Convertor {

    private static final String PLAIN = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final String HIDDEN = "Q7wE2rT9yU4iO1pA6sD3fG8hJ0kL5zXcVbNmWqeRtYuIoPaSdFgHjKlZxCvBnM";
    private static final String ROWS = "KLMNOPQRSTUVWXYZ";
    private static final String COLUMNS = "abcdefghijkmnpqr";
    private static final Random RANDOM = new Random();

    public static String convert2HH(String vall) {
        return swap(vall, PLAIN, HIDDEN);
    }

    public static String convertFromHH(String vall) {
        return swap(vall, HIDDEN, PLAIN);
    }

    private static String swap(String vall, String from, String to) {
        StringBuilder rezz = new StringBuilder();
        for (int i = 0; vall != null && i < vall.length(); i++) {
            int idx = from.indexOf(vall.charAt(i));
            rezz.append(idx == -1 ? vall.charAt(i) : to.charAt(idx));
        }
        return rezz.toString();
    }

    public static String convert2Matrix(String vall) {
        StringBuilder rezz = new StringBuilder();
        for (byte b : (vall == null ? "" : vall).getBytes(StandardCharsets.UTF_8)) {
            rezz.append(ROWS.charAt((b >> 4) & 15)).append(COLUMNS.charAt(b & 15));
        }
        return rezz.toString();
    }

    public static String convertFromMatrix(String vall) {
        byte[] bytes = new byte[vall.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (ROWS.indexOf(vall.charAt(2 * i)) << 4 | COLUMNS.indexOf(vall.charAt(2 * i + 1)));
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static String leading(String vall) {
        return vall.length() < 2 ? "0" + vall : vall;
    }

    // two letters: the player reads a last character "1" as a lite licence
    public static String Random2Chars() {
        return "" + PLAIN.charAt(10 + RANDOM.nextInt(52)) + PLAIN.charAt(10 + RANDOM.nextInt(52));
    }

    public static String Date2HH(Date dtt) {
        return convert2HH(Long.toString(dtt.getTime()));
    }

    public static Date HH2Date(String vall) {
        try {
            return new Date(Long.parseLong(convertFromHH(vall)));
        } catch (NumberFormatException e) {
            return new Date();
        }
    }
}
