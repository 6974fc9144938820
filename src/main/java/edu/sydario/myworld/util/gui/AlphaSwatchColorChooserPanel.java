package edu.sydario.myworld.util.gui;

import edu.sydario.myworld.util.I18n;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.colorchooser.AbstractColorChooserPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Class that implements a JColorChooser panel that uses a swatch based
 * interface to allow a user to pick a swatch.
 *
 */
public class AlphaSwatchColorChooserPanel extends AbstractColorChooserPanel
        implements ChangeListener {

    private SwatchPanel _swatchPanel;

    private RecentSwatchPanel _recentSwatchPanel;

    private MouseListener _mainSwatchListener;

    private MouseListener _recentSwatchListener;

    /**
     * Holds transparency as a percentage, 0 to 100, rather than alpha.
     */
    private IntegerValueEditorPanel _alphaEditor;



    /**
     * Creates a panel for selecting colors based on swatches.
     */
    public AlphaSwatchColorChooserPanel() {
        super();
        setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
    }


    /**
     * Gets the current alpha from the editor.
     *
     * @return The current alpha from the editor.
     */
    protected int getAlpha() {
        // Transparency percent to alpha, truncated. For example, 50% gives 50 * 255 / 100 = 127,
        // and 100% gives 0.
        return ( 100 - _alphaEditor.getValue() ) * 255 / 100;
    }


    /**
     * Gets the name to display for this panel.
     *
     * @return The name to display for this panel.
     */
    public String getDisplayName() {
        return UIManager.getString( "ColorChooser.swatchesNameText" );
    }


    /**
     * Gets a mnemonic for us.
     *
     * @return The mnemonic to access this panel.
     */
    public int getMnemonic() {
        // The look and feel may store the mnemonic as an Integer or a String. -1 means there is
        // none.
        Object data = UIManager.get( "ColorChooser.swatchesMnemonic" );
        if( data instanceof Integer ) {
            return ( (Integer) data ).intValue();
        } else if( data instanceof String ) {
            try {
                return Integer.parseInt( (String) data );
            } catch( NumberFormatException e ) {
                // Fall out.
            }
        }
        return -1;
    }


    /**
     * Gets the offset for the mnemonic in the color name.
     *
     * @return The offset for the mnemonic in the color name.
     */
    public int getDisplayedMnemonicIndex() {
        Object data = UIManager.get( "ColorChooser.swatchesDisplayedMnemonicIndex" );
        if( data instanceof Integer ) {
            return ( (Integer) data ).intValue();
        } else if( data instanceof String ) {
            try {
                return Integer.parseInt( (String) data );
            } catch( NumberFormatException e ) {
                // Fall out.
            }
        }
        return -1;
    }


    /**
     * Gets the small icon that will be displayed in menus and such for this
     * panel.
     *
     * @return The small icon that will be displayed in menus and such for this
     * panel.
     */
    public Icon getSmallDisplayIcon() {
        return null;
    }


    /**
     * Gets the large icon that will be displayed in menus and such for this
     * panel.
     *
     * @return The large icon that will be displayed in menus and such for this
     * panel.
     */
    public Icon getLargeDisplayIcon() {
        return null;
    }


    /**
     * Builds the GUI for the chooser panel.
     */
    protected void buildChooser() {
        Box hbox = new Box( BoxLayout.LINE_AXIS );

        Box mainWithLabel = new Box( BoxLayout.LINE_AXIS );
        _swatchPanel = new MainSwatchPanel();
        _swatchPanel.getAccessibleContext().setAccessibleName( getDisplayName() );
        _mainSwatchListener = new MainSwatchListener();
        _swatchPanel.addMouseListener( _mainSwatchListener );
        mainWithLabel.add( _swatchPanel );
        // Black outer line around a white inner line.
        mainWithLabel.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createLineBorder( Color.black ), BorderFactory.createLineBorder( Color.white ) ) );

        Box recentWithLabel = new Box( BoxLayout.Y_AXIS );
        JLabel label = new JLabel(I18n.getString( "alphaswatchcolorchooser.label.recent" ));
        label.setAlignmentX( LEFT_ALIGNMENT );

        Box recentBox = new Box( BoxLayout.LINE_AXIS );
        recentBox.setAlignmentX( LEFT_ALIGNMENT );
        _recentSwatchPanel = new RecentSwatchPanel();
        label.setLabelFor( _recentSwatchPanel );
        _recentSwatchPanel.getAccessibleContext().setAccessibleName( UIManager.getString( "ColorChooser.swatchesRecentText" ) );
        _recentSwatchListener = new RecentSwatchListener();
        _recentSwatchPanel.addMouseListener( _recentSwatchListener );
        recentBox.add( _recentSwatchPanel );
        recentBox.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createLineBorder( Color.black ), BorderFactory.createLineBorder( Color.white ) ) );

        recentWithLabel.add( label );
        recentWithLabel.add( recentBox );

        hbox.add( Box.createHorizontalGlue() );
        hbox.add( mainWithLabel );
        hbox.add( Box.createRigidArea( new Dimension( 10, 0 ) ) );
        hbox.add( recentWithLabel );
        hbox.add( Box.createHorizontalGlue() );

        Box transparencyBox = new Box( BoxLayout.LINE_AXIS );
        // Alpha to transparency percent, truncated. Conversions truncate in both directions, so a
        // round trip can drift. For example, alpha 128 gives 49%, which maps back to alpha 130.
        _alphaEditor = new IntegerValueEditorPanel( (int) ( 100 - getColorFromModel().getAlpha() / 2.55 ), 0, 100, true);
        _alphaEditor.getLeftLabel().setText( I18n.getString("alphaswatchcolorchooser.label.trasparency" ) );
        _alphaEditor.getRightLabel().setText( I18n.getString("alphaswatchcolorchooser.label.percent" ) );
        _alphaEditor.addChangeListener( this );
        transparencyBox.add( Box.createHorizontalGlue() );
        transparencyBox.add( _alphaEditor );
        transparencyBox.add( Box.createHorizontalGlue() );

        add( Box.createVerticalGlue( ) );
        add( hbox );
        add( Box.createRigidArea( new Dimension( 0, 20 ) ) );
        add( transparencyBox );
        add( Box.createVerticalGlue( ) );
    }


    /**
     * Removes the panel.
     *
     * @param colorChooser The color chooser being removed.
     */
    public void uninstallChooserPanel( JColorChooser colorChooser ) {
        // Detaches the listeners and drops the components. removeAll leaves the panel empty for
        // buildChooser on the next install.
        super.uninstallChooserPanel( colorChooser );
        _swatchPanel.removeMouseListener( _mainSwatchListener );
        _recentSwatchPanel.removeMouseListener( _recentSwatchListener );
        _alphaEditor.removeChangeListener( this );
        _swatchPanel = null;
        _recentSwatchPanel = null;
        _mainSwatchListener = null;
        _recentSwatchListener = null;
        _alphaEditor = null;
        removeAll();
    }


    /**
     * Updates the chooser's GUI - gets called each time the color changes
     * in the model.
     */
    public void updateChooser() {
        // Only the transparency slider follows the model. The swatches have no selection to
        // update.
        _alphaEditor.setValue( (int) ( 100 - getColorFromModel().getAlpha() / 2.55 ) );
    }


    /**
     * This class handles mouse events on my main swatch colors.
     */
    class MainSwatchListener extends MouseAdapter
            implements Serializable {

        /**
         * Handles the mouse being pressed.
         *
         * @param event Its description.
         */
        public void mousePressed( MouseEvent event ) {

            Color color = _swatchPanel.getColorForLocation( event.getX(), event.getY() );
            // The swatch's own alpha is replaced by the alpha from the transparency slider.
            color = new Color(color.getRed(), color.getGreen(), color.getBlue(), getAlpha());
            getColorSelectionModel().setSelectedColor( color );
            // Only a pick from the main swatches adds to the recent list. Picking a recent colour
            // does not reorder it.
            _recentSwatchPanel.setMostRecentColor( color );
        }
    }


    /**
     * This class handles mouse events on my recent swatch colors.
     */
    class RecentSwatchListener extends MouseAdapter
            implements Serializable {

        /**
         * Handles the mouse being pressed.
         *
         * @param event Its description.
         */
        public void mousePressed( MouseEvent event ) {
            Color color = _recentSwatchPanel.getColorForLocation( event.getX(), event.getY() );
            color = new Color(color.getRed(), color.getGreen(), color.getBlue(), getAlpha());
            getColorSelectionModel().setSelectedColor( color );
        }
    }

    /**
     * Applies the new transparency to the current colour, keeping its RGB.
     */
    public void stateChanged(ChangeEvent event) {
        Color color = getColorFromModel();
        color = new Color(color.getRed(), color.getGreen(), color.getBlue(), getAlpha());
        getColorSelectionModel().setSelectedColor(color);
        // Replaces the newest recent entry rather than adding one, so moving the slider does not
        // add an entry per step.
        _recentSwatchPanel.replaceMostRecentColor(color);
    }
}
