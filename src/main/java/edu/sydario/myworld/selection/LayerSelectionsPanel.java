/*
 * Builds a bordered vertical list of rows: one for each Selection of a DatabaseLayerView, then a
 * final row standing for "no selection". Each row's radio button marks the highlighted selection,
 * and its label colors mark the selected one. A click sets both on the view, and a double click
 * asks the view to show that selection's table. Rows are built in addNotify and discarded in
 * removeNotify. While the panel is shown, INSERT, DELETE and MOVE events from the SelectionList
 * are mirrored so that row i matches list entry i. The view's selectedSelection and
 * highlightedSelection changes are pushed to every row.
 */
package edu.sydario.myworld.selection;

import edu.sydario.myworld.event.ListStructureEvent;
import edu.sydario.myworld.event.ListStructureListener;
import edu.sydario.myworld.layer.DatabaseLayerView;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.ComponentListLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;

public class LayerSelectionsPanel extends JComponent implements
                                                     ListStructureListener,
                                                     PropertyChangeListener
{
    private DatabaseLayerView  _view; 
    
    /**
     * The view's list is captured once at construction, and the rows mirror its order.
     */
    private SelectionList      _selections;
    private ButtonGroup        _buttonGroup;
    
    /**
     * Draws a one-pixel black line under each selection row, with a matching one-pixel bottom
     * inset. The "no selection" row gets neither. The component is cast to SelectionPanel, so this
     * border works only on those rows.
     */
    private class SelectionPanelBorder extends AbstractBorder
    {
        public SelectionPanelBorder()
        {}
        
        public void paintBorder (Component component, Graphics graphics, int x, 
            int y, int width, int height)
        {
            if (((SelectionPanel) component)._selection != null)
            {
                // The caller's color is saved and restored, so painting after the border is
                // unaffected.
                Color color = graphics.getColor();
                graphics.setColor (Color.black);
                // The bottom pixel row is y + height - 1, which is the one-pixel inset reserved by
                // getBorderInsets.
                graphics.drawLine (x, y + height -  1, x + width - 1, 
                    y + height - 1);
                graphics.setColor (color);
            }
        }
        
        public Insets getBorderInsets (Component component)
        {
            if (((SelectionPanel) component)._selection != null)
            {
                return new Insets (0, 0, 1, 0);
            }
            else
            {
                return new Insets (0, 0, 0, 0);
            }
        }
        
        public boolean isBorderOpaque()
        {
            return true;
        }
    }
    
    /**
     * One row of the list; a null _selection marks the trailing "no selection" row. While
     * displayed, the row listens to its Selection for name changes.
     */
    private class SelectionPanel extends JPanel implements PropertyChangeListener
    {
        private final Selection           _selection;
        private final JRadioButton        _highlightButton;
        private final JLabel              _nameLabel;
        
        public SelectionPanel (Selection selection)
        {
            super();
            
            _selection = selection;
            
            setLayout (new BoxLayout (this, BoxLayout.LINE_AXIS));
            setBorder (new SelectionPanelBorder());
            
            _highlightButton = new JRadioButton();
            _highlightButton.setOpaque (false);
            _highlightButton.setMargin (new Insets (0, 2, 0, 2));
            _highlightButton.addActionListener (new ActionListener()
            {
                public void actionPerformed (ActionEvent event)
                {
                    // The view fires selectedSelection and highlightedSelection changes, and the
                    // outer propertyChange then updates every row, including this button.
                    _view.setSelectedSelection (_selection);
                    _view.setHighlightedSelection (_selection);
                }
            });
            // All rows share one group, so at most one radio button is on. A row joins the group
            // only while displayed; see addNotify and removeNotify.
            
            _nameLabel = new JLabel (_selection == null ? 
                I18n.getString ("layerselections.table.noselection") : _selection.getName());
            // The label takes the table font and, in setSelected, the table colors, so rows look
            // like table rows.
            _nameLabel.setFont (UIManager.getFont ("Table.font"));
            _nameLabel.setMinimumSize (new Dimension (22, 
                _nameLabel.getMinimumSize().height));
            ComponentUtils.reduceFontsize (_nameLabel);
            
            add (_highlightButton);
            add (_nameLabel);
            add (Box.createHorizontalGlue());
            
            Selection selected = _view.getSelectedSelection();
            // The null row matches when the view has nothing selected. Other rows compare with
            // Selection.equals, which checks layer, records, name and description rather than
            // identity.
            setSelected (_selection == null ? selected == null : _selection.equals (selected)); 
            
            Selection highlighted = _view.getHighlightedSelection();
            setHighlighted (_selection == null ? highlighted == null : _selection.equals (highlighted)); 
            
            ComponentUtils.addMouseListenerToAll (this, new MouseAdapter ()
            {
                public void mousePressed (MouseEvent event)
                {
                    // A double click delivers a press with count 1 and then one with count 2. The
                    // first press already selects and highlights; the second opens the table.
                    if (event.getClickCount() == 1)
                    {
                        _view.setSelectedSelection (_selection);
                        _view.setHighlightedSelection (_selection);
                    }
                    else if (event.getClickCount() == 2)
                    {
                        _view.showSelectionTable (_selection, SelectionPanel.this);
                    }
                }
            });
            
            // Copies the enclosing panel's orientation, so a right-to-left layout also mirrors the
            // button and label order within the row.
            applyComponentOrientation (LayerSelectionsPanel.this.getComponentOrientation());
        }
        
        public void setSelected (boolean selected)
        {
            if (selected)
            {
                _nameLabel.setForeground (UIManager.getColor ("Table.selectionForeground"));
                setBackground (UIManager.getColor ("Table.selectionBackground"));
            }
            else
            {
                _nameLabel.setForeground (UIManager.getColor ("Table.foreground"));
                setBackground (UIManager.getColor ("Table.background"));
            }
        }
        
        public void setHighlighted (boolean highlighted)
        {
            _highlightButton.setSelected (highlighted);
        }
        
        public void addNotify()
        {
            super.addNotify();
            _buttonGroup.add (_highlightButton);
            // Listening only while displayed means rows dropped by removeAll stop receiving name
            // events from their Selection.
            if (_selection != null)
            {
                _selection.addPropertyChangeListener (this);
            }
        }
        
        public void removeNotify()
        {
            super.removeNotify();
            // super.removeNotify runs first, but the group and listener are still detached
            // afterwards, so a re-added row starts clean.
            _buttonGroup.remove (_highlightButton);
            if (_selection != null)
            {
                _selection.removePropertyChangeListener (this);
            }
        }
        
        public void propertyChange (PropertyChangeEvent event)
        {
            // Only name changes matter; the new value is cast to String for the label.
            if (event.getPropertyName().equals ("name"))
            {
                _nameLabel.setText ((String) event.getNewValue());
            }
        }
    }
    
    public LayerSelectionsPanel (DatabaseLayerView view)
    {
        super();
        _view = view;
        _selections = view.getSelections();
        _buttonGroup = new ButtonGroup();
        
        setLayout (new ComponentListLayout());
        setAlignmentX (LEFT_ALIGNMENT);
        setBorder (BorderFactory.createLineBorder (Color.black));
        
        _view.addPropertyChangeListener (this);
    }
    
    public void addNotify ()
    {
        // Rows are added before super.addNotify. Container.addNotify then runs each row's
        // addNotify, which joins the button group and starts name listening. Rebuilding on every
        // show, paired with removeAll in removeNotify, keeps rows from piling up.
        for (int s = 0; s < _selections.getSize(); s++)
        {
            Selection selection = _selections.getSelection (s);
            add (new SelectionPanel (selection));
        }
        
        // The null row goes last, so list index i and row index i agree for listStructureChanged.
        add (new SelectionPanel (null));

        // List events are heard only while the rows exist, which keeps the index mapping valid.
        _selections.addListStructureListener (this);
        
        super.addNotify();
    }
    
    public void removeNotify ()
    {
        // super.removeNotify runs each row's removeNotify before removeAll drops the rows.
        super.removeNotify();
        
        _selections.removeListStructureListener (this);
        
        removeAll();
    }
    
    public void listStructureChanged (ListStructureEvent event)
    {
        switch (event.getType())
        {
            // A new row is placed at the list index, shifting later rows and the trailing null row
            // down by one.
            case ListStructureEvent.INSERT:
                add (new SelectionPanel (_selections.getSelection (event.getIndex())),
                    event.getIndex());
                break;
            case ListStructureEvent.DELETE:
                remove (event.getIndex());
                break;
            case ListStructureEvent.MOVE:
                Component component = getComponent (event.getIndex());
                remove (component);
                // The new index is treated as a position counted before the removal. Example:
                // moving index 1 to new index 4 removes the row, then inserts it at 3, because
                // every row after position 1 has shifted up by one.
                add (component, event.getNewIndex() > event.getIndex() ? 
                    event.getNewIndex() - 1 : event.getNewIndex());
                break;
        }
        // Revalidation makes the layout recompute row positions after the change.
        revalidate();
    }
    
    public void propertyChange (PropertyChangeEvent event)
    {
        if (event.getPropertyName().equals ("selectedSelection"))
        {
            // Every child is cast to SelectionPanel, which relies on rows being the only
            // components added to this panel.
            for (int p = 0; p < getComponentCount(); p++)
            {
                SelectionPanel panel = (SelectionPanel) getComponent (p);
                panel.setSelected (panel._selection == null ? event.getNewValue() 
                    == null : panel._selection.equals (event.getNewValue()));
            }
        }
        else if (event.getPropertyName().equals ("highlightedSelection"))
        {
            for (int p = 0; p < getComponentCount(); p++)
            {
                SelectionPanel panel = (SelectionPanel) getComponent (p);
                panel.setHighlighted (panel._selection == null ? event.getNewValue() 
                    == null : panel._selection.equals (event.getNewValue()));
            }
        }
    }
}
