/*
 * A latitude/longitude point stored in radians, with a Double and a Float subclass. Both
 * subclasses normalize latitude and wrap longitude on every set, so the stored values always pass
 * through GeometryUtils. The overloads that take an AngularUnit convert to or from radians around
 * the abstract accessors. Equality uses a fixed per-coordinate tolerance, and the distance methods
 * pass longitude before latitude, narrowed to float, to GeometryUtils.
 */
package edu.sydario.myworld.geom;

import edu.sydario.myworld.util.math.GeometryUtils;
import edu.sydario.myworld.util.unit.AngularUnit;

public abstract class LatLonPoint implements Cloneable
{
    // - IMPLEMENTATION ------------------------------------------------------

    public abstract double getLatitude();
    public abstract double getLongitude();
    
    public abstract void setLocation(double latitude, double longitude);
    /**
     * Copies through the subclass setter, so the copy is normalized again.
     */
    public void setLocation(LatLonPoint point)
    {
        setLocation(point.getLatitude(), point.getLongitude());
    }

    // - IMPLEMENTATION - OBJECT --------------------------------------------

    public Object clone()
    {
        try
        {
            // A shallow copy is enough because both subclasses hold only primitive fields.
            return super.clone();
        }
        catch (final CloneNotSupportedException e)
        {
            final InternalError e1 = new InternalError("this should never happen");
            e1.initCause(e);
            throw e1;
        }
    }

    public boolean equals(Object point)
    {
        // The tolerance is compared in radians, on each coordinate separately, so a Double point
        // can equal a Float point.
        return (point != null)
            && (point instanceof LatLonPoint)
            && (Math.abs(((LatLonPoint)point).getLatitude() - getLatitude())
                < (1.567855942887398e-07)) &&
            (Math.abs(((LatLonPoint)point).getLongitude() - getLongitude())
                < (1.567855942887398e-07));
    }

    public int hashCode()
    {
        // Both coordinates are narrowed to float before hashing, so a Double point and a Float
        // point at the same location hash alike. The longitude bits are multiplied by 31 before
        // the XOR, so swapping latitude and longitude changes the hash.
        return java.lang.Float.floatToIntBits((float) getLatitude()) ^
            (java.lang.Float.floatToIntBits((float) getLongitude()) * 31);
    }

    public String toString()
    {
        // Prints degrees, although the point stores radians.
        return "ll["
            + "lat="
            + getLatitude(AngularUnit.DEGREE)
            + ",lon="
            + getLongitude(AngularUnit.DEGREE)
            + "]";
    }

    // -----------------------------------------------------------------------

    public double getLatitude(AngularUnit unit)
    {
        // Converts the stored radians to the requested unit.
        return unit.fromRadians(getLatitude());
    }

    public double getLongitude(AngularUnit unit)
    {
        return unit.fromRadians(getLongitude());
    }

    public void setLocation(double latitude, double longitude, AngularUnit unit)
    {
        // The values are converted to radians first, so normalization and wrapping act on radians.
        setLocation(unit.toRadians(latitude), unit.toRadians(longitude));
    }

    // - DISTANCE ------------------------------------------------------------

    public double straight_distance(double lat, double lon)
    {
        // The arguments go as longitude then latitude. lat and lon must be radians, like the
        // stored values, and both points lose precision to float.
        return GeometryUtils.point_point_straight_distance(
            ((float) getLongitude()),
            ((float) getLatitude()),
            ((float) lon),
            ((float) lat));
    }

    public double rhumbline_distance(double lat, double lon)
    {
        return GeometryUtils.point_point_rhumbline_distance(
            ((float) getLongitude()),
            ((float) getLatitude()),
            ((float) lon),
            ((float) lat));
    }

    public double greatcircle_distance(double lat, double lon)
    {
        return GeometryUtils.point_point_greatcircle_distance(
            ((float) getLongitude()),
            ((float) getLatitude()),
            ((float) lon),
            ((float) lat));
    }

    public double straight_distance(LatLonPoint point)
    {
        return straight_distance(point.getLatitude(), point.getLongitude());
    }

    public double rhumbline_distance(LatLonPoint point)
    {
        return rhumbline_distance(point.getLatitude(), point.getLongitude());
    }

    public double greatcircle_distance(LatLonPoint point)
    {
        return greatcircle_distance(point.getLatitude(), point.getLongitude());
    }

    // - DOUBLE LatLon POINT -------------------------------------------------

    public static final class Double extends LatLonPoint
    {
        private double _phi; // latitude in radians
        private double _lambda; // longitude in radians

        // - CODE - CONSTRUCTOR ----------------------------------------------

        public Double(double latitude, double longitude)
        {
            super();
            // The arguments are radians and are normalized and wrapped by setLocation.
            setLocation(latitude, longitude);
        }

        public Double(double latitude, double longitude, AngularUnit unit)
        {
            super();
            setLocation(latitude, longitude, unit);
        }

        // - CODE - IMPLEMENTATION -------------------------------------------

        public double getLatitude()
        {
            return _phi;
        }

        public double getLongitude()
        {
            return _lambda;
        }

        public void setLocation(double latitude, double longitude)
        {
            // Normalizing and wrapping on every set keeps stored angles inside the ranges
            // GeometryUtils enforces, whatever the input.
            _phi = GeometryUtils.normalize_latitude(latitude);
            _lambda = GeometryUtils.wrap_longitude(longitude);
        }
    }

    // - FLOAT LatLon POINT --------------------------------------------------
    
    public static final class Float extends LatLonPoint
    {
        private float _phi; // latitude in radians
        private float _lambda; // longitude in radians

        // - CODE - CONSTRUCTOR ----------------------------------------------

        public Float(float latitude, float longitude)
        {
            super();
            setLocation(latitude, longitude);
        }

        public Float(float latitude, float longitude, AngularUnit unit)
        {
            super();
            setLocation(latitude, longitude, unit);
        }

        // - CODE - IMPLEMENTATION -------------------------------------------

        public double getLatitude()
        {
            return _phi;
        }

        public double getLongitude()
        {
            return _lambda;
        }

        public void setLocation(double latitude, double longitude)
        {
            // Narrowing happens after normalization, so the getters return float precision widened
            // to double.
            _phi = (float) GeometryUtils.normalize_latitude(latitude);
            _lambda = (float) GeometryUtils.wrap_longitude(longitude);
        }
    }
}
