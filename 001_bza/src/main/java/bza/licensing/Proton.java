/*
 * Decides whether a License is usable on this machine. It compares the stored computer date with
 * now, requires a positive day count, matches the stored machine serial against an activation
 * number read from this computer, and counts days left from the purchase date. testLicense reports
 * the outcome as a code and rebases the license to the current moment, while checkLicense reports
 * it through property change events without touching the day count or purchase date. The
 * activation number comes from Windows scripts written to temporary .vbs files and run with
 * cscript, and isLicenseValid returns the flag left by the last constructor or check.
 */
package bza.licensing;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.Date;

import javax.swing.JComponent;

public class Proton extends JComponent {

    private License license;
    /**
     * True only when the last check passed with more than DAYSTOWARN days left; a warning within
     * that window also clears it.
     */
    private boolean valable;
    /**
     * Remaining-day threshold at or below which a license counts as expiring soon.
     */
    private static final int DAYSTOWARN = 10;

    public Proton(License lic) {
        license = lic;
        checkLicense();
    }

    /**
     * Here valable reflects only whether the serial parsed; no date or machine check runs until
     * testLicense or checkLicense.
     */
    public Proton(Date dtt, String serial) {
        valable = false;
        license = new License();
        if (serial != null && !serial.isEmpty()) {
            valable = license.parseSerial(serial);
        }
        license.setData_calculator(dtt);
    }

    /**
     * The computer date arrives encoded and goes through Convertor.HH2Date. An empty value leaves
     * it null, which both checks reject.
     */
    public Proton(String HHDate, String serial) {
        valable = false;
        license = new License();
        if (serial != null && !serial.isEmpty()) {
            valable = license.parseSerial(serial);
        }
        if (HHDate != null && !HHDate.isEmpty()) {
            license.setData_calculator(bza.licensing.Convertor.HH2Date(HHDate));
        }
    }

    /**
     * Returns -2 for a missing or backdated computer date, an invalid field or a machine mismatch;
     * -1 when no days remain; the remaining days when they are 1 to 10; and 0 otherwise. Example:
     * 45 days bought 40 whole days ago leaves 5, so it returns 5 with valable false.
     */
    public int testLicense() {
        valable = true;
        Date nowdate = new Date();
        if (license.getData_calculator() == null) {
            valable = false;
            return -2;
        }
        // A current clock earlier than the stored computer date is rejected, so turning the clock
        // back fails the check.
        if (nowdate.before(license.getData_calculator())) {
            valable = false;
            return -2; // data calculatorului curent e mai mica decat data calculatorului original
        }
        // The stored computer date moves to now before the remaining checks, so it is updated even
        // when a later check fails.
        license.setData_calculator(nowdate);
        if (license.getData_achizitionare() == null) {
            valable = false;
            return -2;
        }
        if (license.getNr_zile() < 1) {
            valable = false;
            return -2;
        }
        if (license.getUsername() == null) {
            valable = false;
            return -2;
        }
        if (license.getSeria_mb() == null) {
            valable = false;
            return -2;
        }
        // The stored serial must equal the activation number freshly read from this machine.
        if (!license.getSeria_mb().equals(generateActivationNumber())) {
            valable = false;
            return -2;
        }
        // Integer division counts whole elapsed days, e.g. 36 hours since purchase counts as 1.
        long daysleft = (nowdate.getTime() - license.getData_achizitionare().getTime()) / (1000 * 60 * 60 * 24);
        daysleft = license.getNr_zile() - daysleft;
        // The license is rebased: remaining days replace the validity and now replaces the
        // purchase date. A second call therefore counts from this moment, and toSerial would
        // encode the reduced term.
        license.setNr_zile((int) daysleft);
        license.setData_achizitionare(nowdate);
        if (daysleft <= 0) {
            valable = false;
            return -1;
        } else if (daysleft <= DAYSTOWARN) {
            valable = false;
            return (int) daysleft;
        } else {
            return 0;
        }
    }

    /**
     * Runs the same checks as testLicense but reports them as events: DATEMISSMATCH for any failed
     * precondition, EXPIRED, DAYSLEFT carrying the remaining count, or LICENSE when more than
     * DAYSTOWARN days remain.
     */
    public void checkLicense() {
        valable = true;
        Date nowdate = new Date();
        if (license.getData_calculator() == null) {
            valable = false;
            firePropertyChange("DATEMISSMATCH", true, false);
            return;
        }
        if (nowdate.before(license.getData_calculator())) {
            valable = false;
            firePropertyChange("DATEMISSMATCH", true, false);
            return; // data calculatorului curent e mai mica decat data calculatorului original
        }
        license.setData_calculator(nowdate);
        if (license.getData_achizitionare() == null) {
            valable = false;
            firePropertyChange("DATEMISSMATCH", true, false);
            return;
        }
        if (license.getNr_zile() < 1) {
            valable = false;
            firePropertyChange("DATEMISSMATCH", true, false);
            return;
        }
        if (license.getUsername() == null) {
            valable = false;
            firePropertyChange("DATEMISSMATCH", true, false);
            return;
        }
        if (license.getSeria_mb() == null) {
            valable = false;
            firePropertyChange("DATEMISSMATCH", true, false);
            return;
        }
        if (!license.getSeria_mb().equals(generateActivationNumber())) {
            valable = false;
            firePropertyChange("DATEMISSMATCH", true, false);
            return;
        }
        long daysleft = (nowdate.getTime() - license.getData_achizitionare().getTime()) / (1000 * 60 * 60 * 24);
        daysleft = license.getNr_zile() - daysleft;
        if (daysleft <= 0) {
            valable = false;
            firePropertyChange("EXPIRED", true, true);
            return;
        } else if (daysleft <= DAYSTOWARN) {
            valable = false;
            firePropertyChange("DAYSLEFT", daysleft, true);
            return;
        } else {
            firePropertyChange("LICENSE", true, true);
        }
    }

    public License getLicense() {
        return license;
    }

    /**
     * Concatenates the C: drive serial with the digit form of the BIOS version; either part is
     * empty if its script fails.
     */
    public static String generateActivationNumber() {
        return generateHDDNumber() + generateBiosNumber();
    }

    public static String generateActivationNumberOld() {
        return generateActivationNumber();
    }

    /**
     * Echoes the Win32_ComputerSystemProduct UUID through cscript. Output lines are joined without
     * separators, and an error leaves an empty string.
     */
    public static String getComputerUUID() {
        String result = "";
        try {
            File file = File.createTempFile("GETUUID", ".vbs");
            file.deleteOnExit();
            FileWriter fw = new FileWriter(file);
            String vbs = "Set objWMIService = GetObject(\"winmgmts:\\\\.\\root\\cimv2\")\n"
                    + "Set colItems = objWMIService.ExecQuery(\"Select UUID from Win32_ComputerSystemProduct\")\n"
                    + "For Each objItem in colItems\n"
                    + "Wscript.Echo objItem.UUID\n"
                    + "Next";
            fw.write(vbs);
            fw.close();
            // //NoLogo keeps the cscript banner out of the output, so only the echoed value is
            // read.
            Process p = Runtime.getRuntime().exec(new String[]{"cscript", "//NoLogo", file.getPath()});
            BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            while ((line = input.readLine()) != null) {
                result += line;
            }
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.trim();
    }

    /**
     * Reads the serial number of drive C: through Scripting.FileSystemObject.
     */
    public static String generateHDDNumber() {
        String result = "";
        try {
            File file = File.createTempFile("GETHDDSerial", ".vbs");
            file.deleteOnExit();
            FileWriter fw = new FileWriter(file);
            //een vbs-scriptje dat iets van de HDD-serial kan lezen...
            String vbs = "Set objFSO = CreateObject(\"Scripting.FileSystemObject\")\n"
                    + "Set colDrives = objFSO.Drives\n"
                    + "Set objDrive = colDrives.item(\"C:\")\n"
                    + "Wscript.Echo objDrive.SerialNumber";

            fw.write(vbs);
            fw.close();

            Process p = Runtime.getRuntime().exec(new String[]{"cscript", "//NoLogo", file.getPath()});
            InputStreamReader isr = new InputStreamReader(p.getInputStream());
            BufferedReader input = new BufferedReader(isr);
            String line;
            while ((line = input.readLine()) != null) {
                result += line;
            }
            input.close();
            isr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Hyphens are removed so the serial is one unbroken string before being joined with the
        // BIOS part.
        result = result.replace("-", "");
        return result.trim();
    }

    /**
     * The script prints each BIOS version after a label. All lines are joined, the text after the
     * last hyphen is kept, and non-digits are then mapped to digits.
     */
    public static String generateBiosNumber() {

        String result = "";
        try {
            File file = File.createTempFile("bioscheck", ".vbs");
            file.deleteOnExit();
            FileWriter fw = new java.io.FileWriter(file);

            String vbs = "Set objWMIService = GetObject(\"winmgmts:\" _ \n"
                    + "& \"{impersonationLevel=impersonate}!\\\\\" & \".\" & \"\\root\\cimv2\")\n"
                    + "Set colSettings = objWMIService.ExecQuery _ \n"
                    + "(\"Select * from Win32_BIOS\")\n"
                    + "For Each objBIOS in colSettings \n"
                    + "Wscript.Echo \"BIOS Version: \" & objBIOS.Version\n"
                    + "Next";
            fw.write(vbs);
            fw.close();
            Process p = Runtime.getRuntime().exec(new String[]{"cscript", "//NoLogo", file.getPath()});
            InputStreamReader isr = new InputStreamReader(p.getInputStream());
            BufferedReader input = new BufferedReader(isr);
            String line;
            while ((line = input.readLine()) != null) {
                result += line;
            }
            input.close();
            isr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a hyphen the whole output, label included, goes on to StripLetters.
        if (result.indexOf("-") != -1) {
            result = result.substring(result.lastIndexOf("-") + 1, result.length());
        }
        return StripLetters(result.trim());
    }

    /**
     * Keeps each digit and replaces every other character, spaces included, with "1", so "X2 b"
     * becomes "1211" and the length is preserved; null gives an empty string.
     */
    public static String StripLetters(String valls) {
        String rezz = "";
        if (valls == null) {
            return "";
        }
        for (int i = 0; i < valls.length(); i++) {
            String chr = valls.substring(i, i + 1);
            try {
                int vl = Integer.parseInt(chr);
                rezz += Integer.toString(vl);
            } catch (Exception e) {
                rezz += "1";
            }
        }
        return rezz;

    }

    public void setLicense(License lic) {
        license = lic;
    }

    public boolean isLicenseValid() {
        return valable;
    }
}
