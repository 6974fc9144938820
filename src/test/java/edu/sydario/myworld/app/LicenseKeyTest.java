/*
 * Round-trips license keys through LicenseKey.encode and decode for each license type and each of
 * the three kinds of expiration. It also checks the key shipped in the properties, and checks that
 * a changed character or a shortened key is refused by both isValidKey and decode.
 */
package edu.sydario.myworld.app;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** The key generator's rules: what it encodes decodes back to the same type and days. */
public class LicenseKeyTest {

    /**
     * Milliseconds in a day, held as a long: 400 × DAY is 34,560,000,000, past the int limit of
     * 2,147,483,647.
     */
    private static final long DAY = 24L * 60L * 60L * 1000L;

    @Test
    public void eachKindOfKeyDecodesToItsTypeAndDays() {
        LicenseKey.LicenseType[] types = {LicenseKey.TEST, LicenseKey.TRIAL, LicenseKey.LICENSED};
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, 100);
        for (LicenseKey.LicenseType type : types) {
            String fixedDate = LicenseKey.encode(new LicenseKey.FixedExpirationDate(type, cal.getTime()));
            LicenseKey k = LicenseKey.decode(fixedDate);
            assertTrue(k instanceof LicenseKey.FixedExpirationDate);
            assertSame(type, k.getLicenseType());
            // A fixed date 100 days ahead gives 100 whatever start date is passed, so null is
            // accepted here.
            assertEquals(100, k.getDaysUntilExpiration(null));

            String duration = LicenseKey.encode(new LicenseKey.FixedDuration(type, 300));
            k = LicenseKey.decode(duration);
            assertTrue(k instanceof LicenseKey.FixedDuration);
            assertSame(type, k.getLicenseType());
            assertEquals(300, k.getDaysUntilExpiration(new Date()));
            // The argument is the start date. Started 10 days ago, 300 - 10 = 290 days remain;
            // started 400 days ago would give -100, which is reported as 0.
            assertEquals(290, k.getDaysUntilExpiration(new Date(System.currentTimeMillis() - 10 * DAY)));
            assertEquals(0, k.getDaysUntilExpiration(new Date(System.currentTimeMillis() - 400 * DAY)));

            k = LicenseKey.decode(LicenseKey.encode(new LicenseKey.Unlimited(type)));
            assertTrue(k instanceof LicenseKey.Unlimited);
            assertSame(type, k.getLicenseType());
            // Unlimited keys report -1 rather than a count of days.
            assertEquals(-1, k.getDaysUntilExpiration(new Date()));
        }
    }

    @Test
    public void shippedTrialKeyIsAFortyFiveDayTrial() {
        LicenseKey k = LicenseKey.decode(LicenseKey.PROPERTIES.getString("license.defaultkey"));
        assertSame(LicenseKey.TRIAL, k.getLicenseType());
        assertEquals(45, k.getDaysUntilExpiration(new Date()));
    }

    @Test
    public void keyWithBrokenChecksumOrLengthIsRefused() {
        String key = LicenseKey.encode(new LicenseKey.FixedDuration(LicenseKey.TRIAL, 45));
        assertTrue(LicenseKey.isValidKey(key));
        char[] c = key.toCharArray();
        // the first character holds only checksum and random bits: change the last one, a data digit
        c[11] = c[11] == 'W' ? 'X' : 'W';
        String broken = new String(c);
        assertFalse(LicenseKey.isValidKey(broken));
        assertNull(LicenseKey.decode(broken));
        // Dropping the first character leaves the key one character short, which must fail
        // validation.
        assertFalse(LicenseKey.isValidKey(key.substring(1)));
    }
}
