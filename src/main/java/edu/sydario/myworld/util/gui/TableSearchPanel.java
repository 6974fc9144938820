/*
 * Find-and-replace panel that walks a JTable's cells one at a time and selects the next cell whose
 * text matches the entered search. Button and Enter events arrive in actionPerformed and
 * search-text edits in stateChanged; these reset the search state or drive findNext. findNext
 * compiles and caches a Pattern, moves the shared _currentCell cursor through incrementCurrentCell
 * in row- or column-major order, and selects the hit. replaceCurrentCell rewrites the found cell
 * through a ReplaceableTableModel, and the search then continues. While the panel sits in a window
 * it forces cell selection on the table and restores the earlier settings when removed.
 */
package edu.sydario.myworld.util.gui;

import edu.sydario.myworld.event.DocumentChangeListener;
import edu.sydario.myworld.util.Cell;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TableSearchPanel extends JPanel
    implements ActionListener, ChangeListener
{
  private JTable _table;

  /**
   * Compiled search cached between finds. Null means findNext must compile it again from the
   * current text and options; this happens after any search-text edit or a case or regexp toggle.
   */
  private Pattern _currentPattern;
  /**
   * Search cursor: the last cell examined or found. Null means the next step starts over, from the
   * table's anchor cell if there is one, otherwise from the corner that the direction implies.
   */
  private Cell _currentCell;

  /**
   * Table selection flags saved when the panel is shown and put back when it is removed.
   */
  private boolean _savedRowSelectionAllowed;
  private boolean _savedColumnSelectionAllowed;

  private JComboBox         _searchField;
  private JCheckBox         _caseSensitiveButton;
  private JCheckBox         _wholeCellButton;
  private JCheckBox         _regexpButton;
  private JRadioButton      _forwardButton;
  private JRadioButton      _backwardButton;  
  private JRadioButton      _searchRowMajorButton;
  private JRadioButton      _searchColumnMajorButton;
  private JCheckBox         _enableReplaceButton;
  private JComboBox         _replaceField;
  private JButton _closeButton;
  private JButton _replaceButton;
  private JButton _findButton;

  public TableSearchPanel(JTable table) {
    _table = table;
    _currentPattern = null;
    _currentCell    = null;

    // Only a ReplaceableTableModel can take replacements; otherwise the replace row and button are
    // still built but are never added to the panel.
    boolean replaceable = (_table.getModel() instanceof ReplaceableTableModel);

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    Box searchFieldBox = new Box(BoxLayout.X_AXIS);
    JLabel searchTextLabel =
      new JLabel(I18n.getString("dialog.searchtable.label.searchtext"));
    _searchField      = new MyJComboBox();
    _searchField.setFont(UIManager.getFont("TextField.font"));
    _searchField.setEditable(true);
    // Keeps the field at least 400 pixels wide and lets it grow horizontally but not vertically.
    _searchField.setPreferredSize(new Dimension(Math.max(_searchField.getPreferredSize().width, 400),
                                                _searchField.getPreferredSize().height));
    _searchField.setMaximumSize(new Dimension(Short.MAX_VALUE, 
					       _searchField.getPreferredSize().height));
    // Listeners go on the editor's text field because typing changes its document rather than the
    // combo's selection; Enter in that field reaches actionPerformed.
    Component comp = _searchField.getEditor().getEditorComponent();
    if (comp instanceof JTextField) {
      ((JTextField)comp).getDocument().addDocumentListener
        (new DocumentChangeListener(_searchField, this));
      ((JTextField)comp).addActionListener(this);
    }
    searchFieldBox.add(searchTextLabel);
    searchFieldBox.add(Box.createRigidArea(new Dimension(6, 0)));
    searchFieldBox.add(_searchField);
    searchFieldBox.add(Box.createHorizontalGlue());

    Box searchOptionBox = new Box(BoxLayout.X_AXIS);
    _caseSensitiveButton =
      new JCheckBox(I18n.getString("dialog.searchtable.button.casesensitive"));
    _caseSensitiveButton.addActionListener(this);
    ComponentUtils.reduceFontsize(_caseSensitiveButton);

    // No action listener here: whole-cell mode is read at each match test, so the cached pattern
    // stays valid when it is toggled.
    _wholeCellButton =
      new JCheckBox(I18n.getString("dialog.searchtable.button.wholevalue"));
    ComponentUtils.reduceFontsize(_wholeCellButton);

    _regexpButton =
      new JCheckBox(I18n.getString("dialog.searchtable.button.regexp"));
    ComponentUtils.reduceFontsize(_regexpButton);
    _regexpButton.addActionListener(this);

    searchOptionBox.add(Box.createRigidArea(new Dimension(3, 0)));
    searchOptionBox.add(_caseSensitiveButton);
    searchOptionBox.add(Box.createRigidArea(new Dimension(6, 0)));
    searchOptionBox.add(_wholeCellButton);
    searchOptionBox.add(Box.createRigidArea(new Dimension(6, 0)));
    searchOptionBox.add(_regexpButton);
    searchOptionBox.add(Box.createHorizontalGlue());

    // The order and direction radio buttons have no listeners either; incrementCurrentCell reads
    // them at every step, so a change applies from the current cell on.
    Box searchOrderBox = new Box(BoxLayout.X_AXIS);
    JLabel searchOrderLabel =
      new JLabel(I18n.getString("dialog.searchtable.label.order"));
    ComponentUtils.reduceFontsize(searchOrderLabel);
    Box searchOrderRadioButtonBox = new Box(BoxLayout.Y_AXIS);
    ButtonGroup searchOrderButtonGroup = new ButtonGroup();
    _searchRowMajorButton =
      new JRadioButton(I18n.getString("dialog.searchtable.button.rowmajororder"), true);
    searchOrderButtonGroup.add(_searchRowMajorButton);
    ComponentUtils.reduceFontsize(_searchRowMajorButton);
    _searchColumnMajorButton =
      new JRadioButton(I18n.getString("dialog.searchtable.button.columnmajororder"), false);
    searchOrderButtonGroup.add(_searchColumnMajorButton);
    ComponentUtils.reduceFontsize(_searchColumnMajorButton);
    searchOrderRadioButtonBox.add(_searchRowMajorButton);
    searchOrderRadioButtonBox.add(_searchColumnMajorButton);

    JLabel directionLabel =
      new JLabel(I18n.getString("dialog.searchtable.label.direction"));
    ComponentUtils.reduceFontsize(directionLabel);
    Box directionRadioButtonBox = new Box(BoxLayout.Y_AXIS);
    ButtonGroup directionButtonGroup = new ButtonGroup();
    _forwardButton =
      new JRadioButton(I18n.getString("dialog.searchtable.button.forwarddirection"), true);
    directionButtonGroup.add(_forwardButton);
    ComponentUtils.reduceFontsize(_forwardButton);
    _backwardButton =
      new JRadioButton(I18n.getString("dialog.searchtable.button.backwarddirection"), false);
    directionButtonGroup.add(_backwardButton);
    ComponentUtils.reduceFontsize(_backwardButton);
    directionRadioButtonBox.add(_forwardButton);
    directionRadioButtonBox.add(_backwardButton);

    searchOrderBox.add(Box.createRigidArea(new Dimension(6, 0)));
    searchOrderBox.add(searchOrderLabel);
    searchOrderBox.add(Box.createRigidArea(new Dimension(3, 0)));    
    searchOrderBox.add(searchOrderRadioButtonBox);
    searchOrderBox.add(Box.createRigidArea(new Dimension(12, 0)));
    searchOrderBox.add(directionLabel);
    searchOrderBox.add(Box.createRigidArea(new Dimension(3, 0)));    
    searchOrderBox.add(directionRadioButtonBox);
    searchOrderBox.add(Box.createHorizontalGlue());

    Box replaceFieldBox = new Box(BoxLayout.X_AXIS);
    _enableReplaceButton =
      new JCheckBox(I18n.getString("dialog.searchtable.button.enablereplace"), false);
    _enableReplaceButton.addActionListener(this);
    _replaceField     = new MyJComboBox();
    _replaceField.setFont(UIManager.getFont("TextField.font"));
    _replaceField.setEditable(true);
    _replaceField.setPreferredSize(new Dimension(Math.max(_replaceField.getPreferredSize().width, 400),
                                                 _replaceField.getPreferredSize().height));
    _replaceField.setMaximumSize(new Dimension(Short.MAX_VALUE, 
					       _replaceField.getPreferredSize().height));
    comp = _replaceField.getEditor().getEditorComponent();
    if (comp instanceof JTextField) {
      ((JTextField)comp).getDocument().addDocumentListener
        (new DocumentChangeListener(_replaceField, this));
    }
    // The replace field starts disabled to match the unchecked enable box, and actionPerformed
    // keeps the two in step.
    _replaceField.setEnabled(_enableReplaceButton.isSelected());
    replaceFieldBox.add(_enableReplaceButton);
    replaceFieldBox.add(Box.createRigidArea(new Dimension(6, 0)));
    replaceFieldBox.add(_replaceField);

    searchFieldBox.add(Box.createHorizontalGlue());
    
    Box buttonBox = new Box(BoxLayout.X_AXIS);

    _replaceButton =
      new JButton(I18n.getString("dialog.searchtable.button.doreplace"));
    // Only findNext enables this button, after a hit on a replaceable cell, so replaceCurrentCell
    // always has a cell and a pattern when it runs.
    _replaceButton.setEnabled(false);
    _replaceButton.addActionListener(this);
    _findButton    =
      new JButton(I18n.getString("dialog.searchtable.button.dofind"));
    _findButton.addAncestorListener(ComponentUtils.DEFAULT_BUTTON_ANCESTOR_LISTENER);
    _findButton.addActionListener(this);
    _closeButton  =
      new JButton(I18n.getString("dialog.button.close"));    
    _closeButton.addActionListener(this);

    buttonBox.add(Box.createHorizontalGlue());
    if (replaceable) {
      buttonBox.add(_replaceButton);
      buttonBox.add(Box.createRigidArea(new Dimension(6, 0)));            
    }
    buttonBox.add(_findButton);
    buttonBox.add(Box.createRigidArea(new Dimension(6, 0)));
    buttonBox.add(_closeButton);
    buttonBox.add(Box.createRigidArea(new Dimension(6, 0)));

    add(searchFieldBox);
    add(Box.createRigidArea(new Dimension(0, 6)));        
    add(searchOptionBox);
    add(Box.createRigidArea(new Dimension(0, 3)));    
    add(searchOrderBox);
    
    if (replaceable) {
      add(Box.createRigidArea(new Dimension(0, 6)));      
      add(replaceFieldBox);
    }
    add(Box.createRigidArea(new Dimension(0, 12)));        
    add(buttonBox);

    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));    

    // Highlighting a single cell needs both row and column selection on, so the table's own
    // settings are swapped out while the panel is in a window.
    addAncestorListener(new AncestorListener() {
	public void ancestorAdded(AncestorEvent ev) {
	  _table.clearSelection();
	  _savedRowSelectionAllowed    = _table.getRowSelectionAllowed();
	  _savedColumnSelectionAllowed = _table.getColumnSelectionAllowed();
	  _table.setRowSelectionAllowed(true);
	  _table.setColumnSelectionAllowed(true);
	}
	public void ancestorRemoved(AncestorEvent ev) {
	  _table.setRowSelectionAllowed(_savedRowSelectionAllowed);
	  _table.setColumnSelectionAllowed(_savedColumnSelectionAllowed);
	  // On removal the anchor moves to the last found cell and the table gets focus, so the user
	  // continues from the match.
	  if (_currentCell != null) {
	    _table.getSelectionModel().setAnchorSelectionIndex(_currentCell.row);
	    _table.getColumnModel().getSelectionModel().setAnchorSelectionIndex(_currentCell.column);
	    _table.requestFocus();
	  }
	}
	public void ancestorMoved(AncestorEvent ev) {
	}
      });
  }

  /**
   * Moves _currentCell one step, or sets it to null once the walk runs past the last cell in the
   * chosen direction. Example, forward row-major on a table with 3 rows and 2 columns: from (0,1)
   * the column becomes 2, which equals the count, so the cursor wraps to (1,0); from (2,1) the row
   * becomes 3 and the cursor goes null.
   */
  private void incrementCurrentCell() {
    if (_currentCell == null) {
      // A fresh walk starts at the anchor cell itself, so that cell is tested first rather than
      // skipped.
      if (_table.getSelectionModel().getAnchorSelectionIndex() >= 0 && 
	  _table.getColumnModel().getSelectionModel().getAnchorSelectionIndex() >= 0) {
	_currentCell = new Cell(_table.getSelectionModel().getAnchorSelectionIndex(), 
				_table.getColumnModel().getSelectionModel().getAnchorSelectionIndex());
      }
      else {
	if (_forwardButton.isSelected()) {
	  _currentCell = new Cell(0, 0);
	}
	else {
	  // On an empty table this gives (-1,-1), and the forward start (0,0) also lies outside the
	  // table; the bounds check in findNext turns either case into a miss.
	  _currentCell = new Cell(_table.getRowCount() - 1, 
				  _table.getColumnCount() - 1);
	}
      }
    }
    else {
      int row    = _currentCell.row;
      int column = _currentCell.column;
      
      if (_searchRowMajorButton.isSelected()) {
	if (_forwardButton.isSelected()) {
	  column++;
	  if (column == _table.getColumnCount()) {
	    column = 0; row++;
	    if (row == _table.getRowCount()) {
	      _currentCell = null;
	      return;
	    }
	  }
	}
	else {
	  column--;
	  if (column < 0) {
	    column = _table.getColumnCount() - 1; 
	    row--;
	    if (row < 0) {
	      _currentCell = null;
	      return;
	    }
	  }
	}
      }
      else { // _searchColumnMajorButton.isSelected()
	if (_forwardButton.isSelected()) {
	  row++;
	  if (row == _table.getRowCount()) {
	    row = 0;
	    column++;
	    if (column == _table.getColumnCount()) {
	      _currentCell = null;
	      return;
	    }
	  }
	}
	else {
	  row--;
	  if (row < 0) {
	    row = _table.getRowCount() - 1;
	    column--;
	    if (column < 0) {
	      _currentCell = null;
	      return;
	    }
	  }
	}	
      }
      _currentCell = new Cell(row, column);
    }
  }

  /**
   * Finds the next matching cell after _currentCell, then selects it and scrolls to it, or beeps
   * on a miss. It compiles the pattern only when none is cached, so repeated finds continue the
   * same walk.
   */
  private void findNext() {
    if (_currentPattern == null) {
      String searchText = (String)_searchField.getSelectedItem();
      
      boolean found = false;
      // The history is checked before compiling, but the text is added only after it compiles, so
      // an invalid regular expression never enters the list.
      for (int idx = 0; idx < _searchField.getItemCount(); idx++) {
	if (searchText.equals(_searchField.getItemAt(idx))) {
	  found = true; break;
	}
      }

      if (!_regexpButton.isSelected()) {
	// Literal mode wraps the text in \Q...\E so that regex metacharacters match themselves.
	searchText = "\\Q" + searchText + "\\E";
      }
      int flags = 0;
      if (!_caseSensitiveButton.isSelected()) {
	flags = flags | Pattern.CASE_INSENSITIVE;
      }
      try {
	_currentPattern = Pattern.compile(searchText, flags);
      }
      catch (PatternSyntaxException ex) {
	// An invalid pattern leaves _currentPattern null and the cursor unchanged, so the next find
	// tries to compile again.
	Toolkit.getDefaultToolkit().beep();
	return;
      }
      if (!found) {
	DefaultComboBoxModel model = (DefaultComboBoxModel)_searchField.getModel();
	model.addElement(_searchField.getSelectedItem());
      }
    }
    incrementCurrentCell();
    while (_currentCell != null) {
      if (_currentCell.row >= 0 && _currentCell.column >= 0 &&
	  _currentCell.row < _table.getRowCount() && 
	  _currentCell.column < _table.getColumnCount()) {
	Object cellObj = _table.getValueAt(_currentCell.row, _currentCell.column);
	String cellValue;
	// A null value is matched as the empty string.
	if (cellObj == null) {
	  cellValue = "";
	}
	else {
	  cellValue = cellObj.toString();
	}
	// Whole-cell mode needs the entire string to match; otherwise any substring match counts. For
	// example, "ab" finds "cab" only when whole-cell mode is off.
	if ((_wholeCellButton.isSelected())?
	    (_currentPattern.matcher(cellValue).matches()):
	    (_currentPattern.matcher(cellValue).find())) {
	  break;
	}
	incrementCurrentCell();
      }
      else {
	// A cursor outside the table, for example after rows were removed, ends the search as a miss.
	_currentCell = null;
      }
    }

    _table.clearSelection();
    if (_currentCell == null) {
      Toolkit.getDefaultToolkit().beep();
      // Clearing both anchors makes the next find restart from the first or last cell, so
      // searching wraps around after a miss.
      _table.getSelectionModel().setAnchorSelectionIndex(-1);
      _table.getColumnModel().getSelectionModel().setAnchorSelectionIndex(-1);
    }
    else {
      _table.setRowSelectionInterval(_currentCell.row, _currentCell.row);
      _table.setColumnSelectionInterval(_currentCell.column, _currentCell.column);
      _table.scrollRectToVisible(_table.getCellRect(_currentCell.row, _currentCell.column, true));
    }
    // With replace on, a hit on a replaceable cell makes Replace the default button, so Enter
    // replaces; any other result hands Enter back to Find.
    if (_enableReplaceButton.isSelected()) {
      if (_currentCell != null && 
	  _table.getModel() instanceof ReplaceableTableModel &&
	  ((ReplaceableTableModel)_table.getModel()).isCellReplaceable(_currentCell.row, _currentCell.column)) {
	_replaceButton.setEnabled(true);
	SwingUtilities.getRootPane(this).setDefaultButton(_replaceButton);
      }
      else {
	_replaceButton.setEnabled(false);
	SwingUtilities.getRootPane(this).setDefaultButton(_findButton);
      }
    }
  }

  /**
   * Replaces the first match of the cached pattern in the found cell's text and writes the result
   * through the model. Precondition: findNext has just found _currentCell with _currentPattern,
   * which the way the replace button is enabled ensures. The replacement string follows
   * Matcher.replaceFirst rules, so $ and \ in it are treated as special characters.
   */
  private void replaceCurrentCell() {
    String currentValue = 
      _table.getValueAt(_currentCell.row, _currentCell.column).toString();
    Matcher currentMatcher = _currentPattern.matcher(currentValue);
    String replaceText = (String)_replaceField.getSelectedItem();
    if (replaceText == null) {
      replaceText = "";
    }

    boolean found = false;
    for (int idx = 0; idx < _replaceField.getItemCount(); idx++) {
      if (replaceText.equals(_replaceField.getItemAt(idx))) {
	found = true; break;
      }
    }
    // Each distinct replacement text is added to the field's history once.
    if (!found) {
      DefaultComboBoxModel model = (DefaultComboBoxModel)_replaceField.getModel();
      model.addElement(replaceText);
    }

    ((ReplaceableTableModel)_table.getModel()).replaceCellContents
      (_currentCell.row, _currentCell.column, currentMatcher.replaceFirst
       (replaceText));
  }
  
  public void actionPerformed(ActionEvent ev) {
    // Case sensitivity and the regexp option are part of the compiled pattern, so the cached one
    // is dropped.
    if (ev.getSource() == _caseSensitiveButton || ev.getSource() == _regexpButton) {
      _currentPattern = null;
      _replaceButton.setEnabled(false);
      SwingUtilities.getRootPane(this).setDefaultButton(_findButton);
    }
    else if (ev.getSource() == _enableReplaceButton) {
      // Turning replace off disables the Replace button; turning it on leaves the button off until
      // the next successful find.
      _replaceField.setEnabled(_enableReplaceButton.isSelected());
      if (!_enableReplaceButton.isSelected()) {
	_replaceButton.setEnabled(false);
	SwingUtilities.getRootPane(this).setDefaultButton(_findButton);
      }
    }
    else if (ev.getSource() == _closeButton) {
      WindowManager.getInstance().getFrameAncestor(this).close();
    }
    else if (ev.getSource() == _findButton) {
      this.findNext();
    }
    else if (ev.getSource() == _replaceButton) {
      this.replaceCurrentCell();
      // Searching again right after replacing lets repeated Replace clicks step through every
      // match.
      this.findNext();
    }
    else if (ev.getSource() instanceof JTextField && 
	     !((JTextField)ev.getSource()).getText().equals(_searchField.getSelectedItem())) {
      final JButton defaultButton =
	SwingUtilities.getRootPane(this).getDefaultButton();
      SwingUtilities.invokeLater(new Runnable() {
	  public void run() {
	    defaultButton.doClick();
	  }
	});
    }
  }

  /**
   * Any edit of the search text drops the cached pattern and the cursor, so the next find starts
   * afresh; events from any other source, such as the replace field, are ignored here.
   */
  public void stateChanged(ChangeEvent ev) {
    if (ev.getSource() == _searchField) {
      _currentPattern = null;
      _currentCell    = null;
      _table.clearSelection();
      _replaceButton.setEnabled(false);
      SwingUtilities.getRootPane(this).setDefaultButton(_findButton);
    }
  }
}
