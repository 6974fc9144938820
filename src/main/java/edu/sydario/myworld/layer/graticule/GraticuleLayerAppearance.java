/*
 * Holds a snapshot of a graticule view's spacing and three line colours so they can be written to
 * and read back from XML. The constructor copies the values out of the view. marshal and unmarshal
 * move them through child elements named by the view's property constants, and the view's
 * setAppearance copies them back in.
 */
package edu.sydario.myworld.layer.graticule;

import edu.sydario.myworld.layer.LayerAppearance;
import edu.sydario.myworld.util.JDOMUtils;

import java.awt.Color;

import org.jdom.Element;

public	final	class	GraticuleLayerAppearance	extends	LayerAppearance
{
	private float	 _spacing;
	private Color	_lineColor;
	private	Color	_equatorColor;
	private	Color	_datelineColor;
	
	public	Color	getLineColor()
	{
		return(_lineColor);
	}
	
	public	Color	getEquatorColor()
	{
		return(_equatorColor);
	}
	
	public	Color	getDatelineColor()
	{
		return(_datelineColor);
	}
	
	public	float	getSpacing()
	{
		return(_spacing);
	}
	
	/**
	 * Copies the view's current values, so later changes to the view do not alter this snapshot.
	 */
	public	GraticuleLayerAppearance(GraticuleLayerView	v)
	{
		super(v);
		_spacing =v.getSpacing(); 
		_lineColor = v.getLineColor();
		_equatorColor =v.getEquatorColor();
		_datelineColor = v.getDatelineColor();		
	}
	
	public Element marshal(Element	parent)
	{
		Element	root	=super.marshal(parent);
		// The element names match the ones GraticuleLayerView.marshal writes, so the same XML is
		// read by either class.
		root.addContent(JDOMUtils.createElement(GraticuleLayerView.SPACING_PROPERTY, _spacing));
		root.addContent(JDOMUtils.createElement(GraticuleLayerView.LINE_COLOR_PROPERTY, _lineColor));
		root.addContent(JDOMUtils.createElement(GraticuleLayerView.EQUATOR_COLOR_PROPERTY, _equatorColor));
		root.addContent(JDOMUtils.createElement(GraticuleLayerView.DATELINE_COLOR_PROPERTY, _datelineColor));
		return	root;
	}
	
	public	void	unmarshal(Element	root)
	{
	super.unmarshal(root);
	// Accept only spacings within the range offered by the editor panel.
	float spacing = JDOMUtils.getChildContentAsfloat(root, GraticuleLayerView.SPACING_PROPERTY, _spacing);
	// A stored spacing of 0.05 or 95 fails this test, and the spacing copied from the view is
	// kept.
	if (spacing >= 0.1f && spacing <= 90)
	{
		_spacing = spacing;
	}
	_lineColor = JDOMUtils.getChildContentAsColor(root, GraticuleLayerView.LINE_COLOR_PROPERTY, _lineColor);
	_equatorColor = JDOMUtils.getChildContentAsColor(root, GraticuleLayerView.EQUATOR_COLOR_PROPERTY, _equatorColor);
	_datelineColor = JDOMUtils.getChildContentAsColor(root, GraticuleLayerView.DATELINE_COLOR_PROPERTY, _datelineColor);
	}
}
