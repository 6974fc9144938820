package edu.sydario.myworld.gui;

import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Geographic;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.ProjectionList;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.LinearUnit;

import java.awt.geom.Point2D;

import org.jdom.Element;

/**
 * Describes a map's current appearance as provided by a <code>MapComponent</code>: projection,
 * scale, and center model coordinate.
 */
public final class MapAppearance
{
    /** Map projection. */
    private Projection _projection;

    /** Map scale. */
    private double _scale;

    /** Map center. */
    private Point2D _modelCenter;


    /**
     * Gets a new instance of <code>MapAppearance</code> describing the appearance of a specified
     * <code>MapComponent</code>.
     * 
     * @param mapComponent
     *        <code>MapComponent</code> to describe
     */
    public MapAppearance(MapComponent mapComponent)
    {
        // The projection and center are cloned so that later changes to the map do not alter this
        // snapshot.
        _projection = (Projection) mapComponent.getProjection().clone();
        _scale = mapComponent.getTransform().getScale();
        _modelCenter = (Point2D) mapComponent.getTransform().getModelCenter().clone();
    }


    /**
     * Gets the projection.
     * 
     * @return the projection
     */
    public Projection getProjection()
    {
        return _projection;
    }


    /**
     * Gets the scale.
     * 
     * @return the scale
     */
    public double getScale()
    {
        return _scale;
    }


    /**
     * Gets the model coordinate of the center of the map, in current projection units.
     * 
     * @return the model coordinate of the center of the map
     */
    public Point2D getModelCenter()
    {
        return _modelCenter;
    }


    /**
     * Marshal this <code>MapAppearance</code> to an element.
     * 
     * @param element
     *        <code>element</code> to marshal to
     * @return the modified <code>element</code>
     */
    public Element marshal(Element element)
    {
        // Saves the projection, scale and center. unmarshal reads them back under the same element
        // names.
        element.addContent(_projection.marshal(new Element("projectionType")));

        element.addContent(JDOMUtils.createElement("projectionScale", _scale));

        element.addContent(JDOMUtils.createElement("centerX", _modelCenter.getX()));

        element.addContent(JDOMUtils.createElement("centerY", _modelCenter.getY()));

        return element;
    }


    /**
     * Unmarshals a <code>MapAppearance</code> from an <code>element</code>.
     * 
     * @param element
     *        <code>element</code> to unmarshal from
     */
    public void unmarshal(Element element)
    {
        // The projection is always replaced by the one in the element.
        _projection = ProjectionList.getInstance().getProjection(element.getChild("projectionType"));

        // Missing scale or center values keep the current ones, so this instance must already hold
        // a center (the constructor always sets one).
        _scale = JDOMUtils.getChildContentAsdouble(element, "projectionScale", _scale);

        _modelCenter = new Point2D.Double(JDOMUtils.getChildContentAsdouble(element, "centerX",
                _modelCenter.getX()), JDOMUtils.getChildContentAsdouble(element, "centerY",
                _modelCenter.getY()));

        // convert center and scale from the projection's original linear units to its angular units
        if (_projection instanceof Geographic && ((Geographic) _projection).getOriginalUnits() != null)
        {
            LinearUnit oldUnit = ((Geographic) _projection).getOriginalUnits();

            AngularUnit radian = (AngularUnit) _projection.getUnits();

            // Converts each coordinate from the old linear unit to meters, divides by the WGS 84
            // radius to get radians, then converts to the projection's angular unit. A distance
            // equal to the radius becomes 1 radian.
            _modelCenter = new Point2D.Double(radian.fromRadians(oldUnit.toMeters(_modelCenter.getX()) / Ellipsoid.WGS_84.radius),
                                      radian.fromRadians(oldUnit.toMeters(_modelCenter.getY()) / Ellipsoid.WGS_84.radius));

            // The scale is divided by the size of one old linear unit expressed in angular units.
            // If one old unit is 0.001 angular units, the scale becomes 1000 times larger.
            _scale = _scale / radian.fromRadians(oldUnit.toMeters(1.0) / Ellipsoid.WGS_84.radius);
        }
    }
}
