package edu.sydario.myworld.layer.graticule;

import edu.sydario.myworld.geom.MapPolyBuilder;
import edu.sydario.myworld.geom.MapPolyLine;
import edu.sydario.myworld.layer.AbstractLayer;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.io.IOException;

/**
 * The layer for a graticule grid.
 */
public final class GraticuleLayer extends AbstractLayer
{
	/**
   * The epsilon to use for determining if a latitude is on the equator or a
   * longitude is on the dateline.
   */
	public static final float EQUATOR_AND_DATELINE_TEST_EPSILON = 0.0001f;

	//the builder for creating MapPolyLines
	private MapPolyBuilder _builder;
	

	/**
   * Creates a graticule layer based on inputs.
   * 
   * @exception IOException
   */
	public	GraticuleLayer(GraticuleLayerFile.Input	in)	throws	IOException
	{
		initialize(in);
		// getParallel and getMeridian both reuse this one builder, so their calls must not
		// overlap.
		_builder = new MapPolyBuilder();
		savedNotify();
	}

	/** Returns a line representing a parallel. */
	public MapPolyLine getParallel(float latDegrees)
	{
		// The parallel is made of two rings of five points each, 45 degrees apart: one runs from
		// longitude -180 to 0, the other from 0 to 180.
		_builder.beginPoly();
		_builder.beginRing(5);
		_builder.add(	-180, latDegrees, AngularUnit.DEGREE);
		_builder.add(	-135, latDegrees, AngularUnit.DEGREE);
		_builder.add(	-90,  latDegrees, AngularUnit.DEGREE);
		_builder.add(	-45,  latDegrees,	AngularUnit.DEGREE);
		_builder.add(	0,		latDegrees,	AngularUnit.DEGREE);
		_builder.finishRing();
	
		// This ring starts at 0 again, so the two rings share that point.
		_builder.beginRing(5);
		_builder.add(	0,		latDegrees,	AngularUnit.DEGREE);
		_builder.add(	45,		latDegrees,	AngularUnit.DEGREE);
		_builder.add(	90,		latDegrees,	AngularUnit.DEGREE);
		_builder.add(	135, 	latDegrees,	AngularUnit.DEGREE);
		_builder.add(	180, 	latDegrees,	AngularUnit.DEGREE);
		_builder.finishRing();
		return _builder.finishPolyLine();
	}

	/**
   * Returns a line representing a meridian.
   */
	public MapPolyLine getMeridian(float lonDegrees)
	{
		_builder.beginPoly();
		_builder.beginRing(5);
	
		// Meridians at multiples of 90 degrees run from pole to pole;
		// all others stop at 80 degrees latitude.
		if (	Math.abs(lonDegrees + 180) <= EQUATOR_AND_DATELINE_TEST_EPSILON
			||	Math.abs(lonDegrees + 90) <= EQUATOR_AND_DATELINE_TEST_EPSILON
			||	Math.abs(lonDegrees) <= EQUATOR_AND_DATELINE_TEST_EPSILON
			||	Math.abs(lonDegrees - 90) <= EQUATOR_AND_DATELINE_TEST_EPSILON
			||	Math.abs(lonDegrees - 180) <= EQUATOR_AND_DATELINE_TEST_EPSILON)
		{
			// Pole to pole, in steps of 45 degrees: -90, -45, 0, 45, 90.
			_builder.add(lonDegrees, -90, AngularUnit.DEGREE);
			_builder.add(lonDegrees, -45, AngularUnit.DEGREE);
			_builder.add(lonDegrees, 0,   AngularUnit.DEGREE);
			_builder.add(lonDegrees, 45,  AngularUnit.DEGREE);
			_builder.add(lonDegrees, 90,  AngularUnit.DEGREE);
		}
		else
		{
			// The same steps, except that the end points are ±80 instead of the poles.
			_builder.add(lonDegrees, -80, AngularUnit.DEGREE);
			_builder.add(lonDegrees, -45, AngularUnit.DEGREE);
			_builder.add(lonDegrees, 0,   AngularUnit.DEGREE);
			_builder.add(lonDegrees, 45,  AngularUnit.DEGREE);
			_builder.add(lonDegrees, 80,  AngularUnit.DEGREE);
		}
		_builder.finishRing();
		return _builder.finishPolyLine();
	}

	public LayerView createView()
	{
		return new GraticuleLayerView(this);
	}
}
