/*
 * Lets the user pick a unit from a tree built once in the constructor: a hidden root holds one
 * category node per kind of quantity, each listing the units convertible to its base unit, plus a
 * trailing branch of custom units. Selecting a node calls valueChanged, which shows the
 * custom-name text field or the numerator/denominator menus to suit the node kind and then
 * notifies change listeners. getSelectedUnits turns the current selection into a Unit: directly
 * for a unit node, by name for the custom entry, or by reflectively building a compound unit for a
 * category's "other" entry. The constructor preselects a given unit by searching the tree
 * recursively for the node path that holds it.
 */
package edu.sydario.myworld.util.gui;

import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.AreaUnit;
import edu.sydario.myworld.util.unit.ConcentrationUnit;
import edu.sydario.myworld.util.unit.EnergyUnit;
import edu.sydario.myworld.util.unit.FlowUnit;
import edu.sydario.myworld.util.unit.ForceUnit;
import edu.sydario.myworld.util.unit.IrradianceUnit;
import edu.sydario.myworld.util.unit.LinearDensityUnit;
import edu.sydario.myworld.util.unit.LinearUnit;
import edu.sydario.myworld.util.unit.MassUnit;
import edu.sydario.myworld.util.unit.PopulationDensityUnit;
import edu.sydario.myworld.util.unit.PopulationUnit;
import edu.sydario.myworld.util.unit.PowerUnit;
import edu.sydario.myworld.util.unit.PressureFluxUnit;
import edu.sydario.myworld.util.unit.PressureUnit;
import edu.sydario.myworld.util.unit.ProportionUnit;
import edu.sydario.myworld.util.unit.SpecificEnergyUnit;
import edu.sydario.myworld.util.unit.SpreadRateUnit;
import edu.sydario.myworld.util.unit.TemperatureUnit;
import edu.sydario.myworld.util.unit.TimeUnit;
import edu.sydario.myworld.util.unit.Unit;
import edu.sydario.myworld.util.unit.VelocityUnit;
import edu.sydario.myworld.util.unit.VolumeUnit;
import edu.sydario.myworld.util.unit.VolumetricDensityUnit;

import java.awt.Component;
import java.awt.Dimension;
import java.lang.reflect.Constructor;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A panel that provides a user interface for selecting units for use with a value.
 */

public final class UnitSelectionPanel extends JPanel implements TreeSelectionListener
{
	/**
	 * Single-selection tree whose selected node drives both the visible extra controls and the
	 * result of getSelectedUnits.
	 */
	private JTree _tree;
	/**
	 * Row holding the name field, shown only while the "new" custom node is selected.
	 */
	private Box _otherCustomUnitPanel;
	private JTextField _otherCustomUnitField;
	/**
	 * Row holding the numerator/denominator menus, shown only while a category's "other" node is
	 * selected.
	 */
	private Box _otherDividendUnitPanel;
	private JLabel _otherDividendUnitLabel;
	private JComboBox _numeratorUnitsMenu;
	private JComboBox _denominatorUnitsMenu;
	/**
	 * Notifies registered listeners each time the tree selection changes.
	 */
	private ChangeSupport _changeSupport = new ChangeSupport(this);
	

    /**
     * Node in the unit selection tree.
     */
    
    private static class UnitSelectionNode implements TreeNode
    {
    	private TreeNode _parent;
    	/**
    	 * Null means the node cannot have children; container nodes set a list (possibly empty),
    	 * unit and "other" nodes leave it null.
    	 */
    	protected List _children;
    	
		public UnitSelectionNode(TreeNode parent)
		{
			_parent = parent;
			_children = null;
		}
		
		/**
		 * Depth-first search returning the path from this node down to the first UnitNode holding
		 * the given unit, or null if none does; only UnitNode overrides this to detect a match.
		 */
		public List find(Unit units)
		{
   		    if (_children != null)
   		    {	
    		    for (int i = 0; i < _children.size(); ++i)
    		    {
    		    	UnitSelectionNode child = (UnitSelectionNode)_children.get(i);
    		    	List path = child.find(units);
    		    	if (path != null)
    		    	{
    		    		// Prepending on the way back up yields a root-first path, which TreePath
    		    		// needs; e.g. [meter] becomes [Length, meter] and then [root, Length,
    		    		// meter].
    		    		path.add(0, this);
    		    		return path;
    		    	}
    		    }
   		    }
   		    
   		    // did not find it
   		    return null;
		}
		
		/**
		 * Returns an empty enumeration rather than null for nodes without a child list.
		 */
		public Enumeration children()
		{
			if (_children == null)
			{
				return Collections.enumeration(MyArrayList.EMPTY_LIST);
			}
			return Collections.enumeration(_children);
		}
		
		/**
		 * True for container nodes even when their list is empty, so such a category still shows
		 * as a folder while isLeaf also reports true.
		 */
		public boolean getAllowsChildren()
		{
			return (_children != null);
		}
		
		public TreeNode getChildAt(int index)
		{
			if (_children == null)
			{
				return null;
			}
			return (TreeNode)_children.get(index);
		}
		
		public int getChildCount()
		{
			if (_children == null)
			{
				return 0;
			}
			return _children.size();
		}
		
		/**
		 * No node overrides equals, so indexOf finds a child by identity; -1 both when absent and
		 * when this node has no list.
		 */
		public int getIndex(TreeNode node)
		{
			if (_children == null)
			{
				return -1;
			}
			return _children.indexOf(node);
		}
		
		public TreeNode getParent()
		{
			return _parent;
		}
		
		public boolean isLeaf()
		{
			return (_children == null) || (_children.size() == 0);
		}
    }
    
    
    /**
     * Root node of the unit selection tree.
     */
    
    private static class RootNode extends UnitSelectionNode
    {
    	/**
    	 * Hidden root (the tree sets it invisible) whose children are the top-level categories, in
    	 * the order they are added.
    	 */
    	public RootNode()
    	{
    		super(null);
    		_children = new MyArrayList();
    	}
    	
    	public void add(UnitSelectionNode child)
    	{
    		_children.add(child);
    	}
    }
    
    
    /**
     * Node of the unit selection tree representing a category of units.
     */
    
    private static class CategoryNode extends UnitSelectionNode
    {
    	/**
    	 * Supplies both the units listed under this category and the class used by
    	 * createDividendUnit to build compound units.
    	 */
    	private Unit _baseUnit;
    	private String _name;
    	
    	public CategoryNode(TreeNode parent, String name, Unit baseUnit)
   		{
   			this(parent, name, baseUnit, null, null);
   		}
    	
    	/**
    	 * The "other" compound entry is appended last and only when both numerator and denominator
    	 * are given; otherwise the category lists just its convertible units.
    	 */
    	public CategoryNode(TreeNode parent, String name, Unit baseUnit, Unit numerator, Unit denominator)
    	{
    		super(parent);
			_name = name;
			_baseUnit = baseUnit;
			_children = new MyArrayList();
			Unit[] units = Unit.getConvertableUnits(_baseUnit);
			for (int i = 0; i < units.length; ++i)
			{
				_children.add(new UnitNode(this, units[i]));
			}
			if ((numerator != null) && (denominator != null))
			{
				_children.add(new OtherDividendUnitNode(this, numerator, denominator));
			}
		}
		
		public String toString()
		{
			return _name;
		}
		
		public Unit getBaseUnit()
		{
			return _baseUnit;
		}
    }
    
    
    /**
     * Node of the unit selection tree representing the user-defined custom units.
     */
    
    private static class CustomCategoryNode extends UnitSelectionNode
    {
		/**
		 * Lists the custom units known when the panel is built, then a trailing "new" entry;
		 * custom units created later appear only in a panel built afterwards.
		 */
		public CustomCategoryNode(TreeNode parent)
		{
			super(parent);
			_children = new MyArrayList();
			Unit[] units = Unit.getCustomUnits();
			for (int i = 0; i < units.length; ++i)
			{
				_children.add(new UnitNode(this, units[i]));
			}
			_children.add(new OtherCustomUnitNode(this));
		}
		
		public String toString()
		{
			return I18n.getString("units.other");
		}
    }
    
    
    /**
     * Node of the unit selection tree representing a individual unit.
     */
    
    private static class UnitNode extends UnitSelectionNode
    {
    	private Unit _unit;
    	
    	public UnitNode(TreeNode parent, Unit unit)
    	{
    		super(parent);
    		_unit = unit;
    	}
    	
    	public String toString()
    	{
    		return _unit.toString();
    	}
    	
    	public Unit getUnits()
    	{
    		return _unit;
    	}
    	
    	/**
    	 * Compares by identity, so only the exact Unit instance matches, not an equal but distinct
    	 * one.
    	 */
    	public List find(Unit units)
		{
   		    if (units == _unit)
   		    {
   		    	List path = new MyArrayList();
   		    	path.add(this);
   		    	return path;
   		    }
   		    return null;
		}
    }
    
    
    /**
     * Node of the unit selection tree representing the user-defined units.
     */
    
    private static class OtherCustomUnitNode extends UnitSelectionNode
    {
		/**
		 * Leaf with no unit of its own; selecting it asks for a name that getSelectedUnits
		 * resolves through Unit.findOrCreate.
		 */
		public OtherCustomUnitNode(TreeNode parent)
		{
			super(parent);
		}
		
		public String toString()
		{
			return I18n.getString("units.new");
		}
    }
    
    
    /**
     * Node of the unit selection tree representing the ability to create compound units.
     */
    
    private static class OtherDividendUnitNode extends UnitSelectionNode
    {
    	private Unit _numerator;
    	private Unit _denominator;
    	
		/**
		 * The parent is typed CategoryNode because createDividendUnit casts getParent() to it to
		 * reach the base unit.
		 */
		public OtherDividendUnitNode(CategoryNode parent, Unit numerator, Unit denominator)
		{
			super(parent);
			_numerator = numerator;
			_denominator = denominator;
		}
		
		public String toString()
		{
			return I18n.getString("units.other");
		}
		
		public Unit getNumeratorUnit()
		{
			return _numerator;
		}
		
		public Unit getDenominatorUnit()
		{
			return _denominator;
		}
		
		/**
		 * Looks up a public constructor of the base unit's class whose parameter types are exactly
		 * the classes of the template numerator and denominator, e.g. a VelocityUnit constructor
		 * taking (LinearUnit, TimeUnit), and invokes it with the chosen units.
		 */
		public Unit createDividendUnit(Unit numerator, Unit denominator)
		{
			try
			{
				CategoryNode categoryNode = (CategoryNode)getParent();
				Unit baseUnit = categoryNode.getBaseUnit();
				Class unitClass = baseUnit.getClass();
				Class[] types = new Class[2];
				// The template classes, not those of the chosen units, select the constructor, so
				// the lookup does not depend on which entries the menus hold.
				types[0] = _numerator.getClass();
				types[1] = _denominator.getClass();
				Constructor constructor = unitClass.getConstructor(types);
				Object[] args = new Object[2];
				args[0] = numerator;
				args[1] = denominator;
				return (Unit)constructor.newInstance(args);
			}
			catch (Exception exception)
			{
				exception.printStackTrace();
				return null;
			}
		}
    }
    
    
    /**
     * Renderer for the numerator and denominator units menus.
     */
    
    private static class UnitCellRenderer extends DefaultListCellRenderer
    {
    	/**
    	 * True for the numerator menu and false for the denominator, so a pair reads as
    	 * plural-per-singular.
    	 */
    	private boolean _plural;
    	
    	public UnitCellRenderer(boolean plural)
    	{
    		_plural = plural;
    	}
    	
    	public Component getListCellRendererComponent(JList list, Object value, int index, boolean is_selected, boolean cell_has_focus)
    	{
    		// The superclass call sets selection colours and focus; only the text is then replaced
    		// with the unit's name.
    		Component component = super.getListCellRendererComponent(list, value, index, is_selected, cell_has_focus);
    		// Assumes the menu models hold only Unit objects, as those set in valueChanged do.
    		Unit units = (Unit)value;
    		setText(units.getName(_plural));
    		return component;
    	}
    }
    
    
    /**
     * Constructs a "UnitSelectionPanel" with the given units preselected in the menu.
     * @param units the units to preselect in the menu.
     */
    
	public UnitSelectionPanel(Unit units)
	{
		super();
		
		// Stacks the tree, spacer and the two optional rows vertically.
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// set up the root node
		RootNode rootNode = new RootNode();
		
		// The order of these additions is the order categories appear in the tree.
		rootNode.add(new CategoryNode(rootNode, "Angle",
									AngularUnit.DEGREE));
		rootNode.add(new CategoryNode(rootNode, "Area",
									AreaUnit.SQUARE_METER));
		rootNode.add(new CategoryNode(rootNode, "Concentration",
									ConcentrationUnit.PERCENT));
		rootNode.add(new CategoryNode(rootNode, "Density", 
				                    VolumetricDensityUnit.KILOGRAM_PER_LITER,
				                    MassUnit.KILOGRAM,
				                    VolumeUnit.LITER));
		rootNode.add(new CategoryNode(rootNode, "Energy",
									EnergyUnit.JOULE));
		rootNode.add(new CategoryNode(rootNode, "Flow",
									FlowUnit.LITERS_PER_SECOND));
		rootNode.add(new CategoryNode(rootNode, "Force",
									ForceUnit.NEWTON));
		rootNode.add(new CategoryNode(rootNode, "Irradiance/Heat Flux",
									IrradianceUnit.WATTS_PER_SQUARE_METER,
									PowerUnit.WATT, AreaUnit.SQUARE_METER));
		rootNode.add(new CategoryNode(rootNode, "Length",
									LinearUnit.METER));
		rootNode.add(new CategoryNode(rootNode, "Linear Density",
									LinearDensityUnit.KILOGRAM_PER_METER,
									MassUnit.KILOGRAM,
									LinearUnit.METER));
		rootNode.add(new CategoryNode(rootNode, "Mass",
									MassUnit.KILOGRAM));
		rootNode.add(new CategoryNode(rootNode, "Population",
				        			PopulationUnit.HUMAN));
		rootNode.add(new CategoryNode(rootNode, "Population Density",
				        			PopulationDensityUnit.HUMAN_PER_SQUARE_METER,
				        			PopulationUnit.HUMAN,
				        			AreaUnit.SQUARE_METER));
		rootNode.add(new CategoryNode(rootNode, "Power",
									PowerUnit.WATT,
									EnergyUnit.JOULE,
									TimeUnit.SECOND));
		rootNode.add(new CategoryNode(rootNode, "Pressure",
									PressureUnit.PASCAL,
									ForceUnit.NEWTON,
									AreaUnit.SQUARE_METER));
		rootNode.add(new CategoryNode(rootNode, "Pressure Flux",
									PressureFluxUnit.PASCAL_PER_SECOND,
									PressureUnit.PASCAL,
									TimeUnit.SECOND));
		rootNode.add(new CategoryNode(rootNode, "Proportion",
									ProportionUnit.RATIO));
		rootNode.add(new CategoryNode(rootNode, "Specific Energy",
									SpecificEnergyUnit.JOULES_PER_KILOGRAM,
									EnergyUnit.JOULE,
									MassUnit.KILOGRAM));
		rootNode.add(new CategoryNode(rootNode, "Spread Rate",
									SpreadRateUnit.KILOGRAM_PER_SQUARE_METER));
		rootNode.add(new CategoryNode(rootNode, "Temperature",
									TemperatureUnit.KELVIN));
		rootNode.add(new CategoryNode(rootNode, "Time",
									TimeUnit.SECOND));
		rootNode.add(new CategoryNode(rootNode, "Velocity",
									VelocityUnit.METER_PER_SECOND,
									LinearUnit.METER,
									TimeUnit.SECOND));
		rootNode.add(new CategoryNode(rootNode, "Volume",
									VolumeUnit.LITER));
		// Custom units always come after the fixed categories.
		rootNode.add(new CustomCategoryNode(rootNode));
		
		// set up the tree
		_tree = new JTree(rootNode);
		// Hiding the root while showing handles makes each category a top-level, expandable entry.
		_tree.setRootVisible(false);
		_tree.setShowsRootHandles(true);
		_tree.setEditable(false);
		_tree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		// Registered before the preselection, so setSelectionPath below also runs valueChanged; no
		// outside listener can be attached yet at that point.
		_tree.addTreeSelectionListener(this);
		// Single selection guarantees getSelectionPath describes the one node the rest of the
		// class reasons about.
		_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		JScrollPane scrolledTree = new JScrollPane(_tree);
		Dimension size = scrolledTree.getPreferredSize();
		// Enlarges the default scroll size, e.g. 200x100 becomes 500x125; the casts truncate
		// fractions.
		scrolledTree.setPreferredSize(new Dimension((int)(size.width * 2.5), (int)(size.height * 1.25)));
		
		// set up the user-defined custom unit text field
		_otherCustomUnitPanel = new Box(BoxLayout.LINE_AXIS);
		JLabel label = new JLabel(I18n.getString("units.label.new"));
		_otherCustomUnitField = new JTextField();
		_otherCustomUnitPanel.add(label);
		_otherCustomUnitPanel.add(Box.createRigidArea(new Dimension(6, 0)));
		_otherCustomUnitPanel.add(_otherCustomUnitField);
		// Hidden until valueChanged sees the custom "new" node selected.
		_otherCustomUnitPanel.setVisible(false);
		
		// set up the compound unit menus
		_otherDividendUnitPanel = new Box(BoxLayout.LINE_AXIS);
		_otherDividendUnitLabel = new JLabel();
		// Menus start empty; valueChanged installs fresh models for each compound entry selected.
		_numeratorUnitsMenu = new MyJComboBox(new Object[0]);
		_numeratorUnitsMenu.setRenderer(new UnitCellRenderer(true));
		_denominatorUnitsMenu = new MyJComboBox(new Object[0]);
		_denominatorUnitsMenu.setRenderer(new UnitCellRenderer(false));
		_otherDividendUnitPanel.add(_otherDividendUnitLabel);
		_otherDividendUnitPanel.add(Box.createRigidArea(new Dimension(6, 0)));
		_otherDividendUnitPanel.add(_numeratorUnitsMenu);
		_otherDividendUnitPanel.add(Box.createRigidArea(new Dimension(6, 0)));
		_otherDividendUnitPanel.add(new JLabel("per"));
		_otherDividendUnitPanel.add(Box.createRigidArea(new Dimension(6, 0)));
		_otherDividendUnitPanel.add(_denominatorUnitsMenu);
		_otherDividendUnitPanel.add(Box.createHorizontalGlue());
		_otherDividendUnitPanel.setVisible(false);
		
		// assemble the controls
		add(scrolledTree);
		add(Box.createRigidArea(new Dimension(0, 6)));
		add(_otherCustomUnitPanel);
		add(_otherDividendUnitPanel);
		
		// preselect the specified unit
		List path = rootNode.find(units);
		if (path != null)
		{
			TreePath treePath = new TreePath(path.toArray());
			_tree.setSelectionPath(treePath);
			// Expands and scrolls so the preselected unit is visible inside its category.
			_tree.scrollPathToVisible(treePath);
		}
	}

	
	/**
	 * Returns true if the user has selected a complete set of units; false otherwise.
	 * @return true if the user has selected a complete set of units; false otherwise.
	 */
	
	public boolean isComplete()
	{
		// Decided by node kind alone: a unit, the custom entry or a compound entry counts as
		// complete; the text field and menus are not consulted, and a selected category or no
		// selection counts as incomplete.
		TreePath path = _tree.getSelectionPath();
		if (path == null)
		{
			return false;
		}
		TreeNode node = (TreeNode)path.getLastPathComponent();
		return (node != null) && ((node instanceof UnitNode) ||
								  (node instanceof OtherCustomUnitNode) ||
								  (node instanceof OtherDividendUnitNode));
	}
	
	
	/**
	 * Returns the units selected by the user.
	 * @return the units selected by the user.
	 */
	
	public Unit getSelectedUnits()
	{
		// Returns null when nothing or a category is selected.
		TreePath path = _tree.getSelectionPath();
		TreeNode node = (path == null) ? null : (TreeNode)path.getLastPathComponent();
		if (node == null)
		{
			return null;
		}
		if (node instanceof UnitNode)
		{
			return ((UnitNode)node).getUnits();
		}
		if (node instanceof OtherCustomUnitNode)
		{
			// Reads the field at call time, so the result follows whatever the user has typed
			// since selecting the node.
			return Unit.findOrCreate(_otherCustomUnitField.getText());
		}
		if (node instanceof OtherDividendUnitNode)
		{
			OtherDividendUnitNode otherNode = (OtherDividendUnitNode)node;
			// The compound unit is built anew on each call and may be null if construction fails.
			return otherNode.createDividendUnit((Unit)_numeratorUnitsMenu.getSelectedItem(), (Unit)_denominatorUnitsMenu.getSelectedItem());
		}
		return null;
	}
	
	
	/**
	 * Adds a change listener to this unit selection panel. A change listener is notified whenever the selected unit is changed.
	 * @param listener the listener to add.
	 */
	
	public void addChangeListener(ChangeListener listener)
	{
		_changeSupport.addListener(listener);
	}
	
	
	/**
	 * Removes a change listener from this unit selection panel.
	 * @param listener the listener to remove.
	 */
	
	public void removeChangeListener(ChangeListener listener)
	{
		_changeSupport.removeListener(listener);
	}

	
	/**
	 * @see javax.swing.event.TreeSelectionListener#valueChanged(TreeSelectionEvent)
	 */
	
	public void valueChanged(TreeSelectionEvent event)
	{
		// Ignores the event and reads the tree's current selection, which also covers deselection
		// (null path).
		TreePath path = _tree.getSelectionPath();
		TreeNode node = (path == null) ? null : (TreeNode)path.getLastPathComponent();
		if ((node != null) && (node instanceof OtherCustomUnitNode))
		{
			// Clearing the field each time means a name typed under an earlier selection is not
			// carried over.
			_otherCustomUnitField.setText("");
			_otherCustomUnitPanel.setVisible(true);
		}
		else
		{
			_otherCustomUnitPanel.setVisible(false);
		}
		if ((node != null) && (node instanceof OtherDividendUnitNode))
		{
			OtherDividendUnitNode cNode = (OtherDividendUnitNode)node;
			// Labels the row with the category name, e.g. "Velocity:".
			_otherDividendUnitLabel.setText(cNode.getParent().toString() + ":");
			// New models replace the old ones, so earlier menu choices reset to the models'
			// default first entry.
			_numeratorUnitsMenu.setModel(new DefaultComboBoxModel(Unit.getConvertableUnits(cNode.getNumeratorUnit())));
			_denominatorUnitsMenu.setModel(new DefaultComboBoxModel(Unit.getConvertableUnits(cNode.getDenominatorUnit())));
			_otherDividendUnitPanel.setVisible(true);
		}
		else
		{
			_otherDividendUnitPanel.setVisible(false);
	    }
    	// Fires on every selection change, including the preselection made in the constructor.
    	_changeSupport.fireChange();
	}
}
