/*
 * Lets the user pick a database field from a combo box and shows, below it, an editor suited to
 * that field. Numeric fields get a range editor. Categorical fields with at most
 * SET_MEMBERSHIP_TEST_THRESHOLD distinct values get a checklist of values, and other categorical
 * fields get a text comparison editor. Picking a different field discards the old editor, builds a
 * new one, fires a change and repacks the enclosing frame. Changes inside the current editor are
 * forwarded to this panel's own listeners. The query and both descriptions are read from the
 * current editor's operand.
 */
package edu.sydario.myworld.database.query;

import edu.sydario.myworld.database.Database;
import edu.sydario.myworld.database.DatabaseFieldComboBoxModel;
import edu.sydario.myworld.database.FieldInformation;
import edu.sydario.myworld.database.math.BooleanOperand;
import edu.sydario.myworld.database.math.FieldNumberOperand;
import edu.sydario.myworld.database.math.FieldStringOperand;
import edu.sydario.myworld.database.stats.CategoricalFieldStatistics;
import edu.sydario.myworld.database.stats.NumericFieldStatistics;
import edu.sydario.myworld.database.stats.StatsFactory;
import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.IntegerCollection;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class QueryEditorPanel
	extends JPanel
	implements ActionListener, ChangeListener
{
	/**
	 * The maximum number of unique values in a categorical field for which
	 * a set membership test will be used.  Fields with more unique values
	 * will use a string comparison test instead.
	 */
	private static final int SET_MEMBERSHIP_TEST_THRESHOLD = 16;
	
	private Database _database;
	/**
	 * Record collection passed to the numeric statistics call, so the range editor's seed values
	 * come from these records.
	 */
	private IntegerCollection _records;
	/**
	 * Passed unchanged to the numeric and string editors to choose field-to-field comparison.
	 */
	private boolean _allowComparison;
	
	private JComboBox _field1Menu;
	/**
	 * Index of the field whose editor is shown, or -1 when the menu is empty; actionPerformed
	 * compares against it to skip reselecting the same field.
	 */
	private int _currentFieldIndex;
	private JComponent _editorContainer;
	/**
	 * Null whenever no field is selected; the description methods check for that case.
	 */
	private OperandEditorPanel _editorPanel;
	private ChangeSupport _changeSupport = new ChangeSupport(this);
	
	
	
	public QueryEditorPanel(Database database, IntegerCollection records, boolean allowComparison) {
		_database = database;
		_records = records;
		_allowComparison = allowComparison;
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		// field menu panel
		
		Box box = new Box(BoxLayout.LINE_AXIS);
		JLabel label = new JLabel(I18n.getString("database.query.queryeditor.label.field"));
		
		_field1Menu = new MyJComboBox(new DatabaseFieldComboBoxModel(database));
		if (_field1Menu.getItemCount() > 0) {
			_field1Menu.setSelectedIndex(0);
			// The index is looked up from the selected item itself, so it matches whatever the
			// model puts first.
			_currentFieldIndex = database.getFieldIndex(_field1Menu.getSelectedItem());
		} else {
			// With no fields, -1 marks that no editor is built below.
			_currentFieldIndex = -1;
		}
		_field1Menu.addActionListener(this);
		
		box.add(label);
		box.add(Box.createRigidArea(new Dimension(6, 0)));
		box.add(_field1Menu);
		box.add(Box.createHorizontalGlue());
		
		_editorContainer = new Box(BoxLayout.LINE_AXIS);
		// The 16-pixel indent stays as the container's first child, because actionPerformed
		// removes only the editor and later appends the new one after it.
		_editorContainer.add(Box.createRigidArea(new Dimension(16, 0)));
		
		if (_currentFieldIndex >= 0) {
			_editorPanel = createEditorPanel();
			_editorPanel.addChangeListener(this);
			_editorContainer.add(_editorPanel);
		}
		
		add(box);
		add(Box.createRigidArea(new Dimension(0, 6)));
		add(_editorContainer);
	}
	
	
	
	/**
	 * Returns a long description of the query.
	 */
	public String getLongDescription() {
		// With no editor, a localized "no field" text is returned instead of asking an operand.
		if (_editorPanel != null) {
			return _editorPanel.getOperand().getLongDescription();
		} else {
			return I18n.getString("database.query.queryeditor.description.nofield");
		}
	}
	
	/**
	 * Returns a short description of the query.
	 */
	public String getShortDescription() {
		if (_editorPanel != null) {
			return _editorPanel.getOperand().getShortDescription();
		} else {
			return I18n.getString("database.query.queryeditor.description.nofield");
		}
	}
	
	/**
	 * Unlike the description methods, this reads the current editor directly, so a field must be
	 * selected.
	 */
	public BooleanOperand getQuery() {
		return _editorPanel.getOperand();
	}
	
	private OperandEditorPanel createEditorPanel() {
		FieldInformation selectedField = (FieldInformation)_field1Menu.getSelectedItem();
		int selectedFieldIndex = _database.getFieldIndex(selectedField);
		// Numeric fields get a range editor. Everything else is treated as categorical and gets a
		// string-based editor.
		if (selectedField.getType().isNumeric()) {
			FieldNumberOperand op1 = new FieldNumberOperand(_database,
			                                                selectedFieldIndex,
			                                                selectedField.getNaNValue());
			// The numeric statistics call is given _records, while the categorical call below is
			// not.
			NumericFieldStatistics stats1 = (NumericFieldStatistics)StatsFactory.getFieldStatistics(_database, selectedFieldIndex, _records);
			return new NumberComparisonEditorPanel(op1, stats1,
			                                       selectedField.getUnits(),
			                                       _database,
			                                       _allowComparison);
		} else {
			FieldStringOperand op1 = new FieldStringOperand(_database, selectedFieldIndex);
			CategoricalFieldStatistics stats1 = (CategoricalFieldStatistics)StatsFactory.getFieldStatistics(_database, selectedFieldIndex);
			// For example, 16 distinct values give a checklist and 17 give the text comparison
			// editor.
			if (stats1.size() > SET_MEMBERSHIP_TEST_THRESHOLD) {
				return new StringComparisonEditorPanel(op1, _database, _allowComparison);
			} else {
				return new SetMembershipEditorPanel(op1, stats1);
			}
		}
	}
	
	
	
	public void addChangeListener(ChangeListener listener) {
		_changeSupport.addListener(listener);
	}
	
	public void removeChangeListener(ChangeListener listener) {
		_changeSupport.removeListener(listener);
	}
	
	
	
	// ---------- ActionListener interface ----------
	
	public void actionPerformed(ActionEvent evt) {
		int selectedFieldIndex = _database.getFieldIndex(_field1Menu.getSelectedItem());
		// Re-selecting the current field does nothing, so the user's editor contents are kept.
		if (_currentFieldIndex != selectedFieldIndex) {
			_currentFieldIndex = selectedFieldIndex;
			if (_editorPanel != null) {
				// The listener is detached before removal so the discarded editor no longer
				// forwards changes.
				_editorPanel.removeChangeListener(this);
				_editorContainer.remove(_editorPanel);
				_editorPanel = null;
			}
			if (_field1Menu.getSelectedItem() != null) {
				_editorPanel = createEditorPanel();
				_editorPanel.addChangeListener(this);
				// The new editor is given this panel's orientation, since it is added after any
				// orientation was applied to the panel.
				_editorPanel.applyComponentOrientation(getComponentOrientation());
				_editorContainer.add(_editorPanel);
			}
			_changeSupport.fireChange();
			
			revalidate();
			repaint();
			// The frame is repacked to fit the new editor's preferred size, which differs between
			// editor types.
			WindowManager.getInstance().getFrameAncestor(this).pack();
		}
	}
	
	
	
	// ---------- ChangeListener interface ----------
	
	public void stateChanged(ChangeEvent event) {
		_changeSupport.fireChange();
	}
}
