/*
 * Gives a plain Swing component a layout manager: BorderLayout by default, or the one that is
 * passed in.
 */
package edu.sydario.myworld.util.gui;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import javax.swing.JComponent;

public class SimpleComponent extends JComponent {

    public SimpleComponent() {
        setLayout(new BorderLayout());
    }

    public SimpleComponent(final LayoutManager manager) {
        setLayout(manager);
    }
}
