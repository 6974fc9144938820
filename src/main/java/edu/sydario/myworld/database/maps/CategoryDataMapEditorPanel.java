/*
 * Lays out an editor for a category map as a vertical stack of the inherited result editor, the
 * map's table and a row of join and split buttons. Changes to the table selection turn the buttons
 * on or off, and a button click sends the selected rows to the map's joinCategories or
 * splitCategory, then resizes the columns and revalidates. The table's last row holds the missing
 * value, and any selection that includes it disables both buttons.
 */
package edu.sydario.myworld.database.maps;

import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class CategoryDataMapEditorPanel
  extends DataMapEditorPanel
  implements ActionListener,
  ListSelectionListener
{
  /**
   * Holds the same map that is passed to super, typed as CategoryDataMap so the join and split
   * calls can be reached.
   */
  private CategoryDataMap _model;
  private JButton _joinButton;
  private JButton _splitButton;

  /**
   * Constructs a new <code>CategoryDataMapEditorPanel</code> for editing the
   * specified map.
   *
   * @param model the <code>CategoryDataMap</code> to edit.
   */
  public CategoryDataMapEditorPanel(CategoryDataMap model)
  {
    super(model);
    _model = model;
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    getTable().setRowSelectionAllowed(true);
    getTable().getSelectionModel().setSelectionMode(
      ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    // The panel listens to its own table's selection so that valueChanged can keep both buttons in
    // step with it.
    getTable().getSelectionModel().addListSelectionListener(this);

    // create join and split buttons
    Box classmanBox = new Box(BoxLayout.LINE_AXIS);
    _joinButton = new JButton(I18n.getString("database.maps.category.button.join"));
    // Both buttons start disabled because nothing is selected yet; only valueChanged turns them
    // on.
    _joinButton.setEnabled(false);
    _joinButton.addActionListener(this);
    _splitButton = new JButton(I18n.getString("database.maps.category.button.split"));
    _splitButton.setEnabled(false);
    _splitButton.addActionListener(this);
    classmanBox.add(Box.createHorizontalGlue());
    classmanBox.add(_joinButton);
    classmanBox.add(Box.createRigidArea(new Dimension(12, 0)));
    classmanBox.add(_splitButton);
    classmanBox.add(Box.createHorizontalGlue());

    add(getResultEditorPanel());
    add(Box.createRigidArea(new Dimension(0, 10)));
    add(getTablePanel());
    add(Box.createRigidArea(new Dimension(0, 10)));
    add(classmanBox);
    add(Box.createVerticalGlue());
  }

  /***************************************************************************
   * ACTIONLISTENER INTERFACE IMPLEMENTATION
   **************************************************************************/

  /*
   * (non-Javadoc)
   *
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent e)
  {
    if(e.getSource() == _joinButton) {
      // The first selected row's category takes in the values of the others, which are then
      // removed. For example, rows {2, 5} leave category 2 holding both sets of values.
      _model.joinCategories(getTable().getSelectedRows());
      // A join or split changes the row count and the cell text, so the columns are resized and
      // the layout is revalidated.
      ComponentUtils.sizeColumns(getTable(), -1);
      revalidate();
    } else if(e.getSource() == _splitButton) {
      _model.splitCategory(getTable().getSelectedRow());
      ComponentUtils.sizeColumns(getTable(), -1);
      revalidate();
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
   */
  public void valueChanged(ListSelectionEvent e)
  {
    int[] selections = getTable().getSelectedRows();
    boolean containsMissing = false;
    for(int i = 0; i < selections.length; i++) {
      // The row whose index equals getClassCount is the extra missing-value row that follows the
      // last category (getRowCount is categories + 1).
      if(selections[i] == _model.getClassCount()) {
        containsMissing = true;
        break;
      }
    }
    _joinButton.setEnabled(
      selections.length > 1 &&
      !containsMissing);
    // The missing-value check comes before getCategoryValues, so that call never gets the missing
    // row's index, which has no category. A category holding "A, B" can split, but one holding
    // only "A" cannot.
    _splitButton.setEnabled(
      selections.length == 1 && !containsMissing &&
      _model.getCategoryValues(selections[0]).size() > 1);
  }

  /*
   * (non-Javadoc)
   *
   * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
   */
  public void propertyChange(PropertyChangeEvent evt)
  {
  }

}
