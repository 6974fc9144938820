package edu.sydario.myworld.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JComponent;

/**
 * Lays out the vertical legend panels beside the map: one above the other in their order in the
 * container, each as wide as the container. Each panel gets its preferred height; when the
 * container is too short for that, every panel gives up the same share of the room it has above
 * its minimum height.
 */
class VerticalLegendLayout implements LayoutManager
{
    /**
     * The container that is laid out.
     */
    private final JComponent _container;


    /**
     * Creates a layout for the given container, which it is then set on.
     * 
     * @param container
     *        the container of the vertical legend panels
     */
    public VerticalLegendLayout(JComponent container)
    {
        _container = container;
    }


    public void addLayoutComponent(String name, Component component)
    {
    }


    public void removeLayoutComponent(Component component)
    {
    }


    public Dimension preferredLayoutSize(Container parent)
    {
        return layoutSize(true);
    }


    public Dimension minimumLayoutSize(Container parent)
    {
        return layoutSize(false);
    }


    /**
     * The widest width and the summed heights of the visible panels, plus the insets.
     */
    private Dimension layoutSize(boolean preferred)
    {
        Insets insets = _container.getInsets();
        int width = 0;
        int height = 0;
        for (int i = 0; i < _container.getComponentCount(); i++)
        {
            Component component = _container.getComponent(i);
            if (component.isVisible())
            {
                Dimension size = preferred ? component.getPreferredSize() : component.getMinimumSize();
                width = Math.max(width, size.width);
                height += size.height;
            }
        }
        return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
    }


    public void layoutContainer(Container parent)
    {
        Insets insets = _container.getInsets();
        int width = _container.getWidth() - insets.left - insets.right;
        int available = _container.getHeight() - insets.top - insets.bottom;

        int preferredHeight = 0;
        int slack = 0;
        for (int i = 0; i < _container.getComponentCount(); i++)
        {
            Component component = _container.getComponent(i);
            if (component.isVisible())
            {
                int preferred = component.getPreferredSize().height;
                preferredHeight += preferred;
                slack += Math.max(0, preferred - component.getMinimumSize().height);
            }
        }
        // The share of each panel's room above its minimum that it keeps: 1 when all fits.
        double keep = 1;
        if (preferredHeight > available && slack > 0)
            keep = Math.max(0, 1 - (preferredHeight - available) / (double) slack);

        int y = insets.top;
        for (int i = 0; i < _container.getComponentCount(); i++)
        {
            Component component = _container.getComponent(i);
            if (component.isVisible())
            {
                int preferred = component.getPreferredSize().height;
                int minimum = Math.min(preferred, component.getMinimumSize().height);
                int height = minimum + (int) Math.round((preferred - minimum) * keep);
                component.setBounds(insets.left, y, width, height);
                y += height;
            }
        }
    }
}
