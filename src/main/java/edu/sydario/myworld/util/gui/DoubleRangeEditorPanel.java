package edu.sydario.myworld.util.gui;

import edu.sydario.myworld.event.ActionFocusLostListener;
import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.util.DefaultDoubleRangeModel;
import edu.sydario.myworld.util.DoubleRangeModel;
import edu.sydario.myworld.util.I18n;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;

/**
 * A component that allows a user to modify a double range
 * model through a graphical user interface.
 */
public class DoubleRangeEditorPanel extends JPanel
  implements ActionListener, PropertyChangeListener
{
  /**
   * The object shown by this component.
   */
  private DoubleRangeModel _model;
  
  /**
   * The label before the lower value.
   */
  private JLabel _preValue1Label;
  
  /**
   * The label after the lower value.
   */
  private JLabel _postValue1Label;
  
  /**
   * The label before the higher value.
   */
  private JLabel _preValue2Label;
  
  /**
   * The label after the higher value.
   */
  private JLabel _postValue2Label;
  
  /**
   * The text field to modify the lower value in the model.
   */
  private JTextField _value1Field;
  
  /**
   * The text field to modify the higher value in the model.
   */
  private JTextField _value2Field;
  
  /**
   * The change support for this component.
   */
  private ChangeSupport _changeSupport;
  
  /**
   * Instantiates a new double range editor panel with an underlying
   * <code>DefaultDoubleRangeModel</code> by calling the model's
   * default constructor.
   */
  public DoubleRangeEditorPanel()
  {
    this( new DefaultDoubleRangeModel() );
  }
  
  /**
   * Instantiates a new double range editor panel using the given
   * model as its underlying model.
   * 
   * @param model  the model to show
   */
  public DoubleRangeEditorPanel( DoubleRangeModel model )
  {
    super();
    
    _model = model;
    
    _changeSupport = new ChangeSupport( this );
    
    this.setLayout( new BoxLayout( this, BoxLayout.X_AXIS ) );
    
    // make the 1st field and labels
    
    _value1Field = new JTextField( 6 );
    // Capping the maximum at the preferred size stops BoxLayout from stretching the field across
    // the panel, so it stays about 6 columns wide.
    _value1Field.setMaximumSize( _value1Field.getPreferredSize() );
    // The initial text uses the same I18n formatting as propertyChange, so the later text
    // comparison is consistent.
    _value1Field.setText( I18n.format( model.getValue1() ) );
    _value1Field.addActionListener( this );
    _value1Field.addFocusListener( new ActionFocusLostListener( this, _value1Field ) );
    
    // Both labels start empty and are filled through the label setters; setLabelFor ties each one
    // to its field.
    _preValue1Label = new JLabel( "" );
    _preValue1Label.setLabelFor( _value1Field );
    
    _postValue1Label = new JLabel( "" );
    _postValue1Label.setLabelFor( _value1Field );
    
    // make the 2nd field and labels
    
    _value2Field = new JTextField( 6 );
    _value2Field.setMaximumSize( _value2Field.getPreferredSize() );
    _value2Field.setText( I18n.format( model.getValue2() ) );
    _value2Field.addActionListener( this );
    _value2Field.addFocusListener( new ActionFocusLostListener( this, _value2Field ) );
    
    _preValue2Label = new JLabel( "" );
    _preValue2Label.setLabelFor( _value2Field );
    
    _postValue2Label = new JLabel( "" );
    _postValue2Label.setLabelFor( _value2Field );
    
    // add all the components to the horizontal box panel
    
    this.add( _preValue1Label );
    this.add( Box.createRigidArea( new Dimension( 6, 0 ) ) );
    this.add( _value1Field );
    this.add( Box.createRigidArea( new Dimension( 1, 0 ) ) );
    this.add( _postValue1Label );
    this.add( Box.createRigidArea( new Dimension( 12, 0 ) ) );
    this.add( _preValue2Label );
    this.add( Box.createRigidArea( new Dimension( 6, 0 ) ) );
    this.add( _value2Field );
    this.add( Box.createRigidArea( new Dimension( 1, 0 ) ) );
    this.add( _postValue2Label );
    // The glue takes up the extra width, so the fields and labels stay packed at the left.
    this.add( Box.createHorizontalGlue() );
    
    // start listening to the model for changes
    
    model.addPropertyChangeListener( this );
  }
  
  /**
   * Fetches the lower value in the double range model.
   * 
   * @return  the lower value
   */
  public double getValue1()
  {
    return _model.getValue1();
  }
  
  /**
   * Sets the lower value in the double range model.
   * 
   * @param value1  the number to set as the lower value
   */
  public void setValue1( double value1 )
  {
    // The model is written only when the value differs, so an unchanged value sends no property
    // event. NaN never equals itself, so a NaN is always passed to the model.
    if ( _model.getValue1() != value1 )
    {
      _model.setValue1( value1 );
    }
  }
  
  /**
   * Fetches the higher value in the double range model.
   * 
   * @return  the higher value
   */
  public double getValue2()
  {
    return _model.getValue2();
  }
  
  /**
   * Sets the higher value in the double range model.
   * 
   * @param value2  the number to set as the higher value
   */
  public void setValue2( double value2 )
  {
    // This follows the same rule as setValue1.
    if ( _model.getValue2() != value2 )
    {
      _model.setValue2( value2 );
    }
  }
  
  /**
   * Fetches the order of the double range model.
   * 
   * @return  the model's order
   */
  public int getOrder()
  {
    return _model.getOrder();
  }
  
  /**
   * Sets the order of the double range model.
   * 
   * @param order  the new order
   */
  public void setOrder( int order )
  {
    if ( _model.getOrder() != order )
    {
      _model.setOrder( order );
    }
  }
  
  /**
   * Fetches the model this panel is using.
   * 
   * @return  the current double range model used by this component
   */
  public DoubleRangeModel getModel()
  {
    return _model;
  }
  
  /**
   * Sets the model the panel uses to show ranges.
   * 
   * @param model  the new double range model
   */
  public void setModel( DoubleRangeModel model )
  {
    // stop listening for the old model
    _model.removePropertyChangeListener( this );
    
    // Swapping models refreshes both fields but fires no change event.
    _model = model;
    
    // show the model values
    _value1Field.setText( I18n.format( _model.getValue1() ) );
    _value2Field.setText( I18n.format( _model.getValue2() ) );
    
    // start listening to the new model
    _model.addPropertyChangeListener( this );
  }
  
  /* site documentation inherited from Component */
  public boolean isEnabled()
  {
    // This reports enabled only when the panel and both text fields are enabled.
    return super.isEnabled()
      && _value1Field.isEnabled()
      && _value2Field.isEnabled();
  }
  
  /* site documentation inherited from Component */
  public void setEnabled( boolean enabled )
  {
    // The null checks let this run before the fields are created.
    super.setEnabled( enabled );
    
    if ( _value1Field != null )       {  _value1Field.setEnabled( enabled );        }
    if ( _preValue1Label != null )    {  _preValue1Label.setEnabled( enabled );     }
    if ( _value2Field != null )       {  _value2Field.setEnabled( enabled );        }
    if ( _preValue2Label != null )    {  _preValue2Label.setEnabled( enabled );     }
  }
  
  /**
   * Sets the text that appears before the lower double value.
   * 
   * @param text  the text to show before the lower value
   */
  public void setPreValue1Label( String text )
  {
    _preValue1Label.setText( text );
  }
  
  /**
   * Sets the text that appears after the lower double value.
   * 
   * @param text  the text to show after the lower value
   */
  public void setPostValue1Label( String text )
  {
    _postValue1Label.setText( text );
  }
  
  /**
   * Sets the text that appears before the higher double value.
   * 
   * @param text  the text to show before the higher value
   */
  public void setPreValue2Label( String text )
  {
    _preValue2Label.setText( text );
  }
  
  /**
   * Sets the text that appears after the higher double value.
   * 
   * @param text  the text to show after the higher value
   */
  public void setPostValue2Label( String text )
  {
    _postValue2Label.setText( text );
  }
  
  /**
   * Adds a change listener to the component.
   * 
   * @param listener  the change listener to add
   */
  public void addChangeListener( ChangeListener listener )
  {
    _changeSupport.addListener( listener );
  }
  
  /**
   * Removes a change listener from the component.
   * 
   * @param listener  the change listener to remove
   */
  public void removeChangeListener( ChangeListener listener )
  {
    _changeSupport.removeListener( listener );
  }
  
  //#########################################################################
  // implementation of ActionListener interface

  /* site documentation inherited from ActionListener */
  public void actionPerformed( ActionEvent event )
  {
    if ( event.getSource() == _value1Field )
    {
      try
      {
        // A parsed value goes to the model through setValue1. The field text and the listeners are
        // updated from the model's property change, not here.
        setValue1( I18n.parseDouble( _value1Field.getText() ) );
      }
      catch ( ParseException e )
      {
        // unparsable text leaves the model unchanged
      }
    }
    else if ( event.getSource() == _value2Field )
    {
      try
      {
        setValue2( I18n.parseDouble( _value2Field.getText() ) );
      }
      catch ( ParseException e )
      {
        // unparsable text leaves the model unchanged
      }
    }
  }
  
  //#########################################################################
  // implementation of PropertyChangeListener interface

  /* site documentation inherited from PropertyChangeListener */
  public void propertyChange( PropertyChangeEvent event )
  {
    // Only value1 and value2 events are handled; any other property name is ignored and fires no
    // change.
    if ( event.getPropertyName().equals( "value1" ) )
    {
      String text = I18n.format( _model.getValue1() );
      // The text is rewritten only when the model's formatted value differs, so a field that
      // already matches is left untouched.
      if ( !text.equals( _value1Field.getText() ) )
      {
        _value1Field.setText( text );
      }
      
      // Listeners are told of every value change, even when the field text did not need updating.
      _changeSupport.fireChange();
    }
    else if ( event.getPropertyName().equals( "value2" ) )
    {
      String text = I18n.format( _model.getValue2() );
      if ( !text.equals( _value2Field.getText() ) )
      {
        _value2Field.setText( text );
      }
      
      _changeSupport.fireChange();
    }
  }
}
