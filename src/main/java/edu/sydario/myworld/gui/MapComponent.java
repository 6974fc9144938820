package edu.sydario.myworld.gui;

import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.SciVizSelection;
import edu.sydario.myworld.app.SciViz;
import edu.sydario.myworld.app.window.MyWorldWindowManager;
import edu.sydario.myworld.event.ListStructureEvent;
import edu.sydario.myworld.event.ListStructureListener;
import edu.sydario.myworld.file.DataFileIndex;
import edu.sydario.myworld.file.mapview.MapviewDataFile;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.geom.ModelToPixelTransformImpl;
import edu.sydario.myworld.layer.DatabaseLayerView;
import edu.sydario.myworld.layer.LayerAppearanceCollection;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.layer.io.LayerDataFile;
import edu.sydario.myworld.mouse.MapMouseMode;
import edu.sydario.myworld.projection.Conic;
import edu.sydario.myworld.projection.Ellipsoid;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.ProjectionList;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.MyArrayListComboBoxModel;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.LinearUnit;
import edu.sydario.myworld.util.unit.Unit;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.ComboBoxModel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdom.Element;

public final class MapComponent extends LayerContainer 
                                implements ChangeListener, DropTargetListener, 
                                           FocusListener, ListStructureListener,
                                           PropertyChangeListener {
	public static final String DEFAULT_SETTINGS_PROPERTY="default";
	public static final String SCALE_PROPERTY="projectionScale";
	public static final String CENTER_X_PROPERTY="centerX";
	public static final String CENTER_Y_PROPERTY="centerY";
	public static final String APPEARANCES_PROPERTY="namedAppearances";
	public static final String NAME_PROPERTY="mapName";
	public static final String BACKGROUND_COLOR_PROPERTY="background";
	public static final String MOUSE_MODE_PROPERTY="mouseMode";
    public static final String VIEW_NAME_PROPERTY="name";

	/**
	 * The ellipsoid's full circumference spans 640 pixels. With a radius of 6,378,137, the
	 * circumference is about 40,075,017 and the scale about 1.6e-5 pixels per unit.
	 */
	public static final double DEFAULT_SCALE=640/(Ellipsoid.WGS_84.radius*Math.PI*2);
	public static final Point2D DEFAULT_CENTER=new Point2D.Float(0.0f,0.0f);
	public static final LatLonPoint NEW_PROJECTION_CENTER=new LatLonPoint.Float(0.0f,0.0f);

	public static final Insets INSETS = new Insets(1, 1, 1, 1);
	public static final Border UNFOCUSED_BORDER = BorderFactory.createEmptyBorder(1, 1, 1, 1);
	public static final Border FOCUSED_BORDER = BorderFactory.createLineBorder(Color.gray, 1);

    /**
     * Inches per metre divided by dots per inch, read once at class load. At 96 dpi this is 0.0254
     * / 96, about 0.000265 m per pixel.
     */
    private static final double METERS_PER_PIXEL =
		0.0254 / Toolkit.getDefaultToolkit().getScreenResolution();
	private static final int TRANSFORM_HISTORY_SIZE = 10;

    private static final String SAVE_APPEARANCE_ITEM = I18n.getString("map.appearances.save");

    private Stack _prevStack;
    private Stack _nextStack;
    private MapMouseMode _mouseMode;
    private boolean _showMousePosition;
	private boolean _useBuffer;
    private MapComponentBuffer _buffer;
	private boolean _panning;
    private LatLonPoint _crosshairLocation;
	private LatLonRect _areaOfInterest;
	private boolean _selectionsEnabled;
	private List _mouseModes;
	private MapAppearanceComboBoxModel _views;
	private MouseMotionListener _showPositionListener;
	private MapComponentActions _actions;
	private MapStatusBar _statusBar;

	public MapComponent(LayerViewList model) {
		// This class's own setLayout always throws; the null layout is set through super.
		super.setLayout(null);
		setName("");
		setOpaque(true);
		setDoubleBuffered(false);
		// At this point _useBuffer still has its default false, so invalidateBuffer inside
		// setBackground only repaints.
		setBackground(SciViz.getInstance().getPreferences().getMapBackgroundColor());
		setDropTarget(new DropTarget(this, DnDConstants.ACTION_MOVE, this, true));
		setMinimumSize(new Dimension(10, 10));
		setBorder(hasFocus() ? FOCUSED_BORDER : UNFOCUSED_BORDER);
		addFocusListener(this);

        _projection = SciViz.getInstance().getPreferences().getDefaultProjection();
		// DEFAULT_CENTER is a shared mutable static, so the transform gets its own copy. The pixel
		// centre is recomputed by reshape once the size is known.
		_transform = new ModelToPixelTransformImpl((Point2D)DEFAULT_CENTER.clone(), DEFAULT_SCALE, getPixelCenter());
        _prevStack = new Stack();
        _nextStack = new Stack();
		_mouseMode = null;
		_showMousePosition = true;
		_useBuffer = true;
		_buffer = new MapComponentBuffer();
		_panning = false;
        _crosshairLocation = null;
		_areaOfInterest = null;
		_selectionsEnabled = false;
		_mouseModes = new MyArrayList();
        _views = new MapAppearanceComboBoxModel();
        _views.setSelectedItem(null);
		_showPositionListener = new ShowPositionListener();
		_actions = new MapComponentActions(this);
		_statusBar = new MapStatusBar(this);

		_statusBar.addChangeListener(this);
        if (_showMousePosition) {
            addMouseMotionListener(_showPositionListener);
        }
		setDropTarget(new DropTarget(this, DnDConstants.ACTION_MOVE, this, true));

		// Done last: setModel uses _views, _actions and _buffer, which must already exist.
		setModel(model);
	}
	
	/**
	* Sets the location to display a crosshair at, or null for off.
	*/
    public void setCrosshairLocation(LatLonPoint point) {
        _crosshairLocation = point;

		repaint();
	}
	
	/**
	* Sets the bounding box to display in the map, or null for off.
	*/
	public void setAreaOfInterest(LatLonRect rect) {
		_areaOfInterest = rect;

		repaint();
	}

	/**
	* Turns selections on or off for database layers, allowing clicking on the map.
	*/
	public void setSelectionsEnabled(boolean enabled) {
		// Kept so that views added later get the same setting.
		_selectionsEnabled = enabled;

		for (int i = 0; i < _model.getSize(); i++) {
			if (_model.getView(i) instanceof DatabaseLayerView)
				((DatabaseLayerView)_model.getView(i)).setSelectionsEnabled(_selectionsEnabled);
		}
	}

    /**
    * Gets the LayerViewList of geographic features in this map.
    */
    public LayerViewList getModel() {
        return _model;
    }

    /**
    * Sets the LayerViewList of geographic features in this map.
    *
    * @param	model	the list of layers to display
    */
    public void setModel(LayerViewList model) {
        // Listeners are removed from the old model's views before super.setModel replaces _model.
        if (_model != null) {
        	_model.removeListStructureListener(this);
			_model.removeChangeListener(this);
            for (int i = 0; i < _model.getSize(); i++) {
				LayerView view = _model.getView(i);

				view.removePropertyChangeListener(this);
				view.removeChangeListener(this);
            }
        }
        super.setModel(model);
		if (_model != null) {
			for (int i = 0; i < _model.getSize(); i++) {
				LayerView view = _model.getView(i);

				view.addPropertyChangeListener(this);
				view.addChangeListener(this);

				if (view instanceof DatabaseLayerView)
					((DatabaseLayerView)view).setSelectionsEnabled(_selectionsEnabled);
			}
			_model.addListStructureListener(this);	
			_model.addChangeListener(this);	
		}

        // Saved appearances hold layer appearances of the old model, so they are discarded.
        _views.setSelectedItem(null);
		_views.clear();
		_actions.update(_model.getSelectedView());
        invalidateBuffer();
    }

    /**
    * Sets this map's name, or null if unnamed.
    *
    * @param	newName		the name for this map, or null
    */
    public void setName(String newName) {
        String name = getName();

        // Null-safe comparison; the event fires only when the name actually changes.
        if (name == null? newName != null: !name.equals(newName)) {
            super.setName(newName);
            firePropertyChange(NAME_PROPERTY, name, newName);
        }
    }

    public void setProjection(Projection projection) {
		Projection oldProjection = _projection;

		super.setProjection(projection);

		// Any real projection change unselects the named appearance, since that appearance holds
		// the old projection.
		if (!projection.equals(oldProjection)) {
            // the selected appearance no longer matches the current projection
			_views.setSelectedItem(null);
			displayScale();
			// Passing false only toggles a mode that already exists; it never creates one.
			MapMouseMode mode = findMouseMode("edu.sydario.myworld.mouse.RecenterProjectionMouseMode", false);
			if (mode != null) {
				// Recentering is only allowed when the projection is not a layer's content projection.
				mode.setEnabled(projection.getProperty("layerContentProjection") ==
					null || !((Boolean)projection.getProperty("layerContentProjection")).booleanValue());
			}
		}
    }

	/**
	* Sets the transformation between long/lat and screen space, and records it in the transform history.
	*
	* @param	transform	the transform to apply to geographic features to map them to the screen
	*/
	public void setTransform(ModelToPixelTransform transform) {
		setTransform(transform, true);
	}

	/**
	* Sets the transform.
	*
	* @param	transform	the transformation to apply
	* @param	recordHistory	if true, the current transform is pushed onto the previous-transform
	*		history and the next-transform history is cleared
	*/
    public void setTransform(ModelToPixelTransform transform, boolean recordHistory) {
        // The pushed copy is what zoomToPrevious restores. A new transform starts a new branch, so
        // redo entries are dropped.
        if (recordHistory) {
            _nextStack.clear();
            _prevStack.push(_transform.clone());
            // Index 0 is the bottom of the stack, so the oldest entry is dropped once more than
            // TRANSFORM_HISTORY_SIZE are kept.
            if (_prevStack.size() > TRANSFORM_HISTORY_SIZE) {
                _prevStack.remove(0);
			}
            _actions.updateZoomActions(_model.getSelectedView());

            // _views needs to be updated because it's functionally related to
            // this _transform
            _views.setSelectedItem(null);
        }
		super.setTransform(transform);
		displayScale();
		invalidateBuffer();
	}

	/**
	* Gets the screen scale as the denominator n of a 1:n proportional scale.
	*
	* @return	the scale denominator
	*/
    public int getProportionalScale() {
        // The scale is in pixels per model unit, so d is model units per metre of screen.
        // Converting d to ground metres gives n. At the default scale on a 96 dpi screen in metre
        // units, n is about 237,000,000.
        double d = 1 / (_transform.getScale() * METERS_PER_PIXEL);

        if (_projection.getUnits() instanceof LinearUnit) {
            return (int)StrictMath.round(((LinearUnit)_projection.getUnits()).toMeters(d));
        } else if (_projection.getUnits() instanceof AngularUnit) {
            // Angular units are turned into arc length along the ellipsoid radius.
            return (int)StrictMath.round(((AngularUnit)_projection.getUnits()).toRadians(d) * _projection.getEllipsoid().radius);
        } else {
            throw new IllegalStateException(
              "invalid projected units " + _projection.getUnits());
        }
    }

    /**
    * Sets the screen scale to display at, while preserving the center point of the transform.
    *
    * @param	meters		the denominator n of the 1:n proportional scale
	*/
    public void setProportionalScale(int meters) {
        // Returning early on an unchanged value keeps a repeated entry, for example from the
        // status bar, from pushing a history step.
        if (meters != getProportionalScale()) {
            double units;

            if (_projection.getUnits() instanceof LinearUnit) {
                units = ((LinearUnit)_projection.getUnits()).fromMeters(meters);
            } else if (_projection.getUnits() instanceof AngularUnit) {
                units = ((AngularUnit)_projection.getUnits()).fromRadians(meters / _projection.getEllipsoid().radius);
            } else {
                throw new IllegalStateException(
                  "invalid projected units " + _projection.getUnits());
            }

            // Keeps the model point under the pixel centre fixed, so the zoom is about the centre
            // of the view.
            setTransform(new ModelToPixelTransformImpl(
				pixelToModel(_transform.getPixelCenter()), 1 / units / METERS_PER_PIXEL,
				_transform.getPixelCenter()));
        }
	}

	/**
	* Gets the lat/lon of the projection center as a LatLonPoint.
	*
	* @return			the projection center
	*/
	public LatLonPoint getGeographicCenter() {
		return _projection.getCenter();
	}

	/**
	* Sets the lat/lon point to project around.  This method should work for all projections.
	*
	* @param	point	the new projection center
	*/
	public void setGeographicCenter(LatLonPoint point) {
		if (!point.equals(_projection.getCenter())) {
			// Work on a copy so the current projection is not changed in place, and so
			// setProjection can compare the old and new values.
			Projection projection = (Projection)_projection.clone();
		
			projection.setCenter(point);
           	// The first standard parallel is the one nearer the equator. A centre at 60° north
           	// gives 30° and 90°, the latter clamped to slightly below π/2. A centre at 60° south
           	// gives -30° and a clamped -90°. A centre on the equator takes the else branch and
           	// gives +30° then -30°.
           	if (projection instanceof Conic) {
				// thirty degrees either side of the center latitude, bounded just short of the poles
           	    if (point.getLatitude() > 0.0) {
           	        ((Conic)projection).setStandardParallels(
           	            Math.max(point.getLatitude() - Math.PI / 6,
           	                     -1.5707961700093023),
						Math.min(point.getLatitude() + Math.PI / 6,
           	                     1.5707961700093023));
				} else {
           	        ((Conic)projection).setStandardParallels(
           	            Math.min(point.getLatitude() + Math.PI / 6,
           	                     1.5707961700093023),
						Math.max(point.getLatitude() - Math.PI / 6,
           	                     -1.5707961700093023));
				}
			}
			setProjection(projection);
		}
	}

	/**
	* Finds a mouse mode of a given class, creating it if necessary.  A newly created mode
	* listens to property changes of this map and to changes of the model.
	*
	* @param	className	the fully-qualified name of the class
	* @return	a mouse mode of the given type
	*/
	public MapMouseMode findMouseMode(String className) {
		return findMouseMode(className, true);
	}
	
	/**
	* Finds a mouse mode of a given class, optionally creating it if necessary.
	*
	* @param	className	the fully-qualified name of the class
	* @param	create		if true, the mode will be created if necessary
	* @return	a mouse mode of the given type
	*/
	public MapMouseMode findMouseMode(String className, boolean create) {
		try {
    		// Modes are cached one per class; isInstance also matches a subclass instance already
    		// in the list.
    		Class c = Class.forName(className);
			MapMouseMode mode;
    		
    		for (int i = 0; i < _mouseModes.size(); i++) {
    			mode = (MapMouseMode)_mouseModes.get(i);
    		
    			if (c.isInstance(mode))
    				return mode;
    		}
    		if (!create)
    			return null;
    		// The mode class needs a public constructor taking a LayerContainer.
    		mode = (MapMouseMode)c.getConstructor(new Class[]{LayerContainer.class}).
				newInstance(new Object[]{this});
    		addPropertyChangeListener(mode);
    		_model.addChangeListener(mode);
    		_mouseModes.add(mode);
    		return mode;
		} catch (Exception e) {
			// Any lookup or construction failure is reported and gives null, so callers must
			// check.
			ErrorReporter.getInstance().reportSeriousException(I18n.getString("error.action.reading.mousemode"), e);
			return null;
		}
	}
	
	public MapMouseMode getMouseMode() {
		return _mouseMode;
	}
	
	/**
	* Sets the mouse mode change listener.  It will begin to listen for mouse movement, clicks, etc.
	* It will stop listening to any previous mouse mode.
	*
	* @param	mode	the mouse mode change listener to send mouse events to
	*/
	public void setMouseMode(MapMouseMode mode) {
		MapMouseMode oldMode = _mouseMode;

		if (mode != oldMode) {
			// Every listener kind is removed before deactivate, so the old mode gets no further
			// events.
			if (oldMode != null) {
				removeKeyListener(oldMode);
				removeMouseListener(oldMode);
				removeMouseMotionListener(oldMode);
				removeMouseWheelListener(oldMode);
				_model.removeListStructureListener(oldMode);
				oldMode.deactivate();
			}

			_mouseMode = mode;

			if (mode != null) {
				addKeyListener(mode);
				addMouseListener(mode);
				addMouseMotionListener(mode);
				addMouseWheelListener(mode);
				_model.addListStructureListener(mode);
				mode.activate();

				// A null mode sets a null cursor, which in Swing takes the parent's cursor.
				setCursor(mode.getCursor());
			} else
				setCursor(null);

			firePropertyChange(MOUSE_MODE_PROPERTY, oldMode, mode);
			repaint();
		}
	}
	
	/**
	* Returns true if the position of the mouse is shown in the status bar.
	* @return	true if mouse position is shown
	*/
	public boolean showMousePosition() {
		return _showMousePosition;
	}
	
	/**
	* Sets the flag for showing the mouse position in the status bar.
	* @param	show	if true, shows the position
	*/
	public void setShowMousePosition(boolean show) {
		if (show != _showMousePosition) {
			// add or remove the listener
            if (show) {
                addMouseMotionListener(_showPositionListener);
			} else {
				removeMouseMotionListener(_showPositionListener);
				// Clears the last shown position so it does not stay on the status bar.
				_statusBar.displayPosition((LatLonPoint)null);
			}

			_showMousePosition = show;
		}
	}
	
	/**
	* Returns true if double-buffering is turned on, false otherwise.
	*
	* @return	true if double-buffered
	*/
	public boolean useBuffer() {
		return _useBuffer;
	}
	
	/**
	* Sets whether to use double-buffering.
	*
	* @param	useBuffer	if true, buffer the image off-screen
	*/
	public void setUseBuffer(boolean useBuffer) {
		if (useBuffer != _useBuffer) {
			_useBuffer = useBuffer;

			invalidateBuffer();
		}
	}
	
	/**
	* Sets the background color of the map.
	* @param	color		the background color to set
	*/
	public void setBackground(Color color) {
		Color background = getBackground();

		if (!color.equals(background)) {
			super.setBackground(color);
			firePropertyChange(BACKGROUND_COLOR_PROPERTY, background, color);
			// The buffered image includes the background, so it is rebuilt.
			invalidateBuffer();
		}
	}
	
    public void reshape(int x, int y, int width, int height) {
        // Zero or negative sizes become 10, the minimum size.
        super.reshape(x, y, width > 0? width: 10, height > 0? height: 10);

		Dimension size = getSize();

		if (!size.equals(_buffer.getSize()))
			_buffer.setSize(size);

		// Only if the center of the visible area changes, reset transform.
		Point2D pixelCenter = getPixelCenter();
		// Only the pixel centre moves; the model centre and scale stay. History is not recorded,
		// so resizing never adds zoom steps.
		if (!pixelCenter.equals(_transform.getPixelCenter())) {
			ModelToPixelTransformImpl transform = (ModelToPixelTransformImpl)_transform.clone();
            transform.setPixelCenter(pixelCenter);
            setTransform(transform, false);
        }
    }

	/**
	* Save settings to the specified Element.
	*
	* @param	element			the element to save the settings to
	*/
	public Element marshal(Element element, DataFileIndex index) {
        Element defElem;

        defElem = new Element(DEFAULT_SETTINGS_PROPERTY);
        defElem.addContent(_projection.marshal(new Element("projectionType")));

        defElem.addContent(JDOMUtils.createElement(SCALE_PROPERTY, _transform.getScale()));
		defElem.addContent(JDOMUtils.createElement(CENTER_X_PROPERTY, _transform.getModelCenter().getX()));
		defElem.addContent(JDOMUtils.createElement(CENTER_Y_PROPERTY, _transform.getModelCenter().getY()));
        element.addContent(defElem);

		Element appearancesElem = new Element(APPEARANCES_PROPERTY);
        for (int i = 0; i < _views.size(); i++) {
                appearancesElem.addContent(((View)_views.get(i)).marshal(new Element("appearance"),
                                                               index));
        }
        element.addContent(appearancesElem);
		element.addContent(JDOMUtils.createElement(BACKGROUND_COLOR_PROPERTY, getBackground()));

        return element;
	}

	/**
	* Load settings from the specified Element.
	*
	* @param	element			the element to load the settings from
	*/
	public void unmarshal(Element element, DataFileIndex index) {
        Element defElem = element.getChild(DEFAULT_SETTINGS_PROPERTY);
		
        if (defElem == null) {
			// if no default element, create an empty one so children will be null
			defElem = new Element(DEFAULT_SETTINGS_PROPERTY);
		}

		// use defaults if they weren't specified
		setTransform(new ModelToPixelTransformImpl(new Point2D.Double(
			JDOMUtils.getChildContentAsdouble(defElem, CENTER_X_PROPERTY, DEFAULT_CENTER.getX()),
			JDOMUtils.getChildContentAsdouble(defElem, CENTER_Y_PROPERTY, DEFAULT_CENTER.getY())),
			JDOMUtils.getChildContentAsdouble(defElem, SCALE_PROPERTY, DEFAULT_SCALE),
			_transform.getPixelCenter()));

        Element elem = defElem.getChild("projectionType");

        if (elem != null) {
            setProjection(ProjectionList.getInstance().getProjection(elem));
        } else {
            setProjection(
              SciViz.getInstance().getPreferences().getDefaultProjection());
        }

        _views.clear();

        Element appearancesElem = element.getChild(APPEARANCES_PROPERTY);

        if (appearancesElem != null) {
            // detach() removes each child from the given element, so the loop shrinks the list
            // until it is empty. The caller's element loses its appearance children.
            while (appearancesElem.getChildren().size() > 0) {
                _views.add(new View((Element)
                                  ((Element)appearancesElem.getChildren().get(0)).
                                  detach(),
                                  index));
            }
        }

		setBackground(JDOMUtils.getChildContentAsColor(element, BACKGROUND_COLOR_PROPERTY,
			SciViz.getInstance().getPreferences().getMapBackgroundColor()));

		// Setting the transform above pushed the pre-load transform onto the history, so the
		// history is cleared after loading.
		clearTransformHistory();

		for (int i = 0; i < _model.getSize(); i++)
			_model.getView(i).invalidateView();
		invalidateBuffer();
		_actions.updateZoomActions(_model.getSelectedView());
	}
	
	public MapComponentActions getActions() {
		return _actions;
	}
	
	public MapStatusBar getStatusBar() {
		return _statusBar;
	}
	
	public boolean canZoomToPrevious() {
		return _prevStack.size() > 0;
    }

    public void zoomToPrevious() {
        // Precondition: canZoomToPrevious(); Stack.pop throws EmptyStackException on an empty
        // stack. The current transform becomes redoable, with the same size limit.
        _nextStack.push(_transform.clone());
		if (_nextStack.size() > TRANSFORM_HISTORY_SIZE) {
			_nextStack.remove(0);
        }

        ModelToPixelTransformImpl transform =
          (ModelToPixelTransformImpl)
          ((ModelToPixelTransform)_prevStack.pop()).clone();

        // The stored transform may date from another window size, so it is recentred on the
        // current pixel centre.
        transform.setPixelCenter(getPixelCenter());

        setTransform(transform, false);
        // setTransform without history leaves the selection alone, so it is cleared here.
        _views.setSelectedItem(null);
		_actions.updateZoomActions(_model.getSelectedView());
    }

	public boolean canZoomToNext() {
		return _nextStack.size() > 0;
    }

    public void zoomToNext() {
        // Mirror of zoomToPrevious; precondition: canZoomToNext().
        _prevStack.push(_transform.clone());
		if (_prevStack.size() > TRANSFORM_HISTORY_SIZE) {
			_prevStack.remove(0);
        }

        ModelToPixelTransformImpl transform =
          (ModelToPixelTransformImpl)
          ((ModelToPixelTransform)_nextStack.pop()).clone();

        transform.setPixelCenter(getPixelCenter());

        setTransform(transform, false);
        _views.setSelectedItem(null);
		_actions.updateZoomActions(_model.getSelectedView());
    }

	public void clearTransformHistory() {
		_prevStack.clear();
		_nextStack.clear();
		_actions.updateZoomActions(_model.getSelectedView());
	}

	/**
	* Gets the current appearance of this map.
	*/
	public MapAppearance getAppearance() {
		return new MapAppearance(this);
	}
	
	public void setAppearance(MapAppearance appearance) {
		// The centre and projection are cloned so later map changes do not alter the stored
		// appearance. The projection comes first, so setTransform shows the scale in it.
		if (appearance.getProjection() != null)
			setProjection((Projection)appearance.getProjection().clone());

		setTransform(new ModelToPixelTransformImpl((Point2D)appearance.getModelCenter().clone(),
			appearance.getScale(), _transform.getPixelCenter()));
	}

    public ComboBoxModel getAppearanceMenu() {
        return _views;
    }

    public View[] getViews() {
        return _views.getViews();
    }

    public void setViews(View[] views) {
        _views.setViews(views);
    }

	/**
	* Invalidates the existing buffer, if this map is using one, and repaints the map.
	*/
	public void invalidateBuffer() {
		// Without a buffer there is nothing cached, so the map only repaints.
		if (_useBuffer)
			_buffer.invalidate(this);
		repaint();
	}

    public void paintComponent(Graphics g) {
        super.paintComponent(g);

		// The background is filled first in both modes, since layers and the buffer are drawn over
		// it.
		g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());

		if (_useBuffer) {	// draw the buffered image, if buffering
			_buffer.paint(g);
		} else {			// otherwise draw all targets directly in back to front order
            Graphics2D g2 = (Graphics2D)g;
            Rectangle2D modelBounds = getModelBounds();

			// Paint starting at the bottom layer (index size-1 is the bottom).
            for (int i = _model.getSize() - 1; i >= 0; i--) {
				LayerView layerView = _model.getView(i);

                // Each layer is drawn only if it is visible and allowed at the current 1:n scale.
                if (layerView.isVisible() &&
					layerView.displayAtScale(getProportionalScale())) {

                    try {
                         layerView.paint(g2, modelBounds);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
				}
			}
		}

        // draw a crosshair
        if (_crosshairLocation != null) {
            Point2D crosshairPoint =
              geographicToPixel(_crosshairLocation);

            // A null result means the point has no pixel position, and no crosshair is drawn.
            if (crosshairPoint != null) {
                int x = (int) StrictMath.round(crosshairPoint.getX());
                int y = (int) StrictMath.round(crosshairPoint.getY());

                // The light grey copy is drawn one pixel right of and below the black one,
                // outlining it on any background.
                g.setColor(Color.lightGray);
                g.drawRect(x - 1, y - 1, 6, 6);
                g.drawLine(x + 2, y - 5, x + 2, y - 2);
                g.drawLine(x + 2, y + 5, x + 2, y + 9);
                g.drawLine(x - 5, y + 2, x - 2, y + 2);
                g.drawLine(x + 5, y + 2, x + 9, y + 2);

                g.setColor(Color.black);
                g.drawRect(x - 2, y - 2, 6, 6);
                g.drawLine(x + 1, y - 6, x + 1, y - 3);
                g.drawLine(x + 1, y + 5, x + 1, y + 8);
                g.drawLine(x - 6, y + 1, x - 3, y + 1);
                g.drawLine(x + 5, y + 1, x + 8, y + 1);
            }
        }

		if (_areaOfInterest != null) {
			g.setColor(Color.yellow);
			((Graphics2D)g).draw(modelToPixel(geographicToModel(_areaOfInterest)));
		}

		// Give the mouse mode a chance to paint itself.
		if (_mouseMode != null)
			_mouseMode.paint((Graphics2D)g);
	}
	
	public void print(Graphics g) {
		// Buffering is turned off so the layers are drawn straight onto the printer Graphics, then
		// the setting is restored.
		boolean useBuffer = _useBuffer;

		_useBuffer = false;		// temporarily turn off buffering, so we'll print
		super.print(g);
		_useBuffer = useBuffer;
    }

	public void updateUI() {
		super.updateUI();
		invalidateBuffer();
	}

    /**
     * Focus is needed so the mouse mode's key listener receives key events.
     */
    public boolean isFocusable() {
        return true;
    }

	public Insets getInsets() {
		return INSETS;
	}

	/**
	* MapComponent cannot change its layout, so this method is final and always throws.
	* 
	* @param	layoutManager	the layout manager to use
	*/
    public final void setLayout(LayoutManager layoutManager) {
        throw new IllegalArgumentException("cannot change layout of MapComponent");
    }

	protected Point2D getPixelCenter() {
		Dimension size = getSize();
		Insets insets = getInsets();

		// The insets offset the centre. A 200 by 100 component with 1-pixel insets gives (101,
		// 51).
		return new Point2D.Double(insets.left + size.width / 2.0,
								  insets.top + size.height / 2.0);
	}

	/**
	* Draws a shadow or removes a shadow about the edges of this component.
	*/
    private void drawDragHighlight() {
        ComponentUtils.drawDragHighlight(this);
    }

	private void displayScale() {
		_statusBar.displayScale(new Integer(getProportionalScale()));	// display scale on the status bar
	}

	
	public void setPanning(boolean panning) {
		// Without a buffer, the transform at the start of the drag is pushed once here. The steps
		// in pan() record no history, so a whole drag undoes as one step.
		if (_panning != panning) {
			_panning = panning;

			// When panning ends with a buffer, turn the buffer offset into a new transform.
			if (!panning && _useBuffer) {
				// The buffer was only shifted while dragging, so on release its pixel offset
				// becomes a model shift. Dividing by the scale (pixels per unit) gives model
				// units. X is subtracted and y added because pixel y grows downward. An offset of
				// (64, -32) at scale 0.5 moves the centre by -128 in x and -64 in y.
				Point offset = _buffer.getOffset();
				double xoffset = (double)offset.x / _transform.getScale();
				double yoffset = (double)offset.y / _transform.getScale();

				Point2D modelCenter = _transform.getModelCenter();

				// The offset is reset before the new transform rebuilds the buffer, so the new
				// image is not shifted again.
				_buffer.setOffset(new Point(0, 0));

				setTransform(new ModelToPixelTransformImpl(
					new Point2D.Double(modelCenter.getX() - xoffset, modelCenter.getY() + yoffset),
					_transform.getScale(), _transform.getPixelCenter()));
			} else if (panning && !_useBuffer)
				setTransform(_transform, true);
		}
	}
	
	public void pan(int dx, int dy) {
		// Calls made while not panning are ignored.
		if (_panning) {
			// With a buffer, a drag moves only the cached image; the transform changes when
			// panning ends.
			if (_useBuffer) {
				Point offset = _buffer.getOffset();

				_buffer.setOffset(new Point(offset.x + dx, offset.y + dy));

				repaint();
			} else {
				double xoffset = (double)dx / _transform.getScale();
				double yoffset = (double)dy / _transform.getScale();
				Point2D modelCenter = _transform.getModelCenter();

				setTransform(new ModelToPixelTransformImpl(new Point2D.Double(
					modelCenter.getX() - xoffset, modelCenter.getY() + yoffset),
					_transform.getScale(), _transform.getPixelCenter()), false);
			}
		}
	}

	/**
	 * NO_OFFSET is one shared instance returned on every unbuffered call.
	 */
	public Point getPanOffset() {
		if (_useBuffer) 
			return _buffer.getOffset();
		else
			return NO_OFFSET;
	}
	private static final Point NO_OFFSET = new Point(0,0);	
	
	public void displayMeasurement(Double first, Double second, Unit units) {
		_statusBar.displayMeasurement(first, second, units);
	}

    /**
    * Listens to ChangeEvents from the model, the status bar and the layer views.
    */
    public void stateChanged(ChangeEvent e) {
		if (e.getSource() == _model) {
			_actions.update(_model.getSelectedView());
		} else if (e.getSource() == _statusBar) {
			// The user edited the scale on the status bar.
			setProportionalScale(_statusBar.getScale());
        } else if (e.getSource() instanceof LayerView) {
			invalidateBuffer();
		}
    }
    
    /**
    * Implementation of the DropTargetListener interface.  Layer data files and mapview
    * files can be dropped on the map.
    */
	public void dragEnter(DropTargetDragEvent e) {
        if (!e.isDataFlavorSupported(SciVizSelection.LAYER_FILE_FLAVOR) &&
            !e.isDataFlavorSupported(SciVizSelection.MAPVIEW_FILE_FLAVOR)) {
			e.rejectDrag();
        } else {
			// Draw an indicator that the drag is dragging something interesting
			// NOTE: obviously, no attempt is made to verify whether it is actually
			// going to work yet...
			drawDragHighlight();
        }
    }

	public void dropActionChanged(DropTargetDragEvent e) {
	}

	public void dragExit(DropTargetEvent e) {
		// Remove the indicator that we're an interesting draggee
		drawDragHighlight();
	}
	
	public void dragOver(DropTargetDragEvent e) {
	}

	/**
	* We've dropped it.  Actually do whatever we're supposed to (if we can do it) and notify the
	* dragger whether the drop was successful.
	*/
	public void drop(DropTargetDropEvent e) {
        boolean dropped = false;

		// What happens depends on what's in the transferable object
		// You can just add a layer file to a map view
        if (e.isDataFlavorSupported(SciVizSelection.LAYER_FILE_FLAVOR)) {
            // Index 0 is the top layer, since painting runs from the last index upward.
            e.acceptDrop(e.getDropAction());

            try {
			    // Add the layer file at the top, with its field index if one is supplied
				_model.add(0, (LayerDataFile)
                           e.getTransferable().getTransferData(
				                    SciVizSelection.LAYER_FILE_FLAVOR),
                           e.isDataFlavorSupported(SciVizSelection.
                                                    FIELD_INDEX_FLAVOR) ?
                           (Integer)e.getTransferable().getTransferData(
				                       SciVizSelection.FIELD_INDEX_FLAVOR) :
                           null);
				dropped = true;
            } catch (Exception ex) {
					ErrorReporter.getInstance().reportSeriousException(I18n.getString("error.action.dropping"), ex);
			}
            
            // Alternatively, you could open a mapview file by dropping on a map view
        } else if (e.isDataFlavorSupported(SciVizSelection.MAPVIEW_FILE_FLAVOR)) {
            e.acceptDrop(e.getDropAction());

            try {
                final MapviewDataFile inputFile = (MapviewDataFile)
        				e.getTransferable().getTransferData(SciVizSelection.MAPVIEW_FILE_FLAVOR);

                // Opening the mapview is deferred so this drop can complete first.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        ((MyWorldWindowManager)WindowManager.getInstance()).openMapview(inputFile);
                    }
                });
                
				dropped = true;
			} catch (Exception ex) {
					ErrorReporter.getInstance().reportSeriousException(I18n.getString("error.action.dropping"), ex);
			}
		} else 
			e.rejectDrop();

        // Always reported, so the drag source learns the result even on failure.
        e.dropComplete(dropped);

		// Remove the indicator that we're an interesting draggee
		drawDragHighlight();
	}

    public void focusGained(FocusEvent e) {
		// Borders are compared by identity, so only these two shared borders are swapped.
		if (getBorder() == UNFOCUSED_BORDER) {
			setBorder(FOCUSED_BORDER);
        }
    }

    public void focusLost(FocusEvent e) {
		if (getBorder() == FOCUSED_BORDER) {
			setBorder(UNFOCUSED_BORDER);
		}
    }
    
    /**
     * Listens to the list of views to keep listeners registered on added views and removed from
     * removed views.
     */
	public void listStructureChanged(final ListStructureEvent e) {
		LayerView view = _model.getView(e.getIndex());
		
		switch (e.getType()) {
		// If the added layer has a content projection, the map switches to it and zooms to the
		// layer's extents before listening to the view.
		case ListStructureEvent.INSERT: {	// view added
			// If the added layer has its own content projection, switch to it and
			// zoom to the layer's extents.
			if (view.getLayer().getContentProjection() != null) {
				setProjection(view.getLayer().getContentProjection());
				zoomToRect(geographicToModel(view.getLayer().getExtents()));
			}
	
			view.addPropertyChangeListener(this);
			view.addChangeListener(this);
			view.setContainer(this);
			
			// Enable DatabaseLayerView selection.
			if (view instanceof DatabaseLayerView) {
    			((DatabaseLayerView)view).setSelectionsEnabled(_selectionsEnabled);
    		}
		} break;
	
		// Detaches this map from the removed view so it no longer repaints on that view's changes.
		case ListStructureEvent.DELETE:	// view removed
			view.removePropertyChangeListener(this);
			view.removeChangeListener(this);
			view.setContainer(null);
			break;
		case ListStructureEvent.MOVE:	// view moved
			int index = e.getIndex();
			int newIndex = e.getNewIndex();
			
			// newIndex counts positions before the moved view was taken out, so a downward move
			// lands one earlier. Moving index 1 to 5 in a five-view list leaves the view at index
			// 4. The second check keeps the index within the list.
			if (newIndex > index) {
				--newIndex;
			}
			if (newIndex == _model.getSize()) {
				--newIndex;
			}
			view = _model.getView(newIndex);
			break;
		}
	
		// Cause the map buffer to be rebuilt to show the new view, as long as it's visible.
		if (view.isVisible()) {
			// Deferred so the rebuild runs on the event thread after the list change has finished.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					invalidateBuffer();
					revalidate();
				}
			});
		}
	
		// Update the actions now that we may have zoomed in or out.
		SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
		        _actions.update(_model.getSelectedView());
		        
		        // Make sure we get painted.
		        repaint();
		    }
		});
	}
    
	/**
	* Responds to property changes of the layer views.
	*/
	public void propertyChange(PropertyChangeEvent e) {
		// Projections are matched by name, not equals.
		if (e.getPropertyName().equals("layerContentProjection")) {
			final Projection oldProjection = (Projection) e.getOldValue();
			// If our projection was the old layer content projection, update our projection to the layer's.
			if (oldProjection != null && _projection.getName().equals(oldProjection.getName())) {
				final Projection newProjection = (Projection) e.getNewValue();
				// Applied later on the event thread rather than inside the property change.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						setProjection(newProjection);
					}
				});
			}
		} else if (e.getPropertyName().equals("isVisible")) {
			// Cause the map buffer to be rebuilt to show the new view.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					invalidateBuffer();
				}
			});
			_actions.update(_model.getSelectedView());
		} else if (e.getPropertyName().equals("selectedSelection")) {
			_actions.update(_model.getSelectedView());
		} else if (e.getPropertyName().equals("needsSaving")) {
			// Saved appearances no longer match once a layer needs saving, so none stays selected.
			_views.setSelectedItem(null);
		} 
	}

	private final class ShowPositionListener extends MouseMotionAdapter {
		public void mouseMoved(MouseEvent e) {
			// Pixel to model through the transform, then model to lat/lon through the projection.
			_statusBar.displayPosition(_projection.inversePoint(_transform.inversePoint(e.getPoint())));
		}

		public void mouseDragged(MouseEvent e) {
			_statusBar.displayPosition(_projection.inversePoint(_transform.inversePoint(e.getPoint())));
		}
	}

    private final class MapAppearanceComboBoxModel extends MyArrayListComboBoxModel {
        public MapAppearanceComboBoxModel() {
        }

        public View[] getViews() {
            // super.getSize() because we don't want to return the
            // SAVE_APPEARANCE_ITEM
            View[] views = new View[super.getSize()];
            // Copies only the stored Views, never the extra save entry.
            System.arraycopy(_elementData, 0, views, 0, super.getSize());
            return views;
        }

        public void setViews(View[] views) {
            clear();
            addAll(views);
        }

		/**
		 * Reports one more entry than is stored; the extra last index holds SAVE_APPEARANCE_ITEM
		 * and is not a View.
		 */
		public int getSize() {
            return super.getSize() + 1;
		}

		public Object getElementAt(int i) {
            if (i == super.getSize()) {
				return SAVE_APPEARANCE_ITEM;
			} else {
				return super.getElementAt(i);
			}
		}

		public void setSelectedItem(Object object) {
			// The extra last entry asks for a name and stores the current map and layer
			// appearances as a new or replacing View.
			if (object == SAVE_APPEARANCE_ITEM) {
				// Prompt for a name.
				String name = I18n.getString("map.appearances.defaultname");
				int replaceIndex = -1;

				// Loops until the name is unique, an existing one is to be replaced, or the user
				// cancels. Each new prompt is prefilled with the last name entered.
				nameLoop: for (;;) {
					name = (String)WindowManager.getInstance().showInputDialog(
						I18n.getString("map.appearances.dialog.entername.message"),
						I18n.getString("map.appearances.dialog.entername.title"),
						JOptionPane.PLAIN_MESSAGE, null, null, name);
					
					if (name == null) {
						// Cancel was pressed.
						return;
					} else {
						// Ok was pressed.
						// Check for a duplicate name.
						int duplicateIndex = -1;

						for (int i = 0; i < super.getSize(); i++) {
							// Names must match exactly, and only the first match is considered.
							if (((View)super.getElementAt(i)).getName().equals(name)) {
								duplicateIndex = i;
								break;
							}
						}

						if (duplicateIndex >= 0) {
							// A duplicate name was found.
							switch (WindowManager.getInstance().showConfirmDialog(
								I18n.getString("map.appearances.dialog.duplicatename.message", name),
								I18n.getString("map.appearances.dialog.duplicatename.title"),
								JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE)) {
							// Choosing "no" prompts again rather than saving under the duplicate
							// name.
							case JOptionPane.NO_OPTION:
								// No replace.
								continue;
							case JOptionPane.YES_OPTION:
								// Replace items.
								replaceIndex = duplicateIndex;
								break nameLoop;
							case JOptionPane.CANCEL_OPTION:
							default:
								// Cancel.
								return;
							}
						} else {
							// A name was entered and is not a duplicate.
							break nameLoop;
						}
					}
				}

				// A valid name was entered.
				View view = new View(name);

				// Replacing keeps the existing entry's position in the list.
				if (replaceIndex >= 0)
					set(replaceIndex, view);
				else
					add(view);
                super.setSelectedItem(view);
			} else {
                if (object != null) {
                    View view = (View) object;

					// Applying the appearance runs setTransform with history on, which selects
					// null in this model. The view is therefore selected only after it has been
					// applied, or it would be cleared again.
					MapComponent.this.setAppearance(view.getMapAppearance());
	                MapComponent.this.setLayerAppearances(view.getLayerAppearances());
				}
                super.setSelectedItem(object);
			}
		}
    }

	public final class View implements Cloneable {
		private String _name;
		private MapAppearance _mapAppearance;
		private LayerAppearanceCollection _layerAppearances;
		
		public View(String name) {
			_name = name;
			// Captures the map and layer appearances as they are when the View is made.
			_mapAppearance = getAppearance();
			_layerAppearances = MapComponent.this.getLayerAppearances();
		}

		public View(Element marshaled, DataFileIndex index) {
			_name = JDOMUtils.getAttribute(marshaled, "name", "<unknown>");
			// Starts from the current state, then overlays what the element holds; a missing name
			// becomes "<unknown>".
			_mapAppearance = getAppearance();
            _mapAppearance.unmarshal(marshaled.getChild("mapAppearance"));
			_layerAppearances = MapComponent.this.getLayerAppearances();
			_layerAppearances.unmarshal(marshaled, index);
		}
		
		public String getName() {
			return _name;
		}

		public void setName(String name) {
			_name = name;
		}
		
		public MapAppearance getMapAppearance() {
			return _mapAppearance;
		}

		public LayerAppearanceCollection getLayerAppearances() {
			return _layerAppearances;
		}

		public Element marshal(Element appearanceElem, DataFileIndex index) {
			appearanceElem.setAttribute("name", _name);
            appearanceElem.addContent(_mapAppearance.
                                  marshal(new Element("mapAppearance")));
			return _layerAppearances.marshal(appearanceElem, index);
		}
		
		public String toString() {
			return getName();
		}

		public Object clone() {
			try {
				return super.clone();
			} catch (CloneNotSupportedException e) {
				// This shouldn't happen, since we are Cloneable
				InternalError ie = new InternalError("this should never happen");
				ie.initCause(e);
				throw ie;
			}
		}
	}
}
