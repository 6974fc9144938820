package edu.sydario.myworld.util.unit;

/**
 * A concentration is defined here as the ratio of the mass (or volume) of what
 * is being dilluted to the mass (or volume) of the solution. The concentration
 * of silver (<code>m_Ag</code>) in an alloy, for example, is defined as
 * <code>m_Ag/m_alloy</code> where <code>m_Ag</code> is defined as the
 * <i>mass of silver</i> and <code>m_alloy</code> is defined as the <i>mass of
 * the alloy</i>. Values are expressed relative to percent.
 * 
 * @see edu.sydario.myworld.util.unit.ProportionUnit
 */
public class ConcentrationUnit
	extends Unit
{

	/**
	 * Percent is the base. Each factor is how many percent one unit equals.
	 */
	public static final ConcentrationUnit PERCENT =
		new ConcentrationUnit("Percent", "Percent", "%c", 1.0);
	public static final ConcentrationUnit PARTS_PER_THOUSAND =
		new ConcentrationUnit("Part per Thousand", "Parts per Thousand", "ppt", 1e-1);
	/**
	 * 1 ppm is 1e-4 percent, so 250 ppm converts to 0.025 percent.
	 */
	public static final ConcentrationUnit PARTS_PER_MILLION =
		new ConcentrationUnit("Part per Million", "Parts per Million", "ppm", 1e-4);
	public static final ConcentrationUnit PARTS_PER_BILLION =
		new ConcentrationUnit("Part per Billion", "Parts per Billion", "ppb", 1e-7);

	private double _toPercentFactor;
	private double _fromPercentFactor;

	/**
	 * Protected, so new concentrations come only from subclasses or this package.
	 */
	protected ConcentrationUnit(
		String name,
		String pluralName,
		String symbol,
		double toBaseFactor)
	{
		super(name, pluralName, symbol);

		_toPercentFactor = toBaseFactor;
		_fromPercentFactor = 1 / toBaseFactor;
	}

	/**
	 * @see edu.sydario.myworld.util.unit.Unit#getBaseUnits()
	 */
	public Unit getBaseUnits()
	{
		return PERCENT;
	}

	/**
	 * @see edu.sydario.myworld.util.unit.Unit#toBaseUnits(double)
	 */
	public double toBaseUnits(double value)
	{
		return value * _toPercentFactor;
	}

	/**
	 * @see edu.sydario.myworld.util.unit.Unit#fromBaseUnits(double)
	 */
	public double fromBaseUnits(double value)
	{
		// Example: 0.5 percent is 5 ppt or 5000 ppm.
		return value * _fromPercentFactor;
	}

}
