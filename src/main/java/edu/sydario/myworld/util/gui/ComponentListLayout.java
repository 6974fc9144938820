package edu.sydario.myworld.util.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * A layout manager that stacks the visible components of a container from top to bottom in
 * index order, each at its preferred height and at the full width of the container, as in a
 * list. Unlike VerticalFlowLayout it never wraps into a second column.
 */
public class ComponentListLayout implements LayoutManager
{
    public void addLayoutComponent(String name, Component component)
    {
    }


    public void removeLayoutComponent(Component component)
    {
    }


    /**
     * The widest preferred width and the sum of the preferred heights, plus the insets.
     */
    public Dimension preferredLayoutSize(Container parent)
    {
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            int width = 0;
            int height = 0;
            for (int i = 0; i < parent.getComponentCount(); i++) {
                Component component = parent.getComponent(i);
                if (component.isVisible()) {
                    Dimension size = component.getPreferredSize();
                    width = Math.max(width, size.width);
                    height += size.height;
                }
            }
            return new Dimension(width + insets.left + insets.right,
                                 height + insets.top + insets.bottom);
        }
    }


    /**
     * The widest minimum width; the height stays that of the preferred layout, since the
     * components are never squeezed.
     */
    public Dimension minimumLayoutSize(Container parent)
    {
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            int width = 0;
            for (int i = 0; i < parent.getComponentCount(); i++) {
                Component component = parent.getComponent(i);
                if (component.isVisible())
                    width = Math.max(width, component.getMinimumSize().width);
            }
            return new Dimension(width + insets.left + insets.right,
                                 preferredLayoutSize(parent).height);
        }
    }


    public void layoutContainer(Container parent)
    {
        synchronized (parent.getTreeLock()) {
            Insets insets = parent.getInsets();
            int width = parent.getWidth() - insets.left - insets.right;
            int y = insets.top;
            for (int i = 0; i < parent.getComponentCount(); i++) {
                Component component = parent.getComponent(i);
                if (component.isVisible()) {
                    int height = component.getPreferredSize().height;
                    component.setBounds(insets.left, y, width, height);
                    y += height;
                }
            }
        }
    }
}
