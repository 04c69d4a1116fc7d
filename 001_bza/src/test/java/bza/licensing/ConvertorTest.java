/*
 * Checks the serial and encoding rules that the wizard and the player share. A License written by
 * toSerial must parse back to the same fields, and each Convertor encoding must be undone by its
 * inverse.
 */
package bza.licensing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import org.junit.jupiter.api.Test;

/** The serial rules the wizard and the player rest on. */
class ConvertorTest {

    @Test
    void aSerialFromToSerialParsesBack() {
        // Date counts years from 1900 and months from 0, so 125 and 10 are checked back the same
        // way below.
        Date bought = new Date(125, 10, 3); // 3 Nov 2025
        License lic = new License(bought, bought, 7, "jan.de-vries@acme", "4F2A9C1E0731");
        String serial = lic.toSerial();
        // Exactly two '-' block separators are allowed, even though the user name holds a '-', so
        // that field must be encoded without one.
        assertEquals(2, serial.length() - serial.replace("-", "").length());

        License back = new License();
        assertTrue(back.parseSerial(serial));
        assertEquals(7, back.getNr_zile());
        assertEquals("jan.de-vries@acme", back.getUsername());
        assertEquals("4F2A9C1E0731", back.getSeria_mb());
        assertEquals(3, back.getData_achizitionare().getDate());
        assertEquals(10, back.getData_achizitionare().getMonth());
        assertEquals(125, back.getData_achizitionare().getYear());
        assertTrue(Character.isLetter(serial.charAt(serial.length() - 1))); // never the player's lite flag "1"
    }

    @Test
    void conversionsRoundTrip() {
        String text = "Zz09-x.y";
        // HH maps one character to one; '-' and '.' are outside its alphabet and pass through
        // unchanged.
        assertEquals(text.length(), Convertor.convert2HH(text).length());
        assertEquals(text, Convertor.convertFromHH(Convertor.convert2HH(text)));
        // Matrix encodes UTF-8 bytes, so multi-byte characters survive the round trip.
        assertEquals("Café ß", Convertor.convertFromMatrix(Convertor.convert2Matrix("Café ß")));
        assertEquals("07", Convertor.leading("7"));
        assertEquals("12", Convertor.leading("12"));
        assertEquals(2, Convertor.Random2Chars().length());
        Date now = new Date();
        assertEquals(now, Convertor.HH2Date(Convertor.Date2HH(now)));
        // Text that does not decode to a number falls back to the current time, hence the
        // one-minute tolerance.
        assertTrue(Math.abs(Convertor.HH2Date("not a date").getTime() - now.getTime()) < 60000);
    }
}
