package edu.sydario.myworld.util.beans;

import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;

import javax.swing.JTextField;

/**
 * A text field that can be used to display and edit a property.
 *
 */
class PropertyText extends JTextField
        implements FocusListener, KeyListener, PropertyChangeListener {

    private PropertyEditor _editor;


    /**
     * Constructs a text field to display the text value of a property and
     * optionally edit it.
     *
     * @param editor The editor for the property.
     */
    public PropertyText( PropertyEditor editor ) {
        super( editor.getAsText() );
        _editor = editor;
        addKeyListener( this );
        addFocusListener( this );
        _editor.addPropertyChangeListener( this );
        // Set the maximum size to fill the parent, but restrict the height to
        // the text height.
        setMaximumSize( new Dimension( Short.MAX_VALUE, getPreferredSize().height ) );
    }


    /**
     * Updates the editor with the content of the text field and fixes the
     * text field to reflect the changes accepted by the editor.
     */
    private void updateEditor() {
        if( _editor != null ) {
            try {
                // Rejected text leaves the editor's value unchanged.
                _editor.setAsText( getText() );
            } catch( IllegalArgumentException e ) {
                // Ignore error.
            }
            // Always resets the field to the editor's text, so rejected input is replaced by the
            // last accepted value.
            setText( _editor.getAsText() );
        }
    }


    /**
     * Does nothing.
     *
     * @param event Information about the focus change event.
     */
    public void focusGained( FocusEvent event ) {
        // Do nothing.
    }


    /**
     * Updates the editor with the text field.
     *
     * @param event Information about the focus change event.
     */
    public void focusLost( FocusEvent event ) {
        // Leaving the field commits the text, just as Enter does.
        updateEditor();
    }


    /**
     * Updates the editor if the enter key has been pressed.
     *
     * @param event Information about the key event.
     */
    public void keyReleased( KeyEvent event ) {
        // Only Enter commits while typing. Other keys just edit the field text.
        if( event.getKeyCode() == KeyEvent.VK_ENTER ) {
            updateEditor();
        }
    }


    /**
     * Does nothing.
     *
     * @param event Information about the key event.
     */
    public void keyPressed( KeyEvent event ) {
        // Do nothing.
    }


    /**
     * Does nothing.
     *
     * @param event Information about the key event.
     */
    public void keyTyped( KeyEvent event ) {
        // Do nothing.
    }


    /**
     * Sets the text value.
     *
     * @param event Information about the property value change.
     */
    public void propertyChange( PropertyChangeEvent event ) {
        // The field follows the editor's value, discarding any text not yet committed.
        setText( _editor.getAsText() );
    }
}
