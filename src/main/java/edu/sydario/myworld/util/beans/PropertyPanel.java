package edu.sydario.myworld.util.beans;

import edu.sydario.myworld.util.window.WindowManager;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * A panel that displays a PropertyEditor and allows the user to edit it
 * when it can open its own window.
 *
 */
class PropertyPanel extends JComponent
        implements MouseListener, PropertyChangeListener {

    /**
     * Static, so it is shared by every PropertyPanel. It stays set while the dialog call runs, so
     * a click during it opens no second dialog.
     */
    private static boolean ignoreClick = false;

    private PropertyEditor _editor;


    /**
     * Constructs a panel for editing the value of a property.
     *
     * @param editor The property editor whose value is being viewed/edited.
     */
    public PropertyPanel( PropertyEditor editor ) {
        super();

        // Add as listener to property changes.
        _editor = editor;
        addMouseListener( this );
        // Repaints through propertyChange whenever the editor's value changes.
        _editor.addPropertyChangeListener( this );
    }


    /**
     * Paints the current value of the property.
     *
     * @param graphics The graphics device to paint on.
     */
    public void paintComponent( Graphics graphics ) {
        Insets insets = getInsets();
        // The paint area is the component size less its insets. For example, a 100x20 panel with
        // 2-pixel insets gives 96x16 at (2,2).
        Rectangle area = new Rectangle(
                insets.left,
                insets.top,
                getSize().width - ( insets.left + insets.right ),
                getSize().height - ( insets.top + insets.bottom )
        );
        _editor.paintValue( graphics, area );
    }


    public void mouseClicked( MouseEvent event ) {
        if( !ignoreClick ) {
            try {
                ignoreClick = true;
                WindowManager.getInstance().showMessageDialog( _editor.getCustomEditor(), _editor.getClass().getName(), JOptionPane.PLAIN_MESSAGE);
            } finally {
                // Reset in finally, so an exception from the dialog cannot leave every panel
                // ignoring clicks.
                ignoreClick = false;
            }
        }
    }

    public void mousePressed( MouseEvent event ) {}
    public void mouseReleased( MouseEvent event ) {}
    public void mouseEntered( MouseEvent event ) {}
    public void mouseExited( MouseEvent event ) {}


    /**
     * Repaints the panel when the property value changes.
     *
     * @param event Information about the property value change.
     */
    public void propertyChange( PropertyChangeEvent event ) {
        repaint();
    }
}
