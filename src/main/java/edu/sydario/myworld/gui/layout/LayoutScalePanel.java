/*
 * Draws a scale bar of BAR_COUNT segments that alternate gray and white, with a units caption
 * above and tick values below. The segment width is derived from the map projection's units, the
 * display units and the transform's scale. setScale picks the smallest round step per segment
 * whose width is at least 10 px and wider than the largest tick label, then rebuilds the icon and
 * text rows. Map transform and projection changes arrive through propertyChange and re-run
 * setScale.
 */
package edu.sydario.myworld.gui.layout;

import edu.sydario.myworld.geom.ModelToPixelTransform;
import edu.sydario.myworld.gui.MapComponent;
import edu.sydario.myworld.projection.Projection;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.gui.ColorSwatchIcon;
import edu.sydario.myworld.util.unit.Unit;

import java.awt.Color;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Panel for displaying the map scale in a layout.
 *
 */
public class LayoutScalePanel extends Box implements PropertyChangeListener {
    
    /**
     * Number of segments; the tick labels number BAR_COUNT + 1.
     */
    private static final int BAR_COUNT = 4;

    private MapComponent _map;
    private Unit _units;
    private double _scale;
    
    private JLabel _unitsLabel;
    private JComponent _iconContainer;
    private JComponent _textContainer;

    public LayoutScalePanel( MapComponent map ) {
        super( BoxLayout.Y_AXIS );
        _map = map;
        // Null units and a zero scale make the constructor's first setScale call differ from the
        // stored values, so the bar is built.
        _units = null;
        _scale = 0;

        Box unitsBar = new Box( BoxLayout.X_AXIS );
        _unitsLabel = new JLabel( I18n.getString( "layout.scale.label" ) );
        unitsBar.add( Box.createHorizontalGlue() );
        unitsBar.add( _unitsLabel );
        unitsBar.add( Box.createHorizontalGlue() );

        _iconContainer = new Box( BoxLayout.X_AXIS );
        _textContainer = new Box( BoxLayout.X_AXIS );


        add( Box.createVerticalGlue() );
        add( unitsBar );
        add( _iconContainer );
        add( _textContainer );
        add( Box.createVerticalGlue() );

        //  Set the scale
        setScale( _map.getProjection().getUnits(), _map.getTransform().getScale() );

        _map.addPropertyChangeListener( this );
    }

    public void setScale( Unit units, double scale ) {
        // Units are compared by reference, and nothing is rebuilt when neither units nor scale
        // changed.
        if( units != _units || scale != _scale ) {
            _units = units;
            _scale = scale;
            
            Unit mapUnits = _map.getProjection().getUnits();

            // Step sequence: unit grows by mult, and after nine increments mult grows tenfold.
            // This gives 1, 2, …, 10, then 20, 30, …, 100, then 200, and so on.
            int unit = 1;
            int mult = 1;
            int count = 0;
            double width = mapUnits.convert(unit, _units) * _scale;

            // A probe label with the same font reduction as the tick labels, holding the largest
            // tick value unit * BAR_COUNT, such as 80 for a step of 20.
            JLabel test = new JLabel();
            ComponentUtils.reduceFontsize( test, 3.0f );
            test.setText( I18n.format( unit * BAR_COUNT ) );

            //  Enforce a minimum pixel size of 10 for scale icons, wide enough for the largest label
            while( ((width >= 10) && (width >= (test.getPreferredSize().width + 2))) == false ) {
                unit += mult;
                count++;
                if( count == 9 ) {
                    mult *= 10;
                    count = 0;
                }
                width = mapUnits.convert(unit, _units) * _scale;
                test.setText( I18n.format( unit * BAR_COUNT ) );
            }

            _unitsLabel.setText( I18n.getString( "layout.scale.label", _units ) );

            //  Set up the icons
            _iconContainer.removeAll();
            _iconContainer.add( Box.createHorizontalGlue() );
            Icon icon;
            JLabel label;
            for( int i = 0; i < BAR_COUNT; i++ ) {
                // Even segments are gray and odd ones white. Only the first segment has a left
                // border, so neighbouring segments share a single 1 px dividing line.
                icon = new ColorSwatchIcon( ((i&1) == 0) ? Color.gray : Color.white,
                        new Dimension( (int)StrictMath.round( width ), 8 ) );
                label = new JLabel( icon );
                label.setBorder( BorderFactory.createMatteBorder( 1, (i==0 ? 1 : 0), 1, 1, Color.black ) );
                _iconContainer.add( label );
            }
            _iconContainer.add( Box.createHorizontalGlue() );


            //  Set up the text
            _textContainer.removeAll();
            _textContainer.add( Box.createHorizontalGlue() );
            
            int value = 0;
            JLabel text;
            // Labels 0, unit, …, BAR_COUNT × unit are each fixed to one segment's width and
            // centred in it.
            for( int i = 0; i <= BAR_COUNT; i++ ) {
                text = new JLabel( I18n.format( value ) );
                text.setHorizontalAlignment( SwingConstants.CENTER );
                ComponentUtils.reduceFontsize( text, 3.0f );
                
                Dimension size = new Dimension( (int)StrictMath.round( width ), text.getPreferredSize().height );
                text.setMinimumSize( size );
                text.setPreferredSize( size );

                _textContainer.add( text );

                value += unit;
            }

            _textContainer.add( Box.createHorizontalGlue() );

            revalidate();
            repaint();
        }
    }

    public Unit getUnits() {
        return _units;
    }

    public void setUnits( Unit units ) {
        setScale( units, _scale );
    }

    public void propertyChange( PropertyChangeEvent e ) {
        // A transform change keeps the display units and takes the new scale. A projection change
        // switches the display units to the new projection's units and keeps the scale.
        if( e.getPropertyName().equals( "modelToPixelTransform" ) )
            setScale( _units, ((ModelToPixelTransform)e.getNewValue()).getScale() );
        else if( e.getPropertyName().equals( "projectionType" ) )
            setScale( ((Projection)e.getNewValue()).getUnits(), _scale );
    }

}
