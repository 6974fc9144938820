/*
 * Edits how a static image layer is placed: a tab of transform editors, both started from the
 * generator's current transform, and a tab for the generator's projection. needsSaving compares
 * what is being edited with the generator's values. saveChanges writes them back to the generator.
 * Both steps first run the superclass logic. Both read the transform only from the transform tab
 * that is currently selected.
 */
package edu.sydario.myworld.layer.image;

import edu.sydario.myworld.gui.LayerInformationEditorPanel;
import edu.sydario.myworld.layer.Layer;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.gui.ProjectionPanel;
import edu.sydario.myworld.util.I18n;

import java.awt.geom.AffineTransform;

import javax.swing.BorderFactory;
import javax.swing.JTabbedPane;

public final class StaticImageInformationEditorPanel
    extends LayerInformationEditorPanel
{
    
    private Layer _layer;
    private StaticImageGenerator _generator;
    private JTabbedPane _transformPane;
    private ProjectionPanel _projectionPanel;
    
    /**
     * The layer is kept only so its name can be put into the projection name in needsSaving and
     * saveChanges.
     */
    public StaticImageInformationEditorPanel(LayerView layerView,
                                             StaticImageGenerator generator,
                                             boolean editable) {
        super(layerView, editable);
        _layer = layerView.getLayer();
        _generator = generator;
        // The basic and matrix tabs each get the same starting transform, and each edits it on its
        // own; only the selected tab counts later.
        _transformPane = new JTabbedPane();
        _transformPane.add(new BasicTransformEditorPanel(_generator.getTransform()),
                           I18n.getString("layer.image.transform.basic"));
        _transformPane.add(new MatrixTransformEditorPanel(_generator.getTransform()),
                           I18n.getString("layer.image.transform.matrix"));
        _transformPane.setTabPlacement(JTabbedPane.LEFT);

        _projectionPanel = new ProjectionPanel(_generator.getProjection(), false);
        _projectionPanel.setTabPlacement(JTabbedPane.LEFT);
        _projectionPanel.setBorder(BorderFactory.createEmptyBorder(6,6,6,6));

        addTab(I18n.getString("layer.image.transform"), _transformPane);
        addTab(I18n.getString("layer.image.projection"), _projectionPanel);
    }

    /**
     * Returns true as soon as the superclass reports changes, so the projection and transform are
     * only compared when its own fields are unchanged.
     */
    public boolean needsSaving() {
        if(super.needsSaving()) {
            return true;
        }
        else {
            Projection projection = _projectionPanel.getProjection();
            // Gives the edited projection the same name saveChanges would give it before
            // comparing, so the comparison matches what would be saved; this renames the panel's
            // projection object as a side effect.
            projection.setName(I18n.getString("layer.contentprojection.name", _layer.getName()));
            if(!projection.equals(_generator.getProjection())) {
                return true;
            }
            else if(!((TransformEditorPanel)_transformPane.getSelectedComponent()).getTransform().equals(_generator.getTransform())) {
                return true;
            }
            else {
                return false;
            }
        }
    }
    
    /**
     * The projection is renamed after the layer and then handed to the generator, followed by the
     * transform from whichever tab is selected at the time of saving.
     */
    public void saveChanges() {
        super.saveChanges();
        Projection projection = _projectionPanel.getProjection();
        projection.setName(I18n.getString("layer.contentprojection.name", _layer.getName()));
        _generator.setProjection(projection);
        AffineTransform transform = ((TransformEditorPanel)_transformPane.getSelectedComponent()).getTransform();
        _generator.setTransform(transform);
    }
}
