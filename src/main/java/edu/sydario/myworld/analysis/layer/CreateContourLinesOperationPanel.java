package edu.sydario.myworld.analysis.layer;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.database.DatabaseFieldComboBoxModel;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.FieldType;
import edu.sydario.myworld.database.stats.NumericFieldStatistics;
import edu.sydario.myworld.database.stats.StatsFactory;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;
import edu.sydario.myworld.util.gui.DoubleValueEditorPanel;
import edu.sydario.myworld.util.gui.IntegerValueEditorPanel;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.unit.Unit;
import edu.sydario.myworld.util.worker.Worker;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * CreateContourLinesOperationPanel is the operation panel that the MyWorld
 * user interacts with to define a Create Isoline Layer operation. The user
 * chooses a source grid layer, a field in the grid layer, and, optionally, the
 * isoline values for which contour lines should be generated.
 */
public class CreateContourLinesOperationPanel extends AnalysisOperationPanel
      implements ActionListener, ChangeListener
{
   /** The grid layer from which the new contour line layer will be created */
   private GridLayer _source;

   /** The combo-box menu used to select fields in the grid layer */
   private JComboBox _fieldMenu;

     /**
      * The panel where the contour line value classification controls are
      * contained.
      */
   private JComponent _classificationPanel;

   /** The index of the field that is currently selected */
   private int _fieldIndex;

   /** True if the line value editors are being modified programatically */
   private boolean _valuesChanging = false;

   /**
    * The editor where the interval between contour lines is specified
    */
   private DoubleValueEditorPanel _intervalEditor;

   /**
    * The editor where the minimum value for contour lines is specified
    */
   private DoubleValueEditorPanel _startingValueEditor;

   /**
    * The editor where the maximum value for contour lines is specified
    */
   private DoubleValueEditorPanel _endingValueEditor;

   /**
    * The editor where the number of lines to be generated is specified
    */
   private IntegerValueEditorPanel _lineCountEditor;

   /**
    * The list of field values for which contour lines should be generated
    */
   private JList _lineValueList;

   /**
    * Creates a new CreateContourLinesOperationPanel.
    *
    * @param source the source grid layer from which the new contour line layer
    * will be created
    */
   public CreateContourLinesOperationPanel(GridLayer source)
   {
      // The field menu is built before anything else reads it, because the constructor ends by
      // taking the initial field from the menu's current selection.
      super(BoxLayout.Y_AXIS);

      _source = source;

      Box fieldBox = new Box(BoxLayout.LINE_AXIS);
      JLabel fieldLabel =
         new JLabel(I18n.getString("createlayer.contourlines.label.field"));
      DatabaseFieldComboBoxModel comboBoxModel =
         new DatabaseFieldComboBoxModel(_source);
      // Only NUMBER fields are listed, which is what lets setFieldIndex cast the field's
      // statistics to NumericFieldStatistics.
      comboBoxModel.setFilter(
         new ListFilter()
         {
            public boolean accept(Object object)
            {
               return (object instanceof FieldInformation &&
                  ((FieldInformation)object).getType() == FieldType.NUMBER);
            }
         });
      _fieldMenu = new MyJComboBox(comboBoxModel);
      fieldLabel.setLabelFor(_fieldMenu);
      _fieldMenu.addActionListener(this);
      fieldBox.add(Box.createRigidArea(new Dimension(12, 0)));
      fieldBox.add(fieldLabel);
      fieldBox.add(Box.createRigidArea(new Dimension(6, 0)));
      fieldBox.add(_fieldMenu);
      fieldBox.add(Box.createHorizontalGlue());

      _classificationPanel = new Box(BoxLayout.LINE_AXIS);

      // Create the panel of controls used to specify contour line values
      Box lineControlBox = new Box(BoxLayout.Y_AXIS);
      // The interval may be negative, so the line values may run downward from the starting value.
      _intervalEditor = new DoubleValueEditorPanel(0.0, -Double.MAX_VALUE,
         Double.MAX_VALUE);
      _intervalEditor.getLeftLabel().setText(
         I18n.getString("createlayer.contourlines.label.interval"));
      _intervalEditor.setAlignmentX(Component.LEFT_ALIGNMENT);
      _intervalEditor.addChangeListener(this);

      // Between 1 and 512 lines may be requested, with 10 as the default.
      _lineCountEditor = new IntegerValueEditorPanel(10, 1, 512);
      _lineCountEditor.getLeftLabel().setText(
         I18n.getString("createlayer.contourlines.label.count"));
      _lineCountEditor.setAlignmentX(Component.LEFT_ALIGNMENT);
      _lineCountEditor.addChangeListener(this);

      _startingValueEditor = new DoubleValueEditorPanel(0.0, -Double.MAX_VALUE,
         Double.MAX_VALUE);
      _startingValueEditor.getLeftLabel().setText(
         I18n.getString("createlayer.contourlines.label.min"));
      _startingValueEditor.setAlignmentX(Component.LEFT_ALIGNMENT);
      _startingValueEditor.addChangeListener(this);

      _endingValueEditor = new DoubleValueEditorPanel(0.0, -Double.MAX_VALUE,
         Double.MAX_VALUE);
      _endingValueEditor.getLeftLabel().setText(
         I18n.getString("createlayer.contourlines.label.max"));
      _endingValueEditor.setAlignmentX(Component.LEFT_ALIGNMENT);
      _endingValueEditor.addChangeListener(this);

      lineControlBox.add(_intervalEditor);
      lineControlBox.add(Box.createRigidArea(new Dimension(0, 6)));
      lineControlBox.add(_startingValueEditor);
      lineControlBox.add(Box.createRigidArea(new Dimension(0, 6)));
      lineControlBox.add(_endingValueEditor);
      lineControlBox.add(Box.createRigidArea(new Dimension(0, 6)));
      lineControlBox.add(_lineCountEditor);
      lineControlBox.add(Box.createVerticalGlue());

      // Create the list of values that are used to hold the current contour
      // line values
      Box lineListBox = new Box(BoxLayout.Y_AXIS);
      Box labelBox = new Box(BoxLayout.LINE_AXIS);
      labelBox.add(
         new JLabel(I18n.getString("createlayer.contourlines.label.values")));
      labelBox.add(Box.createHorizontalGlue());
      _lineValueList = new JList();
      _lineValueList.setFont(UIManager.getFont("Table.font"));
      lineListBox.add(labelBox);
      lineListBox.add(Box.createRigidArea(new Dimension(0, 6)));
      lineListBox.add(new JScrollPane(_lineValueList));

      _classificationPanel.add(Box.createRigidArea(new Dimension(12, 0)));
      _classificationPanel.add(lineControlBox);
      _classificationPanel.add(Box.createRigidArea(new Dimension(24, 0)));
      _classificationPanel.add(lineListBox);
      _classificationPanel.add(Box.createHorizontalGlue());
      _classificationPanel.setVisible(false);

      add(fieldBox);
      add(Box.createRigidArea(new Dimension(0, 12)));
      add(_classificationPanel);

      // Initializes the editors and the value list from the field selected by default; a negative
      // index leaves the classification panel hidden.
      setFieldIndex(_source.getFieldIndex(_fieldMenu.getSelectedItem()));
   }

   /**
    * Sets the index of the field that this operation should use to generate
    * contour lines.
    *
    * @param index the index of the field
    */
   private void setFieldIndex(int index)
   {
      _fieldIndex = index;
      if (_fieldIndex >= 0)
      {
         // The flag makes stateChanged ignore any change events the editors fire while the start,
         // end and interval values are set together.
         _valuesChanging = true;
         // The cast holds because the menu filter lets only NUMBER fields be selected.
         NumericFieldStatistics stats = (NumericFieldStatistics)
            StatsFactory.getFieldStatistics(_source, _fieldIndex);

         // Set up the values of the contour value controls based on the range
         // of values in the specified field
         _startingValueEditor.setValue(stats.getMin());
         _endingValueEditor.setValue(stats.getMax());
         // The interval divides the field's full range by the current line count: a range of 0 to
         // 100 with 10 lines gives an interval of 10.
         _intervalEditor.setValue(
            (stats.getMax() - stats.getMin()) / _lineCountEditor.getValue());
         _valuesChanging = false;
         // The list is rebuilt only after the flag is cleared, once all three editors hold their
         // new values.
         computeLineValues();
         _classificationPanel.setVisible(true);
      }
      else
         _classificationPanel.setVisible(false);

      // Listeners are notified in both branches, because showing or hiding the panel changes
      // isSelectionValid.
      fireChange();
   }

   /*
    * Computes the contour values
    */
   private void computeLineValues()
   {
      // A new model replaces the old one on each call. It holds count values: start,
      // start+interval, and so on. Start 0, interval 2.5 and count 4 give 0, 2.5, 5 and 7.5. The
      // ending editor is never read here.
      DefaultListModel contourValues = new DefaultListModel();
      int count = _lineCountEditor.getValue();
      double value = _startingValueEditor.getValue();
      double interval = _intervalEditor.getValue();
      for (int i = 0; i < count; i++)
      {
         contourValues.addElement(new Double(value));
         // The value is accumulated by repeated addition rather than computed as start +
         // i*interval, so floating-point rounding can build up over many lines.
         value += interval;
      }

      _lineValueList.setModel(contourValues);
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
      // The selection is valid only while a numeric field is selected, which is exactly when the
      // classification panel is shown.
      return _classificationPanel.isVisible();
   }

   public String getActionDescription()
   {
      return I18n.getString("createlayer.contourlines.actiondescription",
         (_fieldIndex >= 0) ? (_source.getFieldInformation(_fieldIndex)).toString()
            : I18n.getString("analysis.label.notselected"), _source);
   }

   public String getResultDescription()
   {
      if (_classificationPanel.isVisible())
      {
         // A field without units contributes an empty unit symbol to the description.
         Unit fieldUnits = _source.getFieldInformation(_fieldIndex).getUnits();
 
         return I18n.getString("createlayer.contourlines.resultdescription",
            new Double(_intervalEditor.getValue()),
            (fieldUnits == null) ? "" : fieldUnits.getSymbol(),
            _source.getFieldInformation(_fieldIndex),
            _source);
      }
      return I18n.getString("createlayer.contourlines.resultdescription.badsource",
         _source);
   }

   public String getShortResultDescription()
   {
      if (_classificationPanel.isVisible())
      {
         Unit fieldUnits = _source.getFieldInformation(_fieldIndex).getUnits();

         return I18n.getString("createlayer.contourlines.shortresultdescription",
            new Double(_intervalEditor.getValue()),
            (fieldUnits == null) ? "" : fieldUnits.getSymbol(),
            _source.getFieldInformation(_fieldIndex));
      }
      return I18n.getString("createlayer.contourlines.resultdescription.badsource",
         _source);
   }

   public Worker getWorker(String layerName, boolean temporary)
   {
      // The worker receives the values shown in the list, copied into a plain array.
      ListModel model = _lineValueList.getModel();
      double[] contourValues = new double[model.getSize()];
      for (int i = 0; i < model.getSize(); i++)
         contourValues[i] = ((Number)model.getElementAt(i)).doubleValue();

      return new CreateContourLinesWorker(_source, layerName,
         getResultDescription(), _fieldIndex, contourValues);
   }

   public void copySettings(AnalysisOperationPanel oldPanel)
   {
      // There are no settings to copy when replacing the panel with another
      // panel.
   }

   /*
    * (non-Javadoc)
    * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
    */
   public void actionPerformed(ActionEvent e)
   {
      // Events from any source other than the field menu are ignored.
      if (e.getSource() == _fieldMenu)
         setFieldIndex(_source.getFieldIndex(_fieldMenu.getSelectedItem()));
   }

   /*
    * (non-Javadoc)
    * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
    */
   public void stateChanged(ChangeEvent evt)
   {
      // Setting one editor from here can fire stateChanged again. While the flag is set those
      // nested calls do nothing, so only the editor the user changed drives the recalculation.
      if (!_valuesChanging)
      {
         _valuesChanging = true;
         if (evt.getSource() == _intervalEditor)
         {
            // When the interval changes, the count becomes the number of whole intervals between
            // start and end, with a minimum of 1. The end is then pulled back onto that grid. For
            // example, start 0, end 100 and interval 30 give 3 lines and a new end of 90.
            _lineCountEditor.setValue(
               Math.max(1,
                  (int)Math.floor(
                     (_endingValueEditor.getValue() - _startingValueEditor.getValue()) /
                     _intervalEditor.getValue())));
            // The end is re-derived from the updated count, so it stays a whole number of
            // intervals past the start. The start and count branches below keep the interval and
            // move the end the same way.
            _endingValueEditor.setValue(_startingValueEditor.getValue() +
               _intervalEditor.getValue() * _lineCountEditor.getValue());
         }
         else if (evt.getSource() == _startingValueEditor)
            _endingValueEditor.setValue(_startingValueEditor.getValue() +
               _intervalEditor.getValue() * _lineCountEditor.getValue());
         else if (evt.getSource() == _endingValueEditor)
         {
            // When the end changes, the count is recomputed from the current interval, and the
            // interval is then stretched so the lines span start to end exactly. For example,
            // start 0, end 95 and interval 10 give 9 lines with an interval of about 10.56.
            _lineCountEditor.setValue(
               Math.max(1,
                  (int)Math.floor(
                     (_endingValueEditor.getValue() - _startingValueEditor.getValue()) /
                     _intervalEditor.getValue())));
            _intervalEditor.setValue(
               (_endingValueEditor.getValue() - _startingValueEditor.getValue()) /
               _lineCountEditor.getValue());
         }
         else if (evt.getSource() == _lineCountEditor)
            _endingValueEditor.setValue(_startingValueEditor.getValue() +
               _intervalEditor.getValue() * _lineCountEditor.getValue());

         // The flag is cleared before the list is rebuilt and listeners are told, so later user
         // edits are handled again.
         _valuesChanging = false;
         computeLineValues();
         fireChange();
      }
   }
}
