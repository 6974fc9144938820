/*
 * Vertical Box base for the selection tabs. A subclass reports through isComplete whether its
 * input is usable, and fires _changeSupport so that registered listeners can check again whenever
 * that may have changed.
 */
package edu.sydario.myworld.gui.dataset;

import edu.sydario.myworld.event.ChangeSupport;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.event.ChangeListener;

public abstract class DataSelectionPanel extends Box
{
    protected final ChangeSupport _changeSupport = new ChangeSupport(this);


    
    public DataSelectionPanel()
    {
        super(BoxLayout.Y_AXIS);
    }

    
    
    public abstract boolean isComplete();
    
    
    public void addChangeListener(ChangeListener listener)
    {
        _changeSupport.addListener(listener);
    }
    
    
    public void removeChangeListener(ChangeListener listener)
    {
        _changeSupport.removeListener(listener);
    }


    
    
}
