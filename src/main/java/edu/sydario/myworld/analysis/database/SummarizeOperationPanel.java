/*
 * Builds the settings panel for Summarize: a combo box of the source layer's non-numeric fields
 * above a FieldSummarizationPanel. Choosing a field passes its index on to the summarization panel
 * and raises a change event; edits in the summarization panel raise a change event as well.
 * Descriptions are formatted from the source and the chosen field. getWorker packages the source,
 * the chosen field's index and the panel's field summaries into a SummarizeWorker that builds the
 * result.
 */
package edu.sydario.myworld.analysis.database;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.database.DatabaseFieldComboBoxModel;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.summary.FieldSummarizationPanel;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.ListFilter;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.worker.Worker;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SummarizeOperationPanel extends AnalysisOperationPanel implements ActionListener, ChangeListener
   {
// ------------------------------ FIELDS ------------------------------
   private final SelectionSource _source;
   /**
    * Lists only non-numeric fields; its selected item is a FieldInformation that
    * getSummaryFieldIndex maps back to an index.
    */
   private JComboBox _summarizeFieldMenu;
   private FieldSummarizationPanel _summarizationPanel;


// --------------------------- CONSTRUCTORS ---------------------------
   public SummarizeOperationPanel(final SelectionSource source)
      {
      // Stacks the rows vertically: field selector, a 10-pixel gap, then the summarization
      // controls.
      super(BoxLayout.Y_AXIS);

      _source = source;
      final Box fieldSelector = new Box(BoxLayout.LINE_AXIS);
      final JLabel label = new JLabel(I18n.getString("createdatabase.summarize.label.summarizefield"));
      final DatabaseFieldComboBoxModel model = new DatabaseFieldComboBoxModel(_source.getLayer());
      model.setFilter(new ListFilter()
         {
         public boolean accept(Object obj)
            {
            // Only FieldInformation entries with a non-numeric type pass, so grouping is by
            // categorical values.
            return obj instanceof FieldInformation && !((FieldInformation) obj).getType().isNumeric();
            }
         }
      );
      _summarizeFieldMenu = new MyJComboBox(model);
      // The panel hears its own combo box so a new selection reaches the summarization panel and
      // the panel's listeners.
      _summarizeFieldMenu.addActionListener(this);
      label.setLabelFor(_summarizeFieldMenu);
      fieldSelector.add(Box.createRigidArea(new Dimension(12, 0)));
      fieldSelector.add(label);
      fieldSelector.add(Box.createRigidArea(new Dimension(6, 0)));
      fieldSelector.add(_summarizeFieldMenu);
      fieldSelector.add(Box.createHorizontalGlue());

      final Box fieldSummarizer = new Box(BoxLayout.LINE_AXIS);
      _summarizationPanel = new FieldSummarizationPanel(_source.getLayer());
      // Starts the summarization panel from whatever field the combo box has selected right after
      // construction.
      _summarizationPanel.setSummaryFieldIndex(getSummaryFieldIndex());
      _summarizationPanel.addChangeListener(this);
      // The summarization row is indented 24 pixels, against 12 for the selector row, so it sits
      // beneath the chosen field.
      fieldSummarizer.add(Box.createRigidArea(new Dimension(24, 0)));
      fieldSummarizer.add(_summarizationPanel);
      fieldSummarizer.add(Box.createHorizontalGlue());

      add(fieldSelector);
      add(Box.createRigidArea(new Dimension(0, 10)));
      add(fieldSummarizer);
      }

   private int getSummaryFieldIndex()
      {
      // Passes the selected FieldInformation as the tag to the layer's getFieldIndex to turn it
      // back into a field position.
      return _source.getLayer().getFieldIndex(_summarizeFieldMenu.getSelectedItem());
      }

// --------------------- GETTER / SETTER METHODS ---------------------
   public boolean isSelectOperation()
      {
      return false;
      }

   public boolean alwaysUseDefaultName()
      {
      return true;
      }

   public boolean isSelectionValid()
      {
      // A selection is valid once a summary field is chosen; the chosen field summaries are not
      // checked here.
      return _summarizeFieldMenu.getSelectedItem() != null;
      }

   public String getActionDescription()
      {
      // The source and the selected field are the message arguments; the two descriptions below
      // use the same arguments with their own message keys.
      return I18n.getString("createdatabase.summarize.actiondescription",
            _source, _summarizeFieldMenu.getSelectedItem());
      }

   public String getResultDescription()
      {
      return I18n.getString("createdatabase.summarize.resultdescription",
            _source, _summarizeFieldMenu.getSelectedItem());
      }

   public String getShortResultDescription()
      {
      return I18n.getString("createdatabase.summarize.shortresultdescription",
            _source, _summarizeFieldMenu.getSelectedItem());
      }

   public Worker getWorker(final String name, final boolean alwaysUseDefaultName)
      {
      // The result description becomes the new database's description, and the summaries are read
      // from the panel when the worker is created.
      return new SummarizeWorker(_source, name, getResultDescription(),
            getSummaryFieldIndex(), _summarizationPanel.getFieldSummaries());
      }

   public void copySettings(AnalysisOperationPanel sourcePanel)
      {
      }

   public void actionPerformed(final ActionEvent e)
      {
      // The summarization panel is updated before fireChange so listeners see the new summary
      // field already applied.
      _summarizationPanel.setSummaryFieldIndex(getSummaryFieldIndex());
      fireChange();
      }

   public void stateChanged(final ChangeEvent e)
      {
      // Passes changes from the summarization panel on to this panel's own listeners.
      fireChange();
      }
   }
