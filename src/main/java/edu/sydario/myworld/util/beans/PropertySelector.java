/*
 * Shows a property editor's tags in a combo box. Choosing an item sets the editor from that text.
 * Changes the editor reports move the selection back to the editor's current text.
 */
package edu.sydario.myworld.util.beans;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;

import javax.swing.JComboBox;

/**
 * Displays and allows editing of a property that presents as a list of
 * strings.
 *
 */
class PropertySelector extends JComboBox
        implements ActionListener, PropertyChangeListener {

    private PropertyEditor _editor;


    /**
     * Requires getTags() to be non-null. An empty tag array makes setSelectedIndex(0) throw.
     */
    public PropertySelector( PropertyEditor editor ) {
        super();

        _editor = editor;
        String[] values = _editor.getTags();
        for( int i = 0; i < values.length; i++ ) {
            addItem( values[ i ] );
        }
        // Selects the first tag first, so a current text that matches no tag still leaves a valid
        // selection.
        setSelectedIndex( 0 );
        setSelectedItem( _editor.getAsText() );
        // Registered after the initial selection, so building the box never calls setAsText.
        addActionListener( this );
        editor.addPropertyChangeListener( this );
    }

    public void actionPerformed( ActionEvent event ) {
        if( _editor != null ) {
            _editor.setAsText( (String) getSelectedItem() );
            // Re-selects from the editor, so an edit the editor changes or rejects shows the value
            // it actually holds.
            setSelectedItem( _editor.getAsText() );
        }
    }

    public void propertyChange( PropertyChangeEvent event ) {
        setSelectedItem( _editor.getAsText() );
    }
}
