/*
 * Holds the data a serial number encodes: a purchase date, a validity in days, a user name and a
 * machine serial, plus a separate computer date that the serial does not carry. parseSerial fills
 * these fields from a three-block string split on hyphens, and toSerial builds such a string from
 * them, encoding each piece through Convertor. Dates use the deprecated java.util.Date field
 * accessors, with years counted from 1900 and months from zero.
 */
package bza.licensing;

import java.util.Date;

public class License {

    private Date data_achizitionare;
    private Date data_calculator;
    private int nr_zile; // validitatea licentei in zile 
    private String username;
    private String seria_mb;

    public License() {
        data_achizitionare = new Date();
        nr_zile = 0;
        username = "";
        seria_mb = "";
    }

    public License(Date da, Date calc, int nz, String un, String sm) {
        this.data_achizitionare = da;
        this.data_calculator = calc;
        this.nr_zile = nz;
        this.username = un;
        this.seria_mb = sm;
    }

    public Date getData_achizitionare() {
        return data_achizitionare;
    }

    public void setData_achizitionare(Date data_achizitionare) {
        this.data_achizitionare = data_achizitionare;
    }

    public int getNr_zile() {
        return nr_zile;
    }

    public void setNr_zile(int nr_zile) {
        this.nr_zile = nr_zile;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSeria_mb() {
        return seria_mb;
    }

    public void setSeria_mb(String seria_mb) {
        this.seria_mb = seria_mb;
    }

    public Date getData_calculator() {
        return data_calculator;
    }

    public void setData_calculator(Date data_calculator) {
        this.data_calculator = data_calculator;
    }

    /**
     * Returns false when the string is null or empty, lacks two hyphens, has blocks that are too
     * short, or when any numeric piece fails to parse. Username, seria_mb and nr_zile may already
     * have been set by the time a later step fails.
     */
    public boolean parseSerial(String srl) {
        String block1 = "";
        String block2 = "";
        String block3 = "";
        if (srl == null || srl.isEmpty()) {
            return false;
        }
        int idx1 = srl.indexOf("-");
        if (idx1 == -1) {
            return false;
        }
        block1 = srl.substring(0, idx1);
        // Only the first two hyphens split the string; any later hyphen stays inside block3.
        int idx2 = srl.indexOf("-", idx1 + 1);
        if (idx2 == -1) {
            return false;
        }
        block2 = srl.substring(idx1 + 1, idx2);
        block3 = srl.substring(idx2 + 1, srl.length());
        // These minimum lengths let the fixed-width slices below fit. block1 is two 2-character
        // parts (days, then day of month), block2 ends in a 2-character month, and block3 ends in
        // a 2-character year plus 2 trailing characters.
        if (block1.length() < 4 || block2.length() < 2 || block3.length() < 4) {
            return false;
        }
        String zile = bza.licensing.Convertor.convertFromHH(block1.substring(0, 2));
        String zz = bza.licensing.Convertor.convertFromHH(block1.substring(2, 4));


        // Everything in block2 before its last two characters is the user name. The part of block3
        // before its last four characters is the machine serial, which is empty when block3 is
        // exactly four long.
        this.setUsername((bza.licensing.Convertor.convertFromMatrix(block2.substring(0, block2.length() - 2))));
        String ll = bza.licensing.Convertor.convertFromHH(block2.substring(block2.length() - 2, block2.length()));
        this.setSeria_mb(bza.licensing.Convertor.convertFromHH(block3.substring(0, block3.length() - 4)));
        // The final two characters of block3 are skipped; toSerial fills that spot with
        // Convertor.Random2Chars().
        String aa = bza.licensing.Convertor.convertFromHH(block3.substring(block3.length() - 4, block3.length() - 2));
        int dtz = 0;
        int dtl = 0;
        int dta = 0;
        try {
            this.setNr_zile(Integer.parseInt(zile));
        } catch (Exception e) {
            return false;
        }
        try {
            dtz = Integer.parseInt(zz);
        } catch (Exception e) {
            return false;
        }
        try {
            dtl = Integer.parseInt(ll);
        } catch (Exception e) {
            return false;
        }
        try {
            dta = Integer.parseInt(aa);
        } catch (Exception e) {
            return false;
        }
        // Starts from now, so the time of day comes from the current clock. The month is stored
        // zero-based, so a decoded 1 becomes index 0, and the two-digit year plus 100 gives years
        // since 1900, i.e. 2000 plus the decoded value.
        Date dtt = new Date();
        dtt.setDate(dtz);
        dtt.setMonth(dtl - 1);
        dtt.setYear(dta + 100);
        this.setData_achizitionare(dtt);
        return true;
    }

    /**
     * Reverses parseSerial: days and day of month, then '-', user name and month, then '-',
     * machine serial, year minus 100 and two random characters. Numbers pass through
     * Convertor.leading before encoding, and a null purchase date throws here.
     */
    public String toSerial() {
        String rezz = bza.licensing.Convertor.convert2HH(bza.licensing.Convertor.leading(Integer.toString(this.getNr_zile())))
                + bza.licensing.Convertor.convert2HH(bza.licensing.Convertor.leading(Integer.toString(this.getData_achizitionare().getDate())))
                + "-" + bza.licensing.Convertor.convert2Matrix(this.getUsername()) + bza.licensing.Convertor.convert2HH(bza.licensing.Convertor.leading(Integer.toString(this.getData_achizitionare().getMonth() + 1))) + "-"
                + bza.licensing.Convertor.convert2HH(this.getSeria_mb()) + bza.licensing.Convertor.convert2HH(bza.licensing.Convertor.leading(Integer.toString(this.getData_achizitionare().getYear() - 100)))
                + bza.licensing.Convertor.Random2Chars();
        return rezz;
    }
}
