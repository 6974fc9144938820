/*
 * Free-form unit identified by one string, used as its name, plural and symbol, with no
 * conversion: both base-unit methods return the value unchanged and the unit is its own base.
 * Marshalling writes only a symbol child element. Loading this class forces the built-in unit
 * classes to initialize.
 */
package edu.sydario.myworld.util.unit;

import edu.sydario.myworld.util.JDOMUtils;

import org.jdom.Element;

public class CustomUnit
	extends Unit
{

	public CustomUnit(String name)
	{
		super(name, name, name);
	}

	/**
	 * @see edu.sydario.myworld.util.unit.Unit#marshal(org.jdom.Element)
	 */
	public Element marshal(Element parent)
	{
		// Only the symbol is written, since name, plural and symbol are the same string for this
		// class; the given parent is returned after the child is added.
		parent.addContent(JDOMUtils.createElement("symbol", this.getSymbol()));

		return parent;
	}


	/**
	 * @see edu.sydario.myworld.util.unit.Unit#getBaseUnits()
	 */
	public Unit getBaseUnits()
	{
		return this;
	}

	/**
	 * @see edu.sydario.myworld.util.unit.Unit#toBaseUnits(double)
	 */
	public double toBaseUnits(double value)
	{
		return value;
	}

	/**
	 * @see edu.sydario.myworld.util.unit.Unit#fromBaseUnits(double)
	 */
	public double fromBaseUnits(double value)
	{
		return value;
	}

	// load all unit classes so their constants are registered
	static
	{
		try
		{
			// The one-argument Class.forName initializes each class, running its static fields and
			// blocks. All the calls share one try, so the first missing class stops the rest from
			// loading.
			Class.forName("edu.sydario.myworld.util.unit.AngularUnit");
			Class.forName("edu.sydario.myworld.util.unit.AreaUnit");
			Class.forName("edu.sydario.myworld.util.unit.ConcentrationUnit");
			Class.forName("edu.sydario.myworld.util.unit.EnergyUnit");
			Class.forName("edu.sydario.myworld.util.unit.ForceUnit");
			Class.forName("edu.sydario.myworld.util.unit.IrradianceUnit");
			Class.forName("edu.sydario.myworld.util.unit.LinearDensityUnit");
			Class.forName("edu.sydario.myworld.util.unit.LinearUnit");
			Class.forName("edu.sydario.myworld.util.unit.MassUnit");
			Class.forName("edu.sydario.myworld.util.unit.PopulationDensityUnit");
			Class.forName("edu.sydario.myworld.util.unit.PopulationUnit");
			Class.forName("edu.sydario.myworld.util.unit.PowerUnit");
			Class.forName("edu.sydario.myworld.util.unit.PressureUnit");
			Class.forName("edu.sydario.myworld.util.unit.ProportionUnit");
			Class.forName("edu.sydario.myworld.util.unit.TemperatureUnit");
			Class.forName("edu.sydario.myworld.util.unit.TimeUnit");
			Class.forName("edu.sydario.myworld.util.unit.Unit");
			Class.forName("edu.sydario.myworld.util.unit.VelocityUnit");
			Class.forName("edu.sydario.myworld.util.unit.VolumeUnit");
			Class.forName("edu.sydario.myworld.util.unit.VolumetricDensityUnit");
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
	}
}
