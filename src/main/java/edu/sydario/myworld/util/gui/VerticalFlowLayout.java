package edu.sydario.myworld.util.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * A layout manager that arranges the components of a container in
 * a column, flowing from the first column and wrapping to the next
 * column when the current column is too long to contain another
 * component.
 */

public class VerticalFlowLayout implements LayoutManager
{
    /**
     * The width in pixels to separate columns.
     */
    
    private int _hgap;
    
    
    /**
     * The height in pixels to separate components associated with rows.
     */
    
    private int _vgap;
    
    
    /**
     * Instantiates a new "VerticalFlowLayout" with a horizontal gap of
     * 5 pixels and a vertical gap of 5 pixels.
     */
    
    public VerticalFlowLayout()
    {
        this(5, 5);
    }
    
    
    /**
     * Instantiates a new "VerticalFlowLayout" with the specified gaps.
     * 
     * @param hgap the horizontal gap separating columns.
     * @param vgap the vertical gap separating components associated
     * with rows.
     */
    
    public VerticalFlowLayout(int hgap, int vgap)
    {
    	super();
        _hgap = hgap;
        _vgap = vgap;
    }
    
    
    /**
     * Returns the horizontal gap separating columns.
     * @return the horizontal gap separating columns.
     */
    
    public int getHgap()
    {
        return _hgap;
    }
    
    
    /**
     * Sets the horizontal gap separating columns.
     * @param hgap the horizontal gap separating columns.
     */
    
    public void setHgap(int hgap)
    {
        _hgap = hgap;
    }
    
    
    /**
     * Returns the vertical gap separating components associated with rows.
     * @return the vertical gap separating components associated with rows.
     */
    
    public int getVgap()
    {
        return _vgap;
    }
    
    
    /**
     * Sets the vertical gap separating components associated with rows.
     * @param vgap the vertical gap separating components associated with rows.
     */
    
    public void setVgap(int vgap)
    {
        _vgap = vgap;
    }
    
    
    /**
     * @see java.awt.LayoutManager#addLayoutComponent(String, Component)
     */
    
    public void addLayoutComponent(String name, Component comp)
    {
    }
    
    
    /**
     * @see java.awt.LayoutManager#removeLayoutComponent(Component)
     */
    
    public void removeLayoutComponent(Component comp)
    {
    }
    
    
    /**
     * @see java.awt.LayoutManager#preferredLayoutSize(Container)
     */
    
    public Dimension preferredLayoutSize(Container target)
    {
        // Sizes as if everything fits in one column: the widest visible component, plus the sum of
        // heights with one vgap between neighbours. For example, heights 20, 30 and 10 with vgap 5
        // give 70, plus insets. An empty container gives just the insets.
        Dimension dim = null;
        
        // Holds the AWT tree lock so the component list cannot change while it is measured.
        synchronized (target.getTreeLock())
        {
            dim = new Dimension(0, 0);
            
            int nmembers = target.getComponentCount();
            boolean first = true;
            
            for (int i = 0; i < nmembers; i++)
            {
                Component m = target.getComponent(i);
                
                // Hidden components take no space and add no gap.
                if (m.isVisible())
                {
                    Dimension d = m.getPreferredSize();

                    dim.width = Math.max(dim.width, d.width);

                    if (first)
                    {
                        first = false;
                    }
                    else
                    {
                        dim.height += _vgap;
                    }
                    
                    dim.height += d.height;
                }
            }
            
            Insets insets = target.getInsets();
            
            dim.width += insets.left + insets.right;
            dim.height += insets.top + insets.bottom;
        }
        
        return dim;
    }
    
    
    /**
     * @see java.awt.LayoutManager#minimumLayoutSize(Container)
     */
    
    public Dimension minimumLayoutSize(Container target)
    {
        // Same as preferredLayoutSize, but built from minimum sizes.
        Dimension dim = null;
        
        synchronized (target.getTreeLock())
        {
            dim = new Dimension(0, 0);
            
            int nmembers = target.getComponentCount();
            boolean first = true;
            
            for (int i = 0; i < nmembers; i++)
            {
                Component m = target.getComponent(i);
                
                if (m.isVisible())
                {
                    Dimension d = m.getMinimumSize();

                    dim.width = Math.max(dim.width, d.width);

                    if (first)
                    {
                        first = false;
                    }
                    else
                    {
                        dim.height += _vgap;
                    }
                    
                    dim.height += d.height;
                }
            }
            
            Insets insets = target.getInsets();
            
            dim.width += insets.left + insets.right;
            dim.height += insets.top + insets.bottom;
        }
        
        return dim;
    }
    
    
    /**
     * @see java.awt.LayoutManager#layoutContainer(Container)
     */
    
    public void layoutContainer(Container target)
    {
        // Components get their preferred size, never stretched. They are stacked down from the top
        // inset and wrap into a new column when the next one would pass the container's full
        // height.
        synchronized (target.getTreeLock())
        {
            Insets insets = target.getInsets();
            
            int nmembers = target.getComponentCount();
            int x = insets.left;
            int y = insets.top;
            int max_width = 0;
            int row_start = 0;
            int column_height = target.getHeight();
    
            for (int i = 0; i < nmembers; i++)
            {
                Component m = target.getComponent(i);
                
                if (m.isVisible())
                {
                    Dimension d = m.getPreferredSize();
    
                    // set the size
                    
                    m.setSize(d.width, d.height);
    
                    // determine position
                    
                    if ((row_start != i) && (y + d.height > column_height))
                    {
                        // The new column starts past the widest component of the previous one. For
                        // example, with left inset 0, widths 40 and 30, and hgap 5, the next
                        // column starts at x = 45.
                        x += max_width + _hgap;
                        y = insets.top;
                        m.setLocation(x, y);
                        y += d.height + _vgap;
                        // The widest-component count restarts with the component that opens the
                        // column.
                        max_width = d.width;
                        row_start = i;
                    }
                    else
                    {
                    	m.setLocation(x, y);
                    	// The gap is added after every component, so the next wrap test already
                    	// includes the space above it.
                    	y += d.height + _vgap;
                    	max_width = Math.max(max_width, d.width);
                    }
                }
            }
    	}
    }
}
