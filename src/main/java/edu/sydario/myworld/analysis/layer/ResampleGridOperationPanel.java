/*
 * Builds the settings form for resampling a grid layer onto a new grid. A read-only titled box
 * shows the layer's current extents, cell counts and cell sizes. Beside it, a
 * GridDimensionsEditorPanel seeded with those same dimensions collects the new ones. When the
 * operation runs, getWorker hands the layer, the chosen name, the result description and the
 * editor's value to a ResampleGridWorker, which produces the resampled layer.
 */
package edu.sydario.myworld.analysis.layer;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.gui.GridDimensionsEditorPanel;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.worker.Worker;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.UIManager;

public class ResampleGridOperationPanel extends AnalysisOperationPanel
        implements ActionListener
{

  /**
   * The grid being resampled. It supplies the existing dimensions and unit symbols shown here and
   * the argument of each description, and it is passed unchanged to the worker.
   */
  private final GridLayer _layer;
  /**
   * Holds the user's target dimensions. getWorker reads its value and copySettings moves it
   * between panels, so both depend on it having been created in the constructor.
   */
  private GridDimensionsEditorPanel _dimensionsEditor;

  // ========================================================================
  // CONSTRUCTOR

  public ResampleGridOperationPanel (final GridLayer layer)
  {
    // Lays out the existing-dimensions box and the editor side by side, left to right.
    super(BoxLayout.LINE_AXIS);

    _layer = layer;

    // Read once: the labels below are fixed text built from these values, so they do not follow
    // later changes to the layer.
    GridDimensions dimensions = layer.getDimensions();

    Box existingDimensionsBox = new Box(BoxLayout.Y_AXIS);

    Box xBox = new Box(BoxLayout.LINE_AXIS);
    JLabel xminValueLabel = new JLabel(I18n.format(dimensions.getLeftX()));
    // Numeric values are drawn in the look-and-feel's text-field font, unlike the caption labels
    // around them.
    xminValueLabel.setFont(UIManager.getFont("TextField.font"));
    JLabel xmaxValueLabel = new JLabel(I18n.format(dimensions.getRightX()));
    xmaxValueLabel.setFont(UIManager.getFont("TextField.font"));
    // Each row has the xmin caption, value and unit symbol, then a 12-pixel gap, then the same
    // three for xmax. The trailing glue keeps the row left-aligned when the box is wider.
    xBox.add(new JLabel(I18n.getString("createlayer.resamplegrid.label.xmin")));
    xBox.add(Box.createRigidArea(new Dimension(6, 0)));
    xBox.add(xminValueLabel);
    xBox.add(Box.createRigidArea(new Dimension(6, 0)));
    xBox.add(new JLabel(_layer.getDimensionUnits().getSymbol()));
    xBox.add(Box.createRigidArea(new Dimension(12, 0)));
    xBox.add(new JLabel(I18n.getString("createlayer.resamplegrid.label.xmax")));
    xBox.add(Box.createRigidArea(new Dimension(6, 0)));
    xBox.add(xmaxValueLabel);
    xBox.add(Box.createRigidArea(new Dimension(6, 0)));
    xBox.add(new JLabel(_layer.getDimensionUnits().getSymbol()));
    xBox.add(Box.createHorizontalGlue());

    Box yBox = new Box(BoxLayout.LINE_AXIS);
    JLabel ymaxValueLabel = new JLabel(I18n.format(dimensions.getTopY()));
    ymaxValueLabel.setFont(UIManager.getFont("TextField.font"));
    JLabel yminValueLabel = new JLabel(I18n.format(dimensions.getBottomY()));
    yminValueLabel.setFont(UIManager.getFont("TextField.font"));
    // The y row lists the bottom edge (ymin) before the top (ymax), matching the x row's
    // min-then-max order.
    yBox.add(new JLabel(I18n.getString("createlayer.resamplegrid.label.ymin")));
    yBox.add(Box.createRigidArea(new Dimension(6, 0)));
    yBox.add(yminValueLabel);
    yBox.add(Box.createRigidArea(new Dimension(6, 0)));
    yBox.add(new JLabel(_layer.getDimensionUnits().getSymbol()));
    yBox.add(Box.createRigidArea(new Dimension(12, 0)));
    yBox.add(new JLabel(I18n.getString("createlayer.resamplegrid.label.ymax")));
    yBox.add(Box.createRigidArea(new Dimension(6, 0)));
    yBox.add(ymaxValueLabel);
    yBox.add(Box.createRigidArea(new Dimension(6, 0)));
    yBox.add(new JLabel(_layer.getDimensionUnits().getSymbol()));
    yBox.add(Box.createHorizontalGlue());

    Box countBox = new Box(BoxLayout.LINE_AXIS);
    JLabel rowCountValueLabel = new JLabel(
            I18n.format(dimensions.getRowCount()));
    rowCountValueLabel.setFont(UIManager.getFont("TextField.font"));
    JLabel columnCountValueLabel = new JLabel(
            I18n.format(dimensions.getColumnCount()));
    columnCountValueLabel.setFont(UIManager.getFont("TextField.font"));
    // In the count row each value comes before its caption word (rows, then columns), unlike the
    // coordinate rows.
    countBox.add(new JLabel(I18n.getString("createlayer.resamplegrid.label.cellcount")));
    countBox.add(Box.createRigidArea(new Dimension(6, 0)));
    countBox.add(rowCountValueLabel);
    countBox.add(Box.createRigidArea(new Dimension(6, 0)));
    countBox.add(new JLabel(I18n.getString("createlayer.resamplegrid.label.rowcount")));
    countBox.add(Box.createRigidArea(new Dimension(12, 0)));
    countBox.add(columnCountValueLabel);
    countBox.add(Box.createRigidArea(new Dimension(6, 0)));
    countBox.add(new JLabel(I18n.getString("createlayer.resamplegrid.label.columncount")));
    countBox.add(Box.createHorizontalGlue());

    Box sizeBox = new Box(BoxLayout.LINE_AXIS);
    JLabel cellHeightValueLabel = new JLabel(
            I18n.format(dimensions.getCellHeight()));
    cellHeightValueLabel.setFont(UIManager.getFont("TextField.font"));
    JLabel cellWidthValueLabel = new JLabel(
            I18n.format(dimensions.getCellWidth()));
    cellWidthValueLabel.setFont(UIManager.getFont("TextField.font"));
    sizeBox.add(new JLabel(I18n.getString("createlayer.resamplegrid.label.cellsize")));
    sizeBox.add(Box.createRigidArea(new Dimension(6, 0)));
    sizeBox.add(cellHeightValueLabel);
    // Only a 1-pixel gap here, because the localized caption that follows carries the units
    // itself, formatted from the layer's dimension units.
    sizeBox.add(Box.createRigidArea(new Dimension(1, 0)));
    sizeBox.add(new JLabel(I18n.getString(
            "createlayer.resamplegrid.label.cellheight", _layer
            .getDimensionUnits())));
    sizeBox.add(Box.createRigidArea(new Dimension(12, 0)));
    sizeBox.add(cellWidthValueLabel);
    sizeBox.add(Box.createRigidArea(new Dimension(1, 0)));
    sizeBox.add(new JLabel(I18n.getString(
            "createlayer.resamplegrid.label.cellwidth", _layer
            .getDimensionUnits())));
    sizeBox.add(Box.createHorizontalGlue());

    existingDimensionsBox.add(xBox);
    existingDimensionsBox.add(Box.createRigidArea(new Dimension(0, 6)));
    existingDimensionsBox.add(yBox);
    existingDimensionsBox.add(Box.createRigidArea(new Dimension(0, 6)));
    existingDimensionsBox.add(countBox);
    existingDimensionsBox.add(Box.createRigidArea(new Dimension(0, 6)));
    existingDimensionsBox.add(sizeBox);

    // Etched outline with 6-pixel inner padding under a localized title. The editor below gets the
    // identical border so the two boxes match.
    existingDimensionsBox.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createCompoundBorder(BorderFactory
            .createEtchedBorder(), BorderFactory.createEmptyBorder(6, 6, 6, 6)),
            I18n.getString("createlayer.resamplegrid.label.existingdimensions")));
    // Seeding the editor with the current dimensions means that, untouched, the requested grid has
    // the same shape as the source.
    _dimensionsEditor = new GridDimensionsEditorPanel(dimensions);
    _dimensionsEditor.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createCompoundBorder(BorderFactory
            .createEtchedBorder(), BorderFactory.createEmptyBorder(6, 6, 6, 6)),
            I18n.getString("createlayer.resamplegrid.label.newdimensions")));

    add(existingDimensionsBox);
    add(Box.createRigidArea(new Dimension(6, 0)));
    add(_dimensionsEditor);
    add(Box.createHorizontalGlue());
  }

  // ========================================================================
  // IMPLEMENTATION

  public boolean alwaysUseDefaultName()
  {
    return false;
  }

  public boolean isSelectOperation()
  {
    return false;
  }

  public boolean isSelectionValid()
  {
    // Reports valid whatever the editor holds; unlike interpolation, there is no field or method
    // that must be chosen.
    return true;
  }

  public String getActionDescription()
  {
    return I18n.getString("createlayer.resamplegrid.actiondescription", _layer);
  }

  public String getResultDescription()
  {
    return I18n.getString("createlayer.resamplegrid.resultdescription", _layer);
  }

  public String getShortResultDescription()
  {
    return I18n.getString("createlayer.resamplegrid.shortresultdescription",
            _layer);
  }

  public Worker getWorker(String name, boolean useDefaultName)
  {
    // The name is passed through as given, and the result description becomes the new layer's
    // metadata text; useDefaultName is not consulted.
    return new ResampleGridWorker(_layer, name, getResultDescription(),
            _dimensionsEditor.getValue());
  }

  public void copySettings(AnalysisOperationPanel sourcePanel)
  {
    // The cast requires sourcePanel to be another ResampleGridOperationPanel; any other panel type
    // throws ClassCastException. Only the target dimensions are copied, not the source layer.
    final ResampleGridOperationPanel panel = (ResampleGridOperationPanel) sourcePanel;
    _dimensionsEditor.setValue(panel._dimensionsEditor.getValue());
  }

  // ========================================================================
  // EVENT HANDLING

  public void actionPerformed(ActionEvent evt)
  {
    // Any action event, whatever its source, is turned into this panel's change notification.
    fireChange();
  }
}
