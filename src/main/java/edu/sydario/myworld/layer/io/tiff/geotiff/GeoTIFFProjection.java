package edu.sydario.myworld.layer.io.tiff.geotiff;

import edu.sydario.myworld.layer.io.FileFormatException;
import edu.sydario.myworld.projection.AlbersEqualAreaConic;
import edu.sydario.myworld.projection.Azimuthal;
import edu.sydario.myworld.projection.AzimuthalEqualArea;
import edu.sydario.myworld.projection.AzimuthalEquidistant;
import edu.sydario.myworld.projection.Conic;
import edu.sydario.myworld.projection.Cylindrical;
import edu.sydario.myworld.projection.EquidistantConic;
import edu.sydario.myworld.projection.Geographic;
import edu.sydario.myworld.projection.Gnomonic;
import edu.sydario.myworld.projection.LambertConformalConic;
import edu.sydario.myworld.projection.Mercator;
import edu.sydario.myworld.projection.Miller;
import edu.sydario.myworld.projection.ObliqueMercator;
import edu.sydario.myworld.projection.Orthographic;
import edu.sydario.myworld.projection.Polyconic;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.Robinson;
import edu.sydario.myworld.projection.SphericalTransverseMercator;
import edu.sydario.myworld.projection.Stereographic;
import edu.sydario.myworld.projection.TransverseMercator;
import edu.sydario.myworld.util.StringUtils;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.LinearUnit;

import java.beans.PropertyVetoException;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.jdom.Element;

/**
<p>
The GeoTIFFProjection class models the Projected Coordinate System
(PCS) keys in GeoTIFF classes.  It is abstract because there is no one
way that a GeoTIFF file defines a projection.  A projection can be
specified by a projection's code in the EPSG or user-defined
projections.  If the projection is user defined, projection parameters
and their values are specified directly.

<p>
In order to obtain a Projection object, one just calls getProjection()
specifying the GeographicCoordinateSystem that the projection is based upon.

*/

abstract class GeoTIFFProjection implements GeoTIFFKeys {
	/**
	* If a projection is predefined, this property is set to the predefined
	* projection code.
	*/

	public static final String GEOTIFF_PROJECTION_CODE = "geoTIFFProjectionCode";

	/**
	* Property key for the name of the projection.
	*/

	public static final String GEOTIFF_PROJECTION_NAME = "geoTIFFProjectionName";

	/**Defines the path of the datafile.
	*/

	private static final String PROJECTION_DATA_FILE = "GeoTIFFProjections.csv";

	/**Predefined projections cache.
	*/
	private static final Map PROJECTION_CACHE = new HashMap();

	/*
	 * The coordinate transformation algorithms for various projections. Most
	 * of these are unsupported right now.
	 */

	/**The transverse mercator projection.
	*/

	public static final int CT_TransverseMercator = 1;

	/**The "Transverse Mercator (Modified Alaska)" projection
	*/

	public static final int CT_TransvMercator_Modified_Alaska = 2;

	/**The general oblique mercator projection.
	*/

	public static final int CT_ObliqueMercator = 3;

	/**The Laborde oblique mercator.
	*/

	public static final int CT_ObliqueMercator_Laborde = 4;

	/**The Rosenmund oblique mercator projection.
	*/

	public static final int CT_ObliqueMercator_Rosenmund = 5;

	/**The oblique mercator projection for spherical earths
	*/

	public static final int CT_ObliqueMercator_Spherical = 6;

	/**The algorithm code for mercator.
	*/

	public static final int CT_Mercator = 7;

	/**The algorithm code for lambert conic conformal (2sp).
	*/

	public static final int CT_LambertConfConic_2SP = 8;

	/**Algorithem code for the lambert conic conformal projection using a
	* single std. parallel.
	*/

	public static final int CT_LambertConfConic_Helmert = 9;

	/**Algorithem code for the lambert azimuthal equal-area projection
	*/

	public static final int CT_LambertAzimEqualArea = 10;

	/**The algorithem code for the albers equal area projection
	*/

	public static final int CT_AlbersEqualArea = 11;

	/**The algorithem code for the azimuthal equidistant projection
	*/

	public static final int CT_AzimuthalEquidistant = 12;

	/**The algorithem code for the equidistant conic projection
	*/

	public static final int CT_EquidistantConic = 13;

	/**The algorithem code for the stereographic projection
	*/

	public static final int CT_Stereographic = 14;

	/**The Algorithem code for the "Polar Stereographic" projection
	*/

	public static final int CT_PolarStereographic = 15;

	/**The algorithem code for the "Oblique Stereographic" projection
	*/

	public static final int CT_ObliqueStereographic = 16;

	/**The algorithem code for "Plate Carree"
	*/

	public static final int CT_Equirectangular = 17;

	/**The algorithem code for cassini
	*/

	public static final int CT_CassiniSoldner = 18;

	/**The algorithem code for the "gnomonic" projection
	*/

	public static final int CT_Gnomonic = 19;

	/**The algorithem code for Miller cylindrical
	*/

	public static final int CT_MillerCylindrical = 20;

	/**The algorithem code for "The Orthographic" projection
	*/

	public static final int CT_Orthographic = 21;

	/**The algorithem code for the polyconic projection
	*/

	public static final int CT_Polyconic = 22;

	/**The algorithem code for the robinson projection
	*/

	public static final int CT_Robinson = 23;

	/**The algorithem code for the sinusoidal projection
	*/

	public static final int CT_Sinusoidal = 24;

	/**The algorithem code for van der grinten
	*/

	public static final int CT_VanDerGrinten = 25;

	/**The algorithem code for New Zealand Mapping Grid
	*/

	public static final int CT_NewZealandMapGrid = 26;

	/**The algorithem code for the transverse mercator (south oriented)
	*/

	public static final int CT_TransvMercator_SouthOriented = 27;

	/**
	 * One of the CT_ codes, set by each subclass constructor and read by getProjectionInternal.
	 */
	protected int _coordTransCode;

	/**The units of all linear model parameters and the model's linear result.
	*/

	protected LinearUnit _linearUnits = LinearUnit.METER;

	/**
	* Key-value pairs that specify the projection parameters.  The keys are
	* Integers (geokey codes) and values are Doubles
	*/

	protected final Map _params = new HashMap(11);

	/**
	* Obtain an instance of GeotIFFProjection for a predefined projection.
	*/
	public static GeoTIFFProjection getPredefined (int projCode)
		throws IOException {

		// Entries are never removed, so every later request for the same code returns the same
		// instance. A code missing from the data file is cached too, with no name and a transform
		// code of 0, which getProjection(int) rejects.
		Integer key = new Integer(projCode);

		GeoTIFFProjection result =
			(GeoTIFFProjection) PROJECTION_CACHE.get (key);

		if (result != null)
			return result;

		result = new Predefined (projCode);
		PROJECTION_CACHE.put (key, result);

		return result;
	}

	/**Doesnt support all of the projections.
	*/

	public static Projection getProjection (int coordTransCode)
		throws IOException {

		// Both Lambert conic codes build the same class, and the Helmert case is completed in
		// getProjectionInternal. Any code without a case, including 0, ends in the
		// FileFormatException below.
		switch (coordTransCode) {
			case CT_TransverseMercator :
				return new TransverseMercator (new Element ("default"));

			case CT_Mercator :
				return new Mercator (new Element ("default"));

			case CT_ObliqueMercator :
				return new ObliqueMercator (new Element ("default"));

			case CT_LambertConfConic_2SP :
			case CT_LambertConfConic_Helmert :
				return new LambertConformalConic (new Element ("default"));

			case CT_LambertAzimEqualArea :
				return new AzimuthalEqualArea (new Element ("default"));


			case CT_AzimuthalEquidistant :
				return new AzimuthalEquidistant (new Element ("default"));

			case CT_AlbersEqualArea :
				return new AlbersEqualAreaConic (new Element ("default"));

			case CT_EquidistantConic :
				return new EquidistantConic (new Element ("default"));

			case CT_Stereographic :
				return new Stereographic (new Element ("default"));

			case CT_Equirectangular :
				return new Geographic (new Element ("default"));

			case CT_Gnomonic :
				return new Gnomonic (new Element ("default"));

			case CT_MillerCylindrical :
				return new Miller (new Element ("default"));

			case CT_Orthographic :
				return new Orthographic (new Element ("default"));

			case CT_Polyconic :
				return new Polyconic (new Element ("default"));

			case CT_Robinson :
				return new Robinson (new Element ("default"));
		}

		throw new FileFormatException ("unsupported projection");
	}

	/**
	 * Tests run in order and the first match wins, so a class that extends another listed class
	 * must be tested before it. Any projection not listed gives -1, and encodeProjection writes
	 * that value unchanged.
	 */
	public static int getCoordTransCode (Projection proj) {

		//todo: FIX!! TM vs UTM.
		if (proj instanceof TransverseMercator)
			return CT_TransverseMercator;

		if (proj instanceof ObliqueMercator)
			return CT_ObliqueMercator;

		if (proj instanceof Mercator)
			return CT_Mercator;

		if (proj instanceof LambertConformalConic) {

			// Equal parallels mean a single standard parallel.
			if (((LambertConformalConic) proj).getStandardParallel1()
			    == ((LambertConformalConic) proj).getStandardParallel2())
				return CT_LambertConfConic_Helmert;
			else
				return CT_LambertConfConic_2SP;
		}

		if (proj instanceof AzimuthalEqualArea)
			return CT_LambertAzimEqualArea;

		if (proj instanceof AlbersEqualAreaConic)
			return CT_AlbersEqualArea;

		if (proj instanceof AzimuthalEquidistant)
			return CT_AzimuthalEquidistant;

		if (proj instanceof EquidistantConic)
			return CT_EquidistantConic;

		if (proj instanceof Stereographic)
			return CT_Stereographic;

		if (proj instanceof Geographic)
			return CT_Equirectangular;

		if (proj instanceof Gnomonic)
			return CT_Gnomonic;

		if (proj instanceof Miller)
			return CT_MillerCylindrical;

		if (proj instanceof Orthographic)
			return CT_Orthographic;

		if (proj instanceof Polyconic)
			return CT_Polyconic;

		if (proj instanceof Robinson)
			return CT_Robinson;

		return -1;
	}

	/**
	 * All angles are written in degrees, hence the degree angular-units key. Azimuthal projections
	 * use the center keys, conics the false origin keys, and cylindrical and transverse Mercator
	 * projections the natural origin keys. Any other projection gets only the three keys below.
	 */
	public static void encodeProjection (Projection proj, GeoTIFFKeyMap keyMap) {
		keyMap.putValue (GeogAngularUnitsGeoKey, AngularUnit.DEGREE);
		keyMap.putValue (ProjLinearUnitsGeoKey, proj.getUnits());
		keyMap.putValue (ProjCoordTransGeoKey, getCoordTransCode (proj));

		if (proj instanceof Azimuthal) {
			keyMap.putValue (ProjCenterLongGeoKey, new Double (
			proj.getCenter().getLongitude (AngularUnit.DEGREE)));
			keyMap.putValue (ProjCenterLatGeoKey, new Double (
			proj.getCenter().getLatitude (AngularUnit.DEGREE)));
			keyMap.putValue (ProjCenterEastingGeoKey, new Double (
			proj.getCenterEasting()));
			keyMap.putValue (ProjCenterNorthingGeoKey, new Double (
			proj.getCenterNorthing()));

			if (proj instanceof Stereographic)
				keyMap.putValue (ProjScaleAtCenterGeoKey,
				((Stereographic) proj).getCenterScaleFactor());
		} else if (proj instanceof Conic) {
			keyMap.putValue (ProjFalseOriginLongGeoKey, new Double (
			proj.getCenter().getLongitude (AngularUnit.DEGREE)));
			keyMap.putValue (ProjFalseOriginLatGeoKey, new Double (
			proj.getCenter().getLatitude (AngularUnit.DEGREE)));
			keyMap.putValue (ProjFalseOriginEastingGeoKey, new Double (
			proj.getCenterEasting()));
			keyMap.putValue (ProjFalseOriginNorthingGeoKey, new Double (
			proj.getCenterNorthing()));
			keyMap.putValue (ProjStdParallel1GeoKey,
			((Conic) proj).getStandardParallel1());

			// The second parallel is written only when it differs from the first, matching the
			// Helmert code chosen in getCoordTransCode.
			if (((Conic) proj).getStandardParallel1()
			    != ((Conic) proj).getStandardParallel2())
				keyMap.putValue (ProjStdParallel2GeoKey,
				((Conic) proj).getStandardParallel2());
		} else if (proj instanceof Cylindrical
		        || proj instanceof TransverseMercator
		        || proj instanceof SphericalTransverseMercator) {
			keyMap.putValue (ProjNatOriginLongGeoKey, new Double (
			proj.getCenter().getLongitude (AngularUnit.DEGREE)));
			keyMap.putValue (ProjNatOriginLatGeoKey, new Double (
			proj.getCenter().getLatitude (AngularUnit.DEGREE)));
			keyMap.putValue (ProjFalseEastingGeoKey, new Double (
			proj.getCenterEasting()));
			keyMap.putValue (ProjFalseNorthingGeoKey, new Double (
			proj.getCenterNorthing()));

			if (proj instanceof Mercator)
				keyMap.putValue (ProjScaleAtOriginGeoKey,
				((Mercator) proj).getCenterScaleFactor());

			if (proj instanceof TransverseMercator)
				keyMap.putValue (ProjScaleAtOriginGeoKey,
				((TransverseMercator) proj).getCenterScaleFactor());

			if (proj instanceof ObliqueMercator) {
				keyMap.putValue (ProjScaleAtOriginGeoKey,
				((ObliqueMercator) proj).getCenterScaleFactor());
				keyMap.putValue (ProjAzimuthAngleGeoKey,
				((ObliqueMercator) proj).getCentralLineAzimuth());
			}
		}
	}

	/**
	Determines if a certain geographic model key holds an angular value.
	*/

	protected static boolean isAngularParam (Integer ival) {
		// Both subclasses convert the keys listed here to degrees on input, so any key added here
		// must hold an angle.
		return ival.equals (ProjStdParallel1GeoKey)
		       || ival.equals (ProjStdParallel2GeoKey)
		       || ival.equals (ProjNatOriginLongGeoKey)
		       || ival.equals (ProjNatOriginLatGeoKey)
		       || ival.equals (ProjFalseOriginLongGeoKey)
		       || ival.equals (ProjFalseOriginLatGeoKey)
		       || ival.equals (ProjCenterLongGeoKey)
		       || ival.equals (ProjCenterLatGeoKey)
		       || ival.equals (ProjAzimuthAngleGeoKey)
		       || ival.equals (ProjStraightVertPoleLongGeoKey);
	}

	/**
	Returns a projection parameter in decimal degrees given the
	text value as read from the geoTIFFProjections.csv file and
	the code specifying the angular unit used in that representation.
	*/

	protected static Double parseAngularParam (String value, int unitCode)
		throws IOException {

		// 9107: degrees-minutes-seconds
		if (unitCode == GeoTIFFUnits.Angular_DMS)
			return new Double (StringUtils.parseDMS (value, AngularUnit.DEGREE));

		// 9108: degrees-minutes-seconds with hemisphere
		if (unitCode == GeoTIFFUnits.Angular_DMS_Hemisphere)
			return new Double (StringUtils.parseDMSH (value, AngularUnit.DEGREE));

		//otherwise the value is a plain number in the given angular unit.

		return new Double (AngularUnit.DEGREE
		.convert (Double.parseDouble (value), GeoTIFFUnits.getUnits (unitCode)));
	}

	/**
	Invokes the appropriate setXXX() method of aProj, passing it the value,
	given a GeoTIFF geo key and the full set of keys, which decides whether
	the false origin keys are used.
	*/

	private static void setProjectionParam (Projection aProj, Integer key,
	                                        Double value, Map exclude)
		throws IOException {

		// The setter is looked up by name on the runtime class, and it must be public and take a
		// Double. A key with no matching branch, or a projection without that setter, is ignored
		// without error.
		Class projClass = aProj.getClass();
		Method mtd = null;


		try {
			// Natural origin and center keys always map straight to their setters. A false origin
			// key is applied only when neither of those keys is in the full key map, so it never
			// overwrites them, whatever order the HashMap iterates in. If natural origin and
			// center keys are both present, both are applied and the later one in iteration order
			// wins.
			if (key.equals (ProjStdParallel1GeoKey))
				mtd = projClass.getMethod ("setStandardParallel1",
				                           new Class [] {Double.class});
			else if (key.equals (ProjStdParallel2GeoKey))
				mtd = projClass.getMethod ("setStandardParallel2",
				                           new Class [] {Double.class});
			else if (key.equals (ProjNatOriginLongGeoKey)
			         || key.equals (ProjCenterLongGeoKey))
				mtd = projClass.getMethod ("setCenterLongitude",
				                           new Class [] {Double.class});
			else if (key.equals (ProjFalseOriginLongGeoKey)
			         && !exclude.containsKey (ProjNatOriginLongGeoKey)
			         && !exclude.containsKey (ProjCenterLongGeoKey))
				mtd = projClass.getMethod ("setCenterLongitude",
				                           new Class [] {Double.class});
			else if (key.equals (ProjNatOriginLatGeoKey)
			         || key.equals (ProjCenterLatGeoKey))
				mtd = projClass.getMethod ("setCenterLatitude",
				                           new Class [] {Double.class});
			else if (key.equals (ProjFalseOriginLatGeoKey)
			         && !exclude.containsKey (ProjCenterLatGeoKey)
			         && !exclude.containsKey (ProjNatOriginLatGeoKey))
				mtd = projClass.getMethod ("setCenterLatitude",
				                           new Class [] {Double.class});
			else if (key.equals (ProjFalseEastingGeoKey)
			         || key.equals (ProjCenterEastingGeoKey))
				mtd = projClass.getMethod ("setFalseEasting",
				                           new Class [] {Double.class});
			else if (key.equals (ProjFalseOriginEastingGeoKey)
			         && !exclude.containsKey (ProjFalseEastingGeoKey)
			         && !exclude.containsKey (ProjCenterEastingGeoKey))
				mtd = projClass.getMethod ("setFalseEasting",
				                           new Class [] {Double.class});
			else if (key.equals (ProjFalseNorthingGeoKey)
			         || key.equals (ProjCenterNorthingGeoKey))
				mtd = projClass.getMethod ("setFalseNorthing",
				                           new Class [] {Double.class});
			else if (key.equals (ProjFalseOriginNorthingGeoKey)
			         && !exclude.containsKey (ProjFalseNorthingGeoKey)
			         && !exclude.containsKey (ProjCenterNorthingGeoKey))
				mtd = projClass.getMethod ("setFalseNorthing",
				                           new Class [] {Double.class});
			else if (key.equals (ProjScaleAtNatOriginGeoKey)
			         || key.equals (ProjScaleAtCenterGeoKey))
				mtd = projClass.getMethod ("setCenterScaleFactor",
				                           new Class [] {Double.class});
			else if (key.equals (ProjAzimuthAngleGeoKey))
				mtd = projClass.getMethod ("setCentralLineAzimuth",
				                           new Class [] {Double.class});
		} catch (NoSuchMethodException ex) {
			mtd = null;
		}

		if (mtd != null) {
			try {
				// Any failure inside the setter, including a vetoed change, arrives here wrapped
				// and is rethrown as an IOException.
				mtd.invoke (aProj, new Object [] {value});
			} catch (Exception ex) {
				throw new IOException (ex.toString()
				                       + " " + ex.getMessage());
			}
		}
	}

	/**
	 * Geokeys 3078 through 3095 inclusive are the projection parameters; no other key is copied
	 * into _params.
	 */
	protected static boolean isProjectionParam (Integer ival) {
		int ivalue = ival.intValue();
		return (ivalue >= 3078) && (ivalue <= 3095);
	}

	/**
	 * Private, so only the nested subclasses can extend this class.
	 */
	private GeoTIFFProjection() {

	}

	public abstract Projection getProjection (GeographicCoordinateSystem gcs)
		throws IOException;

	/**
	 * Ellipsoid and units are set before the parameters, and the Helmert step runs after them, so
	 * the second parallel copies the final first parallel.
	 */
	protected Projection getProjectionInternal (GeographicCoordinateSystem gcs)
		throws IOException {

		// A fresh Projection is built on every call, so a cached instance hands out independent
		// objects and only _params is shared.
		Projection pcs = getProjection (_coordTransCode);

		pcs.setEllipsoid (gcs.getEllipsoid());
		pcs.setUnits (_linearUnits);
		Iterator keys = _params.keySet().iterator();

		while (keys.hasNext()) {
			Integer ikey = (Integer) keys.next();
			Double value = (Double) _params.get (ikey);
			setProjectionParam (pcs, ikey, value, _params);
		}

		//todo: DEAL WITH NULL --> DEFAULT PARALLEL 2
		if (_coordTransCode == CT_LambertConfConic_Helmert) {

			// A single-parallel conic is stored with both parallels equal. getCoordTransCode maps
			// equal parallels back to CT_LambertConfConic_Helmert, and encodeProjection then omits
			// the second parallel. A veto leaves the second parallel as it was.
			try {
				((LambertConformalConic) pcs)
				.setStandardParallel2 (
				        ((LambertConformalConic) pcs).getStandardParallel1());
			} catch (PropertyVetoException ex) {
			}
		}

		pcs.setProperty ("geoTIFFGeographicCoordinateSystem",
		                 gcs.getGCSCode());

		return pcs;
	}

	public static final class UserDefined extends GeoTIFFProjection {

		private AngularUnit _angularUnits;

		public UserDefined (GeoTIFFKeyMap keyMap) throws IOException {
			super();

			// The transform code itself is not checked here; an unsupported code fails only later,
			// in getProjection.
			if (!keyMap.hasKey (ProjCoordTransGeoKey))
				throw new FileFormatException (
				"coordinate transformation method missing from user-defined "
				+ "projection");

			_coordTransCode = keyMap.getIntValue (ProjCoordTransGeoKey);

			// Missing unit keys default to degrees and meters.
			if (keyMap.hasKey (GeogAngularUnitsGeoKey))
				_angularUnits = (AngularUnit) keyMap.getUnitsValue (
				                GeogAngularUnitsGeoKey);
			else
				_angularUnits = AngularUnit.DEGREE;

			if (keyMap.hasKey (ProjLinearUnitsGeoKey))
				_linearUnits = (LinearUnit) keyMap.getUnitsValue (
				               ProjLinearUnitsGeoKey);
			else
				_linearUnits = LinearUnit.METER;


			Iterator iter = keyMap.getKeyIterator();

			while (iter.hasNext()) {
				Integer key = (Integer) iter.next();

				if (isProjectionParam (key)) {
					Double value = keyMap.getDoubleValue (key);

					// Angular values are converted to degrees here, so _params holds degrees
					// whichever subclass filled it.
					if (isAngularParam (key))
						value = new Double (AngularUnit.DEGREE
						                    .convert (value.doubleValue(),
						                              _angularUnits));

					_params.put (key, value);
				}
			}
		}

		public Projection getProjection (GeographicCoordinateSystem gcs)
			throws IOException {
			return super.getProjectionInternal (gcs);
		}

		public String toString() {
			return "User-Defined";
		}
	}

	public static final class Predefined extends GeoTIFFProjection {

		private int _projCode;
		private String _name;

		public Predefined (int projCode) throws IOException {
			super();
			_projCode = projCode;
			LineNumberReader r = null;

			try {
				InputStream inStream = GeoTIFFProjection.class
				.getResourceAsStream (PROJECTION_DATA_FILE);

				r = new LineNumberReader (
				        new BufferedReader (
				                new InputStreamReader (inStream)));

				// skip the header line
				String line = r.readLine();

				// Only the first line whose leading code matches is used. If no line matches, the
				// loop ends with _name null and _coordTransCode still 0.
				while ((line = r.readLine()) != null) {
					// Consecutive commas count as one separator, so a field cannot be left empty.
					StringTokenizer tokens = new StringTokenizer (line, ",");

					if (Integer.parseInt (tokens.nextToken()) != projCode)
						continue;

					_name = tokens.nextToken().trim();
					_linearUnits = (LinearUnit) GeoTIFFUnits
					               .getUnits (Integer.parseInt (
					               tokens.nextToken()));
					_coordTransCode = Integer.parseInt (tokens.nextToken());

					int pcUnits = Integer.parseInt (tokens.nextToken());
					double primeMeridian =
					GeoTIFFPrimeMeridian.getLongitude (
					        Integer.parseInt (tokens.nextToken()),
					        AngularUnit.DEGREE);

					// After the six fixed fields, the rest of the line must come in key/value
					// pairs. Angular values are read in the unit given by pcUnits.
					while (tokens.hasMoreTokens()) {
						Integer key = new Integer (tokens.nextToken());
						Double value;

						if (isAngularParam (key))
							value = parseAngularParam (tokens.nextToken(),
							                           pcUnits);
						else
							value = new Double (tokens.nextToken());

						// Longitudes on a data line are shifted by that line's prime meridian
						// longitude in degrees; for example, a meridian at 2.0 and an origin of
						// 3.0 give 5.0.
						if (key.equals (ProjNatOriginLongGeoKey)
						    || key.equals (ProjFalseOriginLongGeoKey)
						    || key.equals (ProjCenterLongGeoKey))
							value = new Double (
							            value.doubleValue() + primeMeridian);

						_params.put (key, value);
					}

					break;
				}
			} catch (NumberFormatException ex) {
				throw new FileFormatException (
				"bad format on line "
				+ r.getLineNumber() + " of " +
				PROJECTION_DATA_FILE);
			} finally {
				try {
					// Errors while closing are ignored so they cannot replace an exception thrown
					// during the parse.
					r.close();
				} catch (Exception ex) {
				}
			}
		}

		public Projection getProjection (GeographicCoordinateSystem gcs)
			throws IOException {

			Projection pcs = getProjectionInternal (gcs);

			// Set after getProjectionInternal, next to the geographic coordinate system code
			// stored there.
			pcs.setProperty (GEOTIFF_PROJECTION_CODE, new Integer (_projCode));

			return pcs;
		}

		public String toString() {
			// Null if the code was not found in the data file.
			return _name;
		}
	}
}
