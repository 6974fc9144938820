/*
 * Builds a Swing row for one layer view and keeps it in step with that view. The row holds an
 * icon, a busy indicator, the layer name, an optional delete button and a visibility check box.
 * For database layer views at higher levels it also holds one field menu per result type, each
 * with an optional legend toggle, plus a collapsible selections area. The constructor reads the
 * view's state once, then registers this panel as a property-change and change listener on the
 * view. After that, buttons, menus and mouse presses call setters on the view, and the events it
 * fires drive propertyChange and stateChanged, which update the widgets. At level 0 only the icon
 * shows, and entering it pops up a level-4 copy of the panel in the enclosing layered pane's popup
 * layer.
 */
package edu.sydario.myworld.gui;

import edu.sydario.myworld.database.DatabaseFieldComboBoxModel;
import edu.sydario.myworld.database.DatabaseFieldListCellRenderer;
import edu.sydario.myworld.database.maps.AbstractLegendPanel;
import edu.sydario.myworld.database.maps.AppearanceMap;
import edu.sydario.myworld.image.ImageFactory;
import edu.sydario.myworld.layer.DatabaseLayerView;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.selection.HighlightModePanel;
import edu.sydario.myworld.selection.LayerSelectionsPanel;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.gui.EmptyIcon;
import edu.sydario.myworld.util.gui.IconCheckBox;
import edu.sydario.myworld.util.gui.MarchingAntsBorder;
import edu.sydario.myworld.util.gui.MyJComboBox;
import edu.sydario.myworld.util.gui.SimpleComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolTip;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The control panel for a {@link LayerView}, which includes controls 
 * (buttons and menus) for managing a {@link Layer} as well as 
 * properties of the <tt>Layer</tt> itself.
 * 
 * @see edu.sydario.myworld.layer.Layer
 * @see edu.sydario.myworld.layer.LayerView
 */
public final class LayerControlPanel
    extends JPanel
    implements ActionListener,
               ChangeListener,
    		   PropertyChangeListener {
    
    /**
     * Border for a selected, non-highlighted view: a 3-pixel line plus 2 pixels of padding gives 5
     * pixels per side, the same as DESELECTED_BORDER's 2-pixel etched border plus 3 pixels of
     * padding, so switching between them keeps the content size.
     */
    public static final Border SELECTED_BORDER = BorderFactory.createCompoundBorder(
			BorderFactory.createLineBorder(Color.orange, 3),
			BorderFactory.createEmptyBorder(2, 2, 2, 2));
    
    /**
     * One instance shared by every panel: panels are added to it only while their view is both
     * selected and highlighted, and removed otherwise, in the constructor and in propertyChange.
     */
    public static final MarchingAntsBorder ANTS_BORDER = new MarchingAntsBorder(Color.red, Color.orange, 3);
    
    /**
     * Used only when the view is selected and its highlight flag is set; wraps the shared
     * ANTS_BORDER with 2 pixels of padding.
     */
    public static final Border HIGHLIGHT_BORDER = BorderFactory.createCompoundBorder(ANTS_BORDER,
			BorderFactory.createEmptyBorder(2, 2, 2, 2));
    
	/**
	 * Default border for panels whose view is not selected.
	 */
	public static final Border DESELECTED_BORDER = BorderFactory.createCompoundBorder(
			BorderFactory.createEtchedBorder(),
			BorderFactory.createEmptyBorder(3, 3, 3, 3));
	
    /**
     * The one view this panel mirrors; assigned in the constructor and never replaced.
     */
    private LayerView _view;
    private JLabel _iconLabel;
    private JLabel _statusLabel;
    private JLabel _nameLabel;
    private JButton _deleteButton;
    /**
     * Holds the field menus and selections area; hidden whenever the view is invisible or hidden
     * at the current scale.
     */
    private JComponent _detailsPanel;
    /**
     * One FieldMenuPanel per result type, in result-type index order, so index i in event arrays
     * addresses element i; null unless level > 1 and the view is a DatabaseLayerView, and several
     * handlers test that null to skip database-only work.
     */
    private List _fieldMenuPanels;
    /**
     * Non-null only at level 3 or above with a database view, together with the highlight and
     * selections panels below.
     */
    private JToggleButton _selectionsDisclosureButton;
    /**
     * Shares a slot with _highlightModePanel: this grey label and glue show while selections are
     * collapsed, the mode panel while they are expanded.
     */
    private JComponent _highlightGluePanel;
    private HighlightModePanel _highlightModePanel;
    private JComponent _selectionsPanel;
    private JCheckBox _showHideButton;
    
    /**
     * Creates the control panel for the specified layer view.
     * 
     * @param view the {@link LayerView} managed by this panel
     * @param level one of...
     * <ul><li>0: icon only; the full panel pops up when the mouse enters</li>
     * <li>1: layer name and visibility button, no details</li>
     * <li>2: layer information plus field menus</li>
     * <li>3: as 2, plus legend buttons and selections</li>
     * <li>4: as 3, without the delete button (used for the popup panel)</li>
     * </ul>
     */
    public LayerControlPanel(LayerView view, int level) {
        // Every later step reads the view, so it is assigned first.
        _view = view;
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
        setAlignmentX(Component.LEFT_ALIGNMENT);
        
        // Left column: the layer icon with 2 pixels above and below, and glue that keeps it at the
        // top when the row is taller.
        Box iconBox = new Box(BoxLayout.Y_AXIS);
        _iconLabel = new JLabel(_view.getIcon());
        iconBox.add(Box.createRigidArea(new Dimension(0, 2)));
        iconBox.add(_iconLabel);
        iconBox.add(Box.createRigidArea(new Dimension(0, 2)));
        iconBox.add(Box.createVerticalGlue());
        
        Box mainBox = new Box(BoxLayout.Y_AXIS);
        Box headerBox = new Box(BoxLayout.LINE_AXIS);
        
        // Busy indicator; its visibility follows view.isWorking() at the end of the constructor
        // and the isWorking property afterwards.
        _statusLabel = new JLabel(ImageFactory.getImageIcon("Watch11x16.gif"));
        
        _nameLabel = new JLabel(_view.getLayer().getName())
        {
            public String getToolTipText()
            {
                // Returns the full name as tooltip only when the label is narrower than its UI's
                // preferred width, i.e. the text is cut off; null suppresses the tooltip. A
                // 60-pixel label whose text needs 90 pixels shows it, a 120-pixel one does not.
                if (getWidth() < ui.getPreferredSize(this).width) {
                    return getText();
                } else {
                    return null;
                }
            }
            public Point getToolTipLocation(MouseEvent event) {
                // Places the tooltip at the label's own origin, shifted 4 left and 1 up, so it
                // sits over the label text.
                return new Point(-4, -1);
            }
            public JToolTip createToolTip()
            {
                // Gives the tooltip the label's font so the full name looks like the label it
                // completes.
                JToolTip tip = super.createToolTip();
                tip.setFont(getFont());
                return tip;
            }
        };
        // Registration is needed because the text comes from an overridden getter; setToolTipText,
        // which normally registers a component, is never called for this label.
        ToolTipManager.sharedInstance().registerComponent(_nameLabel);
        
        // Below level 4, zero minimum and preferred widths let the name shrink and be cut off so
        // the row fits its container; the level-4 popup keeps the natural width and shows the full
        // name.
        if (level < 4) {
            _nameLabel.setMinimumSize(new Dimension(0, _nameLabel.getMinimumSize().height));
            _nameLabel.setPreferredSize(new Dimension(0, _nameLabel.getPreferredSize().height));
        }
        // An unbounded maximum width lets BoxLayout hand the name all spare horizontal space while
        // its height stays fixed.
        _nameLabel.setMaximumSize(new Dimension(Short.MAX_VALUE, _nameLabel.getMaximumSize().height));
        // Grey text when the layer is hidden or hidden at this scale; the same test decides
        // _detailsPanel's visibility here and in propertyChange.
        if (! (_view.isVisible() && ! _view.isHiddenAtCurrentScale())) {
            _nameLabel.setForeground(UIManager.getColor("textInactiveText"));
        }

        _deleteButton = new JButton(ImageFactory.getImageIcon("layer/LayerDelete16.gif"))
            {
                public String getToolTipText() {
                    // Built on every call, so the tooltip uses the view's current toString().
                    return I18n.getString("layercontrolpanel.button.delete.tooltip",
                                             LayerControlPanel.this._view.toString());
                }
            };
        ToolTipManager.sharedInstance().registerComponent(_deleteButton);
        _deleteButton.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
        _deleteButton.setMargin(new Insets(0, 0, 0, 0));
	    _deleteButton.setBorder(null);
	    // A fully transparent background together with setOpaque(false) lets the panel's
	    // background, which changes with selection, show around the icon.
	    _deleteButton.setBackground(new Color(0, 0, 0, 0));
		_deleteButton.setHorizontalAlignment(SwingConstants.CENTER);
		_deleteButton.setOpaque(false);
		
        _deleteButton.addActionListener(new ActionListener() {
        		public void actionPerformed(ActionEvent event) {
                    // Removes the layer from the model's layer list; this panel does not take
                    // itself out of its parent here.
                    LayerControlPanel.this._view.getContainer().getModel().getLayers().remove(
                        LayerControlPanel.this._view.getLayer());
                }
            });
        
        headerBox.add(_statusLabel);
        headerBox.add(Box.createRigidArea(new Dimension(2, 0)));
        headerBox.add(_nameLabel);
        
        // The delete button is left out of the level-4 popup.
        if (level < 4) {
            headerBox.add(Box.createRigidArea(new Dimension(2, 0)));
            headerBox.add(_deleteButton);
        }
        
        // Created for every level, so the later setVisible calls on it work even at levels 0 and
        // 1, where it stays empty.
        _detailsPanel = new Box(BoxLayout.Y_AXIS);
        if (level > 1) {
            _detailsPanel = new Box(BoxLayout.Y_AXIS);
            if (_view instanceof DatabaseLayerView) {
                // database-specific components go here!
                DatabaseLayerView databaseView = (DatabaseLayerView)_view;
                AppearanceMap appearanceMap = databaseView.getAppearanceMap();
                _fieldMenuPanels = new MyArrayList();
                // One menu panel per result type, indices 0 to count-1; with a count of 0 the list
                // is empty and no menus are shown.
                for (int i = 0; i < appearanceMap.getResultTypeCount(); i++) {
                    // level > 2 is the showLegend flag, so legend toggles appear only at level 3
                    // and up.
                    FieldMenuPanel panel = new FieldMenuPanel(databaseView, i, level > 2);
                    _fieldMenuPanels.add(panel);
                    _detailsPanel.add(panel);
                }
                if (level > 2) {
                    Box disclosureBox = new Box(BoxLayout.LINE_AXIS);
                    // Disclosure triangle: closed icon normally, middle icon while pressed and
                    // open icon when selected, starting from the view's current selections-visible
                    // state.
                    _selectionsDisclosureButton = new JToggleButton(
                        ImageFactory.getImageIcon("TriangleClosed12.gif"), false);
                    _selectionsDisclosureButton.setPressedIcon(ImageFactory.getImageIcon("TriangleMiddle12.gif"));
                    _selectionsDisclosureButton.setSelectedIcon(ImageFactory.getImageIcon("TriangleOpen12.gif"));
					_selectionsDisclosureButton.setBorderPainted(false);
					_selectionsDisclosureButton.setFocusPainted(false);
					_selectionsDisclosureButton.setContentAreaFilled(false);
                    _selectionsDisclosureButton.setMargin(new Insets(0, 0, 0, 0));
                    _selectionsDisclosureButton.setBorder(null);
		            _selectionsDisclosureButton.setBackground(new Color(0, 0, 0, 0));
                    _selectionsDisclosureButton.setSelected(databaseView.areSelectionsVisible());
                    // The click goes to this panel's actionPerformed, which only tells the view;
                    // the view's selectionsVisible event then switches the other components.
                    _selectionsDisclosureButton.addActionListener(this);
                    _highlightGluePanel = new Box(BoxLayout.LINE_AXIS);
                    JLabel label = new JLabel(I18n.getString("layercontrolpanel.label.selections"));
                    label.setForeground(UIManager.getColor("textInactiveText"));
                    ComponentUtils.reduceFontsize(label);
                    _highlightGluePanel.add(label);
                    _highlightGluePanel.add(Box.createHorizontalGlue());
                    _highlightGluePanel.setVisible(! databaseView.areSelectionsVisible());
                    _highlightModePanel = new HighlightModePanel(databaseView);
                    _highlightModePanel.setVisible(databaseView.areSelectionsVisible());
                    disclosureBox.add(_selectionsDisclosureButton);
                    disclosureBox.add(Box.createRigidArea(new Dimension(4, 0)));
                    disclosureBox.add(_highlightGluePanel);
                    disclosureBox.add(_highlightModePanel);
                    _detailsPanel.add(Box.createRigidArea(new Dimension(0, 3)));
                    _detailsPanel.add(disclosureBox);
                    _selectionsPanel = new Box(BoxLayout.LINE_AXIS);
                    _selectionsPanel.setVisible(databaseView.areSelectionsVisible());
                    // Indents the selections list by the disclosure button's width plus the
                    // 4-pixel gap, so it lines up with the column right of the triangle.
                    _selectionsPanel.add(Box.createRigidArea(
                        new Dimension(_selectionsDisclosureButton.getPreferredSize().width + 4, 0)));
                    _selectionsPanel.add(new LayerSelectionsPanel(databaseView));
                    _detailsPanel.add(Box.createRigidArea(new Dimension(0, 2)));
                    _detailsPanel.add(_selectionsPanel);
                } else {
                    _selectionsDisclosureButton = null;
                    _highlightModePanel = null;
                    _selectionsPanel = null;
                }
            }
            // Levels 2 and up: a single press selects the view, or toggles its selection when
            // Control is held; a double press opens the appearance editor if the view allows it. A
            // double click's first press arrives with count 1, so the view is already selected
            // when the editor opens.
            ComponentUtils.addMouseListenerToAll(this, new MouseAdapter() {
                    public void mousePressed(MouseEvent event) {
                        if (event.getClickCount() == 1) {
                            if (event.isControlDown()) {
                                LayerControlPanel.this._view.setSelected(! LayerControlPanel.this._view.isSelected());
                            } else {
                                LayerControlPanel.this._view.setSelected(true);
                            }
                        } else if (event.getClickCount() == 2 && LayerControlPanel.this._view.canEditAppearance()) {
                            LayerControlPanel.this._view.editLayerAppearance(LayerControlPanel.this);
                        }
                    }
                });
        } else {
            // Levels 0 and 1 carry no database controls.
            _fieldMenuPanels = null;
            _selectionsDisclosureButton = null;
            _highlightModePanel = null;
            _selectionsPanel = null;
            if (level > 0) {
                ComponentUtils.addMouseListenerToAll(this, new MouseAdapter() {
                        public void mousePressed(MouseEvent event) {
                            // At level 1 only a double press selects, and only if the view reports
                            // canEdit(); single presses do nothing.
                            if (event.getClickCount() == 2 && LayerControlPanel.this._view.canEdit()) {
                                LayerControlPanel.this._view.setSelected(true);
                            }
                        }
                    });
            } else {
                // Level 0: entering the icon pops up the full panel instead of selecting anything.
                ComponentUtils.addMouseListenerToAll(this, new PopupControlPanelMouseListener());
            }
        }
        // At levels 0 and 1 the box is empty, so only the database levels see any effect of this
        // test.
        _detailsPanel.setVisible(_view.isVisible() && ! _view.isHiddenAtCurrentScale());
        
        mainBox.add(headerBox);
        mainBox.add(Box.createRigidArea(new Dimension(0, 4)));
        mainBox.add(_detailsPanel);
        mainBox.add(Box.createVerticalGlue());
        
        Box showHideBox = new Box(BoxLayout.Y_AXIS);
        // Visibility toggle: the EmptyIcon built from the eye image is the unselected icon, the
        // eye the selected icon, and the hidden-at-scale image the selected icon while disabled.
        // The tooltip offers hide or show depending on the current state.
        _showHideButton = new JCheckBox(new EmptyIcon(ImageFactory.getImageIcon("Eye16.gif")))
            {
                public String getToolTipText() {
                    if (isSelected()) {
                        return I18n.getString("layercontrolpanel.button.hide.tooltip",
                                                 LayerControlPanel.this._view.toString());
                    } else {
                        return I18n.getString("layercontrolpanel.button.show.tooltip",
                                                 LayerControlPanel.this._view.toString());
                    }
                }
            };
        ToolTipManager.sharedInstance().registerComponent(_showHideButton);
        _showHideButton.setSelectedIcon(ImageFactory.getImageIcon("Eye16.gif"));
        _showHideButton.setDisabledSelectedIcon(ImageFactory.getImageIcon("HiddenAtScale16.gif"));
        _showHideButton.setMargin(new Insets(1, 1, 1, 1));
        _showHideButton.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		_showHideButton.setHorizontalAlignment(SwingConstants.CENTER);
		
        // The action only passes the new state to the view; its isVisible event then updates the
        // name colour and details panel.
        _showHideButton.setSelected(_view.isVisible());
        _showHideButton.addActionListener(new ActionListener() {
        		public void actionPerformed(ActionEvent event) {
                    LayerControlPanel.this._view.setVisible(
                        LayerControlPanel.this._showHideButton.isSelected());
                }
            });
        
        _showHideButton.setBorderPainted(true);
        // Disabled while the layer is hidden at this scale; it keeps its selected state, so a
        // visible layer then shows the hidden-at-scale icon.
        _showHideButton.setEnabled(! _view.isHiddenAtCurrentScale());
        showHideBox.add(Box.createRigidArea(new Dimension(0, 2)));
        showHideBox.add(_showHideButton);
        showHideBox.add(Box.createRigidArea(new Dimension(0, 2)));
        showHideBox.add(Box.createVerticalGlue());
        
        add(iconBox);
        // Level 0 adds only the icon column; the other columns are built but not added.
        if (level > 0) {
            add(Box.createRigidArea(new Dimension(2, 0)));
            add(mainBox);
            add(Box.createRigidArea(new Dimension(4, 0)));
            add(showHideBox);
        }
        
        // Same border rules as the isSelected branch of propertyChange; only a selected and
        // highlighted panel joins ANTS_BORDER.
        if (_view.isSelected()) {
            if (_view.getHighlight()) {
                setBorder(HIGHLIGHT_BORDER);
                ANTS_BORDER.addComponent(this);
            } else {
                setBorder(SELECTED_BORDER);
            }
        } else {
            setBorder(DESELECTED_BORDER);
        }    
        // Both need every FieldMenuPanel and the highlight panel to exist, so they run after the
        // details panel is built.
        updateBackgrounds();
        updateLabelWidths();
        
        // Listeners are added last so no event reaches a half-built panel. Nothing in this class
        // removes them, so the view holds a reference to this panel for as long as it keeps its
        // listeners.
        _view.addPropertyChangeListener(this);
        _view.addChangeListener(this);
        
        _statusLabel.setVisible(_view.isWorking());
    }
    
    /**
     * Gets the {@link LayerView} managed by this panel.
     * 
     * @return {@link LayerView} managed by this panel
     */
    public LayerView getView() {
        return _view;
    }
    
    /**
     * Swing calls this on look-and-feel changes and once from the JPanel constructor.
     */
    public void updateUI() {
        super.updateUI();
        // The constructor call happens before _view is assigned, hence the null check.
        if (_view != null) {
            setBorder(_view.isSelected() ? (_view.getHighlight() ? HIGHLIGHT_BORDER : SELECTED_BORDER)
                                         : DESELECTED_BORDER);
            // Borders are reapplied at once, but backgrounds wait for invokeLater, so the
            // UIManager colours are read after the current UI update pass has finished.
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        updateBackgrounds();
                    }
                });
        }
    }
    
    // Sets the background of this panel and of the layer's legend panels
	// according to whether the layer is selected.
    private void updateBackgrounds()
    {
        // Selected rows use controlLtHighlight, others control. A non-null _fieldMenuPanels exists
        // only for a DatabaseLayerView, so the cast holds. Null slots in the legend array are
        // skipped.
        Color color = _view.isSelected() ? UIManager.getColor("controlLtHighlight") : 
            UIManager.getColor("control");
        setBackground(color);
        if (_fieldMenuPanels != null) {
            AbstractLegendPanel[] legendPanels = ((DatabaseLayerView)_view).getLegendPanels();
            for (int i = 0; i < legendPanels.length; i++) {
                if (legendPanels[i] != null) {
                    legendPanels[i].setBackground(color);
                }
            }
        }
    }
    
    /**
     * Lines the field menus up in columns: every menu label gets the widest visible label's
     * natural width, and hidden panels get the width too without being measured. The highlight
     * mode label sits after the disclosure button rather than after a legend button, so its width
     * is offset by the difference before comparing and offset back when set. Example: labels 50
     * and 70, legend button 20, disclosure button 12, highlight label 60: 60+12-20=52 < 70, so the
     * menu labels get 70 and the highlight label 70+20-12=78.
     */
    private void updateLabelWidths() {
        if (_fieldMenuPanels != null) {
            int maxLabelWidth = 0;
            int legendButtonWidth = 0;
            for (int i = 0; i < _fieldMenuPanels.size(); i++) {
                FieldMenuPanel panel = (FieldMenuPanel)_fieldMenuPanels.get(i);
                if (panel.isVisible()) {
                    int labelWidth = panel.getLabelWidth();
                    if (labelWidth > maxLabelWidth) {
                        maxLabelWidth = labelWidth;
                    }
                    // Takes the last visible panel's legend button width; it stays 0 if no panel
                    // is visible or none has a legend button.
                    legendButtonWidth = panel.getLegendButtonWidth();
                }
            }
            if (_highlightModePanel != null) {
                int width = _selectionsDisclosureButton.getPreferredSize().width;
                int highlightLabelWidth = 
                    _highlightModePanel.getLabelWidth() + width - legendButtonWidth;
                if (highlightLabelWidth > maxLabelWidth) {
                    maxLabelWidth = highlightLabelWidth;
                }
                _highlightModePanel.setLabelWidth(maxLabelWidth + legendButtonWidth - width);
            }
            for (int i = 0; i < _fieldMenuPanels.size(); i++) {
                ((FieldMenuPanel)_fieldMenuPanels.get(i)).setLabelWidth(maxLabelWidth);
            }
        }
    }

	// ActionListener implementation
    
    public void actionPerformed(ActionEvent event) {
        // Only the disclosure button is wired here, and it exists only for database views, so the
        // cast holds.
        if (event.getSource() == _selectionsDisclosureButton) {
            ((DatabaseLayerView)_view).setSelectionsVisible(_selectionsDisclosureButton.isSelected());
        } 
    }
    
	// ChangeListener implementation

    public void stateChanged(ChangeEvent event) {
        // Any change event from the view fetches its icon again; events from other sources are
        // ignored.
        if (event.getSource() == _view) {
            _iconLabel.setIcon(_view.getIcon());
        }
    }

	// PropertyChangeListener implementation
    
    public void propertyChange(PropertyChangeEvent event) {
        // Dispatches on the property name. Some branches read only the event's new value, while
        // others also ask the view for state the event does not carry.
        if (event.getPropertyName().equals("layerName")) {
            _nameLabel.setText((String)event.getNewValue());
        } else if (event.getPropertyName().equals("isVisible")) {
            // Visibility and hidden-at-scale together decide the details panel and name colour, so
            // this branch and the hiddenAtCurrentScale branch run the same test on the view's
            // current state.
            _showHideButton.setSelected(((Boolean)event.getNewValue()).booleanValue());
			if (_view.isVisible() && ! _view.isHiddenAtCurrentScale()) {
                _detailsPanel.setVisible(true);
				_nameLabel.setForeground(UIManager.getColor("textText"));
			} else {
                _detailsPanel.setVisible(false);
				_nameLabel.setForeground(UIManager.getColor("textInactiveText"));
			}
        } else if (event.getPropertyName().equals("isSelected")) {
            // Leaving highlight mode or losing selection also removes the panel from ANTS_BORDER,
            // so only selected, highlighted panels stay in it.
            if (((Boolean)event.getNewValue()).booleanValue()) {   
                if (_view.getHighlight()) {
                    setBorder(HIGHLIGHT_BORDER);
                    ANTS_BORDER.addComponent(this);
                } else {
                    setBorder(SELECTED_BORDER);
                    ANTS_BORDER.removeComponent(this);
                }
            } else {                
                setBorder(DESELECTED_BORDER);
                ANTS_BORDER.removeComponent(this);
            }
            updateBackgrounds();
        } else if (event.getPropertyName().equals("isWorking")) {
            // Shows or hides the busy indicator.
            _statusLabel.setVisible(((Boolean)event.getNewValue()).booleanValue());
        } else if (event.getPropertyName().equals("hiddenAtCurrentScale")) {
            // Disables the eye while the layer is hidden at this scale.
            _showHideButton.setEnabled(! ((Boolean)event.getNewValue()).booleanValue());
			if (_view.isVisible() && ! _view.isHiddenAtCurrentScale()) {
                _detailsPanel.setVisible(true);
				_nameLabel.setForeground(UIManager.getColor("textText"));
			} else {
                _detailsPanel.setVisible(false);
				_nameLabel.setForeground(UIManager.getColor("textInactiveText"));
			}
        } else if (event.getPropertyName().equals("legendsVisible") && _fieldMenuPanels != null) {
            // Element i goes to the menu panel for result type i; the array must be no longer than
            // the panel list or get(i) throws. Disabled legend buttons ignore the new state.
            boolean[] newValue = (boolean[])event.getNewValue();
            for (int i = 0; i < newValue.length; i++) {
                ((FieldMenuPanel)_fieldMenuPanels.get(i)).setLegendButtonSelected(newValue[i]);
            }
            updateBackgrounds();
        } else if (event.getPropertyName().equals("legendPanels") && _fieldMenuPanels != null) {
            // A null legend panel for a result type disables that type's legend button.
            AbstractLegendPanel[] newValue = (AbstractLegendPanel[])event.getNewValue();
            for (int i = 0; i < newValue.length; i++) {
                ((FieldMenuPanel)_fieldMenuPanels.get(i)).setLegendButtonEnabled(newValue[i] != null);
            }
            updateBackgrounds();
        } else if (event.getPropertyName().equals("appearanceMap") && _fieldMenuPanels != null) {
            // Each menu panel resyncs its combo box and may change its visibility, so the layout
            // is revalidated.
            AppearanceMap newValue = (AppearanceMap)event.getNewValue();
            for (int i = 0; i < _fieldMenuPanels.size(); i++) {
                ((FieldMenuPanel)_fieldMenuPanels.get(i)).setAppearanceMap(newValue);
            }
            revalidate();
        } else if (event.getPropertyName().equals("selectionsVisible") && _selectionsDisclosureButton != null) {
            // The new value is copied into a final local for the deferred Runnable. The disclosure
            // button is set as well, so a change made through the view elsewhere shows here too.
            final boolean newValue = ((Boolean)event.getNewValue()).booleanValue();
            SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        _selectionsDisclosureButton.setSelected(newValue);
                        _highlightModePanel.setVisible(newValue);
                        _highlightGluePanel.setVisible(! newValue);
                        _selectionsPanel.setVisible(newValue);  
                        revalidate();
				    }
            	});
        } else if (event.getPropertyName().equals("highlight")) {
            // Turning the highlight on changes the border only when the view is selected; turning
            // it off restores the selected or deselected border and leaves ANTS_BORDER.
            if (((Boolean)event.getNewValue()).booleanValue()) {
                if (_view.isSelected()) {
                    setBorder(HIGHLIGHT_BORDER);
                    ANTS_BORDER.addComponent(this);
                }
            } else {
                setBorder(_view.isSelected() ? SELECTED_BORDER : DESELECTED_BORDER);
                ANTS_BORDER.removeComponent(this);
            }
        }
    }
    
    /**
     * One row for a result type: a right-aligned name label, an optional legend toggle and a combo
     * box of database fields. _settingFieldByMenu is true only while this row's own menu is
     * pushing a field to the view. That lets setAppearanceMap tell a callback from that update
     * apart from an outside change.
     */
    private class FieldMenuPanel extends Box implements ActionListener {
        private int _resultTypeIndex;
        private JLabel _menuLabel;
        private JCheckBox _showLegendButton;
        private JComboBox _fieldMenu;
        private boolean _settingFieldByMenu;
        
        public FieldMenuPanel(DatabaseLayerView view, int resultTypeIndex, boolean showLegend) {
            super(BoxLayout.LINE_AXIS);
            _resultTypeIndex = resultTypeIndex;
            _settingFieldByMenu = false;
            AppearanceMap appearanceMap = view.getAppearanceMap();
            // A negative index means no field is chosen. It then selects the menu's first entry,
            // disables the legend toggle and hides the row unless this is the main result type.
            int selectedFieldIndex = appearanceMap.getSelectedFieldIndex(_resultTypeIndex);
            String name = appearanceMap.getResultType(_resultTypeIndex).getName();
            _menuLabel = new JLabel(name + ":");
            ComponentUtils.reduceFontsize(_menuLabel);
            _menuLabel.setHorizontalAlignment(JLabel.RIGHT);
            add(_menuLabel);
            if (showLegend) {
                _showLegendButton = new IconCheckBox(ImageFactory.getImageIcon("LegendOff16.gif"),
                                                                ImageFactory.getImageIcon("Legend16.gif"));
                _showLegendButton.setToolTipText(I18n.getString("layercontrolpanel.button.showlegend.tooltip",
                                                                   name));
                _showLegendButton.setSelected(view.isLegendVisible(_resultTypeIndex));
                _showLegendButton.setEnabled(selectedFieldIndex >= 0);
                _showLegendButton.addActionListener(this);
                add(Box.createRigidArea(new Dimension(4, 0)));
                add(_showLegendButton);
            } else {
                _showLegendButton = null;
            }
            DatabaseFieldComboBoxModel model = new DatabaseFieldComboBoxModel(view.getDatabaseLayer());
            // Index -1 asks the appearance map for the map used when no field is chosen, and the
            // model uses it as its no-field entry.
            model.setNoFieldObject(appearanceMap.getMap(_resultTypeIndex, -1));
            model.setFilter(appearanceMap.getResultType(_resultTypeIndex).getFieldFilter());
            _fieldMenu = new MyJComboBox(model);
            _menuLabel.setLabelFor(_fieldMenu);
            _fieldMenu.setToolTipText(I18n.getString("layercontrolpanel.button.fieldmenu.tooltip", name));
            _fieldMenu.setRenderer(new DatabaseFieldListCellRenderer());
            // The selection is made before the listener is added, so setting up the menu does not
            // write a field back to the view.
            if (selectedFieldIndex < 0) {
                _fieldMenu.setSelectedIndex(0);
            } else {
                _fieldMenu.setSelectedItem(view.getDatabaseLayer().getFieldInformation(selectedFieldIndex));
            }
            _fieldMenu.addActionListener(this);
            // An 88-pixel minimum keeps the menu usable when the row is squeezed.
            _fieldMenu.setMinimumSize(new Dimension(88, _fieldMenu.getMinimumSize().height));
            ComponentUtils.reduceFontsize(_fieldMenu);
            add(Box.createRigidArea(new Dimension(4, 0)));
            add(_fieldMenu);
            setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 0));
            // Shown for the main result type or when a field is chosen; setAppearanceMap also
            // keeps it shown when the null-data map was modified.
            setVisible(appearanceMap.getResultType(_resultTypeIndex).isMainResultType() || 
                       selectedFieldIndex >= 0);
        }
        
        public int getLabelWidth() {
            // Clearing the preferred size first makes the width come from the text, not from a
            // width forced by an earlier setLabelWidth.
            _menuLabel.setPreferredSize(null);
            return _menuLabel.getPreferredSize().width;
        }
        
        public void setLabelWidth(int width) {
            // Sets both preferred and minimum widths so BoxLayout does not shrink the label below
            // the shared column width.
            _menuLabel.setPreferredSize(new Dimension(width, _menuLabel.getPreferredSize().height));
            _menuLabel.setMinimumSize(new Dimension(width, _menuLabel.getMinimumSize().height));
        }
        
        public int getLegendButtonWidth() {
            // 0 when the row has no legend toggle, as at level 2.
            if (_showLegendButton != null) {
                return _showLegendButton.getPreferredSize().width;
            }
            return 0;
        }
        
        public void setLegendButtonEnabled(boolean enabled) {
            if (_showLegendButton != null) {
                 _showLegendButton.setEnabled(enabled);    
            }
        }
        
        public void setLegendButtonSelected(boolean selected) {
            // A disabled toggle keeps its state, so legend updates for a result type without a
            // legend are ignored.
            if (_showLegendButton != null && _showLegendButton.isEnabled()) {
                 _showLegendButton.setSelected(selected);
             }
         }
        
        public void setAppearanceMap(AppearanceMap map) {
            int selectedFieldIndex = map.getSelectedFieldIndex(_resultTypeIndex);
            // The listener is off while the menu is repositioned, so the programmatic selection
            // does not fire actionPerformed and push the field back to the view.
            _fieldMenu.removeActionListener(this);
            ((DatabaseFieldComboBoxModel)_fieldMenu.getModel()).setNoFieldObject(map.getMap(_resultTypeIndex, -1));
            if (selectedFieldIndex < 0) {
                _fieldMenu.setSelectedIndex(0);
            } else {
                _fieldMenu.setSelectedItem(
                    ((DatabaseLayerView)LayerControlPanel.this._view).getDatabaseLayer().getFieldInformation(selectedFieldIndex));
            }
            _fieldMenu.addActionListener(this);
            // If this call arrives while this row's own menu is updating the view, the row's
            // visibility and the label widths are left as they are.
            if (! _settingFieldByMenu) {
                setVisible(map.getResultType(_resultTypeIndex).isMainResultType() || 
                           selectedFieldIndex >= 0 ||
                           map.isNullDataMapModified(_resultTypeIndex));
                updateLabelWidths();
            }
        }
        
        public void actionPerformed(ActionEvent event) {
            if (event.getSource() == _showLegendButton) {
                ((DatabaseLayerView)LayerControlPanel.this._view).setLegendVisible(_resultTypeIndex,
                                                                                   _showLegendButton.isSelected());
            } else if (event.getSource() == _fieldMenu) {
                // Maps the chosen menu item to a field index through the database layer; the flag
                // is set only around the view update.
                int fieldIndex = ((DatabaseLayerView)LayerControlPanel.this._view).getDatabaseLayer().getFieldIndex(
                    _fieldMenu.getSelectedItem());
                _settingFieldByMenu = true;
                ((DatabaseLayerView)LayerControlPanel.this._view).setSelectedFieldIndex(_resultTypeIndex, 
                                                                                        fieldIndex);
                _settingFieldByMenu = false;
            }
        }
    }
    
    /**
     * Used at level 0. Entering the icon shows a level-4 panel in the popup layer of the enclosing
     * JLayeredPane, aligned over the icon. A full-size catcher component is added to the same
     * layer; added with the default position, it goes beneath the panel but above the lower
     * layers. When the pointer reaches the catcher, which is not inside this panel, the else
     * branch removes both.
     */
    private class PopupControlPanelMouseListener extends MouseAdapter {
        private LayerControlPanel _controlPanel;
        public void mouseEntered(MouseEvent event) {
            if (SwingUtilities.isDescendingFrom(event.getComponent(), LayerControlPanel.this)) {
                // Created once and reused; like any panel it registers itself as a listener on the
                // view.
                if (_controlPanel == null) {
                    _controlPanel = new LayerControlPanel(_view, 4);
                }
                if (! _controlPanel.isShowing()) {
                    // The helper caches the JLayeredPane class in jLayeredPaneClass. This panel
                    // must sit inside a JLayeredPane, or the lookup returns null and the next line
                    // throws.
                    JLayeredPane layeredPane = (JLayeredPane)SwingUtilities.getAncestorOfClass(
                        jLayeredPaneClass == null ? (jLayeredPaneClass = classForName("javax.swing.JLayeredPane")) : jLayeredPaneClass, 
                        LayerControlPanel.this);
                    _controlPanel.applyComponentOrientation(layeredPane.getComponentOrientation());
                    layeredPane.add(_controlPanel, JLayeredPane.POPUP_LAYER);
                    // Icon position in layered-pane coordinates, shifted by the popup icon's
                    // offset inside the popup, so the two icons coincide. Example: icon at
                    // (10,40), popup icon at (5,5) inside its panel: the popup goes to (5,35).
                    Point point = SwingUtilities.convertPoint(_iconLabel.getParent(),
                                                              _iconLabel.getLocation(),
                                                              layeredPane);
                    _controlPanel.setLocation(SwingUtilities.convertPoint(_controlPanel, 
                                                                          point,
                                                                          _controlPanel._iconLabel));
                    _controlPanel.setSize(_controlPanel.getPreferredSize());
                    // move panel up if it would otherwise be out of view
                    Rectangle bounds = _controlPanel.getBounds();
                    // Pushes the popup up by the amount it passes the pane's bottom: y 300, height
                    // 200, pane height 450 gives overflow 50 and a new y of 250.
                    int overflow = bounds.y + bounds.height - layeredPane.getHeight();
                    if (overflow > 0) {
                        _controlPanel.setLocation(_controlPanel.getX(),
                                                  _controlPanel.getY() - overflow);
                    }
                    JComponent component = new SimpleComponent();
                    // The catcher uses this same listener, so entering it reaches the else branch
                    // below.
                    component.addMouseListener(this);
                    layeredPane.add(component, JLayeredPane.POPUP_LAYER);
                    component.setLocation(0, 0);
                    component.setSize(layeredPane.getSize());
                }
            } else {
                JLayeredPane layeredPane = (JLayeredPane)SwingUtilities.getAncestorOfClass(
                    jLayeredPaneClass == null ? (jLayeredPaneClass = classForName("javax.swing.JLayeredPane")) : jLayeredPaneClass, 
                    LayerControlPanel.this);
                // Removes the catcher that was entered and the popup panel; repaint clears the
                // area they covered.
                layeredPane.remove(event.getComponent());
                layeredPane.remove(_controlPanel);
                layeredPane.repaint();
            }
        }
    }
    
    // Cached class lookup for JLayeredPane
    static Class jLayeredPaneClass;
	/**
	 * Loads a class by name and rethrows a ClassNotFoundException as NoClassDefFoundError, keeping
	 * it as the cause, so callers handle no checked exception.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			NoClassDefFoundError error = new NoClassDefFoundError();
			error.initCause(e);
			throw error;
		}
	}
}
