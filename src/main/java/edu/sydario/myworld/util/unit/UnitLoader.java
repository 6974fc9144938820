/*
 * Forces each unit class in this package to be loaded and initialized, so that the public static
 * unit constants they declare exist before other code looks them up. loadUnits resolves each class
 * by its fully qualified name through classForName and keeps the resulting Class object in a
 * matching static field. A field that is already non-null is kept as is, so later calls do no
 * further lookups. Lookup failures leave classForName unchecked, through rethrow, so loadUnits
 * declares no exceptions.
 */
package edu.sydario.myworld.util.unit;

public class UnitLoader {
    /**
     * Each field is null until loadUnits has run. After that it holds the Class object whose
     * initialization was triggered, and that reference keeps the class reachable.
     */
    static Class angularUnitClass;

    static Class spreadRateUnitClass;

    static Class areaUnitClass;

    static Class concentrationUnitClass;

    static Class conductivityUnitClass;

    static Class energyUnitClass;

    static Class irradianceUnitClass;

    static Class linearDensityUnitClass;

    static Class linearUnitClass;

    static Class massUnitClass;

    static Class populationDensityUnitClass;

    static Class populationUnitClass;

    static Class powerUnitClass;

    static Class pressureFluxUnitClass;

    static Class pressureUnitClass;

    static Class proportionUnitClass;

    static Class specificEnergyUnitClass;

    static Class temperatureUnitClass;

    static Class timeUnitClass;

    static Class velocityUnitClass;

    static Class volumetricDensityUnitClass;

    static Class volumeUnitClass;

    static Class geopotentialHeightUnitClass;

    static Class flowUnitClass;

  /**
   * Loads every unit class so that their static units are initialized immediately.
   */
    public static void loadUnits() {
        // The assignments run in the order written. A unit class whose static fields read
        // constants of another unit class causes that class to be initialized first, whatever this
        // order says. For example, velocity units built from LinearUnit and TimeUnit constants
        // initialize LinearUnit and TimeUnit first.
        angularUnitClass = (angularUnitClass != null) ? angularUnitClass
                : classForName("edu.sydario.myworld.util.unit.AngularUnit");
        spreadRateUnitClass = (spreadRateUnitClass != null) ? spreadRateUnitClass
                : classForName("edu.sydario.myworld.util.unit.SpreadRateUnit");
        areaUnitClass = (areaUnitClass != null) ? areaUnitClass
                : classForName("edu.sydario.myworld.util.unit.AreaUnit");
        concentrationUnitClass = (concentrationUnitClass != null) ? concentrationUnitClass
                : classForName("edu.sydario.myworld.util.unit.ConcentrationUnit");
        conductivityUnitClass = (conductivityUnitClass != null) ? conductivityUnitClass
                : classForName("edu.sydario.myworld.util.unit.ConductivityUnit");
        energyUnitClass = (energyUnitClass != null) ? energyUnitClass
                : classForName("edu.sydario.myworld.util.unit.EnergyUnit");
        irradianceUnitClass = (irradianceUnitClass != null) ? irradianceUnitClass
                : classForName("edu.sydario.myworld.util.unit.IrradianceUnit");
        linearDensityUnitClass = (linearDensityUnitClass != null) ? linearDensityUnitClass
                : classForName("edu.sydario.myworld.util.unit.LinearDensityUnit");
        linearUnitClass = (linearUnitClass != null) ? linearUnitClass
                : classForName("edu.sydario.myworld.util.unit.LinearUnit");
        massUnitClass = (massUnitClass != null) ? massUnitClass
                : classForName("edu.sydario.myworld.util.unit.MassUnit");
        populationDensityUnitClass = (populationDensityUnitClass != null) ? populationDensityUnitClass
                : classForName("edu.sydario.myworld.util.unit.PopulationDensityUnit");
        populationUnitClass = (populationUnitClass != null) ? populationUnitClass
                : classForName("edu.sydario.myworld.util.unit.PopulationUnit");
        powerUnitClass = (powerUnitClass != null) ? powerUnitClass
                : classForName("edu.sydario.myworld.util.unit.PowerUnit");
        pressureFluxUnitClass = (pressureFluxUnitClass != null) ? pressureFluxUnitClass
                : classForName("edu.sydario.myworld.util.unit.PressureFluxUnit");
        pressureUnitClass = (pressureUnitClass != null) ? pressureUnitClass
                : classForName("edu.sydario.myworld.util.unit.PressureUnit");
        proportionUnitClass = (proportionUnitClass != null) ? proportionUnitClass
                : classForName("edu.sydario.myworld.util.unit.ProportionUnit");
        specificEnergyUnitClass = (specificEnergyUnitClass != null) ? specificEnergyUnitClass
                : classForName("edu.sydario.myworld.util.unit.SpecificEnergyUnit");
        temperatureUnitClass = (temperatureUnitClass != null) ? temperatureUnitClass
                : classForName("edu.sydario.myworld.util.unit.TemperatureUnit");
        timeUnitClass = (timeUnitClass != null) ? timeUnitClass
                : classForName("edu.sydario.myworld.util.unit.TimeUnit");
        velocityUnitClass = (velocityUnitClass != null) ? velocityUnitClass
                : classForName("edu.sydario.myworld.util.unit.VelocityUnit");
        volumetricDensityUnitClass = (volumetricDensityUnitClass != null) ? volumetricDensityUnitClass
                : classForName("edu.sydario.myworld.util.unit.VolumetricDensityUnit");
        volumeUnitClass = (volumeUnitClass != null) ? volumeUnitClass
                : classForName("edu.sydario.myworld.util.unit.VolumeUnit");
        geopotentialHeightUnitClass = (geopotentialHeightUnitClass != null) ? geopotentialHeightUnitClass
                : classForName("edu.sydario.myworld.util.unit.GeopotentialHeightUnit");
        // After this last assignment, every cached field is non-null unless an earlier lookup
        // threw and ended the call.
        flowUnitClass = (flowUnitClass != null) ? flowUnitClass
                : classForName("edu.sydario.myworld.util.unit.FlowUnit");
    }

   /* Loads the named class; a missing class is rethrown as NoClassDefFoundError */
    static Class classForName(String className) {
        try {
            try {
                // The single-argument Class.forName initializes the class, which runs its static
                // field initializers and static blocks. For VelocityUnit, this is how the "m/s"
                // alternate symbol gets registered.
                return Class.forName(className);
            } catch (ClassNotFoundException notFound) {
                // initCause returns the error typed as Throwable. The outer catch then receives it
                // like any other failure, including an ExceptionInInitializerError from a failing
                // static initializer.
                throw new NoClassDefFoundError().initCause(notFound);
            }
        } catch (Throwable thrown) {
            // The caught object is passed on unchanged. Writing it as a throw lets the compiler
            // treat the method as ending here without a return value.
            throw rethrow(thrown);
        }
    }

    /**
     * T is inferred at the call site. Because the cast to T is erased, the original Throwable,
     * checked or not, propagates without being wrapped or declared. The RuntimeException return
     * type is never produced; it only lets callers write "throw rethrow(...)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


}
