package edu.sydario.myworld.util.unit;

/**
 * Units of geopotential height, based on the geopotential meter.
 */
public class GeopotentialHeightUnit extends Unit
{
	//POPULATE-START

		public static GeopotentialHeightUnit GEOPOTENTIAL_METER = new GeopotentialHeightUnit(
			"Geopotential Meter",
			"Geopotential Meters",
			"gpm",
			1.0);
			
	//POPULATE-END

	private double _toGeopotentialMetersFactor;
	private double _fromGeopotentialMetersFactor;

	/**
	 * Private, so the constants declared here are the only instances.
	 */
	private GeopotentialHeightUnit(String displayName, String displayPlural, String symbol, double toGeopotentialMetersFactor)
	{
		super(displayName, displayPlural, symbol);
		_toGeopotentialMetersFactor = toGeopotentialMetersFactor;
		// With factor 1.0, both conversions return the value unchanged for GEOPOTENTIAL_METER.
		_fromGeopotentialMetersFactor = 1.0/toGeopotentialMetersFactor;
	}
	
	/**
	 *  Returns Geopotential Meter as the base unit. 
	 */
	public Unit getBaseUnits(){
		return GeopotentialHeightUnit.GEOPOTENTIAL_METER;
	}

	/**
	 *  Returns converted geopotential meters.
	 */
	public double toBaseUnits(double value){
		return value * _toGeopotentialMetersFactor;
	}

	/**
	 *  Returns the value of geopotential meters from base unit.
	 */
	public double fromBaseUnits(double value){
		return value * _fromGeopotentialMetersFactor;
	}
}
