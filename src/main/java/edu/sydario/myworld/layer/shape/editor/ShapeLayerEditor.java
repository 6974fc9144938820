package edu.sydario.myworld.layer.shape.editor;

import edu.sydario.myworld.app.SciViz;
import edu.sydario.myworld.app.SciVizClipboardManager;
import edu.sydario.myworld.database.DatabaseEditingPanel;
import edu.sydario.myworld.event.AbstractEventSupport;
import edu.sydario.myworld.event.DatabaseEvent;
import edu.sydario.myworld.event.DatabaseListener;
import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.layer.LayerEdit;
import edu.sydario.myworld.layer.LayerEditor;
import edu.sydario.myworld.layer.shape.EditableShapeLayer;
import edu.sydario.myworld.layer.shape.editor.shapes.EditableShape;
import edu.sydario.myworld.layer.shape.editor.shapes.EditableShapeFactory;
import edu.sydario.myworld.layer.shape.editor.shapes.EditableShapePart;
import edu.sydario.myworld.mouse.MapMouseMode;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.math.GeometryUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.io.IOException;
import java.util.EventListener;
import java.util.EventObject;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * Layer editor for editable shape layers. It is also a source and event
 * broadcaster of vertices, which connects the shape editors and the vertex
 * editor panel.
 *
 */
public class ShapeLayerEditor
		extends LayerEditor
		implements ChangeListener, SciVizClipboardManager.ClipboardTarget, DatabaseListener {

	/** The shape clipboard flavor. */
	private static final DataFlavor EDITABLE_SHAPE_FLAVOR =
			new DataFlavor(EditableShape.class, I18n.getString("layer.shape.editor.flavor.shape"));

	/** The shape part clipboard flavor. */
	private static final DataFlavor EDITABLE_SHAPE_PART_FLAVOR =
			new DataFlavor(EditableShapePart.class, I18n.getString("layer.shape.editor.flavor.shapepart"));

	/** A vertex was selected. */
	public final static int VERTEX_SELECTED = 0;

	/** A vertex was moved. */
	public final static int VERTEX_MOVED = 1;

	/** The shape layer. */
	private EditableShapeLayer _layer;

	/** Vertex listeners. */
	private VertexSupport _vertexSupport;

	/** Shape color. */
	private Color _shapeColor;

	/** Mouse modes. */
	private MapMouseMode[] _mouseModes;

	/** Small and large editors. */
	private VertexEditorPanel _vertexPanel;
	private DatabaseEditingPanel _databasePanel;

	/** Active mouse mode. */
	private ShapeEditingMouseMode _activeMouseMode;

	/** Shapes. */
	private List _shapes;

	/** Selected shape, shape part, and vertex. */
	private EditableShape _selectedShape;
	private EditableShapePart _selectedPart;
	private int _selectedVertexIndex;

	/** A copy of the shape being edited. */
	private EditableShape _editingShape;

	/**
	 * Creates a new shape layer editor.
	 *
	 * @param   container pane of the editor
	 * @param   layer     shape layer
	 */
	public ShapeLayerEditor(LayerContainer container, EditableShapeLayer layer) {
		super(container);
		_layer = layer;
		_vertexSupport = new VertexSupport(this);
		_shapeColor = Color.black;
		SciViz.getInstance().getClipboardManager().registerTarget(this);

		// Slot 3 holds the "new shape" mode, which depends on the layer's shape type and is filled
		// in below.
		_mouseModes = new MapMouseMode[5];
		_mouseModes[0] = new ShapeArrowMouseMode(_container, this);
		_mouseModes[1] = new ShapePartArrowMouseMode(_container, this);
		_mouseModes[2] = new VertexArrowMouseMode(_container, this);
		_mouseModes[4] = new AddVertexMouseMode(_container, this);
		_mouseModes[3] = null;

		if (_layer.getShapeType() == ShapeType.POINT) {
			_mouseModes[3] = new NewPointMouseMode(_container, this, false);
		} else if (_layer.getShapeType() == ShapeType.MULTIPOINT) {
			_mouseModes[3] = new NewPointMouseMode(_container, this, true);
		} else if (_layer.getShapeType() == ShapeType.POLYLINE) {
			_mouseModes[3] = new NewPolyLineMouseMode(_container, this);
		} else if (_layer.getShapeType() == ShapeType.POLYGON) {
			_mouseModes[3] = new NewPolygonMouseMode(_container, this);
		} else {
			// Only point, multipoint, polyline and polygon layers can be edited.
			throw new IllegalArgumentException("invalid shape type " + _layer.getShapeType());
		}

		_vertexPanel = new VertexEditorPanel(this);
		_databasePanel = new DatabaseEditingPanel(_layer);
		_databasePanel.addChangeListener(this);
		// Field editing is enabled only when the layer has no server info.
		_databasePanel.setFieldEditingEnabled(_layer.getServerInfo() == null);
		_activeMouseMode = null;

		// _shapes holds one editable shape per layer record, in record order, so list index i is
		// record i.
		_shapes = new MyArrayList();
		_selectedShape = null;
		_selectedPart = null;
		_selectedVertexIndex = -1;

		_editingShape = null;

		// Without a projection no shapes are built here. propertyChange rebuilds them once a
		// projection is set.
		if (_container.getProjection() != null) {
			EditableShapeFactory factory = new EditableShapeFactory(_container.getProjection());
			for (int i = 0; i < _layer.getRecordCount(); i++) {
				_shapes.add(factory.createShape(_layer.getMapFeature(i)));
			}
		}

		// Register for database events before the empty-layer check below, so that recordsChanged
		// builds the shape for the added record before setSelectedShapeIndex reads it from
		// _shapes.
		_layer.addDatabaseListener(this);

		// An empty layer gets one record at once, so that there is a shape to select and add parts
		// to.
		if (_layer.getRecordCount() == 0) {
			setSelectedShapeIndex(layer.addRecord(null));
		}
	}

	/**
	 * Gets the shape layer.
	 *
	 * @return  shape layer
	 */
	public EditableShapeLayer getShapeLayer() {
		return _layer;
	}

	/**
	 * Informs the layer editor that a shape editing mouse mode has been
	 * activated.
	 *
	 * @param   mode mouse mode
	 */
	public void mouseModeActivated(ShapeEditingMouseMode mode) {
		_activeMouseMode = mode;
		_container.repaint();
	}

	/**
	 * Informs the layer editor that a shape editing mouse mode has been
	 * deactivated.
	 *
	 * @param   mode mouse mode
	 */
	public void mouseModeDeactivated(ShapeEditingMouseMode mode) {
		if (_activeMouseMode == mode) {
			_activeMouseMode = null;
			_container.repaint();
		}
	}

	/**
	 * Gets the shape color.
	 *
	 * @return  shape color
	 */
	public Color getShapeColor() {
		return _shapeColor;
	}

	/**
	 * Sets the shape color.
	 *
	 * @param   color shape color
	 */
	public void setShapeColor(Color color) {
		_shapeColor = color;
		_container.repaint();
	}

	/**
	 * Gets the index of the selected shape.
	 *
	 * @return  selected shape index
	 */
	public int getSelectedShapeIndex() {
		// -1 when no shape is selected.
		return _shapes.indexOf(_selectedShape);
	}

	/**
	 * Sets the selected shape.
	 *
	 * @param   index selected shape index
	 */
	public void setSelectedShapeIndex(int index) {
		// A negative index clears the selection. Selecting the shape that is already selected
		// keeps its part and vertex selection.
		EditableShape shape = (index >= 0) ? (EditableShape) _shapes.get(index) : null;
		if (shape != _selectedShape) {
			setSelected(shape, null, -1);
		}
	}

	/**
	 * Gets the selected shape.
	 *
	 * @return  selected shape
	 */
	public EditableShape getSelectedShape() {
		return _selectedShape;
	}

	/**
	 * Gets the selected shape's selected part.
	 *
	 * @return  selected shape part
	 */
	public EditableShapePart getSelectedShapePart() {
		return _selectedPart;
	}

	/**
	 * Gets the index of the selected vertex.
	 *
	 * @return  selected vertex index
	 */
	public int getSelectedVertexIndex() {
		return _selectedVertexIndex;
	}

	/**
	 * Gets the selected vertex.
	 *
	 * @return  selected vertex
	 */
	public Point2D getSelectedVertex() {
		if ((_selectedPart != null) && (_selectedVertexIndex >= 0)) {
			return _selectedPart.getVertex(_selectedVertexIndex);
		} else {
			return null;
		}
	}

	/**
	 * Selects a shape.
	 *
	 * @param   pnt       model coordinates of a point
	 * @param   tolerance selection tolerance
	 */
	public void selectShape(Point2D pnt, double tolerance) {

		// find hit object
		for (int i = 0; i < _shapes.size(); i++) {
			// The first hit in record order and part order wins, and a miss clears the selection.
			EditableShape shape = (EditableShape) _shapes.get(i);
			for (int j = 0; j < shape.getPartCount(); j++) {
				if (shape.getPart(j).isHitBy(pnt, tolerance)) {
					setSelected(shape, null, -1);
					return;
				}
			}
		}
		setSelected(null, null, -1);
	}

	/**
	 * Selects a shape part.
	 *
	 * @param   pnt       model coordinates of a point
	 * @param   tolerance selection tolerance
	 */
	public void selectShapePart(Point2D pnt, double tolerance) {

		// find hit object
		for (int i = 0; i < _shapes.size(); i++) {
			EditableShape shape = (EditableShape) _shapes.get(i);
			for (int j = 0; j < shape.getPartCount(); j++) {
				if (shape.getPart(j).isHitBy(pnt, tolerance)) {
					setSelected(shape, shape.getPart(j), -1);
					return;
				}
			}
		}
		setSelected(null, null, -1);
	}

	/**
	 * Selects a vertex of a shape part.
	 *
	 * @param   pnt       model coordinates of vertex
	 * @param   tolerance selection tolerance
	 */
	public void selectPartVertex(Point2D pnt, double tolerance) {

		// find hit object
		for (int i = 0; i < _shapes.size(); i++) {
			// The first part with a vertex within tolerance wins, and a miss clears the selection.
			EditableShape shape = (EditableShape) _shapes.get(i);
			for (int j = 0; j < shape.getPartCount(); j++) {
				EditableShapePart part = shape.getPart(j);
				int k = part.getVertexHitBy(pnt, tolerance);
				if (k >= 0) {
					setSelected(shape, part, k);
					return;
				}
			}
		}
		setSelected(null, null, -1);
	}

	/**
	 * Selects the next vertex of the selected shape part.
	 */
	public void selectNextVertex() {
		// Does nothing unless a shape, a part and a vertex are all selected.
		if ((_selectedShape != null) && (_selectedPart != null) && (_selectedVertexIndex >= 0)) {
			setSelected(_selectedShape, _selectedPart,
					_selectedPart.getNextVertexIndex(_selectedVertexIndex));
		}
	}

	/**
	 * Selects the previous vertex of the selected shape part.
	 */
	public void selectPreviousVertex() {
		if ((_selectedShape != null) && (_selectedPart != null) && (_selectedVertexIndex >= 0)) {
			setSelected(_selectedShape, _selectedPart,
					_selectedPart.getPreviousVertexIndex(_selectedVertexIndex));
		}
	}

	/**
	 * Starts editing of the selected shape. A copy of the whole
	 * shape is kept so that the edit can be undone.
	 */
	public void startEditing() {
		if (_selectedShape != null) {

			// make a copy of the selection for possible edits
			_editingShape = (EditableShape) _selectedShape.clone();

			// draw selection handles
			Graphics2D g = (Graphics2D) _container.getGraphics();
			ModelToPixelTransform transform = _container.getTransform();
			g.setBackground(_container.getBackground());
			// The handle choice mirrors paint. In vertex modes, vertex handles are shown even when
			// no vertex is selected.
			if (_selectedPart != null) {
				if ((_selectedVertexIndex < 0) &&
						!(_activeMouseMode instanceof VertexArrowMouseMode) &&
						!(_activeMouseMode instanceof AddVertexMouseMode)) {
					_selectedPart.drawSelectionHandles(g, transform);
				} else {
					_selectedPart.drawVertexHandles(g, transform, _selectedVertexIndex);
				}
			} else {
				_selectedShape.drawSelectionHandles(g, transform);
			}
		}
	}

	/**
	 * Stops editing.
	 *
	 * @param   name edit name
	 */
	public void stopEditing(String name) {
		// An edit is posted only when the shape differs from the snapshot taken in startEditing.
		// The new state is cloned so that later in-place edits of the live shape cannot alter the
		// recorded edit.
		if ((_selectedShape != null) && !_selectedShape.equals(_editingShape)) {
			postEdit(
					new ShapeEdit(
							_shapes.indexOf(_selectedShape),
							_editingShape, (EditableShape) _selectedShape.clone(), name));
		}
		// The snapshot is only meaningful between startEditing and stopEditing.
		_editingShape = null;
		_container.repaint();
	}

	/**
	 * Moves the selected shape by the specified displacement vector.
	 *
	 * @param   displacement displacement vector
	 */
	public void moveSelectedShape(Point2D displacement) {
		Graphics2D g = (Graphics2D) _container.getGraphics();
		// In XOR mode, drawing the same geometry twice erases it. The first draw removes the old
		// outline and the second draws the moved one, without a full repaint. A shape must be
		// selected.
		g.setXORMode(_container.getBackground());
		_selectedShape.draw(g, _container.getTransform());
		_selectedShape.move(displacement);
		_selectedShape.draw(g, _container.getTransform());
		g.dispose();
	}

	/**
	 * Moves the selected shape part by the specified displacement
	 * vector.
	 *
	 * @param   displacement displacement vector
	 */
	public void moveSelectedShapePart(Point2D displacement) {
		Graphics2D g = (Graphics2D) _container.getGraphics();
		// Same XOR erase-and-redraw as moveSelectedShape. A part must be selected.
		g.setXORMode(_container.getBackground());
		_selectedPart.draw(g, _container.getTransform());
		_selectedPart.move(displacement);
		_selectedPart.draw(g, _container.getTransform());
		g.dispose();
	}

	/**
	 * Moves a selected vertex by the specified displacement vector.
	 *
	 * @param   displacement displacement vector
	 */
	public void moveSelectedVertex(Point2D displacement) {
		Graphics2D g = (Graphics2D) _container.getGraphics();
		// Needs a selected part and a vertex index of 0 or more. Only the vertex handle is
		// XOR-redrawn.
		g.setXORMode(_container.getBackground());
		_selectedPart.drawVertex(g, _container.getTransform(), _selectedVertexIndex);
		Point2D p = _selectedPart.getVertex(_selectedVertexIndex);
		// Vertices are stored as floats. The sum is taken in double and then narrowed, e.g. (1.5,
		// 2.0) moved by (0.25, -0.5) becomes (1.75, 1.5).
		_selectedPart.setVertex(_selectedVertexIndex,
				new Point2D.Float(
				(float) (p.getX() + displacement.getX()),
				(float) (p.getY() + displacement.getY())));
		// The event carries the vertex as read back from the part after setting it, not the
		// computed point.
		_vertexSupport.fireVertex(VERTEX_MOVED, _selectedPart.getVertex(_selectedVertexIndex));
		_selectedPart.drawVertex(g, _container.getTransform(), _selectedVertexIndex);
		g.dispose();
	}

	/**
	 * Sets the location of the selected vertex.
	 *
	 * @param   location vertex location
	 */
	public void setSelectedVertexLocation(Point2D location) {
		Graphics2D g = (Graphics2D) _container.getGraphics();
		g.setXORMode(_container.getBackground());
		// The whole part is XOR-redrawn here because one vertex change reshapes the adjacent
		// segments, and a full repaint follows.
		_selectedPart.draw(g, _container.getTransform());
		_selectedPart.setVertex(_selectedVertexIndex, location);
		_vertexSupport.fireVertex(VERTEX_MOVED, _selectedPart.getVertex(_selectedVertexIndex));
		_selectedPart.draw(g, _container.getTransform());
		_container.repaint();
	}

	/**
	 * Adds a new shape part to the selected shape. A vertex is not
	 * selected.
	 *
	 * @param   part shape part
	 */
	public void addPart(EditableShapePart part) {
		addPart(part, -1);
	}

	/**
	 * Adds a new shape part to the selected shape and selects it.
	 *
	 * @param   part        shape part
	 * @param   vertex      vertex index, or -1 for no vertex
	 */
	public void addPart(EditableShapePart part, int vertex) {

		// add the part to the selected shape
		_selectedShape.addPart(part);

		// update the user interface
		setSelected(_selectedShape, part, vertex);
		_container.repaint();
	}

	/**
	 * Inserts a vertex into the selected shape part. If the vertex is
	 * inserted, it becomes the selected vertex.
	 *
	 * @param   point vertex location
	 */
	public void addVertex(Point2D point) {
		Graphics2D g = (Graphics2D) _container.getGraphics();
		g.setXORMode(_container.getBackground());
		_selectedPart.draw(g, _container.getTransform());
		// A negative index means that the point was not inserted, and the selection is then left
		// unchanged.
		int idx = _selectedPart.insertVertex(point);
		if (idx >= 0) {
			// This sets the index directly rather than through setSelected, so the database panel
			// and change listeners are not notified and only a vertex event is sent.
			_selectedVertexIndex = idx;
			_vertexSupport.fireVertex(VERTEX_SELECTED, _selectedPart.getVertex(_selectedVertexIndex));
		}
		_selectedPart.draw(g, _container.getTransform());
	}

	/**
	 * Adds a vertex listener. The listener is notified when a vertex is
	 * selected or moved.
	 *
	 * @param   listener vertex listener
	 */
	public void addVertexListener(VertexListener listener) {
		_vertexSupport.addListener(listener);
	}

	/**
	 * Removes a vertex listener. The listener is no longer
	 * notified of vertex events.
	 *
	 * @param   listener vertex listener
	 */
	public void removeVertexListener(VertexListener listener) {
		_vertexSupport.removeListener(listener);
	}

	/**
	 * Gets the projection of the shape layer.
	 *
	 * @return  geographic projection
	 */
	Projection getProjection() {
		return _container.getProjection();
	}

	/**
	 * Sets the shape at the specified index.
	 *
	 * @param   idx   record index
	 * @param   shape modified shape
	 */
	protected void setShape(int idx, EditableShape shape) {
		// Called from undo and redo with a record index, so _shapes must still have the same
		// length as when the edit was made.
		EditableShape old = (EditableShape) _shapes.get(idx);
		_shapes.set(idx, shape);
		// The parts of the replaced shape no longer belong to the list, so the part and vertex
		// selection is cleared and the new shape is selected.
		if (_selectedShape == old) {
			setSelected(shape, null, -1);
		}
		_container.repaint();
	}

	/**
	 * Sets the selected shape, shape part and vertex. This method does
	 * nothing if all three are the same as the current selection.
	 *
	 * @param   shape shape
	 * @param   part  selected part
	 * @param   vert  selected vertex
	 */
	private void setSelected(EditableShape shape, EditableShapePart part, int vert) {
		// The early return matters for more than speed. Telling the database panel the record
		// below can lead back here through stateChanged and setSelectedShapeIndex, and those calls
		// stop on the unchanged shape instead of looping.
		if ((shape != _selectedShape) || (part != _selectedPart) || (vert != _selectedVertexIndex)) {
			// Assign all three fields before notifying, so that vertex listeners, the database
			// panel and change listeners all read the new selection.
			_selectedShape = shape;
			_selectedPart = part;
			_selectedVertexIndex = vert;
			if (_selectedVertexIndex >= 0) {
				_vertexSupport.fireVertex(
						VERTEX_SELECTED, _selectedPart.getVertex(_selectedVertexIndex));
			} else {
				// A VERTEX_SELECTED event with a null location means that no vertex is selected.
				_vertexSupport.fireVertex(VERTEX_SELECTED, null);
			}
			// indexOf gives -1 when nothing is selected, which the panel receives as the record
			// index.
			_databasePanel.setSelectedRecord(_shapes.indexOf(_selectedShape));
			_container.repaint();
			fireChange();
		}
	}

	/**
	 * Deletes the selected vertex, shape parts, or shape.
	 */
	private void delete() {
		if (_selectedVertexIndex >= 0) {
			startEditing();
			int vert = _selectedPart.deleteVertex(_selectedVertexIndex);
			// A negative result from deleteVertex removes the whole part, within the same undo
			// step as the vertex.
			if (vert < 0) {
				_selectedShape.removePart(_selectedPart);
			}
			stopEditing(I18n.getString("layer.shape.editor.action.deletevertex"));
			// Reset the selection only after stopEditing, because stopEditing reads _selectedShape
			// to build the undo edit. Clearing it first would drop the edit.
			if (vert >= 0) {
				setSelected(_selectedShape, _selectedPart, vert);
			} else {
				setSelected(_selectedShape, null, -1);
			}
		} else if (_selectedPart != null) { // delete part
			startEditing();
			_selectedShape.removePart(_selectedPart);
			stopEditing(I18n.getString("layer.shape.editor.action.deleteshapepart"));
			setSelected(_selectedShape, null, -1);
		} else if (_selectedShape != null) { // delete shape
			startEditing();
			// The shape keeps its slot in _shapes and its record, and only its parts are emptied,
			// so record indices stay aligned.
			_selectedShape.removeAllParts();
			stopEditing(I18n.getString("layer.shape.editor.action.deleteshape"));
			setSelected(null, null, -1);
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// Layer methods.
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * Renders the layer in the specified graphics context.
	 *
	 * @param   g    graphics context
	 * @param   clip region to paint
	 */
	public void paint(Graphics2D g, Rectangle2D clip) {

		// paint shapes
		ModelToPixelTransform transform = _container.getTransform();
		// Shapes are drawn first and selection handles last, so that the handles stay on top.
		g.setColor(_shapeColor);
		for (int i = 0; i < _shapes.size(); i++) {
			((EditableShape) _shapes.get(i)).draw(g, transform, clip);
		}

		// paint selection outline
		if (_selectedShape != null) {
			g.setBackground(_container.getBackground());
			if (_selectedPart != null) {
				if ((_selectedVertexIndex < 0) &&
						!(_activeMouseMode instanceof VertexArrowMouseMode) &&
						!(_activeMouseMode instanceof AddVertexMouseMode)) {
					_selectedPart.drawSelectionHandles(g, transform);
				} else {
					_selectedPart.drawVertexHandles(g, transform, _selectedVertexIndex);
				}
			} else {
				_selectedShape.drawSelectionHandles(g, transform);
			}
		}
	}

	/**
	 * Gets array of mouse modes for editing.
	 *
	 * @return  mouse modes for interactive editing
	 */
	public MapMouseMode[] getMouseModes() {
		return _mouseModes;
	}

	/**
	 * Gets the layer's small editing component. For a shape layer
	 * this is the vertex editor panel, which edits shape vertices.
	 *
	 * @return  small editing component
	 */
	public JComponent getSmallEditorComponent() {
		return _vertexPanel;
	}

	/**
	 * Gets the layer's large editing panel. This method returns the
	 * database editing panel.
	 *
	 * @return  large editing component
	 */
	public JComponent getLargeEditorComponent() {
		return _databasePanel;
	}

	/**
	 * Is a shape selected.
	 *
	 * @return  true if a shape is selected, false if not
	 */
	public boolean isElementSelected() {
		return _selectedShape != null;
	}

	/**
	 * Gets the bounds of the selected element.
	 *
	 * @return  bounds of the selected element, or an empty rectangle
	 * 			if no element is selected
	 */
	public Rectangle2D getSelectedElementBounds() {
		if (_selectedShape != null) {
			return _selectedShape.getBounds();
		} else {
			return GeometryUtils.EMPTY_RECT;
		}
	}

	/**
	 * Gets the description of the selected element.
	 *
	 * @return  description of the selected element
	 */
	public String getSelectedElementDescription() {
		// No description is given for any selection.
		return "";
	}

	/**
	 * Saves the edits made to the layer's elements.
	 */
	public void saveChanges() {
		for (int i = 0; i < _shapes.size(); i++) {
			EditableShape shape = (EditableShape) _shapes.get(i);
			// Only shapes changed since the last save are written back, converted from projected
			// to model coordinates. savedNotify resets their modified flag.
			if (shape.wasModified()) {
				_layer.setFeature(i, shape.inverseProject(_container.getProjection()));
				shape.savedNotify();
			}
		}
		// Validate and invalidate the layer once, after all features are written.
		_layer.validateShapes();
		_layer.invalidate();
	}

	/**
	 * Releases the resources of this layer editor.
	 */
	public void dispose() {
		super.dispose();
		// Undo the registrations made in the constructor, so that this editor is no longer
		// notified or used as a clipboard target.
		_layer.removeDatabaseListener(this);
		SciViz.getInstance().getClipboardManager().unregisterTarget(this);
	}

	/**
	 * Adds an undoable edit listener.
	 *
	 * @param   listener undoable edit listener
	 */
	public void addUndoableEditListener(UndoableEditListener listener) {
		super.addUndoableEditListener(listener);
		// Edits from the database panel reach the same undo listeners as shape edits.
		_databasePanel.addUndoableEditListener(listener);
	}

	/**
	 * Removes an undoable edit listener.
	 *
	 * @param   listener undoable edit listener
	 */
	public void removeUndoableEditListener(UndoableEditListener listener) {
		super.removeUndoableEditListener(listener);
		_databasePanel.removeUndoableEditListener(listener);
	}

	// ///////////////////////////////////////////////////////////////////////
	// ChangeListener methods.
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * State changed.
	 *
	 * @param   e state change event
	 */
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == _databasePanel) {
			setSelectedShapeIndex(_databasePanel.getSelectedRecord());
		}
		// Any state change repaints. Only changes from the database panel move the selection.
		_container.repaint();
	}

	// ///////////////////////////////////////////////////////////////////////
	// ClipboardTarget methods.
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * Gets the presentation name of the layer element being cut,
	 * copied, or pasted.
	 *
	 * @return  human presentable name of the selection being cut,
	 *			copied, or pasted
	 */
	public String getHumanPresentableSelectionName() {
		if (_selectedPart != null) {
			return I18n.getString("layer.shape.editor.flavor.shapepart");
		} else if (_selectedShape != null) {
			return I18n.getString("layer.shape.editor.flavor.shape");
		} else {
			return "";
		}
	}

	/**
	 * Can the cut action be performed on the layer element
	 * selection as it currently stands.
	 *
	 * @return  true is the cut action can be performed,
	 * 			false is not
	 */
	public boolean canCut() {
		return (_selectedPart != null) || (_selectedShape != null);
	}

	/**
	 * Performs the cut action on the selection.
	 */
	public void cut() {
		// Copy first, while the selection still holds the data that delete will remove.
		copy();

		// delete selections
		int vert = _selectedVertexIndex;
		// Hide the vertex index so that delete removes the selected part or shape rather than a
		// single vertex, matching what copy put on the clipboard.
		_selectedVertexIndex = -1;
		delete();
		if (_selectedPart != null) {
			_selectedVertexIndex = vert;
		}
	}

	/**
	 * Can the copy action be performed on the layer element
	 * selection as it currently stands.
	 *
	 * @return  true is the copy action can be performed,
	 * 			false is not
	 */
	public boolean canCopy() {
		return (_selectedPart != null) || (_selectedShape != null);
	}

	/**
	 * Performs the copy action on the selection.
	 */
	public void copy() {
		Clipboard clipboard = _container.getToolkit().getSystemClipboard();
		// A selected part takes precedence over its shape. The Selection classes clone the
		// content, so later edits do not change what was copied.
		if (_selectedPart != null) { // copy shape part
			clipboard.setContents(new EditableShapePartSelection(_selectedPart),
					SciViz.getInstance().getClipboardManager());
		} else if (_selectedShape != null) { // copy shape
			clipboard.setContents(new EditableShapeSelection(_selectedShape),
					SciViz.getInstance().getClipboardManager());
		}
	}

	/**
	 * Can the paste action be performed on the layer element
	 * selection as it currently stands.
	 *
	 * @param   contents layer element data
	 * @return  true is the paste action can be performed,
	 * 			false is not
	 */
	public boolean canPaste(Transferable contents) {
		// Pasting adds parts to an existing shape, so a shape must be selected.
		return (_selectedShape != null) &&
				(contents.isDataFlavorSupported(EDITABLE_SHAPE_FLAVOR) ||
				contents.isDataFlavorSupported(EDITABLE_SHAPE_PART_FLAVOR));
	}

	/**
	 * Performs the paste action on the selection.
	 */
	public void paste() {
		Clipboard clipboard = _container.getToolkit().getSystemClipboard();
		Transferable contents = clipboard.getContents(this);
		try {
			// The whole-shape flavor is checked first. The parts of a pasted shape are added to
			// the selected shape as one undo step.
			if (contents.isDataFlavorSupported(EDITABLE_SHAPE_FLAVOR)) {
				startEditing();
				_selectedShape.addParts(
						(EditableShape) contents.getTransferData(EDITABLE_SHAPE_FLAVOR));
				stopEditing(I18n.getString("layer.shape.editor.action.pasteshape"));
			} else if (contents.isDataFlavorSupported(EDITABLE_SHAPE_PART_FLAVOR)) {
				startEditing();
				_selectedShape.addPart(
						(EditableShapePart) contents.getTransferData(EDITABLE_SHAPE_PART_FLAVOR));
				stopEditing(I18n.getString("layer.shape.editor.action.pasteshapepart"));
			}
		} catch (Exception exception) {
			ErrorReporter.getInstance().reportSeriousException(
					I18n.getString("error.action.pasting"), exception);
		}
	}

	/**
	 * Gets the component to use as clipboard target. This is used
	 * when pasting.
	 *
	 * @return  focus component
	 */
	public Component getFocusComponent() {
		return _container;
	}

	// ///////////////////////////////////////////////////////////////////////
	// DatabaseListener methods.
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * Called when a field has been added, removed, or changed.
	 *
	 * @param   event database event
	 */
	public void fieldsChanged(DatabaseEvent event) {
	}

	/**
	 * Called when a record been added or removed.
	 *
	 * @param   event database event
	 */
	public void recordsChanged(DatabaseEvent event) {
		IntegerCollection indices = event.getRecordIndices();
		// INSERT adds records and DELETE removes them. Other types are ignored. Added indices are
		// applied in order and removed ones from the last, to keep _shapes aligned with the records.
		if (event.getType() == DatabaseEvent.INSERT) { // records added
			EditableShapeFactory factory = new EditableShapeFactory(_container.getProjection());
			for (int i = 0; i < indices.size(); i++) {
				_shapes.add(indices.get(i), factory.createShape(_layer.getMapFeature(indices.get(i))));
			}
			_container.repaint();
		} else if (event.getType() == DatabaseEvent.DELETE) { // records removed
			for (int i = indices.size() - 1; i >= 0; i--) {
				_shapes.remove(indices.get(i));
			}
			_container.repaint();
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// KeyListener methods.
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * Key typed event.
	 *
	 * @param   event key typed event
	 */
	public void keyTyped(KeyEvent event) {
	}

	/**
	 * Key pressed event.
	 *
	 * @param   event key pressed event
	 */
	public void keyPressed(KeyEvent event) {
		// Delete and Backspace both delete, at the level of vertex, part or shape selected.
		if (((event.getKeyCode() == KeyEvent.VK_DELETE) || (event.getKeyCode() == KeyEvent.VK_BACK_SPACE)) &&
				(_selectedShape != null)) {
			delete();
		}
	}

	/**
	 * Key released event.
	 *
	 * @param   event key released event
	 */
	public void keyReleased(KeyEvent event) {
	}

	// ///////////////////////////////////////////////////////////////////////
	// PropertyChangeListener methods.
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * Called when a property has changed. A change of projection
	 * rebuilds the editable shapes.
	 *
	 * @param   event property change event
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// A new projection invalidates every projected shape, so all shapes are rebuilt from the
		// layer's features.
		if (event.getPropertyName().equals("projectionType")) {
			Projection newProjection = (Projection) event.getNewValue();
			int index = -1;
			if (_selectedShape != null) {
				index = _shapes.indexOf(_selectedShape);
			}
			_shapes.clear();
			if (newProjection != null) {
				EditableShapeFactory factory = new EditableShapeFactory(newProjection);
				for (int i = 0; i < _layer.getRecordCount(); i++) {
					_shapes.add(factory.createShape(_layer.getMapFeature(i)));
				}
				if (index >= 0) {
					// The shape selection is restored by record index, directly and without
					// firing selection events. The part and vertex belonged to the old shape, so
					// they are cleared and the vertex panel is told.
					_selectedShape = (EditableShape) _shapes.get(index);
					_selectedPart = null;
					_selectedVertexIndex = -1;
					_vertexSupport.fireVertex(VERTEX_SELECTED, null);
				}
			}
		}
		// The superclass always sees the event, whatever the property.
		super.propertyChange(event);
	}

	// ///////////////////////////////////////////////////////////////////////
	// ShapeEdit class.
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * An edit to a shape.
	 *
	 */
	private class ShapeEdit extends AbstractUndoableEdit implements LayerEdit {

		/** Container element index. */
		private int _index;

		/** Shapes. */
		private EditableShape _old, _new;

		/** Operation name. */
		private String _operationName;

		/**
		 * Creates a shape edit.
		 *
		 * @param   index index of record
		 * @param   old   old shape
		 * @param   _new   new shape
		 * @param   name  edit presentation name
		 */
		public ShapeEdit(int index, EditableShape old, EditableShape _new, String name) {
			_index = index;
			_old = old;
			this._new = _new;
			_operationName = name;
		}

		/**
		 * Undoes the edit by restoring a copy of the old shape.
		 *
		 * @exception   javax.swing.undo.CannotUndoException if the edit
		 *			cannot be undone
		 */
		public void undo() throws CannotUndoException {
			// super.undo runs first so that it throws before the shape is touched when undo is not
			// allowed.
			super.undo();
			// A clone is restored so that editing the shape in the list never changes the stored
			// snapshot, and the edit can be undone and redone repeatedly.
			setShape(_index, (EditableShape) _old.clone());
		}

		/**
		 * Redoes the edit by restoring a copy of the new shape.
		 *
		 * @exception   javax.swing.undo.CannotRedoException if the edit
		 *			cannot be redone
		 */
		public void redo() throws CannotRedoException {
			super.redo();
			// A clone is restored for the same reason as in undo.
			setShape(_index, (EditableShape) _new.clone());
		}

		/**
		 * Gets the presentation name of the edit.
		 *
		 * @return  presentation name
		 */
		public String getPresentationName() {
			return _operationName;
		}

		/**
		 * Gets the layer to which the edit pertains.
		 *
		 * @return  layer
		 */
		public Layer getLayer() {
			return _layer;
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// ShapeLayerEditor.VertexListener class.
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * Vertex listener.
	 *
	 */
	public interface VertexListener extends EventListener {

		/**
		 * Vertex changed.
		 *
		 * @param   e vertex event
		 */
		public void vertexChanged(VertexEvent e);
	}

	// ///////////////////////////////////////////////////////////////////////
	// ShapeLayerEditor.VertexSupport class.
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * Vertex event support.
	 *
	 */
	private final static class VertexSupport extends AbstractEventSupport {

		/**
		 * Creates a new vertex support.
		 *
		 * @param   source source of vertex events
		 */
		public VertexSupport(Object source) {
			super(source);
		}

		/**
		 * Notifies the listeners of a vertex event.
		 *
		 * @param   type     vertex event type
		 * @param   location vertex location
		 */
		public void fireVertex(int type, Point2D location) {
			// Every registered listener is cast to VertexListener, so only VertexListeners may be
			// added.
			VertexEvent event = new VertexEvent(getSource(), type, location);
			EventListener[] listeners = getListeners();
			for (int i = 0; i < listeners.length; i++) {
				((VertexListener) listeners[i]).vertexChanged(event);
			}
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// ShapeLayerEditor.VertexEvent class.
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * Vertex event.
	 *
	 */
	public final static class VertexEvent extends EventObject {

		/** Type. */
		private final int _type;

		/** Vertex location. */
		private final Point2D _location;

		/**
		 * Creates a vertex event.
		 *
		 * @param   type     vertex event type
		 * @param   source   source
		 * @param   location vertex location
		 */
		public VertexEvent(Object source, int type, Point2D location) {
			// type is VERTEX_SELECTED or VERTEX_MOVED, and location is null when no vertex is
			// selected.
			super(source);
			_type = type;
			_location = location;
		}

		/**
		 * Gets the event type.
		 *
		 * @return  vertex event type
		 */
		public int getType() {
			return _type;
		}

		/**
		 * Gets the location of the vertex.
		 *
		 * @return  vertex location
		 */
		public Point2D getLocation() {
			return _location;
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// ShapeLayerEditor.EditableShapeSelection class.
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * Transferable for an editable shape.
	 *
	 */
	private static class EditableShapeSelection implements Transferable {

		/** Shape to transfer. */
		private EditableShape _shape;

		/**
		 * Creates a new shape selection.
		 *
		 * @param   shape shape
		 */
		public EditableShapeSelection(EditableShape shape) {
			// A clone is stored so that the clipboard content is independent of later edits to the
			// shape.
			_shape = (EditableShape) shape.clone();
		}

		/**
		 * Gets the transfer data for a flavor.
		 *
		 * @param   flavor data flavor
		 */
		public Object getTransferData(DataFlavor flavor)
				throws IOException, UnsupportedFlavorException {
			if (flavor.equals(EDITABLE_SHAPE_FLAVOR)) {
				return _shape.clone();
			} else {
				throw new UnsupportedFlavorException(flavor);
			}
		}

		/**
		 * Gets supported flavors.
		 *
		 * @return  transferable flavors
		 */
		public DataFlavor[] getTransferDataFlavors() {
			// Only the shape flavor is offered, so paste tells a shape from a part by flavor.
			DataFlavor[] flavors = new DataFlavor[1];
			flavors[0] = EDITABLE_SHAPE_FLAVOR;
			return flavors;
		}

		/**
		 * Is a particular flavor supported.
		 *
		 * @return  true if supported false otherwise
		 */
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return flavor.equals(EDITABLE_SHAPE_FLAVOR);
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// ShapeLayerEditor.EditableShapePartSelection class.
	// ///////////////////////////////////////////////////////////////////////

	/**
	 * Transferable for an editable shape part.
	 *
	 */
	private static class EditableShapePartSelection implements Transferable {

		/** Shape part to transfer. */
		private EditableShapePart _part;

		/**
		 * Creates a new shape part selection.
		 *
		 * @param   part shape part
		 */
		public EditableShapePartSelection(EditableShapePart part) {
			// A clone is stored so that the clipboard content is independent of later edits to the
			// part.
			_part = (EditableShapePart) part.clone();
		}

		/**
		 * Gets the transfer data for a flavor.
		 *
		 * @param   flavor data flavor
		 */
		public Object getTransferData(DataFlavor flavor)
				throws IOException, UnsupportedFlavorException {
			if (flavor.equals(EDITABLE_SHAPE_PART_FLAVOR)) {
				return _part.clone();
			} else {
				throw new UnsupportedFlavorException(flavor);
			}
		}

		/**
		 * Gets supported flavors.
		 *
		 * @return  transferable flavors
		 */
		public DataFlavor[] getTransferDataFlavors() {
			DataFlavor[] flavors = new DataFlavor[1];
			flavors[0] = EDITABLE_SHAPE_PART_FLAVOR;
			return flavors;
		}

		/**
		 * Is a particular flavor supported.
		 *
		 * @return  true if supported false otherwise
		 */
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return flavor.equals(EDITABLE_SHAPE_PART_FLAVOR);
		}
	}
}
