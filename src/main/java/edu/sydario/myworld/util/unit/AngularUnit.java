/*
 * Angle units that convert to and from radians: most instances scale by a fixed factor and its
 * stored reciprocal, while D_MS and DMS override both conversions to pack degrees, minutes and
 * seconds into one number. Every instance adds itself to a shared list in its constructor. The
 * nested PropertyEditor, registered for the class when it loads, offers that list as its choices
 * and maps text back to an instance.
 */
package edu.sydario.myworld.util.unit;

import edu.sydario.myworld.util.MyArrayList;

import java.beans.PropertyEditorManager;
import java.beans.PropertyEditorSupport;
import java.util.List;

public class AngularUnit
	extends Unit
{
	/**
	 * Runs before the list below is created; registerEditor only records the editor class, and any
	 * exception is printed so class loading carries on.
	 */
	static
	{
		try
		{
			PropertyEditorManager.registerEditor(AngularUnit.class, PropertyEditor.class);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Must stay declared above the constants: static fields initialize in text order and each
	 * constructor adds to this list, so a constant placed above it would meet a null list. Units
	 * are held in construction order, so editor tags begin Degree, Arc Minute, Arc Second.
	 */
	private static final List ALL_ANGULAR_UNITS = new MyArrayList();

	public static final AngularUnit DEGREE = new AngularUnit(
		"Degree",
		"Degrees",
		"deg",
		Math.PI / 180);

	public static final AngularUnit ARC_MINUTE = new AngularUnit(
		"Arc Minute",
		"Arc Minutes",
		"arcmin",
		0.0002908882086657216);

	public static final AngularUnit ARC_SECOND = new AngularUnit(
		"Arc Second",
		"Arc Seconds",
		"arcsec",
		4.84813681109536e-06);
        // degrees written as D.MMSS
        public static final AngularUnit D_MS = new AngularUnit("D.ms", "D.ms", "d.ms", 1) {
                // Reads D.MMSS: 30.1530 gives deg 30, min floor(15.30) = 15 and sec about 30, so
                // about 30.2583 degrees times pi/180. The factor 1 passed to the constructor is
                // never used because both conversions are overridden.
                public double toRadians(double value) {
                        double deg = Math.floor(value), min = Math.floor((value - deg) * 100);
                        double sec = (value * 100 - Math.floor(value * 100)) * 100;
                        return (deg + (min / 60.0) + (sec / 3600.0)) * DEGREE.toRadians(1);
                }
                public double fromRadians(double value) {
                        double deg = value * (180 / Math.PI), frac = deg - Math.floor(deg);
                        double min = Math.floor(frac * 60);
                        // Seconds are not floored here and are shifted four decimal places, so
                        // 30.5 degrees returns 30 + 30/100 + 0 = 30.30.
                        double sec = (frac * 60 - min) * 60 / 10000.0;
                        return Math.floor(deg) + min / 100.0 + sec;
                }
        };
        // degrees written as DDDMMSS
        public static final AngularUnit DMS = new AngularUnit("DMS", "DMS", "dms", 1) {
                public double toRadians(double value) {
                        // Reads DDDMMSS: 301530 gives deg 30, min floor(15.30) = 15 and sec 301530
                        // - 300000 - 1500 = 30.
                        double deg = Math.floor(value * 0.0001), min = Math.floor((value - (deg * 10000)) * 0.01);
                        double sec = (value - (deg * 10000) - (min * 100));
                        return (deg + (min / 60.0) + (sec / 3600.0)) * DEGREE.toRadians(1);
                }
                public double fromRadians(double value) {
                        double deg = value * (180 / Math.PI),
                               frac = deg - Math.floor(deg),
                               min = Math.floor(frac * 60),
                               sec = Math.floor((frac * 60 - min) * 60);
                        // Seconds are floored here, unlike D_MS, so 30.5 degrees packs to 300000 +
                        // 3000 + 0 = 303000.
                        return Math.floor(deg) * 10000 + min * 100 + sec;
                }
        };
	public static final AngularUnit GRAD = new AngularUnit(
		"Grad",
		"Grads",
		"grad",
		0.01570796326794897);

	public static final AngularUnit GON = new AngularUnit(
		"Gon",
		"Gons",
		"gon",
		0.01570796326794897);

	public static final AngularUnit RADIAN = new AngularUnit("Radian", "Radians", "rad", 1.0);

	private double _toRadiansFactor;
	private double _fromRadiansFactor;

	public AngularUnit(String name, String pluralName, String symbol, double toRadiansFactor)
	{
		super(name, pluralName, symbol);

		_toRadiansFactor = toRadiansFactor;
		_fromRadiansFactor = 1 / toRadiansFactor;                

		ALL_ANGULAR_UNITS.add(this);
	}

	public double toRadians(double value)
	{
		return (value * _toRadiansFactor);
	}

	public double fromRadians(double value)
	{
		return (value * _fromRadiansFactor);
	}

	/**
	 * @see edu.sydario.myworld.util.unit.Unit#getBaseUnits()
	 */
	public Unit getBaseUnits()
	{
		return RADIAN;
	}

	/**
	 * @see edu.sydario.myworld.util.unit.Unit#toBaseUnits(double)
	 */
	public double toBaseUnits(double value)
	{
		return toRadians(value);
	}

	/**
	 * @see edu.sydario.myworld.util.unit.Unit#fromBaseUnits(double)
	 */
	public double fromBaseUnits(double value)
	{
		return fromRadians(value);
	}

	public static final class PropertyEditor extends PropertyEditorSupport
	{
		/**
		 * @see java.beans.PropertyEditorSupport#getTags()
		 */
		public String[] getTags()
		{
			String[] tags = new String[ALL_ANGULAR_UNITS.size()];

			for (int i = 0; i < ALL_ANGULAR_UNITS.size(); i++)
			{
				tags[i] = ALL_ANGULAR_UNITS.get(i).toString();
			}

			return tags;
		}

		/**
		 * @see java.beans.PropertyEditorSupport#setAsText(java.lang.String)
		 */
		public void setAsText(String text)
		{
			// Picks the first registered unit whose toString equals text; a null text throws
			// NullPointerException from equals, and no match throws IllegalArgumentException
			// carrying the text.
			for (int i = 0; i < ALL_ANGULAR_UNITS.size(); i++)
			{
				if (text.equals(ALL_ANGULAR_UNITS.get(i).toString()))
				{
					setValue(ALL_ANGULAR_UNITS.get(i));
					return;
				}
			}

			throw new IllegalArgumentException(text);
		}

		/**
		 * @see java.beans.PropertyEditorSupport#getJavaInitializationString()
		 */
		public String getJavaInitializationString()
		{
			return "";
		}

	}

}
