/*
 * Builds a printable page layout from an existing map view. It makes a map from clones of the
 * source model and transform, scaled so the map fits the page's imageable area. That map, a
 * legend, a scale bar, a compass rose and any added notes are placed on a layered pane sized to
 * the page. The toolbar check boxes show or hide those parts. The mouse handlers on each part
 * share the fields _draggingComponent, _dragPoint and _dragEdge: mouseMoved picks the resize edge,
 * mousePressed starts a drag, mouseDragged moves or resizes, and mouseReleased ends it. The print
 * button hides the editing borders, writes the pane to a file with a FreeHEP graphics context
 * chosen by format, and then restores the borders.
 */
package edu.sydario.myworld.gui.layout;

import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.app.window.MyWorldWindowManager;
import edu.sydario.myworld.file.AbstractFileManager;
import edu.sydario.myworld.geom.ModelToPixelTransformImpl;
import edu.sydario.myworld.gui.MapComponent;
import edu.sydario.myworld.gui.MouseModeChooserPanel;
import edu.sydario.myworld.gui.MyWorldToolbarPanel;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.mouse.MapMouseMode;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.ErrorReporter;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.gui.CompassRoseIcon;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.gui.TextStyle;
import edu.sydario.myworld.util.gui.TextStyleEditorPanel;
import edu.sydario.myworld.util.unit.AngularUnit;
import edu.sydario.myworld.util.unit.LinearUnit;
import edu.sydario.myworld.util.unit.Unit;
import edu.sydario.myworld.util.window.WindowManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.MouseInputListener;

import org.freehep.graphics2d.VectorGraphics;
import org.freehep.graphicsio.ImageGraphics2D;
import org.freehep.graphicsio.cgm.CGMGraphics2D;
import org.freehep.graphicsio.pdf.PDFGraphics2D;
import org.freehep.graphicsio.ps.PSGraphics2D;

public class LayoutPanel extends JPanel
implements ActionListener, MouseInputListener
{
	/**
	 * Transparent panel showing a compass rose icon in a label. The icon's initial 64 by 80 size
	 * gives the label, and so the panel, the preferred size that LayoutPanel's constructor uses to
	 * place it.
	 */
	private static class CompassRosePanel
	extends JPanel
	{
		private JLabel _label;
		private CompassRoseIcon _icon;
		
		public CompassRosePanel()
		{
			setLayout(new BorderLayout());
			setOpaque(false);
			_icon = new CompassRoseIcon(Color.black, new Dimension(64, 80));
			_label = new JLabel(_icon);
			add(_label, BorderLayout.CENTER);
			addComponentListener(new ComponentAdapter()
			{
				public void componentResized(ComponentEvent event)
				{
					// Resizes the icon to the whole panel size on every resize, so the rose scales
					// when the user drags the panel's edges.
					_icon.setSize(event.getComponent().getSize());
				}
			});
		}
	}
	
	/**
	 * A note on the page. Its text is shown in a label until a double-click swaps in a text area.
	 * Losing focus swaps the label back with the edited text rendered as HTML. A style button and
	 * a delete button sit at the bottom and are hidden in output mode.
	 */
	private static class TextPanel
	extends JPanel
	implements ActionListener, MouseListener, FocusListener
	{
		private Box _buttonPanel;
		private JButton _fontButton;
		private JButton _deleteButton;
		private JLabel _textLabel;
		private JTextArea _textArea;
		
		public TextPanel()
		{
			setLayout(new BorderLayout());
			setBorder(CONTAINER_EDITING_BORDER);
			setOpaque(false);
			_buttonPanel = new Box(BoxLayout.LINE_AXIS);
			_buttonPanel.setAlignmentX(0f);
			_fontButton = new JButton(I18n.getString("layout.button.style"));
			_fontButton.setMargin(new Insets(0, 2, 0, 2));
			_fontButton.addActionListener(this);
			// Giving the buttons their own default cursor stops them from showing the resize
			// cursor that mouseMoved sets on this panel, which children without a cursor would
			// inherit.
			_fontButton.setCursor(Cursor.getDefaultCursor());
			ComponentUtils.reduceFontsize(_fontButton);
			_deleteButton = new JButton(ImageFactory.getImageIcon("layer/LayerDelete16.gif"));
			_deleteButton.setMargin(new Insets(0, 0, 0, 0));
			_deleteButton.setOpaque(false);
			_deleteButton.setBorder(null);
			// Alpha 0 makes the background fully transparent, so only the icon is drawn.
			_deleteButton.setBackground(new Color(0, 0, 0, 0));
			_deleteButton.addActionListener(this);
			_deleteButton.setCursor(Cursor.getDefaultCursor());
			_buttonPanel.add(_deleteButton);
			_buttonPanel.add(Box.createRigidArea(new Dimension(4, 0)));
			_buttonPanel.add(_fontButton);
			_buttonPanel.add(Box.createHorizontalGlue());
			// The area is 5 rows by 20 columns. Its preferred size also becomes the panel's
			// preferred size, although the label is what is shown at first.
			_textArea = new JTextArea(5, 20);
			_textArea.setLineWrap(true);
			_textArea.setWrapStyleWord(true);
			// This placeholder stays until the first focusLost replaces the label text.
			_textLabel = new JLabel("double-click here to edit");
			_textLabel.setFont(_textArea.getFont());
			_textLabel.setHorizontalAlignment(SwingConstants.LEADING);
			_textLabel.setVerticalAlignment(SwingConstants.TOP);
			_textLabel.setAlignmentX(0f);
			setPreferredSize(_textArea.getPreferredSize());
			// The panel itself receives the double-click. LayoutPanel registers its own drag
			// listeners on the panel as well.
			addMouseListener(this);
			// Losing focus ends editing. LayoutPanel.mousePressed requests focus on other parts,
			// which triggers this.
			_textArea.addFocusListener(this);
			add(_buttonPanel, BorderLayout.SOUTH);
			add(_textLabel, BorderLayout.CENTER);
		}
		
		public void setOutputMode(boolean outputMode)
		{
			// Both borders are 1 pixel wide, a gray line when editing and empty in output, so
			// switching modes does not shift the contents.
			_buttonPanel.setVisible(!outputMode);
			setBorder(outputMode ? CONTAINER_OUTPUT_BORDER : CONTAINER_EDITING_BORDER);
		}
		
		public void actionPerformed(ActionEvent event)
		{
			if(event.getSource() == _fontButton)
			{
				TextStyleEditorPanel panel = new TextStyleEditorPanel();
				// The editor starts from the label's current font, colors and alignment. After OK,
				// the edited style is merged with that previous style before it is applied.
				TextStyle style = new TextStyle(_textLabel);
				panel.setTextStyle(style);
				if(WindowManager.getInstance().showConfirmDialog(panel, I18n.getString("layout.dialog.textstyle.title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION)
				{
					style = panel.getTextStyle().merge(style);
					Font font = style.getFont();
					_textArea.setFont(font);
					_textLabel.setFont(font);
					_textLabel.setForeground(style.textColor);
					_textLabel.setBackground(style.backgroundColor);
					// The label is made opaque only when the background has a nonzero alpha. A
					// fully transparent background leaves the page visible behind the text.
					_textLabel.setOpaque(style.backgroundColor.getAlpha() > 0);
					// A null alignment leaves the label's current horizontal alignment unchanged.
					if(style.textAlignment != null)
					{
						_textLabel.setHorizontalAlignment(style.textAlignment.intValue());
					}
				}
			}
			else if(event.getSource() == _deleteButton)
			{
				if(WindowManager.getInstance().showConfirmDialog(I18n.getString("layout.dialog.confirmdeletenote.message"), I18n.getString("layout.dialog.confirmdeletenote.title"), JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.YES_OPTION)
				{
					// The note removes itself from its container, the content pane, and repaints
					// the container to clear the area it covered.
					Container parent = getParent();
					parent.remove(this);
					parent.repaint();
				}
			}
		}
		
		public void mousePressed(MouseEvent event) {}
		public void mouseClicked(MouseEvent event) {}
		public void mouseEntered(MouseEvent event) {}
		public void mouseExited(MouseEvent event) {}
		
		public void mouseReleased(MouseEvent event)
		{
			// A double-click is detected on release. The label is replaced by the text area, which
			// keeps the text from the last edit, and the area takes focus so that focusLost fires
			// when the user clicks elsewhere.
			if(event.getClickCount() == 2)
			{
				remove(_textLabel);
				add(_textArea, BorderLayout.CENTER);
				revalidate();
				repaint();
				_textArea.requestFocus();
			}
		}

		public void focusGained(FocusEvent event) {}
		
		public void focusLost(FocusEvent event)
		{
			remove(_textArea);
			// The ampersand is escaped first so the ampersands added by the later entities are not
			// escaped twice. For example, "a<b" followed by a newline and "c" becomes
			// "<html><p>a&lt;b<br>c</p></html>", which JLabel renders on two lines.
			_textLabel.setText("<html><p>" + _textArea.getText().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\n", "<br>") + "</p></html>");
			add(_textLabel, BorderLayout.CENTER);
			revalidate();
			repaint();
		}
	}
	
	/**
	 * The editing border is a 1-pixel gray line around each part. The output border is empty with
	 * the same 1-pixel insets, so exporting does not move the contents.
	 */
	private static final Border CONTAINER_EDITING_BORDER = BorderFactory.createLineBorder(new Color(160, 160, 160));
	private static final Border CONTAINER_OUTPUT_BORDER = BorderFactory.createEmptyBorder(1, 1, 1, 1);
	
	private static final Dimension RESIZE_HANDLE_SIZE = new Dimension(16, 16);
	/**
	 * The smallest size is twice the 16 by 16 handle, 32 by 32, so a resize cannot shrink a part
	 * below the combined handles on opposite sides.
	 */
	private static final Dimension MINIMUM_COMPONENT_SIZE = new Dimension(2*RESIZE_HANDLE_SIZE.width, 2*RESIZE_HANDLE_SIZE.height);
	/**
	 * These are edge bit flags: LEFT is 1, TOP is 2, RIGHT is 4 and BOTTOM is 8. Each corner is
	 * the sum of its two sides, for example TOP_LEFT is 1 + 2 = 3 and BOTTOM_RIGHT is 4 + 8 = 12.
	 */
	private static final int NONE = 0x0;
	private static final int LEFT = 0x1;
	private static final int RIGHT = 0x4;
	private static final int TOP = 0x2;
	private static final int BOTTOM = 0x8;
	private static final int TOP_LEFT = 0x3;
	private static final int TOP_RIGHT = 0x6;
	private static final int BOTTOM_LEFT = 0x9;
	private static final int BOTTOM_RIGHT = 0xC;
	
	/**
	 * This is static, so it is shared by every LayoutPanel. Page setup overwrites it, so later
	 * layouts start from the last chosen format.
	 */
	private static PageFormat _defaultPageFormat = PrinterJob.getPrinterJob().defaultPage();

	private PageFormat _pageFormat;
	
	private JCheckBox _showMapButton;
	private JCheckBox _showLegendButton;
	private JCheckBox _showCompassButton;
	private JCheckBox _showScaleButton;
	private JComboBox _scaleUnitsMenu;
	private JButton _addNoteButton;
	private JButton _saveButton;
	private JButton _pageSetupButton;
	
	private JLayeredPane _contentPane;
	private MapComponent _map;
	private LayoutLegendsPanel _legendContainer;
	private JComponent _legendControlPanel;
	private LayoutScalePanel _scaleContainer;
	private CompassRosePanel _compassContainer;
	/**
	 * Holds the notes created with the add-note button, so that export can switch each of them
	 * into and out of output mode.
	 */
	private List _textPanels;
	
	/**
	 * Drag state shared by the mouse handlers of every part. It is null when no drag is active.
	 */
	private JComponent _draggingComponent;
	private Point _dragPoint;
	/**
	 * Set by mouseMoved and read by mouseDragged. It does not change during a drag because Swing
	 * delivers drag events instead of move events then.
	 */
	private int _dragEdge;

	public LayoutPanel(MapComponent source)
	{
		setLayout(new BorderLayout());
		
		
		_pageFormat = _defaultPageFormat;
		
		// The scale fits the map width into the imageable width minus a 2-pixel margin on each
		// side, and falls back to fitting the height if the height would overflow. For example,
		// with a 468 by 648 page and an 800 by 600 map, the factor is 464/800 = 0.58, and 600 ×
		// 0.58 = 348 fits. With a 400 by 1000 map, 464/400 = 1.16 gives a height of 1160 > 644, so
		// the factor becomes 644/1000 = 0.644.
		double zoomFactor = (_pageFormat.getImageableWidth() - 4)/source.getWidth();
		if(source.getHeight()*zoomFactor > _pageFormat.getImageableHeight() - 4)
		{
			// cannot fit the entire map on this page, so pick this zoom factor instead
			zoomFactor = (_pageFormat.getImageableHeight() - 4)/source.getHeight();
		}
		
		// The layout map is built from clones of the source model and transform. The cloned
		// transform's scale is multiplied by zoomFactor, so the same view appears resized to fit
		// the page.
		LayerViewList list = (LayerViewList) source.getModel().clone();
		_map = new MapComponent(list);
		_map.setAppearance(source.getAppearance());
		_map.setBackground(source.getBackground());
		ModelToPixelTransformImpl clonedTransform = (ModelToPixelTransformImpl) source.getTransform().clone();
		clonedTransform.setScale(clonedTransform.getScale()*zoomFactor);
		_map.setTransform(clonedTransform);
		// No mouse mode means layout mode. In that mode, mousePressed lets the map itself be
		// dragged and resized instead of handing the mouse to a map tool.
		_map.setMouseMode(null);
		_draggingComponent = null;
		_dragPoint = null;
		_dragEdge = NONE;
		
		
		JComponent toolbar = new MyWorldToolbarPanel(SwingConstants.HORIZONTAL);
		
		MouseModeChooserPanel map_tools_panel = new MouseModeChooserPanel(_map);
		// Offers the hand, zoom-in and zoom-out tools. The extra "no mouse mode" entry, with the
		// layout tool icon, returns to layout mode.
		map_tools_panel.setMouseModes(new MapMouseMode[] {
				_map.findMouseMode("edu.sydario.myworld.mouse.HandMouseMode"),
				_map.findMouseMode("edu.sydario.myworld.mouse.ZoomInMouseMode"),
				_map.findMouseMode("edu.sydario.myworld.mouse.ZoomOutMouseMode") });
		map_tools_panel.setNoMouseModeIcon(ImageFactory.getImageIcon("tools/LayoutTool24.gif"));
		map_tools_panel.setNoMouseModeVisible(true);
		
		Box showBox = new Box(BoxLayout.Y_AXIS);
		Box row;
		
		row = new Box(BoxLayout.LINE_AXIS);
		row.setAlignmentX(0f);
		_showMapButton = new JCheckBox(I18n.getString("layout.checkbox.showmap"));
		ComponentUtils.reduceFontsize(_showMapButton);
		_showMapButton.setOpaque(false);
		_showMapButton.addActionListener(this);
		row.add(_showMapButton);
		showBox.add(row);
		
		row = new Box(BoxLayout.LINE_AXIS);
		row.setAlignmentX(0f);
		_showLegendButton = new JCheckBox(I18n.getString("layout.checkbox.showlegend"));
		ComponentUtils.reduceFontsize(_showLegendButton);
		_showLegendButton.setOpaque(false);
		_showLegendButton.addActionListener(this);
		row.add(_showLegendButton);
		showBox.add(row);
		
		Box scaleBox = new Box(BoxLayout.Y_AXIS);
		
		row = new Box(BoxLayout.LINE_AXIS);
		row.setAlignmentX(0f);
		_showScaleButton = new JCheckBox(I18n.getString("layout.checkbox.showscale"));
		ComponentUtils.reduceFontsize(_showScaleButton);
		_showScaleButton.setOpaque(false);
		_showScaleButton.addActionListener(this);
		JLabel label = new JLabel(I18n.getString("layout.label.scaleunits"));
		ComponentUtils.reduceFontsize(label);
		Unit[] units;
		// Angular projections get angular scale units and all others get linear units. The
		// projection's own unit is preselected.
		if(_map.getProjection().getUnits() instanceof AngularUnit)
		{
			units = new Unit[] { AngularUnit.DEGREE, AngularUnit.ARC_MINUTE, AngularUnit.ARC_SECOND, AngularUnit.GRAD, AngularUnit.GON, AngularUnit.D_MS };
		}
		else
		{
			units = new Unit[] { LinearUnit.KILOMETER, LinearUnit.METER, LinearUnit.MILE, LinearUnit.YARD, LinearUnit.FOOT, LinearUnit.NAUTICAL_MILE };
		}
		_scaleUnitsMenu = new MyJComboBox(units);
		_scaleUnitsMenu.setSelectedItem(_map.getProjection().getUnits());
		ComponentUtils.reduceFontsize(_scaleUnitsMenu);
		// Capping the maximum size at the preferred size keeps BoxLayout from stretching the menu
		// across the row.
		_scaleUnitsMenu.setMaximumSize(_scaleUnitsMenu.getPreferredSize());
		_scaleUnitsMenu.addActionListener(this);
		row.add(_showScaleButton);
		row.add(Box.createRigidArea(new Dimension(2, 0)));
		row.add(label);
		row.add(Box.createRigidArea(new Dimension(2, 0)));
		row.add(_scaleUnitsMenu);
		scaleBox.add(row);
		
		row = new Box(BoxLayout.LINE_AXIS);
		row.setAlignmentX(0f);
		_showCompassButton = new JCheckBox(I18n.getString("layout.checkbox.showcompass"));
		ComponentUtils.reduceFontsize(_showCompassButton);
		_showCompassButton.setOpaque(false);
		_showCompassButton.addActionListener(this);
		row.add(_showCompassButton);
		row.add(Box.createHorizontalGlue());
		scaleBox.add(row);
		
		// These buttons are icon-only and come from the layout map's zoom history actions. The
		// text is cleared, and hideActionText keeps it from being restored from the action.
		JButton zoomPrevious = new JButton(_map.getActions().getZoomToPreviousAction());
		zoomPrevious.setMargin(new Insets(3, 3, 3, 3));
		zoomPrevious.setBorder(null);
		zoomPrevious.setBackground(new Color(0, 0, 0, 0));
		zoomPrevious.setOpaque(false);
		zoomPrevious.setText(null);
		zoomPrevious.putClientProperty("hideActionText", Boolean.TRUE);
		JButton zoomNext = new JButton(_map.getActions().getZoomToNextAction());
		zoomNext.setMargin(new Insets(3, 3, 3, 3));
		zoomNext.setBorder(null);
		zoomNext.setBackground(new Color(0, 0, 0, 0));
		zoomNext.setOpaque(false);
		zoomNext.setText(null);
		zoomNext.putClientProperty("hideActionText", Boolean.TRUE);
		JButton zoomToAll = new JButton(_map.getActions().getZoomToAllAction());
		zoomToAll.setMargin(new Insets(3, 3, 3, 3));
		zoomToAll.setBorder(null);
		zoomToAll.setBackground(new Color(0, 0, 0, 0));
		zoomToAll.setOpaque(false);
		zoomToAll.setText(null);
		zoomToAll.putClientProperty("hideActionText", Boolean.TRUE);

		Box fileBox = new Box(BoxLayout.Y_AXIS);
		_pageSetupButton = new JButton(I18n.getString("layout.button.pagesetup"), ImageFactory.getImageIcon("PageSetup24.gif"));
		_pageSetupButton.setMargin(new Insets(1, 1, 1, 1));
		_pageSetupButton.setBorder(null);
		_pageSetupButton.setBackground(new Color(0, 0, 0, 0));
		_pageSetupButton.setOpaque(false);
		_pageSetupButton.addActionListener(this);
		_saveButton = new JButton(I18n.getString("layout.button.print"), ImageFactory.getImageIcon("Print24.gif"));
		_saveButton.setMargin(new Insets(1, 1, 1, 1));
		_saveButton.setBorder(null);
		_saveButton.setBackground(new Color(0, 0, 0, 0));
		_saveButton.setOpaque(false);
		_saveButton.addActionListener(this);
		_addNoteButton = new JButton(I18n.getString("layout.button.addnote"));
		_addNoteButton.setMargin(new Insets(0, 8, 0, 8));
		_addNoteButton.setOpaque(false);
		_addNoteButton.addActionListener(this);
		ComponentUtils.reduceFontsize(_addNoteButton);
		fileBox.add(_pageSetupButton);
		fileBox.add(_saveButton);
		fileBox.add(_addNoteButton);
		
		
		toolbar.add(map_tools_panel);
		toolbar.add(Box.createRigidArea(new Dimension(8, 0)));
		toolbar.add(zoomPrevious);
		toolbar.add(Box.createRigidArea(new Dimension(4, 0)));
		toolbar.add(zoomNext);
		toolbar.add(Box.createRigidArea(new Dimension(4, 0)));
		toolbar.add(zoomToAll);
		toolbar.add(Box.createRigidArea(new Dimension(8, 0)));
		toolbar.add(showBox);
		toolbar.add(scaleBox);
		toolbar.add(Box.createRigidArea(new Dimension(8, 0)));
		toolbar.add(Box.createHorizontalGlue());
		toolbar.add(fileBox);
		toolbar.setBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createEtchedBorder(),
						BorderFactory.createEmptyBorder(2, 2, 2, 2)));
		
		// Horizontal and vertical glue keep the fixed-size page in the top-left corner of the
		// scroll view.
		Box contentColumn = new Box(BoxLayout.Y_AXIS);
		Box contentRow = new Box(BoxLayout.X_AXIS);
		
		_contentPane = new JLayeredPane();
		_contentPane.setOpaque(true);
		_contentPane.setBackground(Color.white);
		// The pane is exactly the imageable area, rounded to whole pixels. Setting the minimum,
		// preferred and maximum sizes stops BoxLayout from resizing it.
		Dimension contentPaneSize = new Dimension((int)Math.round(_pageFormat.getImageableWidth()), (int)Math.round(_pageFormat.getImageableHeight()));
		_contentPane.setMinimumSize(contentPaneSize);
		_contentPane.setPreferredSize(contentPaneSize);
		_contentPane.setMaximumSize(contentPaneSize);
		_contentPane.setFocusable(true);
		
		int mapWidth = (int) Math.round(source.getWidth()*zoomFactor);
		int mapHeight = (int) Math.round(source.getHeight()*zoomFactor);
		_map.setBorder(CONTAINER_EDITING_BORDER);
		// Placing the map at 2,2 matches the 4-pixel total margin used for zoomFactor.
		_map.setBounds(2, 2, mapWidth, mapHeight);
		_map.addMouseListener(this);
		_map.addMouseMotionListener(this);
		
		// Deferred to the event queue so the buffer is invalidated after the constructor has
		// finished building and sizing the component.
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				_map.invalidateBuffer();
			}
		});
		
		_legendContainer = new LayoutLegendsPanel(_map.getModel());
		_legendContainer.setBorder(CONTAINER_EDITING_BORDER);
		// The legend keeps its preferred size but is clamped between 32 pixels and the page size
		// minus 4. It is placed just below the map, or pushed up so its bottom meets the page
		// bottom. For example, with a page height of 648, a map height of 348 and a legend height
		// of 200, y = min(448, 352) = 352.
		int legendWidth = Math.min(Math.max(MINIMUM_COMPONENT_SIZE.width, _legendContainer.getPreferredSize().width), (int)(_pageFormat.getImageableWidth() - 4));
		int legendHeight = Math.min(Math.max(MINIMUM_COMPONENT_SIZE.height, _legendContainer.getPreferredSize().height), (int)(_pageFormat.getImageableHeight() - 4));
		_legendContainer.setBounds(2, Math.max(Math.min((int)(_pageFormat.getImageableHeight() - legendHeight), mapHeight + 4), 0), legendWidth, legendHeight);
		_legendContainer.addMouseListener(this);
		_legendContainer.addMouseMotionListener(this);
		// The legend's control panel sits in the WEST region and is shown and hidden together with
		// the legend.
		_legendControlPanel = _legendContainer.getControlPanel();

		_scaleContainer = new LayoutScalePanel(_map);
		_scaleContainer.setBorder(CONTAINER_EDITING_BORDER);
		Dimension scalePreferredSize = _scaleContainer.getPreferredSize();
		// The scale bar is placed inside the map's bottom-right corner with a 2-pixel inset, with
		// each coordinate kept at 0 or more. Its size is capped at the map's size.
		_scaleContainer.setBounds(
				Math.max(_map.getX() + _map.getWidth() - scalePreferredSize.width - 2, 0),
				Math.max(_map.getY() + _map.getHeight() - scalePreferredSize.height - 2, 0),
				Math.min(scalePreferredSize.width, _map.getWidth()),
				Math.min(scalePreferredSize.height, _map.getHeight()));
		_scaleContainer.addMouseListener(this);
		_scaleContainer.addMouseMotionListener(this);

		_compassContainer = new CompassRosePanel();
		_compassContainer.setBorder(CONTAINER_EDITING_BORDER);
		Dimension compassPreferredSize = _compassContainer.getPreferredSize();
		// The compass is placed at the map's top-right, 4 pixels from the top.
		_compassContainer.setBounds(
				_map.getX() + _map.getWidth() - compassPreferredSize.width - 2,
				4,
				compassPreferredSize.width,
				compassPreferredSize.height);
		_compassContainer.addMouseListener(this);
		_compassContainer.addMouseMotionListener(this);
		
		_textPanels = new MyArrayList(2);
		
		// The map goes on layer 0 and the overlays on layer 1, so the overlays always paint above
		// the map. Notes added later also use layer 1.
		_contentPane.add(_map, new Integer(0));
		_contentPane.add(_legendContainer, new Integer(1));
		_contentPane.add(_scaleContainer, new Integer(1));
		_contentPane.add(_compassContainer, new Integer(1));
		
		contentRow.add(_contentPane);
		contentRow.add(Box.createHorizontalGlue());
		contentColumn.add(contentRow);
		contentColumn.add(Box.createVerticalGlue());
		
		add(toolbar, BorderLayout.NORTH);
		add(_legendControlPanel, BorderLayout.WEST);
		add(new JScrollPane(contentColumn), BorderLayout.CENTER);
		
		// Each check box starts with the current visibility of its part. The units menu is enabled
		// only while the scale bar is shown.
		_showMapButton.setSelected(_map.isVisible());
		_showLegendButton.setSelected(_legendContainer.isVisible());
		_legendControlPanel.setVisible(_legendContainer.isVisible());
		_showScaleButton.setSelected(_scaleContainer.isVisible());
		_scaleUnitsMenu.setEnabled(_showScaleButton.isSelected());
		_showCompassButton.setSelected(_compassContainer.isVisible());
	}

	/**
	 * Releases the cloned model and the legend. The owner must call this when the layout is
	 * closed.
	 */
	public void dispose()
	{
		_map.getModel().dispose();
		_legendContainer.dispose();
	}

	/**
	 * Always returns true, so the panel can take keyboard focus.
	 */
	public boolean isFocusable()
	{
		return true;
	}

	private void doExport()
	{
		// The text after the last dot of each key is used as the file extension, for example
		// ".pdf". The index in this array is also the case number in the export switch: 0 is jpg,
		// 1 png, 2 pdf, 3 cgm and 4 eps, which is written with the PostScript writer.
		final String[] formats = {
			"mapview.dialog.export.menu.format.jpg",
			"mapview.dialog.export.menu.format.png",
			"mapview.dialog.export.menu.format.pdf",
			"mapview.dialog.export.menu.format.cgm",
			"mapview.dialog.export.menu.format.eps"
		};
		String[] labels = new String[formats.length];
		for(int i = 0; i < formats.length; i++)
		{
			labels[i] = I18n.getString(formats[i]);
		}

		Box formatRow;
		Box saveRow;
		JLabel formatLabel;
		final JComboBox formatMenu;
		JCheckBox saveInProjectButton;
		
		formatRow = new Box(BoxLayout.LINE_AXIS);
		formatLabel = new JLabel(I18n.getString("mapview.dialog.export.label.format"));
		formatMenu = new MyJComboBox(labels);
		formatRow.add(formatLabel);
		formatRow.add(Box.createRigidArea(new Dimension(6, 0)));
		formatRow.add(formatMenu);
		formatRow.add(Box.createHorizontalGlue());
		
		saveRow = new Box(BoxLayout.LINE_AXIS);
		saveInProjectButton = new JCheckBox(I18n.getString("mapview.dialog.export.button.saveinproject"));
		saveRow.add(saveInProjectButton);
		saveRow.add(Box.createHorizontalGlue());
		
		AbstractFileManager.Accessory accessory = new AbstractFileManager.Accessory(BoxLayout.Y_AXIS)
		{
			public String getFileExtension()
			{
				String format = formats[formatMenu.getSelectedIndex()];
				return format.substring(format.lastIndexOf('.') + 1);
			}
		};
		
		accessory.add(formatRow);
		accessory.add(Box.createRigidArea(new Dimension(0, 6)));
		accessory.add(saveRow);
		accessory.add(ComponentUtils.createVerticalSuperGlue());
		accessory.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		
		// A null file means the user cancelled, so nothing is written.
		File file = AbstractFileManager.getInstance().getNewFile(I18n.getString("mapview.dialog.export.title"), I18n.getString("dialog.save.untitledfilename"), accessory);
		if(file == null)
		{
			return;
		}
		
		try
		{
			// The wait cursor is restored in the outer finally on every path.
			WindowManager.getInstance().useWaitCursor();

			VectorGraphics export = null;
			Properties properties = null;
			// The stream is closed in the inner finally even if export fails. Errors from opening
			// or writing the file reach the outer catch and are reported with the file name.
			OutputStream stream = new BufferedOutputStream(new FileOutputStream(file));
			try
			{
				switch(formatMenu.getSelectedIndex())
				{
					case 1:
					{
						export = new ImageGraphics2D(stream, _contentPane, "png");
						properties = new Properties(ImageGraphics2D.getDefaultProperties("png"));
						// PNG text antialiasing is turned off, and the panel's font is set on the
						// graphics. JPEG uses full quality, 1.0.
						properties.setProperty("org.freehep.graphicsio.png.AntialiasText", "false");
						export.setFont(getFont());
						break;
					}
					case 0:
					{
						export = new ImageGraphics2D(stream, _contentPane, "jpg");
						properties = new Properties(ImageGraphics2D.getDefaultProperties("jpg"));
						properties.setProperty("org.freehep.graphicsio.jpg.CompressQuality", "1.0");
						properties.setProperty("org.freehep.graphicsio.jpg.AntialiasText", "false");
						break;
					}
					case 2:
					{
						export = new PDFGraphics2D(stream, _contentPane);
						properties = new Properties(PDFGraphics2D.getDefaultProperties());
						// Any orientation other than PORTRAIT, including reverse landscape, is
						// written as Landscape.
						if(_pageFormat.getOrientation() == PageFormat.PORTRAIT)
						{
							properties.setProperty(PDFGraphics2D.ORIENTATION, "Portrait");
						}
						else
						{
							properties.setProperty(PDFGraphics2D.ORIENTATION, "Landscape");
						}
						break;
					}
					case 3:
					{
						// CGM keeps properties null, so setProperties is skipped and the writer's
						// defaults apply.
						export = new CGMGraphics2D(stream, _contentPane);
						break;
					}
					case 4:
					{
						export = new PSGraphics2D(stream, _contentPane);
						properties = new Properties(PSGraphics2D.getDefaultProperties());
						if(_pageFormat.getOrientation() == PageFormat.PORTRAIT)
						{
							properties.setProperty(PSGraphics2D.ORIENTATION, "Portrait");
						}
						else
						{
							properties.setProperty(PSGraphics2D.ORIENTATION, "Landscape");
						}
						properties.setProperty(PSGraphics2D.PREVIEW, "true");
						break;
					}
					default:
					{
						break;
					}
				}
				
				if(export != null)
				{
					if(properties != null)
					{
						export.setProperties(properties);
					}
					// The calls must run in this order. printAll paints the whole pane with all
					// visible parts into the exporter between start and end.
					export.startExport();
					_contentPane.printAll(export);
					export.endExport();
				}
			}
			finally
			{
				stream.close();
			}
			
			// The file is saved with the project only after the stream is closed. This relies on
			// the window manager being a MyWorldWindowManager.
			if(saveInProjectButton.isSelected())
			{
				((MyWorldWindowManager) WindowManager.getInstance()).saveFileWithMap(file.toURL());
			}
		}
		catch(Exception ex)
		{
			ErrorReporter.getInstance().reportFileWriteException(I18n.getString("error.action.writing.map"), file.toString(), ex);
		}
		finally
		{
			WindowManager.getInstance().restoreCursor();
		}
	}

	/**
	 * Dispatches on the event source. Visibility check boxes toggle their parts, the units menu
	 * updates the scale bar, and the buttons add a note, export or change the page setup.
	 */
	public void actionPerformed(ActionEvent event)
	{
		if(event.getSource() == _showMapButton)
		{
			_map.setVisible(_showMapButton.isSelected());
		}
		else if(event.getSource() == _showLegendButton)
		{
			_legendContainer.setVisible(_showLegendButton.isSelected());
			_legendControlPanel.setVisible(_showLegendButton.isSelected());
		}
		else if(event.getSource() == _showCompassButton)
		{
			_compassContainer.setVisible(_showCompassButton.isSelected());
		}
		else if(event.getSource() == _showScaleButton)
		{
			_scaleContainer.setVisible(_showScaleButton.isSelected());
			_scaleUnitsMenu.setEnabled(_showScaleButton.isSelected());
		}
		else if(event.getSource() == _scaleUnitsMenu)
		{
			_scaleContainer.setUnits((Unit) _scaleUnitsMenu.getSelectedItem());
		}
		else if (event.getSource() == _addNoteButton)
		{
			// A new note appears at 4,4 at its preferred size on the overlay layer. It gets the
			// same drag and resize listeners as the other parts and is recorded for output mode.
			TextPanel panel = new TextPanel();
			Dimension size = panel.getPreferredSize();
			panel.setBounds(4, 4, size.width, size.height);
			panel.addMouseListener(this);
			panel.addMouseMotionListener(this);
			_textPanels.add(panel);
			_contentPane.add(panel, new Integer(1));
		}
		else if(event.getSource() == _saveButton)
		{
			// hide editing borders and controls while exporting, then restore them
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					_map.setBorder(CONTAINER_OUTPUT_BORDER);
					_legendContainer.setBorder(CONTAINER_OUTPUT_BORDER);
					_scaleContainer.setBorder(CONTAINER_OUTPUT_BORDER);
					_compassContainer.setBorder(CONTAINER_OUTPUT_BORDER);
					for(int i = 0; i < _textPanels.size(); i++)
					{
						((TextPanel) _textPanels.get(i)).setOutputMode(true);
					}
					doExport();
					_map.setBorder(CONTAINER_EDITING_BORDER);
					_legendContainer.setBorder(CONTAINER_EDITING_BORDER);
					_scaleContainer.setBorder(CONTAINER_EDITING_BORDER);
					_compassContainer.setBorder(CONTAINER_EDITING_BORDER);
					for(int i = 0; i < _textPanels.size(); i++)
					{
						((TextPanel) _textPanels.get(i)).setOutputMode(false);
					}
				}
			});
		}
		else if(event.getSource() == _pageSetupButton)
		{
			// If the dialog is cancelled, pageDialog returns the format passed in. The new format
			// also becomes the shared default. Only the pane's size changes; parts already placed
			// keep their positions.
			PageFormat format = PrinterJob.getPrinterJob().pageDialog(_pageFormat);
			_pageFormat = format;
			_defaultPageFormat = format;
			Dimension contentPaneSize = new Dimension((int)Math.round(_pageFormat.getImageableWidth()), (int)Math.round(_pageFormat.getImageableHeight()));
			_contentPane.setMinimumSize(contentPaneSize);
			_contentPane.setPreferredSize(contentPaneSize);
			_contentPane.setMaximumSize(contentPaneSize);
			_contentPane.revalidate();
		}
		else if(event.getSource() instanceof AbstractButton)
		{
			// Any other button whose event reaches here is treated as carrying a map mouse mode as
			// its action.
			_map.setMouseMode((MapMouseMode) ((AbstractButton) event.getSource()).getAction());
		}
	}

	public void mouseClicked(MouseEvent event) {}
	public void mouseEntered(MouseEvent event) {}
	public void mouseExited(MouseEvent event) {}

	public void mousePressed(MouseEvent event)
	{
		JComponent source = (JComponent) event.getSource();
		// Requesting focus on the pressed part takes focus from a note's text area, which ends
		// that note's editing through focusLost.
		if(source.isFocusable())
		{
			source.requestFocus();
		}
		
		// When a map tool is active, the map handles the mouse itself and no layout drag starts.
		// Otherwise the press point is recorded and the part is brought to the front of its layer.
		if(source == _map && _map.getMouseMode() != null)
		{
			_draggingComponent = null;
		}
		else
		{
			_draggingComponent = source;
			_dragPoint = event.getPoint();
			_contentPane.moveToFront(_draggingComponent);
		}
	}

	public void mouseReleased(MouseEvent event)
	{
		// Ends any drag. _dragEdge is left for the next mouseMoved to recompute.
		_draggingComponent = null;
		_dragPoint = null;
	}

	public void mouseDragged(MouseEvent event)
	{
		if(_draggingComponent == null)
		{
			return;
		}
		
		// Moving uses the pointer's offset from the press point. Because event coordinates are
		// relative to the component, which moves with the pointer, _dragPoint stays valid. The
		// result is clamped to the pane. For example, a 100-wide part at x=300 in a 468-wide pane,
		// dragged by +100, stops at 368.
		if(_dragEdge == NONE)
		{
			// constrain new position to stay inside content pane
			int maxX = _contentPane.getWidth() - _draggingComponent.getWidth();
			int maxY = _contentPane.getHeight() - _draggingComponent.getHeight();
			_draggingComponent.setLocation(
					Math.min(maxX, Math.max(_draggingComponent.getX() + (event.getX() - _dragPoint.x), 0)),
					Math.min(maxY, Math.max(_draggingComponent.getY() + (event.getY() - _dragPoint.y), 0)));
		}
		else
		{
			// maxX and maxY are the furthest the left and top edges can move while keeping the
			// 32-pixel minimum. w and h are the room left to the pane's right and bottom edges.
			int maxX = _draggingComponent.getX() + _draggingComponent.getWidth() - MINIMUM_COMPONENT_SIZE.width;
			int maxY = _draggingComponent.getY() + _draggingComponent.getHeight() - MINIMUM_COMPONENT_SIZE.height;
			int w = _contentPane.getWidth() - _draggingComponent.getX();
			int h = _contentPane.getHeight() - _draggingComponent.getY();
			
			int x = _draggingComponent.getX();
			int y = _draggingComponent.getY();
			int width = _draggingComponent.getWidth();
			int height = _draggingComponent.getHeight();
			int newPointX = event.getX();
			int newPointY = event.getY();
			// When the left edge moves, the component's origin shifts with the pointer, so
			// _dragPoint.x stays the reference. For example, with x=50, width 100, press at 5 and
			// the pointer at -15: x becomes 30, width becomes 120, and the press point stays at 5.
			if((_dragEdge & LEFT) != 0)
			{
				x = Math.min(maxX, Math.max(_draggingComponent.getX() + (event.getX() - _dragPoint.x), 0));
				width = _draggingComponent.getWidth() + (_draggingComponent.getX() - x);
				newPointX = _dragPoint.x;
			}
			else if((_dragEdge & RIGHT) != 0)
			{
				// A right-edge drag grows the width by the pointer delta, clamped to [32, w]. The
				// press point then moves to the pointer, so the next event adds only the new
				// delta. For example, with width 100, press at 95 and the pointer at 120, the
				// width becomes 125.
				width = Math.max(MINIMUM_COMPONENT_SIZE.width, Math.min(_draggingComponent.getWidth() + (event.getX() - _dragPoint.x), w));
			}
			
			if((_dragEdge & TOP) != 0)
			{
				y = Math.min(maxY, Math.max(_draggingComponent.getY() + (event.getY() - _dragPoint.y), 0));
				height = _draggingComponent.getHeight() + (_draggingComponent.getY() - y);
				newPointY = _dragPoint.y;
			}
			else if((_dragEdge & BOTTOM) != 0)
			{
				height = Math.max(MINIMUM_COMPONENT_SIZE.height, Math.min(_draggingComponent.getHeight() + (event.getY() - _dragPoint.y), h));
			}
			_draggingComponent.setBounds(x, y, width, height);
			// Revalidating lays out the component's children again for its new size.
			_draggingComponent.revalidate();
			_dragPoint = new Point(newPointX, newPointY);
		}
	}

	public void mouseMoved(MouseEvent event)
	{
		JComponent source = (JComponent) event.getSource();
		// Starts from NONE each time. The edge is reset here even when a map tool is active, so no
		// resize can start then.
		_dragEdge = NONE;
		
		if(source == _map && _map.getMouseMode() != null)
		{
			return;
		}
		
		// Each side whose flag is added lies within 16 pixels of the pointer. Each flag is added
		// at most once, so += here equals a bitwise OR.
		if(event.getX() < RESIZE_HANDLE_SIZE.width)
		{
			_dragEdge += LEFT;
		}
		if(source.getWidth() - event.getX() < RESIZE_HANDLE_SIZE.width)
		{
			_dragEdge += RIGHT;
		}
		if(event.getY() < RESIZE_HANDLE_SIZE.height)
		{
			_dragEdge += TOP;
		}
		if(source.getHeight() - event.getY() < RESIZE_HANDLE_SIZE.height)
		{
			_dragEdge += BOTTOM;
		}
		
		// Combinations with no case fall to the default and are treated as a plain move. For
		// example, in a part narrower than 32 pixels both LEFT and RIGHT can apply, giving 5.
		switch(_dragEdge)
		{
			case LEFT:
			{
				source.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
				break;
			}
			case TOP:
			{
				source.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
				break;
			}
			case TOP_LEFT:
			{
				source.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
				break;
			}
			case RIGHT:
			{
				source.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
				break;
			}
			case TOP_RIGHT:
			{
				source.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));
				break;
			}
			case BOTTOM:
			{
				source.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
				break;
			}
			case BOTTOM_LEFT:
			{
				source.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
				break;
			}
			case BOTTOM_RIGHT:
			{
				source.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
				break;
			}
			default:
			{
				_dragEdge = NONE;
				// A null cursor makes the component inherit its parent's cursor.
				source.setCursor(null);
				break;
			}
		}
	}
}
