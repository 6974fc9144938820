/*
 * Lets the user build a record query from one or two QueryEditorPanel terms joined by AND/OR
 * menus, then turns it into a SelectByValueWorker. _queryPanels and _andOrMenuPanels are kept in
 * step: the menu at index i-1 joins term i to everything before it, so there is always one fewer
 * menu than terms. The + and - buttons append or remove a trailing menu-and-term pair while
 * keeping the button row last in the layout. Every term edit, menu choice or button press is
 * passed on through fireChange.
 */
package edu.sydario.myworld.analysis.selection;

import edu.sydario.myworld.analysis.AnalysisOperationPanel;
import edu.sydario.myworld.database.math.BooleanOperand;
import edu.sydario.myworld.database.math.BooleanOperation;
import edu.sydario.myworld.database.query.QueryEditorPanel;
import edu.sydario.myworld.selection.SelectionSource;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.worker.Worker;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SelectByValueOperationPanel
extends AnalysisOperationPanel
implements ChangeListener, ActionListener {
	/**
	 * The maximum number of fields that can be used at one time
	 */
	private static final int MAX_FIELDS = 2;
		
	/**
	 * Displays the menu for choosing whether the queries are
	 * combined with AND or with OR.
	 */
	private final class AndOrPanel extends Box {
		private JComboBox _menu;
		
		public AndOrPanel() {
			super(BoxLayout.Y_AXIS);
			Box row = new Box(BoxLayout.LINE_AXIS);
			// The items are the localized strings themselves, so isOr compares against
			// OR_MENU_ITEM and toString returns the shown text directly.
			_menu = new MyJComboBox(new Object[] {AND_MENU_ITEM, OR_MENU_ITEM});
			// Capping the maximum size at the preferred size stops the line-axis row from
			// stretching the menu across the panel.
			_menu.setMaximumSize(_menu.getPreferredSize());
			_menu.addActionListener(SelectByValueOperationPanel.this);
			// The 128-pixel gap offsets the AND/OR menu from the start of the row, between the
			// term editors above and below it.
			row.add(Box.createRigidArea(new Dimension(128, 0)));
			row.add(_menu);
			row.add(Box.createHorizontalGlue());
			add(Box.createRigidArea(new Dimension(0, 6)));
			add(row);
			add(Box.createRigidArea(new Dimension(0, 6)));
		}
	
		public boolean isOr() {
			return OR_MENU_ITEM.equals(_menu.getSelectedItem());
		}
		
		public String toString() {
			return (String)_menu.getSelectedItem();
		}
	}
	
	/**
	 * The menu item string for the AND option
	 */
	private static final String AND_MENU_ITEM =
		I18n.getString("createselection.value.and");
	
	/**
	 * The menu item string for the OR option
	 */
	private static final String OR_MENU_ITEM =
		I18n.getString("createselection.value.or");
	
	private SelectionSource _source;
	/**
	 * Whether or not comparisons to other fields in the table is allowed
	 */
	private boolean _allowComparison;
	
	private JComponent _addSubtractFieldsPanel;
	private JButton _addFieldsButton;
	private JButton _subtractFieldsButton;
	
	private List _queryPanels;
	private List _andOrMenuPanels;
	

	public SelectByValueOperationPanel(SelectionSource source, boolean allowComparison) {
		super(BoxLayout.Y_AXIS);
		
		_source = source;
		_allowComparison = allowComparison;
		
		_queryPanels = new ArrayList();
		// The panel starts with exactly one term and no AND/OR menu, which is why the subtract
		// button is disabled further down.
		_queryPanels.add(createQueryPanel());
		_andOrMenuPanels = new ArrayList();
		
		_addSubtractFieldsPanel = new Box(BoxLayout.LINE_AXIS);
			_addSubtractFieldsPanel.add(Box.createHorizontalGlue());
		
		_addFieldsButton = new JButton("+");
			_addFieldsButton.setMargin(new Insets(0, 7, 2, 7));
		
		_subtractFieldsButton = new JButton("-");
			_subtractFieldsButton.setMargin(new Insets(0, 7, 2, 7));
		
		_addFieldsButton.addActionListener(this);
		_subtractFieldsButton.addActionListener(this);
		
		_addSubtractFieldsPanel.add(_addFieldsButton);
		_addSubtractFieldsPanel.add(_subtractFieldsButton);
		
		_subtractFieldsButton.setEnabled(false);
		
		add((QueryEditorPanel)_queryPanels.get(0));
		add(_addSubtractFieldsPanel);
	}
	
	/**
	 * Each term editor works over the source's layer and records and reports edits to
	 * stateChanged, which forwards them through fireChange.
	 */
	private QueryEditorPanel createQueryPanel() {
		QueryEditorPanel panel = new QueryEditorPanel(_source.getLayer(),
				_source.getRecords(), _allowComparison);
		panel.addChangeListener(this);
		return panel;
	}
	
	/**
	 * Folds the terms left to right using the menu before each term. With terms A and B and the
	 * menu set to OR, the result is Or(A, B). With a third term C joined by AND, it would be
	 * And(Or(A, B), C). A single term is returned unchanged.
	 */
	private BooleanOperand combineQuery() {
		BooleanOperand bool =((QueryEditorPanel)_queryPanels.get(0)).getQuery();
		for(int i=1; i<_queryPanels.size(); i++) {
			QueryEditorPanel panel = (QueryEditorPanel)_queryPanels.get(i);
			if(((AndOrPanel)_andOrMenuPanels.get(i-1)).isOr()) {					
				bool = new BooleanOperation.Or(bool, panel.getQuery());
			} else {
				bool = new BooleanOperation.And(bool, panel.getQuery());
			}
		}
		return bool;
	}
	
	
    /**
     * Returns whether the operation selects records or layers. If this is
     * set to true, the operation will be considered to produce selections.
     * If it is set to false the operation will be considered to produce
     * layers.
     */
	public boolean isSelectOperation() { return true; }
	public boolean alwaysUseDefaultName() { return false; }
	
    /**
     * Returns whether or not the current selection is valid for
     * this operation.<p>
     *
     * Always returns <code>true</code>.
     */
	public boolean isSelectionValid() {
		return true;
	}
	
	/**
	 * The wording depends only on _allowComparison, not on the terms entered.
	 */
	public String getActionDescription() {
		if(_allowComparison) {
			return I18n.getString("createselection.comparison.actiondescription",
					_source.getSourceName());
		} else {
			return I18n.getString("createselection.value.actiondescription",
					_source.getSourceName());
		}
	}
	
	/**
	 * Builds the query text as the first term's long description followed by a space, the chosen
	 * menu text, a space and each further term's description. That text and the source name then
	 * fill the localized result string.
	 */
	public String getResultDescription() {
		StringBuffer query = new StringBuffer();
		query.append(((QueryEditorPanel)_queryPanels.get(0)).getLongDescription());
		for(int i=1; i<_queryPanels.size(); i++) {
			query.append(" ");
			query.append(_andOrMenuPanels.get(i-1).toString());
			query.append(" ");
			query.append(((QueryEditorPanel)_queryPanels.get(i)).getLongDescription());
		}
		return I18n.getString("createselection.value.resultdescription",
				_source.getSourceName(), query.toString());
	}
	
	/**
	 * Uses the same joining as getResultDescription but with short descriptions, and returns the
	 * bare query text without the source name.
	 */
	public String getShortResultDescription() {
		StringBuffer query = new StringBuffer();
		query.append(((QueryEditorPanel)_queryPanels.get(0)).getShortDescription());
		for(int i=1; i<_queryPanels.size(); i++) {
			query.append(" ");
			query.append(_andOrMenuPanels.get(i-1).toString());
			query.append(" ");
			query.append(((QueryEditorPanel)_queryPanels.get(i)).getShortDescription());
		}
		return query.toString();
	}
	
	public Worker getWorker(String name, boolean isLayer) {
		// Both the result description and the combined query are taken from the editors at this
		// moment, so later edits do not reach this worker.
		return new SelectByValueWorker(_source, name,
				getResultDescription(), isLayer, combineQuery());
	}
	
	/** The select by value panel has no settings to remember */
	public void copySettings(AnalysisOperationPanel panel) {
	}
	
	
    /**
     * Forward change events from queries to change listeners of this panel.
     */
    public void stateChanged(ChangeEvent e) {
    	fireChange();
	}
	
	/**
	 * Handle + and - pressed for adding and subtracting search terms
	 */
	public void actionPerformed(ActionEvent e) {
		// AND/OR menu choices also arrive here, match neither button, and only reach fireChange at
		// the end. Adding removes and re-adds the button row so it stays below the new menu and
		// term, and revalidate lays the panel out again.
		if(e.getSource() == _addFieldsButton) {
			if(_queryPanels.size() < MAX_FIELDS) {
				QueryEditorPanel panel = createQueryPanel();
					panel.applyComponentOrientation(getComponentOrientation());
					_queryPanels.add(panel);
				AndOrPanel andor = new AndOrPanel();
					andor.applyComponentOrientation(getComponentOrientation());
					_andOrMenuPanels.add(andor);
					
				remove(_addSubtractFieldsPanel);
				add(andor);
				add(panel);
				add(_addSubtractFieldsPanel);
				revalidate();
				
				_subtractFieldsButton.setEnabled(true);
			}
			
			// This runs even when nothing was added, so the + button stays disabled while the term
			// count is at MAX_FIELDS.
			if(_queryPanels.size() == MAX_FIELDS) {
				_addFieldsButton.setEnabled(false);
			}
		} else if(e.getSource() == _subtractFieldsButton) {
			// Removes the last term together with the menu that joined it, keeping the lists one
			// apart; the first term is never removed.
			if(_queryPanels.size() > 1) {
				QueryEditorPanel panel = (QueryEditorPanel)_queryPanels.get(
						_queryPanels.size()-1);
				JComponent andor = (JComponent)_andOrMenuPanels.get(
						_andOrMenuPanels.size()-1);
				
				_queryPanels.remove(panel);
				remove(panel);
				
				_andOrMenuPanels.remove(andor);
				remove(andor);
				
				_addFieldsButton.setEnabled(true);
				
				revalidate();
			}
			
			if(_queryPanels.size() == 1) {
				_subtractFieldsButton.setEnabled(false);
			}
		}
		// Listeners are notified after every event here, including a button press that changed
		// nothing.
		fireChange();
	}
}
