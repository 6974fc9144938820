package edu.sydario.myworld.util.unit;

/**
 * Density is the ratio of a MassUnit to a VolumeUnit, converted through KILOGRAM_PER_LITER as the
 * base unit.
 */
public class VolumetricDensityUnit extends Unit {
    /**
     * Referring to MassUnit and VolumeUnit constants here initializes those classes first, so
     * their factors are set before these constructors read them.
     */
    public static VolumetricDensityUnit KILOGRAM_PER_LITER = new VolumetricDensityUnit(
            MassUnit.KILOGRAM, VolumeUnit.LITER);

    public static VolumetricDensityUnit GRAM_PER_LITER = new VolumetricDensityUnit(
            MassUnit.GRAM, VolumeUnit.LITER);

    public static VolumetricDensityUnit MILLIGRAM_PER_LITER = new VolumetricDensityUnit(
            MassUnit.MILLIGRAM, VolumeUnit.LITER);

    public static VolumetricDensityUnit OUNCE_PER_CUBIC_INCH = new VolumetricDensityUnit(
            MassUnit.OUNCE, VolumeUnit.CUBIC_INCH);

    public static VolumetricDensityUnit OUNCE_PER_GALLON = new VolumetricDensityUnit(
            MassUnit.OUNCE, VolumeUnit.GALLON);

    public static VolumetricDensityUnit POUND_PER_CUBIC_INCH = new VolumetricDensityUnit(
            MassUnit.POUND, VolumeUnit.CUBIC_INCH);

    public static VolumetricDensityUnit POUND_PER_CUBIC_FOOT = new VolumetricDensityUnit(
            MassUnit.POUND, VolumeUnit.CUBIC_FOOT);

    public static VolumetricDensityUnit POUND_PER_GALLON = new VolumetricDensityUnit(
            MassUnit.POUND, VolumeUnit.GALLON);

    public static VolumetricDensityUnit TON_PER_CUBIC_YARD = new VolumetricDensityUnit(
            MassUnit.SHORT_TON, VolumeUnit.CUBIC_YARD);

    private double _toKilogramsPerLiterFactor;

    private double _fromKilogramsPerLiterFactor;

    /**
     * Constructs a new {@link VolumetricDensityUnit} object with a name derived
     * from <tt>massUnit</tt> as the numerator and <tt>volumeUnit</tt> as the
     * denominator.
     * 
     * @param massUnit a {@link MassUnit} indicating the numerator in the ratio
     * @param volumeUnit a {@link VolumeUnit} indicating the denominator in the
     *            ratio
     */
    public VolumetricDensityUnit(MassUnit massUnit, VolumeUnit volumeUnit) {
        // Only the mass part is made plural; the volume name is singular in both forms, giving
        // "... per Gallon" for each. The symbol joins the two with "/".
        super(massUnit.getName(false) + " per " + volumeUnit.getName(false),
                massUnit.getName(true) + " per " + volumeUnit.getName(false),
                massUnit.getSymbol() + "/" + volumeUnit.getSymbol());
        // One of this unit is one massUnit per volume unit. A liter holds fromLiters(1) volume
        // units and so that many massUnits, which toKilograms(1) then turns into kilograms. For
        // POUND_PER_GALLON the volume part is 1/3.785411784 ≈ 0.264172.
        _toKilogramsPerLiterFactor = massUnit.toKilograms(1)
                * volumeUnit.fromLiters(1);
        // This is the inverse: kilograms to massUnit, then per liter to per volume unit by
        // toLiters(1), e.g. 3.785411784 for a gallon. Both factors are fixed at construction from
        // the conversions of 1, so they hold only while the mass conversion is a plain scaling.
        _fromKilogramsPerLiterFactor = massUnit.fromKilograms(1)
                * volumeUnit.toLiters(1);
    }

    /**
     * Converts <tt>value</tt> measured in this unit to a
     * {@link MassUnit#KILOGRAM} per {@link VolumeUnit#LITER} volumetric density
     * value.
     * 
     * @param value a {@double} indicating the volumetric density measurement
     *            expressed in this unit
     * @return a {@double} indicating the volumetric density measurement
     *         expressed in units of {@link #KILOGRAM_PER_LITER}
     */
    public double toKilogramsPerLiter(double value) {
        return value * _toKilogramsPerLiterFactor;
    }

    /**
     * Converts <tt>value</tt> measured in {@link #KILOGRAM_PER_LITER} volumetric
     * density units to a value in this unit.
     * 
     * @param value a {@double} indicating the volumetric density measurement
     *            expressed in {@link #KILOGRAM_PER_LITER}
     * @return a {@double} indicating the volumetric density measurement
     *         expressed in units of this unit
     */
    public double fromKilogramsPerLiter(double value) {
        return value * _fromKilogramsPerLiterFactor;
    }

    /**
     * {@inheritDoc}
     */
    public Unit getBaseUnits() {
        return KILOGRAM_PER_LITER;
    }

    /**
     * {@inheritDoc}
     */
    public double toBaseUnits(double value) {
        return toKilogramsPerLiter(value);
    }

    /**
     * {@inheritDoc}
     */
    public double fromBaseUnits(double value) {
        return fromKilogramsPerLiter(value);
    }
}
