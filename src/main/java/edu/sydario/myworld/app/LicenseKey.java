/*
 * Turns license descriptions into 12-character key strings and back. A key packs 60 bits: two bits
 * of license type, two bits choosing the expiry kind, one random bit, 40 payload bits from a
 * subclass's encode(), a 6-bit count of the set bits among the low 45, and random filler at the
 * top. encode(LicenseKey) assembles that word and encodeKey writes it as base-32 characters.
 * decode(String) checks the word with isValidKey, reads it with decodeKey, and picks the subclass
 * whose long constructor unpacks the payload. Display strings come from a resource bundle named
 * after the class.
 */
package edu.sydario.myworld.app;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.ResourceBundle;

public abstract class LicenseKey {
    /**
     * Loaded during class initialization; the four LicenseType constants below read their names
     * from it, so a missing key makes getString throw and the class fail to initialize.
     */
    static final ResourceBundle PROPERTIES = ResourceBundle.getBundle(LicenseKey.class.getName());

    /**
     * Compared by identity everywhere; the private constructor means only the four constants below
     * exist, and toString yields the localized name.
     */
    public static class LicenseType {
        private String _name;
        private LicenseType(String name) {_name = name;}
        public String toString() {return _name;}
    }

    public static final LicenseType TEST      = new LicenseType(PROPERTIES.getString("license.test"));
    public static final LicenseType TRIAL     = new LicenseType(PROPERTIES.getString("license.trial"));
    public static final LicenseType LICENSED  = new LicenseType(PROPERTIES.getString("license.licensed"));
    /**
     * decode never produces DEMO, and encode returns null for a DEMO key because no type bits are
     * assigned to it.
     */
    public static final LicenseType DEMO      = new LicenseType(PROPERTIES.getString("license.demo"));

    public static final int CODE_LENGTH = 12; // 60 bits, separated into 12 5-bit digits
    public static final int CHECKED_BITS = 45; // the first 45 bits are covered by the checksum
    /**
     * The position of a character is its 5-bit digit value, so the table holds exactly 32 entries;
     * characters not listed here are skipped by decodeKey rather than rejected.
     */
    private static final char[] KEY_CHARACTERS = new char[] {
        'W', 'X', 'Y', 'Z', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N',
        'P', 'Q', 'R', 'S', 'T', 'V'
        };

    private static final Random RANDOM = new Random();

    /**
     * Keeps the low `bits` bits of a random long, for 0 to 63 bits; randomBits(1) gives 0 or 1 and
     * randomBits(0) gives 0.
     */
    private static long randomBits(int bits) {return RANDOM.nextLong() & ((1L << bits) - 1L);}

    /**
     * Linear search; -1 marks a character outside the table.
     */
    private static final int indexOf(char c) {
        for (int i = 0; i < KEY_CHARACTERS.length; i++) {
            if (c == KEY_CHARACTERS[i]) {return i;}
        }
        return -1;
    }

    /**
     * Reads from the right, so the last recognized character is the lowest digit, and unrecognized
     * characters do not advance the digit count. Exactly 12 recognized characters are required,
     * otherwise -1 is returned; for example "WWWWWWWWWWWX" gives X its index 1 at power 0, so bits
     * = 1.
     */
    private static long decodeKey(String key) {
        String k = key.toUpperCase();
        long bits = 0L;
        int power = 0;
        for (int length = k.length(), i = length - 1; i >= 0; i--) {
            int x = indexOf(k.charAt(i));
            if (x >= 0) {
                // The digits occupy disjoint 5-bit slots, so multiplying by the power of two and
                // adding places each digit exactly as a shift and OR would.
                bits += x * (1L << (5 * power++));
            }
        }
        if (power != CODE_LENGTH) {return -1L;}

        return bits;
    }

    /**
     * Inverse of decodeKey: emits the low 5 bits as the last character and shifts right five at a
     * time, always giving 12 characters and ignoring bits above 60.
     */
    private static String encodeKey(long bits) {
        StringBuffer key = new StringBuffer(CODE_LENGTH);
        long b = bits;
        for (int i = CODE_LENGTH; i-- > 0; b >>= 5) {
            key.insert(0, KEY_CHARACTERS[(int)(b & 31L)]);
        }
        return key.toString();
    }


    public static boolean isValidKey(String key) {
        // The length test counts every character, including ones decodeKey will skip.
        if (key.length() < CODE_LENGTH) {return false;}

        // the 6-bit checksum after the first 45 bits counts their set bits
        long bits = decodeKey(key);
        long checksum = (bits >> CHECKED_BITS) & 63L;
        long cs = 0L;
        long b = bits;
        // A word rejected by decodeKey is -1, whose checksum field reads 63 while its 45 low bits
        // count 45, so it fails here.
        for (int i = CHECKED_BITS; i-- > 0; b >>= 1) {
            cs += b & 1L;
        }
        if (cs == checksum) {return true;}
        else                {return false;}
    }

    /**
     * Returns null on a bad checksum, on type code 3 or on kind code 3. Shifting by 5 drops the
     * type, kind and random bit so that each subclass unpacks its payload from bit 0.
     */
    public static LicenseKey decode(String key) {
        if (!isValidKey(key)) {return null;}

        long bits = decodeKey(key);
        LicenseType type = null;
        switch ((int)((bits >> 0) & 3L)) {
            case 0: type = TEST;      break;
            case 1: type = TRIAL;     break;
            case 2: type = LICENSED;  break;
            default:
                return null;
        }
        switch ((int)((bits >> 2) & 3L)) {
            // Passing a long selects the protected unpacking constructors; the bits above the
            // payload are still present, and those constructors mask out only the nibbles they
            // need.
            case 0: return new FixedExpirationDate(type, bits >> 5);
            case 1: return new FixedDuration(type, bits >> 5);
            case 2: return new Unlimited(type);
            default: return null;
        }
    }

    /**
     * Returns null for a DEMO key or a subclass other than the three handled. The payload is
     * shifted to bit 5, so its 40 bits fill bits 5 to 44, exactly the range the checksum covers.
     */
    public static String encode(LicenseKey key) {
        int typeBits = -1;
        if (key.getLicenseType() == TEST) {typeBits = 0;}
        else if (key.getLicenseType() == TRIAL) {typeBits = 1;}
        else if (key.getLicenseType() == LICENSED) {typeBits = 2;}

        int countBits = -1;
        if (key instanceof FixedExpirationDate) {countBits = 0;}
        else if (key instanceof FixedDuration) {countBits = 1;}
        else if (key instanceof Unlimited) {countBits = 2;}

        if (typeBits < 0 || countBits < 0) {return null;}

        long bits
            = ((typeBits & 3L) << 0)
            + ((countBits & 3L) << 2)
            + (randomBits(1) << 4)
            + (key.encode() << 5);

        // calculate the checksum over the first 45 bits
        long checksum = 0L;
        long b = bits;
        for (int i = CHECKED_BITS; i-- > 0; b >>= 1) {
            checksum += b & 1L;
        }
        // At most 45 bits can be set, so the mask leaves the count unchanged and it always fits in
        // 6 bits.
        checksum &= 63L;

        // The checksum lands in bits 45 to 50, and the remaining 60 - 51 = 9 bits at the top are
        // filled with random bits.
        bits += (checksum << CHECKED_BITS)
                + (randomBits(CODE_LENGTH * 5 - (CHECKED_BITS + 6)) << (CHECKED_BITS + 6));

        // Because of the random bits, encoding the same license twice generally gives different
        // strings.
        return encodeKey(bits);
    }


    protected final LicenseType _type;
    protected LicenseKey(LicenseType type) {_type = type;}

    /**
     * The subclasses return -1 for never expiring, 0 once expired, and otherwise the number of
     * days left.
     */
    public abstract int getDaysUntilExpiration(Date licenseDate);
    public LicenseType getLicenseType() {return _type;}
    /**
     * Returns null for a type outside the four constants.
     */
    public String getOrderingInformation() {
        if      (_type == TEST)    {return PROPERTIES.getString("license.test.message.ordering");}
        else if (_type == TRIAL)   {return PROPERTIES.getString("license.trial.message.ordering");}
        else if (_type == LICENSED){return PROPERTIES.getString("license.licensed.message.ordering");}
        else if (_type == DEMO)    {return PROPERTIES.getString("license.demo.message.ordering");}
        else                       {return null;}
    }
    public String getExpiringMessage(int days) {
        // MessageFormat puts the day count into the bundle pattern; DEMO falls through to null
        // here and in getExpiredMessage, which LicenseManager treats as nothing to show.
        if      (_type == TEST)    {return MessageFormat.format(PROPERTIES.getString("license.test.message.expiring"),    new Integer(days));}
        else if (_type == TRIAL)   {return MessageFormat.format(PROPERTIES.getString("license.trial.message.expiring"),   new Integer(days));}
        else if (_type == LICENSED){return MessageFormat.format(PROPERTIES.getString("license.licensed.message.expiring"),new Integer(days));}
        else                       {return null;}
    }
    public String getExpiredMessage() {
        if      (_type == TEST)    {return PROPERTIES.getString("license.test.message.expired");}
        else if (_type == TRIAL)   {return PROPERTIES.getString("license.trial.message.expired");}
        else if (_type == LICENSED){return PROPERTIES.getString("license.licensed.message.expired");}
        else                       {return null;}
    }
    /**
     * Must produce the 40 payload bits that the matching long constructor unpacks.
     */
    public abstract long encode();

    /**
     * Carries no date; its payload is all random and decode ignores it.
     */
    public static class Unlimited extends LicenseKey {
        public Unlimited(LicenseType type) {super(type);}
        /**
         * -1 means never expires, which LicenseManager sorts ahead of every finite license.
         */
        public int getDaysUntilExpiration(Date d) {return -1;}
        public long encode() {return randomBits(40);}
        public String toString() {
            return new StringBuffer()
            .append("Unlimited, ")
            .append(_type.toString())
            .toString();
        }
    }

    /**
     * Expires a fixed number of days after an issue date that callers supply at query time.
     */
    public static class FixedDuration extends LicenseKey {
        private int _duration;
        public FixedDuration(LicenseType type, int days) {
            super(type);
            _duration = days;
        }
        /**
         * Reassembles four 4-bit nibbles from bit offsets 0, 5, 10 and 15, skipping the random
         * bits between them, for a range of 0 to 65535. For example, 30 days is stored as nibble
         * 14 in bits 0 to 3 and nibble 1 in bits 5 to 8.
         */
        protected FixedDuration(LicenseType type, long key) {
            super(type);
            _duration
                = (int)
                  ((((key >> 0) & 15L) << 0 )
                + (((key >> 5) & 15L) << 4 )
                + (((key >> 10) & 15L) << 8 )
                + (((key >> 15) & 15L) << 12));
        }
        public int getDaysUntilExpiration(Date issueDate) {
            // Elapsed days are rounded to the nearest whole day. With a 30-day duration issued
            // 10.4 days ago, 10 days have elapsed and 20 remain. The result is floored at 0, and
            // an issue date in the future makes the elapsed count negative, so more than the full
            // duration remains.
            int days = (int)StrictMath.round((System.currentTimeMillis() - issueDate.getTime()) / (24d * 60d * 60d * 1000d));
            if (days < _duration) {return _duration - days;}
            else {return 0;}
        }
        public long encode() {
            // 4-bit nibbles of the duration, each followed by a random bit
            long bits = 0L;
            // Bits of the duration above 16 are lost, and the 21 random bits at offset 19 pad the
            // payload to 40 bits.
            bits
                = ((_duration >> 0 & 15L) << 0 ) + (randomBits(1) << 4)
                + ((_duration >> 4 & 15L) << 5 ) + (randomBits(1) << 9)
                + ((_duration >> 8 & 15L) << 10) + (randomBits(1) << 14)
                + ((_duration >> 12 & 15L) << 15)
                + (randomBits(21) << 19);
            return bits;
        }
        public String toString() {
            return new StringBuffer()
            .append(_type.toString())
            .append(", ")
            .append(_duration)
            .append(" days")
            .toString();
        }
    }

    /**
     * Expires on a calendar date stored as day, month and year.
     */
    public static class FixedExpirationDate extends LicenseKey {
        private Date _expirationDate;
        public FixedExpirationDate(LicenseType type, Date expirationDate) {
            super(type);
            _expirationDate = expirationDate;
        }
        /**
         * Day and month each take two nibbles (8 bits) and the year takes four (16 bits), spaced 5
         * bits apart. The month stays zero-based, as both Calendar.set and Date.getMonth use it.
         * Calendar.set changes only the date fields, so the time of day is the current time.
         */
        protected FixedExpirationDate(LicenseType type, long key) {
            super(type);
            int day
                = (int)
                  ((((key >> 0) & 15L) << 0)
                + (((key >> 5) & 15L) << 4));
            int month
                = (int)
                  ((((key >> 10) & 15L) << 0)
                + (((key >> 15) & 15L) << 4));
            int year
                = (int)
                  ((((key >> 20) & 15L) << 0)
                + (((key >> 25) & 15L) << 4)
                + (((key >> 30) & 15L) << 8)
                + (((key >> 35) & 15L) << 12));
            Calendar cal = Calendar.getInstance();
            cal.set(year, month, day);
            _expirationDate = cal.getTime();
        }
        public int getDaysUntilExpiration(Date d) {
            // Ignores its argument. The remaining time is rounded to whole days, so 1.6 days left
            // gives 2, and 0.4 days left gives 0, which counts as expired.
            long ms = _expirationDate.getTime() - System.currentTimeMillis();
            int days = (int)StrictMath.round(ms / (24d * 60d * 60d * 1000d));
            if (days > 0) {return days;}
            else {return 0;}
        }
        public long encode() {
            Date d = _expirationDate;
            // These deprecated Date getters read the date in the default time zone, and adding
            // 1900 gives the full year, which fits the 16 year bits.
            int day = d.getDate();
            int month = d.getMonth();
            int year = d.getYear() + 1900;
            long bits = 0L;
            // Each nibble is followed by one random bit, and the last one sits at bit 39, so the
            // payload uses exactly 40 bits.
            bits
                = ((day >> 0 & 15L) << 0) + (randomBits(1) << 4)
                + ((day >> 4 & 15L) << 5) + (randomBits(1) << 9)
                + ((month >> 0 & 15L) << 10) + (randomBits(1) << 14)
                + ((month >> 4 & 15L) << 15) + (randomBits(1) << 19)
                + ((year >> 0 & 15L) << 20) + (randomBits(1) << 24)
                + ((year >> 4 & 15L) << 25) + (randomBits(1) << 29)
                + ((year >> 8 & 15L) << 30) + (randomBits(1) << 34)
                + ((year >> 12 & 15L) << 35) + (randomBits(1) << 39);
            return bits;
        }
        public String toString() {
            return new StringBuffer()
            .append(_type.toString())
            .append(", expires ")
            .append(DateFormat.getDateInstance(DateFormat.SHORT).format(_expirationDate))
            .toString();
        }
    }
}
