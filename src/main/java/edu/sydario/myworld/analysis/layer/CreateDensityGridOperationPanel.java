/*
 * Gathers the settings for a density grid built from a point selection: a grid editor seeded from
 * the selection's extents, and a choice between summing and averaging. The grid editor works in
 * the worker's angular units. The description methods and getWorker read the live widget state on
 * each call, so they match what the user sees. Each radio click fires a change so that listeners
 * can refresh.
 */
package edu.sydario.myworld.analysis.layer;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.geom.GridDimensions;
import edu.sydario.myworld.geom.LatLonRect;
import edu.sydario.myworld.gui.LatLonGridDimensionsEditorPanel;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.worker.Worker;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class CreateDensityGridOperationPanel extends AnalysisOperationPanel
   implements ActionListener
{
   // Default parameters for the density grid
   private static final transient int DEFAULT_ROW_COUNT = 10;
   /**
    * These counts divide the selection's extents into a starting 10 by 10 grid.
    */
   private static final transient int DEFAULT_COLUMN_COUNT = 10;

   /** The selection that specifies the input layer */
   private final SelectionSource _source;

   /** The editor used to control the dimensions of the density grid */
   private LatLonGridDimensionsEditorPanel _gridEditor;

   /** Selected if the density grid values are presented as an average */
   private JRadioButton _averageButton;

   /**
    * Creates a new CreateDensityGridOperationPanel object.
    *
    * @param source the selection that specifies the input point layer
    */
   public CreateDensityGridOperationPanel(SelectionSource source)
   {
      super(BoxLayout.Y_AXIS);
      _source = source;

      Box topMiddleBox = new Box(BoxLayout.LINE_AXIS);

      LatLonRect bounds = _source.getExtents();
      // Built from the bottom and left edges of the extents, plus the height and width each
      // divided by the default counts. For example, an extent 5 degrees tall gives cells 0.5
      // degrees high across 10 rows, so the grid starts out covering the selection exactly.
      GridDimensions initialValue = new GridDimensions(
         (float)bounds.getBottom(CreateDensityGridWorker.UNITS),
         (float)bounds.getLeft(CreateDensityGridWorker.UNITS),
         (float)bounds.getHeight(CreateDensityGridWorker.UNITS) / DEFAULT_ROW_COUNT,
         (float)bounds.getWidth(CreateDensityGridWorker.UNITS) / DEFAULT_COLUMN_COUNT,
         DEFAULT_ROW_COUNT,
         DEFAULT_COLUMN_COUNT);
      // The editor uses the same UNITS that getWorker later asks for, so the values it reads back
      // are in the worker's units.
      _gridEditor = new LatLonGridDimensionsEditorPanel(
         initialValue,
         CreateDensityGridWorker.UNITS);
      topMiddleBox.add(Box.createRigidArea(new Dimension(24, 0)));
      topMiddleBox.add(_gridEditor);

      Box topBottomBox = new Box(BoxLayout.LINE_AXIS);
      JLabel accumulationLabel = new JLabel(
         I18n.getString("createlayer.densitygrid.label.accumulationmethod"));
      ButtonGroup buttonGroup = new ButtonGroup();
      // Summation starts out selected, and the ButtonGroup keeps exactly one button on, so a false
      // _averageButton.isSelected() always means summation. That is why only the average button is
      // kept as a field.
      JRadioButton summationButton = new JRadioButton(
         I18n.getString("createlayer.densitygrid.button.sum"), true);
      summationButton.addActionListener(this);
      buttonGroup.add(summationButton);
      _averageButton =
         new JRadioButton(I18n.getString("createlayer.densitygrid.button.average"));
      _averageButton.addActionListener(this);
      buttonGroup.add(_averageButton);

      topBottomBox.add(Box.createRigidArea(new Dimension(12, 0)));
      topBottomBox.add(accumulationLabel);
      topBottomBox.add(Box.createRigidArea(new Dimension(6, 0)));
      topBottomBox.add(summationButton);
      topBottomBox.add(_averageButton);
      topBottomBox.add(Box.createHorizontalGlue());

      add(topMiddleBox);
      add(Box.createRigidArea(new Dimension(0, 6)));
      add(topBottomBox);
   }

   public boolean isSelectOperation()
   {
      return false;
   }

   public boolean alwaysUseDefaultName()
   {
      return false;
   }

   public boolean isSelectionValid()
   {
      // Nothing is checked here, so any selection the argument filter admitted counts as valid.
      return true;
   }

   public String getActionDescription()
   {
      // The radio state chooses between the average and sum wording, in the same way as
      // getResultDescription.
      return I18n.getString("createlayer.densitygrid.actiondescription", _source,
         I18n.getString(
            _averageButton.isSelected() ? "createlayer.densitygrid.description.average" :
               "createlayer.densitygrid.description.sum"));
   }

   public String getResultDescription()
   {
      return I18n.getString("createlayer.densitygrid.resultdescription", _source,
         I18n.getString(
            _averageButton.isSelected() ? "createlayer.densitygrid.description.average" :
               "createlayer.densitygrid.description.sum"));
   }

   public String getShortResultDescription()
   {
      return I18n.getString("createlayer.densitygrid.shortresultdescription", _source);
   }

   public Worker getWorker(String layerName, boolean temporary)
   {
      // The average flag tells the worker to divide each cell's field totals by that cell's point
      // count.
      return new CreateDensityGridWorker(_source, layerName, getResultDescription(),
         _gridEditor.getValue(CreateDensityGridWorker.UNITS),
         _averageButton.isSelected());
   }

   public void copySettings(AnalysisOperationPanel oldPanel)
   {
      // There are no settings to copy when replacing the panel with another panel.
   }

   /*
    * (non-Javadoc)
    * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
    */
   public void actionPerformed(ActionEvent e)
   {
      // Both radio buttons call this method. Nothing needs storing, because the selection is read
      // on demand.
      fireChange();
   }
}
