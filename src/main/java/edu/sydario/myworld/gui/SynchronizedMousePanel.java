/*
 * Shows a second map next to an existing one and keeps the two in step. The constructor clones the
 * master map's model into a slave map and builds a toolbar, legend container and layer list around
 * the slave. It also wires a listener to each map so that arrow-mode presses and drags on one map
 * are replayed on the other at the same geographic point. While the "match projection" checkbox is
 * selected, propertyChange copies each map's transform and projection to the other; when it is
 * cleared, the slave takes its projection from its own menu and gets an area of interest from the
 * master's bounds. notifyFrameClosed undoes what the constructor attached to the master and
 * disposes the slave's cloned model.
 */
package edu.sydario.myworld.gui;

import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.event.ForwardedMouseEvent;
import edu.sydario.myworld.geom.LatLonPoint;
import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.geom.ModelToPixelTransformImpl;
import edu.sydario.myworld.mouse.ArrowMouseMode;
import edu.sydario.myworld.mouse.MapMouseMode;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.projection.ProjectionList;
import edu.sydario.myworld.projection.ProjectionMenu;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.gui.SimpleComponent;
import edu.sydario.myworld.util.window.OpaqueFrame;
import edu.sydario.myworld.util.window.OpaqueFrameObserver;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

/**
 * A panel with two synchronized map areas.
 */
public class SynchronizedMousePanel extends JLayeredPane
	implements ActionListener, OpaqueFrameObserver, PropertyChangeListener
{
	// Support classes ---------------------------------------------------
	/**
	 * Layout manager for synchronize mouse panel.
	 */
	private static class SynchronizedMousePanelLayout implements LayoutManager
	{
		public void addLayoutComponent(String name, Component component) {}
		
		/**
		 * LayerControlPanel children keep their location and are widened to at least their
		 * preferred width, with their height set to the preferred height: a 100x40 panel that
		 * prefers 150x60 becomes 150x60. Every other child is placed at the origin and fills the
		 * container.
		 */
		public void layoutContainer(Container container)
		{
			for (int i = 0; i < container.getComponentCount(); i++)
			{
				Component component = container.getComponent(i);
				if (component instanceof LayerControlPanel)
				{
					Dimension size = component.getSize();
					Dimension pref = component.getPreferredSize();
					component.setSize(new Dimension(Math.max(size.width, pref.width),
						pref.height));
				}
				else
				{
					component.setLocation(0, 0);
					component.setSize(container.getSize());
				}
			}
		}
		
		/**
		 * For this panel this is the content panel's preferred size, because getPreferredSize is
		 * overridden below; minimum and preferred sizes are the same.
		 */
		public Dimension minimumLayoutSize(Container container)
			{ return container.getPreferredSize(); }
		
		public Dimension preferredLayoutSize(Container container)
			{ return container.getPreferredSize(); }
		
		public void removeLayoutComponent(Component component) {}
	}
	
	// Attributes --------------------------------------------------------
	/** List of MapComponents currently redispatching mouse events. */
	private static List _redispatching = new MyArrayList();
	
	/** The component inside this panel (not including layout tools). */
	private JComponent _contentPanel;
	
	/** Button to toggle between synchronized and independent projections. */
	private JCheckBox _synchronizeButton;
	
	/** The main map. */
	private MapComponent _masterMap;
	
	/** A secondary map tied to the main map. */
	private MapComponent _slaveMap;
	
	/** The map legend container. */
	private LegendsContainer _legendContainer;
	
	/** MouseListener for dragging crosshairs over master map. */
	private MouseInputListener _masterMouseListener;
	
	/** Menu for setting slave map projection. */
	private ProjectionMenu _projectionMenu;
	
	// Static methods ----------------------------------------------------
	/**
	 * Forwards a mouse event to another map component.  This method should
	 * only be called from a MouseListener of the source map.
	 */
	protected static void redispatchMouseEvent(MouseEvent event, MapComponent target)
	{
		// The list is static, so it covers every map in every panel. When master forwards to
		// slave, the slave's listener runs inside dispatchEvent and tries to forward back to
		// master with the slave as source; the slave is in the list, so it stops here instead of
		// looping.
		if (_redispatching.contains(target) || _redispatching.contains(event.getSource()))
			return;
		try
		{
			// The target is added before dispatching and removed in finally, so it is also removed
			// on the early returns below or if a listener throws.
			_redispatching.add(target);
			// A null lat/lon from the source means the pressed pixel does not map to the globe, so
			// nothing is forwarded.
			LatLonPoint latlon = ((MapComponent)event.getSource()).pixelToGeographic(event.getPoint());
			if (latlon == null)
				return;
			// The point can be valid on the source but not visible under the target's projection;
			// then there is no pixel to forward to.
			Point2D pixel = target.geographicToPixel(latlon);
			if (pixel == null)
				return;
			// dispatchEvent delivers the event synchronously, so the target's listeners run while
			// the target is still in the redispatching list.
			target.dispatchEvent(new ForwardedMouseEvent(target, event, pixel));
		}
		finally
		{
			_redispatching.remove(target);
		}
	}
	
	// Constructor -------------------------------------------------------
	public SynchronizedMousePanel(MapComponent map)
	{
		// Create components
		setLayout(new SynchronizedMousePanelLayout());
		_contentPanel = new SimpleComponent(new BorderLayout(0, 0));
		
		_masterMap = map;
		// The slave works on a clone of the master's model; notifyFrameClosed disposes that clone
		// when the window closes.
		_slaveMap = new MapComponent((LayerViewList)map.getModel().clone());
		_slaveMap.setAppearance(_masterMap.getAppearance());
		_slaveMap.setMouseMode(_slaveMap.findMouseMode("edu.sydario.myworld.mouse.ArrowMouseMode"));
		_slaveMap.setSelectionsEnabled(true);
		
		// The slave forwards only in arrow mode, and only presses and drags; a press also switches
		// the master into arrow mode so the forwarded event is handled the same way there.
		// Releases, moves and clicks are not forwarded.
		MouseInputAdapter slaveListener = new MouseInputAdapter()
		{
			public void mousePressed(MouseEvent event)
			{
				if (_slaveMap.getMouseMode() instanceof ArrowMouseMode)
				{
					_masterMap.setMouseMode(_masterMap.findMouseMode("edu.sydario.myworld.mouse.ArrowMouseMode"));
					SynchronizedMousePanel.redispatchMouseEvent(event, _masterMap);
				}
			}
			
			public void mouseDragged(MouseEvent event)
			{
				if (_slaveMap.getMouseMode() instanceof ArrowMouseMode)
					SynchronizedMousePanel.redispatchMouseEvent(event, _masterMap);
			}
		};
		_slaveMap.addMouseListener(slaveListener);
		_slaveMap.addMouseMotionListener(slaveListener);
		
		_masterMap.setMouseMode(_masterMap.findMouseMode("edu.sydario.myworld.mouse.ArrowMouseMode"));
		// This listener mirrors the slave's listener in the other direction. It is kept in a field
		// so notifyFrameClosed can remove it from the master.
		_masterMouseListener = new MouseInputAdapter()
		{
			public void mousePressed(MouseEvent event)
			{
				if (_masterMap.getMouseMode()instanceof ArrowMouseMode)
				{
					_slaveMap.setMouseMode(_slaveMap.findMouseMode("edu.sydario.myworld.mouse.ArrowMouseMode"));
					SynchronizedMousePanel.redispatchMouseEvent(event, _slaveMap);
				}
			}
			
			public void mouseDragged(MouseEvent event)
			{
				if (_masterMap.getMouseMode() instanceof ArrowMouseMode)
					SynchronizedMousePanel.redispatchMouseEvent(event, _slaveMap);
			}
		};		
		_masterMap.addMouseListener(_masterMouseListener);
		_masterMap.addMouseMotionListener(_masterMouseListener);
		_legendContainer = new LegendsContainer(_slaveMap);
		_legendContainer.setMapContainer(_slaveMap);
		// Both maps report to propertyChange, which uses the event source to decide which way to
		// copy.
		_masterMap.addPropertyChangeListener(this);
		_slaveMap.addPropertyChangeListener(this);
		
		JComponent toolbarPanel = new MyWorldToolbarPanel(BoxLayout.X_AXIS);
		toolbarPanel.setBorder(BorderFactory.createEtchedBorder());
		
		MouseModeChooserPanel mouseChooser = new MouseModeChooserPanel(_slaveMap);
		mouseChooser.setMouseModes(new MapMouseMode[] {
			_slaveMap.findMouseMode("edu.sydario.myworld.mouse.ArrowMouseMode"),
			_slaveMap.findMouseMode("edu.sydario.myworld.mouse.HandMouseMode"),
			_slaveMap.findMouseMode("edu.sydario.myworld.mouse.ZoomInMouseMode"),
			_slaveMap.findMouseMode("edu.sydario.myworld.mouse.ZoomOutMouseMode"),
			_slaveMap.findMouseMode("edu.sydario.myworld.mouse.MarqueeMouseMode"),
			_slaveMap.findMouseMode("edu.sydario.myworld.mouse.LassoMouseMode"),
		});
		
		// The three zoom buttons show only their action's icon: text is cleared, Swing's
		// "hideActionText" client property stops the action from setting it again, and the
		// background is fully transparent and non-opaque.
		JButton prevButton = new JButton(_slaveMap.getActions().getZoomToPreviousAction());
		prevButton.setMargin(new Insets(3, 3, 3, 3));
		prevButton.setBorder(null);
		prevButton.setBackground(new Color(0, 0, 0, 0));
		prevButton.setOpaque(false);
		prevButton.setText(null);
		prevButton.putClientProperty("hideActionText", Boolean.TRUE);

		JButton nextButton = new JButton(_slaveMap.getActions().getZoomToNextAction());
		nextButton.setMargin(new Insets(3, 3, 3, 3));
		nextButton.setBorder(null);
		nextButton.setBackground(new Color(0, 0, 0, 0));
		nextButton.setOpaque(false);
		nextButton.setText(null);
		nextButton.putClientProperty("hideActionText", Boolean.TRUE);

		JButton allButton = new JButton(_slaveMap.getActions().getZoomToAllAction());
		allButton.setMargin(new Insets(3, 3, 3, 3));
		allButton.setBorder(null);
		allButton.setBackground(new Color(0, 0, 0, 0));
		allButton.setOpaque(false);
		allButton.setText(null);
		allButton.putClientProperty("hideActionText", Boolean.TRUE);
		
		_synchronizeButton = new JCheckBox(I18n.getString("childwindow.button.matchprojection"));
		ComponentUtils.reduceFontsize(_synchronizeButton);
		// The maps start synchronized, which is why the projection menu is created disabled below.
		_synchronizeButton.setSelected(true);
		_synchronizeButton.setOpaque(false);
		_synchronizeButton.addActionListener(this);
		_synchronizeButton.setAlignmentX(Component.LEFT_ALIGNMENT);

		toolbarPanel.add(mouseChooser);
		toolbarPanel.add(Box.createRigidArea(new Dimension(12, 0)));
		toolbarPanel.add(prevButton);
		toolbarPanel.add(Box.createRigidArea(new Dimension(8, 0)));
		toolbarPanel.add(nextButton);
		toolbarPanel.add(Box.createRigidArea(new Dimension(8, 0)));
		toolbarPanel.add(allButton);
		toolbarPanel.add(Box.createRigidArea(new Dimension(8, 0)));
		toolbarPanel.add(_synchronizeButton);
		toolbarPanel.add(Box.createHorizontalGlue());
		
		_contentPanel.add(toolbarPanel, BorderLayout.NORTH);
		_contentPanel.add(_legendContainer, BorderLayout.CENTER);
		_contentPanel.add(new LayerListPanel(_slaveMap, 0), BorderLayout.WEST);

		add(_contentPanel, DEFAULT_LAYER);
		_contentPanel.setLocation(0, 0);
		
		// Called after all setup of the slave, so any transform history recorded during setup is
		// discarded.
		_slaveMap.clearTransformHistory();
		
		_projectionMenu = new ProjectionMenu(ProjectionList.getInstance());
		_projectionMenu.setSelectedItem(_slaveMap.getProjection());
		_projectionMenu.addActionListener(this);
		_projectionMenu.setEnabled(!_synchronizeButton.isSelected());
		// The child map's own projection choice sits in the toolbar, after "match projection".
		JMenuBar projectionBar = new JMenuBar();
		projectionBar.add(_projectionMenu);
		// Inserting at count minus one places the menu bar before the trailing horizontal glue,
		// right after the checkbox.
		toolbarPanel.add(projectionBar, toolbarPanel.getComponentCount() - 1);
		
		// get the model bounds that was previously visible - for the purposes of sizing the panel
		Rectangle2D pixelBounds= _masterMap.modelToPixel(_masterMap.getVisibleContentBounds());
		_slaveMap.setPreferredSize(new Dimension(Math.min((int)pixelBounds.getWidth(),512), Math.min((int)pixelBounds.getHeight(),256)));
		_contentPanel.setPreferredSize(_contentPanel.getPreferredSize());
		_slaveMap.setPreferredSize(null);
	}
	
	// Accessor and mutator methods --------------------------------------
	public Dimension getPreferredSize() { return _contentPanel.getPreferredSize(); }

	public void setPreferredSize(Dimension size) { _contentPanel.setPreferredSize(size); }

	// Methods inherited from interface java.awt.event.ActionListener ----
	public void actionPerformed(ActionEvent event)
	{
		// Turning synchronization on gives the slave the master's transform, re-centred on the
		// slave's own pixel center, plus a clone of the master's projection. It also returns the
		// slave to arrow mode and clears its area of interest. Turning it off enables the menu,
		// shows the slave's current projection in it, and marks the master's model bounds,
		// converted to geographic coordinates, as the slave's area of interest.
		if (event.getSource() == _synchronizeButton)
		{
			if (_synchronizeButton.isSelected())
			{
				_projectionMenu.setEnabled(false);
				ModelToPixelTransformImpl tx = (ModelToPixelTransformImpl)_masterMap.getTransform().clone();
				tx.setPixelCenter(_slaveMap.getPixelCenter());
				_slaveMap.setTransform(tx, true);
				_slaveMap.setProjection((Projection)_masterMap.getProjection().clone());
				_slaveMap.setMouseMode(_slaveMap.findMouseMode("edu.sydario.myworld.mouse.ArrowMouseMode"));
				_slaveMap.setAreaOfInterest(null);
			}
			else
			{
				_projectionMenu.setEnabled(true);
				_projectionMenu.setSelectedItem(_slaveMap.getProjection());
				_slaveMap.setAreaOfInterest(_masterMap.modelToGeographic(_masterMap.getModelBounds()));
			}
		}
		else if (event.getSource() == _projectionMenu)
		{
			// The menu is only enabled while unsynchronized, so this choice affects the slave
			// alone.
			_slaveMap.setProjection(_projectionMenu.getSelectedItem());
		}
	}
	
	// Methods inherited from interface OpaqueFrameObserver --------------
	public boolean allowFrameClosing(OpaqueFrame frame) { return true; }
	
	public void notifyFrameClosed(OpaqueFrame frame)
	{
		// Clears the crosshair and removes this panel's property and mouse listeners from the
		// master, so the master no longer calls into the closed panel.
		_masterMap.setCrosshairLocation(null);
		_masterMap.removePropertyChangeListener(this);
		_masterMap.removeMouseListener(_masterMouseListener);
		_masterMap.removeMouseMotionListener(_masterMouseListener);
		_slaveMap.getModel().dispose();
	}

	// Methods inherited from interface PropertyChangeListener -----------
	public void propertyChange(PropertyChangeEvent event)
	{
		// While synchronized, a transform change on either map is cloned onto the other map. The
		// pixel center is replaced with the receiving map's own center, so each map stays centred
		// in its own area even when the two differ in size.
		if (event.getPropertyName().equals("modelToPixelTransform"))
		{
			if (_synchronizeButton.isSelected())
			{
				if (event.getSource() == _masterMap)
				{
					ModelToPixelTransformImpl tx = (ModelToPixelTransformImpl)((ModelToPixelTransform)event.getNewValue()).clone();
					tx.setPixelCenter(_slaveMap.getPixelCenter());
					_slaveMap.setTransform(tx, false);
				}
				else if (event.getSource() == _slaveMap)
				{
					ModelToPixelTransformImpl tx = (ModelToPixelTransformImpl)((ModelToPixelTransform)event.getNewValue()).clone();
					tx.setPixelCenter(_masterMap.getPixelCenter());
					_masterMap.setTransform(tx, false);
				}
			}
			else // !SYNCHRONIZED
			{
				// While unsynchronized, only master transform changes matter: they refresh the
				// slave's area of interest. Slave transform changes are ignored.
				if (event.getSource() == _masterMap)
					_slaveMap.setAreaOfInterest(_masterMap.modelToGeographic(_masterMap.getModelBounds()));
			}
		}
		else if (event.getPropertyName().equals("projectionType"))
		{
			// Projection changes are cloned when copied so the two maps never share one Projection
			// instance. When unsynchronized, a master change refreshes the slave's area of
			// interest, and a slave change is reflected in the projection menu.
			if (event.getSource() == _masterMap)
			{
				if (_synchronizeButton.isSelected())
					_slaveMap.setProjection((Projection)((Projection)event.getNewValue()).clone());
				else
					_slaveMap.setAreaOfInterest(_masterMap.modelToGeographic(_masterMap.getModelBounds()));
			}
			else if (event.getSource() == _slaveMap)
			{
				if (_synchronizeButton.isSelected())
					_masterMap.setProjection((Projection)((Projection)event.getNewValue()).clone());
				else
					_projectionMenu.setSelectedItem((Projection)event.getNewValue());
			}
		}
	}
}
