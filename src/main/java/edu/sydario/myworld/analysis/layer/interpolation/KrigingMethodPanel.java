package edu.sydario.myworld.analysis.layer.interpolation;

import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.IntegerValueEditorPanel;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.math.LevenbergMarquardt;
import edu.sydario.myworld.util.worker.Worker;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Produces a user interface for ordinary kriging interpolation.
 */
public final class KrigingMethodPanel
    extends InterpolationMethodPanel
{
    /**
     * Default number of samples to collect for variogram calculation.
     */
    private static final transient int DEFAULT_SAMPLE_SIZE = 500;

    /**
     * Number of nearest neighbors used by default.
     */
    private static final transient int DEFAULT_NEAREST_NEIGHBORS = 10;

    /**
     * String representing automatic variogram function selection.
     */
    private static final transient String AUTO_SELECT_FUNCTION =
        I18n.getString("createlayer.interpolatedgrid.kriging.menu.function.item.auto");

    /**
     * The number of samples to collect for variogram calculation. The number
     * is restricted to at most 10000.
     */
    private IntegerValueEditorPanel _sampleCountEditor =
        new IntegerValueEditorPanel(DEFAULT_SAMPLE_SIZE, 1, 10000);

    /**
     * The number of nearest neighbors used to estimate each interpolated
     * value.
     */
    private IntegerValueEditorPanel _neighborCountEditor;

    /**
     * The GUI control used to select the variogram model function.
     */
    private JComboBox _functionMenu;

    /**
     * Creates a kriging method panel.
     */
    public KrigingMethodPanel()
    {
        super(BoxLayout.Y_AXIS);

        // Sample size runs from 1 to 10000. The worker pairs every sampled point with every
        // earlier one, so n points give n*(n-1)/2 pairs; 10000 gives 49,995,000.
        _sampleCountEditor.getLeftLabel().setText(
            I18n.getString("createlayer.interpolatedgrid.kriging.field.samplesize"));
        // Glue keeps the label and field packed to the left as the panel widens.
        _sampleCountEditor.add(Box.createHorizontalGlue());

        // The worker builds and solves an (n+1) by (n+1) system for every grid cell, so this cap
        // bounds per-cell work; 20 gives a 21 by 21 matrix.
        _neighborCountEditor =
            new IntegerValueEditorPanel(DEFAULT_NEAREST_NEIGHBORS, 1, 20);
        _neighborCountEditor.getLeftLabel().setText(
            I18n.getString("createlayer.interpolatedgrid.kriging.field.nearestneighbor"));
        _neighborCountEditor.add(Box.createHorizontalGlue());


        Box functionBox = new Box(BoxLayout.LINE_AXIS);

        JLabel functionLabel =
            new JLabel(I18n.getString("createlayer.interpolatedgrid.kriging.menu.function"));

        // build the list of available variogram functions. the automatic
        // selection is listed first, which makes it the default.

        Object[] functions =
            new Object[] {
                AUTO_SELECT_FUNCTION,
                KrigingMethodWorker.EXPONENTIAL,
                KrigingMethodWorker.GAUSSIAN,
                KrigingMethodWorker.SPHERICAL
            };

        // The items are the worker's function objects themselves, and their toString supplies the
        // text shown in the menu.
        _functionMenu = new MyJComboBox(functions);
        functionLabel.setLabelFor(_functionMenu);
        functionBox.add(functionLabel);
        functionBox.add(Box.createRigidArea(new Dimension(6, 0)));
        functionBox.add(_functionMenu);
        functionBox.add(Box.createHorizontalGlue());

        add(_sampleCountEditor);
        add(Box.createRigidArea(new Dimension(0, 6)));
        add(_neighborCountEditor);
        add(Box.createRigidArea(new Dimension(0, 6)));
        add(functionBox);
    }

    /**
    * Determines if the selected field is valid for kriging
     * interpolation. Any field selection is valid.
     */
    public boolean isSelectionValid() {
        return true;
    }

    /**
     * Gets the titular description of this method.
     */
    public String getTitle() {
        return I18n.getString("createlayer.interpolatedgrid.kriging.title");
    }

    /**
     * Gets the short description of this method.
     */
    public String getDescription() {
        return I18n.getString("createlayer.interpolatedgrid.kriging.title");
    }

    /**
     * Gets the kriging worker based on the current panel settings.
     */
    public Worker getWorker(SelectionSource source,
                            InterpolationMethodWorker.Sample[] samples,
                            FieldInformation field,
                            String name,
                            String description,
                            GridDimensions dimensions)
    {
        // Returns the exact object placed in the menu, which the reference comparison below relies
        // on.
        Object selectedFunction = _functionMenu.getSelectedItem();

        LevenbergMarquardt.Function function;
        // Compared by reference, not equals, so the first menu item must stay this same constant
        // instance.
        if (selectedFunction == AUTO_SELECT_FUNCTION) {
            // null makes the worker fit all three models and keep the one with the smallest
            // chi-square.
            function = null;
        }
        else {
            // Every other item is one of the worker's model constants, so this cast holds only
            // while the menu lists nothing else.
            function = (LevenbergMarquardt.Function)selectedFunction;
        }

        return new KrigingMethodWorker(source,
                                       samples,
                                       field,
                                       name,
                                       description,
                                       dimensions,
                                       _sampleCountEditor.getValue(),
                                       _neighborCountEditor.getValue(),
                                       function);
    }

}
