/*
 * Previews the legends of every LayerView in a LayerViewList. There is one inner legend panel per
 * view, stacked in _legendContainer in list order, and listStructureChanged keeps that order
 * matched to the list by index. Each legend panel shows the view's icon and layer name and, for
 * database views, the layout panels its appearance map creates for each result type; it updates
 * itself on name and appearance-map property changes. getControlPanel lazily builds checkboxes
 * that show or hide whole legends and single result-type panels. dispose detaches the listeners on
 * the views, layers and list.
 */
package edu.sydario.myworld.gui.layout;

import edu.sydario.myworld.LayerViewList;
import edu.sydario.myworld.database.maps.AbstractLayoutPanel;
import edu.sydario.myworld.database.maps.AppearanceMap;
import edu.sydario.myworld.database.maps.NullResultType;
import edu.sydario.myworld.event.ListStructureEvent;
import edu.sydario.myworld.event.ListStructureListener;
import edu.sydario.myworld.gui.MyWorldToolbarPanel;
import edu.sydario.myworld.layer.DatabaseLayerView;
import edu.sydario.myworld.layer.LayerView;
import edu.sydario.myworld.util.ComponentUtils;
import edu.sydario.myworld.util.I18n;
import edu.sydario.myworld.util.MyArrayList;
import edu.sydario.myworld.util.gui.SimpleComponent;
import edu.sydario.myworld.util.gui.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Layout panel used for previewing the legends of LayerViews in a LayerViewList.
 *
 * A "LayerLayoutLegendControlPanel" for each layer is placed in the control panel accompanying this panel.
 * It allows turning on/off the visibility of a layer's legend as a whole, or of its individual result types.
 *
 */
public class LayoutLegendsPanel extends JComponent implements ListStructureListener {
	
    /**
     * Legend for one view: a header row of icon and name, followed for database views by an
     * indented legend row. It registers itself as a property listener on the layer and, for
     * database views, on the view too; dispose removes both.
     */
    private static final class LayerLayoutLegendPanel extends Box implements PropertyChangeListener {

        private LayerView _view;
        private JLabel _iconLabel;
        private JLabel _nameLabel;
        private JComponent _legends;

        public LayerLayoutLegendPanel( LayerView view ) {
            super( BoxLayout.Y_AXIS );

            _view = view;
            
            Box row = new Box( BoxLayout.LINE_AXIS );
            _iconLabel = new JLabel( _view.getIcon() );
            _nameLabel = new JLabel( _view.getLayer().getName() );
            row.add( _iconLabel );
            row.add( Box.createRigidArea( new Dimension( 8, 0 ) ) );
            row.add( _nameLabel );
            row.add( Box.createHorizontalGlue() );
            add( row );
            
            // Only database views have an appearance map, so other views show just the header row
            // and keep _legends null.
            if( view instanceof DatabaseLayerView ) {
                _legends = buildLegendPanel( ((DatabaseLayerView)view).getAppearanceMap() );
                add( _legends );

                view.addPropertyChangeListener( this );
            } else
                _legends = null;

            _view.getLayer().addPropertyChangeListener( this );
            
            // The legend starts shown or hidden to match the view's own visibility.
            setVisible( view.isVisible() );
        }

        public void dispose() {
            _view.removePropertyChangeListener( this );
            _view.getLayer().removePropertyChangeListener( this );
        }
        
        LayerView getView() {
            return _view;
        }
        
        /**
         * Relies on the row built by buildLegendPanel, whose child 0 is the 12 px indent and child
         * 1 the box of panels. The instanceof filter drops the 2 px spacers. For example, three
         * shown result types give a box of panel, spacer, panel, spacer, panel, and this returns
         * the three panels. Non-database views return an empty array.
         */
        AbstractLayoutPanel[] getLegendPanels() {
            if( _legends != null ) {
                //  The legend row holds an indent followed by the box of layout panels
                JComponent panel = (JComponent)_legends.getComponent(1);
                List list = new MyArrayList( panel.getComponentCount() );
                for( int i = 0; i < panel.getComponentCount(); i++ ) {
                    if( panel.getComponent(i) instanceof AbstractLayoutPanel )
                        list.add( panel.getComponent(i) );
                }
                
                return (AbstractLayoutPanel[])list.toArray( new AbstractLayoutPanel[list.size()] );
            } else
                return new AbstractLayoutPanel[0];
        }
        
        private JComponent buildLegendPanel( AppearanceMap map ) {

            Box box = new Box( BoxLayout.Y_AXIS );
            AbstractLayoutPanel panel;
            // Result types that are NullResultType, or for which createLayoutPanel returns null,
            // get no panel. The 2 px spacer is added before every panel except index 0, so when
            // type 0 is skipped the first panel shown still has a gap above it.
            for( int i = 0; i < map.getResultTypeCount(); i++ ) {

                //  Exclude explicitly null result types
                if( map.getResultType(i) instanceof NullResultType )
                    continue;

                panel = map.createLayoutPanel(i);
                if( panel != null ) {
                    if( i != 0 )
                        box.add( Box.createRigidArea(new Dimension(0,2)) );
                    box.add( panel );
                }
            }

            Box row = new Box( BoxLayout.LINE_AXIS );
            row.add( Box.createRigidArea(new Dimension( 12, 0 )) );
            row.add( box );
            // The legend row copies this panel's component orientation at build time.
            row.applyComponentOrientation( getComponentOrientation() );
            
            return row;
        }

        public void propertyChange( PropertyChangeEvent e ) {
            if( e.getPropertyName().equals( "layerName" ) ) {
                _nameLabel.setText( _view.getLayer().getName() );
                revalidate();

            } else if( e.getPropertyName().equals( "appearanceMap" ) ) {
                _iconLabel.setIcon( _view.getIcon() );

                remove( _legends );
                _legends = buildLegendPanel( ((DatabaseLayerView)e.getSource()).getAppearanceMap() );
                add( _legends );
            }
        }
    }
	
    /**
     * Control panel for each of the legend panels, so that the individual legend can be turned off and on
     */
    private static final class LayerLayoutLegendControlPanel extends Box {

        /**
         * Holds one checkbox row per result-type panel. It is hidden together with the legend when
         * the layer checkbox is cleared, so per-type options disappear while the whole legend is
         * off.
         */
        private JComponent _resultTypeContainer;
        
        public LayerLayoutLegendControlPanel( final LayerLayoutLegendPanel legendPanel ) {
            super( BoxLayout.Y_AXIS );
            
            Box bar = new Box( BoxLayout.LINE_AXIS );
            JCheckBox checkbox = new JCheckBox( legendPanel.getView().getLayer().getName() );
            checkbox.setOpaque( false );
            // Each checkbox starts from the panel's current visibility, so state chosen earlier is
            // reflected when the control panel is built.
            checkbox.setSelected( legendPanel.isVisible() );
            ComponentUtils.reduceFontsize( checkbox );
            checkbox.setMargin( new Insets( 1, 1, 1, 1 ) );
            // The listener reads _resultTypeContainer only on a click, and the constructor has
            // assigned it by then.
            checkbox.addActionListener( new ActionListener() {
                public void actionPerformed( ActionEvent e ) {
                    boolean val = ((JCheckBox)e.getSource()).isSelected();
                    legendPanel.setVisible( val );
                    _resultTypeContainer.setVisible( val );
                }
            } );
            
            bar.add( checkbox );
            bar.add( Box.createHorizontalGlue() );
            
            _resultTypeContainer = new Box( BoxLayout.Y_AXIS );
            
            // Each result-type checkbox is bound to one of the legend panels present at this
            // moment and toggles that panel's visibility directly.
            AbstractLayoutPanel[] panels = legendPanel.getLegendPanels();
            for( int i = 0; i < panels.length; i++ ) {
                final AbstractLayoutPanel resultTypePanel = panels[i];
                Box resultBar = new Box( BoxLayout.LINE_AXIS );
                JCheckBox rCheckbox = new JCheckBox( resultTypePanel.getResultType().getName() );
                rCheckbox.setOpaque( false );
                rCheckbox.setSelected( resultTypePanel.isVisible() );
                ComponentUtils.reduceFontsize( rCheckbox );
                rCheckbox.setFont( rCheckbox.getFont().deriveFont( Font.ITALIC ) );
                rCheckbox.setMargin( new Insets( 1, 1, 1, 1 ) );
                rCheckbox.addActionListener( new ActionListener() {
                    public void actionPerformed( ActionEvent e ) {
                        boolean val = ((JCheckBox)e.getSource()).isSelected();
                        resultTypePanel.setVisible( val );
                    }
                } );
                
                resultBar.add( Box.createRigidArea( new Dimension(12,0) ) );
                resultBar.add( rCheckbox );
                resultBar.add( Box.createHorizontalGlue() );
                _resultTypeContainer.add( resultBar );
            }
            
            add( bar );
            add( _resultTypeContainer );
        }
        
    }

    /**
     * Holds exactly one LayerLayoutLegendPanel per view, in model order. The casts in
     * getControlPanel and dispose and the index arithmetic in listStructureChanged all depend on
     * this.
     */
    private JComponent _legendContainer;
	private LayerViewList _model;
    private JComponent _controlPanel;

    public LayoutLegendsPanel( LayerViewList model ) {
        super();

		setLayout( new BorderLayout() );

		_model = model;
        // Built on the first call to getControlPanel and cached after that.
        _controlPanel = null;

		Box labelBar = new Box( BoxLayout.Y_AXIS );
		Box titleBar = new Box( BoxLayout.LINE_AXIS );
		titleBar.add( Box.createRigidArea( new Dimension( 2, 0 ) ) );
		titleBar.add( new JLabel( I18n.getString( "layout.legend.label" ) ) );
		titleBar.add( Box.createHorizontalGlue() );
		labelBar.add( titleBar );
		labelBar.add( ComponentUtils.createSeparator( SwingConstants.HORIZONTAL ) );

		_legendContainer = new SimpleComponent( new VerticalFlowLayout() );
		_legendContainer.setBorder( BorderFactory.createEmptyBorder( 2, 2, 2, 2 ) );

		add( labelBar, BorderLayout.NORTH );
		add( _legendContainer, BorderLayout.CENTER );

		// The panels are filled in list order before the list listener is registered, so later
		// structure events index into a container that already matches the list.
		for( int i = 0; i < _model.getSize(); i++ )
			_legendContainer.add( new LayerLayoutLegendPanel( _model.getView(i) ) );

		_model.addListStructureListener( this );
	}

    /**
     * Returns a JComponent that can be placed in the side-control panel for this layer panel.  This control
     * panel allows setting the visibility of legends for layers in the view.
     */
    public JComponent getControlPanel() {
        // Built once and cached, so its rows reflect the legend panels present at the first call.
        if( _controlPanel == null ) {
        
            _controlPanel = new MyWorldToolbarPanel( BoxLayout.Y_AXIS );
            
            //  Includes a title at the top of the panel.
            Box titleBar = new Box( BoxLayout.LINE_AXIS );
            titleBar.add( new JLabel( I18n.getString( "layout.legend.label" ) ) );
            titleBar.add( Box.createHorizontalGlue() );
            _controlPanel.add( titleBar );
            _controlPanel.add( Box.createRigidArea( new Dimension( 0, 1 ) ) );
            _controlPanel.add( ComponentUtils.createSeparator( SwingConstants.HORIZONTAL ) );
            _controlPanel.add( Box.createRigidArea( new Dimension( 0, 1 ) ) );
            
            //  Each layer's panel is added next, along with all the resulttype panels for that layer
            for( int i = 0; i < _legendContainer.getComponentCount(); i++ )
                _controlPanel.add( new LayerLayoutLegendControlPanel( (LayerLayoutLegendPanel)_legendContainer.getComponent(i) ) );
            
            _controlPanel.setBorder( BorderFactory.createEmptyBorder( 4, 4, 4, 4 ) );
        }

        return _controlPanel;
    }
    
    /**
     * Detaches every legend panel from its view and layer, then stops listening to the list; the
     * panel should not be used after this.
     */
    public void dispose() {
        for( int i = 0; i < _legendContainer.getComponentCount(); i++ )
            ((LayerLayoutLegendPanel)_legendContainer.getComponent( i )).dispose();

        _model.removeListStructureListener( this );
    }

    // ---------------------------------------------------
    // ListStructureListener
    // ---------------------------------------------------

    public void listStructureChanged( ListStructureEvent e ) {
        Component panel;

        switch( e.getType() ){
            case ListStructureEvent.INSERT:
                //  Added
                panel = new LayerLayoutLegendPanel( _model.getView( e.getIndex() ) );
                // A new panel is not yet in the hierarchy when it is built, so it takes this
                // panel's orientation explicitly.
                panel.applyComponentOrientation( this.getComponentOrientation() );
                _legendContainer.add( panel, e.getIndex() );
                break;
            case ListStructureEvent.DELETE:
                //  Removed
                panel = _legendContainer.getComponent( e.getIndex() );
                // Removed by the list's index, then disposed so that the removed view and layer no
                // longer hold listeners into it.
                _legendContainer.remove( panel );
                ((LayerLayoutLegendPanel)panel).dispose();
                break;
            case ListStructureEvent.MOVE:
                //  Moved
                panel = _legendContainer.getComponent( e.getIndex() );
                _legendContainer.remove( panel );
                // Removing the panel first shifts every later panel up by one. Moving from index 1
                // to new index 4 therefore reinserts it at 3, while a move toward the front uses
                // the new index unchanged.
                _legendContainer.add( panel, ( e.getNewIndex() > e.getIndex() ) ? e.getNewIndex() - 1 : e.getNewIndex() );
                break;
        }

        // Structural changes need a fresh layout as well as a repaint.
        revalidate();
        repaint();
    }



}
