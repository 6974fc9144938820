package edu.sydario.myworld.analysis.layer.interpolation;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.IntegerValueEditorPanel;
import edu.sydario.myworld.util.worker.Worker;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * Produces a user interface for inverse distance weighted interpolation.
 */
public final class InverseDistanceWeightedMethodPanel
    extends InterpolationMethodPanel
    implements ActionListener
{
    /**
     * Number of nearest neighbors used by default.
     */
    private static final transient int DEFAULT_NEAREST_NEIGHBORS = 10;

    /**
     * The radio button that indicates whether nearest neighbors interpolation
     * is being used.
     */
    private JRadioButton _nearestNeighborsButton;

    /**
     * The editor for the number of nearest neighbors.
     */
    private IntegerValueEditorPanel _neighborCountEditor;

    /**
     * Creates a inverse distance weighted method panel.
     */
    public InverseDistanceWeightedMethodPanel() {
        // Stacks the single row of controls vertically so subclasses or later additions can go
        // below it.
        super(BoxLayout.Y_AXIS);

        Box box = new Box(BoxLayout.LINE_AXIS);

        ButtonGroup group = new ButtonGroup();

        JRadioButton globalButton =
            new JRadioButton(I18n.getString("createlayer.interpolatedgrid.inversedistanceweighted.button.global"));
        // Both buttons share this listener, so the count editor's enabled state follows whichever
        // button becomes selected.
        globalButton.addActionListener(this);

        group.add(globalButton);

        // Nearest neighbors starts selected, so the count editor starts enabled and the group
        // always has a selection.
        _nearestNeighborsButton =
            new JRadioButton(I18n.getString("createlayer.interpolatedgrid.inversedistanceweighted.button.nearestneighbor"), true);

        _nearestNeighborsButton.addActionListener(this);
        group.add(_nearestNeighborsButton);

        // The upper bound is unrestricted because the worker caps the count at the number of
        // samples; any count at or above that gives the same result as global.
        _neighborCountEditor =
            new IntegerValueEditorPanel(DEFAULT_NEAREST_NEIGHBORS, 1, Integer.MAX_VALUE);

        box.add(globalButton);
        box.add(Box.createRigidArea(new Dimension(6, 0)));
        box.add(_nearestNeighborsButton);
        box.add(Box.createRigidArea(new Dimension(1, 0)));
        box.add(_neighborCountEditor);
        box.add(Box.createHorizontalGlue());
        add(box);
    }

    /**
     * Determines if the selected field is valid for inverse distance weighted
     * interpolation. Any field selection is valid.
     */
    public boolean isSelectionValid() {
        return true;
    }

    /**
     * Gets the titular description of this method.
     */
    public String getTitle() {
        return I18n.getString("createlayer.interpolatedgrid.inversedistanceweighted.title");
    }

    /**
     * Gets the short description of this method.
     */
    public String getDescription() {
        return I18n.getString("createlayer.interpolatedgrid.inversedistanceweighted.title");
    }

    /**
     * Gets the inverse distance weighted worker based on the current panel
     * settings.
     */
    public Worker getWorker(SelectionSource source,
                            InterpolationMethodWorker.Sample[] samples,
                            FieldInformation field,
                            String name,
                            String description,
                            GridDimensions dimensions)
    {
        // -1 tells the worker to weight every sample. The editor value is read only when nearest
        // neighbors is selected, even though the editor still holds a number in global mode.
        return new InverseDistanceWeightedMethodWorker(
            source, samples, field, name, description, dimensions,
            (_nearestNeighborsButton.isSelected()) ? _neighborCountEditor.getValue() : -1);
    }

    /**
     * Called when the "Global"/"Nearest neighbor" radio buttons have
     * changed state.
     *
     * @param event the event describing the state change.
     */
    public void actionPerformed(ActionEvent event) {
        // Only greys out the editor; getWorker decides by the button state, not by this flag.
        _neighborCountEditor.setEnabled(_nearestNeighborsButton.isSelected());
    }
}
