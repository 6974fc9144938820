/*
 * Turns the layer's parallel and meridian polylines into projected graphics, using a configurable
 * spacing and separate colours for ordinary lines, the equator and the dateline. getGraphics walks
 * latitudes and longitudes, asks GraticuleLayer for each line, projects it through projectParallel
 * or projectMeridian, and caches the resulting array in _graphics. The setters fire property
 * changes and call invalidateView when a value changes, while setAppearance and unmarshal write
 * the fields directly. The same four values round-trip through GraticuleLayerAppearance and the
 * XML elements named by the property constants.
 */
package edu.sydario.myworld.layer.graticule;

import edu.sydario.myworld.geom.MapLineType;
import edu.sydario.myworld.geom.MapPolyLine;
import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.graphics.Graphic;
import edu.sydario.myworld.graphics.PolyGraphic;
import edu.sydario.myworld.gui.EditorPanel;
import edu.sydario.myworld.layer.LayerAppearance;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.awt.geom.Poly;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.MyArrayList;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.Icon;

import org.jdom.Element;

/**
 * The	view for a graticule layer.
 */
public	final	class	GraticuleLayerView extends LayerView
{

	/**
	 * These names serve both as property-change event names and as XML element names in marshal,
	 * unmarshal and GraticuleLayerAppearance; spacing is stored under "degree".
	 */
	public	static  final	String SPACING_PROPERTY ="degree";
	public	static	final	String LINE_COLOR_PROPERTY ="lineColor";
	public	static	final	String	EQUATOR_COLOR_PROPERTY ="equatorColor";
	public	static	final	String	DATELINE_COLOR_PROPERTY ="datelineColor";
	
	private	static	final	float	DEFAULT_SPACING =10.0f;
	private static final	Color	DEFAULT_LINE_COLOR	=Color.black;
	private static final	Color	DEFAULT_EQUATOR_COLOR =Color.red;
	private	static	final	Color	DEFAULT_DATELINE_COLOR= Color.green;
	private	static	final	Stroke	STROKE = new 	BasicStroke();
	
	private	GraticuleLayer _layer;
	
	private	Color	_lineColor;
	private	Color	_equatorColor;
	private	Color	_datelineColor;
	private	float	_spacing;
	private	Icon	_icon;
	
	/**
	 * Draws a small globe from the view's colours at paint time, so colour changes show in the
	 * icon without it being rebuilt.
	 */
	private	final	class	GraticuleLayerIcon	implements	Icon
	{
		public	GraticuleLayerIcon()
		{
		}
		
		public	int	getIconWidth()
		{
			return(ICON_SIZE.width);
		}	
		
		public	int	getIconHeight()
		{
			return(ICON_SIZE.height);
		}	
		
		public void	paintIcon(	Component app, Graphics	g, int x, int y)
		{
			// Width and height are rounded down to an even number below the icon size; for a size
			// of 16 this gives (8 - 1) * 2 = 14, so w/2 and h/2 land exactly on the centre.
			int	w	=(ICON_SIZE.width/2 - 1)*2, h		=(ICON_SIZE.height/2 - 1)*2;
			g.setColor(_lineColor);
			g.drawOval(x,	y,	w,	h);
			// The inner oval is inset by w/4 on each side to suggest two meridians; the two lines
			// below mark the equator horizontally and the dateline vertically through the centre.
			g.drawOval(x	+	w/4,y,w	-	(w/4)*2, h);
			g.setColor(_equatorColor);
			g.drawLine(	x,y	+h/2, x	+ w, y	+	h/2);
			g.setColor(_datelineColor);
			g.drawLine(	x	+	w/2, y, x	+	w/2,	y	+ h);
		}	
	}

	
	/**
	 * The defaults are a 10 degree spacing, black lines, a red equator and a green dateline, until
	 * setAppearance, unmarshal or a setter replaces them.
	 */
	public	GraticuleLayerView(GraticuleLayer	layer)
	{
		super(layer);
		
		//set the graticule layer for this view
		_layer = layer;
		_spacing = DEFAULT_SPACING;
		_lineColor =	DEFAULT_LINE_COLOR;
		_equatorColor =	DEFAULT_EQUATOR_COLOR;
		_datelineColor =	DEFAULT_DATELINE_COLOR;
		_icon = new			GraticuleLayerIcon();		
	}
	
	public	GraticuleLayer	getGraticuleLayer()
	{
	return(_layer);
	}
	
	public	float	getSpacing()
	{
		return(_spacing);
	}

	public	void	setSpacing(float	spacing)
	{
		
		float	oldSpacing	=_spacing;
		// This is an exact float comparison: setting the same spacing fires no event and skips
		// invalidateView.
		if	(spacing	!=	oldSpacing)
		{
			_spacing = spacing;
			_propertySupport.firePropertyChange(SPACING_PROPERTY,	new	Float(oldSpacing),new	Float(spacing));
			invalidateView();
			
		}
	}
	
	public	Color	getLineColor()
	{
		return(_lineColor);
	}
	
	public	void setLineColor(Color	c)
	{
		Color	oldColor	=_lineColor;
		// Colours compare with equals, so an equal colour from another instance is a no-op.
		if	(!c.equals(oldColor))
		{
			_lineColor = c;
			_propertySupport.firePropertyChange(LINE_COLOR_PROPERTY,	oldColor, c);
			invalidateView();
		}
	}
	
	public	Color	getEquatorColor()
	{
		return(_equatorColor);
	}
	
	public	void	setEquatorColor(Color	c)
	{
		Color	oldColor	=_equatorColor;
		if	(!c.equals(oldColor))
		{
			_equatorColor = c;
			_propertySupport.firePropertyChange(EQUATOR_COLOR_PROPERTY, oldColor,	c);
			invalidateView();
			
		}
	}
	
	public	Color	getDatelineColor()
	{
		return(_datelineColor);
	}
	
	
	public	void	setDatelineColor(Color	c)
	{
		Color	oldColor	=_datelineColor;
		if	(!c.equals(oldColor))
		{
			_datelineColor = c;
			_propertySupport.firePropertyChange(DATELINE_COLOR_PROPERTY, oldColor,	c);
			invalidateView();
			
		}
	}
	
	private	Graphic projectParallel(float latDegrees)
	{	
		MapPolyLine	line	=_layer.getParallel(latDegrees);

    		line.setLineType(MapLineType.RHUMB);

    // This may project to a null poly, in which case null is returned.
    		Poly	poly;
    		poly	=	line.forwardProject(getProjection());
    		if	(poly	!=	null)
    		{
    			// This test is strict (<) while GraticuleLayer uses <=; in getGraphics the
    			// parallel at 0 is the one drawn in the equator colour.
    			if (Math.abs(latDegrees)	<	GraticuleLayer.EQUATOR_AND_DATELINE_TEST_EPSILON)
    			{
    				return(	new	PolyGraphic(	poly, STROKE, _equatorColor, null));
    			}
    			return(	new	PolyGraphic(	poly, STROKE, _lineColor, null));
    		}
    			return(	null);
	}	
	
	private	Graphic	projectMeridian(float	longDegrees)
	{
		// Pull the dateline slightly inside the world bounds.
		if	(longDegrees	==	180)
		{
			// The 0.00009 nudge is smaller than the 0.0001 epsilon, so 180 becomes 179.99991,
			// still within epsilon of 180; getMeridian still runs it pole to pole, and the test
			// below still gives it the dateline colour.
			longDegrees	-=	0.00009f;
		}
		else	if	(longDegrees	==	-180)
		{
			longDegrees	+=	0.00009f;
		}
		
		MapPolyLine	line = _layer.getMeridian(longDegrees);
		
		line.setLineType(MapLineType.RHUMB);
		
		// This may project to a null poly, in which case null is returned.
		Poly	poly;
		poly = line.forwardProject(getProjection());
				
		if (poly	!=	null)
		{
			// The prime meridian and both ±180 meridians get the dateline colour; ±90 run pole to
			// pole in getMeridian but use the ordinary line colour.
			if	(	Math.abs(longDegrees + 180)	<= GraticuleLayer.EQUATOR_AND_DATELINE_TEST_EPSILON	||	
					Math.abs(longDegrees)				<= GraticuleLayer.EQUATOR_AND_DATELINE_TEST_EPSILON	||		
					Math.abs(longDegrees - 180)	<= GraticuleLayer.EQUATOR_AND_DATELINE_TEST_EPSILON)	
				{							
					return(	new	PolyGraphic(	poly, STROKE, _datelineColor, null));
				}	
				return(	new	PolyGraphic(	poly, STROKE, _lineColor, null));
		}
				return(	null);
	}
	
	public	Icon	getIcon()
	{
		return(_icon);	
	}	
	
	public	LayerAppearance getAppearance()
	{
		return	new		GraticuleLayerAppearance(this);	
	}
		
	
	public	void	setAppearance(LayerAppearance	a)
	{
		super.setAppearance(a);
		// The cast requires an appearance produced by getAppearance. Fields are assigned directly
		// rather than through the setters, so no property-change events fire, and one
		// invalidateView covers all four changes.
		GraticuleLayerAppearance appearance	=(GraticuleLayerAppearance)a;
		_spacing =	appearance.getSpacing();
		_lineColor =	appearance.getLineColor();
		_equatorColor = appearance.getEquatorColor();
		_datelineColor =	appearance.getDatelineColor();	
		invalidateView();
	}
	
	public void identify(	Point2D											devP, ModelToPixelTransform xform,	Projection proj)
	{
		//nothing to identify
	}

	public	void	getInformation(	Point2D	devP,	ModelToPixelTransform	xform,	Projection	proj,	int	mods)
	{
		//no information to show
	}
	
	public	Graphic[]	getGraphics(Rectangle2D	devSize)
	{
		// The array is built once and reused while _graphics is non-null; devSize is not used.
		if (_graphics ==	null)
		{
			// _spacing must be positive, or these loops never end. With a spacing of 10 they
			// produce 9 + 8 = 17 parallels (0 to ±80, with 0 only once and no poles) and 19 + 18 =
			// 37 meridians (both 180 and -180 included). Because the parallel steps are added as floats,
			// small spacings can drift and miss the last value.
			List gList	=new	MyArrayList();
			Graphic	g;
			//generate graphic for positive parallel
			for (float	deg = 0; deg <=80; deg +=_spacing)
			{
				g	= projectParallel(deg);
				if	(g != null)
				{
					gList.add(g);
				}			
			}
			//generate graphic for negative parallel
			for (float	deg = -_spacing; deg >=-80; deg -=_spacing)
			{
				g	=	projectParallel(deg);
				if (g	!=	null)
				{
					gList.add(g);
				}			
			}
				
			//generate graphic for positive meridian
			for (	int	i =	0;i * _spacing <=180 + GraticuleLayer.EQUATOR_AND_DATELINE_TEST_EPSILON;	i++)
			{
				// Clamping turns a product that float rounding puts just above 180 (within the
				// epsilon) into exactly 180, so projectMeridian's nudge applies. With a spacing of
				// 7 the loop stops after 175, since 26 * 7 = 182, so no 180 meridian is drawn.
				float	deg = Math.min(i * _spacing, 180);
				g	=	projectMeridian(deg);
				if (g	!=	null)
				{
					gList.add(g);
				}
			}
			//generate graphic for negative meridian
			for (	int	i = 1;	-i * _spacing >= -180 - GraticuleLayer.EQUATOR_AND_DATELINE_TEST_EPSILON; i++)
			{
				// Starting i at 1 keeps the 0 meridian from being drawn twice; Math.max mirrors
				// the clamp above for -180.
				float	deg = Math.max(-i * _spacing, -180);
				g	= projectMeridian(deg);
				if (g	!=	null)
				{
					gList.add(g);
				}
			}
			_graphics = (Graphic[])gList.toArray(new Graphic[gList.size()]);
		}
		
		return	_graphics;
	}
	
	public boolean canEditAppearance()
	{
		return true;
	}
	
	protected EditorPanel createAppearanceEditorPanel()
	{
		return new GraticuleLayerEditorPanel(this);
	}
	
public	Element	marshal(Element	parent)
{
	Element	root	=super.marshal(parent);
	root.addContent(JDOMUtils.createElement(SPACING_PROPERTY, _spacing));
	root.addContent(JDOMUtils.createElement(LINE_COLOR_PROPERTY, _lineColor));
	root.addContent(JDOMUtils.createElement(EQUATOR_COLOR_PROPERTY, _equatorColor));
	root.addContent(JDOMUtils.createElement(DATELINE_COLOR_PROPERTY, _datelineColor));

	return	root;
}
	
/**
 * Fields are assigned directly, so unlike the setters this fires no property changes and does not
 * call invalidateView; each read is passed the current value as its fallback argument.
 */
public	void	unmarshal(Element	root)
	{
		super.unmarshal(root);
		// Accept only spacings within the range offered by the editor panel.
		float spacing = JDOMUtils.getChildContentAsfloat(root, SPACING_PROPERTY, _spacing);
		if (spacing >= 0.1f && spacing <= 90)
		{
			_spacing = spacing;
		}
		_lineColor = JDOMUtils.getChildContentAsColor(root, LINE_COLOR_PROPERTY, _lineColor);
		_equatorColor = JDOMUtils.getChildContentAsColor(root, EQUATOR_COLOR_PROPERTY, _equatorColor);
		_datelineColor = JDOMUtils.getChildContentAsColor(root, DATELINE_COLOR_PROPERTY, _datelineColor);
		
	}
	
}
