package edu.sydario.myworld.util.gui;

import edu.sydario.myworld.event.ChangeSupport;
import edu.sydario.myworld.util.DateValue;
import edu.sydario.myworld.util.MyArrayList;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * A GUI component for editing or displaying date values.
 */
public class DateEditorPanel extends JPanel implements ActionListener
{
  /**
   * A GUI component for editing or displaying an individual
   * field of a date value.
   */
  private class CalendarFieldLabel extends JLabel
    implements FocusListener, KeyListener, MouseListener
  {
    /**
     * The date field contained in this label.
     * Represents one of the Calendar static variables.
     */
    private int _field;
    
    /**
     * Flag representing whether this is the selected field label.
     */
    private boolean _isSelected;
    
    /**
     * The format to apply to the field text.
     */
    private NumberFormat _format;
    
    /**
     * The unselected border for this label.
     */
    private Border _emptyBorder;
    
    /**
     * The selected border for this label.
     */
    private Border _selectedBorder;
    
    /**
     * Instantiates a new calendar field label.
     * 
     * @param field  the date field this label represents
     * @param digits  the number of digits used for display
     *   representations of this label
     */
    public CalendarFieldLabel( int field, int digits )
    {
      // The label starts as a run of zeroes, one per digit, so getText() below gives the format
      // pattern. For 2 digits the pattern is "00", which formats 7 as "07".
      super( makeZeroString( digits ) );
      
      _field = field;
      _isSelected = false;
      
      _format = new DecimalFormat( this.getText() );
      
      // make the font monospaced
      Font font = this.getFont();
      // A monospaced face gives every digit the same width, so the label does not change size as
      // its value changes.
      this.setFont( new Font( "Monospaced", Font.PLAIN,
        font.getSize() ) );
      
      // The zero text was only needed to build the format; fillDateLabels writes the real value.
      this.setText( "" );
      
      this.setHorizontalAlignment( CENTER );
      
      // A JLabel is not opaque by default; without this the selected and unselected background
      // colors would not be painted.
      this.setOpaque( true );
      
      this.addFocusListener( this );
      this.addKeyListener( this );
      this.addMouseListener( this );
      
      // Each label adds itself to the outer panel's list, so _fieldLabels must exist before any
      // label is built. fillDateLabels and setEnabled visit the labels in the order they were
      // added.
      _fieldLabels.add( this );
    }
    
    /**
     * Fetches the date field this label represents.
     * 
     * @return  a date field, represented by one of the Calendar static variables
     */
    public int getCalendarField()
    {
      return _field;
    }
    
    /**
     * Formats an integer using the label's number format.
     * 
     * @param value  the integer to format
     * @return  the formatted string representing the value
     */
    public String format( int value )
    {
      return _format.format( value );
    }
    
    /* site documentation inherited from Component */
    public void setEnabled( boolean enabled )
    {
      // A selected label that is being disabled is deselected first. This clears the panel's
      // selection and disables the arrow buttons.
      if ( _isSelected && !enabled )
      {
        this.setSelected( false );
      }
      
      super.setEnabled( enabled );
    }
    
    /**
     * Indicates whether the date label is selected or
     * not.  A selected field label is given a highlighted
     * appearance.
     * 
     * @param selected  whether the label is selected or not
     */
    public void setSelected( boolean selected )
    {
      // Only a real change calls labelSelected or labelDeselected, so repeated focus events do not
      // notify the panel again.
      if ( selected != _isSelected )
      {
        _isSelected = selected;
        
        if ( _isSelected )
        {
          this.setBackground( UIManager.getColor( "controlLtHighlight" ) );
          this.setBorder( _selectedBorder );
          
          labelSelected( this );
        }
        else
        {
          this.setBackground( UIManager.getColor( "control" ) );
          this.setBorder( _emptyBorder );
          
          labelDeselected( this );
        }
        
        this.repaint();
      }
    }
    
    /* site documentation inherited from Component */
    public void updateUI()
    {
      // The borders are rebuilt on every look-and-feel change. The JLabel constructor also calls
      // updateUI before this label's own fields are set, so _isSelected is still false on that
      // first call. The empty border copies the etched border's insets, so selecting a label does
      // not shift its text.
      super.updateUI();
      
      _selectedBorder = BorderFactory.createEtchedBorder();
      Insets borderInsets = _selectedBorder.getBorderInsets( this );
      
      _emptyBorder = BorderFactory.createEmptyBorder( borderInsets.top,
        borderInsets.left, borderInsets.bottom, borderInsets.right );
      
      if ( _isSelected )
      {
        this.setBorder( _selectedBorder );
        this.setBackground( UIManager.getColor( "controlLtHighlight" ) );
      }
      else
      {
        this.setBorder( _emptyBorder );
        this.setBackground( UIManager.getColor( "control" ) );
      }
    }
    
    /**
     * Fetches whether it is possible for this component to be
     * set to receive keyboard focus when clicked.
     * 
     * @return  true if the component can receive keyboard focus,
     *   false if not
     */
    public boolean isFocusable()
    {
      // The AM/PM label never takes focus. It therefore can never be selected, typed into or
      // stepped with the arrows, and its value only follows the other fields.
      return ( isEnabled() && _field != Calendar.AM_PM );
    }
    
    /* site documentation inherited from KeyListener */
    public void keyPressed( KeyEvent event )
    {
      // A typed digit is appended to the shown text and read as a number. Leading digits are
      // dropped until the value fits the field's actual maximum. For a minute showing "59", typing
      // 7 gives 597, then 97, then 7.
      if ( Character.isDigit( event.getKeyChar() ) && _field != Calendar.ERA )
      {        
        StringBuffer buffer = new StringBuffer();
        buffer.append( getText() );
        buffer.append( event.getKeyChar() );
        String text = buffer.toString();
        
        int value = Integer.parseInt( text );
        // The month label shows 1..12 but the Calendar field runs 0..11, so the typed number is
        // shifted down by one. Typing 5 after "12" gives 124, then 24, then 4, which is May.
        if ( _field == Calendar.MONTH )  value--;
        
        while ( value > _calendar.getActualMaximum( _field ) )
        {
          text = text.substring( 1 );
          value = Integer.parseInt( text );
          if ( _field == Calendar.MONTH )  value--;
        }
        
        // The year maximum is large, so the text keeps growing; only its last four digits are
        // used. For example, "2023" followed by 5 gives "20235", which becomes year 235.
        if ( _field == Calendar.YEAR && text.length() > 4 )
        {
          value = Integer.parseInt( text.substring( text.length() - 4) );
        }
        
        // The new value may fall outside the allowed range. It is clamped before the labels are
        // redrawn and listeners are told.
        if ( value < _calendar.getActualMinimum( _field ) )  return;
        
        _calendar.set( _field, value );
        validateCalendar();
        fillDateLabels();
        
        _changeSupport.fireChange();
      }
      else switch ( event.getKeyCode() )
      {
        // The arrow keys reuse the buttons, so keyboard and mouse steps both go through
        // actionPerformed.
        case KeyEvent.VK_UP:    _upButton.doClick();    break;
        case KeyEvent.VK_DOWN:  _downButton.doClick();  break;
      }
    }
    
    /* site documentation inherited from KeyListener */
    public void keyReleased( KeyEvent event ) {}
    
    /* site documentation inherited from KeyListener */
    public void keyTyped( KeyEvent event ) {}
    
    /* site documentation inherited from FocusListener */
    public void focusGained( FocusEvent event )
    {
      this.setSelected( true );
    }
    
    /* site documentation inherited from FocusListener */
    public void focusLost( FocusEvent event )
    {
      this.setSelected( false );
    }
    
    /* site documentation inherited from MouseListener */
    public void mouseClicked( MouseEvent event ) {}
    
    /* site documentation inherited from MouseListener */
    public void mouseEntered( MouseEvent event ) {}
    
    /* site documentation inherited from MouseListener */
    public void mouseExited( MouseEvent event ) {}
    
    /* site documentation inherited from MouseListener */
    public void mousePressed( MouseEvent event )
    {
      // Taking focus selects the label through focusGained.
      if ( isFocusable() )  this.grabFocus();
    }
    
    /* site documentation inherited from MouseListener */
    public void mouseReleased( MouseEvent event ) {}
  }
  
  /**
   * The object to modify.
   */
  private Calendar _calendar = Calendar.getInstance();
  
  /**
   * The type of date represented by this editor.
   */
  private DateValue.Type _dateType;
  
  /**
   * The earliest date this component will allow.
   */
  private long _earliestDateMillis;
  
  /**
   * The latest date this component will allow.
   */
  private long _latestDateMillis;
  
  /**
   * The box element holding the time fields.
   */
  private JComponent _timePanel;
  
  /**
   * The box element holding the date fields.
   */
  private JComponent _dayPanel;
  
  /**
   * The box element holding the year fields.
   */
  private JComponent _yearPanel;
  
  /**
   * The list of CalendarLabels.
   */
  private List _fieldLabels;
  
  /**
   * The currently selected label.  If there is no
   * selected label, this will be null.
   */
  private CalendarFieldLabel _selectedLabel;
  
  /**
   * The up arrow to increment the selected field value.
   */
  private JButton _upButton;
  
  /**
   * The down arrow to decrement the selected field value.
   */
  private JButton _downButton;
  
  /**
   * The change support for this component.
   */
  private ChangeSupport _changeSupport;
  
  /**
   * Makes a string of zeroes of the speficied length.
   * 
   * @param length  the number of zeroes in the string
   * @return  the string of zeroes
   */
  private String makeZeroString( int length )
  {
    char[] chars = new char[ length ];
    Arrays.fill( chars, '0' );
    return new String( chars );
  }
  
  /**
   * Instantiates a new date editor panel.  By default,
   * the date type shown will be DATE_TIME and the initial
   * date will be the local system time.  The date range
   * will not be limited for this form of the constructor.
   */
  public DateEditorPanel()
  {
    this( new Date( System.currentTimeMillis() ) );
  }
  
  /**
   * Instantiates a new date editor panel.  The date type
   * shown will be DATE_TIME.  The date range
   * will not be limited for this form of the constructor.
   * 
   * @param date  the initial date to show
   */
  public DateEditorPanel( Date date )
  {
    this( new DateValue( date, DateValue.DATE_TIME ) );
  }
  
  /**
   * Instantiates a new date editor panel.
   * 
   * @param date  the initial date to show and the type of
   *   date to show
   */
  public DateEditorPanel( DateValue date )
  {
    super();
    
    _dateType = date.getType();
    
    if ( _dateType == DateValue.DATE_TIME )
    {
      // A DATE_TIME value uses the local zone; every other type uses DateValue.TIME_ZONE. setDate
      // applies the same rule, and the two must stay in step.
      _calendar.setTimeZone( TimeZone.getDefault() );
    }
    else
    {
      _calendar.setTimeZone( DateValue.TIME_ZONE );
    }
    
    _calendar.setTimeInMillis( date.getTime() );
    
    // The bounds start near the extremes of long, so no date is clamped until setEarliestDate or
    // setLatestDate is called.
    _earliestDateMillis = Long.MIN_VALUE + 1;
    _latestDateMillis = Long.MAX_VALUE;
    
    // This list must be created before any CalendarFieldLabel below, since each label adds itself
    // to it.
    _fieldLabels = new MyArrayList();
    _selectedLabel = null;
    
    _changeSupport = new ChangeSupport( this );
    
    this.setLayout( new BoxLayout( this, BoxLayout.X_AXIS ) );
    
    // the box holding each of the field boxes
    Box fieldBox = new Box( BoxLayout.X_AXIS );
    
    // start the time field box
    _timePanel = new Box( BoxLayout.X_AXIS );
    
    _timePanel.add( Box.createRigidArea( new Dimension( 4, 0 ) ) );
    // Calendar.HOUR is the 12-hour field, running 0..11; fillDateLabels shows 0 as 12.
    _timePanel.add( new CalendarFieldLabel( Calendar.HOUR, 2 ) );
    _timePanel.add( new JLabel( ":" ) );
    _timePanel.add( new CalendarFieldLabel( Calendar.MINUTE, 2 ) );
    _timePanel.add( new JLabel( ":" ) );
    _timePanel.add( new CalendarFieldLabel( Calendar.SECOND, 2 ) );
    _timePanel.add( Box.createRigidArea( new Dimension( 4, 0 ) ) );
    _timePanel.add( new CalendarFieldLabel( Calendar.AM_PM, 3 ) );
    _timePanel.add( Box.createRigidArea( new Dimension( 4, 0 ) ) );
    
    // start the date field box
    _dayPanel = new Box( BoxLayout.X_AXIS );
    
    _dayPanel.add( Box.createRigidArea( new Dimension( 4, 0 ) ) );
    _dayPanel.add( new CalendarFieldLabel( Calendar.MONTH, 2 ) );
    _dayPanel.add( new JLabel( "/" ) );
    _dayPanel.add( new CalendarFieldLabel( Calendar.DAY_OF_MONTH, 2 ) );
    _dayPanel.add( new JLabel( "/" ) );
    
    // start the year field box
    _yearPanel = new Box( BoxLayout.X_AXIS );
    
    _yearPanel.add( new CalendarFieldLabel( Calendar.YEAR, 4 ) );
    _yearPanel.add( new CalendarFieldLabel( Calendar.ERA,  3 ) );
    _yearPanel.add( Box.createRigidArea( new Dimension( 4, 0 ) ) );
    
    fieldBox.add( _timePanel );
    fieldBox.add( _dayPanel );
    fieldBox.add( _yearPanel );
    
    fieldBox.setBorder( BorderFactory.createEtchedBorder() );
    
    // the box holding the up/down controls
    Box buttonBox = new Box( BoxLayout.Y_AXIS );
    // The size is fixed at 18 by 36, so the two stacked arrows keep that size whatever space the
    // layout offers.
    Dimension buttonSize = new Dimension( 18, 36 );
    buttonBox.setMinimumSize( buttonSize );
    buttonBox.setMaximumSize( buttonSize );
    buttonBox.setPreferredSize( buttonSize );
    
    _upButton = new BasicArrowButton( BasicArrowButton.NORTH );
    _upButton.addActionListener( this );
    // The arrows stay disabled until a field label is selected, since they act on the selected
    // field.
    _upButton.setEnabled( false );
    
    _downButton = new BasicArrowButton( BasicArrowButton.SOUTH );
    _downButton.addActionListener( this );
    _downButton.setEnabled( false );
    
    buttonBox.add( _upButton );
    buttonBox.add( _downButton );
    
    this.add( fieldBox );
    this.add( Box.createRigidArea( new Dimension( 6, 0 ) ) );
    this.add( buttonBox );
    
    updatePanelVisibility();
    fillDateLabels();
  }
  
  /* site documentation inherited from Component */
  public void setEnabled( boolean enabled )
  {
    // Only a real change is passed down to the labels. Disabling a selected label also deselects
    // it.
    if ( isEnabled() != enabled )
    {
      super.setEnabled( enabled );
      
      for ( int i = 0; i < _fieldLabels.size(); i++ )
      {
        ( (CalendarFieldLabel) _fieldLabels.get( i ) ).setEnabled( enabled );
      }
    }
  }
  
  /**
   * Fetches the date represented by this component in
   * milliseconds since January 1, 1970.
   * 
   * @return  the date in milliseconds
   */
  public long getTimeInMillis()
  {
    return _calendar.getTime().getTime();
  }
  
  /**
   * Sets the time in milliseconds since January 1, 1970 used
   * by the date entry component.  If the value given is outside
   * of the minimum and maximum bounds, the value used will be
   * whichever bound it is nearest.
   * 
   * @param millis  the time in milliseconds since January 1, 1970
   */
  public void setTimeInMillis( long millis )
  {
    // Like the other setters, this clamps to the bounds but fires no change event. Only edits made
    // through the keys or the arrows notify listeners.
    _calendar.setTimeInMillis( millis );
    
    validateCalendar();
    fillDateLabels();
  }
  
  /**
   * Fetches the date represented by this component.
   * 
   * @return  a date value for the current date, with
   *   the current date type of this component
   */
  public DateValue getDate()
  {
    return new DateValue( _calendar.getTime(), _dateType );
  }
  
  /**
   * Sets the date used to set the date entry component.
   * The component's date type will be set to whatever date
   * type is represented by the new value.  If the new date
   * is outside of the current earliest and latest bounds,
   * the highest or lowest bound will be used instead.
   * 
   * @param date  the date value whose date and date type
   *   will be saved in this component
   */
  public void setDate( DateValue date )
  {
    _dateType = date.getType();
    if ( _dateType == DateValue.DATE_TIME )
    {
      _calendar.setTimeZone( TimeZone.getDefault() );
    }
    else
    {
      _calendar.setTimeZone( DateValue.TIME_ZONE );
    }
    
    _calendar.setTime( new Date( date.getTime() ) );
    
    validateCalendar();
    // Panel visibility follows the new type before the labels are refilled.
    updatePanelVisibility();
    fillDateLabels();
  }
  
  /**
   * Fetches the earliest date this component will allow.
   * 
   * @return  a date value representing the earliest date
   */
  public DateValue getEarliestDate()
  {
    return new DateValue( _dateType, _earliestDateMillis / 1000L );
  }
  
  /**
   * Sets the earliest date this component will allow.
   * 
   * @param earliestDate  the earliest date to allow
   */
  public void setEarliestDate( DateValue earliestDate )
  {
    long millis = earliestDate.getTime();
    // The earliest bound is capped at the latest bound, which keeps earliest <= latest.
    // setLatestDate keeps the same rule from the other side.
    if ( millis > _latestDateMillis )  millis = _latestDateMillis;
    
    _earliestDateMillis = millis;
    
    // The current date is clamped into the new range, but no change event is fired.
    validateCalendar();
    fillDateLabels();
  }
  
  /**
   * Fetches the latest date this component will allow.
   * 
   * @return  a date value representing the latest date
   */
  public DateValue getLatestDate()
  {
    return new DateValue( _dateType, _latestDateMillis / 1000L );
  }
  
  /**
   * Sets the latest date this component will allow.
   * 
   * @param latestDate  the latest date to allow
   */
  public void setLatestDate( DateValue latestDate )
  {
    long millis = latestDate.getTime();
    if ( millis < _earliestDateMillis )  millis = _earliestDateMillis;
    
    _latestDateMillis = millis;
    
    validateCalendar();
    fillDateLabels();
  }
  
  /**
   * Fill all of the date labels with the values
   * of their respective calendar fields.
   */
  private void fillDateLabels()
  {
    for ( int i = 0; i < _fieldLabels.size(); i++ )
    {
      CalendarFieldLabel label = (CalendarFieldLabel) _fieldLabels.get( i );
      
      switch ( label.getCalendarField() )
      {
        // for the era field,
        // use the era name
        case Calendar.ERA:
          // The Calendar era value indexes directly into DateValue.ERA_STRINGS.
          label.setText( DateValue.ERA_STRINGS[ _calendar.get( Calendar.ERA ) ] );
          break;
        
        // for the month field,
        // add one to the Calendar's month index 0..11
        case Calendar.MONTH:
          label.setText( label.format( _calendar.get( Calendar.MONTH ) + 1 ) );
          break;
        
        // for the AM_PM field,
        // use the AM/PM name
        case Calendar.AM_PM:
          // The Calendar AM/PM value, 0 or 1, indexes directly into DateValue.AM_PM_STRINGS.
          label.setText( DateValue.AM_PM_STRINGS[ _calendar.get( Calendar.AM_PM ) ] );
          break;
        
        // for the hour field,
        // use hour 12 if the hour value is 0
        case Calendar.HOUR:
          int hour = _calendar.get( Calendar.HOUR );
          label.setText( label.format( hour == 0 ? 12 : hour ) );
          break;
        
        // for the minute field,
        // always print 2 digits
        case Calendar.MINUTE:
          label.setText( label.format( _calendar.get( Calendar.MINUTE ) ) );
          break;
        
        default:
          label.setText( label.format( _calendar.get( label.getCalendarField() ) ) );
          break;
      }
    }
  }
  
  /**
   * Checks the calendar for this component and makes
   * sure that the date is not out of range.
   * If the calendar's current date is out of range, its
   * value will be set to the nearest range boundary.
   */
  private void validateCalendar()
  {
    // The bounds are inclusive; a date equal to a bound is kept. Clamping here never fires a
    // change event.
    long millis = _calendar.getTime().getTime();
    if ( millis < _earliestDateMillis )  _calendar.setTimeInMillis( _earliestDateMillis );
    else if ( millis > _latestDateMillis )  _calendar.setTimeInMillis( _latestDateMillis );
  }
  
  /**
   * Makes the panels with the appropriate elements visible
   * and invisible depending on the current date type.
   */
  private void updatePanelVisibility()
  {
    // DATE_TIME shows all three panels, TIME shows only the time, DATE shows the day and year, and
    // YEAR shows only the year.
    _timePanel.setVisible(
      ( DateValue.DATE_TIME == _dateType
      || DateValue.TIME == _dateType ) ? true : false );
    
    _dayPanel.setVisible(
      ( DateValue.DATE_TIME == _dateType
      || DateValue.DATE == _dateType ) ? true : false );
    
    _yearPanel.setVisible(
      ( DateValue.DATE_TIME == _dateType
      || DateValue.DATE == _dateType
      || DateValue.YEAR == _dateType ) ? true : false );
  }
  
  /**
   * Updates this component as the result of a <code>FieldLabel</code>
   * being selected.
   * 
   * @param label  the label that was selected
   */
  private void labelSelected( CalendarFieldLabel label )
  {
    // This is called only from setSelected(true) with a non-null label, so the arrows always end
    // up enabled here.
    if ( _selectedLabel != label )
    {
      _selectedLabel = label;
    }
    
    _upButton.setEnabled( _selectedLabel != null );
    _downButton.setEnabled( _selectedLabel != null );
  }
  
  /**
   * Updates this component as the result of a <code>FieldLabel</code>
   * being deselected.
   * 
   * @param label  this label that was deselected
   */
  private void labelDeselected( CalendarFieldLabel label )
  {
    // Only the current selection is cleared. A late focusLost from an earlier label therefore
    // cannot clear a newer selection.
    if ( _selectedLabel == label )
    {
      _selectedLabel = null;
      
      _upButton.setEnabled( false );
      _downButton.setEnabled( false );
    }
  }
  
  /**
   * Adds a change listener to the date entry component.
   * 
   * @param listener  the change listener to add
   */
  public void addChangeListener( ChangeListener listener )
  {
    _changeSupport.addListener( listener );
  }
  
  /**
   * Removes a change listener from the date entry component.
   * 
   * @param listener  the change listener to remove
   */
  public void removeChangeListener( ChangeListener listener )
  {
    _changeSupport.removeListener( listener );
  }
  
  /* site documentation inherited from ActionListener */
  public void actionPerformed( ActionEvent event )
  {
    // With no selected label the arrows do nothing.
    if ( _selectedLabel != null )
    {
      int amount = 0;
      if ( event.getSource() == _upButton )  amount =  1;
      else if ( event.getSource() == _downButton )  amount = -1;
      
      // Calendar.add carries into larger fields. Adding 1 to minute 59 moves to minute 0 of the
      // next hour, and adding an hour at 11 PM moves to the next day. A source that is neither
      // button adds 0.
      _calendar.add( _selectedLabel.getCalendarField(), amount );
      validateCalendar();
      fillDateLabels();
      
      _changeSupport.fireChange();
    }
  }
}
