package edu.sydario.myworld.gui;

import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.JDOMUtils;
import edu.sydario.myworld.util.gui.SimpleComponent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.jdom.Element;

/**
 * A superclass for mode panels that show a map.
 * 
 */
public abstract class AbstractMapModePanel extends AbstractModePanel {

	/**
	 * Child element name under which marshal stores the outer split pane's divider location.
	 */
	public static final transient String DIVIDER_LOCATION_PROPERTY = "dividerLocation";

	protected final MouseModeChooserPanel _toolbar;

	protected final JSplitPane _splitPane;

	protected final JComponent _mapPanel, _mapToolbarPanel, _mapContainer;

	/**
	 * Button subclass that shows no background, margin, or text; only the action's icon
	 * inside the given border.
	 */
	protected static final class MapActionButton extends JButton {
		private Border _defaultBorder;

		/**
		 * Creates a new MapActionButton with an empty 4 pixel border.
		 * @param action the action to associate with this button
		 */
		public MapActionButton(MapComponentActions.MapAction action) {
			this(action, BorderFactory.createEmptyBorder(4, 4, 4, 4));
		}

		/**
		 * Creates a new MapActionButton with the specified border.
		 * @param action the action to associate with this button
		 * @param defaultBorder the border to show
		 */
		public MapActionButton(final MapComponentActions.MapAction action, Border defaultBorder) {
			super(action);
			setMargin(new Insets(0, 0, 0, 0));
			_defaultBorder = defaultBorder;
			setBorder(_defaultBorder);
			// A transparent background together with setOpaque(false) lets the toolbar behind show
			// through the button.
			setBackground(new Color(0, 0, 0, 0));
			setOpaque(false);
			setText(null);
			// setText(null) alone would not stop the action's name from reappearing. This Swing
			// client property keeps the button icon-only.
			putClientProperty("hideActionText", Boolean.TRUE);
		}
	}

	/**
	 * Creates a new map mode panel.
	 */
	public AbstractMapModePanel(MapComponent map) {
		super(map);
		setLayout(new BorderLayout());

		_toolbar = new MouseModeChooserPanel(_map);

		// Only the label and the map toolbar are added here. Subclasses add _mapContainer and fill
		// the split pane.
		_mapPanel = new Box(BoxLayout.Y_AXIS);
		Box mapLabelBox = new Box(BoxLayout.LINE_AXIS);
		
		JLabel mapLabel = new JLabel(I18n.getString("map.label"));
		ComponentUtils.reduceFontsize(mapLabel);
		
		mapLabelBox.add(Box.createHorizontalGlue());
		mapLabelBox.add(mapLabel);
		mapLabelBox.add(Box.createHorizontalGlue());
		
		_mapToolbarPanel = new MyWorldToolbarPanel(SwingConstants.HORIZONTAL);
		_mapToolbarPanel.setBorder(BorderFactory.createEtchedBorder());
		_mapContainer = new SimpleComponent();
		_mapContainer.setBorder(BorderFactory.createEtchedBorder());
		_mapPanel.add(mapLabelBox);
		_mapPanel.add(_mapToolbarPanel);

		_splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		add(_splitPane, BorderLayout.CENTER);

	}

	/**
	 * Shows the toolbar and puts the map into the map container.
	 */
	public void modeActivated() {
		_toolbar.setVisible(true);
		// Each mode panel adds the map on activation and removes it on deactivation. A Swing
		// component can have only one parent.
		_mapContainer.add(_map, BorderLayout.CENTER);
		repaint();
	}

	public void modeDeactivated() {
		_toolbar.setVisible(false);
		_mapContainer.remove(_map);
	}

	public Element marshal(Element element) {
		element.addContent(
			JDOMUtils.createElement(DIVIDER_LOCATION_PROPERTY, _splitPane.getDividerLocation()));
		return element;
	}

	public void unmarshal(Element element) {
		int dividerLocation = JDOMUtils.getChildContentAsint(element, DIVIDER_LOCATION_PROPERTY, -1);
		// The default of -1 means the element is missing. Any non-positive value is ignored, so
		// the split pane keeps its default layout.
		if (dividerLocation > 0) {
			_splitPane.setDividerLocation(dividerLocation);
		}
	}

}
