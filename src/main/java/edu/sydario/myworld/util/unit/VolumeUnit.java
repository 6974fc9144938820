package edu.sydario.myworld.util.unit;

/**
 * Each volume unit is a fixed number of liters per one of the unit. LITER, with factor 1, is the
 * base unit.
 */
public class VolumeUnit extends Unit {
    /**
     * The last constructor argument is liters per one of this unit. For example, GALLON's
     * 3.785411784 means 2 gal = 7.570823568 L.
     */
    public static VolumeUnit LITER = new VolumeUnit("Liter", "Liters",
            "L", 1);

    public static VolumeUnit DECILETER = new VolumeUnit("Deciliter",
            "Deciliters", "dl", 0.1);

    public static VolumeUnit MILLILETER = new VolumeUnit("Millileter",
            "Millileters", "ml", 0.001);

    public static VolumeUnit FLUID_OUNCE = new VolumeUnit(
            "Fluid Ounce", "Fluid Ounces", "fl oz", 0.0295735295625);

    public static VolumeUnit PINT = new VolumeUnit("Pint", "Pints",
            "pt", 0.473176473);

    public static VolumeUnit QUART = new VolumeUnit("Quart", "Quarts",
            "qt", 0.946352946);

    public static VolumeUnit GALLON = new VolumeUnit("Gallon", "Gallons",
            "gal", 3.785411784);

    public static VolumeUnit CUBIC_METER = new VolumeUnit(
            "Cubic Meter", "Cubic Meters", "m^3", 1000);

    /**
     * This has the same factor as MILLILETER, so converting between the two returns the input
     * value.
     */
    public static VolumeUnit CUBIC_CENTIMITER = new VolumeUnit(
            "Cubic Centimeter", "Cubic Centimeters", "cc", 0.001);

    public static VolumeUnit CUBIC_MILLIMITER = new VolumeUnit(
            "Cubic Millimeter", "Cubic Millimeters", "mm^3", 0.000001);

    public static VolumeUnit CUBIC_FOOT = new VolumeUnit("Cubic Foot",
            "Cubic Feet", "ft^3", 28.316846592);

    public static VolumeUnit CUBIC_INCH = new VolumeUnit("Cubic Inch",
            "Cubic Inches", "in^3", 0.016387064);

    public static VolumeUnit CUBIC_YARD = new VolumeUnit(
            "Cubic Yard", "Cubic Yards", "yd^3", 764.554857984);

    // US 'dry' measure
    public static VolumeUnit PINT_DRY = new VolumeUnit(
            "Dry Pint", "Dry Pints", "dry pt", 0.5506104713575);

    public static VolumeUnit QUART_DRY = new VolumeUnit(
            "Dry Quart", "Dry Quarts", "dry qt", 1.101220942715);

    public static VolumeUnit GALLON_DRY = new VolumeUnit(
            "Dry Gallon", "Dry Gallons", "dry gal", 4.40488377086);

    private double _toLitresFactor;

    private double _fromLitresFactor;

    /**
     * Constructs a new {@link VolumeUnit} object with a user-friendly name
     * consisting of the <tt>singleName</tt> and <tt>pluralName</tt>, a
     * <tt>symbol</tt>, and a <tt>factor</tt> that indicates the unit's relative
     * volume to 1 (liter) of the core {@link #LITER} unit.
     * 
     * @param singleName a {@link String} containing the user-friendly, singular
     *            name of this unit
     * @param pluralName a {@link String} containing the user-friendly, plural
     *            name of this unit
     * @param symbol a {@link String} symbol that represents this volume unit
     * @param factor a {@double} indicating this unit's number as a multiple of
     *            the core unit
     */
    public VolumeUnit(String singleName, String pluralName, String symbol,
            double factor) {
        super(singleName, pluralName, symbol);
        _toLitresFactor = factor;
        // The reciprocal is computed once so that fromLiters is a single multiplication; for
        // GALLON it is 1/3.785411784 ≈ 0.264172. A factor of 0 gives Infinity rather than an
        // exception, because this is double division. Going to liters and back can differ from the
        // input in the last bits.
        _fromLitresFactor = 1 / factor;
    }

    /**
     * Converts <tt>value</tt> measured in this unit to a {@link #LITER} volume
     * value.
     * 
     * @param value a {@double} indicating the volume measurement expressed in
     *            this unit
     * @return a {@double} indicating the volume measurement expressed in units
     *         of {@link #LITER}
     */
    public double toLiters(double value) {
        // The conversion is linear scaling only, with no offset, so 0 in any unit is 0 L.
        return value * _toLitresFactor;
    }

    /**
     * Converts <tt>value</tt> measured in {@link #LITER} volume units to a
     * value in this unit.
     * 
     * @param value a {@double} indicating the volume measurement expressed in
     *            {@link #LITER}
     * @return a {@double} indicating the volume measurement expressed in units
     *         of this unit
     */
    public double fromLiters(double value) {
        // For example, 10 L in CUBIC_METER is 10 × 0.001 = 0.01.
        return value * _fromLitresFactor;
    }

    /**
     * {@inheritDoc}
     */
    public Unit getBaseUnits() {
        return LITER;
    }

    /**
     * {@inheritDoc}
     */
    public double toBaseUnits(double value) {
        return toLiters(value);
    }

    /**
     * {@inheritDoc}
     */
    public double fromBaseUnits(double value) {
        return fromLiters(value);
    }
}
