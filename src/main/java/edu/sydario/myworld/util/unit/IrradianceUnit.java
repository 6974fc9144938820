/*
 * Builds irradiance units from a power unit and an area unit, composing the name and symbol from
 * both and precomputing one factor each way to watts per square meter. Conversions are then single
 * multiplications, and WATTS_PER_SQUARE_METER is reported as the base.
 */
package edu.sydario.myworld.util.unit;

/**
 * An irradiance unit, composed of a power unit per area unit.
 */
public class IrradianceUnit extends Unit
{
        //POPULATE-START
        
        public static IrradianceUnit WATTS_PER_SQUARE_METER = new IrradianceUnit(PowerUnit.WATT, AreaUnit.SQUARE_METER);
        public static IrradianceUnit WATTS_PER_SQUARE_CENTIMETER = new IrradianceUnit(PowerUnit.WATT, AreaUnit.SQUARE_CENTIMETER);
        
        //POPULATE-END
        
        private PowerUnit _powerUnit;
        private AreaUnit _areaUnit;
        private double _toWattsPerSquareMeterFactor;
        private double _fromWattsPerSquareMeterFactor;
        
	public IrradianceUnit(PowerUnit powerUnit, AreaUnit areaUnit){
		super(powerUnit.getName(false) + " per " + areaUnit.getName(false),
		      powerUnit.getName(true) + " per " + areaUnit.getName(false),
		      powerUnit.getSymbol() + "/" + areaUnit.getSymbol());
                
                _powerUnit = powerUnit;
                _areaUnit = areaUnit;
                
                // Watts per power unit times area units per square meter: for SQUARE_CENTIMETER,
                // fromSquareMeters(1) is 10000, so if toWatts(1.0) is 1, then 1 W/cm^2 becomes
                // 10000 W/m^2.
                _toWattsPerSquareMeterFactor = _powerUnit.toWatts(1.0) * _areaUnit.fromSquareMeters(1.0);
                // The inverse of the factor above, built from the opposite methods, so the two
                // factors multiply to about 1.
                _fromWattsPerSquareMeterFactor = _powerUnit.fromWatts(1.0) * _areaUnit.toSquareMeters(1.0);
	}

        public double toWattsPerSquareMeter(double irradiance){
                return irradiance * _toWattsPerSquareMeterFactor;
        }
        
        public double fromWattsPerSquareMeter(double irradiance){
                return irradiance * _fromWattsPerSquareMeterFactor;
        }
        
        public Unit getBaseUnits(){
                return IrradianceUnit.WATTS_PER_SQUARE_METER;
        }
        
        public double toBaseUnits(double irradiance){
                return toWattsPerSquareMeter(irradiance);
        }
        
        public double fromBaseUnits(double irradiance){
                return fromWattsPerSquareMeter(irradiance);
        }
}
