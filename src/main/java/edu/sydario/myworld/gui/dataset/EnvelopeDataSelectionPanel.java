/*
 * Tab for limiting a collection to a region, either by editing a latitude/longitude bounding box
 * or by taking the envelope of the selected features of a feature database layer in the map. Two
 * radio buttons in one group choose the mode and enable the matching controls. Every mode or
 * container change fires _changeSupport so the owning panel rechecks isComplete. Range-editor
 * edits are written straight into the shared _extents rectangle, which getEnvelope wraps in
 * bounding-box mode. Changes to the container list turn the containment mode on or off depending
 * on whether any candidate remains.
 */
package edu.sydario.myworld.gui.dataset;

import edu.sydario.myworld.geom.Envelope;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.geom.LatLonRectEnvelope;
import edu.sydario.myworld.geom.MapFeature;
import edu.sydario.myworld.geom.MapFeatureEnvelope;
import edu.sydario.myworld.gui.LayerComboBoxModel;
import edu.sydario.myworld.layer.FeatureDatabaseLayer;
import edu.sydario.myworld.layer.LayerContainer;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.ListFilter;
import edu.sydario.myworld.util.gui.BoundedDoubleRangeEditorPanel;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.unit.AngularUnit;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class EnvelopeDataSelectionPanel extends DataSelectionPanel
    implements ActionListener, ChangeListener, ListDataListener
{
    private JRadioButton _byBoundingBoxButton;
    private BoundedDoubleRangeEditorPanel _latRangeEditor;
    private BoundedDoubleRangeEditorPanel _lonRangeEditor;
    /**
     * Edited in place by stateChanged, so getEnvelope always wraps the latest editor values.
     */
    private LatLonRect _extents;

    private JRadioButton _byContainmentButton;
    private JLabel _containerLabel;
    /**
     * Its items are SelectionSource objects; the item stays null until the user picks one, and
     * while it is null containment mode is incomplete.
     */
    private JComboBox _containerMenu;


    
    public EnvelopeDataSelectionPanel(LatLonRect extents, LayerContainer container)
    {
        _extents = extents; // not copied
        ButtonGroup bbGroup = new ButtonGroup();

        /* instructions */
        Box instructionsBox = new Box(BoxLayout.LINE_AXIS);
        instructionsBox.add(new JLabel(I18n.getString("collection.select.envelope.label.instructions")));
        instructionsBox.add(Box.createHorizontalGlue());


        /* by bounding box */
        Box bbBox = new Box(BoxLayout.LINE_AXIS);
        Box bbCol = new Box(BoxLayout.Y_AXIS);
        {
            Box row = new Box(BoxLayout.LINE_AXIS);
            _byBoundingBoxButton = new JRadioButton(I18n.getString(
                    "collection.select.envelope.button.bounds"), true);
            bbGroup.add(_byBoundingBoxButton);
            _byBoundingBoxButton.addActionListener(this);
            row.add(_byBoundingBoxButton);
            row.add(Box.createHorizontalGlue());
            bbCol.add(row);
        }
        bbCol.add(Box.createRigidArea(new Dimension(0, 4)));
        {
            Box row = new Box(BoxLayout.LINE_AXIS);
            _lonRangeEditor = new BoundedDoubleRangeEditorPanel();
            _lonRangeEditor.setOrder(0);
            _lonRangeEditor.setMinimum(-180.0);
            // Longitude accepts -180 to 360, while latitude below is held to -90 to 90.
            _lonRangeEditor.setMaximum(360.0);
            // Both editors start from the incoming extents, read in degrees.
            _lonRangeEditor.setValue1(_extents.getLeft(AngularUnit.DEGREE));
            _lonRangeEditor.setValue2(_extents.getRight(AngularUnit.DEGREE));
            _lonRangeEditor.setPreValue1Label(I18n.getString(
                "collection.select.envelope.label.left"));
            _lonRangeEditor.setPostValue1Label("\u00b0");
            _lonRangeEditor.setPreValue2Label(I18n.getString(
                "collection.select.envelope.label.right"));
            _lonRangeEditor.setPostValue2Label("\u00b0");
            // Each edit reaches stateChanged, which rewrites _extents.
            _lonRangeEditor.addChangeListener(this);
            row.add(Box.createRigidArea(new Dimension(24, 0)));
            row.add(_lonRangeEditor);
            row.add(Box.createHorizontalGlue());
            bbCol.add(row);
        }
        bbCol.add(Box.createRigidArea(new Dimension(0, 4)));
        {
            Box row = new Box(BoxLayout.LINE_AXIS);
            _latRangeEditor = new BoundedDoubleRangeEditorPanel();
            _latRangeEditor.setOrder(1);
            _latRangeEditor.setMinimum(-90.0);
            _latRangeEditor.setMaximum(90.0);
            _latRangeEditor.setValue1(_extents.getBottom(AngularUnit.DEGREE));
            _latRangeEditor.setValue2(_extents.getTop(AngularUnit.DEGREE));
            _latRangeEditor.setPreValue1Label(I18n.getString(
                "collection.select.envelope.label.bottom"));
            _latRangeEditor.setPostValue1Label("\u00b0");
            _latRangeEditor.setPreValue2Label(I18n.getString(
                "collection.select.envelope.label.top"));
            _latRangeEditor.setPostValue2Label("\u00b0");
            _latRangeEditor.addChangeListener(this);
            row.add(Box.createRigidArea(new Dimension(24, 0)));
            row.add(_latRangeEditor);
            row.add(Box.createHorizontalGlue());
            bbCol.add(row);
        }
        bbBox.add(Box.createRigidArea(new Dimension(12, 0)));
        bbBox.add(bbCol);
        bbBox.add(Box.createHorizontalGlue());

        /* by containment */
        Box containmentBox = new Box(BoxLayout.LINE_AXIS);
        Box containmentCol = new Box(BoxLayout.Y_AXIS);
        {
            Box row = new Box(BoxLayout.LINE_AXIS);
            _byContainmentButton = new JRadioButton(I18n.getString(
                    "collection.select.envelope.button.containment"), false);
            bbGroup.add(_byContainmentButton);
            _byContainmentButton.addActionListener(this);
            row.add(_byContainmentButton);
            row.add(Box.createHorizontalGlue());
            containmentCol.add(row);
        }
        containmentCol.add(Box.createRigidArea(new Dimension(0, 4)));
        LayerComboBoxModel model;
        {
            Box row = new Box(BoxLayout.LINE_AXIS);
            _containerLabel = new JLabel(I18n.getString(
                    "collection.select.envelope.label.container"));

            model = new LayerComboBoxModel(container);
            model.setIncludeSelections(true);
            // only selections of feature database layers can serve as containers
            model.setFilter(new ListFilter() {
                public boolean accept(Object o) {
                    // getEnvelope casts the selected item to SelectionSource and its layer to
                    // FeatureDatabaseLayer, and relies on this filter for both casts.
                    return (o instanceof SelectionSource &&
                            ((SelectionSource) o).getLayer() instanceof FeatureDatabaseLayer);
                }
            });
            // List changes reach contentsChanged, which keeps the containment button's enabled
            // state in line with the list size.
            model.addListDataListener(this);
            _containerMenu = new MyJComboBox(model);
            _containerMenu.setRenderer(new LayerComboBoxModel.Renderer());
            // Starting with no selection keeps containment incomplete until the user chooses a
            // container.
            _containerMenu.setSelectedItem(null);
            _containerMenu.addActionListener(this);
            _containerLabel.setLabelFor(_containerMenu);
            row.add(Box.createRigidArea(new Dimension(24, 0)));
            row.add(_containerLabel);
            row.add(Box.createRigidArea(new Dimension(6, 0)));
            row.add(_containerMenu);
            row.add(Box.createHorizontalGlue());
            containmentCol.add(row);
        }
        containmentBox.add(Box.createRigidArea(new Dimension(12, 0)));
        containmentBox.add(containmentCol);
        containmentBox.add(Box.createHorizontalGlue());


        add(instructionsBox);
        add(Box.createRigidArea(new Dimension(0, 6)));
        add(bbBox);
        add(Box.createRigidArea(new Dimension(0, 6)));
        add(containmentBox);
        add(ComponentUtils.createVerticalSuperGlue());

        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        // The containment controls start disabled to match the preselected bounding-box mode. The
        // containment button itself is enabled only if the filtered model has at least one entry.
        _containerMenu.setEnabled(false);
        _containerLabel.setEnabled(false);
        _byContainmentButton.setEnabled(model.getSize() > 0);
    }



    /* GET ENVELOPE */


    public Envelope getEnvelope()
    {
        // In bounding-box mode, the current _extents is wrapped. In containment mode, each
        // selected record index is turned into a MapFeature of that layer, so records {3, 7} give
        // the features of records 3 and 7 inside one MapFeatureEnvelope. Null comes back only if
        // neither button is selected.
        if (_byBoundingBoxButton.isSelected()) {
            return new LatLonRectEnvelope(_extents);
        }
        else if (_byContainmentButton.isSelected()) {
            // Needs a chosen container; isComplete reports false while none is chosen.
            SelectionSource ss = (SelectionSource) _containerMenu.getSelectedItem();
            FeatureDatabaseLayer layer = (FeatureDatabaseLayer) ss.getLayer();
            IntegerCollection selected = ss.getRecords();
            MapFeature[] features = new MapFeature[selected.size()];
            for (int i = 0; i < selected.size(); i++) {
                features[i] = layer.getMapFeature(selected.get(i));
            }
            return new MapFeatureEnvelope(features);
        }
        return null;
    }



    /* READY? */


    public boolean isComplete()
    {
        // Bounding-box mode is always ready, while containment mode needs a chosen container.
        if (_byBoundingBoxButton.isSelected()) {
            return true;
        }
        else if (_byContainmentButton.isSelected()) {
            return (_containerMenu.getSelectedItem() != null);
        }
        return true;
    }




    /*  ACTION PERFORMED */


    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == _byBoundingBoxButton ||
            e.getSource() == _byContainmentButton)
        {
            // Enables the editors of the active mode and disables the other's. The fired change
            // lets the owner re-evaluate Open, since switching modes can change isComplete.
            _latRangeEditor.setEnabled(_byBoundingBoxButton.isSelected());
            _lonRangeEditor.setEnabled(_byBoundingBoxButton.isSelected());
            _containerMenu.setEnabled(_byContainmentButton.isSelected());
            _containerLabel.setEnabled(_byContainmentButton.isSelected());
            _changeSupport.fireChange();
        }
        else if (e.getSource() == _containerMenu) {
            // Picking or clearing a container can change isComplete.
            _changeSupport.fireChange();
        }
    }



    /* CHANGE PERFORMED */


    public void stateChanged(ChangeEvent e)
    {
        if (e.getSource() == _latRangeEditor) {
            // The arguments to setRect go in the order bottom, left, height, width, as the getters
            // passed show; only the latitude parts change. For example, editor values -10 and 30
            // give bottom -10 and height 40.
            _extents.setRect(
                _latRangeEditor.getValue1(),
                _extents.getLeft(AngularUnit.DEGREE),
                _latRangeEditor.getValue2() - _latRangeEditor.getValue1(),
                _extents.getWidth(AngularUnit.DEGREE),
                AngularUnit.DEGREE
            );
        }
        else if (e.getSource() == _lonRangeEditor) {
            double width;
            // A left value below the right one gives a plain difference: 10 to 50 is 40. Otherwise
            // the width runs across ±180: 170 to -170 gives (180−170)+(180−170) = 20. Equal values
            // such as 0 and 0 give 360, which the cap below cuts to 359.99.
            if (_lonRangeEditor.getValue1() < _lonRangeEditor.getValue2()) {
                width = _lonRangeEditor.getValue2() - _lonRangeEditor.getValue1();
            } else {
                // the range wraps around the antimeridian
                width = (180 - _lonRangeEditor.getValue1()) + (180 + _lonRangeEditor.getValue2());
            }
            _extents.setRect(
                _extents.getBottom(AngularUnit.DEGREE),
                _lonRangeEditor.getValue1(),
                _extents.getHeight(AngularUnit.DEGREE),
                Math.min(width, 359.99),
                AngularUnit.DEGREE
            );
        }
    }

    
    
    
    
    /* CONTENTS CHANGED */
    
    
    public void contentsChanged(ListDataEvent e)
    {
        // Containment is enabled only while the filtered list has entries. If the containment mode
        // is active when the list empties, doClick switches to bounding-box mode and runs
        // actionPerformed to re-enable the editors.
        _byContainmentButton.setEnabled(((ListModel) e.getSource()).getSize() > 0);
        if (_byContainmentButton.isSelected() && !_byContainmentButton.isEnabled()) {
            _byBoundingBoxButton.doClick();
        }
        // Fires even when nothing was switched, because the chosen container may have changed or
        // vanished.
        _changeSupport.fireChange();
    }


    /**
     * Only contentsChanged updates the containment button; additions and removals reported as
     * interval events leave it as it is.
     */
    public void intervalAdded(ListDataEvent e)
    {
    }
    
    
    public void intervalRemoved(ListDataEvent e)
    {
    }


}
