package edu.sydario.myworld.layer.annotation;

import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.layer.DatabaseLayerView;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.layer.LayerEdit;
import edu.sydario.myworld.layer.LayerEditor;
import edu.sydario.myworld.mouse.MapMouseMode;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.DeclutterMatrix;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.gui.TextStyle;
import edu.sydario.myworld.util.gui.TextStyleEditorPanel;
import edu.sydario.myworld.util.math.GeometryUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * LayerEditor for annotation layers.
 */
public class AnnotationLayerEditor extends LayerEditor implements ActionListener, ChangeListener
{
	/**
	 * LayerEdit implementation for changes to Annotations.  This class represents 
	 * a change to one or more annotations.
	 */
	private class AnnotationEdit extends AbstractUndoableEdit implements LayerEdit
	{
		/** The array of original annotation indices associated with this edit operation.*/
		private int[] _indices;
		
		/** The array of original annotation values associated with this edit operation. */
		private EditableAnnotation[] _old;
		
		/** The array of new annotation values. */
		private EditableAnnotation[] _new;
		
		/** The name of this operation. */
		private String _operationName;
		
		/**
		 * Constructor.
		 *
		 *  @param	indices			the array of indices for the annotations being changed
		 *  @param	oldAnnotations	the array of old annotation values
		 *  @param	newAnnotations	the array of new annotation values
		 *  @param	operationName	the name of the operation
		 */
		public AnnotationEdit(
						int[] indices, 
						EditableAnnotation[] oldAnnotations, 
						EditableAnnotation[] newAnnotations, 
						String operationName)
		{
			_indices = indices;
			_old = oldAnnotations;
			_new = newAnnotations;
			_operationName = operationName;
		}
		
		/**
		 * Undoes this operation.
		 *
		 *  @throws	CannotUndoException	if we can't undo
		 */
		public void undo() throws CannotUndoException
		{
			super.undo();
			for (int i = 0; i < _indices.length; i++)
			{
				// Installs a clone rather than the object held in _old. The stored value is
				// therefore never the instance in the live list that the style panel and mouse
				// modes change, and undo can be repeated after redo.
				setAnnotation(_indices[i], (EditableAnnotation) _old[i].clone());
			}
		}
		
		/**
		 * Redoes this operation.
		 *
		 *  @throws CannotRedoException	if we can't redo
		 */
		public void redo() throws CannotRedoException
		{
			super.redo();
			for (int i = 0; i < _indices.length; i++)
			{
				// As in undo, the object held in _new is kept out of the live list.
				setAnnotation(_indices[i], (EditableAnnotation) _new[i].clone());
			}
		}
		
		/**
		 * Returns a localized name for the operation.
		 *
		 *  @return	a localized operation name
		 */
		public String getPresentationName()
		{
			return _operationName;
		}
		
		/**
		 * Returns the layer to which this edit pertains.
		 *
		 *  @return	the layer associated with this edit
		 */
		public Layer getLayer()
		{
			return _layer;
		}
	}
	
	/**
	 * LayerEdit implementation for creation of a new annotation.  
	 * This represent the creaton of a new annotation.
	 */
	private class AnnotationCreationEdit extends AbstractUndoableEdit implements LayerEdit
	{
		/** The index of the new annotation. */
		private int _index;
		
		/** The new annotation.  */
		private EditableAnnotation _annotation;
		
		/**
		 * Constructor.
		 *
		 *  @param	index			the index of the new annotation
		 *  @param	annotation		the new annotation
		 */
		public AnnotationCreationEdit(
						int index, 
						EditableAnnotation annotation)
		{
			_annotation = annotation;
			_index = index;
		}
		
		/**
		 * Undoes this operation.
		 *
		 *  @throws	CannotUndoException	if we can't undo
		 */
		public void undo() throws CannotUndoException
		{
			super.undo();
			// Removes by the recorded index, so the annotation must still sit where it was
			// appended.
			AnnotationLayerEditor.this.removeAnnotation(_index);
		}
		
		/**
		 * Redoes this operation.
		 *
		 *  @throws CannotRedoException	if we can't redo
		 */
		public void redo() throws CannotRedoException
		{
			super.redo();
			// Re-adds the same object, not a copy, and makes it the only selected annotation.
			AnnotationLayerEditor.this.addAnnotation(_index, _annotation);
		}
		
		/**
		 * Returns a localized name for the operation.
		 *
		 *  @return	a localized operation name
		 */
		public String getPresentationName()
		{
			return(I18n.getString("layer.annotation.editor.action.create"));
		}
		
		/**
		 * Returns the layer to which this edit pertains.
		 *
		 *  @return	the layer associated with this edit
		 */
		public Layer getLayer()
		{
			return(_layer);
		}
	}
	
	/**
	 * LayerEdit implementation for annotation deletion.  This class represents 
	 * a deletion of one or more annotations.
	 */
	private class AnnotationDeletionEdit extends AbstractUndoableEdit implements LayerEdit
	{
		/** The array original indices of the annotations being deleted. */
		private int[] _indices;
		
		/** The array of deleted annotation values.  */
		private EditableAnnotation[] _annotations;
		
		/**
		 * Constructor.
		 *
		 *  @param	indices			the array of indices for the annotations being deleted
		 *  @param	annotations		the array of annotations being deleted
		 */
		public AnnotationDeletionEdit(
						int[] indices, 
						EditableAnnotation[] annotations)
		{
			_indices = indices;
			_annotations = annotations;
		}
		
		/**
		 * Undoes this operation.
		 *
		 *  @throws	CannotUndoException	if we can't undo
		 */
		public void undo() throws CannotUndoException
		{
			super.undo();
			// Each index in _indices was recorded after the earlier annotations of the same
			// deletion had already been removed, so they are put back in reverse order to land in
			// their first positions. Example: from [A, B, C, D], deleting B and then D records
			// indices {1, 2}; undo adds D at 2, giving [A, C, D], then B at 1, giving [A, B, C,
			// D].
			for (int i = _indices.length - 1; i >= 0; i--)
			{
				// addAnnotation replaces the selection on every call, so after undo only
				// _annotations[0] of this edit is selected.
				addAnnotation(_indices[i], _annotations[i]);
			}
		}
		
		/**
		 * Redoes this operation.
		 *
		 *  @throws CannotRedoException	if we can't redo
		 */
		public void redo() throws CannotRedoException
		{
			super.redo();
			// Replays the removals in the recorded order. Each index is valid only once the
			// earlier ones are gone, so this loop must run forward.
			for (int i = 0; i < _indices.length; i++)
			{
				removeAnnotation(_indices[i]);
			}
		}
		
		/**
		 * Returns a localized name for the operation.
		 *
		 *  @return	a localized operation name
		 */
		public String getPresentationName()
		{
			return I18n.getString("layer.annotation.editor.action.delete", new Integer(_indices.length));
		}
		
		/**
		 * Returns the layer to which this edit pertains.
		 *
		 *  @return	the layer associated with this edit
		 */
		public Layer getLayer()
		{
			return _layer;
		}
	}
				
	/** The AnnotationLayer being edited. */
	private AnnotationLayer _layer;
	
	/** The array of annotations in the map layer format. */
	private AnnotationRecord[] _sourceAnnotations;
	
	/** The list of currently active EditableAnnotations. */
	private List _annotations;
	
	/** The current selection set.  This is a subset of the _annotations list. */
	private List _selectedAnnotations;
	
	/**
	 * The last known set of old values for the current selection set.
	 * This list is populated in startEditing() and used to create LayerEdit 
	 * objects in stopEditing().
	 */
	private List _editingAnnotations;
	
	/** TextStyleEditor panel. */
	private TextStyleEditorPanel _textStylePanel;
	
	/** Declutter labels button. */
	private JButton _declutterButton;
	
	/** Re-clutter labels button. */
	private JButton _reclutterButton;
	
	/** AnnotationSourceViewPanel. */
	private AnnotationSourceViewPanel _sourcePanel;
	
	/** AnnotationTextEditingMouseMode instance. */
	private AnnotationTextEditingMouseMode _textEditMouseMode;
	
	/** Array of the map mouse modes. */
	private MapMouseMode[] _mouseModes;
	
	/**
	 * Constructor.
	 *
	 *  @param	container	the LayerContainer to which this annotation pertains
	 *  @param	layer		the AnnotationLayer being edited
	 */
	public AnnotationLayerEditor(LayerContainer container, AnnotationLayer layer)
	{
		super(container);
		_layer = layer;
		_sourceAnnotations = layer.getAnnotations();
		_annotations = new MyArrayList(_sourceAnnotations.length);
		
		Projection projection = container.getProjection();
		// Without a projection no editable annotations are built; a later projectionType change
		// fills the list.
		if (projection != null)
		{
			for (int i = 0; i  < _sourceAnnotations.length; ++i)
			{
				_annotations.add(
					new EditableAnnotation(
						_sourceAnnotations[i], 
						projection.forwardPoint(_sourceAnnotations[i].getTargetLocation())));
			}
		}
		
		_selectedAnnotations = new MyArrayList();
		_editingAnnotations = new MyArrayList();
		
		// Text style selection panel.
		_textStylePanel = new TextStyleEditorPanel();
		_textStylePanel.addChangeListener(this) ;
		// Enabled only once something is selected or the new-annotation mode is active.
		_textStylePanel.setEnabled(false);
		
		_declutterButton = new JButton(I18n.getString("layer.annotation.editor.button.declutter"));
		_declutterButton.addActionListener(this);
		ComponentUtils.reduceFontsize(_declutterButton);
		_reclutterButton = new JButton(I18n.getString("layer.annotation.editor.button.reclutter"));
		_reclutterButton.addActionListener(this);
		ComponentUtils.reduceFontsize(_reclutterButton);
		
		// The panel to show when the NewAnnotationMouseMode is active.
		_sourcePanel = new AnnotationSourceViewPanel(container);
		_sourcePanel.setVisible(false);
		
		_textEditMouseMode = new AnnotationTextEditingMouseMode(container, this);
		
		_mouseModes = new MapMouseMode[]{
			new NewAnnotationMouseMode(container, this),
			new AnnotationArrowMouseMode(container, this),
			_textEditMouseMode
		};
	}
	
	/**
	 * Returns the annotation whose text label spans the specified point.
	 * If no such annotation exists, returns <code>null</code>.
	 *
	 *  @param	point	the point in pixel/model coordinates
	 *  @return	the annotation whose bounds span the specified point 
	 */
	public EditableAnnotation getAnnotationTextAt(Point2D point)
	{
		ModelToPixelTransform transform = _container.getTransform();
		EditableAnnotation a;
		
		for (int i = 0; i < _annotations.size(); ++i)
		{
			a = (EditableAnnotation) _annotations.get(i);
			// When labels overlap, the first match in list order wins.
			if (a.getPixelTextBounds(transform).contains(point)) return a;
		}
		
		return null;
	}
	
	/**
	 * Returns the annotation whose target is located within a few pixels of the
	 * specified point.  If not such annotation exists, returns <code>null</code>.
	 *
	 *  @param	point	the point in pixel/model coordinates
	 *  @return	the annotation whose target is nearest to the specified point
	 */
	public EditableAnnotation getAnnotationTargetAt(Point2D point)
	{
		ModelToPixelTransform transform = _container.getTransform();
		EditableAnnotation a;
		Point2D targetPoint;
		
		for (int i = 0; i < _annotations.size(); ++i)
		{
			a = (EditableAnnotation) _annotations.get(i);
			targetPoint = transform.forwardPoint(a.getTargetLocation());
			// Accepts a target less than 3 pixels away in both x and y, a square window. The first
			// match in list order is returned, not the closest.
			if (Math.abs(targetPoint.getX() - point.getX()) < 3 &&
				Math.abs(targetPoint.getY() - point.getY()) < 3)
			{
				return a;
			}
		}
		
		return null;
		
	}
	
	/**
	 * Returns the number of currently selected annotations.
	 *
	 *  @return	the number of currently selected annotations
	 */
	public int getSelectedAnnotationCount()
	{
		return _selectedAnnotations.size();
	}
	
	/**
	 * Tests whether an annotation is selected.
	 *
	 *  @param	a	the annotation to test
	 *  @return	true if the annotation is currently selected, false if not
	 */
	public boolean isAnnotationSelected(EditableAnnotation a)
	{
		return _selectedAnnotations.contains(a);
	}
	
	/**
	 * Returns an array of the currently selected annotations.
	 *
	 *  @return	an array of selected annotations
	 */
	public EditableAnnotation[] getSelectedAnnotations()
	{
		return (EditableAnnotation[]) _selectedAnnotations.toArray(new EditableAnnotation[_selectedAnnotations.size()]);
	}
	
	/**
	 * Marks the specified annotation as selected, or, if it is already
	 * selected, and <code>toggle</code> is true, marks the annotation as 
	 * deselected.  If not <code>toggle</code>, removes any previous selection 
	 * before marking this annotation selected.
	 *
	 *  @param	a			the annotation to select
	 *  @param	toggle		if true, toggle the selection
	 */
	public void selectAnnotation(EditableAnnotation a, boolean toggle)
	{
		// A plain click on an annotation that is already selected keeps the whole selection. A
		// null annotation without toggle clears it.
		if (!toggle && !_selectedAnnotations.contains(a))
		{
			_selectedAnnotations.clear();
		}
		
		if (a != null)
		{
			if (_selectedAnnotations.contains(a))
			{
				// Without toggle an already selected annotation stays selected.
				if (toggle) _selectedAnnotations.remove(a);
			}
			else
			{
				_selectedAnnotations.add(a);
			}
		}
		
		selectionChanged();
	}
	
	/**
	 * Marks all annotations whose bounds are wholly contained within
	 * the specified bounding box as selected.  If <code>extend</code> is 
	 * false, also first unselects any previously selected annotations
	 * that are not contained within the same bounding box. 
	 *
	 *  @param	box		the bounding box to be used to select annotations
	 *  @param	extend	if true, augment the current selection set
	 */
	public void selectAnnotations(Rectangle box, boolean extend)
	{
		ModelToPixelTransform transform = _container.getTransform();
		EditableAnnotation a;
		
		if (!extend) _selectedAnnotations.clear();
		for (int i = 0; i < _annotations.size(); ++i)
		{
			a = (EditableAnnotation) _annotations.get(i);
			// The whole text box must lie inside the box; labels that are only partly covered are
			// not selected.
			if (box.contains(a.getPixelTextBounds(transform))
				&& !_selectedAnnotations.contains(a))
			{
				_selectedAnnotations.add(a);
			}
		}
		
		selectionChanged();
	}
	
	/**
	 * Deselects all annotations.  Calls <code>selectionChanged()</code> if
	 * the current selection set is non-zero.
	 */
	public void deselectAllAnnotations()
	{
		if (_selectedAnnotations.size() > 0)
		{
			_selectedAnnotations.clear();
			selectionChanged();
		}
	}
	
	/**
	 * Returns the bounds of the currently selected annotations in
	 * pixel/model coordinates.
	 */
	public Rectangle2D getSelectedAnnotationBounds()
	{
		ModelToPixelTransform transform = _container.getTransform();
		Rectangle2D bounds;
		
		if (_selectedAnnotations.size() > 0)
		{
			bounds = ((EditableAnnotation) _selectedAnnotations.get(0)).getPixelTextBounds(transform);
			for (int i = 1; i < _selectedAnnotations.size(); ++i)
			{
				bounds.add(((EditableAnnotation) _selectedAnnotations.get(i)).getPixelTextBounds(transform));
			}
			
			return bounds;
		}
		else
		{
			return GeometryUtils.EMPTY_RECT;
		}
	}
	
	/**
	 * Called when a mouse mode becomes active.
	 *
	 *  @param	mode	the mouse mode that become active
	 */
	void mouseModeActivated(MapMouseMode mode)
	{
		_sourcePanel.setVisible(mode instanceof NewAnnotationMouseMode);
		// The panel stays enabled in new-annotation mode even with no selection, because
		// newAnnotation reads its font, colors and alignment for the label it creates.
		_textStylePanel.setEnabled(mode instanceof NewAnnotationMouseMode
										|| _selectedAnnotations.size() > 0);
	}
	
	/**
	 * Called when a mouse mode is deactivated.
	 *
	 *  @param	mode	the mouse mode that is being deactivated
	 */
	void mouseModeDeactivated(MapMouseMode mode)
	{
		_sourcePanel.setVisible(false);
		_textStylePanel.setEnabled(false);
	}
	
	/**
	 * Records the original values of the selected annotations, for
	 * generating a subsequent LayerEdit object.
	 */
	void startEditing()
	{
		for (int i = 0; i < _selectedAnnotations.size(); ++i)
		{
			// Snapshots are appended, never replaced, so each call must be matched by exactly one
			// stopEditing. With an empty selection nothing is recorded and isEditing stays false.
			_editingAnnotations.add(((EditableAnnotation) _selectedAnnotations.get(i)).clone());
		}
		_container.repaint();
	}
	
	/**
	 * Complements <code>startEditing()</code>.  Generates and posts a LayerEdit
	 * object corresponding to the current set of editing annotations.
	 *
	 *  @param	operationName	the name of the operation
	 */
	void stopEditing(String operationName)
	{
		// Nothing is posted when the selection is empty or equals the snapshot under List.equals.
		// The snapshot is cleared in either case.
		if (_selectedAnnotations.size() > 0 &&
			!_selectedAnnotations.equals(_editingAnnotations))
		{
			int[] indices;
			EditableAnnotation[] oldAnnotations;
			EditableAnnotation[] newAnnotations;
			
			indices = new int[_editingAnnotations.size()];
			oldAnnotations = new EditableAnnotation[_editingAnnotations.size()];
			newAnnotations = new EditableAnnotation[_editingAnnotations.size()];
			for (int i = 0; i < _editingAnnotations.size(); ++i)
			{
				// Pairs the i-th selected annotation with the i-th snapshot by position. The
				// selection must keep the same members in the same order between startEditing and
				// this call. The loop bound comes from the snapshot, so a shorter selection makes
				// get(i) fail.
				indices[i] = _annotations.indexOf(_selectedAnnotations.get(i));
				oldAnnotations[i] = (EditableAnnotation) _editingAnnotations.get(i);
				newAnnotations[i] = (EditableAnnotation) ((EditableAnnotation) _selectedAnnotations.get(i)).clone();
			}
			
			postEdit(new AnnotationEdit(indices, oldAnnotations, newAnnotations, operationName));
		}
		// Clearing the snapshot is what makes isEditing false again and brings back the selection
		// handles in paint.
		_editingAnnotations.clear();
		_container.repaint();
	}
	
	/**
	 * Flag that is <code>true</code> if we're editing annotaions.
	 */
	boolean isEditing()
	{
		return _editingAnnotations.size() > 0;
	}
	
	/**
	 * Paint the selected annotations in XOR mode.
	 *
	 *  @param	bounds	the "dirty" region to be rendered
	 */
	void paintSelectedAnnotationsXOR(Rectangle2D bounds)
	{
		Graphics2D g = (Graphics2D) _container.getGraphics();
		ModelToPixelTransform transform = _container.getTransform();
		
		// XOR against the parent's background: painting the same shapes twice restores the pixels,
		// so one call draws the selection and a second identical call erases it.
		g.setXORMode(_container.getParent().getBackground());
		
		for (int i = 0; i < _selectedAnnotations.size(); ++i)
		{
			((EditableAnnotation) _selectedAnnotations.get(i)).paint(
				g, transform, bounds);
		}
		g.dispose();
	}
	
	/**
	 * Creates a new annotation.
	 *
	 *  @param	cursor	the pixel coordinates of the cursor
	 */
	void newAnnotation(Point2D cursor)
	{
		String text = I18n.getString("layer.annotation.editor.defaulttext");
		EditableAnnotation a;
		DatabaseLayerView source = _sourcePanel.getSource();
		
		if (source != null)
		{
			int fieldIndex = _sourcePanel.getFieldIndex();
			IntegerCollection records = source.getHitRecords(
				cursor, _container.getTransform(), _container.getProjection());
			
			// With a source layer chosen, a click that hits no record creates nothing. A hit takes
			// the field value of the first hit record, and a null value keeps the default text.
			if (records != null && records.size() > 0)
			{
				Object value = source.getDatabaseLayer().getValue(fieldIndex, records.get(0));
				if (value != null)
				{
					text = I18n.formatObject(value);
				}
			}
			else
			{
				return;
			}
		}
		
		a = new EditableAnnotation(
			text,
			_textStylePanel.getTextFont(),
			_textStylePanel.getTextColor(),
			_textStylePanel.getBackgroundColor(),
			_textStylePanel.getTextAlignment().intValue(),
			_container.getProjection().inversePoint(_container.getTransform().inversePoint(cursor)),
			_container.getTransform().inversePoint(cursor),
			_container.getTransform().inversePoint(cursor));
			
		// Appends at the end. The creation edit's undo removes by this index, so it expects the
		// annotation to still be at this position.
		int index = _annotations.size();
		addAnnotation(index, a);
		// The edit is posted after the annotation is added, since it only records what has already
		// happened.
		postEdit(new AnnotationCreationEdit(index, a));
	}
	
	/**
	 * Replaces the annotation at the specified index in <code>_annotations</code>
	 * with the specified annotation.  Also repaints the map.
	 *
	 *  @param	index		the index of the annotation to replace
	 *  @param	annotation	the new annotation
	 */
	private void setAnnotation(int index, EditableAnnotation annotation)
	{
		EditableAnnotation old = (EditableAnnotation) _annotations.get(index);
		_annotations.set(index, annotation);
		// The replaced object is also swapped in the selection, so undo and redo keep a selected
		// annotation selected. It moves to the end of the selection order.
		if (_selectedAnnotations.contains(old))
		{
			_selectedAnnotations.remove(old);
			_selectedAnnotations.add(annotation);
		}
		_container.repaint();
	}
	
	/**
	 * Removes the annotation at the specified index in <code>_annotations</code>.
	 * Also repaints the map.
	 *
	 *  @param	index		the index of the annotation to remove
	 */
	private void removeAnnotation(int index)
	{
		EditableAnnotation annotation = (EditableAnnotation) _annotations.get(index);
		_annotations.remove(index);
		// The selection must stay a subset of _annotations, so the removed annotation is dropped
		// from it too.
		_selectedAnnotations.remove(annotation);
		_container.repaint();
	}
	
	/**
	 * Adds the annotation at the specified index in <code>_annotations</code>.
	 * Also repaints the map and only selects the newly added annotation.
	 *
	 *  @param	index		the index of the annotation to add
	 *  @param	annotation	the annotation to add
	 */
	private void addAnnotation(int index, EditableAnnotation annotation)
	{
		_annotations.add(index, annotation);
		// Adding replaces the whole selection with the new annotation.
		_selectedAnnotations.clear();
		_selectedAnnotations.add(annotation);
		_container.repaint();
	}
	
	/**
	 * Called when the selection changes.  Updates the text style selection panel
	 * enabled state and to match the currently selected annotations, then repaints
	 * the map view.
	 */
	private void selectionChanged()
	{
		if (_selectedAnnotations.size() > 0)
		{
			_textStylePanel.setEnabled(true);
			// The listener is detached while the merged style is loaded. Otherwise a change event
			// fired by setTextStyle would reach stateChanged and write that style back onto the
			// selected annotations.
			_textStylePanel.removeChangeListener(this);
			_textStylePanel.setTextStyle(getSelectedAnnotationTextStyle());
			_textStylePanel.addChangeListener(this);
		}
		else
		{
			_textStylePanel.setEnabled(false);
		}
		
		_container.repaint();
	}
	
	/**
	 * Returns the text style of the currently selected annotations.
	 * 
	 *  @return	the text style of the currently selected annotation(s)
	 */
	private TextStyle getSelectedAnnotationTextStyle()
	{
		// A field is left null when the selected annotations disagree on it. Example: two
		// annotations of sizes 10 and 12 in the same color give a null fontSize and that shared
		// color. With no selection every field is null.
		String fontName = null;
		Integer fontStyle = null;
		Float fontSize = null;
		Integer textAlignment = null;
		Color textColor = null;
		Color backgroundColor = null;
		
		if (_selectedAnnotations.size() > 0)
		{
			TextStyle ts = ((EditableAnnotation) _selectedAnnotations.get(0)).getTextStyle();
			fontName = ts.fontName;
			fontStyle = ts.fontStyle;
			fontSize = ts.fontSize;
			textAlignment = ts.textAlignment;
			textColor = ts.textColor;
			backgroundColor = ts.backgroundColor;
			
			for (int i = 1; i < _selectedAnnotations.size(); ++i)
			{
				ts = ((EditableAnnotation) _selectedAnnotations.get(i)).getTextStyle();
				// Once a field has become null it is no longer compared.
				if (fontName != null && !fontName.equals(ts.fontName))
				{
					fontName = null;
				}
				if (fontStyle != null && !fontStyle.equals(ts.fontStyle))
				{
					fontStyle = null;
				}
				if (fontSize != null && !fontSize.equals(ts.fontSize))
				{
					fontSize = null;
				}
				if (textAlignment != null && !textAlignment.equals(ts.textAlignment))
				{
					textAlignment = null;
				}
				if (textColor != null && !textColor.equals(ts.textColor))
				{
					textColor = null;
				}
				if (backgroundColor != null && !backgroundColor.equals(ts.backgroundColor))
				{
					backgroundColor = null;
				}
			}
		}
		
		return new TextStyle(fontName, fontStyle, fontSize, textAlignment, textColor, backgroundColor);
	}
	
	/**
	 * Performs automatic declutter action on all active annotation labels.
	 */
	private void declutterLabels()
	{
		// Returns before the first annotation's height is read below, which would fail on an empty
		// list.
		if (_annotations.size() == 0)
		{
			return;
		}
		
		Projection projection = _container.getProjection();
		ModelToPixelTransform transform = _container.getTransform();
		Rectangle2D declutterBounds = _container.getVisibleContentBounds();
		// The padding is half the text height of the first annotation only, and it is used for
		// every label.
		double pad = ((EditableAnnotation) _annotations.get(0)).getRequestedTextBounds(
			transform).getHeight() / 2;
		
		// Grows the area by 100 pads on each side. Example: a text 20 high gives a pad of 10, so x
		// and y drop by 1000 and width and height grow by 2000.
		declutterBounds.setRect(
			declutterBounds.getX() - pad * 100,
			declutterBounds.getY() - pad * 100, 
			declutterBounds.getWidth() + pad * 200,
			declutterBounds.getHeight() + pad * 200);
		
		DeclutterMatrix matrix = new DeclutterMatrix(declutterBounds, pad);
		
		// This pass must run before the placement loop, since the marked cells only affect labels
		// placed after them.
		if (_layer.excludeTargets())
		{
			// Mark the target cells so that labels are not placed over them.
			for (int i = 0; i < _annotations.size(); ++i)
			{
				if (projection.isPlotable(((EditableAnnotation) _annotations.get(i)).getGeoTargetLocation()))
				{
					matrix.markCell(projection.forwardPoint(
						((EditableAnnotation) _annotations.get(i)).getGeoTargetLocation()));
				}
			}
		}
		
		for (int i = 0; i < _annotations.size(); ++i)
		{
			EditableAnnotation a = (EditableAnnotation) _annotations.get(i);
			
			// Annotations whose geographic target the projection cannot plot keep their current
			// text location.
			if (projection.isPlotable(a.getGeoTargetLocation()))
			{
				a.setTextLocation(
					transform, 
					matrix.placeElement(
						a.getRequestedTextBounds(transform)));
			}
		}
		
		_container.repaint();
	}
	
	/**
	 * Performs relocation of all annotations back to their original locations.
	 */
	private void reclutterLabels()
	{
		if (_annotations.size() == 0)
		{
			return;
		}
		
		Projection projection = _container.getProjection();
		EditableAnnotation a;
		
		for (int i = 0; i < _annotations.size(); ++i)
		{
			a = (EditableAnnotation) _annotations.get(i);
			// Puts each label back on the projected position of its target, discarding any manual
			// or decluttered placement.
			a.setModelTextLocation(projection.forwardPoint(a.getGeoTargetLocation()));
		}
		
		_container.repaint();
	}
	
	/**
	 * Paints the annotation layer.
	 *  
	 *  @param	g		the Graphics2D context
	 *  @param	bounds	the bounds to be painted
	 */
	public void paint(Graphics2D g, Rectangle2D bounds)
	{
		ModelToPixelTransform transform = _container.getTransform();
		
		for (int i = 0; i < _annotations.size(); ++i)
		{
			((EditableAnnotation) _annotations.get(i)).paint(g, transform, bounds);
		}
		
		// Paint click handles for selected annotations.
		if (_selectedAnnotations.size() > 0 && _editingAnnotations.size() == 0)
		{
			for (int i = 0; i < _selectedAnnotations.size(); ++i)
			{
				((EditableAnnotation) _selectedAnnotations.get(i)).paintSelectionHandles(g, transform);
			}
		}
	}
	
	/**
	 * Returns an array of MapMouseModes enabled for interacting with this
	 * type of layer.
	 *
	 *  @return	an array of MapMouseMode instances
	 */
	public MapMouseMode[] getMouseModes()
	{
		return _mouseModes;
	}
	
	/**
	 * Returns the small editor UI component for the annotation layer.
	 *
	 *  @return	the small editor component for this layer
	 */
	public JComponent getSmallEditorComponent()
	{
		return _sourcePanel;
	}
	
	/**
	 * Returns the large editor UI component for the annotation layer.
	 *
	 *  @return	the large editor component for this layer
	 */
	public JComponent getLargeEditorComponent()
	{
		// Buttons on top, then a separator, then the text style panel.
		Box outer = new Box(BoxLayout.Y_AXIS);
		
		Box buttonPanel = new Box(BoxLayout.LINE_AXIS);
		buttonPanel.add(_declutterButton);
		buttonPanel.add(Box.createRigidArea(new Dimension(6, 0)));
		buttonPanel.add(_reclutterButton);
		buttonPanel.add(Box.createHorizontalGlue());
		
		outer.add(buttonPanel);
		outer.add(Box.createRigidArea(new Dimension(0, 6)));
		outer.add(ComponentUtils.createSeparator(SwingConstants.HORIZONTAL));
		outer.add(Box.createRigidArea(new Dimension(0, 6)));
		outer.add(_textStylePanel);
		outer.add(ComponentUtils.createVerticalSuperGlue());
		outer.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		
		return outer;
	}
	
	/**
	 * Tests whether a layer element is selected (overridden from LayerEditor).
	 */
	public boolean isElementSelected()
	{
		return false;
	}
	
	/**
	 * Returns the bounds of the selected annotation in
	 * pixel/model coordinates (overridden from LayerEditor).
	 */
	public Rectangle2D getSelectedElementBounds()
	{
		return GeometryUtils.EMPTY_RECT;
	}
	
	/**
	 * Returns a description of the currently selected element
	 * (overridden from LayerEditor).
	 *
	 *  @return	the description of the currently selected element
	 */
	public String getSelectedElementDescription()
	{
		return "";
	}
	
	/**
	 * Commits any unsaved changes to this layer.
	 */
	public void saveChanges()
	{
		_layer.setAnnotations(getAnnotationRecords());
	}
	
	/**
	 * Builds a record of each current annotation, in list order.
	 */
	private AnnotationRecord[] getAnnotationRecords()
	{
		AnnotationRecord[] array = new AnnotationRecord[_annotations.size()];
		for (int i = 0; i < _annotations.size(); ++i)
		{
			EditableAnnotation a = (EditableAnnotation) _annotations.get(i);
			TextStyle ts = a.getTextStyle();
			// Every annotation's style must carry a non-null textAlignment at this point.
			array[i] = new AnnotationRecord(
				a.getText(), 
				a.getGeoTargetLocation(),
				ts.textColor,
				ts.backgroundColor,
				ts.getFont(),
				ts.textAlignment.intValue(),
				a.getTextLocation());
		}
		return array;
	}
	
	/**
	 * Responds to button clicks.
	 *
	 *  @param	evt		the event being handled
	 */
	public void actionPerformed(ActionEvent evt)
	{
		if (evt.getSource() == _declutterButton)
		{
			declutterLabels();
		}
		else if (evt.getSource() == _reclutterButton)
		{
			reclutterLabels();
		}
	}
	
	/**
	 * Change event listener that updates the appearance of
	 * selected annotations when the text style editor panel
	 * values change.
	 *
	 *  @param	evt		the ChangeEvent
	 */
	public void stateChanged(ChangeEvent evt)
	{
		if (evt.getSource() == _textStylePanel)
		{
			TextStyle ts = _textStylePanel.getTextStyle();
			for (int i = 0; i < _selectedAnnotations.size(); ++i)
			{
				((EditableAnnotation) _selectedAnnotations.get(i)).setTextStyle(ts);
			}
			
			_container.repaint();
		}
	}
	
	/** 
	 * Deletes the selected annotations when Delete or Backspace is pressed.
	 */
	public void keyPressed(KeyEvent evt)
	{
		if ((evt.getKeyCode() == KeyEvent.VK_DELETE
				|| evt.getKeyCode() == KeyEvent.VK_BACK_SPACE)
			&& _selectedAnnotations.size() > 0)
		{
			int[] indices = new int[_selectedAnnotations.size()];
			EditableAnnotation[] annotations = new EditableAnnotation[_selectedAnnotations.size()];
			int i = 0;
			while (_selectedAnnotations.size() > 0)
			{
				// removeAnnotation also drops the annotation from the selection, so get(0) yields
				// the next one on each pass and the loop ends when the selection is empty.
				annotations[i] = (EditableAnnotation) _selectedAnnotations.get(0);
				// The index comes from the list as it stands after the previous removals;
				// AnnotationDeletionEdit depends on exactly this.
				indices[i] = _annotations.indexOf(annotations[i]);
				removeAnnotation(indices[i]);
				++i;
			}
			
			postEdit(new AnnotationDeletionEdit(indices, annotations));
		}
	}
	
	/** No-op. */
	public void keyReleased(KeyEvent evt) { }
	
	/** No-op. */
	public void keyTyped(KeyEvent evt) { }
	
	/** 
	 * Rebuilds the editable annotations when the projection type changes.
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		if (evt.getPropertyName().equals("projectionType"))
		{
			Projection projection = (Projection) evt.getNewValue();
			
			// Rebuilds from _sourceAnnotations. Once a projection has built the list (the old
			// projection is not null), the records are first taken from the list, as saveChanges
			// does, so the edits made since are kept. With a null projection the list is left empty.
			if (evt.getOldValue() != null)
			{
				_sourceAnnotations = getAnnotationRecords();
			}
			_annotations.clear();
			deselectAllAnnotations();
			if (projection != null)
			{
				for (int i = 0; i < _sourceAnnotations.length; ++i)
				{
					_annotations.add(
						new EditableAnnotation(
							_sourceAnnotations[i],
							projection.forwardPoint(_sourceAnnotations[i].getTargetLocation())));
				}
			}
		}
		
		// Forwarded for every property, including projectionType.
		super.propertyChange(evt);
	}
}
