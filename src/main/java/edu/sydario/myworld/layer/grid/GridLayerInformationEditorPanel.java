package edu.sydario.myworld.layer.grid;

import edu.sydario.myworld.gui.DatabaseLayerInformationEditorPanel;
import edu.sydario.myworld.gui.GridDimensionsEditorPanel;
import edu.sydario.myworld.projection.gui.ProjectionPanel;
import edu.sydario.myworld.util.I18n;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

/**
 * An information editor panel for a grid layer.
 */
public final class GridLayerInformationEditorPanel
  extends DatabaseLayerInformationEditorPanel
{

  // =========================================================================
  // CONSTRUCTORS
  // =========================================================================
  
  /**
   * Creates a new grid layer information editor panel.
   *
   * @param view The layer view to edit.
   */
  public GridLayerInformationEditorPanel(GridLayerView view)
  {
    super(view);
    // The setters called in saveChanges belong to GridLayerImpl, so the layer is held under that
    // type.
    _layer = (GridLayerImpl)view.getGridLayer();
    
    // Both editors start from the layer's current values, so needsSaving stays false until the
    // user changes something.
    _dimensionsEditor = new GridDimensionsEditorPanel(_layer.getDimensions());
    _dimensionsEditor.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
    
    _projectionPanel = new ProjectionPanel(_layer.getContentProjection(), false);
    _projectionPanel.setTabPlacement(SwingConstants.LEFT);
    _projectionPanel.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
    
    // Register the tabs.
    addTab(I18n.getString("layer.grid.editor.label.dimensions"), _dimensionsEditor);
    addTab(I18n.getString("layer.grid.editor.label.projection"), _projectionPanel);
  }
  
  
  // =========================================================================
  // PUBLIC METHODS
  // =========================================================================
  
 /**
  * Returns true iff any of the edited information differs from the layer.
  *
  * @return True iff there are unsaved changes.
  */
  public boolean needsSaving()
  {
    // A change in the base class's information is enough, so the grid checks are skipped.
    if (super.needsSaving()) {
      return true;
    } else {
      // Projections are compared ignoring their names, so a name-only difference does not count as
      // unsaved.
      return !_dimensionsEditor.getValue().equals(_layer.getDimensions()) ||
             !_projectionPanel.getProjection().equalsIgnoreName(_layer.getContentProjection());
    }
  }

 /**
  * Causes the edited information to be written to the layer.
  */
  public void saveChanges()
  {
    // Base information is written first, then dimensions, then projection.
    super.saveChanges();
    
    // Save the dimensions.
    if (!_dimensionsEditor.getValue().equals(_layer.getDimensions())) {
      // A setter is called only when its value differs, so an unchanged field leaves the layer
      // untouched.
      _layer.setDimensions(_dimensionsEditor.getValue());
    }
    
    // Save the projection.
    if (!_projectionPanel.getProjection().equalsIgnoreName(_layer.getContentProjection())) {
      // The same name-ignoring test as needsSaving, so a name-only difference is never written.
      _layer.setProjection(_projectionPanel.getProjection());
    }
  }

  
  // =========================================================================
  // LOCAL FIELDS
  // =========================================================================
  
  /**
   * The layer being edited.
   */
  private GridLayerImpl _layer;
  
  /**
   * The dimensions editor.
   */
  private GridDimensionsEditorPanel _dimensionsEditor;
  
  /**
   * The projection display and editor panel.
   */
  private ProjectionPanel _projectionPanel;
  
}
