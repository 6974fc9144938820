/*
 * Shows a right-aligned label beside a combo box that picks how a DatabaseLayerView highlights its
 * selections. The constructor picks the combo's choices from the layer's kind. It seeds the combo
 * from the view's current mode and visibility, then registers with the view for property changes.
 * A user pick flows to the view through actionPerformed. A view change to highlightMode or
 * selectionsVisible flows back through propertyChange into updateHighlightModeMenu, which re-reads
 * both settings. getLabelWidth reports the label's natural width, and setLabelWidth fixes it to a
 * given value.
 */
package edu.sydario.myworld.selection;

import edu.sydario.myworld.event.ListStructureEvent;
import edu.sydario.myworld.event.ListStructureListener;
import edu.sydario.myworld.geom.ShapeType;
import edu.sydario.myworld.layer.DatabaseLayerView;
import edu.sydario.myworld.layer.grid.GridLayer;
import edu.sydario.myworld.layer.shape.ShapeLayer;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.MyJComboBox;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class HighlightModePanel extends Box implements
                                               ActionListener,
                                               ListStructureListener,
                                               PropertyChangeListener
{
    private DatabaseLayerView  _view;
    
    private JLabel             _highlightModeLabel;
    private JComboBox          _highlightModeMenu;
    
    public HighlightModePanel(DatabaseLayerView view)
    {
        super(BoxLayout.LINE_AXIS);
        
        _view = view;
        
        _highlightModeLabel = new JLabel (I18n.getString ("layerselections.label.highlightmode"));
        _highlightModeLabel.setHorizontalAlignment (SwingConstants.RIGHT);
        ComponentUtils.reduceFontsize (_highlightModeLabel);
        
        // Grid layers get the grid list and polygon shape layers the polygon list. Any other
        // layer, including a non-polygon shape layer, gets the normal list. The lists differ in
        // the extra mode each offers: grid adds dim-unselected, polygon adds
        // transparent-unselected, and normal has neither.
        if (_view.getLayer() instanceof GridLayer)
        {
            _highlightModeMenu = new MyJComboBox (SelectionHighlightMode.GRID_HIGHLIGHT_MODES);
        }
        else if (_view.getLayer() instanceof ShapeLayer)
        {
            if (((ShapeLayer) _view.getLayer()).getShapeType() == ShapeType.POLYGON)
            {
                _highlightModeMenu = new MyJComboBox (SelectionHighlightMode.POLYGON_HIGHLIGHT_MODES);
            }
            else
            {
                _highlightModeMenu= new MyJComboBox
                    (SelectionHighlightMode.NORMAL_HIGHLIGHT_MODES);
            }
        }
        else
        {
            _highlightModeMenu= new MyJComboBox
                (SelectionHighlightMode.NORMAL_HIGHLIGHT_MODES);
        }
        
        ComponentUtils.reduceFontsize (_highlightModeMenu);
        // Sets an 88-pixel minimum width while keeping the combo's own minimum height, so
        // squeezing the box cannot shrink the menu below that width.
        _highlightModeMenu.setMinimumSize 
            (new Dimension (88, _highlightModeMenu.getMinimumSize().height));
        
        _highlightModeMenu.setToolTipText
            (I18n.getString ("layerselections.tooltip.highlightmode"));
        _highlightModeMenu.setSelectedItem (view.getHighlightMode());
        _highlightModeMenu.setEnabled (view.areSelectionsVisible());
        // The listener is attached after the initial setSelectedItem, so seeding the combo does
        // not echo back into view.setHighlightMode.
        _highlightModeMenu.addActionListener (this);
        
        _highlightModeLabel.setLabelFor (_highlightModeMenu);
        
        add (_highlightModeLabel);
        add (Box.createRigidArea (new Dimension (4, 0)));
        add (_highlightModeMenu);
        
        _view.addPropertyChangeListener (this);
    }

    public int getLabelWidth ()
    {
        // Clearing the preferred size first makes getPreferredSize compute the label's natural
        // width, rather than return a width set earlier by setLabelWidth.
        _highlightModeLabel.setPreferredSize (null);
        return _highlightModeLabel.getPreferredSize().width; 
    }
    
    public void setLabelWidth (int width)
    {
        // Only the width is forced; the height stays the label's current preferred height.
        _highlightModeLabel.setPreferredSize (new Dimension (width, 
            _highlightModeLabel.getPreferredSize().height));
    }
    
    /**
     * Re-reads both the mode and the enabled state from the view; both listener callbacks funnel
     * here.
     */
    private void updateHighlightModeMenu ()
    {
        _highlightModeMenu.setSelectedItem (_view.getHighlightMode());
        _highlightModeMenu.setEnabled (_view.areSelectionsVisible());
    }
    
    public void actionPerformed (ActionEvent event)
    {
        if (event.getSource() == _highlightModeMenu)
        {
            // A combo with no selected item returns null, and that case is skipped rather than
            // passed on to the view.
            if (_highlightModeMenu.getSelectedItem() != null)
            {
                _view.setHighlightMode 
                    ((SelectionHighlightMode) _highlightModeMenu.getSelectedItem());
            }
        }
    }

    /**
     * The event's type and index are ignored; any structural change just re-syncs the menu with
     * the view.
     */
    public void listStructureChanged (ListStructureEvent event)
    {
        updateHighlightModeMenu();
    }

    public void propertyChange (PropertyChangeEvent event)
    {
        if (event.getSource() instanceof DatabaseLayerView)
        {
            // Property names are matched as plain strings, so they must equal the names the view
            // fires.
            if (event.getPropertyName().equals ("highlightMode") ||
                event.getPropertyName().equals ("selectionsVisible"))
            {
                updateHighlightModeMenu();
            }
        }
    }
}
