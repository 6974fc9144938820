/*
 * Shows a black compass rose icon, initially 64 by 80 pixels, centred in a transparent panel.
 * Every resize of the panel sets the icon to the panel's full size, so the rose scales with the
 * layout slot it is placed in.
 */
package edu.sydario.myworld.gui.layout;

import edu.sydario.myworld.util.gui.CompassRoseIcon;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A JPanel containing a CompassRoseIcon.
 *
 */
public class LayoutCompassRosePanel extends JPanel {

    private JLabel _label;
    private CompassRoseIcon _icon;

    public LayoutCompassRosePanel() {
        setLayout( new BorderLayout() );
        setOpaque( false );
        _icon = new CompassRoseIcon( Color.black, new Dimension( 64, 80 ) );
        _label = new JLabel( _icon );
        add( _label, BorderLayout.CENTER );

        addComponentListener( new ComponentAdapter() {
            public void componentResized( ComponentEvent e ) {
                _icon.setSize( e.getComponent().getSize() );
            }
        } );
    }


}
