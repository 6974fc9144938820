package edu.sydario.myworld.util.unit;

/**
 * Velocity units built through FluxUnit as the ratio of a LinearUnit to a TimeUnit.
 */
public class VelocityUnit extends FluxUnit {
    /**
     * getBaseUnits returns this constant for every velocity unit. Static fields initialize in
     * textual order, so it is already set while every later constant is constructed.
     */
    public static VelocityUnit METER_PER_SECOND = new VelocityUnit(
            LinearUnit.METER, TimeUnit.SECOND);
    /**
     * This is the only constant given an explicit symbol; the others use the two-argument
     * constructor.
     */
    public static VelocityUnit MILE_PER_HOUR = new VelocityUnit(
            LinearUnit.MILE, TimeUnit.HOUR, "mph");

    public static VelocityUnit MILE_PER_MINUTE = new VelocityUnit(
            LinearUnit.MILE, TimeUnit.MINUTE);
    public static VelocityUnit MILE_PER_SECOND = new VelocityUnit(
            LinearUnit.MILE, TimeUnit.SECOND);
    public static VelocityUnit YARD_PER_HOUR = new VelocityUnit(
            LinearUnit.YARD, TimeUnit.HOUR);
    public static VelocityUnit YARD_PER_MINUTE = new VelocityUnit(
            LinearUnit.YARD, TimeUnit.MINUTE);
    public static VelocityUnit YARD_PER_SECOND = new VelocityUnit(
            LinearUnit.YARD, TimeUnit.SECOND);
    public static VelocityUnit FOOT_PER_HOUR = new VelocityUnit(
            LinearUnit.FOOT, TimeUnit.HOUR);
    public static VelocityUnit FOOT_PER_MINUTE = new VelocityUnit(
            LinearUnit.FOOT, TimeUnit.MINUTE);
    public static VelocityUnit FOOT_PER_SECOND = new VelocityUnit(
            LinearUnit.FOOT, TimeUnit.SECOND);
    public static VelocityUnit INCH_PER_YEAR = new VelocityUnit(
            LinearUnit.INCH, TimeUnit.YEAR);
    public static VelocityUnit INCH_PER_MINUTE = new VelocityUnit(
            LinearUnit.INCH, TimeUnit.MINUTE);
    public static VelocityUnit INCH_PER_SECOND = new VelocityUnit(
            LinearUnit.INCH, TimeUnit.SECOND);
    public static VelocityUnit KNOT = new VelocityUnit(
            LinearUnit.NAUTICAL_MILE, TimeUnit.HOUR);
    public static VelocityUnit KILOMETER_PER_HOUR = new VelocityUnit(
            LinearUnit.KILOMETER, TimeUnit.HOUR);
    public static VelocityUnit KILOMETER_PER_SECOND = new VelocityUnit(
            LinearUnit.KILOMETER, TimeUnit.SECOND);
    public static VelocityUnit METER_PER_HOUR = new VelocityUnit(
            LinearUnit.METER, TimeUnit.HOUR);
    public static VelocityUnit METER_PER_MINUTE = new VelocityUnit(
            LinearUnit.METER, TimeUnit.MINUTE);
    public static VelocityUnit CENTIMETER_PER_YEAR = new VelocityUnit(
            LinearUnit.CENTIMETER, TimeUnit.YEAR);
    public static VelocityUnit CENTIMETER_PER_MINUTE = new VelocityUnit(
            LinearUnit.CENTIMETER, TimeUnit.MINUTE);
    public static VelocityUnit CENTIMETER_PER_SECOND = new VelocityUnit(
            LinearUnit.CENTIMETER, TimeUnit.SECOND);

    static {
        // This runs after all fields above are assigned, so METER_PER_SECOND is non-null here.
        // "m/s" is added as an extra symbol beside the unit's own.
        Unit.addAlternateSymbol(METER_PER_SECOND, "m/s");
    }

    /**
     * Constructs a new {@link VelocityUnit} object with a name derived from
     * <tt>n</tt> as the numerator and <tt>d</tt> as the denominator.
     * 
     * @param n a {@link LinearUnit} indicating the numerator in the ratio
     * @param d a {@link TimeUnit} indicating the denominator in the ratio
     */
    public VelocityUnit(LinearUnit n, TimeUnit d) {
        super(n, d);
    }

    /**
     * Constructs a new {@link VelocityUnit} object with a name derived from
     * <tt>n</tt> as the numerator and <tt>d</tt> as the denominator, and
     * the given symbol.
     * 
     * @param n a {@link LinearUnit} indicating the numerator in the ratio
     * @param d a {@link TimeUnit} indicating the denominator in the ratio
     * @param symbol the symbol of this unit
     */
    public VelocityUnit(LinearUnit n, TimeUnit d, String symbol) {
        super(n, d, symbol);
    }

    /**
     * {@inheritDoc}
     */
    public Unit getBaseUnits() {
        // Every instance reports the same base unit, whatever its numerator and denominator.
        return METER_PER_SECOND;
    }
}
