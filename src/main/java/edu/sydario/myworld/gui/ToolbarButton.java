package edu.sydario.myworld.gui;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A Toolbar Button.
 *
 * There are two colors used when the button state changes.  These colors may
 * be set by invoking <tt>setSelectedBackground()</tt> and 
 * <tt>setDeselectedBackground()</tt> methods.
 *
 * If the toolbar button is created using an <tt>Action</tt> object, the
 * properties of the button will be configured from the action.  When the
 * action's icon, short description, action command or enabled state
 * changes, the button is updated accordingly.
 */
public class ToolbarButton extends JRadioButton implements ChangeListener
{
	// Support Classes ---------------------------------------------------
	/** A weak reference associated with an owner object. */
	private static class OwnedWeakReference extends WeakReference
	{
		/**
		 * The listener that owns the weak reference. It is handed back through the queue once the
		 * button has been collected.
		 */
		private final Object _owner;
		
		/**
		 * Constructs a new WeakReference referring to target.
		 */
		public OwnedWeakReference(Object target, ReferenceQueue queue, Object owner)
		{
			super(target, queue);
			_owner = owner;
		}
		
		public Object getOwner() { return _owner; }
	}
	
	/** Listens for changes to the action's properties. */
	protected static class ActionPropertyChangeListener implements PropertyChangeListener
	{
		protected final WeakReference _target;
		protected final Action _action;
	
		/**
		 * Every new listener first drains the queue. Listeners whose buttons were collected are
		 * unregistered from their actions, so actions do not keep dead listeners forever.
		 */
		public ActionPropertyChangeListener(AbstractButton button, Action action)
		{
			OwnedWeakReference owRef;
			
			// clean up any dead references
			while ((owRef = (OwnedWeakReference)_queue.poll()) != null)
			{
				ActionPropertyChangeListener listener = (ActionPropertyChangeListener)owRef.getOwner();
				// Null when the button was configured with a null action.
				if (listener._action != null)
					listener._action.removePropertyChangeListener(listener);
			}

			// Only a weak reference to the button is held, so the action's strong reference to
			// this listener does not keep the button alive.
			_target = new OwnedWeakReference(button, _queue, this);
			_action = action;
		}
	
		public void propertyChange(PropertyChangeEvent event)
		{
			AbstractButton target = (AbstractButton)_target.get();
			
			// The button is already collected, so the listener unregisters itself on the next
			// action change.
			if (target == null)
				((Action)event.getSource()).removePropertyChangeListener(this);
			else
			{
				if (event.getPropertyName().equals(Action.SMALL_ICON))
				{
					// A new icon may have a different size, hence invalidate before repaint.
					target.setIcon((Icon)event.getNewValue());
					target.invalidate();
					target.repaint();
				}
				else if (event.getPropertyName().equals(Action.SHORT_DESCRIPTION))
					target.setToolTipText((String)event.getNewValue());
				else if (event.getPropertyName().equals(Action.ACTION_COMMAND_KEY))
					target.setActionCommand((String)event.getNewValue());
				else if (event.getPropertyName().equals("enabled"))
					target.setEnabled(((Boolean)event.getNewValue()).booleanValue());
			}
		}
	}
	
	// Attributes --------------------------------------------------------
	/**
	 * Reference queue used to clean up dead ActionPropertyChangeListeners
	 * when a toolbar button's action changes.
	 */
	private static ReferenceQueue _queue = new ReferenceQueue();

	/**
	 * Public fields. Writing them directly does not repaint; the setters below do.
	 */
	public Color _selectedBackground;
	public Color _deselectedBackground;

	// Constructors ------------------------------------------------------
	/**
	 * Creates a ToolbarButton with an icon.
	 */
	public ToolbarButton(Icon icon)
	{
		super(icon);
		initialize();
	}

	/**
	 * Creates a ToolbarButton based on an Action.
	 */
	public ToolbarButton(Action action)
	{
		super(action);
		initialize();
	}

	private void initialize()
	{
		_selectedBackground = Color.gray;
		_deselectedBackground = Color.white;

		// Any model change, not just selection, recomputes the background in stateChanged.
		getModel().addChangeListener(this);
		
		setHorizontalAlignment(CENTER);
		// Match the initial background to the initial selection state.
		setBackground(isSelected()? _selectedBackground : _deselectedBackground);
		
		setBorder(BorderFactory.createCompoundBorder(
			BorderFactory.createLineBorder(Color.black),
			BorderFactory.createEmptyBorder(1,1,1,1)));
		setBorderPainted(true);
	}

	// Accessor Methods --------------------------------------------------
	/**
	 * Returns the background color when the button is selected.
	 */
	public Color getSelectedBackground()
	{
		return _selectedBackground;
	}
	
	/**
	 * Sets the background color when the button is selected.
	 */
	public void setSelectedBackground(Color selectedBackground)
	{
		_selectedBackground = selectedBackground; 
		if (isSelected())
			setBackground(_selectedBackground);
	}
	
	/**
	 * Returns the background color when the button is not selected.
	 */
	public Color getDeselectedBackground()
	{
		return _deselectedBackground;
	}
	
	/**
	 * Sets the background color when the button is not selected.
	 */
	public void setDeselectedBackground(Color deselectedBackground)
	{
		_deselectedBackground = deselectedBackground; 
		if (!isSelected())
			setBackground(_deselectedBackground);
	}

	// Properties from Action --------------------------------------------
	/**
	 * Syncs the button state with the action.  Override when sub-classing
	 * this class to exclude syncing with certain properties.
	 */
	protected void configurePropertiesFromAction(Action action)
	{
		// A null action clears icon, tooltip and command, and leaves the button enabled.
		setIcon((action != null) ? (Icon)action.getValue(Action.SMALL_ICON) : null);
		setToolTipText((action != null) ? (String)action.getValue(Action.SHORT_DESCRIPTION) : null);
		setActionCommand((action != null) ? (String)action.getValue(Action.ACTION_COMMAND_KEY) : null);
		setEnabled((action != null) ? action.isEnabled() : true);
	}

	/**
	 * Swing calls this to build the action listener. This version holds the button only weakly.
	 */
	protected PropertyChangeListener createActionPropertyChangeListener(Action action)
		{ return new ActionPropertyChangeListener(this, action); }

	// Methods inherietd from interface ChangeListener -------------------
	/**
	 * Invoked when the state of the button's underlying model changes.
	 * ("User event" triggered state changes -- e.g., mouse press, mouse
	 * release, etc. -- are received here through the Model.)
	 */
	public void stateChanged(ChangeEvent event)
	{
		setBackground(isSelected() ? _selectedBackground : _deselectedBackground);
	}
}
