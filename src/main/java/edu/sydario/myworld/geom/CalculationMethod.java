package edu.sydario.myworld.geom;

import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.math.GeometryUtils;

import java.io.IOException;
import java.lang.reflect.Constructor;

import org.jdom.Element;

/**
 * Encapsulates methods for performing distance and area calculations.  There are many different 
 * ways to calculate lengths of straight-line segments and areas of polygonal shapes, and 
 * different methods will return different answers; sometimes, even the units will be different. 
 */
public abstract class CalculationMethod {

	/**
	 * default calculation method (uses spherical Earth model)
	 */
	public static final CalculationMethod DEFAULT = new Spherical(Ellipsoid.WGS_84);

	
	private static final String CLASS_PROPERTY = "class";  // stored as a string that is a fully-qualified class name
	private static final String ELLIPSOID_PROPERTY = "ellipsoid"; // for setting the ellipsoid
	protected final Ellipsoid _ellipsoid;
	

	/**
	 * Reads the XML encoding of this object and produces a new instance of the appropriate sub-object class
	 * @param xmlMethod the XML encoding of the calculation method
	 * @return the appropriate calculation method
	 */
	public static final CalculationMethod unmarshal(Element xmlMethod) {
		// A null element, or any failure while reading or constructing, yields DEFAULT. Failures
		// are reported as minor.
		if (xmlMethod != null) {
			try {
				String clazz = JDOMUtils.getChildContentAsString(xmlMethod, CLASS_PROPERTY, null);
				if (clazz == null) throw new IOException("missing class name property");
				Element xmlEllipsoid = xmlMethod.getChild(ELLIPSOID_PROPERTY);
				// A missing ellipsoid element falls back to WGS_84.
				Ellipsoid ellipsoid = Ellipsoid.unmarshal(xmlEllipsoid, Ellipsoid.WGS_84);
				clazz = I18n.cannonicalizeClassName(clazz);
				Class[] params = new Class[1];
				// The Ellipsoid class is loaded once and then kept in ellipsoidClass.
				if (ellipsoidClass == null) ellipsoidClass = loadClass("edu.sydario.myworld.projection.Ellipsoid");
				params[0] = ellipsoidClass;
				// A subclass can be restored only if it has a public constructor taking a single
				// Ellipsoid.
				Constructor cons = Class.forName(clazz).getConstructor(params);
				Object[] args = new Object[1];
				args[0] = ellipsoid;
				return (CalculationMethod)cons.newInstance(args);
			} catch (Exception e) {
				ErrorReporter.getInstance().reportMinorException("reading calculation method", e);
			}	
		}
		return DEFAULT;
	}		
	
	
	/**
	 * protected c'tor for use by sub-objects
	 * @param ellipsoid the Ellipsoid for which this CalculationMethod is intended
	 */
	protected CalculationMethod(Ellipsoid ellipsoid) {
		_ellipsoid = ellipsoid;
	}
	
	/**
	 * Returns the perimeter (in m) of a geodesic polygon.  There are multiple reasonable approaches
	 * to calculating the perimeters of objects in space.  Some of those can be encapsulated into one 
	 * of the sub-classes of <code>CalculationMethod</code>
	 * @param points as per {@link Polygon#getPoints()}
	 * @return the perimeter of the polygon
	 */
	public abstract double getPerimeter(float[] points);
	
	/**
	 * Returns the area (in m2) of a geodesic polygon.  There are multiple reasonable approaches
	 * to calculating the areas of objects in space.  Some of those can be encapsulated into one 
	 * of the sub-classes of <code>CalculationMethod</code>
	 * @param points as per {@link Polygon#getPoints()}
	 * @return the area of the polygon
	 */
	public abstract double getArea(float[] points);

	/**
	 * {@inheritDoc}
	 */
	public boolean equals(Object o) {
		// equal when of the same class and using the same ellipsoid
		return o instanceof CalculationMethod && o.getClass().equals(getClass())
			&& ((CalculationMethod)o)._ellipsoid.equals(_ellipsoid);
	}
	
	
	/**
	 * Returns the ellipsoid associated with this calculation method
	 * @return the ellipsoid associated with this calculation method
	 */
	public Ellipsoid getEllipsoid() { 
		return _ellipsoid;
	}
	
	
	/**
	 * Returns an XML encoding of this object.
	 * @param methodOut the element to which this object should be appended.
	 * @return a JDOM Element that contains the XML encoding of this object.
	 */
	public Element marshal(Element methodOut) {
		// Writes the concrete class name, which unmarshal loads reflectively, so this name must
		// still resolve when read back.
		methodOut.addContent(JDOMUtils.createElement(CLASS_PROPERTY, getClass().getName()));
		methodOut.addContent(_ellipsoid.marshal(new Element(ELLIPSOID_PROPERTY)));
		return methodOut;
	}
	
	// Ellipsoid for the Class.forName() bit above
	static Class ellipsoidClass;

	
	// Loads a class by name, turning a missing class into a NoClassDefFoundError.
	static Class loadClass(String className){
		try{
			// A missing class becomes a NoClassDefFoundError that keeps the original exception as
			// its cause.
			return Class.forName(className);
		}catch(ClassNotFoundException e){
			// create a better trace
			NoClassDefFoundError ncdfe = new NoClassDefFoundError();
			ncdfe.initCause(e);
			throw ncdfe;
		}
	}
	
	
	/**
	 * calculations on a spherical Earth model
	 */
	public final static class Spherical extends CalculationMethod {
		
		/**
		 * Constructs a new spherical calculation method for the specified ellipsoid
		 * @param ellipsoid the ellipsoid for which this method is intended
		 */
		public Spherical(Ellipsoid ellipsoid) {
			super(ellipsoid);
		}
		
		/**
		 * points holds x,y pairs, and each consecutive pair of points forms one segment. The ring
		 * counts as closed only if the last point repeats the first, and fewer than two points
		 * give 0.
		 */
		public double getPerimeter(float[] points) {
			double perimeter = 0;
			for (int p=2; p<points.length; p+=2) {
				double length = MapFeatureUtils.line_length(points[p-2], points[p-1], points[p], points[p+1], MapLineType.GREATCIRCLE);
				// Each segment length is scaled by the ellipsoid radius to give meters.
				perimeter += length * _ellipsoid.radius;
			}
			return perimeter;
		}

		/**
		 * Uses the spherical area, unless it is NaN or its sign differs from that of the flat
		 * area; in that case the flat area is used instead.
		 */
		public double getArea(float[] points) {
			// The flat area serves both as a sign check on the spherical result and as its
			// fallback.
			double flat = GeometryUtils.polygon_flat_area(points);
			double area = GeometryUtils.polygon_spherical_area(points, flat);
			if (!Double.isNaN(area) && GeometryUtils.sign(flat) == GeometryUtils.sign(area)) {
				return area * _ellipsoid.radius * _ellipsoid.radius;
			} else {
				return flat * _ellipsoid.radius * _ellipsoid.radius;
			}
		}
	}

	
	/**
	 * calculations on a flat Earth model
	 */
	public final static class Flat extends CalculationMethod {

		/**
		 * Constructs a new flat model calculation method for the specified ellipsoid
		 * @param ellipsoid the ellipsoid for which this method is intended
		 */
		public Flat(Ellipsoid ellipsoid) {
			super(ellipsoid);
		}
		
		/**
		 * Plain Euclidean distance in coordinate units, scaled by the radius. For dx=3 and dy=4 a
		 * segment counts as 5 times the radius.
		 */
		public double getPerimeter(float[] points) {
			double perimeter = 0;
			for (int p=2; p<points.length; p+=2) {
				float dx = points[p]-points[p-2];
				float dy = points[p+1]-points[p-1];
				double hyp = Math.sqrt(dx*dx + dy*dy);
				perimeter += hyp * _ellipsoid.radius;
			}
			return perimeter;
		}

		public double getArea(float[] points) {
			return GeometryUtils.polygon_flat_area(points) * _ellipsoid.radius * _ellipsoid.radius;
		}
	}	
}
